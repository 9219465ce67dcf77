package data;

import com.google.firebase.database.DatabaseReference;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * The workshop's "despesas" node, where expenses sit by day (dd-MM-yyyy) and id. The
 * establishment key must be known before one is built.
 */
public final class DatabaseAccess {

    public final DatabaseReference databaseReference;

    public DatabaseAccess() {
        databaseReference = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("despesas");
    }
}
