/*
 * Reprints a sale from a dialog button. It shows a toast, hands the activity's venda and itens to
 * ReceiptPrinter.printSaleReceipt, and then finishes the sale screen.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.VendaActivity;

import app.config.ReceiptPrinter;

public final class VendaReprintListener implements DialogInterface.OnClickListener {
    public final VendaActivity activity;

    public VendaReprintListener(VendaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Toast.makeText(this.activity, "Imprimindo 2\u00aa via...", Toast.LENGTH_SHORT).show();
        VendaActivity vendaActivity = this.activity;
        ReceiptPrinter.printSaleReceipt(vendaActivity.venda, vendaActivity.itens);
        // The screen closes right after the print call returns, whatever the printer did.
        this.activity.finish();
    }
}
