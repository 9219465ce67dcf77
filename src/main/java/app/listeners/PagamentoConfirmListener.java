/*
 * Dialog button listener that passes the two flags given at construction to
 * PagamentoActivity.printRecibo, with true as the last argument.
 */
package app.listeners;

import android.content.DialogInterface;

import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;

public final class PagamentoConfirmListener implements DialogInterface.OnClickListener {
    public final PagamentoActivity activity;
    public final boolean sendReceipt;
    public final boolean sendTicket;

    /**
     * z becomes sendTicket and z2 becomes sendReceipt, so callers must pass the ticket flag first.
     */
    public PagamentoConfirmListener(PagamentoActivity pagamentoActivity, boolean z, boolean z2) {
        this.activity = pagamentoActivity;
        this.sendTicket = z;
        this.sendReceipt = z2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PagamentoActivity pagamentoActivity = this.activity;
        PagamentoActivity.printRecibo(
                pagamentoActivity,
                this.sendTicket,
                this.sendReceipt,
                true
        );
    }
}
