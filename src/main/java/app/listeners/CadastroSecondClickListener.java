/*
 * Click handler that calls CadastroActivity.abrirFoto with its activity and the fixed value 405 on
 * every click, ignoring which view was clicked.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class CadastroSecondClickListener implements View.OnClickListener {
    public final CadastroActivity activity;

    public CadastroSecondClickListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CadastroActivity.abrirFoto(this.activity, 405);
    }
}
