// Stand-in for Firebase Realtime Database (not served): for this project's runs and tests, the data
// at a location (or the children a query kept) when a listener was called. It does not change
// afterwards.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    /** null, a leaf (Long, Double, String, Boolean) or a map of children in order. */
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /** The last key of the location; null at the root. */
    public String getKey() {
        return ref.getKey();
    }

    /** The location the data came from. */
    public DatabaseReference getRef() {
        return ref;
    }

    /** False when there is no data here (or a query kept no child). */
    public boolean exists() {
        return value != null;
    }

    /** The children, by key or in the order of the query that made this snapshot. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.at((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    /**
     * The data as valueType: an object is filled through its setters and public fields (keys it
     * lacks are ignored), numbers are converted to the property's type; null when there is no data.
     * Throws DatabaseException when a value cannot be converted.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ValueMapper.fromTree(value, valueType);
    }
}
