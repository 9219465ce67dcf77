package app.payment.ui;

import android.content.DialogInterface;

import app.util.ContadorRequisicoes;
import database.DataNode;
import app.model.Budget;

/**
 * Dialog button handler that deletes the clicked budget's entry from the request-counter node of
 * its owning VehicleDialog.
 */
public final class VehicleDeleteListener implements DialogInterface.OnClickListener {
    public final VehicleDialog owner;

    public VehicleDeleteListener(VehicleDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VehicleDialog vehicleDialog = this.owner;
        ContadorRequisicoes contador = vehicleDialog.contadorRequisicoes;
        Budget orcamento = vehicleDialog.clickedOrcamento;
        // Entries are stored under "id-plate"; clearing the value deletes it
        String key = orcamento.getId() + "-" + orcamento.getPlaca();
        ((DataNode) contador.reference).child(key).setValue(null);
    }
}
