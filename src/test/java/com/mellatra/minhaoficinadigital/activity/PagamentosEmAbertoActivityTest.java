/*
 * Robolectric tests of the open-payments screen, each built on the same state that openPayments
 * sets up. openPayments stores a workshop with deferred payment switched on, two priced services
 * and a paired printer, and enters two walk-in cars. It sends both cars through the pátio's exit
 * button and "Pagar depois", then opens the list from the main screen's icon. The tests then pay
 * one entry, send a WhatsApp reminder, remove an entry behind a three-digit code, and export the
 * list to a spreadsheet. Results are checked in the database through Workshop.read and in the
 * screens' labels, intents and toasts.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.PatioData.daysFromNow;
import static testsupport.PatioData.enter;
import static testsupport.PatioData.walkIn;
import static testsupport.Screens.dialog;
import static testsupport.Screens.field;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.press;
import static testsupport.Screens.row;
import static testsupport.Screens.start;
import static testsupport.Screens.started;
import static testsupport.Workshop.read;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.mellatra.minhaoficinadigital.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Optional;
import java.util.stream.Stream;

import app.format.DateUtils;
import jxl.Sheet;
import jxl.Workbook;
import testsupport.PatioData;
import testsupport.PrinterPairing;
import testsupport.Workshop;
import testsupport.Screens;

/** The open payments that "Pagar depois" leaves, paying them, reminders, removal and export. */
@RunWith(RobolectricTestRunner.class)
public class PagamentosEmAbertoActivityTest {

    /**
     * Set by openPayments and kept for the whole test, so the pátio can be reopened from it for
     * each exit and its open-payments icon tapped.
     */
    private ActivityPrincipal main;

    /** Ana (with a phone) and Bruno (without) left through "Pagar depois"; the open payments screen from the main screen. */
    private PagamentosEmAbertoActivity openPayments() {
        PatioData.storedWorkshop();
        // Switched on before the main screen is built, so the payment screen reached in the loop
        // below offers the "Pagar depois" button that the loop presses.
        Workshop.setting("habilitarPagamentoPosterior", true);
        Workshop.service("Troca de óleo", 120.0, 50.0);
        Workshop.service("Alinhamento", 80.0, 20.0);
        PrinterPairing.pairAndSave(false);
        // Ana has a phone number and Bruno an empty one; remindsTheClientByWhatsApp depends on
        // that difference for the second row.
        enter(walkIn("AAA1A11", "1", "Ana", "11999998888", "Troca de óleo", 120.0, daysFromNow(0, 0, 1)));
        enter(walkIn("BBB2B22", "2", "Bruno", "", "Alinhamento", 80.0, daysFromNow(0, 0, 2)));
        main = Workshop.mainScreen().get();
        // The printer is connected to the main screen before any pátio screen is opened from it.
        PrinterPairing.connect(main);
        // Row 0 is taken on each pass because a car that has left no longer appears in the pátio
        // list, so two passes send both cars through "Pagar depois".
        for (int i = 0; i < 2; i++) {
            // The pátio is opened again on each pass because pressing a row's exit button finishes
            // the pátio screen.
            PatioActivity patio = PatioData.openPatio(main);
            row(patio.carList, 0).findViewById(R.id.bt_carro_saida).performClick();
            next(patio, PagamentoActivity.class).btPagarDepois.performClick();
            // Lets the deferred-payment writes finish before the next pass reads the pátio.
            idle();
        }
        // Once the two deferred payments exist, the icon is expected to be visible before it is
        // tapped.
        assertEquals(View.VISIBLE, main.ivPagamentosEmAberto.getVisibility());
        main.ivPagamentosEmAberto.performClick();
        return next(main, PagamentosEmAbertoActivity.class);
    }

    @Test
    public void listsTheOpenPaymentsAndPaysOne() {
        PagamentosEmAbertoActivity open = openPayments();

        // The count label shows both entries, and the total adds 120.0 + 80.0 = 200.0, shown as
        // "R$ 200,00".
        assertEquals("Pagamentos em aberto: 2", open.quantityLabel.getText().toString());
        assertEquals("R$ 200,00", open.totalLabel.getText().toString());
        View ana = row(open.listView, 0);
        assertEquals("AAA1A11", ((TextView) ana.findViewById(R.id.tv_placa_pagamento_em_aberto)).getText().toString());
        ana.findViewById(R.id.bt_pagamento_em_aberto).performClick();
        // Paying from this list flags the payment intent with pagamentoEmAberto and finishes the
        // list screen.
        Intent toPayment = started(open);
        assertTrue(toPayment.getBooleanExtra("pagamentoEmAberto", false));
        assertTrue(open.isFinishing());

        // In this mode the payment screen hides "Pagar depois", so an open payment cannot be
        // deferred a second time.
        PagamentoActivity payment = start(PagamentoActivity.class, toPayment);
        assertEquals(View.INVISIBLE, payment.btPagarDepois.getVisibility());
        // 120 is exactly Ana's total, paid in cash.
        payment.etValorRecebido.setText("120");
        payment.btSaida.performClick();
        idle();

        // Pending entries are keyed "<number>-<plate>". Only Ana's entry goes, Bruno's stays, and
        // the cash entry is keyed the other way round, "<plate>-<number>", under the current year
        // and month.
        assertNull(read("pagamentoPendente/1-AAA1A11"));
        assertNotNull(read("pagamentoPendente/2-BBB2B22"));
        assertEquals(120L, read("caixa/" + DateUtils.format("yyyy/MM", new Date()) + "/AAA1A11-1/valorRenda"));
        assertEquals("Dinheiro", read("carros/AAA1A11/formaPagamento"));
    }

    @Test
    public void remindsTheClientByWhatsApp() {
        PagamentosEmAbertoActivity open = openPayments();

        // Bruno's row has no phone, so its WhatsApp button is hidden.
        assertEquals(View.INVISIBLE, row(open.listView, 1).findViewById(R.id.bt_enviar_whatsapp).getVisibility());
        row(open.listView, 0).findViewById(R.id.bt_enviar_whatsapp).performClick();

        Uri whatsapp = started(open).getData();
        // The stored phone 11999998888 is sent with the 55 prefix.
        assertTrue(whatsapp.toString().startsWith("https://api.whatsapp.com/send?phone=5511999998888"));
        String text = whatsapp.getQueryParameter("text");
        // The reminder text carries today's date, the car's model and plate, and then Ana's open
        // total.
        assertTrue(text, text.contains("atendimento realizado no dia " + DateUtils.format("dd/MM/yyyy", new Date())
                + ", para o veículo Gol, de placa AAA1A11."));
        assertTrue(text, text.contains("Total em aberto: R$ 120,00"));
    }

    @Test
    public void removesOneOnlyWithTheCodeShown() {
        PagamentosEmAbertoActivity open = openPayments();

        // Appending "0" turns the three-digit code into four digits, so it can never match. For
        // example, if the dialog shows 417, the field gets 4170; the removal is refused and the
        // entry stays.
        row(open.listView, 0).findViewById(R.id.iv_remover_veiculo).performClick();
        idle();
        field(dialog()).setText(codeShown() + "0");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Número incorreto", ShadowToast.getTextOfLatestToast());
        assertNotNull(read("pagamentoPendente/1-AAA1A11"));

        // The first dialog closed after its positive press, so the icon is tapped again to get a
        // new dialog with a new code.
        row(open.listView, 0).findViewById(R.id.iv_remover_veiculo).performClick();
        idle();
        // The exact code removes the entry and the count label drops from 2 to 1.
        field(dialog()).setText(codeShown());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Veículo removido", ShadowToast.getTextOfLatestToast());
        assertNull(read("pagamentoPendente/1-AAA1A11"));
        assertEquals("Pagamentos em aberto: 1", open.quantityLabel.getText().toString());
    }

    /**
     * Reads the current dialog's message and keeps only the three digits that follow "informe o
     * número " and come before a space. (?s) lets ".*" run across line breaks; if nothing matches,
     * replaceAll leaves the whole message unchanged.
     */
    private static String codeShown() {
        String message = Screens.message(dialog());
        return message.replaceAll("(?s).*informe o número (\\d{3}) .*", "$1");
    }

    @Test
    public void exportsThemToASpreadsheet() throws Exception {
        PagamentosEmAbertoActivity open = openPayments();

        // The export is started, and idle lets it write the file before the file is looked for.
        open.reportButton.performClick();
        idle();

        // The file name starts with this prefix and today's date; matching on the start leaves
        // room for the extension.
        String name = "Relatório pgmts em aberto- " + DateUtils.format("dd-MM-yyyy", new Date());
        Optional<File> xls;
        // The whole external storage tree is walked because only the file name is known.
        // Try-with-resources closes the directory stream that Files.walk opens.
        try (Stream<java.nio.file.Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            xls = files.map(java.nio.file.Path::toFile).filter(f -> f.getName().startsWith(name)).findFirst();
        }
        assertTrue(xls.isPresent());
        Sheet sheet = Workbook.getWorkbook(xls.get()).getSheet(0);
        // jxl cells are (column, row) from zero. Column 1 holds the header on row 2 and the plates
        // on rows 3 and 4; row 8 holds the "Total R$" label in column 0 and 200,00 in column 1.
        assertEquals("PLACA", sheet.getCell(1, 2).getContents());
        assertEquals("AAA1A11", sheet.getCell(1, 3).getContents());
        assertEquals("BBB2B22", sheet.getCell(1, 4).getContents());
        assertEquals("Total R$", sheet.getCell(0, 8).getContents());
        assertEquals("200,00", sheet.getCell(1, 8).getContents());
        // Exporting leaves the list screen open.
        assertFalse(open.isFinishing());
    }
}
