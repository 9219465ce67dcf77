package app.listeners;

import android.content.DialogInterface;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

/**
 * Listener para fechar a CadastroActivity ao clicar no botão da caixa de dialog
 * */

public final class CancelarCadastroListener implements DialogInterface.OnClickListener {

    /** No listener é necessário ter uma instância da CadastroActivity para que possa chamar
     * seus recursos e usar seus dados.
     * */
    public final CadastroActivity activity;

    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da CadastroActivity. */
    public CancelarCadastroListener(CadastroActivity activity) {
        this.activity = activity;
    }

    /**
     * This only finishes CadastroActivity. Nothing is saved or deleted here, and the user returns
     * to the screen that opened it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
