package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.AdminData.next;
import static testsupport.AdminData.open;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AdminData;

/** "Pagar menos", opened from the subscription screen with the licence's values. */
@RunWith(RobolectricTestRunner.class)
public class PagarMenosActivityTest {

    @Test
    public void showsTheLicenceValuesAndAsksForTheSubscriptionByWhatsApp() throws Exception {
        ActivityPrincipal principal = AdminData.workshop();
        principal.btAssinarLicenca.performClick();
        AssinaturaActivity assinatura = open(next(principal), AssinaturaActivity.class);
        assinatura.textoDetalhe3.performClick();
        PagarMenosActivity tela = open(next(assinatura), PagarMenosActivity.class);

        assertEquals("28", tela.monthlyValueLabel.getText().toString());
        assertEquals("280", tela.annualValueLabel.getText().toString());
        tela.sendButton.performClick();
        Intent whatsapp = next(tela);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        String mensagem = whatsapp.getData().getQueryParameter("text");
        assertTrue(mensagem.contains("Gostaria de assinar"));
        assertTrue(mensagem.contains("*Nome de usuário:* Dono"));
        assertTrue(mensagem.contains("*Login:* " + AdminData.LOGIN));
        assertEquals("Preparando WhatsApp para envio da mensagem...", ShadowToast.getTextOfLatestToast());
    }
}
