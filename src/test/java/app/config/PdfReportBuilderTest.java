/*
 * These tests check the sale receipt that PdfReportBuilder writes to the app's "Vendas" export
 * folder. A saved receipt must show the header name, the client, each line's quantity and unit
 * price, the discount and the net total. It must then be offered for sharing through a chooser
 * with a FileProvider content URI. When that folder cannot be written, the user gets a toast and
 * nothing is shared.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.carro.dto.ProdutoImprimir;
import app.model.DirectSale;
import app.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.DataFolder;

@RunWith(RobolectricTestRunner.class)
public class PdfReportBuilderTest {

    @Before
    public void plainHeader() throws Exception {
        // In this logo mode the header prints the establishment name, which the first test looks
        // for in the PDF text.
        AppSettings.logoMode = "Imprimir nome";
        AppSettings.establishmentName = "Oficina Centro";
        // Resets the storage roots that DataFolder keeps between tests, so a folder blocked in one
        // test does not leak into the next.
        DataFolder.forgetStorageRoots();
    }

    @Test
    public void saleReceiptIsWrittenAsAPdfAndShared() throws Exception {
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        DirectSale venda = new DirectSale();
        venda.setNomeCliente("Jo\u00e3o da Silva");
        venda.setVendedor("Ana");
        venda.setFormaPagamento("PIX");
        venda.setDataVenda("05/03/2024");
        venda.setHoraVenda("10:30");
        // This ordering number becomes the suffix of the file name, as the assertion on the name
        // shows.
        venda.setOrdenacaoDataNumero(20240305103000L);
        venda.setValorTotal(150.0);
        // Net total traced: 150,00 total minus a 20,00 discount gives the "R$ 130,00" asserted
        // below, and the discount prints as "-20,00".
        venda.setValorDesconto(20.0);
        PdfReportBuilder pdf = new PdfReportBuilder(tela);

        // The first product, two units at 50,00, must print as "Quantidade: 2 * 50,00".
        pdf.generateSaleReport(venda, new ArrayList<>(Arrays.asList(
                new ProdutoImprimir("Cera", "50,00", "2", "100,00"),
                new ProdutoImprimir("Shampoo", "50,00", "1", "50,00"))));

        File arquivo = new File(pdf.getFilePath());
        assertTrue(arquivo.getPath(), arquivo.getParent().contains("Minha Oficina Digital/Vendas/"));
        assertEquals("Venda - Jo\u00e3o da Silva - 20240305103000.pdf", arquivo.getName());
        // Reads only the first page's text, so everything asserted has to fit on one page.
        String texto = new PdfTextExtractor(new PdfReader(arquivo.getPath())).getTextFromPage(1);
        assertTrue(texto, texto.contains("Oficina Centro"));
        assertTrue(texto, texto.contains("Jo\u00e3o da Silva"));
        assertTrue(texto, texto.contains("Quantidade: 2 * 50,00"));
        assertTrue(texto, texto.contains("-20,00"));
        assertTrue(texto, texto.contains("R$ 130,00"));

        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", envio.getType());
        Uri conteudo = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF is handed to other apps as a content URI under the app's FileProvider authority,
        // not as a raw file path.
        assertEquals("com.mellatra.minhaoficinadigital.fileprovider", conteudo.getAuthority());
    }

    @Test
    public void aSaleReceiptThatCantBeSavedIsReportedAndNotShared() throws Exception {
        // Makes the "Vendas" folder unwritable, so saving the receipt fails.
        DataFolder.blockExportFolder("Vendas");
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        DirectSale venda = new DirectSale();
        venda.setNomeCliente("Jo\u00e3o da Silva");
        venda.setValorTotal(150.0);

        // A null product list is accepted; the failure comes from the folder, not the list.
        new PdfReportBuilder(tela).generateSaleReport(venda, null);

        assertEquals("Problema ao gerar o comprovante", ShadowToast.getTextOfLatestToast());
        // After the error toast no chooser is started.
        assertNull(shadowOf(tela).getNextStartedActivity());
    }
}
