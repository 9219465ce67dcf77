/*
 * Handles a dialog button press by deleting, from the database, the budget last clicked in the
 * owning OrcamentoAdapter. It reads the adapter's clickedOrcamento and the reference held by its
 * contadorRequisicoes when the button is pressed, so clickedOrcamento must be set before the
 * dialog is answered. The button index is ignored.
 */
package app.payment.ui;

import android.content.DialogInterface;

import app.util.ContadorRequisicoes;
import com.google.firebase.database.DatabaseReference;
import app.model.Budget;

public final class VehicleDeleteListener implements DialogInterface.OnClickListener {
    public final OrcamentoAdapter owner;

    public VehicleDeleteListener(OrcamentoAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        OrcamentoAdapter vehicleDialog = this.owner;
        ContadorRequisicoes contador = vehicleDialog.contadorRequisicoes;
        Budget orcamento = vehicleDialog.clickedOrcamento;
        // Entries are stored under "id-plate"; clearing the value deletes it
        String key = orcamento.getId() + "-" + orcamento.getPlaca();
        ((DatabaseReference) contador.reference).child(key).setValue(null);
    }
}
