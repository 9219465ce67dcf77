/*
 * Dialog button handler that prints the history adapter's selected record as ConfirmSilentListener
 * does, except that the last printer flag is true.
 */
package app.payment.ui;

import android.content.DialogInterface;

import app.config.ReceiptPrinter;

/**
 * Imprime o comprovante do registro selecionado no histórico.
 */
public final class ConfirmTicketListener implements DialogInterface.OnClickListener {

    public final VehicleHistoryAdapter owner;
    public final String modelo;
    public ConfirmTicketListener(VehicleHistoryAdapter owner, String modelo) {
        this.owner = owner;
        this.modelo = modelo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Services and products come from the same record passed as the first argument, so they
        // always describe that record.
        ReceiptPrinter.printVehicleReceipt(
                owner.carroItemHistorico,
                modelo,
                owner.carroItemHistorico.getServicos(),
                null,
                owner.carroItemHistorico.getProdutosSelecionados(),
                null,
                true,
                false,
                true);
    }
}
