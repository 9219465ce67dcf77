/*
 * Dialog button that sends the captured SaidaActivity on to payment by calling irParaPagamento,
 * whichever button was pressed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

public final class SaidaConfirmListener implements DialogInterface.OnClickListener {
    public final SaidaActivity activity;

    public SaidaConfirmListener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SaidaActivity saidaActivity = this.activity;
        int i = SaidaActivity.codigoPadrao;
        saidaActivity.irParaPagamento();
    }
}
