/*
 * Robolectric tests for the screen that settles a convênio's outstanding charges one car at a
 * time. openFrotaSul registers two convênios and three exits charged to them, searches the
 * convênio control list by prefix and opens the first match. From there it opens the per-car
 * screen, which lists only that convênio's two cars. The tests tap a row's pay, reprint or remove
 * icon, answer the dialogs, then check the saved cobrancaConvenios, history and cash nodes, the
 * printer text, the exported PDFs and the WhatsApp intent. Settings written after the screen is
 * open still change what the rows show and do.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellatra.minhaoficinadigital.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import testsupport.ConvenioData;
import testsupport.DataFolder;
import testsupport.PrinterPairing;
import testsupport.Screens;
import testsupport.Workshop;

/**
 * The convênio's pending cars paid one by one (convênio control -> Pagamento por
 * carro): paying one through the payment screen, reprinting its receipt, removing one.
 */
@RunWith(RobolectricTestRunner.class)
public class PagamentoConvenioPorCarroActivityTest {

    /**
     * Frota Sul owes for Carlos's ABC1D23 (100 less 10 discount) and for XYZ9K88 (50, no client),
     * Frota Norte for JKL4M56; Frota Sul's cars paid one by one, as the convênio control screen
     * opens them.
     */
    private PagamentoConvenioPorCarroActivity openFrotaSul(boolean printer) throws Exception {
        // The printer is paired before the main screen exists and switched on after, only when
        // asked. Without it, a receipt request toasts that no printer is configured.
        if (printer) {
            PrinterPairing.pairAndSave(false);
        }
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        if (printer) {
            PrinterPairing.switchOn(principal);
        }
        ConvenioData.registerConvenio("Frota Sul", "Ana", "11912345678");
        // The first charge is 100 less a discount of 10, so its row shows 90,00 and has a client
        // with a phone. The second charge has no client.
        ConvenioData.exitUnderConvenio("Frota Sul", "1", "ABC1D23", "Lavagem<<100.0>>", 100.0, 10.0, "Carlos", "11988887777");
        ConvenioData.exitUnderConvenio("Frota Sul", "2", "XYZ9K88", "Polimento<<50.0>>", 50.0, 0.0);
        ConvenioData.registerConvenio("Frota Norte", "Bia", "11912345679");
        ConvenioData.exitUnderConvenio("Frota Norte", "3", "JKL4M56", "Lavagem<<70.0>>", 70.0, 0.0);
        ControleConveniosActivity controle = Screens.open(principal, principal.ivConvenio, ControleConveniosActivity.class);
        // The prefix matches only the first convênio, so the third car is never listed.
        controle.etProcurarConvenio.setText("Frota S");
        Screens.idle();
        shadowOf((ListView) controle.findViewById(R.id.lv_cobranca_convenios)).performItemClick(0);
        Screens.idle();
        return Screens.open(controle, controle.btPagamentoPorCarro, PagamentoConvenioPorCarroActivity.class);
    }

    private static View row(PagamentoConvenioPorCarroActivity tela, int position) {
        return Screens.row(tela.carrosList, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static JSONObject pending() throws Exception {
        // The saved JSON's charges for the first convênio are keyed by entry number and plate.
        return Workshop.saved().getJSONObject("cobrancaConvenios").getJSONObject("Frota Sul");
    }

    @Test
    public void paysOneCarThroughThePaymentScreen() throws Exception {
        PagamentoConvenioPorCarroActivity tela = openFrotaSul(false);
        assertEquals("Frota Sul", tela.nomeConvenioView.getText().toString());
        assertEquals(2, tela.carrosList.getAdapter().getCount());
        View abc = row(tela, 0);
        assertEquals("ABC1D23", text(abc, R.id.tv_placa_convenio_pagamento));
        assertEquals("R$ 90,00", text(abc, R.id.tv_valor_convenio_pagamento));

        abc.findViewById(R.id.bt_pagamento_convenio_por_carro).performClick();
        Screens.idle();
        assertEquals("Registrar o pagamento do veículo de placa ABC1D23?", Screens.message(Screens.dialog()));
        // Confirming closes the per-car screen and opens the payment screen flagged as a convênio
        // car, with 100 - 10 = 90 due.
        Screens.pressYes(Screens.dialog());
        assertTrue(tela.isFinishing());
        PagamentoActivity pagamento = Screens.next(tela, PagamentoActivity.class);
        assertTrue(pagamento.getIntent().getBooleanExtra("carroConvenioParaPagamento", false));
        assertEquals("R$ 90,00", pagamento.tvTotalCalculado.getText().toString());
        pagamento.etValorRecebido.setText("90");
        pagamento.btSaida.performClick();
        Screens.idle();

        // Paying removes only that car's charge. The history gets one entry, found by its single
        // key, and the cash book, split into year and month nodes, gets the 90 under plate and
        // entry.
        assertEquals(1, pending().length());
        assertTrue(pending().has("2-XYZ9K88"));
        JSONObject oficina = Workshop.saved();
        JSONObject historico = oficina.getJSONObject("historicoCarros").getJSONObject("ABC1D23");
        JSONObject pago = historico.getJSONObject(historico.keys().next());
        assertEquals("Dinheiro", pago.getString("formaPagamento"));
        assertEquals(90.0, pago.getDouble("valorRecebido"), 0.0);
        Date agora = new Date();
        JSONObject caixa = oficina.getJSONObject("caixa").getJSONObject(new SimpleDateFormat("yyyy").format(agora))
                .getJSONObject(new SimpleDateFormat("MM").format(agora));
        assertEquals(90.0, caixa.getJSONObject("ABC1D23-1").getDouble("valorRenda"), 0.0);
        assertFalse(caixa.has("XYZ9K88-2"));
    }

    @Test
    public void reprintsTheTappedCarsReceiptOnThePrinterAsPdfAndByWhatsApp() throws Exception {
        PagamentoConvenioPorCarroActivity tela = openFrotaSul(true);
        View abc = row(tela, 0);
        row(tela, 1);
        // Earlier files are deleted and the started activities and printer buffer are cleared, so
        // the only output left is from this reprint.
        for (File file : DataFolder.exportedFiles()) {
            assertTrue(file.delete());
        }
        shadowOf(tela).clearNextStartedActivities();
        PrinterPairing.printed.reset();

        abc.findViewById(R.id.iv_imprimir_segunda_via).performClick();
        Screens.idle();

        String impresso = PrinterPairing.printedText();
        assertTrue(impresso, impresso.contains("Placa:                  ABC1D23"));
        // The discount prints as a negative amount above the final value: -10,00 then 90,00.
        assertTrue(impresso, impresso.contains("Desconto:    R$ -10,00\nValor final: R$ 90,00"));
        assertFalse(impresso, impresso.contains("XYZ9K88"));
        File pdf = DataFolder.exportedFiles().get(0);
        // The PDF is named after the client's name and the entry number.
        assertTrue(pdf.getName(), pdf.getName().equals("Carlos - 1 - Comprovante.pdf"));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        Uri whatsapp = shadowOf(tela).getNextStartedActivity().getData();
        assertEquals("5511988887777", whatsapp.getQueryParameter("phone"));
        String mensagem = whatsapp.getQueryParameter("text");
        assertTrue(mensagem, mensagem.contains("\nNome: Carlos\nPlaca: ABC1D23"));
        assertTrue(mensagem, mensagem.contains("\nDesconto: R$ -10,00\nValor final: R$ 90,00"));
        // Reprinting leaves both charges outstanding.
        assertEquals(2, pending().length());
    }

    @Test
    public void withTheSignatureSettingTheReceiptAsksForTheSignatureLineAndOffersASecondCopy() throws Exception {
        PagamentoConvenioPorCarroActivity tela = openFrotaSul(true);
        Workshop.setting("habilitarAssinaturaCliente", true);
        Workshop.setting("segundaViaReciboSaida", true);
        PrinterPairing.printed.reset();

        row(tela, 1).findViewById(R.id.iv_imprimir_segunda_via).performClick();
        Screens.idle();
        // Nothing prints until the signature question is answered; yes prints the receipt with the
        // signature line.
        assertEquals("", PrinterPairing.printedText());
        Screens.pressYes(Screens.dialogSaying("Imprimir espaço para assinatura do cliente?"));
        assertTrue(PrinterPairing.printedText().contains("Placa:                  XYZ9K88"));
        assertTrue(PrinterPairing.printedText().contains("Assinatura do cliente"));

        PrinterPairing.printed.reset();
        // The second-copy question comes after the first print. Yes toasts and prints the same
        // receipt again.
        Screens.pressYes(Screens.dialogSaying("Deseja imprimir a 2ª do recibo de saída?"));
        assertEquals("Imprimindo 2ª via...", ShadowToast.getTextOfLatestToast());
        assertTrue(PrinterPairing.printedText().contains("Placa:                  XYZ9K88"));
        assertTrue(PrinterPairing.printedText().contains("Assinatura do cliente"));
    }

    @Test
    public void withoutPrinterOrPdfOnlyTheClientsCarOffersTheReceiptAndItGoesByWhatsApp() throws Exception {
        PagamentoConvenioPorCarroActivity tela = openFrotaSul(false);
        Workshop.setting("habilitarPDF", false);
        // With no printer and PDF off, only a car with a client phone offers the receipt, and it
        // goes by WhatsApp with the 55 prefix.
        assertEquals(View.INVISIBLE, row(tela, 1).findViewById(R.id.iv_imprimir_segunda_via).getVisibility());
        View abc = row(tela, 0).findViewById(R.id.iv_imprimir_segunda_via);
        assertEquals(View.VISIBLE, abc.getVisibility());
        shadowOf(tela).clearNextStartedActivities();

        abc.performClick();
        Screens.idle();

        assertEquals("Preparando WhatsApp para envio da mensagem...", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("Impressora não configurada"));
        assertEquals("5511988887777", shadowOf(tela).getNextStartedActivity().getData().getQueryParameter("phone"));
    }

    @Test
    public void removesACarOnlyWithTheCodeShown() throws Exception {
        PagamentoConvenioPorCarroActivity tela = openFrotaSul(false);

        row(tela, 0).findViewById(R.id.iv_remover_veiculo).performClick();
        Screens.idle();
        String codigo = codeShown("ABC1D23");
        // The dialog asks for a three-digit number; appending a digit makes it wrong, and both
        // charges stay.
        Screens.field(Screens.dialog()).setText(codigo + "0");
        Screens.pressYes(Screens.dialog());
        assertEquals("Número incorreto", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pending().length());

        row(tela, 0).findViewById(R.id.iv_remover_veiculo).performClick();
        Screens.idle();
        Screens.field(Screens.dialog()).setText(codeShown("ABC1D23"));
        Screens.pressYes(Screens.dialog());
        // The right number removes the charge, refreshes the list to the one remaining car and
        // writes no history.
        assertEquals("Veículo removido", ShadowToast.getTextOfLatestToast());
        assertFalse(pending().has("1-ABC1D23"));
        assertEquals(1, tela.carrosList.getAdapter().getCount());
        assertEquals("XYZ9K88", text(row(tela, 0), R.id.tv_placa_convenio_pagamento));
        assertNull(Workshop.saved().optJSONObject("historicoCarros"));
    }

    @Test
    public void theOwnerRemovesCarsOnlyWhenTheSettingAllows() throws Exception {
        PagamentoConvenioPorCarroActivity tela = openFrotaSul(false);
        assertEquals(View.VISIBLE, row(tela, 0).findViewById(R.id.iv_remover_veiculo).getVisibility());

        // The remove icon is visible to the owner by default. Turning this setting off hides it on
        // the rows already shown.
        Workshop.setting("administradorProprietarioPodeExcluir", false);

        assertEquals(View.INVISIBLE, row(tela, 0).findViewById(R.id.iv_remover_veiculo).getVisibility());
    }

    /** The number the removal dialog asks for, checked against the car it names. */
    private static String codeShown(String placa) {
        String message = Screens.message(Screens.dialog());
        assertTrue(message, message.startsWith("Confirma a exclusão do veículo de placa " + placa + "?"));
        // (?s) lets .* cross line breaks, so the whole message is replaced by the three digits
        // after "informe o número". If the text does not match, the message comes back unchanged.
        return message.replaceAll("(?s).*informe o número (\\d{3}) .*", "$1");
    }
}
