/*
 * Builds a help request message containing the current user's name and login from AppState and
 * passes it, with a fixed number, to WhatsAppSender.enviar. A toast then reports whether handing
 * off the message worked.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.ConfiguracoesActivity;

import app.config.AppState;
import app.format.WhatsAppSender;

// Regras: montagem da mensagem de ajuda com nome e login do usuario e envio pelo WhatsApp.
public final class WhatsAppHelpClickListener implements DialogInterface.OnClickListener {
    public WhatsAppHelpClickListener(ConfiguracoesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Name and login are read when the button is tapped, so the message reflects the user
        // signed in at that moment.
        String nome = AppState.nomeUsuario;
        String login = AppState.loginUsuario;

        ConfiguracoesActivity tela = activity;
        // The boolean returned by enviar is the only success signal. true shows the preparing
        // toast and false shows the failure toast.
        if (WhatsAppSender.enviar("5500900000000", "Olá, tudo bem?\n" +
                "\n" +
                "Estou com dúvida quanto ao uso do aplicativo Minha Oficina Digital.\n" +
                "\n" +
                "Poderia me ajudar?\n" +
                "\n" +
                "*Nome:* " + nome + "\n" +
                "*Login:* " + login + "\n" +
                "\n" +
                "Obrigado!", tela)) {
            Toast.makeText(tela, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(tela, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
        }
    }

    private final ConfiguracoesActivity activity;
}
