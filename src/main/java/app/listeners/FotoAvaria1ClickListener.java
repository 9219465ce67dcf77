package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

/**
 * Listener para interceptar o click na região 1 da foto das avarias e exibir
 * a foto dessa região.
 * */

public final class FotoAvaria1ClickListener implements View.OnClickListener {

    public final SaidaActivity activity;

    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da SaidaActivity que recebeu o click. */
    public FotoAvaria1ClickListener(SaidaActivity activity) {
        this.activity = activity;
    }

    /**
     * Region 1 has no camera branch. The image for "1" is requested whatever fotosAvarias holds
     * and whatever the user type.
     */
    @Override
    public void onClick(View v) {
       SaidaActivity.mostrarImagemAvaria(activity, "1");
    }
}
