/*
 * Checks which activity each icon and menu item of ActivityPrincipal starts, and how employee
 * roles and stored records change that. Every test starts from MainScreenData.oficinaCentro()
 * data. assertOpens clicks a view and checks the class of the next started intent, returning it so
 * extras can be checked. Visibility tests write or clear nodes on the open screen and idle the
 * looper, so its listeners run before the asserts.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainScreenData.comoFuncionario;
import static testsupport.MainScreenData.grava;
import static testsupport.Screens.idle;
import static testsupport.Workshop.mainScreen;
import static testsupport.Workshop.node;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import testsupport.MainScreenData;

/** The modules open from the main screen's icons and menu under the role rules. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPrincipalNavegacaoTest {

    @Before
    public void novaOficina() throws Exception {
        MainScreenData.oficinaCentro();
    }

    @Test
    public void eachIconOpensItsModule() {
        ActivityPrincipal tela = mainScreen().get();

        // Both icons open CadastroActivity and differ only in agendarCliente. Each default is the
        // opposite of the expected value, so a missing extra fails.
        assertFalse(assertOpens(tela, tela.ivEntrada, CadastroActivity.class).getBooleanExtra("agendarCliente", true));
        assertTrue(assertOpens(tela, tela.ivAgendarCliente, CadastroActivity.class).getBooleanExtra("agendarCliente", false));
        assertOpens(tela, tela.ivPatio, PatioActivity.class);
        assertOpens(tela, tela.ivClientes, ClientesActivity.class);
        assertOpens(tela, tela.ivConvenio, ControleConveniosActivity.class);
        assertOpens(tela, tela.ivOrcamentos, OrcamentosActivity.class);
        assertOpens(tela, tela.ivRevisaoProgramada, RevisaoProgramadaActivity.class);
        assertOpens(tela, tela.ivVendas, VendaActivity.class);
        assertOpens(tela, tela.ivPagamentosEmAberto, PagamentosEmAbertoActivity.class);
        assertOpens(tela, tela.ivAcessarDespesas, DespesasActivity.class);
        assertOpens(tela, tela.tvDescricaoDespesas, DespesasActivity.class);
        assertOpens(tela, tela.tvTotalAcessos, HistoricoDeHojeActivity.class);
        assertOpens(tela, tela.tvRelatorioNovosClientes, ListaNovosEstacionamentosActivity.class);
        // The exit icon starts the barcode scanner's CaptureActivity.
        assertOpens(tela, tela.ivSaida, CaptureActivity.class);

        tela.onOptionsItemSelected(new RoboMenuItem(com.mellatra.minhaoficinadigital.R.id.item_impressora));
        assertEquals(ImpressoraActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmployeeOnlyForExitsCannotRegisterAnEntry() {
        comoFuncionario("apenas saida");
        ActivityPrincipal tela = mainScreen().get();

        tela.ivEntrada.performClick();
        // The click starts nothing; the refusal is only the toast.
        assertNull(shadowOf(tela).getNextStartedActivity());
        assertEquals("Usuário sem permissão para registrar a entrada de veículos", ShadowToast.getTextOfLatestToast());

        // The same employee still reaches the scanner, so only entries are blocked.
        assertOpens(tela, tela.ivSaida, CaptureActivity.class);
    }

    @Test
    public void anEmployeeOnlyForEntriesCannotRegisterAnExit() {
        comoFuncionario("apenas entrada");
        ActivityPrincipal tela = mainScreen().get();

        tela.ivSaida.performClick();
        assertNull(shadowOf(tela).getNextStartedActivity());
        assertEquals("Usuário sem permissão para registrar a saída de veículos", ShadowToast.getTextOfLatestToast());

        // Here the reverse holds: exits are blocked and entries still open.
        assertOpens(tela, tela.ivEntrada, CadastroActivity.class);
    }

    @Test
    public void anEmployeeDoesNotReachExpensesThroughTheirLabel() {
        comoFuncionario("entrada e saida");
        ActivityPrincipal tela = mainScreen().get();

        tela.tvDescricaoDespesas.performClick();

        // For this role the label does nothing, with no toast checked.
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void salesAndConvenioIconsFollowTheirRecords() {
        ActivityPrincipal tela = mainScreen().get();
        assertEquals(View.INVISIBLE, tela.ivVendas.getVisibility());
        assertEquals(View.INVISIBLE, tela.ivConvenio.getVisibility());
        // With no products and no convenios stored, both icons are hidden and ivConfiguracao2 is
        // shown.
        assertEquals(View.VISIBLE, tela.ivConfiguracao2.getVisibility());

        grava("produtos/oleo", "nome", "Óleo", "posicao", 1);
        idle();
        assertEquals(View.VISIBLE, tela.ivVendas.getVisibility());
        // One product shows the sales icon; convenio stays hidden until a convenio exists.
        assertEquals(View.INVISIBLE, tela.ivConvenio.getVisibility());

        grava("convenios/c1", "nome", "Frota A");
        idle();
        assertEquals(View.VISIBLE, tela.ivVendas.getVisibility());
        assertEquals(View.VISIBLE, tela.ivConvenio.getVisibility());
        assertEquals(View.VISIBLE, tela.ivConfiguracao.getVisibility());
        // With both kinds of record present, ivConfiguracao shows and ivConfiguracao2 hides.
        assertEquals(View.INVISIBLE, tela.ivConfiguracao2.getVisibility());

        // Writing null removes the whole produtos node, which hides sales again and shows
        // ivConfiguracao3.
        node("produtos").setValue(null);
        idle();
        assertEquals(View.INVISIBLE, tela.ivVendas.getVisibility());
        assertEquals(View.VISIBLE, tela.ivConfiguracao3.getVisibility());
    }

    @Test
    public void thePendingPaymentsIconShowsWhenEnabledAndThereArePending() {
        grava("pagamentoPendente/p1", "placa", "ABC1D23");
        ActivityPrincipal tela = mainScreen().get();
        // A pending payment alone is not enough; the icon also needs habilitarPagamentoPosterior.
        assertEquals(View.INVISIBLE, tela.ivPagamentosEmAberto.getVisibility());

        node("configuracoes/habilitarPagamentoPosterior").setValue(true);
        idle();
        assertEquals(View.VISIBLE, tela.ivPagamentosEmAberto.getVisibility());

        // Clearing the pending node hides the icon even with the setting still on.
        node("pagamentoPendente").setValue(null);
        idle();
        assertEquals(View.INVISIBLE, tela.ivPagamentosEmAberto.getVisibility());
    }

    @Test
    public void logoutSignsOutAndReturnsToTheLogin() {
        ActivityPrincipal tela = mainScreen().get();

        tela.onOptionsItemSelected(new RoboMenuItem(com.mellatra.minhaoficinadigital.R.id.item_sair));

        Intent login = shadowOf(tela).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // controleLogin 0 here, where the administration login uses 1.
        assertEquals(0, login.getIntExtra("controleLogin", -1));
        assertNull(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser());
        // The main screen finishes itself, and FirebaseAuth reports no current user.
        assertTrue(tela.isFinishing());
    }

    private static Intent assertOpens(ActivityPrincipal tela, View icone, Class<? extends Activity> tipo) {
        // Each call removes one intent from the queue. A click that starts nothing returns null,
        // and the next line then throws.
        icone.performClick();
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        assertEquals(tipo.getName(), aberta.getComponent().getClassName());
        return aberta;
    }
}
