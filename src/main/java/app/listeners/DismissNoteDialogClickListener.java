/*
 * Dialog button listener with an empty onClick, so a click takes no action here.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissNoteDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
