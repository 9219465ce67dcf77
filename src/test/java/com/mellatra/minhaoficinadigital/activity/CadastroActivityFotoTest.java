/*
 * Seeds a workshop with a camera app, one service and the entry and damage photo settings, then
 * drives the entry screen's camera and crop round trips under Robolectric. Each photo test answers
 * the capture intent with a generated picture of a given size and EXIF orientation, runs the crop
 * screen through the cortar helper, and checks the bitmap sizes and JPEG quality. Two tests then
 * save the entry and compare the uploaded file in workshop storage byte for byte with the cropped
 * bytes. The extrairPlaca tests check the static plate parser on plain text alone.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.mellatra.minhaoficinadigital.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import testsupport.CameraData;
import testsupport.EntryData;
import testsupport.Screens;
import testsupport.Workshop;

/**
 * The entry screen: the vehicle and damage photos (camera, upright
 * picture, crop, upload with the entry) and the plate read from the vehicle photo.
 */
@RunWith(RobolectricTestRunner.class)
public class CadastroActivityFotoTest {

    /**
     * Intent returned by the sign-up in the setup, reused to open each entry screen.
     */
    private Intent abrir;

    @Before
    public void oficina() throws Exception {
        abrir = Workshop.signUp();
        CameraData.cameraApp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        // PDF receipts are switched off so saving does not open the PDF viewer, while the two
        // photo settings make the camera buttons active.
        Workshop.setting("habilitarPDF", false);
        Workshop.setting("habilitarFotoEntrada", true);
        Workshop.setting("habilitarTirarFotoAvarias", true);
    }

    @Test
    public void theVehiclePhotoIsTurnedUprightCroppedAndUploadedWithTheEntry() throws Exception {
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        EntryData.placa(tela, "ABC1234");

        tela.findViewById(R.id.ib_tirar_foto_carro).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(200, camera.requestCode);
        Uri destino = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.mellatra.minhaoficinadigital.fileprovider", destino.getAuthority());
        // A 4000 x 3000 picture rotated 90 degrees: quartering gives 1000 x 750, and turning it
        // gives the 750 x 1000 checked below.
        CameraData.answerCamera(tela, camera.intent, tela.caminhoArquivo, 4000, 3000, ExifInterface.ORIENTATION_ROTATE_90);

        // A quarter of its size, turned by its EXIF orientation; the typed plate is not read again.
        assertEquals(750, tela.bitmapFoto.getWidth());
        assertEquals(1000, tela.bitmapFoto.getHeight());
        assertEquals("ABC1234", tela.placaInput.getText().toString());

        byte[] foto = cortar(tela, null);
        Bitmap cortada = BitmapFactory.decodeByteArray(foto, 0, foto.length);
        // The 3:4 window (562 x 750) of the 1000 x 750 picture, turned as the crop screen shows it.
        assertEquals(750, cortada.getWidth());
        assertEquals(562, cortada.getHeight());
        assertEquals(15, CameraData.jpegQuality(foto));

        EntryData.servicos(tela, 1);
        tela.botaoEntrar.performClick();
        Screens.idle();
        // The entry is stored under the plate with a space inserted, and its fotoEntrada flag
        // marks that a vehicle photo was taken.
        Map<?, ?> carro = (Map<?, ?>) Workshop.read("patio/ABC 1234");
        assertEquals(true, carro.get("fotoEntrada"));
        // The uploaded file name joins the entry id and the spaced plate, and it must hold exactly
        // the bytes the crop returned.
        assertArrayEquals(foto, Files.readAllBytes(guardada("patio/" + carro.get("id") + "-ABC 1234").toPath()));
    }

    @Test
    public void aDamagePhotoIsCroppedSquareAndUploadedAmongTheDamagePhotos() throws Exception {
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        EntryData.placa(tela, "ABC1D23");

        tela.fotoUmView.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(401, camera.requestCode);
        // A 400 x 300 picture with no rotation; the square crop keeps the shorter side, giving 300
        // x 300.
        CameraData.answerCamera(tela, camera.intent, tela.caminhoArquivo, 400, 300, ExifInterface.ORIENTATION_NORMAL);

        byte[] foto = cortar(tela, "um");
        Bitmap cortada = BitmapFactory.decodeByteArray(foto, 0, foto.length);
        assertEquals(300, cortada.getWidth());
        assertEquals(300, cortada.getHeight());
        assertEquals(20, CameraData.jpegQuality(foto));

        EntryData.servicos(tela, 1);
        tela.botaoEntrar.performClick();
        Screens.idle();
        Map<?, ?> carro = (Map<?, ?>) Workshop.read("patio/ABC 1D23");
        // fotosAvarias holds "1;" for the first damage slot, and the stored file name ends with
        // that same 1 after the spaced plate.
        assertEquals("1;", carro.get("fotosAvarias"));
        assertArrayEquals(foto, Files.readAllBytes(guardada("patio/avarias/" + carro.get("id") + "-ABC 1D231").toPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPlateNotTypedInFullIsReadFromThePhotoTurnedOnceAlsoInNativeGraphics() throws Exception {
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        // Two characters are not a full plate, so the screen tries to read the plate from the
        // photo after capture.
        EntryData.placa(tela, "AB");

        tela.findViewById(R.id.ib_tirar_foto_carro).performClick();
        CameraData.answerCamera(tela, shadowOf(tela).getNextStartedActivityForResult().intent, tela.caminhoArquivo, 400, 300,
                ExifInterface.ORIENTATION_ROTATE_90);

        // The text-recognition stand-in reads no text, so no plate is found in the photo.
        assertEquals("", tela.placaInput.getText().toString());
        // Turned once, the 400 x 300 picture becomes 300 x 400; turning it a second time would
        // bring it back to 400 x 300.
        assertEquals(300, tela.bitmapFoto.getWidth());
        assertEquals(400, tela.bitmapFoto.getHeight());
        byte[] foto = cortar(tela, null);
        Bitmap cortada = BitmapFactory.decodeByteArray(foto, 0, foto.length);
        // The 3:4 window (225 x 300) of the picture, turned as the crop screen shows it.
        assertEquals(300, cortada.getWidth());
        assertEquals(225, cortada.getHeight());
    }

    @Test
    public void extrairPlacaFindsAnOldOrMercosulPlateInTheReadText() {
        // The old format is three letters and four digits; the Mercosul format is three letters, a
        // digit, a letter and two digits. Dashes, spaces and other lines are tolerated, and each
        // result has one space after the letters.
        assertEquals("ABC 1234", CadastroActivity.extrairPlaca(null, "ABC1234"));
        assertEquals("ABC 1D23", CadastroActivity.extrairPlaca(null, "BRASIL\nABC-1D23"));
        assertEquals("ABC 1234", CadastroActivity.extrairPlaca(null, "SAO PAULO - SP\nABC 1234"));
        assertEquals("ABC 1D23", CadastroActivity.extrairPlaca(null, "MERCOSUL BR\nABC1D23"));
    }

    @Test
    public void extrairPlacaFindsNothingInTextWithoutAPlate() {
        assertEquals("", CadastroActivity.extrairPlaca(null, ""));
        // Six characters, lowercase letters, a digit among the letters and a letter in the last
        // two places each fail both formats.
        assertEquals("", CadastroActivity.extrairPlaca(null, "ABC123"));
        assertEquals("", CadastroActivity.extrairPlaca(null, "abc1234"));
        assertEquals("", CadastroActivity.extrairPlaca(null, "AB1C234"));
        assertEquals("", CadastroActivity.extrairPlaca(null, "ABC12D3"));
    }

    /** The crop screen that the entry screen opened crops; its bytes go back to the entry screen. */
    private static byte[] cortar(CadastroActivity tela, String avaria) {
        // Checks that the entry screen asked for the crop screen with request code 300, the photo
        // path and the damage slot, which is null for the vehicle photo and "um" for the first
        // damage photo.
        ShadowActivity.IntentForResult corte = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(CortarImagemActivity.class.getName(), corte.intent.getComponent().getClassName());
        assertEquals(300, corte.requestCode);
        assertEquals(tela.caminhoArquivo, corte.intent.getStringExtra("file"));
        assertEquals(avaria, corte.intent.getStringExtra("fotoAvaria"));
        CortarImagemActivity cortar = Robolectric.buildActivity(CortarImagemActivity.class, corte.intent).setup().get();
        // Calling statusCropImage with a null view runs the crop as the button would, leaving
        // RESULT_OK and the cropped bytes in fotoCortada.
        cortar.statusCropImage(null);
        assertEquals(Activity.RESULT_OK, shadowOf(cortar).getResultCode());
        Intent resultado = shadowOf(cortar).getResultIntent();
        // Feeding the result back makes the entry screen keep those bytes, which it uploads when
        // the entry is saved.
        shadowOf(tela).receiveResult(corte.intent, Activity.RESULT_OK, resultado);
        Screens.idle();
        return resultado.getByteArrayExtra("fotoCortada");
    }

    /** A file in the workshop's storage. */
    private static File guardada(String caminho) {
        // Workshop storage sits under the app.data system property, in a folder named by the
        // workshop key.
        return new File(System.getProperty("app.data"), "storage/oficinas/" + Workshop.key + "/" + caminho);
    }
}
