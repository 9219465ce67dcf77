package app.format;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Opens WhatsApp on a chat with the given number, with the message already typed in; the user
 * sends it from there.
 */
public final class WhatsAppSender {

    private WhatsAppSender() {
    }

    /**
     * The number goes with its country code ("55" plus area code and number); any mask
     * characters are dropped. Returns false when WhatsApp cannot be opened with the message.
     */
    public static boolean send(String telefone, String mensagem, Activity activity) {
        try {
            String numero = telefone.replaceAll("[^0-9]", "");
            String url = "https://api.whatsapp.com/send?phone=" + numero + "&text=" + URLEncoder.encode(mensagem, "UTF-8");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
            return true;
        } catch (UnsupportedEncodingException | ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Same as send. */
    public static boolean enviar(String telefone, String mensagem, Activity activity) {
        return send(telefone, mensagem, activity);
    }

    /** Same as send. */
    public static boolean sendMessage(String telefone, String mensagem, Activity activity) {
        return send(telefone, mensagem, activity);
    }
}
