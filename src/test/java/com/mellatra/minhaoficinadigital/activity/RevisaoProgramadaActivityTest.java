/*
 * Robolectric tests of the scheduled-revision flow. They cover creating a revision through the
 * entry form, the form's validation, the list screen's print, PDF, WhatsApp, renew and delete
 * buttons, and approval turning a revision into a pátio entry. Each test starts from a signed-up
 * main screen with one registered service, then drives the screens and checks the stored
 * "revisaoProgramada" node. When a test needs printer output, the bytes come from the stream that
 * PrinterPairing.pairAndSave returns.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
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


import com.mellatra.minhaoficinadigital.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.BudgetData;
import testsupport.PrinterPairing;
import testsupport.Screens;
import testsupport.Workshop;

@RunWith(RobolectricTestRunner.class)
public class RevisaoProgramadaActivityTest {

    /**
     * Formats today plus the given number of days as dd/MM/yyyy with Locale.ROOT, the same form as
     * the stored dates; for example 180 gives the date six 30-day months ahead.
     */
    private static String daquiA(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dias);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(c.getTime());
    }

    @Test
    public void newRevisionIsSavedDueAfterItsPeriodPrintedAndSentAsReminder() throws Exception {
        ByteArrayOutputStream impresso = PrinterPairing.pairAndSave(true);
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);

        // With the last argument 5 the saved period is "6 meses", and the assertions below expect
        // the due date 180 days from today.
        CadastroActivity form = BudgetData.revision(principal, "ABC1D23", "Maria", "11987654321", 5);

        JSONObject revisoes = saved("revisaoProgramada");
        // Only one revision exists, so the first key is it. The key is its id, a dash and the
        // plate in spaced form: ABC1D23 is stored as "ABC 1D23".
        String chave = revisoes.keys().next();
        JSONObject revisao = revisoes.getJSONObject(chave);
        assertEquals(revisao.getString("id") + "-ABC 1D23", chave);
        assertEquals("6 meses", revisao.getString("periodoAgendamento"));
        assertEquals(daquiA(180), revisao.getString("dataAgendada"));
        assertEquals("(11) 98765-4321", revisao.getString("celularCliente"));
        // ISO-8859-1 maps each printed byte to one character, so the client name can be searched
        // in the printer output as plain text.
        String texto = new String(impresso.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(texto, texto.contains("Maria"));
        assertTrue(form.isFinishing());
        // After saving, the form finishes and a PDF viewer opens on a non-empty file. The viewer
        // then starts the WhatsApp send link, with 55 put in front of the digits-only phone
        // number.
        PdfViewerActivity pdf = next(form, PdfViewerActivity.class);
        assertTrue(new File(pdf.filePath).length() > 0);
        Intent whatsApp = shadowOf(pdf).getNextStartedActivity();
        assertTrue(whatsApp.getDataString(), whatsApp.getDataString().startsWith("https://api.whatsapp.com/send?phone=5511987654321&text="));
    }

    @Test
    public void aRevisionNeedsAPhoneAndAPeriod() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        CadastroActivity form = BudgetData.revisionForm(principal, "ABC1D23", "Maria", "1198765");

        // The first click has a short phone and no period, and only the phone message shows. Once
        // the phone is fixed the period message shows. Clearing the plate then gives the plate
        // message even though the period is still missing, so an empty plate is reported before
        // the period. No attempt saves anything.
        form.botaoEntrar.performClick();
        idle();
        assertEquals("É preciso informar o número de celular do cliente", ShadowToast.getTextOfLatestToast());
        form.celularLayout.getEditText().setText("11987654321");
        form.botaoEntrar.performClick();
        idle();
        assertEquals("Escolha o período até a próxima revisão", ShadowToast.getTextOfLatestToast());
        form.placaInput.setText("");
        form.botaoEntrar.performClick();
        idle();
        assertEquals("Informe uma placa válida", ShadowToast.getTextOfLatestToast());
        assertNull(saved("revisaoProgramada"));
    }

    @Test
    public void fromTheListARevisionIsPrintedSentRenewedAndDeleted() throws Exception {
        ByteArrayOutputStream impresso = PrinterPairing.pairAndSave(true);
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        BudgetData.revision(principal, "ABC1D23", "Maria", "11987654321", 2);
        // Drops the bytes printed when the revision was created, so the check below sees only the
        // list's reprint.
        impresso.reset();
        principal.ivRevisaoProgramada.performClick();
        RevisaoProgramadaActivity lista = next(principal, RevisaoProgramadaActivity.class);
        View linha = row(lista.lv_revisoes_programadas, 0);

        linha.findViewById(R.id.bt_imprimir_revisao_programada).performClick();
        idle();
        assertTrue(new String(impresso.toByteArray(), StandardCharsets.ISO_8859_1).contains("ABC 1D23"));
        // Discards the activities started while the revision was created, so next() finds the
        // viewer that the PDF button opens.
        shadowOf(lista).clearNextStartedActivities();
        linha.findViewById(R.id.bt_gerar_pdf).performClick();
        idle();
        assertTrue(new File(next(lista, PdfViewerActivity.class).filePath).length() > 0);
        linha.findViewById(R.id.bt_enviar_whatsapp).performClick();
        idle();
        Intent whatsApp = shadowOf(lista).getNextStartedActivity();
        assertTrue(whatsApp.getDataString(), whatsApp.getDataString().startsWith("https://api.whatsapp.com/send?phone=5511987654321&text="));

        // Renewal needs a confirming dialog. Afterwards dataDoAgendamento is 30 days from today
        // and dataAgendada is 60 days from today, so the due date stays 30 days after the new
        // schedule date.
        linha.findViewById(R.id.bt_renovar_revisao_programada).performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        JSONObject revisao = saved("revisaoProgramada");
        revisao = revisao.getJSONObject(revisao.keys().next());
        assertEquals(daquiA(60), revisao.getString("dataAgendada"));
        assertEquals(daquiA(30), revisao.getString("dataDoAgendamento"));

        // The row is looked up again before deleting. Deleting also needs a confirmation, and
        // afterwards the whole node is gone because it held only this revision.
        row(lista.lv_revisoes_programadas, 0).findViewById(R.id.bt_excluir_revisao_programada).performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(saved("revisaoProgramada"));
    }

    @Test
    public void approvingARevisionRegistersTheCarAndDeletesTheRevisionWhenAsked() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        BudgetData.revision(principal, "ABC1D23", "Maria", "11987654321", 2);
        principal.ivRevisaoProgramada.performClick();
        RevisaoProgramadaActivity lista = next(principal, RevisaoProgramadaActivity.class);

        // Approval opens the entry form with the revision's service already selected. Saving and
        // confirming the dialog stores the car in the pátio under the spaced plate and removes the
        // revision.
        row(lista.lv_revisoes_programadas, 0).findViewById(R.id.bt_revisao_programada_aprovada).performClick();
        CadastroActivity form = next(lista, CadastroActivity.class);
        assertEquals("Alinhamento", form.selectedServicesText.getText().toString());
        form.botaoEntrar.performClick();
        idle();
        Screens.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Maria", saved("patio", "ABC 1D23").getString("nomeCliente"));
        assertNull(saved("revisaoProgramada"));
        assertTrue(form.isFinishing());
    }
}
