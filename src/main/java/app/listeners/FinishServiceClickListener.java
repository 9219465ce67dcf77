/*
 * Marks a vehicle's service as finished when the dialog button is clicked. The current time as
 * HH:mm:ss is shown on screen, stored on SaidaActivity.carro and written to patio/plate/fimServico
 * through the activity's CarroRepository reference. Users of type funcionario lose the button
 * afterwards. When the car has both a client name and a phone, the activity asks whether to notify
 * the client by WhatsApp.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import app.config.AppState;
import app.format.DateUtils;
import app.repository.CarroRepository;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import java.util.Date;

public final class FinishServiceClickListener implements DialogInterface.OnClickListener {

    public final SaidaActivity activity;

    public FinishServiceClickListener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // One timestamp string is used for the label, the model and the database, so all three
        // agree.
        String textoHoraMinuto = DateUtils.format("HH:mm:ss", new Date());
        activity.tvHoraFimServico.setText(textoHoraMinuto);
        activity.carro.setFimServico(textoHoraMinuto);
        CarroRepository bancoDados = activity.bancoDados;
        String placa = activity.carro.getPlaca();
        // The plate is the child key, so each vehicle in the yard has its own node, and only its
        // fimServico child is overwritten.
        bancoDados.referencia.child("patio").child(placa).child("fimServico").setValue(textoHoraMinuto);
        if (AppState.tipoUsuario.equals("funcionario")) {
            activity.botaoHoraFimServico.setVisibility(View.INVISIBLE);
        }
        Toast.makeText(activity, "Serviço concluído!", Toast.LENGTH_SHORT).show();
        if (!activity.carro.getNomeCliente().isEmpty() && !activity.carro.getCelularCliente().isEmpty()) {
            // The false flag marks this as the conclusion notice; the start listener passes true.
            SaidaActivity.perguntarEnviarMensagem(activity, "Avisar cliente por WhatsApp da conclusão do(s) serviço(s)?", false);
        }
    }
}
