// Stand-in for Firebase Realtime Database (not served): for this project's runs and tests, a
// location in the tree of FirebaseDatabase. Writes apply at once, are saved to the data file and
// return a real gms Task that is already complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, false, null, false, null);
    }

    /** The location at pathString below this one; pathString may hold several keys split by '/'. */
    public DatabaseReference child(String pathString) {
        return at(FirebaseDatabase.normalize(pathString));
    }

    /** The location at an already valid relative path. */
    DatabaseReference at(String relative) {
        if (relative.isEmpty()) return this;
        return new DatabaseReference(db, path.isEmpty() ? relative : path + "/" + relative);
    }

    /** The last key of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Stores value here, replacing what was there: a String, Boolean, number, Map, List or an object
     * (its public getters and fields). null, and maps or objects left with nothing in them, remove
     * the location.
     */
    public Task<Void> setValue(Object value) {
        return db.write(path, ValueMapper.toTree(value));
    }

    public Task<Void> removeValue() {
        return db.write(path, null);
    }
}
