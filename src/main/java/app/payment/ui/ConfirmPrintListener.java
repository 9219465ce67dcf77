/*
 * Positive-button handler that prints the pending order's receipt with true as the final printer
 * flag. Then, if second copies or CPF/CNPJ display are enabled, it opens the second-copy dialog
 * with true.
 */
package app.payment.ui;

import android.content.DialogInterface;

import app.config.ReceiptPrinter;
import app.settings.AppSettings;

/**
 * Imprime o comprovante do registro pendente e, se configurado, oferece a 2ª via.
 */
public final class ConfirmPrintListener implements DialogInterface.OnClickListener {

    public final ConvenioPaymentAdapter owner;
    public final String modelo;
    public ConfirmPrintListener(ConvenioPaymentAdapter owner, String modelo) {
        this.owner = owner;
        this.modelo = modelo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This is the same call as in ConfirmNoPrintListener except for the last argument, which
        // is true here.
        ReceiptPrinter.printVehicleReceipt(
                owner.pendingOrder,
                modelo,
                owner.pendingOrder.getServicos(),
                null,
                owner.pendingOrder.getProdutosSelecionados(),
                null,
                true,
                true,
                true);
        if (AppSettings.secondCopyEnabled || AppSettings.mostrarCpfCnpj) {
            ConvenioPaymentAdapter.showSecondCopyDialog(owner, true);
        }
    }
}
