package app.util;

import com.google.firebase.database.DatabaseReference;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * The workshop's "revisaoProgramada" node, the scheduled revisions by their key
 * ("&lt;numero&gt;-&lt;placa&gt;"). The establishment key must be known before one is built.
 */
public final class DatabaseRefs {

    public final DatabaseReference reference;

    public DatabaseRefs() {
        reference = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("revisaoProgramada");
    }
}
