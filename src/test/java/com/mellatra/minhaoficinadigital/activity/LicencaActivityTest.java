/*
 * Opens the licence screen through the subscription screen and compares its dd/MM/yyyy expiry text
 * with the licence stored under "licenca". Then an expired licence is written while the screen
 * stays open, and the text must follow it.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static testsupport.AdminData.setLicence;
import static testsupport.Screens.open;
import static testsupport.Workshop.node;
import static testsupport.Workshop.read;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import app.model.License;
import testsupport.Workshop;

/** The licence screen, opened from the subscription screen: the stored licence's expiry date. */
@RunWith(RobolectricTestRunner.class)
public class LicencaActivityTest {

    @Test
    public void opensFromTheSubscriptionScreenWithTheStoredExpiryDateAndFollowsItsChanges() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        SimpleDateFormat data = new SimpleDateFormat("dd/MM/yyyy");
        AssinaturaActivity assinatura = open(principal, principal.btAssinarLicenca, AssinaturaActivity.class);
        LicencaActivity tela = open(assinatura, assinatura.licencaText, LicencaActivity.class);
        License avaliacao = read(node("licenca"), License.class);
        assertEquals(data.format(avaliacao.getDataExpiracao()), tela.textoExpiracao.getText().toString());

        // The screen is not reopened, so the new expiry date can only arrive through the screen's
        // listener on the stored licence.
        License expirada = setLicence("Assinatura expirada", -3);
        assertEquals(data.format(expirada.getDataExpiracao()), tela.textoExpiracao.getText().toString());
    }
}
