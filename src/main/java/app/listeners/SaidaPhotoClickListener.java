/*
 * On a tap, shows reference photo 3 if it is already recorded. Otherwise it opens the camera for
 * photo 3, but only for allowed users once photos 1 and 2 exist.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.config.AppState;
import app.settings.AppSettings;

// Regras: abertura da imagem de referencia na captura de foto.
public final class SaidaPhotoClickListener implements View.OnClickListener {
    public SaidaPhotoClickListener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The photo list is a ";"-separated string of numbers. A recorded "3;" always wins, even
        // for users who may not take photos.
        if (activity.carro.getFotosAvarias().contains("3;")) {
            SaidaActivity.mostrarImagemAvaria(activity, "3");
        } else if (AppState.tipoUsuario.equals("administrador") || AppSettings.funcionarioComumTirarFotoAposEntrada) {
            // The camera opens only when "1;2;" appears, so photos are taken in order. The value
            // 403 is passed to abrirCameraFoto as given.
            if (activity.carro.getFotosAvarias().contains("1;2;")) {
                SaidaActivity.abrirCameraFoto(activity, 403);
            }
        }
    }

    private final SaidaActivity activity;
}
