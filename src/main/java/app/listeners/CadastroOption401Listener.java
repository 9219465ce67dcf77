/*
 * Click listener that calls CadastroActivity.abrirFoto on the captured activity with code 401,
 * ignoring which view was clicked.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class CadastroOption401Listener implements View.OnClickListener {
    public final CadastroActivity activity;

    public CadastroOption401Listener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CadastroActivity.abrirFoto(this.activity, 401);
    }
}
