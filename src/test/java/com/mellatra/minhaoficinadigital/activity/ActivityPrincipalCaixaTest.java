/*
 * Checks the figures ActivityPrincipal shows for today. The first test writes exits under the
 * history node for hoje(), and sales and expenses under vendas and despesas, then traces the sums
 * by payment form. The second drives the real exit, sale and expense screens. After each step it
 * compares the total on a screen kept open with one built fresh, so the open screen must follow
 * stored changes by itself. The rest check the role setting that hides the cash, the eye toggle
 * and the info dialog.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static testsupport.MainScreenData.carro;
import static testsupport.MainScreenData.comoFuncionario;
import static testsupport.MainScreenData.grava;
import static testsupport.MainScreenData.hoje;
import static testsupport.PatioData.enter;
import static testsupport.Screens.idle;
import static testsupport.Workshop.mainScreen;
import static testsupport.Workshop.node;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.mellatra.minhaoficinadigital.R;

import app.config.DatabasePaths;
import testsupport.MainScreenData;
import testsupport.PatioData;
import testsupport.Screens;
import testsupport.Workshop;

/** Today's cash on the main screen: exits and direct sales by payment form, expenses, total. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPrincipalCaixaTest {

    @Test
    public void todaysCashSumsExitsAndSalesByFormMinusExpenses() throws Exception {
        MainScreenData.oficinaCentro();
        String saidas = DatabasePaths.historyNode + "/" + hoje() + "/";
        grava(saidas + "s1", "formaPagamento", "Dinheiro", "valorRecebido", 100, "permanencia", "01:00:00");
        grava(saidas + "s2", "formaPagamento", "Cartão", "valorRecebido", 40, "permanencia", "02:00:00");
        grava(saidas + "s3", "formaPagamento", "PIX", "valorRecebido", 20, "permanencia", "00:30:00");
        // An exit with no formaPagamento counts as cash: 100 + 10 from exits plus the 30 cash sale
        // makes the 140.
        grava(saidas + "s4", "valorRecebido", 10, "permanencia", "00:10:00");
        // Any other form counts with the cards.
        grava(saidas + "s6", "formaPagamento", "Transferência", "valorRecebido", 15, "permanencia", "00:20:00");
        // Nothing received for no stay: not counted as an access.
        grava(saidas + "s5", "formaPagamento", "Dinheiro", "valorRecebido", 0, "permanencia", "00:00:00");
        // Each sale is grouped by its form the same way as exits: Dinheiro goes to cash, Débito,
        // PIX and Crédito to the other figure.
        grava("vendas/" + hoje() + "/v1", "formaPagamento", "Dinheiro", "valorRecebido", 30);
        grava("vendas/" + hoje() + "/v2", "formaPagamento", "Débito", "valorRecebido", 5);
        grava("vendas/" + hoje() + "/v3", "formaPagamento", "PIX", "valorRecebido", 7);
        grava("vendas/" + hoje() + "/v4", "formaPagamento", "Crédito", "valorRecebido", 8);
        grava("despesas/" + hoje() + "/d1", "descricao", "Luz", "valor", 25);
        // A car still in the patio adds its 50 to the day total but not to either form figure.
        enter(carro("PEQ1A11", "Pequeno", 50));

        ActivityPrincipal tela = mainScreen().get();

        assertEquals("140,00", tela.tvValorDinheiro.getText().toString());
        // Non-cash exits 40 + 20 + 15 plus non-cash sales 5 + 7 + 8 give 95.
        assertEquals("95,00", tela.tvValorCartao.getText().toString());
        // Day total = cash 140 + non-cash 95 − expense 25 + patio car 50 = 260.
        assertEquals("260,00", tela.tvValorDiario.getText().toString());
        // Built with String.format, so the expected text follows the JVM's default locale.
        assertEquals(String.format("%.2f", 25.0), tela.tvValorDespesas.getText().toString());
        // Five exits: s1, s2, s3, s4 and s6, with s5 left out.
        assertEquals("5", tela.tvTotalAcessos.getText().toString());
    }

    @Test
    public void theOpenMainScreensDayTotalFollowsEachExitSaleExpenseAndPatioChange() throws Exception {
        PatioData.storedWorkshop();
        Workshop.service("Alinhamento", 80.0, 20.0);
        Workshop.product("Filtro", 30.0, 10.0, 5);
        Workshop.setting("habilitarPDF", false);
        PatioData.enter(PatioData.walkIn("AAA1A11", "1", "Ana", "", "Alinhamento", 80.0, PatioData.daysFromNow(0, 0, 1)));
        PatioData.enter(PatioData.walkIn("BBB2B22", "2", "Bruno", "", "Alinhamento", 80.0, PatioData.daysFromNow(0, 0, 2)));
        ActivityPrincipal tela = Workshop.mainScreen().get();
        // Two patio cars at 80 each give 160,00.
        mesmoTotalQueUmaTelaNova(tela, "160,00");

        // Each pass takes out the car at row 0, paid 80 first in cash and then by PIX. The value
        // moves from the patio to exits, so the total stays 160,00.
        for (int forma : new int[] {R.id.rb_em_especie_saida, R.id.rb_pix_saida}) {
            PatioActivity patio = PatioData.openPatio(tela);
            // After the first exit the remaining car has moved up to row 0, which is why the same
            // row is used twice.
            Screens.row(patio.carList, 0).findViewById(R.id.bt_carro_saida).performClick();
            PagamentoActivity pagamento = Screens.next(patio, PagamentoActivity.class);
            pagamento.findViewById(forma).performClick();
            pagamento.etValorRecebido.setText("80");
            pagamento.btSaida.performClick();
            idle();
            mesmoTotalQueUmaTelaNova(tela, "160,00");
        }

        tela.ivVendas.performClick();
        VendaActivity venda = Screens.next(tela, VendaActivity.class);
        venda.quantidadeEditText.setText("1");
        // With quantity 1 and no other choice made, the sale adds 30, giving 190,00.
        venda.adicionarButton.performClick();
        idle();
        venda.finalizarButton.performClick();
        idle();
        mesmoTotalQueUmaTelaNova(tela, "190,00");

        tela.ivAcessarDespesas.performClick();
        DespesasActivity despesas = Screens.next(tela, DespesasActivity.class);
        despesas.campoDescricao.setText("Luz");
        despesas.campoValor.setText("10");
        // An expense of 10 brings the total down to 180,00.
        despesas.salvarButton.performClick();
        idle();
        mesmoTotalQueUmaTelaNova(tela, "180,00");

        PatioData.enter(PatioData.walkIn("CCC3C33", "3", "Carla", "", "Alinhamento", 80.0, PatioData.daysFromNow(0, 0, 3)));
        // Another walk-in at 80 lifts it to 260,00.
        mesmoTotalQueUmaTelaNova(tela, "260,00");
    }

    /** "Caixa de hoje" on the screen kept open, as a newly opened main screen shows it. */
    private static void mesmoTotalQueUmaTelaNova(ActivityPrincipal tela, String total) {
        assertEquals(total, Workshop.mainScreen().get().tvValorDiario.getText().toString());
        assertEquals(total, tela.tvValorDiario.getText().toString());
    }

    @Test
    public void anEmployeeSeesTheCashOnlyWhenTheSettingAllowsIt() throws Exception {
        MainScreenData.oficinaCentro();
        // The current session becomes an employee with that role before the screen is built.
        comoFuncionario("entrada e saida");
        ActivityPrincipal tela = mainScreen().get();
        assertEquals(View.INVISIBLE, tela.tvValorDiario.getVisibility());
        assertEquals(View.INVISIBLE, tela.ivVisibilidadeCaixa.getVisibility());

        node("configuracoes/funcionarioComumVerCaixa").setValue(true);
        // The open screen reacts to the setting once the looper runs, with no rebuild.
        idle();

        assertEquals(View.VISIBLE, tela.tvValorDiario.getVisibility());
        assertEquals(View.VISIBLE, tela.ivVisibilidadeCaixa.getVisibility());
    }

    @Test
    public void theEyeIconHidesAndShowsTheValues() throws Exception {
        MainScreenData.oficinaCentro();
        ActivityPrincipal tela = mainScreen().get();
        assertEquals(View.VISIBLE, tela.tvValorDinheiro.getVisibility());

        // One tap hides both the cash figure and the day total; a second tap shows them again.
        tela.ivVisibilidadeCaixa.performClick();
        assertEquals(View.INVISIBLE, tela.tvValorDinheiro.getVisibility());
        assertEquals(View.INVISIBLE, tela.tvValorDiario.getVisibility());

        tela.ivVisibilidadeCaixa.performClick();
        assertEquals(View.VISIBLE, tela.tvValorDinheiro.getVisibility());
        assertEquals(View.VISIBLE, tela.tvValorDiario.getVisibility());
    }

    @Test
    public void theInfoIconExplainsTheNonCashFigure() throws Exception {
        MainScreenData.oficinaCentro();
        ActivityPrincipal tela = mainScreen().get();

        tela.ivInfoFormasPagamento.performClick();
        idle();

        Dialog dialogo = ShadowDialog.getLatestDialog();
        // The AlertDialog's message view is looked up by android.R.id.message.
        TextView mensagem = dialogo.findViewById(android.R.id.message);
        assertEquals("O valor recebido por todas as formas de pagamento (exceto em espécie) estão reunidas nesta opção.",
                mensagem.getText().toString());
    }
}
