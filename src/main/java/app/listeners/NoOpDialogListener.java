package app.listeners;

import android.content.DialogInterface;

/** Listener de dialog que não faz nada ao ser clicado. */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {

    /**
     * Used for buttons that should only close the dialog. The click runs nothing else.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
