/*
 * Tests the history screen reached from the admin settings menu, where a date search lists that
 * day's paid services or sales. The first test takes one paid service through every row action:
 * PDF sharing, a reprint to a paired printer with a message to the client, a payment form change,
 * and removal behind a three-digit code. The second test removes a sale the same way. The third
 * writes history nodes directly to check which node a searched date is read from. Each removal
 * must also clear the related cash entries.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.row;
import static testsupport.Workshop.saved;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DatabaseReference;
import com.mellatra.minhaoficinadigital.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.carro.dto.CarroDTO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.AdminData;
import testsupport.BudgetData;
import testsupport.PrinterPairing;
import testsupport.Screens;
import testsupport.Workshop;

@RunWith(RobolectricTestRunner.class)
public class HistoricoActivityTest {

    /**
     * Locale.ROOT keeps the digits plain ASCII whatever the default locale is.
     */
    private static final String HOJE = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(new Date());
    /**
     * substring(6) of a dd-MM-yyyy string is the four-digit year, so the node name is "historico"
     * followed by the year.
     */
    private static final String HISTORICO = "historico" + HOJE.substring(6);

    /** Answers the removal dialog with the code it shows, or with a wrong one. */
    private static void confirmarExclusao(boolean codigoCerto) {
        AlertDialog dialogo = Screens.dialog();
        String mensagem = Screens.message(dialogo);
        // The dialog's message carries the code to type back, and the regex pulls it out so the
        // test need not know how it is chosen.
        Matcher codigo = Pattern.compile("informe o número (\\d{3})").matcher(mensagem);
        assertTrue(mensagem, codigo.find());
        // The "x" prefix gives a wrong answer that still contains the right digits, so only an
        // exact match is accepted.
        Screens.field(dialogo).setText(codigoCerto ? codigo.group(1) : "x" + codigo.group(1));
        Screens.pressYes(dialogo);
    }

    @Test
    public void aDaysServiceIsSharedSentReprintedRepaidAndDeletedWithItsCode() throws Exception {
        // The printer is paired and saved before the main screen starts, and the returned stream
        // collects every byte sent to it.
        ByteArrayOutputStream impresso = PrinterPairing.pairAndSave(true);
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        BudgetData.enterAndPay(principal, "ABC1D23", "Maria", "11987654321");
        ConfiguracoesActivity config = AdminData.adminMenu(principal);
        config.historyButton.performClick();
        HistoricoActivity historico = next(config, HistoricoActivity.class);
        historico.searchButton.performClick();
        idle();
        View linha = row(historico.listView, 0);
        // The plate typed without a space is listed as "ABC 1D23".
        assertEquals("ABC 1D23", ((TextView) linha.findViewById(R.id.tv_placa_historico)).getText().toString());

        linha.findViewById(R.id.iv_compartilhar_pdf).performClick();
        idle();
        assertTrue(new File(next(historico, PdfViewerActivity.class).filePath).length() > 0);
        // The stream is cleared so the next check sees only the reprint's bytes.
        impresso.reset();
        linha.findViewById(R.id.iv_segunda_via).performClick();
        idle();
        // ISO-8859-1 maps each byte to one character, so the raw printer stream can be searched as
        // text.
        assertTrue(new String(impresso.toByteArray(), StandardCharsets.ISO_8859_1).contains("Comprovante de pagamento"));
        Intent whatsApp = shadowOf(historico).getNextStartedActivity();
        // The reprint also starts a message intent to the client's phone, with country code 55 put
        // before the 11 digits.
        assertTrue(whatsApp.getDataString(), whatsApp.getDataString().startsWith("https://api.whatsapp.com/send?phone=5511987654321&text="));

        linha.findViewById(R.id.iv_editar_forma_pagamento).performClick();
        AlertDialog forma = Screens.dialog();
        ((Spinner) forma.findViewById(R.id.sp_forma_pagamento)).setSelection(4);
        forma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        JSONObject dia = saved(HISTORICO, HOJE);
        // The new form must reach both the day's history and the car's history, each of which
        // holds just this visit.
        assertEquals("PIX", dia.getJSONObject(dia.keys().next()).getString("formaPagamento"));
        JSONObject visitas = saved("historicoCarros", "ABC 1D23");
        assertEquals("PIX", visitas.getJSONObject(visitas.keys().next()).getString("formaPagamento"));

        linha.findViewById(R.id.iv_remover_veiculo).performClick();
        confirmarExclusao(false);
        // A wrong code only shows a toast and leaves the history in place.
        assertEquals("Código incorreto", ShadowToast.getTextOfLatestToast());
        assertNotNull(saved(HISTORICO));
        linha.findViewById(R.id.iv_remover_veiculo).performClick();
        confirmarExclusao(true);
        // The right code removes the visit from the day's history, the car history and the cash
        // book. Since it was the only record, each node disappears.
        assertNull(saved(HISTORICO));
        assertNull(saved("historicoCarros"));
        assertNull(saved("caixa"));
        assertEquals(0, historico.listView.getAdapter().getCount());
    }

    @Test
    public void aDaysSaleIsListedAndDeletedWithItsCode() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.product("Óleo", 30, 18, 10);
        principal.ivVendas.performClick();
        VendaActivity venda = next(principal, VendaActivity.class);
        venda.quantidadeEditText.setText("2");
        venda.adicionarButton.performClick();
        idle();
        venda.finalizarButton.performClick();
        idle();
        ConfiguracoesActivity config = AdminData.adminMenu(principal);
        config.historyButton.performClick();
        // Here the history button first raises a dialog, and the negative answer still goes on to
        // the history screen.
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        HistoricoActivity historico = next(config, HistoricoActivity.class);
        historico.searchButton.performClick();
        idle();
        View linha = row(historico.listView, 0);
        // Two units at 30 each give R$ 60,00.
        assertEquals("R$ 60,00", ((TextView) linha.findViewById(R.id.tv_venda_valor)).getText().toString());

        linha.findViewById(R.id.iv_excluir_venda).performClick();
        confirmarExclusao(true);

        assertEquals("Venda removida", ShadowToast.getTextOfLatestToast());
        assertNull(saved("vendas"));
        assertNull(saved("caixa"));
        assertEquals(0, historico.listView.getAdapter().getCount());
    }

    /** A paid visit as the payment files it under a history node's day. */
    private static void visita(DatabaseReference historico, String dia, String placa) {
        CarroDTO carro = new CarroDTO();
        carro.setNumero("1");
        carro.setPlaca(placa);
        carro.setNomeCliente("Ana");
        carro.setCelularCliente("");
        carro.setServicos("Alinhamento");
        carro.setDataEntrada(new Date().toString());
        carro.setDataSaida(dia.replace('-', '/') + " - 10:00:00");
        carro.setPermanencia("01:00:00");
        carro.setFormaPagamento("Dinheiro");
        carro.setValorRecebido(80);
        historico.child(dia).child("1-" + placa).setValue(carro);
    }

    /**
     * The adapter's items are CarroDTO objects, so the plate is read from the item itself rather
     * than from the row view.
     */
    private static String placa(HistoricoActivity historico, int posicao) {
        return ((CarroDTO) historico.listView.getItemAtPosition(posicao)).getPlaca();
    }

    @Test
    public void daysUpTo2023AreReadFromThePlainHistoryNodeAndLaterOnesFromTheirYearsNode() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        DatabaseReference oficina = Workshop.node();
        // The same day is written with different plates under the plain node and under the year
        // node, so the plate listed shows which node was read.
        visita(oficina.child("historico"), "15-08-2023", "AAA 1111");
        visita(oficina.child("historico2023"), "15-08-2023", "ZZZ 9999");
        visita(oficina.child("historico2025"), "10-01-2025", "BBB 2222");
        ConfiguracoesActivity config = AdminData.adminMenu(principal);
        config.historyButton.performClick();
        HistoricoActivity historico = next(config, HistoricoActivity.class);

        historico.dateField.setText("15-08-2023");
        historico.searchButton.performClick();
        idle();
        // A day up to 2023 must come from the plain node and skip the year node's entry.
        assertEquals(1, historico.listView.getCount());
        assertEquals("AAA 1111", placa(historico, 0));
        historico.dateField.setText("10-01-2025");
        historico.searchButton.performClick();
        idle();
        assertEquals(1, historico.listView.getCount());
        assertEquals("BBB 2222", placa(historico, 0));
        // A two-digit year does not fit dd-MM-yyyy, so a toast is shown and no search runs.
        historico.dateField.setText("10-01-25");
        historico.searchButton.performClick();
        assertEquals("Informe uma data válida para consulta", ShadowToast.getTextOfLatestToast());
    }
}
