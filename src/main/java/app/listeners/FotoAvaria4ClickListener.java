package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.config.AppState;
import app.settings.AppSettings;

/**
 * Listener do botão 4 da imagem de avarias, que:
 * 1 - verifica se já existe uma imagem da região e, se sim, exibe essa imagem;
 * 2 - se não tem a imagem, mas o usuário é administrador ou tem acesso liberado e as regiões
 * 1, 2 e 3 já têm foto, então abre a câmera para fotografar a região selecionada.
 * */

public final class FotoAvaria4ClickListener implements View.OnClickListener {

    /** Esse listener funciona com uma instância da SaidaActivity a partir da qual
     * vai usar os recursos dessa classe. */
    public final SaidaActivity activity;

    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da SaidaActivity que recebeu o click. */
    public FotoAvaria4ClickListener(SaidaActivity activity) {
        this.activity = activity;
    }

    /**
     * A region already listed in fotosAvarias is shown for any user type. The camera can only open
     * when region 4 is missing.
     */
    @Override
    public void onClick(View v) {

        if(activity.carro.getFotosAvarias().contains("4;")){
            SaidaActivity.mostrarImagemAvaria(activity, "4");
        } else {
            // fotosAvarias must contain "1;2;3;" as one unbroken run, so regions are photographed
            // in order. tipoUsuario must not be null.
            if ((AppState.tipoUsuario.equals("administrador") || AppSettings.funcionarioComumTirarFotoAposEntrada) && (activity.carro.getFotosAvarias().contains("1;2;3;"))) {
                // Request code 404 follows the 40N pattern that regions 5 and 6 also use.
                SaidaActivity.abrirCameraFoto(activity, 404);
            }
        }

    }
}
