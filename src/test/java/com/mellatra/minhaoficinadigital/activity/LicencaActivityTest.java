package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static testsupport.AdminData.next;
import static testsupport.AdminData.node;
import static testsupport.AdminData.open;
import static testsupport.AdminData.read;
import static testsupport.AdminData.setLicence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import app.model.License;
import testsupport.AdminData;

/** The licence screen, opened from the subscription screen: the stored licence's expiry date. */
@RunWith(RobolectricTestRunner.class)
public class LicencaActivityTest {

    @Test
    public void opensFromTheSubscriptionScreenWithTheStoredExpiryDateAndFollowsItsChanges() throws Exception {
        ActivityPrincipal principal = AdminData.workshop();
        SimpleDateFormat data = new SimpleDateFormat("dd/MM/yyyy");
        principal.btAssinarLicenca.performClick();
        AssinaturaActivity assinatura = open(next(principal), AssinaturaActivity.class);
        assinatura.licencaText.performClick();
        LicencaActivity tela = open(next(assinatura), LicencaActivity.class);
        License avaliacao = read(node("licenca"), License.class);
        assertEquals(data.format(avaliacao.getDataExpiracao()), tela.textoExpiracao.getText().toString());

        License expirada = setLicence("Assinatura expirada", -3);
        assertEquals(data.format(expirada.getDataExpiracao()), tela.textoExpiracao.getText().toString());
    }
}
