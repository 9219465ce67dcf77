package data;

import com.google.firebase.database.DatabaseReference;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * The signed-in workshop's own node, the parent of all its data ("carros", "patio", ...). The
 * establishment key must be known before one is built.
 */
public final class FirebaseHelper {

    public final DatabaseReference reference;

    public FirebaseHelper() {
        reference = AppSettings.getDatabase().child(DatabasePaths.establishmentId);
    }
}
