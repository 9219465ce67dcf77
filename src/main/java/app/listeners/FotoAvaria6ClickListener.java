package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.config.AppState;
import app.settings.AppSettings;

/**
 * Listener para interceptar o click na região 6 da foto das avarias, exibe
 * a foto da região ao já existir foto e, ao não existir, abre a câmera para fotografá-la
 * se o usuário for administrador ou tiver acesso liberado e as regiões 1 a 5 já tiverem foto.
 * */

public final class FotoAvaria6ClickListener implements View.OnClickListener {

    public final SaidaActivity activity;

    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da SaidaActivity que recebeu o click. */
    public FotoAvaria6ClickListener(SaidaActivity activity) {
        this.activity = activity;
    }

    /**
     * An existing region 6 photo is shown for any user. Otherwise the camera opens only if
     * "1;2;3;4;5;" appears in fotosAvarias, which keeps the order of regions.
     */
    @Override
    public void onClick(View v) {

        if(activity.carro.getFotosAvarias().contains("6;")){
            SaidaActivity.mostrarImagemAvaria(activity, "6");
        } else if((AppState.tipoUsuario.equals("administrador") || AppSettings.funcionarioComumTirarFotoAposEntrada) && (activity.carro.getFotosAvarias().contains("1;2;3;4;5;"))){
            // Request code 406 follows the 40N pattern used for regions 4 and 5.
            SaidaActivity.abrirCameraFoto(activity, 406);
        }
    }
}
