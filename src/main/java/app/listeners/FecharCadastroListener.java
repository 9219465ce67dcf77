package app.listeners;

import android.content.DialogInterface;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

/**
 * Listener do botão confirmar do dialog que finaliza a CadastroActivity.
 * */

public final class FecharCadastroListener implements DialogInterface.OnClickListener {

    /** No listener é necessário ter uma instância da CadastroActivity para que possa chamar
     * seu contexto e finalizá-la.
     * */
    public final CadastroActivity activity;

    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da CadastroActivity. */
    public FecharCadastroListener(CadastroActivity activity) {
        this.activity = activity;
    }

    /**
     * This only finishes CadastroActivity. Nothing from the form is saved or deleted here, and the
     * user returns to the screen that opened it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Finaliza a CadastroActivity
        activity.finish();
    }

}
