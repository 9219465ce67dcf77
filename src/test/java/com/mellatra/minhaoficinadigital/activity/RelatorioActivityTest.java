/*
 * Tests the daily and period reports. Workshop records are written into the Firebase database as
 * the app stores them, under "Centro-12/", and then the date pickers and generate buttons are
 * tapped. Results are read from the report dialog's text, from the one spreadsheet left in the
 * Downloads reports folder (opened with jxl), from the printer output and from the share intent.
 * Static settings in DatabasePaths, AppSettings and AppState are shared by all tests, so @Before
 * resets them. Other tests call the activity's helpers directly: period days, date order, product
 * counts, whole-item service matching and commissions.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;
import com.mellatra.minhaoficinadigital.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.AppState;
import app.config.DatabasePaths;
import app.config.EmployeeCommission;
import app.config.ProductCount;
import app.model.Agreement;
import app.settings.AppSettings;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testsupport.AdminData;
import testsupport.BudgetData;
import testsupport.DataFolder;
import testsupport.PrinterPairing;
import testsupport.Screens;
import testsupport.Workshop;

@RunWith(RobolectricTestRunner.class)
public class RelatorioActivityTest {

    /**
     * Key of the report day in the stored paths; the pickers choose it as 2024, month 2, day 5.
     */
    private static final String DIA = "05-03-2024";

    @Before
    public void newWorkshop() throws Exception {
        // Each test starts from fresh data, which unicaPlanilha relies on when it expects a single
        // file.
        DataFolder.fresh();
        DatabasePaths.nomeEstacionamento = "Centro";
        DatabasePaths.idEstacionamento = 12;
        // put writes under "Centro-12/", so this id makes the activity read the same records.
        DatabasePaths.establishmentId = "Centro-12";
        AppSettings.establishmentName = "Oficina Centro";
        AppSettings.showServiceEmployee = false;
        AppSettings.mostrarDesconto = false;
        AppSettings.printerEnabled = false;
        AppState.agreementsEnabled = false;
        // Two services, so service counts have Lavagem and Polimento to report.
        put("servicosOficina/s1", "nome", "Lavagem", "posicao", 1);
        put("servicosOficina/s2", "nome", "Polimento", "posicao", 2);
        // One yard record flagged noEstacionamento 1 and one flagged 0; the daily report lists
        // only the first.
        put("patio/p1", "placa", "XYZ9A99", "noEstacionamento", 1);
        put("patio/p2", "placa", "OLD1234", "noEstacionamento", 0);
    }

    @Test
    public void dailyReportShowsTheDaysTotalsAndSharesItsSheets() throws Exception {
        // Worked day: cars of 100 cash, 250 PIX and 0, with costs 20, 30 and 15; one expense of
        // 50; one sale of 40 by debit costing 10. The expected figures fit total = 100 + 250 + 40
        // − 50 = 340 and profit = 340 − 50 service cost − 10 sale cost = 280.
        carro("historico2024/" + DIA + "/c1", "ABC1D23", "Pequeno", "Lavagem", 100, "Dinheiro", 20, "02:00:00");
        carro("historico2024/" + DIA + "/c2", "DEF4G56", "Grande", "Lavagem, Polimento", 250, "PIX", 30, "03:00:00");
        // A car with nothing received: its cost of 15 is left out of the service cost (20 + 30 =
        // 50), and it is not counted in the vehicle total of 2 or in the Lavagem count of 2. It
        // still gets its row in the sheet.
        carro("historico2024/" + DIA + "/c3", "GHI7J89", "Pequeno", "Lavagem", 0, "Dinheiro", 15, "00:00:00");
        put("despesas/" + DIA + "/d1", "descricao", "Aluguel", "valor", 50.0, "id", 240305090000L);
        put("vendas/" + DIA + "/v1", "produtos", "Cera(2)", "valorRecebido", 40.0, "formaPagamento", "D\u00e9bito",
                "custoTotal", 10.0, "ordenacaoDataNumero", 1L);
        RelatorioActivity tela = abrir();

        escolher(tela.btnDataDiario, 2024, 2, 5);
        // The sheet switch also makes the report create the spreadsheet and start a share chooser.
        tela.switchPlanilhaDiario.performClick();
        gerar(tela.btnGerarDiario);

        String texto = mensagem();
        assertTrue(texto, texto.contains("Em esp\u00e9cie: R$ 100,00\nCart\u00e3o de d\u00e9bito: R$ 40,00"));
        assertTrue(texto, texto.contains("PIX: R$ 250,00\nDespesas: R$ 50,00\nCusto servi\u00e7os: R$ 50,00"));
        assertTrue(texto, texto.contains("Total: R$ 340,00\nLucro: R$ 280,00"));
        assertTrue(texto, texto.contains("Ticket m\u00e9dio servi\u00e7os: R$ 145,00\nQtd total de ve\u00edculos: 2"));
        assertTrue(texto, texto.contains(">> Lavagem\nQuantidade: 2") && texto.contains(">> Polimento\nQuantidade: 1"));
        assertTrue(texto, texto.contains("XYZ9A99") && !texto.contains("OLD1234"));

        Workbook planilha = Workbook.getWorkbook(unicaPlanilha());
        Sheet veiculos = planilha.getSheet("Relat\u00f3rio di\u00e1rio");
        // Row 5 of the vehicles sheet holds the zero-value car.
        assertEquals("GHI7J89", veiculos.getCell(0, 5).getContents());
        assertEquals("SIM", veiculos.getCell(9, 5).getContents());
        Sheet resumo = planilha.getSheet("Resumo");
        assertEquals("280,00", resumo.getCell(1, resumo.findCell("Lucro (R$)").getRow()).getContents());
        // The spreadsheet is handed on through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tela).getNextStartedActivity().getAction());
    }

    @Test
    public void aDayWithoutVehiclesShowsAZeroAverageTicket() throws Exception {
        // Expenses and a sale but no car records, so the vehicle count is 0 and the average ticket
        // is expected as 0,00.
        put("despesas/" + DIA + "/d1", "descricao", "Aluguel", "valor", 50.0, "id", 240305090000L);
        put("vendas/" + DIA + "/v1", "produtos", "Cera(2)", "valorRecebido", 40.0, "formaPagamento", "D\u00e9bito",
                "custoTotal", 10.0, "ordenacaoDataNumero", 1L);
        RelatorioActivity tela = abrir();

        escolher(tela.btnDataDiario, 2024, 2, 5);
        tela.switchPlanilhaDiario.performClick();
        gerar(tela.btnGerarDiario);

        String texto = mensagem();
        assertTrue(texto, texto.contains("Ticket m\u00e9dio servi\u00e7os: R$ 0,00\nQtd total de ve\u00edculos: 0"));
        Sheet resumo = Workbook.getWorkbook(unicaPlanilha()).getSheet("Resumo");
        assertEquals("0,00", resumo.getCell(1, resumo.findCell("Ticket M\u00e9dio (R$)").getRow()).getContents());
    }

    @Test
    public void aSimplifiedDailyReportStillTotalsTheDiscounts() throws Exception {
        // Discounts only appear in the report when this setting is on.
        AppSettings.mostrarDesconto = true;
        carro("historico2024/" + DIA + "/c1", "ABC1D23", "Pequeno", "Lavagem", 100, "Dinheiro", 20, "02:00:00");
        put("historico2024/" + DIA + "/c1/desconto", 20.0);
        RelatorioActivity tela = abrir();

        escolher(tela.btnDataDiario, 2024, 2, 5);
        // Even with the simplified text, one discount of 20 is counted and totalled in both the
        // dialog and the sheet.
        tela.checkSimplificado.performClick();
        tela.switchPlanilhaDiario.performClick();
        gerar(tela.btnGerarDiario);

        assertTrue(mensagem(), mensagem().contains("Quantidade descontos: 1\nTotal em descontos: R$ 20,00"));
        Sheet resumo = Workbook.getWorkbook(unicaPlanilha()).getSheet("Resumo");
        assertEquals("20,00", resumo.getCell(1, resumo.findCell("Total em descontos (R$)").getRow()).getContents());
    }

    @Test
    public void dailyReportTotalsAConvenioWhoseNameStartsAnother() {
        // Only Frota Sul is registered, while c2 carries "Frota", a prefix of it. The report must
        // total each name apart: 100 for Frota Sul and 60 for Frota.
        convenioFrotaSul();
        carro("historico2024/" + DIA + "/c1", "ABC1D23", "Pequeno", "Lavagem", 100, "Dinheiro", 20, "02:00:00");
        put("historico2024/" + DIA + "/c1/convenio", "Frota Sul");
        carro("historico2024/" + DIA + "/c2", "DEF4G56", "Grande", "Polimento", 60, "PIX", 10, "01:00:00");
        put("historico2024/" + DIA + "/c2/convenio", "Frota");
        RelatorioActivity tela = abrir();

        escolher(tela.btnDataDiario, 2024, 2, 5);
        gerar(tela.btnGerarDiario);

        String texto = mensagem();
        assertTrue(texto, texto.contains("\n> Frota Sul\nQtd ve\u00edculo(s): 1\nTotal: R$ 100,00"));
        assertTrue(texto, texto.contains("\n> Frota\nQtd ve\u00edculo(s): 1\nTotal: R$ 60,00"));
    }

    @Test
    public void dailySheetsTotalTheOpenConvenioChargesPerConvenio() throws Exception {
        convenioFrotaSul();
        carro("historico2024/" + DIA + "/c1", "ABC1D23", "Pequeno", "Lavagem", 100, "Dinheiro", 20, "02:00:00");
        // Open convenio charges sit under cobrancaConvenios, apart from the day's history.
        carro("cobrancaConvenios/Frota Sul/x1", "JKL1M23", "Pequeno", "Lavagem", 120, "Dinheiro", 0, "01:00:00");
        put("cobrancaConvenios/Frota Sul/x1/convenio", "Frota Sul");
        put("cobrancaConvenios/Frota Sul/x1/desconto", 20.0);
        put("cobrancaConvenios/Frota Sul/x1/custoEmProdutos", 30.0);
        carro("cobrancaConvenios/Taxi Norte/x2", "MNO4P56", "Grande", "Polimento", 60, "PIX", 0, "01:00:00");
        put("cobrancaConvenios/Taxi Norte/x2/convenio", "Taxi Norte");
        RelatorioActivity tela = abrir();

        escolher(tela.btnDataDiario, 2024, 2, 5);
        tela.switchPlanilhaDiario.performClick();
        gerar(tela.btnGerarDiario);

        // The open charges' costs stay out of the day's profit, as without the sheets.
        assertTrue(mensagem(), mensagem().contains("Total: R$ 100,00\nLucro: R$ 80,00"));
        Sheet convenios = Workbook.getWorkbook(unicaPlanilha()).getSheet("Conv\u00eanios em aberto");
        assertEquals("100,00", convenios.getCell(1, convenios.findCell("Total: R$ ").getRow()).getContents());
        assertEquals("160,00", convenios.getCell(1, convenios.findCell("Total a receber: R$ ").getRow()).getContents());
    }

    @Test
    public void dailyReportForOneConvenioTakesOnlyItsVehicles() {
        convenioFrotaSul();
        carro("historico2024/" + DIA + "/c1", "ABC1D23", "Pequeno", "Lavagem", 100, "Dinheiro", 20, "02:00:00");
        put("historico2024/" + DIA + "/c1/convenio", "Frota Sul");
        carro("historico2024/" + DIA + "/c2", "DEF4G56", "Grande", "Polimento", 250, "PIX", 30, "03:00:00");
        RelatorioActivity tela = abrir();

        escolher(tela.btnDataDiario, 2024, 2, 5);
        // Index 1 picks Frota Sul, so the PIX car without a convenio is dropped and PIX totals 0.
        selecionar(tela.spinnerConveniosDiario, 1);
        gerar(tela.btnGerarDiario);

        String texto = mensagem();
        assertTrue(texto, texto.contains("Em esp\u00e9cie: R$ 100,00") && texto.contains("PIX: R$ 0,00"));
        assertTrue(texto, texto.contains("Qtd total de ve\u00edculos: 1") && !texto.contains("DEF4G56"));
    }

    @Test
    public void dailyReportForOneEmployeeShowsItsCommission() {
        // Only Ana and Bruno are offered: Carla is disabled and Davi belongs to establishment 13.
        funcionarios();
        carro("historico2024/" + DIA + "/c1", "ABC1D23", "Pequeno", "Lavagem", 100, "Dinheiro", 20, "02:00:00");
        put("historico2024/" + DIA + "/c1/funcionarioServico", "Ana");
        put("historico2024/" + DIA + "/c1/idFuncionarioServico", "ana");
        carro("historico2024/" + DIA + "/c2", "DEF4G56", "Grande", "Polimento", 250, "PIX", 30, "03:00:00");
        put("historico2024/" + DIA + "/c2/funcionarioServico", "Bruno");
        RelatorioActivity tela = abrir();

        assertEquals(Arrays.asList("Relat\u00f3rio por funcion\u00e1rio", "Ana", "Bruno"), tela.opcoesFuncionario);
        escolher(tela.btnDataDiario, 2024, 2, 5);
        // Ana has 10 % commission; of her single car at 100 that gives 10,00, and Bruno's car is
        // left out.
        selecionar(tela.spinnerFuncionariosDiario, 1);
        gerar(tela.btnGerarDiario);

        String texto = mensagem();
        assertTrue(texto, texto.contains("Qtd total de ve\u00edculos: 1") && !texto.contains("DEF4G56"));
        assertTrue(texto, texto.contains("Comiss\u00e3o para: Ana\nValor: R$ 10,00"));
    }

    @Test
    public void periodReportListsEachDayAndOnlyTheExpensesOfThePeriod() throws Exception {
        // Worked period: 04-03 has 100 and 05-03 has 250 + 0, so services total 350. Only the 50
        // expense falls inside the period; the 999 on 01-03 does not. Net profit is 350 − 50 − (20
        // + 30) = 250, and the cost of the zero-value car is again left out.
        carro("historico2024/04-03-2024/c1", "ABC1D23", "Pequeno", "Lavagem", 100, "Dinheiro", 20, "02:00:00");
        carro("historico2024/05-03-2024/c2", "DEF4G56", "Grande", "Lavagem, Polimento", 250, "PIX", 30, "03:00:00");
        carro("historico2024/05-03-2024/c3", "GHI7J89", "Pequeno", "Lavagem", 0, "Dinheiro", 15, "00:00:00");
        put("despesas/04-03-2024/d1", "descricao", "Aluguel", "valor", 50.0, "id", 240304100000L);
        put("despesas/01-03-2024/d2", "descricao", "Luz", "valor", 999.0, "id", 240301100000L);
        convenioFrotaSul();
        carro("cobrancaConvenios/Frota Sul/x1", "JKL1M23", "Pequeno", "Lavagem", 120, "Dinheiro", 0, "01:00:00");
        put("cobrancaConvenios/Frota Sul/x1/convenio", "Frota Sul");
        carro("cobrancaConvenios/Frota Sul/x2", "MNO4P56", "Grande", "Polimento", 60, "PIX", 0, "01:00:00");
        // Overwrites the exit date carro set, moving x2 outside the period. Only x1's 120 is then
        // left to receive in the Convênios sheet.
        put("cobrancaConvenios/Frota Sul/x2/dataSaida", "01/02/2024 - 10:00:00");
        RelatorioActivity tela = abrir();

        escolher(tela.btnDataInicial, 2024, 2, 4);
        escolher(tela.btnDataFinal, 2024, 2, 5);
        // The detailed option is what lists each expense, such as Aluguel, in the text.
        tela.checkDetalhado.performClick();
        gerar(tela.btnGerarSemanal);

        String texto = mensagem();
        assertTrue(texto, texto.contains(" 04/03/2024 - segunda-feira: R$ 100,00\n 05/03/2024 - terca-feira: R$ 250,00"));
        assertTrue(texto, texto.contains("Tot arrecad serv: R$ 350,00") && texto.contains(">> Lavagem\nQuantidade: 2"));
        assertTrue(texto, texto.contains("Aluguel") && !texto.contains("Luz"));
        assertTrue(texto, texto.contains("Total despesas: R$ 50,00"));
        assertTrue(texto, texto.contains("Em especie:        R$ 100,00") && texto.contains("PIX:               R$ 250,00"));
        assertTrue(texto, texto.contains("Lucro liquido *******\nTotal: R$ 250,00"));
        Workbook planilha = Workbook.getWorkbook(unicaPlanilha());
        Sheet resumo = planilha.getSheet(0);
        assertEquals("250,00", resumo.getCell(2, resumo.findCell("05-03-2024").getRow()).getContents());
        assertEquals("50,00", resumo.getCell(1, resumo.findCell("Total em despesas").getRow()).getContents());
        Sheet historico = planilha.getSheet("Hist\u00f3rico completo");
        // Row 3 of the full history sheet holds DEF4G56; the TOTAL and FORMA PGTO columns are
        // found by their headers.
        assertEquals("DEF4G56", historico.getCell(0, 3).getContents());
        assertEquals("250,00", historico.getCell(historico.findCell("TOTAL").getColumn(), 3).getContents());
        assertEquals("PIX", historico.getCell(historico.findCell("FORMA PGTO").getColumn(), 3).getContents());
        Sheet convenios = planilha.getSheet("Conv\u00eanios");
        assertEquals("120,00", convenios.getCell(1, convenios.findCell("Total a receber: R$ ").getRow()).getContents());
    }

    @Test
    public void periodReportForOneConvenioTakesOnlyItsVehicles() {
        convenioFrotaSul();
        carro("historico2024/04-03-2024/c1", "ABC1D23", "Pequeno", "Lavagem", 100, "Dinheiro", 20, "02:00:00");
        put("historico2024/04-03-2024/c1/convenio", "Frota Sul");
        carro("historico2024/05-03-2024/c2", "DEF4G56", "Grande", "Polimento", 250, "PIX", 30, "03:00:00");
        RelatorioActivity tela = abrir();

        escolher(tela.btnDataInicial, 2024, 2, 4);
        escolher(tela.btnDataFinal, 2024, 2, 5);
        selecionar(tela.spinnerConveniosSemanal, 1);
        gerar(tela.btnGerarSemanal);

        String texto = mensagem();
        // Only the Frota Sul car on 04-03 remains, so the line for 05-03 is missing from the
        // listing.
        assertTrue(texto, texto.contains(" 04/03/2024 - segunda-feira: R$ 100,00") && !texto.contains("05/03/2024 -"));
        assertTrue(texto, texto.contains("Em especie:        R$ 100,00") && texto.contains("PIX:               R$ 0,00"));
    }

    @Test
    public void periodReportForOneEmployeeShowsItsCommission() {
        funcionarios();
        carro("historico2024/04-03-2024/c1", "ABC1D23", "Pequeno", "Lavagem", 100, "Dinheiro", 20, "02:00:00");
        put("historico2024/04-03-2024/c1/funcionarioServico", "Bruno");
        carro("historico2024/05-03-2024/c2", "DEF4G56", "Grande", "Polimento", 250, "PIX", 30, "03:00:00");
        put("historico2024/05-03-2024/c2/funcionarioServico", "Bruno");
        carro("historico2024/05-03-2024/c3", "GHI7J89", "Pequeno", "Lavagem", 80, "PIX", 10, "01:00:00");
        put("historico2024/05-03-2024/c3/funcionarioServico", "Ana");
        RelatorioActivity tela = abrir();

        escolher(tela.btnDataInicial, 2024, 2, 4);
        escolher(tela.btnDataFinal, 2024, 2, 5);
        // Index 2 is Bruno, after the header and Ana. At his fixed 5,00 a vehicle, his two cars
        // give 10,00. The day 05-03 shows only his 250, not Ana's 80.
        selecionar(tela.spinnerFuncionariosSemanal, 2);
        gerar(tela.btnGerarSemanal);

        String texto = mensagem();
        assertTrue(texto, texto.contains(">> Bruno\n > Qtd servico(s): 2\n > Comissao: R$ 10,00"));
        assertTrue(texto, texto.contains(" 05/03/2024 - terca-feira: R$ 250,00"));
    }

    @Test
    public void theDaysSaleAndExpensesEnteredOnTheirScreensReachBothReportsTheirSheetsAndThePrinter() throws Exception {
        // Pairs a printer and saves it, and the main screen switches it on, so the reports can
        // print.
        PrinterPairing.pairAndSave(false);
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        PrinterPairing.switchOn(principal);
        // If the three figures are read as price, cost and stock, the expected values follow. The
        // sale is 2 × 40 + 30 = 110, less the 70 of expenses, for a total of 40. Profit is 40 − (2
        // × 25 + 12) = −22.
        Workshop.registerProduct("Oleo 5w30", "40", "25", "10");
        Workshop.registerProduct("Filtro", "30", "12", "2");
        VendaActivity venda = Screens.open(principal, principal.ivVendas, VendaActivity.class);
        // Each item is selected, given its quantity and added before the sale is closed.
        for (String[] item : new String[][] {{"Oleo 5w30", "2"}, {"Filtro", "1"}}) {
            venda.produtoSpinner.setSelection(venda.nomesProdutos.indexOf(item[0]));
            venda.quantidadeEditText.setText(item[1]);
            venda.adicionarButton.performClick();
            idle();
        }
        venda.finalizarButton.performClick();
        idle();
        DespesasActivity despesas = Screens.open(principal, principal.ivAcessarDespesas, DespesasActivity.class);
        for (String[] despesa : new String[][] {{"Aluguel", "50"}, {"Luz", "20"}}) {
            despesas.campoDescricao.setText(despesa[0]);
            despesas.campoValor.setText(despesa[1]);
            despesas.salvarButton.performClick();
            idle();
            // Expense ids are per second.
            Thread.sleep(1100);
        }
        ConfiguracoesActivity menu = AdminData.adminMenu(principal);
        RelatorioActivity tela = Screens.open(menu, menu.reportsButton, RelatorioActivity.class);
        // The sale and expenses are stored under today, so both reports are run for today's date.
        Calendar hoje = Calendar.getInstance();
        int ano = hoje.get(Calendar.YEAR), mes = hoje.get(Calendar.MONTH), dia = hoje.get(Calendar.DAY_OF_MONTH);

        escolher(tela.btnDataDiario, ano, mes, dia);
        tela.switchPlanilhaDiario.performClick();
        tela.switchImprimirDiario.performClick();
        PrinterPairing.printed.reset();
        gerar(tela.btnGerarDiario);

        // The daily printout writes "RS " where the dialog shows "R$ ", so it is normalized before
        // the same checks are made.
        for (String texto : new String[] {mensagem(), PrinterPairing.printedText().replace("RS ", "R$ ")}) {
            assertTrue(texto, texto.contains(">> Oleo 5w30\nQuantidade: 2\n>> Filtro\nQuantidade: 1"));
            assertTrue(texto, texto.contains(" > Luz\n > R$ 20,00") && texto.contains("Total despesas: R$ 70,00"));
            assertTrue(texto, texto.contains("Total: R$ 40,00\nLucro: R$ -22,00"));
        }
        File diario = unicaPlanilha();
        Workbook planilhaDiaria = Workbook.getWorkbook(diario);
        Sheet vendas = planilhaDiaria.getSheet("Vendas diretas");
        assertEquals("2", vendas.getCell(1, vendas.findCell("Oleo 5w30").getRow()).getContents());
        Sheet despesasDia = planilhaDiaria.getSheet("Despesas");
        assertEquals("R$ 70,00", despesasDia.getCell(1, despesasDia.findCell("TOTAL EM DESPESAS (R$)").getRow()).getContents());
        Sheet resumoDiario = planilhaDiaria.getSheet("Resumo");
        assertEquals("-22,00", resumoDiario.getCell(1, resumoDiario.findCell("Lucro (R$)").getRow()).getContents());
        // Removes the daily sheet so that the period run leaves the folder's single file.
        assertTrue(diario.delete());

        escolher(tela.btnDataInicial, ano, mes, dia);
        escolher(tela.btnDataFinal, ano, mes, dia);
        tela.switchPlanilhaPeriodo.performClick();
        tela.switchImprimirSemanal.performClick();
        PrinterPairing.printed.reset();
        gerar(tela.btnGerarSemanal);

        for (String texto : new String[] {mensagem(), PrinterPairing.printedText()}) {
            assertTrue(texto, texto.contains("Quantidade <\n>> Oleo 5w30\nQuantidade: 2\n>> Filtro\nQuantidade: 1"));
            assertTrue(texto, texto.contains("Descricao: Luz\nValor: R$ 20,00") && texto.contains("Total despesas: R$ 70,00"));
            assertTrue(texto, texto.contains("Lucro liquido *******\nTotal: R$ -22,00"));
        }
        Sheet periodo = Workbook.getWorkbook(unicaPlanilha()).getSheet(0);
        assertEquals("2", periodo.getCell(1, periodo.findCell("Oleo 5w30").getRow()).getContents());
        assertEquals("70,00", periodo.getCell(1, periodo.findCell("Total em despesas").getRow()).getContents());
        assertEquals("-22,00", periodo.getCell(1, periodo.findCell("Lucro líquido").getRow()).getContents());
    }

    @Test
    public void theCommissionSetOnTheUsersScreenIsPaidOnTheEmployeesPaidCars() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 100, 30);
        ConfiguracoesActivity menu = AdminData.adminMenu(principal);
        Screens.open(menu, menu.otherSettingsButton, OutrasConfiguracoesActivity.class).informEmployeeSwitch.performClick();
        idle();
        GerenciarFuncionariosActivity usuarios = Screens.open(menu, menu.usersButton, GerenciarFuncionariosActivity.class);
        usuarios.spFuncionarios.setSelection(1);
        idle();
        definirComissao(usuarios, R.id.rb_comissao_valor_fixo, "10");
        for (String placa : new String[] {"ABC1D23", "DEF4G56"}) {
            principal.ivEntrada.performClick();
            CadastroActivity entrada = BudgetData.filledForm(principal, placa, "Ana", "");
            // Index 1 of the entry's employee spinner is the user whose commission was just set.
            entrada.funcionariosSpinner.setSelection(1);
            entrada.botaoEntrar.performClick();
            idle();
            BudgetData.payFirstInPatio(principal);
        }
        assertTrue(relatorioDoDiaDo(menu, "Dono").contains("Comiss\u00e3o para: Dono\nValor: R$ 20,00"));

        definirComissao(usuarios, R.id.rb_comissao_percentual, "5");
        assertTrue(relatorioDoDiaDo(menu, "Dono").contains("Comiss\u00e3o para: Dono\nValor: R$ 10,00"));
    }

    /** Relatórios opened from the administration menu: today's daily report of one employee. */
    private static String relatorioDoDiaDo(ConfiguracoesActivity menu, String funcionario) {
        RelatorioActivity tela = Screens.open(menu, menu.reportsButton, RelatorioActivity.class);
        Calendar hoje = Calendar.getInstance();
        escolher(tela.btnDataDiario, hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), hoje.get(Calendar.DAY_OF_MONTH));
        // Chooses the employee by name in the options the activity built.
        selecionar(tela.spinnerFuncionariosDiario, tela.opcoesFuncionario.indexOf(funcionario));
        gerar(tela.btnGerarDiario);
        return mensagem();
    }

    /** "Definir comissão" for the user chosen on the users' screen: its form filled and saved. */
    private static void definirComissao(GerenciarFuncionariosActivity usuarios, int tipo, String valor) {
        usuarios.botaoDefinirComissao.performClick();
        // The commission form opens as the latest AlertDialog; its type radio button and value
        // field are filled before confirming.
        AlertDialog formulario = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) formulario.findViewById(tipo)).setChecked(true);
        ((EditText) formulario.findViewById(R.id.et_valor_comissao)).setText(valor);
        formulario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void noReportStartsWithoutADateOrWithAPeriodOverFourMonths() {
        RelatorioActivity tela = abrir();

        // With no day chosen, the daily report only shows a toast.
        gerar(tela.btnGerarDiario);
        assertEquals("Informe a data", ShadowToast.getTextOfLatestToast());
        escolher(tela.btnDataInicial, 2024, 0, 1);
        // January 1 to May 1 exceeds four months; the toast appears as soon as the end date is
        // picked.
        escolher(tela.btnDataFinal, 2024, 4, 1);
        assertEquals("Per\u00edodo selecionado n\u00e3o pode ser maior do que 4 meses", ShadowToast.getTextOfLatestToast());
        gerar(tela.btnGerarSemanal);

        // No progress dialog was created, so the period report never started.
        assertNull(tela.progressDialog);
    }

    @Test
    public void periodDaysRunAcrossTheYearUpToFourCalendarMonths() {
        RelatorioActivity tela = abrir();

        // The range crosses a year end and includes both its first and last days.
        ArrayList<String> dias = tela.listarDatasPeriodo("15-11-2023", "10-02-2024");
        assertEquals("15-11-2023", dias.get(0));
        assertTrue(dias.contains("31-12-2023") && dias.contains("01-01-2024"));
        assertEquals("10-02-2024", dias.get(dias.size() - 1));
        assertNotNull(tela.listarDatasPeriodo("01-01-2024", "30-04-2024"));
        // 01-01 to 30-04 is accepted, but one more day (01-05) is refused, as is 01-10-2023 to
        // 01-02-2024.
        assertNull(tela.listarDatasPeriodo("01-01-2024", "01-05-2024"));
        assertNull(tela.listarDatasPeriodo("01-10-2023", "01-02-2024"));
    }

    @Test
    public void periodDaysStopAtTheLastDayOfEachMonth() {
        RelatorioActivity tela = abrir();

        // 2024 is a leap year: February gives 27, 28 and 29 (3 days), March 31, April 30 and May
        // 2, for 66 days. There is no 31-04.
        ArrayList<String> dias = tela.listarDatasPeriodo("27-02-2024", "02-05-2024");
        assertEquals(List.of("27-02-2024", "28-02-2024", "29-02-2024", "01-03-2024"), dias.subList(0, 4));
        assertTrue(dias.contains("31-03-2024") && !dias.contains("31-04-2024"));
        assertEquals(66, dias.size());
    }

    @Test
    public void theEndDateMayNotComeBeforeTheStart() {
        RelatorioActivity tela = abrir();

        // Equal dates pass; the order is checked across months and across years.
        assertTrue(tela.validarPeriodo("05-03-2024", "05-03-2024"));
        assertTrue(tela.validarPeriodo("10-03-2024", "05-04-2024"));
        assertFalse(tela.validarPeriodo("10-03-2024", "05-03-2024"));
        assertFalse(tela.validarPeriodo("10-03-2024", "05-02-2024"));
        assertFalse(tela.validarPeriodo("01-01-2025", "31-12-2024"));
    }

    @Test
    public void productQuantitiesAddUpByExactName() {
        // The tests pass null as the first argument. Counts add up only for identical names, in
        // order of first appearance: Cera 2 + 3 = 5, Shampoo 1 + 1 = 2, and Cera Premium stays
        // separate.
        List<ProductCount> lista = RelatorioActivity.agruparContagens(null,
                "Cera(2), Shampoo(1), Cera(3), Cera Premium(1), Shampoo(1)", new ArrayList<>());

        assertEquals("[Cera:5, Shampoo:2, Cera Premium:1]", resumo(lista));
        assertEquals("[Cera:4]", resumo(RelatorioActivity.agruparContagens(null, "Cera(2), Cera(2)", new ArrayList<>())));
    }

    @Test
    public void aServiceCountsOnlyAsAWholeItemOfTheList() {
        RelatorioActivity tela = abrir();

        assertTrue(RelatorioActivity.ehOcorrenciaInteira(tela, "Lavagem", "Lavagem"));
        assertTrue(RelatorioActivity.ehOcorrenciaInteira(tela, "Lavagem", "Lavagem, Cera"));
        assertTrue(RelatorioActivity.ehOcorrenciaInteira(tela, "Lavagem", "Cera, Lavagem"));
        assertTrue(RelatorioActivity.ehOcorrenciaInteira(tela, "Lavagem", "Cera, Lavagem, Polimento"));
        // "Lavagem simples" is not a whole item equal to Lavagem, so it does not count.
        assertFalse(RelatorioActivity.ehOcorrenciaInteira(tela, "Lavagem", "Lavagem simples, Cera"));
    }

    @Test
    public void commissionsArePerVehicleWhenFixedAndAPercentageOtherwise() {
        RelatorioActivity tela = abrir();
        // Fixed: 5 × 3 vehicles = 15. The empty type is treated as a percentage: 10 % of 250 = 25.
        // Together 40.
        tela.comissoes = new ArrayList<>(Arrays.asList(comissao("valor fixo", 5, 3, 0), comissao("", 10, 1, 250)));

        RelatorioActivity.calcularComissoes(tela);

        assertEquals(40.0, RelatorioActivity.totalComissoes(tela), 0.001);
    }

    // ---- the workshop's data, written as the app stores it, and the user's taps ---------------

    private static void carro(String caminho, String placa, String tamanho, String servicos, double recebido,
                              String forma, double custo, String permanencia) {
        // The total, service and received values all take the same amount. Every car gets the same
        // entry and exit times; tests override a field afterwards with put on the child path.
        put(caminho, "placa", placa, "tamanho", tamanho, "servicos", servicos, "valorTotal", recebido,
                "valorEmServicos", recebido, "valorRecebido", recebido, "formaPagamento", forma,
                "custoEmServicos", custo, "permanencia", permanencia,
                "dataEntrada", "05/03/2024 - 08:00:00", "dataSaida", "05/03/2024 - 10:00:00");
    }

    private static void convenioFrotaSul() {
        // Turns convenios on and registers only Frota Sul in the shared list.
        AppState.agreementsEnabled = true;
        Agreement frota = new Agreement();
        frota.setNome("Frota Sul");
        AppState.listaConvenios = new ArrayList<>(Collections.singletonList(frota));
    }

    /** Ana (10 % of her services) and Bruno (5,00 a vehicle), as the start-up loads them. */
    private static void funcionarios() {
        AppSettings.showServiceEmployee = true;
        // Written under the database root, not under the workshop, because the path starts with
        // "/".
        put("/usuarios/u1", "nome", "Ana", "login", "ana", "nomeEstacionamento", "Centro", "idEstacionamento", 12,
                "habilitado", true, "comissao", 10.0, "tipoComissao", "percentual");
        put("/usuarios/u2", "nome", "Bruno", "login", "bruno", "nomeEstacionamento", "Centro", "idEstacionamento", 12,
                "habilitado", true, "comissao", 5.0, "tipoComissao", "valor fixo");
        put("/usuarios/u3", "nome", "Carla", "login", "carla", "nomeEstacionamento", "Centro", "idEstacionamento", 12,
                "habilitado", false);
        put("/usuarios/u4", "nome", "Davi", "login", "davi", "nomeEstacionamento", "Centro", "idEstacionamento", 13,
                "habilitado", true);
        // Also fills the name and login lists in AppState, as the start-up would.
        AppState.nomesFuncionarios = new ArrayList<>(Arrays.asList("Selecionar funcion\u00e1rio", "Ana", "Bruno"));
        AppState.loginsUsuarios = new ArrayList<>(Arrays.asList("ana", "bruno"));
    }

    /** A value (one argument) or a record (key, value, ...) under the workshop; "/..." is under the root. */
    private static void put(String caminho, Object... chavesValores) {
        // With one argument it is stored as is. With more, they must come as key/value pairs, and
        // an odd count runs past the end of the array.
        Object valor = chavesValores[0];
        if (chavesValores.length > 1) {
            // A LinkedHashMap keeps the fields in the order they were given.
            Map<String, Object> registro = new LinkedHashMap<>();
            for (int i = 0; i < chavesValores.length; i += 2) {
                registro.put((String) chavesValores[i], chavesValores[i + 1]);
            }
            valor = registro;
        }
        // Paths without a leading "/" go under the workshop id set in @Before.
        String completo = caminho.startsWith("/") ? caminho.substring(1) : "Centro-12/" + caminho;
        FirebaseDatabase.getInstance().getReference().child(completo).setValue(valor);
    }

    private static EmployeeCommission comissao(String tipo, double taxa, int quantidade, double base) {
        // Only the type, rate, quantity and base are set afterwards, which is what the commission
        // calculation test relies on.
        EmployeeCommission comissao = new EmployeeCommission("F" + tipo);
        comissao.tipoComissao = tipo;
        comissao.comissao = taxa;
        comissao.quantidade = quantidade;
        comissao.valorBase = base;
        return comissao;
    }

    private static String resumo(List<ProductCount> lista) {
        List<String> itens = new ArrayList<>();
        for (ProductCount item : lista) {
            // Turns each count into "name:quantity" so that a whole list compares as one string.
            itens.add(item.nome + ":" + item.quantidade);
        }
        return itens.toString();
    }

    private static RelatorioActivity abrir() {
        // After setup the looper is drained so the activity's database listeners deliver their
        // data first.
        RelatorioActivity tela = Robolectric.buildActivity(RelatorioActivity.class).setup().get();
        idle();
        return tela;
    }

    private static void idle() {
        // Runs pending main-thread work, such as database callbacks and dialog actions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the date button and picks the day in the dialog it opens (month from 0). */
    private static void escolher(Button botao, int ano, int mes, int dia) {
        botao.performClick();
        DatePickerDialog seletor = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the day directly on the dialog, then confirms it with the positive button.
        seletor.updateDate(ano, mes, dia);
        seletor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void selecionar(Spinner spinner, int posicao) {
        spinner.setSelection(posicao);
        idle();
    }

    private static void gerar(Button botao) {
        botao.performClick();
        idle();
    }

    /** The text of the report dialog, the last dialog shown. */
    private static String mensagem() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The report text sits in the dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static File unicaPlanilha() {
        // The reports folder under Downloads, where every generated sheet is written.
        File pasta = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS + "/Minha Oficina Digital/Relat\u00f3rios");
        File[] arquivos = pasta.listFiles();
        // Exactly one file must be present, so each test leaves at most one sheet there when it
        // checks.
        assertEquals(1, arquivos.length);
        return arquivos[0];
    }
}
