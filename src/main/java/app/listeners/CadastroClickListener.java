/*
 * Click handler that, on any click, calls CadastroActivity.abrirFoto with its activity and the
 * fixed value 404, whichever view fired it.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class CadastroClickListener implements View.OnClickListener {
    public final CadastroActivity activity;

    public CadastroClickListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CadastroActivity.abrirFoto(this.activity, 404);
    }
}
