/*
 * Writes a 400 x 300 JPEG to a temporary file and opens the crop screen on it through the file
 * extra. After each rotate menu click, it has the screen finish a crop and decodes the returned
 * bytes to read the picture's size.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mellatra.minhaoficinadigital.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crop screen's rotate menu turns the picture before it is cropped. */
@RunWith(RobolectricTestRunner.class)
public class CortarImagemActivityTest {

    @Test
    public void rotateRightAndLeftTurnThePictureThatIsCropped() throws Exception {
        File foto = Files.createTempFile("foto", ".jpg").toFile();
        try (FileOutputStream out = new FileOutputStream(foto)) {
            // A blank bitmap compressed at quality 90 is enough, since only the dimensions are
            // checked.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CortarImagemActivity.class).putExtra("file", foto.getPath());
        CortarImagemActivity tela = Robolectric.buildActivity(CortarImagemActivity.class, intent).setup().get();

        // Upright, the 3:4 window of the 400 x 300 picture is 225 x 300, turned as shown (90°).
        assertEquals("300x225", cortada(tela));
        // After a right turn the crop comes back as 400x300, and a left turn restores 300x225.
        shadowOf(tela).clickMenuItem(R.id.girar_direita);
        assertEquals("400x300", cortada(tela));
        shadowOf(tela).clickMenuItem(R.id.girar_esquerda);
        assertEquals("300x225", cortada(tela));
    }

    /** The size of the picture that the crop would return now. */
    private static String cortada(CortarImagemActivity tela) {
        // Passing null is enough here for the screen to put the cropped bytes under fotoCortada in
        // its result intent.
        tela.statusCropImage(null);
        byte[] bytes = shadowOf(tela).getResultIntent().getByteArrayExtra("fotoCortada");
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
