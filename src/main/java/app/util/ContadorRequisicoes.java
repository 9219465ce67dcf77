package app.util;

import com.google.firebase.database.DatabaseReference;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * Holds the reference to one of the workshop's nodes, picked by its number when created; the
 * budget list uses number 3, the budgets node ("orcamentos"), whose entries are keyed
 * "<id>-<placa>".
 */
public final class ContadorRequisicoes {
    /**
     * The node number of the budgets.
     */
    public static final int ORCAMENTOS = 3;

    public final DatabaseReference reference;

    public ContadorRequisicoes(int node) {
        if (node != ORCAMENTOS) {
            throw new IllegalArgumentException("Unknown node " + node);
        }
        reference = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("orcamentos");
    }
}
