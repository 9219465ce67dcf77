/*
 * Dialog button handler whose click does nothing beyond the dialog's own default handling.
 */
package app.listeners;

import android.content.DialogInterface;

public final class NoOpDialogClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
