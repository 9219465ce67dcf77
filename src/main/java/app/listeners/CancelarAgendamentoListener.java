package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

/**
 * Listener do botão de confirmação do dialog de cancelamento do agendamento:
 * cancela o agendamento do veículo pela placa, avisa o usuário e finaliza a SaidaActivity.
 * */

public final class CancelarAgendamentoListener implements DialogInterface.OnClickListener {

    /** No listener é necessário ter uma instância da SaidaActivity para que possa chamar
     * os métodos dessa classe e usar seus dados.
     * */
    public final SaidaActivity activity;

    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da SaidaActivity que recebeu o click. */
    public CancelarAgendamentoListener(SaidaActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the plate is passed to cancelarAgendamento. The steps run in order: cancel, then the
     * toast, then finish, so the screen closes only after the cancel call.
     */
    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.bancoDados.cancelarAgendamento(activity.carro.getPlaca());
        Toast.makeText(activity, "Agendamento de veículo cancelado!", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

}
