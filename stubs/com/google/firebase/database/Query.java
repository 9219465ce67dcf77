// Stand-in for Firebase Realtime Database (not served): for this project's runs and tests, a
// location with an optional ordering (orderByChild) and bounds (startAt, endAt, equalTo). Its
// snapshot holds the children that pass the bounds, in the query's order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase db;
    /** Slash-separated, without leading or trailing slash; "" is the root. */
    final String path;
    /** The child path whose value orders the children, or null for key order. */
    private final String orderBy;
    private final boolean hasStart;
    private final Object start;
    private final boolean hasEnd;
    private final Object end;

    Query(FirebaseDatabase db, String path, String orderBy, boolean hasStart, Object start, boolean hasEnd, Object end) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
    }

    /**
     * Orders the children by the value at path inside each of them: missing first, then false,
     * true, numbers, strings and objects; equal values by key.
     */
    public Query orderByChild(String path) {
        return new Query(db, this.path, FirebaseDatabase.normalize(path), hasStart, start, hasEnd, end);
    }

    /** Keeps the children whose ordered value (the key when nothing orders them) is at least value. */
    public Query startAt(String value) {
        return new Query(db, path, orderBy, true, value, hasEnd, end);
    }

    public Query startAt(double value) {
        return new Query(db, path, orderBy, true, FirebaseDatabase.number(value), hasEnd, end);
    }

    /** Keeps the children whose ordered value is at most value. */
    public Query endAt(String value) {
        return new Query(db, path, orderBy, hasStart, start, true, value);
    }

    public Query endAt(double value) {
        return new Query(db, path, orderBy, hasStart, start, true, FirebaseDatabase.number(value));
    }

    /** Keeps the children whose ordered value equals value. */
    public Query equalTo(String value) {
        return new Query(db, path, orderBy, true, value, true, value);
    }

    /** Everything is held locally, so the location is always in sync. */
    public void keepSynced(boolean keepSynced) {
        db.keepSynced(path, keepSynced);
    }

    /**
     * Calls listener on the main looper with the current data, then again after every write that
     * changes the data this query sees, until removeEventListener.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    /** Calls listener once on the main looper with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    /** The location of this query, without its ordering and bounds. */
    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    boolean isDefault() {
        return orderBy == null && !hasStart && !hasEnd;
    }

    boolean sameSpec(Query other) {
        return Objects.equals(orderBy, other.orderBy) && hasStart == other.hasStart && Objects.equals(start, other.start)
                && hasEnd == other.hasEnd && Objects.equals(end, other.end);
    }

    /** What this query sees in the tree: the node itself, or its passing children in order. */
    @SuppressWarnings("unchecked")
    Object view(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (isDefault()) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        children.sort((a, b) -> {
            int c = compareValues(indexOf(a), indexOf(b));
            return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            Object value = indexOf(child);
            if (hasStart && compareValues(value, start) < 0) continue;
            if (hasEnd && compareValues(value, end) > 0) continue;
            out.put(child.getKey(), child.getValue());
        }
        return out.isEmpty() ? null : out;
    }

    private Object indexOf(Map.Entry<String, Object> child) {
        return orderBy == null ? child.getKey() : FirebaseDatabase.get(child.getValue(), orderBy);
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
