/*
 * Dialog button listener that finishes the registration activity on any click.
 */
package app.listeners;

import android.content.DialogInterface;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class CadastroFinishListener implements DialogInterface.OnClickListener {

    public final CadastroActivity activity;

    public CadastroFinishListener(CadastroActivity cadastroActivity) {
        this.activity = cadastroActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
