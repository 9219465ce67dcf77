/*
 * Each test builds the same fixture of two convênios and three cars that left under them, and
 * opens the control screen from the main screen. It then picks a convênio by typing a prefix and
 * clicking the first filtered row, and acts on the screen's buttons or toolbar. The assertions
 * read back the saved workshop JSON, the exported files, the printer's captured text and the next
 * started activity. The printer is paired and switched on only in the tests that check printed
 * output.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import testsupport.ConvenioData;
import testsupport.DataFolder;
import testsupport.PrinterPairing;
import testsupport.Screens;
import testsupport.Workshop;

/**
 * The convênio control screen (main screen's convênio icon) with cars
 * that left under a convênio: search and totals, the pending report, paying all pending cars, and
 * the open payments of all convênios (the administrator's menu item).
 */
@RunWith(RobolectricTestRunner.class)
public class ControleConveniosActivityTest {

    /**
     * Set by each setup and holding the main screen that the control screen is opened from.
     */
    private ActivityPrincipal principal;

    /** Frota Sul owes for two cars (100 less 10 discount, and 50); Frota Norte for one (70). */
    private ControleConveniosActivity openWithPendingCars(boolean printer) throws Exception {
        // Pairing is saved before sign-up, while switching on takes the main screen, so the two
        // printer steps sit on either side of it.
        if (printer) {
            PrinterPairing.pairAndSave(false);
        }
        principal = Workshop.signedUpMainScreen();
        if (printer) {
            PrinterPairing.switchOn(principal);
        }
        ConvenioData.registerConvenio("Frota Sul", "Ana", "11912345678");
        ConvenioData.registerConvenio("Frota Norte", "Bia", "11912345679");
        // Charges: the first convênio owes 100 - 10 = 90 and 50, 140 in all, and the other owes
        // 70; each service string carries its price between << and >>.
        ConvenioData.exitUnderConvenio("Frota Sul", "1", "ABC1D23", "Lavagem<<100.0>>", 100.0, 10.0);
        ConvenioData.exitUnderConvenio("Frota Sul", "2", "XYZ9K88", "Polimento<<50.0>>", 50.0, 0.0);
        ConvenioData.exitUnderConvenio("Frota Norte", "3", "JKL4M56", "Lavagem<<70.0>>", 70.0, 0.0);
        // Opens the control screen by clicking the main screen's convênio icon.
        return Screens.open(principal, principal.ivConvenio, ControleConveniosActivity.class);
    }

    /**
     * Typing the prefix filters the list, and clicking row 0 picks the first match, so the prefix
     * must leave the wanted convênio first; an empty prefix keeps every convênio listed.
     */
    private static void choose(ControleConveniosActivity tela, String prefixo) {
        tela.etProcurarConvenio.setText(prefixo);
        Screens.idle();
        shadowOf((android.widget.ListView) tela.findViewById(com.mellatra.minhaoficinadigital.R.id.lv_cobranca_convenios)).performItemClick(0);
        Screens.idle();
    }

    @Test
    public void searchesByPrefixAndTotalsThePendingCarsOfTheChosenConvenio() throws Exception {
        ControleConveniosActivity tela = openWithPendingCars(false);
        android.widget.ListView lista = tela.findViewById(com.mellatra.minhaoficinadigital.R.id.lv_cobranca_convenios);
        // Both convênios are listed before any search.
        assertEquals(2, lista.getAdapter().getCount());

        choose(tela, "Frota S");

        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Frota Sul", tela.tvNomeConvenio.getText().toString());
        // Two pending cars, 90 after the discount plus 50, make R$ 140,00.
        assertEquals(2, tela.quantidadePendentes);
        assertEquals("R$ 140,00", tela.tvValor.getText().toString());
        assertTrue(tela.btEfetuarPagamento.isEnabled());
    }

    @Test
    public void choosingAnotherConvenioPaysPerCarInCashAsItsCheckedOptionShows() throws Exception {
        ControleConveniosActivity tela = openWithPendingCars(false);
        choose(tela, "Frota N");
        // PIX is chosen while the other convênio is selected; selecting a convênio again brings
        // the form of payment back to cash.
        tela.findViewById(com.mellatra.minhaoficinadigital.R.id.rb_pix_convenio).performClick();
        choose(tela, "Frota S");

        tela.btPagamentoPorCarro.performClick();
        // Paying per car starts a screen that carries the checked form of payment.
        assertEquals("Dinheiro", shadowOf(tela).getNextStartedActivity().getStringExtra("formaPagamento"));
    }

    @Test
    public void pendingReportIsShownPrintedAndSavedAsXlsAndSharedPdf() throws Exception {
        ControleConveniosActivity tela = openWithPendingCars(true);
        choose(tela, "Frota S");

        tela.btRelatorio.performClick();
        Screens.idle();
        // Answering yes to saving files leads on to the report dialog.
        assertEquals("Salvar o relatório em arquivos XLS e PDF?", Screens.message(Screens.dialog()));
        Screens.pressYes(Screens.dialog());

        AlertDialog relatorio = Screens.dialog();
        String texto = Screens.message(relatorio);
        // The report text lists only the chosen convênio's cars, with the discount, the charged
        // value of 90 and a total of 90 + 50 = 140, written with RS instead of R$.
        assertTrue(texto, texto.contains("\nPlaca:   ABC1D23"));
        assertTrue(texto, texto.contains("\nDesconto: RS -10,00\nValor cob: RS 90,00"));
        assertTrue(texto, texto.contains("\nQtd de carros: 2\nTotal: RS 140,00"));
        assertFalse(texto, texto.contains("JKL4M56"));

        // Clearing the captured print output first means the checks see only what this yes prints.
        PrinterPairing.printed.reset();
        Screens.pressYes(relatorio);
        assertTrue(PrinterPairing.printedText().contains(">> Convenio Frota Sul <<"));
        assertTrue(PrinterPairing.printedText().contains("Total: RS 140,00"));

        // Exactly one .xls file must exist; the cars start at row 2, and the total and the count
        // sit in column 1 beside their labels.
        File xls = only(DataFolder.exportedFiles(), ".xls");
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        assertEquals("ABC1D23", sheet.getCell(0, 2).getContents());
        assertEquals("XYZ9K88", sheet.getCell(0, 3).getContents());
        Cell total = sheet.findCell("Total (R$)");
        assertEquals("140,00", sheet.getCell(1, total.getRow()).getContents());
        assertEquals("2", sheet.getCell(1, sheet.findCell("Qtd de carros").getRow()).getContents());

        File pdf = only(DataFolder.exportedFiles(), "Relatório - Frota Sul.pdf");
        // A PDF file starts with %PDF; ISO-8859-1 maps each byte to one character, so the raw
        // bytes are checked.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        Intent share = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the PDF share intent as its EXTRA_INTENT.
        assertEquals("application/pdf", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void reportWithoutFilesOnlyShowsTheText() throws Exception {
        ControleConveniosActivity tela = openWithPendingCars(false);
        choose(tela, "Frota N");

        tela.btRelatorio.performClick();
        Screens.idle();
        // The negative answer skips the files but still shows the report.
        Screens.press(Screens.dialog(), DialogInterface.BUTTON_NEGATIVE);

        String texto = Screens.message(Screens.dialog());
        assertTrue(texto, texto.contains("\nPlaca:   JKL4M56"));
        assertTrue(texto, texto.contains("\nQtd de carros: 1\nTotal: RS 70,00"));
        // Neither a spreadsheet nor anything under the PDF reports folder is written.
        for (File file : DataFolder.exportedFiles()) {
            assertFalse(file.getPath(), file.getName().endsWith(".xls") || file.getPath().contains("Relatórios PDF"));
        }
    }

    @Test
    public void payingAllPendingCarsFilesHistoryAndCashClearsTheChargesAndPrintsTwoCopies() throws Exception {
        ControleConveniosActivity tela = openWithPendingCars(true);
        // This setting makes the payment offer to print a second copy of the receipt.
        Workshop.setting("segundaViaReciboSaida", true);
        choose(tela, "Frota S");

        tela.btEfetuarPagamento.performClick();
        Screens.idle();
        assertEquals("Salvar o relatório em um arquivo ao efetuar o pagamento?", Screens.message(Screens.dialog()));
        // Declining the file question moves on to the payment confirmation; the receipt PDF is
        // still written, as checked below.
        Screens.press(Screens.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Confirma a realização do pagamento?", Screens.message(Screens.dialog()));
        PrinterPairing.printed.reset();
        Screens.pressYes(Screens.dialog());

        JSONObject oficina = Workshop.saved();
        JSONObject cobrancas = oficina.getJSONObject("cobrancaConvenios");
        // Paying clears only the chosen convênio's charges.
        assertFalse(cobrancas.has("Frota Sul"));
        assertTrue(cobrancas.has("Frota Norte"));

        JSONObject historico = oficina.getJSONObject("historicoCarros").getJSONObject("ABC1D23");
        // Reads the first entry stored under the plate; it records the discounted 90 as paid in
        // cash.
        JSONObject pago = historico.getJSONObject(historico.keys().next());
        assertEquals("Dinheiro", pago.getString("formaPagamento"));
        assertEquals(90.0, pago.getDouble("valorRecebido"), 0.0);
        assertTrue(oficina.getJSONObject("historicoCarros").has("XYZ9K88"));
        // Each car keeps its whole entry date and time (entered an hour before leaving).
        for (String placa : new String[] {"ABC1D23", "XYZ9K88"}) {
            JSONObject carros = oficina.getJSONObject("historicoCarros").getJSONObject(placa);
            long entrada = carros.getJSONObject(carros.keys().next()).getJSONObject("horaEntrada").getLong("time");
            // The one-minute tolerance covers the time the test itself takes.
            assertEquals(System.currentTimeMillis() - 3600_000L, entrada, 60_000L);
        }

        Date agora = new Date();
        String ano = new SimpleDateFormat("yyyy").format(agora);
        // Cash entries are grouped by year and then month, and each is keyed as plate-number.
        JSONObject caixa = oficina.getJSONObject("caixa").getJSONObject(ano)
                .getJSONObject(new SimpleDateFormat("MM").format(agora));
        assertEquals(90.0, caixa.getJSONObject("ABC1D23-1").getDouble("valorRenda"), 0.0);
        assertEquals(50.0, caixa.getJSONObject("XYZ9K88-2").getDouble("valorRenda"), 0.0);
        assertEquals("Receita", caixa.getJSONObject("XYZ9K88-2").getString("tipo"));

        int ano4 = Calendar.getInstance().get(Calendar.YEAR);
        // The daily history sits under historico plus the four-digit year, keyed by dd-MM-yyyy,
        // with entries keyed as number-plate, the reverse of the cash keys.
        JSONObject dia = oficina.getJSONObject("historico" + ano4)
                .getJSONObject(new SimpleDateFormat("dd-MM-yyyy").format(agora));
        assertEquals(90.0, dia.getJSONObject("1-ABC1D23").getDouble("valorRecebido"), 0.0);

        // After the payment the name label goes back to its placeholder.
        assertEquals("Nome convênio", tela.tvNomeConvenio.getText().toString());
        assertTrue(PrinterPairing.printedText().contains("- Comprovante de pagamento -"));
        assertTrue(PrinterPairing.printedText().contains("R$ 140,00"));
        // only() fails unless exactly one receipt PDF exists.
        only(DataFolder.exportedFiles(), "Frota Sul - Comprovante.pdf");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tela).getNextStartedActivity().getAction());

        // The second-copy question is looked up by its text; the null check guards the case where
        // no such dialog is shown.
        AlertDialog segundaVia = Screens.dialogSaying("Deseja imprimir a 2ª do comprovante de pagamento?");
        assertNotNull(segundaVia);
        PrinterPairing.printed.reset();
        Screens.pressYes(segundaVia);
        assertTrue(PrinterPairing.printedText().contains("Convenio:              Frota Sul"));
        assertTrue(PrinterPairing.printedText().contains("R$ 140,00"));
    }

    @Test
    public void aReceiptThatCantBeSavedIsReportedAndThePaymentStillSettlesTheCharges() throws Exception {
        ControleConveniosActivity tela = openWithPendingCars(false);
        // Blocking the receipts folder makes the receipt file fail to save.
        DataFolder.blockExportFolder("Comprovantes");
        choose(tela, "Frota S");

        tela.btEfetuarPagamento.performClick();
        Screens.idle();
        Screens.press(Screens.dialog(), DialogInterface.BUTTON_NEGATIVE);
        Screens.pressYes(Screens.dialog());

        // The failed receipt shows a toast, yet the charges are cleared and both cars reach the
        // history.
        assertTrue(ShadowToast.showedToast("Problema ao gerar comprovante"));
        JSONObject oficina = Workshop.saved();
        assertFalse(oficina.getJSONObject("cobrancaConvenios").has("Frota Sul"));
        assertTrue(oficina.getJSONObject("historicoCarros").has("ABC1D23"));
        assertTrue(oficina.getJSONObject("historicoCarros").has("XYZ9K88"));
    }

    @Test
    public void aConvenioWithNothingPendingHasNoReportAndNoPayment() throws Exception {
        principal = Workshop.signedUpMainScreen();
        ConvenioData.registerConvenio("Frota Sul", "Ana", "11912345678");
        ControleConveniosActivity tela = Screens.open(principal, principal.ivConvenio, ControleConveniosActivity.class);
        // An empty prefix leaves the single convênio as row 0.
        choose(tela, "");
        assertEquals("R$ 0,00", tela.tvValor.getText().toString());

        tela.btRelatorio.performClick();
        // With nothing pending, both buttons stop at a toast and nothing is written to the car
        // history.
        assertEquals("Não há dados para gerar relatório", ShadowToast.getTextOfLatestToast());
        tela.btEfetuarPagamento.performClick();
        assertEquals("Não há veículos pendentes para pagamento", ShadowToast.getTextOfLatestToast());
        assertNull(Workshop.saved().optJSONObject("historicoCarros"));
    }

    @Test
    public void openPaymentsOfAllConveniosGoOneSheetPerConvenioWithItsTotalAndAreShared() throws Exception {
        ControleConveniosActivity tela = openWithPendingCars(false);
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) tela.findViewById(
                com.mellatra.minhaoficinadigital.R.id.toolbar_controle_convenios)).getMenu();
        // The toolbar item is looked up by the id 200 and checked by its title.
        assertEquals("Relatório de pagamentos em aberto", menu.findItem(200).getTitle().toString());
        // Clearing the activities started earlier leaves the share chooser as the next one.
        shadowOf(tela).clearNextStartedActivities();

        menu.performIdentifierAction(200, 0);
        Screens.idle();

        File xls = only(DataFolder.exportedFiles(), ".xls");
        assertTrue(xls.getName(), xls.getName().startsWith("Convênios - Pagamentos em aberto - "
                + new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
        Workbook livro = Workbook.getWorkbook(xls);
        // One sheet per convênio, named after it.
        assertEquals(2, livro.getNumberOfSheets());
        Sheet norte = livro.getSheet("Frota Norte");
        assertEquals("JKL4M56", norte.getCell(0, 1).getContents());
        assertEquals("70,00", norte.getCell(1, norte.findCell("Total: R$ ").getRow()).getContents());
        Sheet sul = livro.getSheet("Frota Sul");
        // In this sheet column 8 holds each car's charged value and column 9 its discount, blank
        // where there is none; the total row follows the last car.
        assertEquals("TOTAL", sul.getCell(8, 0).getContents());
        assertEquals("ABC1D23", sul.getCell(0, 1).getContents());
        assertEquals("90,00", sul.getCell(8, 1).getContents());
        assertEquals("10,00", sul.getCell(9, 1).getContents());
        assertEquals("XYZ9K88", sul.getCell(0, 2).getContents());
        assertEquals("", sul.getCell(9, 2).getContents());
        assertEquals("Total: R$ ", sul.getCell(0, 3).getContents());
        assertEquals("140,00", sul.getCell(1, 3).getContents());
        Intent share = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("application/vnd.ms-excel", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /** The one written file whose name ends so. */
    private static File only(List<File> files, String ending) {
        File found = null;
        for (File file : files) {
            if (file.getName().endsWith(ending)) {
                // A second match fails at once, naming the suffix.
                assertNull("two files " + ending, found);
                found = file;
            }
        }
        // No match at all fails too, listing every exported file.
        assertNotNull("no file " + ending + " in " + files, found);
        return found;
    }
}
