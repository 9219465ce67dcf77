package app.format;

import com.google.firebase.database.DatabaseReference;

import app.config.DatabasePaths;
import app.model.License;
import app.settings.AppSettings;

/**
 * Writes the workshop's licence back to its node ("<workshop>/licenca"), where the main screen
 * reads it from.
 */
public final class RegistroDados {
    public final DatabaseReference licencaRef;

    /**
     * Must be created after the workshop key (DatabasePaths.establishmentId) is known.
     */
    public RegistroDados() {
        licencaRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("licenca");
    }

    public void salvar(License licenca) {
        licencaRef.setValue(licenca);
    }
}
