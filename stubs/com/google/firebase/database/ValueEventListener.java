// Stand-in for the Firebase Realtime Database client (in-memory tree), used because the real
// client isn't available here. Receives the value at a path; called on the main looper.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
