/*
 * Opens a WhatsApp message asking for help with subscribing from the AssinaturaActivity screen.
 * The Portuguese text carries the user name, with accents removed, and the login, both taken from
 * AppState. A toast reports the result.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.AssinaturaActivity;

import app.config.AppState;
import app.config.ReceiptPrinter;
import app.format.WhatsAppSender;

public final class WhatsAppContactListener implements DialogInterface.OnClickListener {
    public final AssinaturaActivity activity;

    public WhatsAppContactListener(AssinaturaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AssinaturaActivity activity = this.activity;
        String mensagem = "Olá, tudo bem?\n\nGostaria de assinar o app Minha Oficina Digital, mas tenho algumas dúvidas. Poderia me ajudar?\n\n*Nome de usuário:* " + ReceiptPrinter.removeAccents(AppState.nomeUsuario) + "\n*Login:* " + AppState.loginUsuario + "\n\nObrigado!";
        // The boolean from WhatsAppSender.send picks the toast: true shows that the message is
        // being prepared, false shows a send error.
        if (WhatsAppSender.send("5500900000000", mensagem, activity)) {
            Toast.makeText(activity, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
        }
    }
}
