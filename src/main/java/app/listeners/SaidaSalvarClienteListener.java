/*
 * Saves the customer name and phone edited on SaidaActivity. After checking the phone length and,
 * with a complete phone, the name, it copies the trimmed values into carro and refreshes the name
 * label and call button. It writes both fields to the car under both patio and carros in the
 * establishment reference. Finally it recomputes whether the receipt and WhatsApp actions are
 * allowed, confirms with a toast, and closes the edit panel.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.carro.dto.CarroDTO;
import app.settings.AppSettings;
import app.util.FieldValidator;

public final class SaidaSalvarClienteListener implements View.OnClickListener
{
        public final SaidaActivity activity;

        public SaidaSalvarClienteListener(SaidaActivity activity)
        {
                this.activity = activity;
        }
        @Override
        public final void onClick(View view) {
                // A complete phone is 15 characters after trimming, like the pattern "(00)
                // 00000-0000"; once the phone is complete, the name becomes required.
                if (activity.campoCelularClienteEdicao.getText().toString().trim().length() == 15) {
                        if (FieldValidator.isEmpty(activity.campoNomeClienteEdicao)) {
                                Toast.makeText(activity, "Informe o nome do cliente", Toast.LENGTH_SHORT).show();
                                return;
                        }
                }

                // An empty phone is accepted with or without a name; any other length, such as 14
                // characters typed halfway, is rejected before anything is saved.
                if (activity.campoCelularClienteEdicao.getText().toString().trim().length() != 0) {
                        if (activity.campoCelularClienteEdicao.getText().toString().trim().length() != 15) {
                                Toast.makeText(activity, "Verifique os dados informados", Toast.LENGTH_SHORT).show();
                                return;
                        }
                }

                // Values are trimmed before they are stored, so surrounding spaces never reach the
                // database; an empty name is saved as an empty string.
                activity.carro.setNomeCliente(activity.campoNomeClienteEdicao.getText().toString().trim());
                activity.carro.setCelularCliente(activity.campoCelularClienteEdicao.getText().toString().trim());
                activity.tvNomeCliente.setText(activity.carro.getNomeCliente());
                // The call button is shown only when a phone was saved.
                if (activity.carro.getCelularCliente() != null && !activity.carro.getCelularCliente().isEmpty()) {
                        activity.botaoLigacao.setVisibility(View.VISIBLE);
                } else {
                        activity.botaoLigacao.setVisibility(View.INVISIBLE);
                }

                // Each write re-reads activity.carro and uses its plate as the key, so the four
                // setValue calls update the name and phone under both patio/placa and
                // carros/placa.
                DatabaseReference referencia = activity.bancoDados.referencia.child("patio");
                CarroDTO carroAtual = activity.carro;
                referencia.child(carroAtual.getPlaca()).child("nomeCliente").setValue(carroAtual.getNomeCliente());
                referencia = activity.bancoDados.referencia.child("patio");
                carroAtual = activity.carro;
                referencia.child(carroAtual.getPlaca()).child("celularCliente").setValue(carroAtual.getCelularCliente());
                referencia = activity.bancoDados.referencia.child("carros");
                carroAtual = activity.carro;
                referencia.child(carroAtual.getPlaca()).child("nomeCliente").setValue(carroAtual.getNomeCliente());
                referencia = activity.bancoDados.referencia.child("carros");
                carroAtual = activity.carro;
                referencia.child(carroAtual.getPlaca()).child("celularCliente").setValue(carroAtual.getCelularCliente());
                // Without a printer, the receipt button and WhatsApp stay off unless WhatsApp
                // messages are on and both name and phone are filled. botaoAvisarCliente is only
                // enabled here, never disabled.
                if (!AppSettings.printerEnabled && (!AppSettings.whatsappHabilitado || activity.carro.getCelularCliente().isEmpty() || activity.carro.getNomeCliente().isEmpty())) {
                        activity.botaoSegundaViaRecibo.setEnabled(false);
                        activity.podeEnviarWhatsapp = false;
                } else {
                        activity.botaoSegundaViaRecibo.setEnabled(true);
                        activity.botaoAvisarCliente.setEnabled(true);
                        activity.podeEnviarWhatsapp = true;
                }

                // The toast appears as soon as the writes are issued; it does not wait for them to
                // complete.
                Toast.makeText(activity, "Dados atualizados", Toast.LENGTH_SHORT).show();
                // Removing the form and nulling layoutDadosCliente closes the edit panel.
                activity.layoutPrincipal.removeView(activity.layoutDadosCliente);
                activity.layoutDadosCliente = null;
        }
}
