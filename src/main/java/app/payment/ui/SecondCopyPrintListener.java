/*
 * Dialog button handler that shows a toast and prints the pending order's receipt again, passing
 * the reprint flag chosen when the dialog was built as the last printer argument.
 */
package app.payment.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import app.config.ReceiptPrinter;

/**
 * Imprime a 2ª via do comprovante do registro pendente.
 */
public final class SecondCopyPrintListener implements DialogInterface.OnClickListener {

    public final ConvenioPaymentAdapter owner;
    public final boolean reprint;
    public SecondCopyPrintListener(ConvenioPaymentAdapter owner, boolean reprint) {
        this.owner = owner;
        this.reprint = reprint;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Toast.makeText(owner.activity, "Imprimindo 2ª via...", Toast.LENGTH_SHORT).show();
        String modelo = owner.pendingOrder.getModelo();
        // The model comes from the record rather than from the caller, so a null model is replaced
        // with an empty string before printing.
        if (modelo == null) {
            modelo = "";
        }
        ReceiptPrinter.printVehicleReceipt(
                owner.pendingOrder,
                modelo,
                owner.pendingOrder.getServicos(),
                null,
                owner.pendingOrder.getProdutosSelecionados(),
                null,
                true,
                true,
                reprint);
    }
}
