/*
 * Exercises the workshop budget flow end to end. A budget made through the form is stored under
 * orcamentos, printed on a paired printer, turned into a PDF and sent through a WhatsApp link.
 * From the list, a budget can be reprinted, edited, approved into the patio, scheduled, searched
 * or deleted. Each test starts from a signed-up main screen with services and products registered
 * through Workshop, then either drives the form with BudgetData or writes Budget objects straight
 * to the database with orcamento. Results are read back from the stored JSON through saved, from
 * the printer's bytes and from the intents the screens start.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.net.Uri;
import android.view.View;
import android.widget.TextView;


import com.google.firebase.database.DatabaseReference;
import com.mellatra.minhaoficinadigital.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.model.Budget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.BudgetData;
import testsupport.PrinterPairing;
import testsupport.Screens;
import testsupport.Workshop;

@RunWith(RobolectricTestRunner.class)
public class OrcamentosActivityTest {

    @Test
    public void newBudgetIsSavedValidNineDaysPrintedAndOpenedAsPdfForWhatsApp() throws Exception {
        // The printer is paired first, and this stream collects every byte sent to it, so budget
        // prints can be searched as text later.
        ByteArrayOutputStream impresso = PrinterPairing.pairAndSave(true);
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        // The service's 80 and the product's 30 are the amounts that reappear below as
        // valorEmServicos and valorEmProdutos.
        Workshop.service("Alinhamento", 80, 20);
        Workshop.product("Filtro", 30, 18, 10);

        CadastroActivity form = BudgetData.budget(principal, "ABC1D23", "Maria", "11987654321", "Filtro");

        JSONObject orcamentos = saved("orcamentos");
        String chave = orcamentos.keys().next();
        JSONObject orcamento = orcamentos.getJSONObject(chave);
        // The key is the generated id, a dash and the plate with a space inserted: a typed ABC1D23
        // is stored as "<id>-ABC 1D23".
        assertEquals(orcamento.getString("id") + "-ABC 1D23", chave);
        assertEquals("Maria", orcamento.getString("nomeCliente"));
        assertEquals("Alinhamento", orcamento.getString("servicos"));
        assertEquals(80, orcamento.getDouble("valorEmServicos"), 0);
        // The chosen product is listed by name followed by (1).
        assertEquals("Filtro(1)", orcamento.getString("produtos"));
        assertEquals(30, orcamento.getDouble("valorEmProdutos"), 0);
        // The expected validity is today plus nine days, formatted dd/MM/yyyy the same way the
        // stored validoAte string is.
        Calendar validade = Calendar.getInstance();
        validade.add(Calendar.DATE, 9);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(validade.getTime()), orcamento.getString("validoAte"));
        // ISO-8859-1 maps each byte to one character, so any printer bytes decode and the
        // plain-ASCII fragments below can be searched.
        String texto = new String(impresso.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(texto, texto.contains("-- Orcamento - "));
        assertTrue(texto, texto.contains("Maria"));
        assertTrue(texto, texto.contains("Filtro"));
        // Saving closes the form, and the next screen it started is the PDF viewer, whose file
        // must exist and be non-empty.
        assertTrue(form.isFinishing());
        PdfViewerActivity pdf = next(form, PdfViewerActivity.class);
        assertTrue(new File(pdf.filePath).length() > 0);
        Intent whatsApp = shadowOf(pdf).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // The viewer then starts WhatsApp with the typed number prefixed by Brazil's country code:
        // 11987654321 becomes phone=5511987654321.
        assertTrue(whatsApp.getDataString(), whatsApp.getDataString().startsWith("https://api.whatsapp.com/send?phone=5511987654321&text="));
    }

    @Test
    public void fromTheListABudgetIsPrintedSentAsPdfOrWhatsAppAndDeletedAfterConfirmation() throws Exception {
        ByteArrayOutputStream impresso = PrinterPairing.pairAndSave(true);
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        Workshop.product("Filtro", 30, 18, 10);
        BudgetData.budget(principal, "ABC1D23", "Maria", "11987654321", "Filtro");
        // Drops the print made when the budget was saved, so the checks below only see the reprint
        // from the list.
        impresso.reset();
        principal.ivOrcamentos.performClick();
        OrcamentosActivity lista = next(principal, OrcamentosActivity.class);
        View linha = row(lista.orcamentosList, 0);
        assertEquals("Cliente: Maria", ((TextView) linha.findViewById(R.id.tv_nome_cliente_orcamento)).getText().toString());

        linha.findViewById(R.id.bt_imprimir_orcamento).performClick();
        idle();
        String texto = new String(impresso.toByteArray(), StandardCharsets.ISO_8859_1);
        // The list's print shows the plate in its stored, spaced form.
        assertTrue(texto, texto.contains("Placa: ABC 1D23"));
        assertTrue(texto, texto.contains("Filtro"));
        // Printing from the list also starts a WhatsApp link to the client's number.
        Intent whatsApp = shadowOf(lista).getNextStartedActivity();
        assertTrue(whatsApp.getDataString(), whatsApp.getDataString().startsWith("https://api.whatsapp.com/send?phone=5511987654321&text="));

        linha.findViewById(R.id.bt_gerar_pdf).performClick();
        idle();
        assertTrue(new File(next(lista, PdfViewerActivity.class).filePath).length() > 0);

        linha.findViewById(R.id.bt_excluir_orcamento).performClick();
        idle();
        // Deletion waits for the positive button; only after it is pressed are both the stored
        // node and the list's rows gone.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(saved("orcamentos"));
        assertEquals(0, lista.orcamentosList.getAdapter().getCount());
    }

    @Test
    public void aBudgetWithoutProductsSentAfterOneWithProductsListsNoProducts() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        Workshop.product("Filtro", 30, 18, 10);
        BudgetData.budget(principal, "ABC1D23", "Maria", "11987654321", "Filtro");
        BudgetData.budget(principal, "XYZ9A88", "Bruno", "11912345678");
        principal.ivOrcamentos.performClick();
        OrcamentosActivity lista = next(principal, OrcamentosActivity.class);
        // The test does not assume which row comes first; it finds the row of the budget with
        // products by its plate.
        int maria = placa(lista, 0).equals("ABC 1D23") ? 0 : 1;

        row(lista.orcamentosList, maria).findViewById(R.id.bt_imprimir_orcamento).performClick();
        idle();
        // Cleared so the intent read below comes from the second print and not from the first.
        shadowOf(lista).clearNextStartedActivities();
        row(lista.orcamentosList, 1 - maria).findViewById(R.id.bt_imprimir_orcamento).performClick();
        idle();

        // The message body is the text query parameter of the WhatsApp link.
        String texto = Uri.parse(shadowOf(lista).getNextStartedActivity().getDataString()).getQueryParameter("text");
        assertTrue(texto, texto.contains("Bruno"));
        // The second budget has no products, so no product name from the earlier print may appear
        // in its message.
        assertFalse(texto, texto.contains("Filtro"));
    }

    @Test
    public void aServiceWhoseNameEndsALaterServiceNameIsSentWithEachService() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        Workshop.service("Cambagem e Alinhamento", 120, 30);
        Workshop.service("Lavagem", 40, 10);
        // The budget is written directly and its servicos string is then overwritten. Here
        // Alinhamento is also the ending of Cambagem e Alinhamento, so each name must still be
        // matched to its own price.
        orcamento("10001", "ABC 1D23", "Maria", "20250301080000");
        DatabaseReference orcamento = Workshop.node().child("orcamentos").child("10001-ABC 1D23");
        orcamento.child("servicos").setValue("Alinhamento, Cambagem e Alinhamento, Lavagem");
        // A phone number is needed for the print to start a WhatsApp link.
        orcamento.child("celularCliente").setValue("11987654321");
        principal.ivOrcamentos.performClick();
        OrcamentosActivity lista = next(principal, OrcamentosActivity.class);

        row(lista.orcamentosList, 0).findViewById(R.id.bt_imprimir_orcamento).performClick();
        idle();

        String texto = Uri.parse(shadowOf(lista).getNextStartedActivity().getDataString()).getQueryParameter("text");
        // Each service gets its own line as newline, name, two spaces, two dashes, two spaces and
        // the price with a decimal comma, for example 80 as 80,00.
        assertTrue(texto, texto.contains("\nAlinhamento  --  80,00"));
        assertTrue(texto, texto.contains("\nCambagem e Alinhamento  --  120,00"));
        assertTrue(texto, texto.contains("\nLavagem  --  40,00"));
    }

    @Test
    public void aBudgetWhoseServiceNameEndsALaterServiceNameIsSavedWithBothServicesPriced() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        Workshop.service("Cambagem e Alinhamento", 120, 30);
        principal.ivOrcamentos.performClick();
        OrcamentosActivity lista = next(principal, OrcamentosActivity.class);
        lista.fazerOrcamentoButton.performClick();
        CadastroActivity form = next(lista, CadastroActivity.class);
        form.placaInput.setText("ABC1D23");
        form.nomeLayout.getEditText().setText("Maria");
        form.celularLayout.getEditText().setText("11987654321");
        // Both overlapping names are chosen through the form's service picker.
        BudgetData.chooseServices(form, "Alinhamento", "Cambagem e Alinhamento");

        form.botaoEntrar.performClick();
        idle();

        JSONObject orcamentos = saved("orcamentos");
        JSONObject orcamento = orcamentos.getJSONObject(orcamentos.keys().next());
        assertEquals("Alinhamento, Cambagem e Alinhamento", orcamento.getString("servicos"));
        // The stored total adds both prices, 80 + 120 = 200, so neither service was dropped or
        // counted twice.
        assertEquals(200, orcamento.getDouble("valorEmServicos"), 0);
        // The form hands the message to the screen it starts as the mensagem extra.
        String texto = shadowOf(form).getNextStartedActivity().getStringExtra("mensagem");
        assertTrue(texto, texto.contains("\nAlinhamento  --  80,00"));
        assertTrue(texto, texto.contains("\nCambagem e Alinhamento  --  120,00"));
    }

    @Test
    public void editingABudgetRewritesItUnderItsKey() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        // The empty phone means this budget carries no client number.
        BudgetData.budget(principal, "ABC1D23", "Maria", "");
        // The key is read before editing so the record can be looked up under it afterwards.
        String chave = saved("orcamentos").keys().next();
        principal.ivOrcamentos.performClick();
        OrcamentosActivity lista = next(principal, OrcamentosActivity.class);

        row(lista.orcamentosList, 0).findViewById(R.id.bt_editar_orcamento).performClick();
        CadastroActivity form = next(lista, CadastroActivity.class);
        // The edit form comes back with the budget's services already selected.
        assertEquals("Alinhamento", form.selectedServicesText.getText().toString());
        form.nomeLayout.getEditText().setText("Maria Souza");
        form.botaoEntrar.performClick();
        idle();

        JSONObject orcamentos = saved("orcamentos");
        // Still a single record, now under the original key with the new name, so editing
        // overwrites the budget instead of adding one.
        assertEquals(1, orcamentos.length());
        assertEquals("Maria Souza", orcamentos.getJSONObject(chave).getString("nomeCliente"));
    }

    @Test
    public void approvingABudgetRegistersTheCarAndDeletesTheBudgetWhenAsked() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        BudgetData.budget(principal, "ABC1D23", "Maria", "11987654321");
        principal.ivOrcamentos.performClick();
        OrcamentosActivity lista = next(principal, OrcamentosActivity.class);

        row(lista.orcamentosList, 0).findViewById(R.id.bt_orcamento_aprovado).performClick();
        CadastroActivity form = next(lista, CadastroActivity.class);
        // Approving hands the budget to the entry form, prefilled with the client, and closes the
        // list.
        assertTrue(lista.isFinishing());
        assertEquals("Maria", form.nomeLayout.getEditText().getText().toString());
        form.botaoEntrar.performClick();
        idle();
        // Confirming the follow-up question deletes the budget, while the car is registered in the
        // patio under the spaced plate with the status Aguardando mecânico.
        Screens.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Aguardando mecânico", saved("patio", "ABC 1D23").getString("status"));
        assertNull(saved("orcamentos"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void schedulingABudgetOpensTheEntryFormInScheduleMode() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        BudgetData.budget(principal, "ABC1D23", "Maria", "11987654321");
        principal.ivOrcamentos.performClick();
        OrcamentosActivity lista = next(principal, OrcamentosActivity.class);

        row(lista.orcamentosList, 0).findViewById(R.id.iv_agendar_orcamento).performClick();
        CadastroActivity form = next(lista, CadastroActivity.class);

        // Scheduling opens the same entry form, but its main button reads Agendar, and the client
        // and services come prefilled.
        assertEquals("Agendar", form.botaoEntrar.getText().toString());
        assertEquals("Maria", form.nomeLayout.getEditText().getText().toString());
        assertEquals("Alinhamento", form.selectedServicesText.getText().toString());
    }

    @Test
    public void aBudgetWithoutPlateIsSavedUnderTheCodesPlaceholderPlate() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);

        BudgetData.budget(principal, "", "Maria", "");

        String chave = saved("orcamentos").keys().next();
        // With the plate left blank, the key ends in the placeholder plate AAA 0000 instead.
        assertTrue(chave, chave.endsWith("-AAA 0000"));
    }

    @Test
    public void answeringNoToTheDeleteQuestionKeepsTheApprovedBudget() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        BudgetData.budget(principal, "ABC1D23", "Maria", "");
        principal.ivOrcamentos.performClick();
        OrcamentosActivity lista = next(principal, OrcamentosActivity.class);
        row(lista.orcamentosList, 0).findViewById(R.id.bt_orcamento_aprovado).performClick();
        CadastroActivity form = next(lista, CadastroActivity.class);
        form.botaoEntrar.performClick();
        idle();

        // Answering no to the delete question keeps the budget, yet the car is still registered
        // and the form still closes.
        Screens.press(DialogInterface.BUTTON_NEGATIVE);

        assertNotNull(saved("orcamentos"));
        assertNotNull(saved("patio", "ABC 1D23"));
        assertTrue(form.isFinishing());
    }

    /**
     * Writes a Budget straight to the database, bypassing the form, under the same id-dash-plate
     * key the form uses; the plate is passed already spaced. dataOrdenacao is the value the list
     * order is checked against, and every budget gets the same single service at 80.
     */
    private static void orcamento(String id, String placa, String nome, String dataOrdenacao) {
        Budget b = new Budget();
        b.setId(id);
        b.setPlaca(placa);
        b.setNomeCliente(nome);
        b.setCelularCliente("");
        b.setTamanho("Pequeno");
        b.setServicos("Alinhamento");
        b.setValorEmServicos(80);
        b.setDataOrcamento(new Date());
        b.setDataOrdenacao(dataOrdenacao);
        b.setValidoAte("01/01/2030");
        Workshop.node().child("orcamentos").child(id + "-" + placa).setValue(b);
    }

    /**
     * Reads the plate of the Budget at a position of the list as currently shown, so positions
     * follow both the ordering and any active search.
     */
    private static String placa(OrcamentosActivity lista, int posicao) {
        return ((Budget) lista.orcamentosList.getItemAtPosition(posicao)).getPlaca();
    }

    @Test
    public void theListShowsTheNewestBudgetFirstAndSearchesByPlateClientOrNumber() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        orcamento("10001", "XYZ 9A88", "Bruno", "20250301080000");
        orcamento("20002", "ABC 1D23", "Ana", "20250310080000");
        orcamento("30003", "ABD 2E34", "Beatriz", "20250305080000");
        principal.ivOrcamentos.performClick();
        OrcamentosActivity lista = next(principal, OrcamentosActivity.class);

        // The budgets appear by dataOrdenacao, largest first: 20002, then 30003, then 10001.
        assertEquals("ABC 1D23", placa(lista, 0));
        assertEquals("ABD 2E34", placa(lista, 1));
        assertEquals("XYZ 9A88", placa(lista, 2));
        // Plate search for AB matches ABC 1D23 and ABD 2E34 but not XYZ 9A88.
        lista.pesquisarField.setText("AB");
        idle();
        assertEquals(2, lista.orcamentosList.getCount());
        lista.buscarPorClienteRadio.performClick();
        // Client search for Be leaves one budget, the one with plate ABD 2E34.
        lista.pesquisarField.setText("Be");
        idle();
        assertEquals(1, lista.orcamentosList.getCount());
        assertEquals("ABD 2E34", placa(lista, 0));
        lista.buscarPorCodigoRadio.performClick();
        // Code search for 1 matches only id 10001, since neither 20002 nor 30003 contains a 1.
        lista.pesquisarField.setText("1");
        idle();
        assertEquals(1, lista.orcamentosList.getCount());
        assertEquals("XYZ 9A88", placa(lista, 0));
    }
}
