package dao;

import com.google.firebase.database.DatabaseReference;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * The workshop's "convenios" node, where each convênio is stored under its name. The
 * establishment key must be known (AppUtils.loadEstablishmentId) before one is built.
 */
public final class ConvenioDao {

    public final DatabaseReference reference;

    public ConvenioDao() {
        reference = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("convenios");
    }
}
