/*
 * Tests the subscription screen against the licence stored in the database. The screen is opened
 * from the main screen's licence button, and AdminData.setLicence changes the stored status and
 * expiry while the screen is open. The assertions show the screen redraws its texts, buttons and
 * visibility from each new licence. Purchase callbacks are called directly, since no store reports
 * one.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AdminData.setLicence;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.started;
import static testsupport.Workshop.node;
import static testsupport.Workshop.read;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.License;
import testsupport.Screens;
import testsupport.Workshop;

/**
 * The subscription screen over the stored licence. No store runs here, so no purchase is ever
 * reported: every subscription the screen starts leaves the licence as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class AssinaturaActivityTest {

    /**
     * Opens the subscription screen the way a user would, through the main screen's licence
     * button.
     */
    private static AssinaturaActivity fromMainScreen(ActivityPrincipal principal) {
        principal.btAssinarLicenca.performClick();
        return next(principal, AssinaturaActivity.class);
    }

    @Test
    public void theTrialShowsItsValuesAndAnUnfinishedSubscriptionLeavesTheLicenceAsItWas() throws Exception {
        AssinaturaActivity tela = fromMainScreen(Workshop.signedUpMainScreen());
        License antes = read(node("licenca"), License.class);
        // Days left come from integer division of the remaining milliseconds by 86,400,000, so 7.5
        // days left reads as 7. The screen's text must round the same way.
        long dias = (antes.getDataExpiracao().getTime() - System.currentTimeMillis()) / 86_400_000L;

        assertEquals("Em período de avaliação", tela.statusText.getText().toString());
        assertEquals(dias + " dia(s)", tela.diasText.getText().toString());
        // The monthly price 28 and the yearly price 280 are shown as plain digits, with no
        // currency or decimals.
        assertEquals("28", tela.valorText.getText().toString());
        assertEquals("280", tela.valorAnualText.getText().toString());
        assertEquals("Assine agora!", tela.botaoAssinar.getText().toString());
        assertTrue(tela.btOperacao01.isEnabled() && tela.btOperacao02.isEnabled());

        // With no store connection the first plan button can only show this toast.
        tela.btOperacao01.performClick();
        assertEquals("Assinatura indisponível no momento. Verifique a conexão com a Play Store.", ShadowToast.getTextOfLatestToast());
        tela.btOperacao02.performClick();
        idle();
        License depois = read(node("licenca"), License.class);
        assertEquals(antes.getStatusAssinatura(), depois.getStatusAssinatura());
        assertEquals(antes.getDataExpiracao(), depois.getDataExpiracao());
        // After the second plan button the licence keeps its status and expiry, and its orderId
        // reads as an empty string.
        assertEquals("", depois.getOrderId());

        // The terms link opens a view intent on the Play Store host.
        tela.actTermosServicoA2.performClick();
        Intent termos = started(tela);
        assertEquals(Intent.ACTION_VIEW, termos.getAction());
        assertEquals("play.google.com", termos.getData().getHost());

        // The contact link asks for confirmation first. Only after the positive button does it
        // start a WhatsApp intent whose message text includes the signed-in login.
        tela.contatoText.performClick();
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        Intent whatsapp = started(tela);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getData().getQueryParameter("text").contains("*Login:* " + Workshop.EMAIL));

        tela.saibaMaisText.performClick();
        next(tela, SaibaMaisLicencaActivity.class);
    }

    @Test
    public void expiredConfirmedAndPendingLicencesSetTheScreenTheirWay() throws Exception {
        AssinaturaActivity tela = fromMainScreen(Workshop.signedUpMainScreen());

        // An expiry 3 days in the past shows "0 dia(s)", not a negative count, and the plan
        // buttons stay usable.
        setLicence("Assinatura expirada", -3);
        assertEquals("Assinatura expirada", tela.statusText.getText().toString());
        assertEquals("0 dia(s)", tela.diasText.getText().toString());
        assertEquals("Assine agora!", tela.botaoAssinar.getText().toString());
        assertTrue(tela.btOperacao01.isEnabled());
        assertEquals(View.VISIBLE, tela.valorAnualText.getVisibility());

        // A confirmed licence thanks the user and disables and hides the plan buttons and the
        // yearly price.
        setLicence("Assinatura confirmada", 30);
        assertEquals("Assinatura confirmada", tela.statusText.getText().toString());
        assertEquals("Obrigado!", tela.botaoAssinar.getText().toString());
        assertFalse(tela.btOperacao01.isEnabled() || tela.btOperacao02.isEnabled());
        assertEquals(View.INVISIBLE, tela.btOperacao01.getVisibility());
        assertEquals(View.INVISIBLE, tela.valorAnualText.getVisibility());

        // A pending licence hides the whole row of plan buttons.
        setLicence("Assinatura pendente", 30);
        assertEquals("Assinatura pendente", tela.statusText.getText().toString());
        assertEquals("Atenção!", tela.botaoAssinar.getText().toString());
        assertEquals(View.INVISIBLE, tela.layoutBotoes.getVisibility());
    }

    @Test
    public void aBlockedLicenceKeepsTheSubscriptionScreenAndTheAdministrationShut() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        // The licence is blocked while the main screen is already showing, and the assertions
        // below show the screen reacts without restarting.
        setLicence("Assinatura bloqueada", 30);

        // A blocked licence starts no screen. A dialog opens instead, the settings icon is
        // disabled and the trial label asks for a subscription.
        principal.btAssinarLicenca.performClick();
        assertNull(started(principal));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(principal.ivConfiguracao.isEnabled());
        assertEquals("Assine a licença", principal.tvQtdDiasTeste.getText().toString());
    }

    @Test
    public void aStoreErrorIsReportedAndACancelledPurchaseIsNot() throws Exception {
        AssinaturaActivity tela = fromMainScreen(Workshop.signedUpMainScreen());
        int avisos = ShadowToast.shownToastCount();

        // A purchase cancelled by the user adds no toast, so the toast count is unchanged.
        tela.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertEquals(avisos, ShadowToast.shownToastCount());
        tela.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build(), null);
        assertEquals("Problema ao processar a assinatura", ShadowToast.getTextOfLatestToast());
        idle();
        // Even after a store error the stored licence stays in its trial status.
        assertEquals("Em período de avaliação", read(node("licenca"), License.class).getStatusAssinatura());
    }
}
