package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;

import app.carro.dto.CarroDTO;
import app.settings.AppSettings;
import app.format.WhatsAppSender;

/**
 * Listener que, ao clicar no botão positivo do dialog que exibe a chave PIX, monta a
 * mensagem com a chave PIX do estabelecimento e prepara o WhatsApp para enviá-la
 * ao celular do cliente.
 * */

public final class EnviarChavePixListener implements DialogInterface.OnClickListener {

    /** No listener é necessário ter uma instância do PagamentoActivity para que possa usar
     * os dados do pagamento.
     * */
    public final PagamentoActivity activity;

    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância do PagamentoActivity. */
    public EnviarChavePixListener(PagamentoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogChavePix, int which) {
        CarroDTO carro = activity.carro;

        StringBuilder mensagem = new StringBuilder();

        // "55" is Brazil's country code. The stored phone must have the area code and number but
        // no country code, or the country code ends up twice.
        String telefone = "55" + carro.getCelularCliente();

        String tipoDeChavePix = "";

        // A null tipoChavePix makes this switch throw NullPointerException. A value that matches
        // no case leaves tipoDeChavePix empty, so the message ends right after "é ".
        switch (AppSettings.tipoChavePIX){
            case "Telefone":
                tipoDeChavePix = "o número de telefone: " + AppSettings.valorChavePix + " .\n" +
                        "\n" +
                        "Obrigado!";
                break;
            case "CPF/CNPJ":
                tipoDeChavePix = "o CPF/CNPJ: " + AppSettings.valorChavePix + " .\n" +
                        "\n" +
                        "Obrigado!";
                break;
            case "E-mail":
                tipoDeChavePix = "o e-mail: " + AppSettings.valorChavePix + " .\n" +
                        "\n" +
                        "Obrigado!";
                break;
            case "Chave aleatória":
                tipoDeChavePix = "a chave aleatória: " + AppSettings.valorChavePix + " .\n" +
                        "\n" +
                        "Obrigado!";
                break;
        }

        String chavePix = "A nossa chave PIX é " + tipoDeChavePix;

        // A null or empty client name falls back to a plain "Olá!". Otherwise the name goes
        // between asterisks, which WhatsApp shows in bold.
        if (carro.getNomeCliente() == null || carro.getNomeCliente().isEmpty()) {
            mensagem.append("Olá!").append(" Tudo bem?\n\n" + chavePix + "\n*" + AppSettings.establishmentName + "*");
        } else {
            mensagem.append("Olá")
                    .append(", *")
                    .append(carro.getNomeCliente())
                    .append("*")
                    .append("!")
                    .append("\n\n" +
                            "Tudo bem?" +
                            "\n\n")
                    .append(chavePix)
                    .append("\n*")
                    .append(AppSettings.establishmentName)
                    .append("*");
        }

        //Preparar o WhatsApp para conversar com o cliente usando o celular dele
        if (WhatsAppSender.enviar(telefone, mensagem.toString(), activity)) {
            // This toast is shown only when enviar returns true. A false result gives the error
            // toast below.
            Toast.makeText(activity, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
        }
    }

}
