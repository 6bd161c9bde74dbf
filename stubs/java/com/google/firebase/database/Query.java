// Stand-in of the Firebase Realtime Database's query (com.google.firebase.database.Query) for this
// project: no registry serves firebase-database. It reads the in-memory database with the real
// library's rules: orderByChild sorts the children by that child's value (missing values first, then
// booleans, numbers, strings, objects; ties by key), startAt drops the children sorting before the
// value, limitToLast keeps the last n. Listeners are answered on the main thread, as the real library does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final Double start;
    private final Integer limit;

    Query(FirebaseDatabase database, List<String> path, String orderBy, Double start, Integer limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.limit = limit;
    }

    public Query orderByChild(String childPath) {
        // Replaces an earlier ordering; Firebase throws when orderBy is set twice.
        return new Query(database, path, childPath, start, limit);
    }

    public Query startAt(double value) {
        return new Query(database, path, orderBy, value, limit);
    }

    public Query limitToLast(int limit) {
        // Replaces an earlier limit, and zero or negative is accepted; Firebase throws for either.
        return new Query(database, path, orderBy, start, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // Reads when the posted task runs; onCancelled is never called, while Firebase calls it
        // when a read is denied.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(read()));
    }

    private DataSnapshot read() {
        Object node = database.read(path);
        if (!(node instanceof Map)) {
            return new DataSnapshot(node);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            children.add(new AbstractMap.SimpleEntry<>((String) entry.getKey(), entry.getValue()));
        }
        children.sort((a, b) -> {
            int order = compare(sortValue(a), sortValue(b));
            // Keys compare as plain strings, so "10" precedes "9"; Firebase sorts integer-like
            // keys numerically first.
            return order != 0 ? order : a.getKey().compareTo(b.getKey());
        });
        if (start != null) {
            children.removeIf(child -> compare(sortValue(child), start) < 0);
        }
        if (limit != null && children.size() > limit) {
            children = children.subList(children.size() - limit, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(result.isEmpty() ? null : result);
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        if (orderBy == null) {
            return child.getKey();
        }
        Object value = child.getValue();
        for (String key : FirebaseDatabase.split(orderBy)) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    private static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable) {
            @SuppressWarnings("unchecked")
            Comparable<Object> comparable = (Comparable<Object>) a;
            return comparable.compareTo(b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        return value instanceof String ? 3 : 4;
    }
}
