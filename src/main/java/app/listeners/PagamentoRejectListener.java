/*
 * Counterpart of PagamentoConfirmListener: it calls PagamentoActivity.printRecibo with the same
 * two flags but false as the last argument.
 */
package app.listeners;

import android.content.DialogInterface;

import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;

public final class PagamentoRejectListener implements DialogInterface.OnClickListener {
    public final PagamentoActivity activity;
    public final boolean sendReceipt;
    public final boolean sendTicket;

    /**
     * z becomes sendTicket and z2 becomes sendReceipt, the same order as in the confirm listener.
     */
    public PagamentoRejectListener(PagamentoActivity pagamentoActivity, boolean z, boolean z2) {
        this.activity = pagamentoActivity;
        this.sendTicket = z;
        this.sendReceipt = z2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PagamentoActivity pagamentoActivity = this.activity;
        PagamentoActivity.printRecibo(pagamentoActivity, this.sendTicket, this.sendReceipt, false);
    }
}
