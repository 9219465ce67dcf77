/*
 * These tests capture everything the app sends to a paired Bluetooth printer and check three
 * things. An entry ticket starts with ESC @ and carries the header, plate, client, number,
 * services and value, plus a raster QR code of "number/plate". With no printer address saved, the
 * user gets a toast and nothing is sent. The daily report screen prints a saved exit record when
 * its print switch is on. A helper, lerQrCode, decodes the first raster image in the captured
 * bytes.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.carro.dto.CarroDTO;
import app.settings.AppSettings;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.DataFolder;
import testsupport.PrinterPairing;

/** The printer is a paired Bluetooth device; what the app sends lands in its socket's stream. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrinterTest {

    /**
     * Receives every byte written to the printer socket; its size and contents are what the tests
     * assert.
     */
    private ByteArrayOutputStream impresso;
    private Activity tela;

    @Before
    public void pairedPrinter() throws Exception {
        DataFolder.fresh();
        impresso = PrinterPairing.pair(true);
        AppSettings.logoMode = "Imprimir nome";
        AppSettings.establishmentName = "Oficina Centro";
        // Turning this on makes the "Cliente:" line appear on the ticket.
        AppSettings.showClientName = true;
        tela = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void entryTicketGoesToTheSavedPrinterWithItsQrCode() throws Exception {
        // Saving the paired device's address under this key is what lets printing proceed; the
        // second test leaves it unset.
        new SessaoPreferences(tela).editor.putString(FileExport.CHAVE_ENDERECO_IMPRESSORA, PrinterPairing.ADDRESS).commit();

        imprimirTicketDeEntrada();

        byte[] bytes = impresso.toByteArray();
        // ISO-8859-1 maps each byte to one char, so control codes and image bytes survive. The
        // text shows the client and "Servico" without accents even though the input name has one.
        String texto = new String(bytes, StandardCharsets.ISO_8859_1);
        // ESC @ initialises the printer before anything else is sent.
        assertTrue(texto.startsWith("\u001b@"));
        assertTrue(texto, texto.contains(">> Oficina Centro <<\n"));
        assertTrue(texto, texto.contains("Placa: ABC1D23\n"));
        assertTrue(texto, texto.contains("Cliente: Joao da Silva\n"));
        assertTrue(texto, texto.contains("Numero: 7\n"));
        assertTrue(texto, texto.contains("Servico(s): Lavagem, Polimento.\n"));
        // A value of 80.0 prints with a comma decimal as "R$ 80,00".
        assertTrue(texto, texto.contains("Valor em servicos: R$ 80,00\n"));
        // The QR code holds the ticket number and the plate joined by "/".
        assertEquals("7/ABC1D23", lerQrCode(bytes));
    }

    @Test
    public void withNoPrinterSavedTheUserIsToldAndNothingIsSent() {
        imprimirTicketDeEntrada();

        assertEquals("Impressora Bluetooth n\u00e3o configurada", ShadowToast.getTextOfLatestToast());
        // Zero bytes sent proves the ticket was dropped, not just the toast raised.
        assertEquals(0, impresso.size());
    }

    @Test
    public void dailyReportTextGoesToThePrinterWhenAsked() throws Exception {
        new SessaoPreferences(tela).editor.putString(FileExport.CHAVE_ENDERECO_IMPRESSORA, PrinterPairing.ADDRESS).commit();
        // The establishment key must match the first segment of the seeded history path, or the
        // report finds no record.
        DatabasePaths.establishmentId = "Centro-12";
        AppSettings.printerEnabled = true;
        AppSettings.showServiceEmployee = false;
        AppState.agreementsEnabled = false;
        Map<String, Object> carro = new HashMap<>();
        carro.put("placa", "ABC1D23");
        carro.put("tamanho", "Pequeno");
        carro.put("servicos", "Lavagem");
        carro.put("valorRecebido", 100.0);
        carro.put("formaPagamento", "Dinheiro");
        carro.put("permanencia", "02:00:00");
        carro.put("dataEntrada", "05/03/2024 - 08:00:00");
        carro.put("dataSaida", "05/03/2024 - 10:00:00");
        // The record sits under historico<year>/<dd-MM-yyyy>/<id>, the layout the daily report
        // reads for the chosen day.
        FirebaseDatabase.getInstance().getReference().child("Centro-12/historico2024/05-03-2024/c1").setValue(carro);
        RelatorioActivity relatorio = Robolectric.buildActivity(RelatorioActivity.class).setup().get();
        // onCreate connects to the printer on a thread of its own: wait for it as the user would.
        for (int espera = 0; espera < 400 && !FileExport.isConnected(); espera++) {
            Thread.sleep(50);
        }

        // Date picker months are zero-based, so month 2 is the third month, matching the seeded
        // day.
        relatorio.dateListenerDiario.onDateSet(null, 2024, 2, 5);
        relatorio.switchImprimirDiario.performClick();
        relatorio.btnGerarDiario.performClick();
        // Runs the callbacks posted to the main looper, so the report has been built and sent
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        String texto = impresso.toString("ISO-8859-1");
        assertTrue(texto, texto.startsWith("\u001b@\n*****************************\n****** Relatorio Diario *****"));
        assertTrue(texto, texto.contains("\nPlaca:       ABC1D23  Veiculo:   Pequeno\n"));
        // The report writes "RS" rather than "R$" and ends with blank lines.
        assertTrue(texto, texto.contains("\nEm especie: RS 100,00\n") && texto.endsWith("\n\n\n"));
        // The print switch is back off once the report has been printed.
        assertFalse(relatorio.switchImprimirDiario.isChecked());
    }

    /** What the entry screen does once an entry is saved (SaidaEntradaConfirmListener). */
    private void imprimirTicketDeEntrada() {
        FileExport.init(tela, tela);
        // The export folder is created when missing, as the entry screen does before printing.
        if (!FileExport.verificarPasta()) {
            FileExport.criarPasta();
        }
        CarroDTO carro = new CarroDTO();
        carro.setNumero("7");
        carro.setPlaca("ABC1D23");
        carro.setNomeCliente("Jo\u00e3o da Silva");
        carro.setServicos("Lavagem, Polimento");
        carro.setValorEmServicos(80.0);
        ReceiptPrinter.printServiceOrder(carro, null, new Date(), new ArrayList<>());
    }

    /** Reads back the first ESC/POS raster image (GS v 0) as a QR code. */
    private static String lerQrCode(byte[] bytes) throws Exception {
        int inicio = 0;
        // Scans for GS v 0; if no raster image was sent the scan runs off the array and throws.
        while (!(bytes[inicio] == 0x1D && bytes[inicio + 1] == 0x76 && bytes[inicio + 2] == 0x30)) {
            inicio++;
        }
        // Width in bytes and height are little-endian pairs after the mode byte. For example, 0x03
        // 0x00 gives 3 bytes, so largura = 24 pixels.
        int porLinha = (bytes[inicio + 4] & 0xFF) | (bytes[inicio + 5] & 0xFF) << 8;
        int altura = (bytes[inicio + 6] & 0xFF) | (bytes[inicio + 7] & 0xFF) << 8;
        int largura = porLinha * 8;
        int[] pixels = new int[largura * altura];
        for (int y = 0; y < altura; y++) {
            for (int x = 0; x < largura; x++) {
                // Each byte holds 8 pixels with the most significant bit leftmost. For x = 10,
                // byte x/8 = 1 and the mask is 0x80 >> 2 = 0x20; a set bit is black.
                boolean preto = (bytes[inicio + 8 + y * porLinha + x / 8] & (0x80 >> (x % 8))) != 0;
                pixels[y * largura + x] = preto ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        RGBLuminanceSource imagem = new RGBLuminanceSource(largura, altura, pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(imagem))).getText();
    }
}
