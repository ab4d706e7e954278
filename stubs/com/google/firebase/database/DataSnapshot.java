// Stand-in for the Firebase Realtime Database client (in-memory tree), used because the real
// client isn't available here. A snapshot holds a value of the tree, which is never changed
// later, and maps it onto model classes.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String path, Object value) {
        String[] segments = Tree.segments(path);
        this.key = segments.length == 0 ? null : segments[segments.length - 1];
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(path, Tree.get(value, path));
    }

    /** Children in key order: integer keys first by number, then the rest by String order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            List<String> keys = new ArrayList<>(Tree.asMap(value).keySet());
            keys.sort((a, b) -> {
                Integer x = asInt(a);
                Integer y = asInt(b);
                if (x != null && y != null) {
                    return Integer.compare(x, y);
                }
                return x != null ? -1 : y != null ? 1 : a.compareTo(b);
            });
            for (String childKey : keys) {
                children.add(new DataSnapshot(childKey, Tree.asMap(value).get(childKey)));
            }
        }
        return children;
    }

    private static Integer asInt(String key) {
        try {
            int number = Integer.parseInt(key);
            return String.valueOf(number).equals(key) ? number : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns nested maps as HashMap copies and never lists, where the real client can give a List
     * for children keyed 0, 1, 2 and so on.
     */
    public Object getValue() {
        return copy(value);
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(convert(value, type));
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : Tree.asMap(value).entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == Object.class || type == Map.class) {
            return copy(value);
        }
        if (!(value instanceof Map)) {
            // Any scalar becomes its text, and text is parsed for Boolean and number targets, so
            // "1" gives Boolean FALSE; the real client refuses such type mismatches instead.
            if (type == String.class) {
                return String.valueOf(value);
            }
            if (type == Boolean.class || type == boolean.class) {
                return value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value));
            }
            if (type == Long.class || type == long.class) {
                return number(value).longValue();
            }
            if (type == Integer.class || type == int.class) {
                return number(value).intValue();
            }
            if (type == Double.class || type == double.class) {
                return number(value).doubleValue();
            }
        }
        if (!(value instanceof Map) || type == String.class || type.isPrimitive()
                || type == Boolean.class || Number.class.isAssignableFrom(type)) {
            // Failures here and below are plain RuntimeException, not the DatabaseException the
            // real client throws.
            throw new RuntimeException("Cannot convert " + value + " to " + type.getName());
        }
        try {
            Object bean = type.getConstructor().newInstance();
            for (Map.Entry<String, Object> entry : Tree.asMap(value).entrySet()) {
                String name = entry.getKey();
                Method setter = setter(type, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
                if (setter != null) {
                    setter.invoke(bean, convert(entry.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field field = type.getField(name);
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                        field.set(bean, convert(entry.getValue(), field.getType()));
                    }
                } catch (NoSuchFieldException e) {
                    // Children the class has no property for are skipped.
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot convert to " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : new BigDecimal(String.valueOf(value));
    }
}
