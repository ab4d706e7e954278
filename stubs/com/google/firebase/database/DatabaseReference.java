// Stand-in for the Firebase Realtime Database client (in-memory tree), used because the real
// client isn't available here. A reference is a path in the shared tree; writes apply at once
// and all callbacks are posted to the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;

public class DatabaseReference {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(Tree.join(this.path, path));
    }

    public DatabaseReference push() {
        return child(Tree.pushKey());
    }

    public String getKey() {
        String[] segments = Tree.segments(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.register(new Tree.Registration(path, listener));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(path, Tree.get(path));
        Tree.post(() -> listener.onDataChange(snapshot));
    }

    /** Removes the listener only where it was registered on this same path. */
    public void removeEventListener(ValueEventListener listener) {
        Tree.unregister(path, listener);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Tree.update(path, update, () -> source.setResult(null));
        return source.getTask();
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Tree.update(path, update, () -> listener.onComplete(null, this));
    }
}
