package app.settings;

import com.google.firebase.database.DatabaseReference;

import app.config.DatabasePaths;

/**
 * The workshop's "configuracoes" node, which the other-settings screen reads and writes key by
 * key. The establishment key must be known (AppUtils.loadEstablishmentId) before one is built.
 */
public final class SettingsStore {

    public final DatabaseReference reference;

    public SettingsStore() {
        reference = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("configuracoes");
    }

    /**
     * true lets an ordinary administrator delete as well; false leaves deleting to the owner
     * administrator.
     */
    public void setAdminDelete(boolean administradorComumPodeExcluir) {
        reference.child("administradorComumPodeExcluir").setValue(administradorComumPodeExcluir);
    }

    /** Stores the PIX key's type label ("E-mail", "Telefone", "CPF/CNPJ", "Chave aleatória"). */
    public void setPixKeyType(String tipoChavePIX) {
        reference.child("tipoChavePIX").setValue(tipoChavePIX);
    }
}
