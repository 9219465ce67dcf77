/*
 * Dialog button handler that prints the history adapter's selected record with the given model,
 * passes false for the last two flags and opens no further dialog.
 */
package app.payment.ui;

import android.content.DialogInterface;

import app.config.ReceiptPrinter;

public final class ConfirmSilentListener implements DialogInterface.OnClickListener {

    public final VehicleHistoryAdapter owner;
    public final String modelo;
    public ConfirmSilentListener(VehicleHistoryAdapter owner, String modelo) {
        this.owner = owner;
        this.modelo = modelo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Unlike the pending-order listeners, this call passes false as the second flag from the
        // end.
        ReceiptPrinter.printVehicleReceipt(
                owner.carroItemHistorico,
                modelo,
                owner.carroItemHistorico.getServicos(),
                null,
                owner.carroItemHistorico.getProdutosSelecionados(),
                null,
                true,
                false,
                false);
    }
}
