/*
 * These tests check that WhatsAppSender.send opens WhatsApp on the customer's chat. The phone
 * number is reduced to digits and the message survives encoding intact. When no activity can take
 * the intent, send returns false and nothing starts.
 */
package app.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppSenderTest {

    private static final String MENSAGEM = "Ol\u00e1! Seu carro est\u00e1 pronto & lavado.";

    @Test
    public void opensWhatsAppOnTheCustomersChatWithTheMessage() {
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();

        // Parentheses, a space and a hyphen in the number must be stripped; only the digits reach
        // the "phone" parameter.
        assertTrue(WhatsAppSender.send("55" + "(11) 98765-4321", MENSAGEM, tela));

        Intent aberto = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, aberto.getAction());
        assertEquals("com.whatsapp", aberto.getPackage());
        Uri conversa = aberto.getData();
        assertEquals("5511987654321", conversa.getQueryParameter("phone"));
        // Accents and "&" come back unchanged, so the message is encoded into the query and not
        // split at "&".
        assertEquals(MENSAGEM, conversa.getQueryParameter("text"));
    }

    @Test
    public void withoutWhatsAppItReportsFailure() {
        // With activity checking on, Robolectric fails startActivity for an intent no installed
        // app resolves, which is how a missing WhatsApp is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse(WhatsAppSender.send("5511987654321", MENSAGEM, tela));

        assertNull(shadowOf(tela).getNextStartedActivity());
    }
}
