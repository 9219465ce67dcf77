package app.data;

import com.google.firebase.database.DatabaseReference;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * The workshop's "cobrancaConvenios" node: the open charges of each convênio, under the convênio's
 * name and then the car's key. The establishment key must be known before one is built.
 */
public final class DataManager {

    /** The "cobrancaConvenios" node. */
    public final DatabaseReference b;

    public DataManager() {
        b = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("cobrancaConvenios");
    }
}
