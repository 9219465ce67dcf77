/*
 * Robolectric tests of the PDF screen that the entry screen opens for a receipt. reciboDeEntrada
 * signs up, registers a service and enters a walk-in car whose client has a mobile phone, then
 * returns the intent the entry screen starts. The first test checks that setup opens WhatsApp with
 * the client's phone and the screen's message, and that the share menu sends the PDF file through
 * the FileProvider. The second test makes activity resolution strict, so WhatsApp cannot be found;
 * only a toast results and the screen stays open.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.mellatra.minhaoficinadigital.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testsupport.EntryData;
import testsupport.Screens;
import testsupport.Workshop;

/** The PDF of an entry receipt is shown, sent with its WhatsApp text and shared. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest {

    @Test
    public void sendsTheWhatsAppTextFirstThenSharesThePdfThroughTheFileProvider() throws Exception {
        PdfViewerActivity tela = Robolectric.buildActivity(PdfViewerActivity.class, reciboDeEntrada()).setup().get();

        // The WhatsApp intent is the first activity the screen starts during setup.
        Intent whatsapp = shadowOf(tela).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The phone typed as 11987654321 is sent with the 55 prefix.
        assertEquals("5511987654321", whatsapp.getData().getQueryParameter("phone"));
        assertEquals(tela.message, whatsapp.getData().getQueryParameter("text"));
        assertEquals("Lembre-se de adicionar o código QR à mensagem", ShadowToast.getTextOfLatestToast());

        shadowOf(tela).clickMenuItem(R.id.compartilhar_pdf);
        Intent chooser = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("application/pdf", envio.getType());
        Uri pdf = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        File arquivo = new File(tela.filePath);
        // The shared URI must be the FileProvider one for this authority. The first four bytes are
        // read as ISO-8859-1, so each byte is one character and a real PDF starts with "%PDF".
        assertEquals(FileProvider.getUriForFile(tela, "com.mellatra.minhaoficinadigital.fileprovider", arquivo), pdf);
        assertEquals("%PDF", new String(Arrays.copyOf(Files.readAllBytes(arquivo.toPath()), 4), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void withoutWhatsAppTheUserIsToldAndThePdfStillShows() throws Exception {
        Intent recibo = reciboDeEntrada();
        // Clears the activities started while building the receipt. checkActivities(true) makes
        // Robolectric throw when no activity resolves an intent, as happens with WhatsApp here.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        PdfViewerActivity tela = Robolectric.buildActivity(PdfViewerActivity.class, recibo).setup().get();

        assertEquals("Problema ao enviar mensagem", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tela).getNextStartedActivity());
        // The failed send does not close the screen, so the PDF stays on view.
        assertEquals(false, tela.isFinishing());
    }

    /** The entry screen's receipt of a walk-in car whose client has a mobile phone: the PDF screen it opens. */
    private static Intent reciboDeEntrada() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        CadastroActivity entrada = EntryData.entrada(abrir, false).get();
        EntryData.placa(entrada, "ABC1234");
        entrada.nomeLayout.getEditText().setText("Joao");
        entrada.celularLayout.getEditText().setText("11987654321");
        EntryData.servicos(entrada, 1);
        entrada.botaoEntrar.performClick();
        Screens.idle();
        // The intent that pressing the enter button starts is handed back unchanged for building
        // PdfViewerActivity.
        return shadowOf(entrada).getNextStartedActivity();
    }
}
