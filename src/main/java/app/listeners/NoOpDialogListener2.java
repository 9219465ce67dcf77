/*
 * Dialog button listener with an empty body; clicking it runs no code of its own.
 */
package app.listeners;

import android.content.DialogInterface;

public final class NoOpDialogListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
