/*
 * Dialog button handler that phones the client of the car held in SaidaActivity, reading the
 * number from activity.carro each time it is clicked.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

public final class CallClientListener implements DialogInterface.OnClickListener {
    public final SaidaActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Strips the number's formatting and its first two digits before dialing
        Uri uri = Uri.parse("tel:" + this.activity.carro.getCelularCliente().replace("-", "").replace("(", "").replace(")", "").replace(" ", "").substring(2));
        // For example "(11) 98765-4321" becomes "11987654321" and then "987654321". ACTION_CALL
        // dials at once without opening the dialer, which Android allows only while the CALL_PHONE
        // permission is granted.
        Intent intent = new Intent("android.intent.action.CALL", uri);
        this.activity.startActivity(intent);
    }

    public CallClientListener(SaidaActivity activity) {
        this.activity = activity;
    }
}
