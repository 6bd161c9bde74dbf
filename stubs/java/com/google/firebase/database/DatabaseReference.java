// Stand-in of the Firebase Realtime Database's reference (com.google.firebase.database.DatabaseReference)
// for this project: no registry serves firebase-database. A place in the in-memory database; setValue
// stores an object there the way the real library does, as a map of its bean properties.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.child(path, pathString));
    }

    public Task<Void> setValue(Object value) {
        database.write(path, toNode(value));
        // The write is done before the task returns, already complete; Firebase completes it after
        // the server confirms.
        return Tasks.forResult(null);
    }

    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> node = new LinkedHashMap<>();
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            // Only getX getters count; Firebase also reads isX boolean getters and public fields.
            if (name.startsWith("get") && name.length() > 3 && method.getParameterCount() == 0
                    && !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                putChild(node, Character.toLowerCase(name.charAt(3)) + name.substring(4), toNode(invoke(method, value)));
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object child) {
        if (child != null) {
            node.put(key, child);
        }
    }

    private static Object invoke(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
