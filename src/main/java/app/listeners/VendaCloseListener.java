/*
 * Dialog button that finishes the VendaActivity it was built with, closing the sale screen
 * whichever button index arrives.
 */
package app.listeners;

import android.content.DialogInterface;

import com.mellatra.minhaoficinadigital.activity.VendaActivity;

public final class VendaCloseListener implements DialogInterface.OnClickListener {
    public final VendaActivity activity;

    public VendaCloseListener(VendaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
