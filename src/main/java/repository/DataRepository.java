package repository;

import com.google.firebase.database.DatabaseReference;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * The workshop's "servicosOficina" node, the services it offers (each with its "posicao" in the
 * list). The establishment key must be known before one is built.
 */
public final class DataRepository {

    public final DatabaseReference reference;

    public DataRepository() {
        reference = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("servicosOficina");
    }
}
