package app.listeners;

import android.content.DialogInterface;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * Listener do botão de confirmação do dialog que exclui a revisão programada do banco de dados,
 * pelo número e pela placa, e finaliza a activity.
 * */
public final class ExcluirRevisaoListener implements DialogInterface.OnClickListener {

    /** No listener é necessário ter uma instância da CadastroActivity para que possa chamar
     * os métodos dessa classe e usar seus dados.
     * */
    public final CadastroActivity activity;

    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da CadastroActivity que recebeu o click. */
    public ExcluirRevisaoListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface d, int i) {
        // The key is the number and the plate joined by a hyphen, such as "12-ABC1D23". It comes
        // from carroRevisao, not carroDto, and sits under revisaoProgramada.
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("revisaoProgramada").child(activity.carroRevisao.getNumero()+"-"+activity.carroRevisao.getPlaca()).setValue(null);
        // The activity finishes without waiting on any result of the call above.
        activity.finish();
    }

}
