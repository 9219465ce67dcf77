/*
 * Before each test a car ABC1D23 with id 7, value 120 and 30 in products enters the patio. ler
 * taps ivSaida, checks that the scan intent asks for QR_CODE, and returns the given text as the
 * scan result. It then gives back whatever activity the main screen starts next. Only the exact
 * "numero/placa" of a car in the patio opens SaidaActivity. Any other code, or a cancelled scan,
 * gives a toast instead.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainScreenData.carro;
import static testsupport.PatioData.enter;
import static testsupport.Screens.idle;
import static testsupport.Workshop.mainScreen;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.carro.dto.CarroDTO;
import app.model.CarRecord;
import testsupport.MainScreenData;

/** The exit icon scans the ticket's QR code ("numero/placa") and opens the exit with that car. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPrincipalLeituraQrTest {

    private ActivityPrincipal tela;

    @Before
    public void novaOficina() throws Exception {
        MainScreenData.oficinaCentro();
        CarRecord carro = carro("ABC1D23", "Pequeno", 120);
        carro.setId("7");
        carro.setValorEmProdutos(30);
        // Stored after the id and product value are set, so both are part of the patio record.
        enter(carro);
        tela = mainScreen().get();
    }

    @Test
    public void aTicketsCodeOpensTheExitWithItsCar() {
        Intent saida = ler("7/ABC1D23");

        assertEquals(SaidaActivity.class.getName(), saida.getComponent().getClassName());
        // The car travels to the exit as the CarroDTO parcelable extra "carroRegistro".
        CarroDTO carro = saida.getParcelableExtra("carroRegistro");
        assertEquals("7", carro.getNumero());
        assertEquals("ABC1D23", carro.getPlaca());
        assertEquals("Pequeno", carro.getTamanho());
        // 150 is the 120 given to carro plus the 30 in products.
        assertEquals(150.0, carro.getValorTotal(), 0.001);
        // Building SaidaActivity from that intent shows the exit screen reads the extra.
        SaidaActivity telaSaida = Robolectric.buildActivity(SaidaActivity.class, saida).setup().get();
        assertEquals("ABC1D23", telaSaida.tvPlaca.getText().toString());
    }

    @Test
    public void aCarNotInThePatioIsReported() {
        assertNull(ler("8/XYZ9A99"));
        assertEquals("Este carro não está na oficina", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTicketOfAnotherStayOfTheSamePlateIsReported() {
        // Same plate, but number 3 does not match the stay numbered 7.
        assertNull(ler("3/ABC1D23"));
        assertEquals("Este carro não está na oficina", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeWithTheBarePlateIsReported() {
        // Without the "numero/" part the code matches nothing.
        assertNull(ler("ABC1D23"));
        assertEquals("Este carro não está na oficina", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedScanIsReported() {
        tela.ivSaida.performClick();
        Intent scan = shadowOf(tela).getNextStartedActivity();

        // RESULT_CANCELED reaches the screen the same way a real scan screen closed without
        // reading would.
        shadowOf(tela).receiveResult(scan, Activity.RESULT_CANCELED, new Intent());
        idle();

        assertEquals("Leitura de QR Code cancelada", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the exit icon and has the scan screen return the text; the screen the app opens, if any. */
    private Intent ler(String texto) {
        tela.ivSaida.performClick();
        Intent scan = shadowOf(tela).getNextStartedActivity();
        assertEquals("QR_CODE", scan.getStringExtra(Intents.Scan.FORMATS));

        shadowOf(tela).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, texto));
        idle();
        // Null when the code matched no car and only a toast was shown.
        return shadowOf(tela).getNextStartedActivity();
    }
}
