// Stand-in for the Firebase Realtime Database client (in-memory tree), used because the real
// client isn't available here. This holds the shared tree and the registered value listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The tree and its listeners live only in this process's memory, unlike the real database, which
 * keeps data on a server and shares it between clients.
 */
final class Tree {
    /** A listener registered on one path; removed registrations are never called again. */
    static final class Registration {
        final String path;
        final ValueEventListener listener;
        boolean active = true;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    // Maps in the tree are never changed once built; a write copies the maps along its path, so
    // snapshots can share them safely.
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static long lastMillis;
    private static long counter;

    private Tree() {
    }

    static String[] segments(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    static String join(String path, String child) {
        return String.join("/", segments(path + "/" + child));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    static Object get(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? asMap(node).get(segment) : null;
        }
        return node;
    }

    static synchronized Object get(String path) {
        return get(root, path);
    }

    /** Returns a copy of node with value placed at segments[i..]; empty maps collapse to null. */
    private static Object set(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new HashMap<>(asMap(node)) : new HashMap<>();
        Object child = set(map.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            map.remove(segments[i]);
        } else {
            map.put(segments[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Converts a written value to tree form: String, Boolean, Long, Double or a non-empty map. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        Map<String, Object> map = new HashMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
                }
            } else {
                // A model object: its getters (getX / isX) and public fields become its children.
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                    if (prefix > 0 && name.length() > prefix && method.getParameterCount() == 0
                            && !Modifier.isStatic(method.getModifiers())
                            && method.getDeclaringClass() != Object.class) {
                        // Annotations the real client honours, such as @Exclude and @PropertyName,
                        // are ignored here, and a List is read as an object through its getters
                        // rather than stored as children keyed by index.
                        String key = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                        map.put(key, normalize(method.invoke(value)));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        map.put(field.getName(), normalize(field.get(value)));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot store " + value.getClass().getName(), e);
        }
        map.values().removeIf(Objects::isNull);
        return map.isEmpty() ? null : map;
    }

    /** Applies the updates under path, posts the value events they cause, then posts done. */
    static synchronized void update(String path, Map<String, Object> updates, Runnable done) {
        List<Registration> current = new ArrayList<>(registrations);
        List<Object> before = new ArrayList<>();
        for (Registration registration : current) {
            before.add(get(registration.path));
        }
        for (Map.Entry<String, Object> entry : updates.entrySet()) {
            root = set(root, segments(join(path, entry.getKey())), 0, normalize(entry.getValue()));
        }
        for (int i = 0; i < current.size(); i++) {
            Object after = get(current.get(i).path);
            if (!Objects.equals(before.get(i), after)) {
                fire(current.get(i), after);
            }
        }
        // Completion is posted as soon as the local tree changes and a write never fails, whereas
        // the real client completes only after the server accepts the write.
        post(done);
    }

    static synchronized void register(Registration registration) {
        registrations.add(registration);
        fire(registration, get(registration.path));
    }

    static synchronized void unregister(String path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.path.equals(path) && registration.listener == listener) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private static void fire(Registration registration, Object value) {
        DataSnapshot snapshot = new DataSnapshot(registration.path, value);
        post(() -> {
            if (registration.active) {
                // onCancelled is never called here, though the real client calls it when a read is
                // denied.
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** "-" + base-36 millis + base-36 counter, both zero-padded, so later keys sort after. */
    static synchronized String pushKey() {
        lastMillis = Math.max(lastMillis, System.currentTimeMillis());
        return "-" + pad(Long.toString(lastMillis, 36), 9) + pad(Long.toString(counter++, 36), 6);
    }

    private static String pad(String digits, int length) {
        StringBuilder builder = new StringBuilder();
        while (builder.length() + digits.length() < length) {
            builder.append('0');
        }
        return builder.append(digits).toString();
    }
}
