/*
 * These tests seed a licence node and open the main screen, then check which module icons the
 * licence status enables. They cover trial days left, expired trials, live changes to the status,
 * blocked subscriptions, purchases being processed and added days. Status changes written while
 * the screen is open are applied after idle(), so the screen keeps listening to the node. The
 * first test relies on the seeded workshop's own licence, which reads as 15 days left.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.idle;
import static testsupport.Workshop.mainScreen;
import static testsupport.Workshop.node;
import static testsupport.Workshop.read;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.AssinaturaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import app.format.DateUtils;
import app.model.License;
import testsupport.MainScreenData;

/** The licence read at start gates the main screen's modules (LicenseStatusCallback). */
@RunWith(RobolectricTestRunner.class)
public class LicenseStatusCallbackTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DIA = 24 * 60 * 60 * 1000L;

    @Before
    public void novaOficina() throws Exception {
        MainScreenData.oficinaCentro();
    }

    @Test
    public void aNewWorkshopsTrialShowsTheDaysLeftAndKeepsTheModulesOpen() {
        ActivityPrincipal tela = mainScreen().get();

        assertEquals("15 dia(s)", tela.tvQtdDiasTeste.getText().toString());
        assertEquals("Falta(m) 15 dia(s) para encerrar o seu período de avaliação", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tela.btAssinarLicenca.getVisibility());
        assertAll(true, tela, modulos(tela));

        tela.btAssinarLicenca.performClick();
        assertEquals(AssinaturaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredTrialClosesTheModulesButNotTheAdministration() {
        // Expiry one day in the past.
        licenca("Em período de avaliação", new Date(System.currentTimeMillis() - DIA));

        ActivityPrincipal tela = mainScreen().get();

        assertEquals("Assine a licença", tela.tvQtdDiasTeste.getText().toString());
        assertEquals("O período de avaliação expirou. Clique em: Assinar licença.", ShadowToast.getTextOfLatestToast());
        assertAll(false, tela, modulos(tela));
        // The three configuration icons stay enabled, so administration remains reachable while
        // the modules are closed.
        assertAll(true, tela, tela.ivConfiguracao, tela.ivConfiguracao2, tela.ivConfiguracao3);
        // Nothing the screen does later opens them again.
        tela.onResume();
        idle();
        assertAll(false, tela, modulos(tela));
    }

    @Test
    public void theLastDayOfTheTrialIsTold() {
        // Expiry 1.5 days ahead reads as "1 dia(s)", so partial days are dropped.
        licenca("Em período de avaliação", new Date(System.currentTimeMillis() + DIA + DIA / 2));

        ActivityPrincipal tela = mainScreen().get();

        assertEquals("1 dia(s)", tela.tvQtdDiasTeste.getText().toString());
        assertEquals("Falta 1 dia para encerrar o seu período de avaliação. Clique em: Assinar/Renovar licença.", ShadowToast.getTextOfLatestToast());
        assertAll(true, tela, modulos(tela));
    }

    @Test
    public void moreThanTwentyDaysLeftShowsNothing() {
        // Thirty days left is over twenty, so the subscribe button is hidden and no day count is
        // shown.
        licenca("Em período de avaliação", new Date(System.currentTimeMillis() + 30 * DIA));

        ActivityPrincipal tela = mainScreen().get();

        assertEquals(View.INVISIBLE, tela.btAssinarLicenca.getVisibility());
        assertFalse(tela.tvQtdDiasTeste.getText().toString().contains("dia"));
        assertAll(true, tela, modulos(tela));
    }

    @Test
    public void anUnsubscribedOrExpiredSubscriptionClosesTheModules() {
        licenca("Assine a licença", new Date(System.currentTimeMillis() + 30 * DIA));
        ActivityPrincipal tela = mainScreen().get();
        assertAll(false, tela, modulos(tela));
        assertEquals("Clique em Assinar licença para voltar a utilizar o aplicativo.", ShadowToast.getTextOfLatestToast());

        // A live write of "Assinatura pendente" reopens the modules and relabels the button "Mais
        // informações".
        node("licenca/statusAssinatura").setValue("Assinatura pendente");
        idle();
        assertAll(true, tela, modulos(tela));
        assertEquals("Mais informações", tela.btAssinarLicenca.getText().toString());

        node("licenca/statusAssinatura").setValue("Assinatura expirada");
        idle();
        assertAll(false, tela, modulos(tela));
        assertEquals("Assinar licença", tela.btAssinarLicenca.getText().toString());
    }

    @Test
    public void aBlockedSubscriptionAlsoClosesTheAdministrationAndShowsTheContactDialog() {
        licenca("Assinatura bloqueada", new Date(System.currentTimeMillis() + 30 * DIA));

        ActivityPrincipal tela = mainScreen().get();

        assertAll(false, tela, modulos(tela));
        assertAll(false, tela, tela.ivConfiguracao, tela.ivConfiguracao2, tela.ivConfiguracao3);
        // The administration menu opens nothing for a blocked subscription and shows the contact
        // dialog instead.
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.item_administracao));
        idle();
        assertEquals(null, shadowOf(tela).getNextStartedActivity());
        assertContactDialog();

        tela.btAssinarLicenca.performClick();
        idle();
        assertEquals(null, shadowOf(tela).getNextStartedActivity());
        assertContactDialog();
    }

    @Test
    public void aProcessedPurchaseBecomesAThreeYearSubscription() {
        Date expira = new Date(System.currentTimeMillis() + 2 * DIA);
        licenca("Processando assinatura", expira);

        ActivityPrincipal tela = mainScreen().get();

        License salva = read(node("licenca"), License.class);
        assertEquals("Assinatura efetivada", salva.getStatusAssinatura());
        // A processed purchase adds 1095 days (3 × 365) to the stored expiry.
        assertEquals(DateUtils.addDays(expira, 1095).getTime(), salva.getDataExpiracao().getTime());
        assertEquals(View.INVISIBLE, tela.btAssinarLicenca.getVisibility());
        assertAll(true, tela, modulos(tela));
    }

    @Test
    public void extraDaysExtendTheStoredExpiryOrCountFromNow() {
        // Expiry 1.5 days ago. Three extra days move it to 1.5 days ahead, which reads as 1 day,
        // and the status returns to the trial.
        Date expira = new Date(System.currentTimeMillis() - 2 * DIA + DIA / 2);
        licenca("Mais 3 dias", expira);
        ActivityPrincipal tela = mainScreen().get();

        License salva = read(node("licenca"), License.class);
        assertEquals("Em período de avaliação", salva.getStatusAssinatura());
        assertEquals(DateUtils.addDays(expira, 3).getTime(), salva.getDataExpiracao().getTime());
        // The saved trial is read again: 1 day left.
        assertEquals("1 dia(s)", tela.tvQtdDiasTeste.getText().toString());

        // With this status the 10 days count from now, not from the stored expiry. Ten days from
        // processing, read a moment later, is just under 10 whole days and shows as "9 dia(s)".
        node("licenca/statusAssinatura").setValue("Adicionar 10 dias");
        idle();
        assertEquals("Em período de avaliação", read(node("licenca"), License.class).getStatusAssinatura());
        assertEquals("9 dia(s)", tela.tvQtdDiasTeste.getText().toString());
    }

    /**
     * Overwrites the whole licence node with the given status and expiry, plus fixed monthly and
     * annual prices.
     */
    private static void licenca(String status, Date expira) {
        License licenca = new License();
        licenca.setStatusAssinatura(status);
        licenca.setDataExpiracao(expira);
        licenca.setValorMensal(28);
        licenca.setValorAnual(280);
        node("licenca").setValue(licenca);
    }

    /**
     * The ten module icons that the licence gates; the configuration icons are checked separately.
     */
    private static ImageView[] modulos(ActivityPrincipal tela) {
        return new ImageView[]{tela.ivEntrada, tela.ivSaida, tela.ivPatio, tela.ivAgendarCliente, tela.ivConvenio,
                tela.ivClientes, tela.ivOrcamentos, tela.ivPagamentosEmAberto, tela.ivVendas, tela.ivRevisaoProgramada};
    }

    private static void assertAll(boolean habilitados, ActivityPrincipal tela, ImageView... icones) {
        for (ImageView icone : icones) {
            // The assertion message is the icon's resource name, so a failure names the icon.
            assertEquals(tela.getResources().getResourceEntryName(icone.getId()), habilitados, icone.isEnabled());
        }
    }

    private static void assertContactDialog() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        TextView mensagem = dialogo.findViewById(android.R.id.message);
        assertTrue(mensagem.getText().toString().contains("entre em contato conosco"));
        // Dismissing the dialog lets the next call check a newly shown one.
        dialogo.dismiss();
    }
}
