/*
 * Handles taps on the second damage-photo slot: a stored "2;" photo is shown; otherwise the camera
 * opens with request code 402 for an administrator or a permitted common employee, but only after
 * slot "1;" holds a photo, so the slots fill in order.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.config.AppState;
import app.settings.AppSettings;

public final class SaidaFotoSecondClickListener implements View.OnClickListener {
    public final SaidaActivity activity;

    public SaidaFotoSecondClickListener(SaidaActivity saidaActivity) {
        this.activity = saidaActivity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.carro.getFotosAvarias().contains("2;")) {
            SaidaActivity saidaActivity = activity;
            SaidaActivity.mostrarImagemAvaria(saidaActivity, "2");
        } else if ((AppState.tipoUsuario.equals("administrador") || AppSettings.funcionarioComumTirarFotoAposEntrada) && activity.carro.getFotosAvarias().contains("1;")) {
            SaidaActivity saidaActivity2 = activity;
            SaidaActivity.abrirCameraFoto(saidaActivity2, 402);
        }
    }
}
