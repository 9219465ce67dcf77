/*
 * Robolectric tests of the workshop logo screen UploadImageActivity, reached from the admin menu
 * through OutrasConfiguracoesActivity. chosenAndCropped plays the gallery and crop steps by hand:
 * it writes a small PNG, returns it as the chooser's result, runs CortarImagemActivity on the
 * intent the logo screen started, and hands the crop result back. The tests then upload and check
 * the stored file, the configuracoes/temLogotipo flag, the main screen's logo and
 * AppSettings.logo. They do this after a success, a removal and a failed write.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AdminData.adminMenu;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.start;
import static testsupport.Screens.started;
import static testsupport.Workshop.node;
import static testsupport.Workshop.read;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.config.DatabasePaths;
import app.settings.AppSettings;
import testsupport.Screens;
import testsupport.Workshop;

/** The workshop's logo: chosen, cropped, uploaded to storage, shown on the main screen, removed. */
@RunWith(RobolectricTestRunner.class)
public class UploadImageActivityTest {

    /**
     * Storage objects land as files under the folder named by the app.data system property, below
     * the establishment id.
     */
    private static File storedLogo() {
        return new File(System.getProperty("app.data"), "storage/imagens/" + DatabasePaths.establishmentId + "/logotipo");
    }

    /** From the other-settings screen: the logo button, a gallery image chosen and cropped. */
    private static UploadImageActivity chosenAndCropped(ActivityPrincipal principal) throws Exception {
        ConfiguracoesActivity menu = adminMenu(principal);
        menu.otherSettingsButton.performClick();
        OutrasConfiguracoesActivity outras = next(menu, OutrasConfiguracoesActivity.class);
        outras.logoButton.performClick();
        UploadImageActivity tela = next(outras, UploadImageActivity.class);

        tela.botaoEscolher.performClick();
        Intent galeria = started(tela);
        assertEquals(Intent.ACTION_CHOOSER, galeria.getAction());
        File imagem = new File(System.getProperty("app.data"), "galeria.png");
        // The image is a real 40 by 30 PNG file, so the URI returned to the logo screen points at
        // readable image data.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(imagem)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(tela).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagem)));
        Intent corte = started(tela);
        // Robolectric does not start the crop screen, so it is built from the intent the logo
        // screen started. After statusCropImage(null), its result code and data are passed back on
        // the next line.
        CortarImagemActivity cortar = start(CortarImagemActivity.class, corte);
        cortar.statusCropImage(null);
        shadowOf(tela).receiveResult(corte, shadowOf(cortar).getResultCode(), shadowOf(cortar).getResultIntent());
        return tela;
    }

    @Test
    public void aCroppedImageIsUploadedMarkedAndShownOnTheMainScreenThenRemoved() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        UploadImageActivity tela = chosenAndCropped(principal);

        tela.botaoEnviar.performClick();
        Dialog progresso = ShadowDialog.getLatestDialog();
        assertTrue(progresso.isShowing());
        // The dialog is showing before the upload runs. idle lets the upload finish, which leaves
        // the message at 100% and the dialog closed.
        idle();
        assertEquals("Enviando... 100%", shadowOf((ProgressDialog) progresso).getMessage().toString());
        assertFalse(progresso.isShowing());
        assertEquals("Envio de arquivo concluído", ShadowToast.getTextOfLatestToast());
        // The stored file has exactly as many bytes as bytesLogotipo.
        assertEquals(tela.bytesLogotipo.length, storedLogo().length());
        assertEquals("SIM", read(node("configuracoes", "temLogotipo"), String.class));
        // The main screen shows the very Bitmap that the logo screen holds, not a copy.
        assertSame(tela.logotipo, ((BitmapDrawable) principal.ivCaixaLogo.getDrawable()).getBitmap());

        tela.botaoRemover.performClick();
        // The removal happens only after the confirmation dialog's positive button is pressed.
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Logotipo removido", ShadowToast.getTextOfLatestToast());
        assertFalse(storedLogo().exists());
        assertEquals("NAO", read(node("configuracoes", "temLogotipo"), String.class));
        assertNull(AppSettings.logo);
    }

    @Test
    public void aFailedUploadSaysSoAndLeavesTheWorkshopWithoutLogo() throws Exception {
        UploadImageActivity tela = chosenAndCropped(Workshop.signedUpMainScreen());
        // Storage cannot write the object: its place is taken by a folder.
        assertTrue(storedLogo().mkdirs());

        tela.botaoEnviar.performClick();
        Dialog progresso = ShadowDialog.getLatestDialog();
        idle();
        // A failure closes the progress dialog too, and leaves temLogotipo at NAO with no logo in
        // AppSettings.
        assertFalse(progresso.isShowing());
        assertEquals("Falha no envio do arquivo", ShadowToast.getTextOfLatestToast());
        assertEquals("NAO", read(node("configuracoes", "temLogotipo"), String.class));
        assertNull(AppSettings.logo);
    }
}
