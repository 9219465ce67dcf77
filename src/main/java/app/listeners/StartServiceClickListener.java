/*
 * Records the start of a vehicle's service when the dialog is confirmed. The current HH:mm:ss time
 * goes to the start label, to SaidaActivity.carro and to patio/plate/inicioServico in the
 * database. The start button is hidden for funcionario users. Then, when the car has a client
 * phone and name, the activity offers to send a WhatsApp notice.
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

public final class StartServiceClickListener implements DialogInterface.OnClickListener {

    public final SaidaActivity activity;

    public StartServiceClickListener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // One timestamp string feeds the label, the model and the database, so all three show the
        // same start time.
        String textoHoraMinuto = DateUtils.format("HH:mm:ss", new Date());
        activity.tvHoraInicioServico.setText(textoHoraMinuto);
        activity.carro.setInicioServico(textoHoraMinuto);
        CarroRepository bancoDados = activity.bancoDados;
        String placa = activity.carro.getPlaca();
        // Only the inicioServico child is written, so the rest of the yard record is left
        // unchanged.
        bancoDados.referencia.child("patio").child(placa).child("inicioServico").setValue(textoHoraMinuto);
        if (AppState.tipoUsuario.equals("funcionario")) {
            activity.botaoHoraInicioServico.setVisibility(View.INVISIBLE);
        }
        Toast.makeText(activity, "Serviço iniciado!", Toast.LENGTH_SHORT).show();
        if (!activity.carro.getCelularCliente().isEmpty() && !activity.carro.getNomeCliente().isEmpty()) {
            // Passing true marks this as the start notice; the finish listener passes false.
            SaidaActivity.perguntarEnviarMensagem(activity, "Avisar cliente por WhatsApp sobre o início da execução do(s) serviço(s)?", true);
        }
    }
}
