package app.listeners;

import android.content.DialogInterface;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * Listener do botão Confirmar do dialog que pede confirmação de excluir o orçamento do banco
 * de dados, onde:
 * 1 - cria uma referência para o banco de dados e exclui o registro com o número e a placa;
 * 2 - finaliza a activity.
 * */

public final class ExcluirOrcamentoListener implements DialogInterface.OnClickListener {

    /** No listener é necessário ter uma instância da CadastroActivity para que possa chamar
     * os métodos dessa classe e usar seus dados.
     * */
    public final CadastroActivity activity;

    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da CadastroActivity que recebeu o click. */
    public ExcluirOrcamentoListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface d, int i) {
        // The key is the number and the plate joined by a hyphen, so 12 and ABC1D23 give
        // "12-ABC1D23". It must match how entries are keyed under orcamentos.
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("orcamentos").child(activity.carroDto.getNumero()+"-"+activity.carroDto.getPlaca()).setValue(null);
        // The activity finishes without waiting on any result of the call above.
        activity.finish();
    }

}
