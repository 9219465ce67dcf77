/*
 * Robolectric tests that start ActivityPrincipal on the workshop seeded by
 * MainScreenData.oficinaCentro and check what startup puts on screen and into AppState,
 * AppSettings, PromotionConfig and the database. Each test first overwrites or adds the nodes it
 * needs through Workshop.node or PatioData.enter, and only then calls mainScreen(), because the
 * screen reads that data while it starts. One test drives the lifecycle repeatedly and counts the
 * database's listener registrations by reflection, to show each watched node keeps a single
 * listener and loses it on stop. Other tests check the redirects for a signed-out user, a user
 * with no record and a disabled user.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainScreenData.carro;
import static testsupport.PatioData.enter;
import static testsupport.Workshop.mainScreen;
import static testsupport.Workshop.node;
import static testsupport.Workshop.read;

import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;

import app.config.AppState;
import app.config.DatabasePaths;
import app.format.DateUtils;
import app.format.PromotionConfig;
import app.model.CarRecord;
import app.model.ScheduledService;
import app.settings.AppSettings;
import testsupport.MainScreenData;
import testsupport.Screens;
import testsupport.Workshop;

/** The main screen from a new workshop: what it loads at start, the pátio summary and the badges. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPrincipalTest {

    /**
     * Runs before every test, so each test starts from the same seeded workshop and changes only
     * what it needs before the screen opens.
     */
    @Before
    public void novaOficina() throws Exception {
        MainScreenData.oficinaCentro();
    }

    @Test
    public void startLoadsTheWorkshopsSettingsLicencePromotionAndUser() {
        ActivityPrincipal tela = mainScreen().get();

        assertEquals("Oficina Centro", tela.toolbar.getTitle());
        assertEquals("Oficina Centro", AppSettings.establishmentName);
        assertEquals(">>>> Bem-vindo(a)! <<<<", AppSettings.rodape);
        assertEquals("Em período de avaliação", tela.gerenciadorAssinatura.getStatusAssinatura());
        // The promotion threshold and reward are asserted on static PromotionConfig fields, so
        // startup must have copied them from the workshop's data.
        assertEquals(10, PromotionConfig.minAccesses);
        assertEquals("Serviço", PromotionConfig.PROMOTION_REWARD);
        assertEquals("Ana Dona", tela.tvNomeUsuarioLogado.getText().toString());
        // The first access creates the evaluation service, which the services list then holds.
        assertEquals("Avaliação", AppState.listaServicos.get(0).getNome());
    }

    @Test
    public void comingBackToTheMainScreenKeepsOneListenerOnEachNodeItWatchesAndLeavingReleasesThem() {
        // The setting is turned on before the screen starts, and "pagamentoPendente" is then
        // expected among the watched nodes checked below.
        Workshop.setting("habilitarPagamentoPosterior", true);
        ActivityController<ActivityPrincipal> tela = mainScreen();
        // The daily nodes are keyed by today's date in dd-MM-yyyy, so on 05-12-2026 the sales node
        // would be "vendas/05-12-2026".
        String hoje = DateUtils.format("dd-MM-yyyy", new Date());
        String[] nos = {"patio", DatabasePaths.historyNode + "/" + hoje, "vendas/" + hoje, "revisaoProgramada", "pagamentoPendente"};

        // Each round does a plain pause/resume and a full stop/restart. If a resume or start added
        // a listener without dropping the old one, three rounds would leave several listeners per
        // node instead of one.
        for (int i = 0; i < 3; i++) {
            tela.pause().resume();
            tela.pause().stop().restart().start().resume();
            // Lets posted work run before the registrations are counted.
            Screens.idle();
        }
        for (String no : nos) {
            assertEquals(no, 1, ouvintes(no));
        }

        // Stopping must release every listener, so each watched node drops to zero.
        tela.pause().stop();
        for (String no : nos) {
            assertEquals(no, 0, ouvintes(no));
        }
    }

    /** How many listeners the database keeps on that node of the workshop. */
    private static int ouvintes(String no) {
        // The path is built as establishmentId + "/" + node, so with id "abc" the pátio node is
        // "abc/patio". It must match the registration's query path as a string.
        String caminho = DatabasePaths.establishmentId + "/" + no;
        int quantos = 0;
        // Reads the "registrations" list of the FirebaseDatabase instance by reflection. Each
        // entry's "query" holds a "path", and every entry whose path matches counts as one
        // listener.
        for (Object registro : (List<?>) ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "registrations")) {
            if (caminho.equals(ReflectionHelpers.getField(ReflectionHelpers.getField(registro, "query"), "path"))) {
                quantos++;
            }
        }
        return quantos;
    }

    @Test
    public void withNobodySignedInTheLoginOpens() {
        FirebaseAuth.getInstance().signOut();

        // Finished in onCreate, the activity goes no further on a device.
        ActivityPrincipal tela = Robolectric.buildActivity(ActivityPrincipal.class, Workshop.mainScreenIntent).create().get();

        // The next started intent is the only sign of the redirect, because the activity goes no
        // further than onCreate.
        Intent login = shadowOf(tela).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the test instead of passing as 0.
        assertEquals(0, login.getIntExtra("controleLogin", -1));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void aUserWithoutARecordIsSentToCreateAWorkshop() {
        // Clearing the user's whole record is what sends the screen to workshop creation instead
        // of the main view.
        Workshop.user().setValue(null);

        ActivityPrincipal tela = mainScreen().get();

        assertEquals(CriarEstacionamentoActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void aDisabledUserIsSignedOut() {
        // Only the "habilitado" flag changes; the rest of the user's record stays valid.
        Workshop.user().child("habilitado").setValue(false);

        ActivityPrincipal tela = mainScreen().get();

        assertEquals(LoginActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        // A null current user shows the screen signed the user out before opening the login.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void sequentialNumberingReadsTheCounter() {
        // The counter is only expected to be read with this setting on; the value 41 is copied
        // into AppState.numeroAtual as it is.
        node("configuracoes/habilitarNumeracaoSequencial").setValue(true);
        node("contador/numero").setValue(41);

        mainScreen();

        assertEquals(41, AppState.numeroAtual);
    }

    @Test
    public void aLogoInStorageIsFoundAndMarkedInTheSettings() {
        // Only the file's presence matters, not its three bytes. Clearing temLogotipo makes the
        // screen look the file up in storage instead of trusting the setting.
        FirebaseStorage.getInstance().getReference().child("imagens/" + Workshop.key + "/logotipo").putBytes(new byte[]{1, 2, 3});
        node("configuracoes/temLogotipo").setValue(null);

        mainScreen();

        // A found logo sets both the static flag and the stored setting to "SIM".
        assertEquals("SIM", AppSettings.flagLogotipo);
        assertEquals("SIM", read(node("configuracoes/temLogotipo"), String.class));
    }

    @Test
    public void withoutALogoInStorageTheSettingsSayNone() {
        // No file is stored at the logo path, so the lookup fails and the setting is written as
        // "NAO".
        node("configuracoes/temLogotipo").setValue(null);

        mainScreen();

        assertEquals("NAO", read(node("configuracoes/temLogotipo"), String.class));
    }

    @Test
    public void patioSummaryCountsParkedCarsBySizeAndTheAmountToReceive() {
        enter(carro("MOT1A11", "Moto", 50));
        enter(carro("PEQ1A11", "Pequeno", 100));
        enter(carro("PEQ2A22", "Pequeno", 100));
        enter(carro("INT1A11", "Intermediario", 0));
        enter(carro("GRA1A11", "Grande", 0));
        CarRecord pickup = carro("PIC1A11", "Pickup", 70);
        pickup.setValorEmProdutos(30);
        enter(pickup);
        // With noEstacionamento 0 this car is not parked. It is left out of the Grande count, the
        // total of 6 and the amount.
        CarRecord agendado = carro("AGE1A11", "Grande", 500);
        agendado.setNoEstacionamento(0);
        enter(agendado);

        ActivityPrincipal tela = mainScreen().get();

        assertEquals("1", tela.tvQtdMoto.getText().toString());
        assertEquals("2", tela.tvQtdCarroPequeno.getText().toString());
        assertEquals("1", tela.tvQtdCarroIntermediario.getText().toString());
        assertEquals("1", tela.tvQtdCarroGrande.getText().toString());
        assertEquals("1", tela.tvQtdPickup.getText().toString());
        assertEquals("6", tela.tvNumeroEstacionados.getText().toString());
        // The amount sums the parked cars' values plus the pickup's products: 50 + 100 + 100 + 0 +
        // 0 + 70 + 30 = 350, formatted with two decimals in the default locale.
        assertEquals(String.format("%.2f", 350.0), tela.tvValorAReceber.getText().toString());
        assertTrue(AppState.hasVehiclesInYard);
    }

    @Test
    public void anIncompletePatioRecordIsRemovedAndTheRestStillCounted() {
        enter(carro("MOT1A11", "Moto", 50));
        // A car with no size is an incomplete pátio record.
        CarRecord semTamanho = carro("XXX1A11", null, 0);
        enter(semTamanho);

        ActivityPrincipal tela = mainScreen().get();

        // Reading the node back as null shows the screen deleted it. The count of 1 shows the moto
        // was still counted.
        assertNull(read(node("patio/XXX1A11"), String.class));
        assertEquals("1", tela.tvNumeroEstacionados.getText().toString());
    }

    @Test
    public void badgesCountTodaysScheduledCarsLateServicesTheEmployeesCarsAndNearRevisions() {
        // These three settings are switched on so the employee, delivery-estimate and
        // service-finish badges are computed.
        node("configuracoes/informarFuncionario").setValue(true);
        node("configuracoes/habilitarPrevisaoEntrega").setValue(true);
        node("configuracoes/inicioFimServico").setValue(true);
        CarRecord agendado = carro("AGE1A11", "Pequeno", 0);
        agendado.setAgendado(true);
        agendado.setNoEstacionamento(0);
        enter(agendado);
        CarRecord atrasado = carro("ATR1A11", "Pequeno", 0);
        // The estimate is one hour (3,600,000 ms) in the past, stored as yyyyMMddHHmmss.
        atrasado.setPrevisaoEntrega(DateUtils.formatar("yyyyMMddHHmmss", new Date(System.currentTimeMillis() - 3600000L)));
        atrasado.setIdFuncionarioServico(MainScreenData.EMAIL);
        enter(atrasado);
        CarRecord noPrazo = carro("PRA1A11", "Pequeno", 0);
        // The estimate is five hours ahead, so this car is not late.
        noPrazo.setPrevisaoEntrega(DateUtils.formatar("yyyyMMddHHmmss", new Date(System.currentTimeMillis() + 5 * 3600000L)));
        noPrazo.setIdFuncionarioServico(MainScreenData.EMAIL);
        enter(noPrazo);
        // Past its estimate but with the service finished: not late.
        CarRecord concluido = carro("CON1A11", "Pequeno", 0);
        concluido.setPrevisaoEntrega(atrasado.getPrevisaoEntrega());
        concluido.setFimServico("10:00");
        enter(concluido);
        // Revisions fall 3 and 30 days from now. Only the 3-day one is expected in the badge,
        // giving 1.
        revisao("r1", 3);
        revisao("r2", 30);

        ActivityPrincipal tela = mainScreen().get();

        // Only AGE1A11 is marked as scheduled, so the scheduled badge shows 1.
        assertEquals("1", tela.tvNumeroVeiculosAgendados.getText().toString());
        assertEquals(View.VISIBLE, tela.tvNumeroVeiculosAgendados.getVisibility());
        // The late services' badge sits on the pátio icon, the employee's cars' on the next one.
        assertEquals("1", tela.tvNumeroVeiculoPatioFuncionario.getText().toString());
        // The count of 2 is the cars whose service employee is MainScreenData.EMAIL, ATR1A11 and
        // PRA1A11, whether late or not.
        assertEquals("2", tela.tvNumeroVeiculosServicosEmAtraso.getText().toString());
        assertEquals("1", tela.tvNumeroRevisoesProgramadas.getText().toString());
        assertEquals(View.VISIBLE, tela.ivNumeroRevisoesProgramadas.getVisibility());
    }

    @Test
    public void withNothingToCountTheBadgesAreHidden() {
        // A revision 30 days away is not counted, so every badge has nothing to show.
        revisao("r1", 30);

        ActivityPrincipal tela = mainScreen().get();

        // Empty badges are made INVISIBLE, not GONE, so they keep their place in the layout.
        assertEquals(View.INVISIBLE, tela.tvNumeroVeiculosAgendados.getVisibility());
        assertEquals(View.INVISIBLE, tela.tvNumeroVeiculoPatioFuncionario.getVisibility());
        assertEquals(View.INVISIBLE, tela.tvNumeroVeiculosServicosEmAtraso.getVisibility());
        assertEquals(View.INVISIBLE, tela.tvNumeroRevisoesProgramadas.getVisibility());
    }

    /**
     * Stores a ScheduledService whose revision date is the given number of days from now, under
     * revisaoProgramada/<chave>.
     */
    private static void revisao(String chave, int dias) {
        ScheduledService revisao = new ScheduledService();
        revisao.setDataRevisao(DateUtils.addDaysFromNow(dias));
        node("revisaoProgramada/" + chave).setValue(revisao);
    }
}
