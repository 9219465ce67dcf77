/*
 * Builds a status-update message for the client of the car held in SaidaActivity and hands it to
 * WhatsAppSender. Without a client cell number it shows two toasts and stops. Otherwise the text
 * is a greeting, one sentence chosen by carro.status, an optional vehicle block, and a sign-off
 * with AppSettings.establishmentName, using WhatsApp's asterisk bold. The boolean from send picks
 * the closing toast.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import java.util.Objects;

import app.carro.dto.CarroDTO;
import app.format.WhatsAppSender;
import app.settings.AppSettings;

public final class WhatsAppMessageClickListener implements View.OnClickListener {
    public final SaidaActivity activity;

    @Override
    public final void onClick(View view) {
        SaidaActivity activity;
        // Both null and empty numbers stop here, so the code below always has a non-empty
        // getCelularCliente.
        if (this.activity.carro.getCelularCliente() == null || this.activity.carro.getCelularCliente().isEmpty()) {
            Toast.makeText(this.activity, "É preciso informar o número de celular cliente", Toast.LENGTH_SHORT).show();
            Toast.makeText(this.activity, "Para isso, no menu superior à direita, clique em 'Atualizar dados do cliente'", Toast.LENGTH_SHORT).show();
            return;
        }
        activity = this.activity;
        CarroDTO carro = activity.carro;
        StringBuilder messageBody = new StringBuilder();
        // "55" is prefixed to the number exactly as stored, with no formatting removed:
        // "11987654321" becomes "5511987654321".
        String destinatario = "55" + carro.getCelularCliente();
        // With a name the greeting reads "Olá, *<nome>*!" followed by "Tudo bem?" on its own line;
        // without one it is "Oi! Tudo bem?".
        if (carro.getNomeCliente() == null || carro.getNomeCliente().isEmpty()) {
            messageBody.append("Oi!");
            messageBody.append(" Tudo bem?\n\n");
        } else {
            messageBody.append("Olá, *");
            messageBody.append(carro.getNomeCliente());
            messageBody.append("*!");
            messageBody.append("\n\nTudo bem?\n\n");
        }
        String status = carro.getStatus();
        // A null status throws NullPointerException here, since a switch on a String needs a
        // non-null value.
        Objects.requireNonNull(status);
        // Matching is exact; a status not listed adds no sentence, so the greeting runs straight
        // into the vehicle block or the sign-off.
        switch (status) {
            case "Funilaria/Martelinho":
                messageBody.append("O seu veículo encontra-se na etapa de funilaria.");
                break;
            case "Polimento/Espelhamento":
                messageBody.append("Agora estamos trabalhando no polimento do seu veículo.");
                break;
            case "Aguardando pe\u00e7a(s)":
                messageBody.append("Neste momento estamos aguardando algumas peças para dar continuidade ao(s) serviço(s) que está(ão) sendo realizado(s) no seu veículo.");
                break;
            case "Aguardando aprovação da seguradora":
                messageBody.append("Neste momento estamos aguardando a aprovação da seguradora.");
                break;
            case "Montagem":
                messageBody.append("Mais uma etapa finalizada. Agora estamos realizando a montagem do seu veículo.");
                break;
            case "Prepara\u00e7\u00e3o para pintura":
                messageBody.append("O seu veículo já está sendo preparado para a pintura.");
                break;
            case "Aguardando aprovação do cliente":
                messageBody.append("Aguardamos a sua aprovação para iniciar o(s) serviço(s).\n\nPodemos realizar o(s) serviço(s) necessário(s) no seu veículo?");
                break;
            case "Pe\u00e7a(s) na oficina":
                messageBody.append("A(s) peça(s) que estávamos aguardando chegou(aram).\n\nVoltaremos a trabalhar no seu veículo agora mesmo.");
                break;
            case "Em espera":
                messageBody.append("Neste momento o seu veículo está em espera, aguardando o início de uma nova etapa.");
                break;
            case "Lavagem":
                messageBody.append("O seu veículo está quase pronto.\n\nNeste momento ele está sendo lavado e logo estará disponível.");
                break;
            case "Em avalia\u00e7\u00e3o":
                messageBody.append("O seu veículo está sendo avaliado pelo nosso mecânico.");
                break;
            case "Desmontagem":
                messageBody.append("Atualmente o seu veículo encontra-se na etapa de desmontagem.");
                break;
            case "Em execu\u00e7\u00e3o":
                messageBody.append("Informamos que já estamos realizando o(s) serviço(s) necessário(s) no seu veículo.");
                break;
            case "Or\u00e7amento":
                    messageBody.append("Estamos preparando o orçamento e logo entraremos em contato.");
                break;
            case "Sem conserto":
                messageBody.append("Infelizmente o veículo não possui conserto e está disponível para ser retirado da oficina, ok?");
                break;
            case "Em manuten\u00e7\u00e3o":
                messageBody.append("Informamos que já estamos trabalhando no(s) serviço(s) necessário(s) para o seu veículo.");
                break;
            case "Pintura":
                messageBody.append("O seu veículo encontra-se na etapa de pintura.");
                break;
            case "Testes":
                messageBody.append("Informamos que já estamos realizando o(s) teste(s) necessário(s) no seu veículo.");
                break;
            case "Pronto para entrega":
                messageBody.append("Informamos que o veículo já está pronto e disponível para ser retirado na oficina.");
                break;
            case "Aguardando mec\u00e2nico":
                messageBody.append("Em breve o mecânico começará a trabalhar no seu veículo.");
                break;
            case "Alinhamento":
                messageBody.append("Informamos que já estamos na etapa de alinhamento.");
                break;
        }
        // The vehicle block needs a non-empty modelo. The year line appears only inside it and
        // only when that value is non-empty, while the plate is always included with the block.
        if (carro.getModelo() != null && !carro.getModelo().isEmpty()) {
            messageBody.append("\n\n*Veículo:* ");
            messageBody.append(carro.getModelo());
            if (carro.getAnoFabricacaoModelo() != null && !carro.getAnoFabricacaoModelo().isEmpty()) {
                messageBody.append("\n*Ano:* ");
                messageBody.append(carro.getAnoFabricacaoModelo());
            }
            messageBody.append("\n*Placa:* ");
            messageBody.append(carro.getPlaca());
        }
        // StringBuilder appends a null establishmentName as the text "null", so the sign-off would
        // read "*null*".
        messageBody.append("\n\nObrigado!");
        messageBody.append("\n*");
        messageBody.append(AppSettings.establishmentName);
        messageBody.append("*");
        String mensagemCompleta = messageBody.toString();
        // Only the boolean returned by send decides which toast appears; nothing else here checks
        // the outcome.
        if (WhatsAppSender.send(destinatario, mensagemCompleta, activity)) {
            Toast.makeText(activity, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
        }
    }

    public WhatsAppMessageClickListener(SaidaActivity activity) {
        this.activity = activity;
    }
}
