// Stand-in of the Firebase Realtime Database's snapshot (com.google.firebase.database.DataSnapshot) for
// this project: no registry serves firebase-database. What a read found: its children in the query's
// order, and getValue(Class) that fills an object from the stored properties through its setters or
// fields of the same names (private ones too, as the real library does) after its no-argument constructor.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(entry.getValue()));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(convert(value, valueType));
    }

    private static Object convert(Object node, Class<?> type) {
        if (node == null) {
            return null;
        }
        if (node instanceof Number) {
            Number number = (Number) node;
            if (type == Double.class || type == double.class) {
                return number.doubleValue();
            }
            if (type == Long.class || type == long.class) {
                return number.longValue();
            }
            if (type == Integer.class || type == int.class) {
                // Truncates silently; Firebase throws a DatabaseException when the value is
                // outside the 32-bit range.
                return number.intValue();
            }
        }
        // A non-map node for a bean type comes back unchanged, so getValue's cast throws
        // ClassCastException; Firebase throws DatabaseException.
        if (type.isInstance(node) || !(node instanceof Map)) {
            return node;
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                setProperty(bean, (String) entry.getKey(), entry.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + type.getName() + " cannot be read from the database", e);
        }
    }

    private static void setProperty(Object bean, String name, Object node) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                method.invoke(bean, convert(node, method.getParameterTypes()[0]));
                return;
            }
        }
        // A key with no setter or field is skipped silently; Firebase also logs a warning.
        for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(bean, convert(node, field.getType()));
                    return;
                }
            }
        }
    }
}
