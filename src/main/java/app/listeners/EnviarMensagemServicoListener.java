package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.util.CurrencyFormatter;
import app.settings.AppSettings;
import app.format.FormatAppender;
import app.format.WhatsAppSender;

/**
 * Listener do botão confirmar do dialog que envia via WhatsApp a mensagem
 * de início do serviço ou de serviço concluído.
 * */

public final class EnviarMensagemServicoListener implements DialogInterface.OnClickListener{

    /** No listener é necessário ter uma instância da SaidaActivity para que possa chamar
     * seu contexto e usar os dados do carro.
     * */
    public final SaidaActivity activity;

    /** Variável de controle referente aos dois tipos de botão que funcionam de maneiras diferentes
     * (evitado a criação de dois listeners idênticos)
     * */
    public final boolean iniciado;


    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da SaidaActivity e se a mensagem é de início do serviço. */
    public EnviarMensagemServicoListener(SaidaActivity activity, boolean iniciado) {
        this.activity = activity;
        this.iniciado = iniciado;
    }

    /**
     * The toast appears before sending and does not depend on the result. The return value of
     * WhatsAppSender.send is ignored here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();

        String mensagem;

        // A true value builds the service-started message. A false value builds the ready message,
        // with the services and the total value.
        if (iniciado) {
            mensagem = "Olá, *" + activity.carro.getNomeCliente() + "*! Tudo bem?" +
                    "\n\nIniciamos a execução do(s) serviço(s) no seu veículo.";
        } else {
            StringBuilder mensagemBuilder = new StringBuilder("*");
            mensagemBuilder.append(activity.carro.getNomeCliente());
            mensagemBuilder.append("*, seu veículo já está pronto e esperando por você. \n\n" +
                    "Serviço(s) realizado(s): ");
            mensagemBuilder.append(activity.carro.getServicos());
            mensagemBuilder.append(".\nValor: R$ ");

            // The total gets two decimals in activity.localeBrasil, so 150.5 becomes 150,50 under
            // a Brazilian locale.
            FormatAppender.adicionarFormatado(activity.localeBrasil, "%.2f", new Object[]{ activity.carro.getValorTotal() }, mensagemBuilder, "\n\nObrigado pela preferência!\n*");

            mensagem = CurrencyFormatter.envolverTexto(mensagemBuilder, AppSettings.establishmentName, "*");
        }

        // "55" is prefixed as Brazil's country code, the same as in the PIX message.
        WhatsAppSender.send("55" + activity.carro.getCelularCliente(), mensagem, activity);
    }
}
