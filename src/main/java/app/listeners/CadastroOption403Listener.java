/*
 * Click listener that calls CadastroActivity.abrirFoto on the captured activity with code 403,
 * ignoring which view was clicked.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class CadastroOption403Listener implements View.OnClickListener {
    public final CadastroActivity activity;

    public CadastroOption403Listener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CadastroActivity.abrirFoto(this.activity, 403);
    }
}
