/*
 * Handles taps on the first damage-photo slot of the exit screen: if the car's photo list contains
 * "1;", that photo is shown; otherwise an administrator, or a common employee when settings allow
 * it, opens the camera with request code 401.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.config.AppState;
import app.settings.AppSettings;

public final class SaidaFotoClickListener implements View.OnClickListener {
    public final SaidaActivity activity;

    public SaidaFotoClickListener(SaidaActivity saidaActivity) {
        this.activity = saidaActivity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.carro.getFotosAvarias().contains("1;")) {
            SaidaActivity saidaActivity = activity;
            SaidaActivity.mostrarImagemAvaria(saidaActivity, "1");
        } else if (AppState.tipoUsuario.equals("administrador") || AppSettings.funcionarioComumTirarFotoAposEntrada) {
            SaidaActivity saidaActivity2 = activity;
            SaidaActivity.abrirCameraFoto(saidaActivity2, 401);
        }
    }
}
