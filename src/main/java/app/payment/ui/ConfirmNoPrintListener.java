/*
 * Dialog button handler that prints the receipt of the owning adapter's pending order, using the
 * model given at construction, with false as the last printer flag.
 */
package app.payment.ui;

import android.content.DialogInterface;

import app.config.ReceiptPrinter;
import app.settings.AppSettings;

public final class ConfirmNoPrintListener implements DialogInterface.OnClickListener {

    public final ConvenioPaymentAdapter owner;
    public final String modelo;
    public ConfirmNoPrintListener(ConvenioPaymentAdapter owner, String modelo) {
        this.owner = owner;
        this.modelo = modelo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ReceiptPrinter.printVehicleReceipt(
                owner.pendingOrder,
                modelo,
                owner.pendingOrder.getServicos(),
                null,
                owner.pendingOrder.getProdutosSelecionados(),
                null,
                true,
                true,
                false);
        // The second-copy dialog opens when either setting is on; it receives false, which matches
        // the false final flag above.
        if (AppSettings.secondCopyEnabled || AppSettings.mostrarCpfCnpj) {
            ConvenioPaymentAdapter.showSecondCopyDialog(owner, false);
        }
    }
}
