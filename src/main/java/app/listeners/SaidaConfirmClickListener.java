/*
 * Dialog button handler that calls SaidaActivity.iniciarPagamento for the exit activity, whichever
 * dialog or button index triggered it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

public final class SaidaConfirmClickListener implements DialogInterface.OnClickListener {

    public final SaidaActivity activity;

    public SaidaConfirmClickListener(SaidaActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SaidaActivity.iniciarPagamento(activity);
    }
}
