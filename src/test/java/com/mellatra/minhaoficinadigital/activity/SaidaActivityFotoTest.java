/*
 * Checks that, on the exit screen, both the entry photo and a damage photo open in a dialog whose
 * title names the photo and whose content is the large image view. The car is marked as having an
 * entry photo and damage photo 2. SaidaActivityTest.exit turns on both photo settings before the
 * screen opens.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static testsupport.PatioData.daysFromNow;
import static testsupport.Screens.idle;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellatra.minhaoficinadigital.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.CarRecord;
import testsupport.PatioData;
import testsupport.Screens;

/** A photo saved at the entry opens large from the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class SaidaActivityFotoTest {

    @Test
    public void theVehiclePhotoAndADamagePhotoOpenLarge() {
        CarRecord carro = PatioData.walkIn("AAA1A11", "1", "Ana", "11999998888", "Troca de óleo", 120.0, daysFromNow(0, 0, 1));
        carro.setFotoEntrada(true);
        carro.setFotosAvarias("2;");
        // The damage list "2;" gives slot 2 a photo, and that is why the fotoAvaria2 button opens
        // one titled "Imagem 2".
        SaidaActivity saida = SaidaActivityTest.exit(carro, "habilitarFotoEntrada", true, "habilitarTirarFotoAvarias", true);

        saida.ivFotoCarro.performClick();
        idle();
        assertShowsLarge(saida, "Placa: AAA1A11");

        saida.fotoAvaria2.performClick();
        idle();
        assertShowsLarge(saida, "Imagem 2 - AAA1A11");
    }

    /** The dialog shown last is titled so and holds the large image view that the photo loads into. */
    private static void assertShowsLarge(SaidaActivity saida, String titulo) {
        // The title is read through appcompat's alertTitle id. assertSame checks that the dialog
        // holds the screen's own ivDetalheAvaria view itself, not an equal view.
        AlertDialog dialogo = Screens.dialog();
        assertEquals(titulo, ((TextView) dialogo.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertSame(saida.ivDetalheAvaria, dialogo.findViewById(R.id.iv));
    }
}
