/*
 * A single Robolectric test that reaches "Pagar menos" from a signed-up main screen through the
 * subscription screen's third detail text. It checks that the licence's monthly and annual values
 * are shown and that the send button opens WhatsApp with a subscription request naming the user
 * and the login.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.next;
import static testsupport.Screens.started;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.Workshop;

/** "Pagar menos", opened from the subscription screen with the licence's values. */
@RunWith(RobolectricTestRunner.class)
public class PagarMenosActivityTest {

    @Test
    public void showsTheLicenceValuesAndAsksForTheSubscriptionByWhatsApp() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        principal.btAssinarLicenca.performClick();
        AssinaturaActivity assinatura = next(principal, AssinaturaActivity.class);
        // Tapping the third detail text on the subscription screen is the way into "Pagar menos".
        assinatura.textoDetalhe3.performClick();
        PagarMenosActivity tela = next(assinatura, PagarMenosActivity.class);

        // The values are compared as bare text, with no currency sign or decimals.
        assertEquals("28", tela.monthlyValueLabel.getText().toString());
        assertEquals("280", tela.annualValueLabel.getText().toString());
        tela.sendButton.performClick();
        Intent whatsapp = started(tela);
        // The intent names the WhatsApp package, so only that app may handle it.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        String mensagem = whatsapp.getData().getQueryParameter("text");
        assertTrue(mensagem.contains("Gostaria de assinar"));
        // The message uses WhatsApp bold markers around the field labels, followed by the
        // signed-up user's name and Workshop.EMAIL as the login.
        assertTrue(mensagem.contains("*Nome de usuário:* Dono"));
        assertTrue(mensagem.contains("*Login:* " + Workshop.EMAIL));
        assertEquals("Preparando WhatsApp para envio da mensagem...", ShadowToast.getTextOfLatestToast());
    }
}
