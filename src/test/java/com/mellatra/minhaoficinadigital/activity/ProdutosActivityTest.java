/*
 * Robolectric tests of the products screen, opened from the admin menu after sign-up. The first
 * test fills the product form, takes a barcode from the scanner result and a photo through the
 * camera and crop screens, saves, checks the stored record, photo file and list label, then edits
 * the stock. The second registers two products, sells all of one on the sale screen, exports the
 * stock report and checks its totals and spreadsheet. The third checks that a "+" in the name and
 * a zero quantity are refused.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.mellatra.minhaoficinadigital.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.config.DatabasePaths;
import jxl.Sheet;
import jxl.Workbook;
import testsupport.AdminData;
import testsupport.CameraData;
import testsupport.DataFolder;
import testsupport.Screens;
import testsupport.Workshop;

/** Products with their stock, barcode and photo, and the stock report. */
@RunWith(RobolectricTestRunner.class)
public class ProdutosActivityTest {

    private ProdutosActivity openProdutos() throws Exception {
        Workshop.signedUpMainScreen();
        return AdminData.fromAdminMenu(R.id.bt_produtos, ProdutosActivity.class);
    }

    @Test
    public void addsAProductWithScannedBarcodeAndPhotoThenEditsItsStock() throws Exception {
        ProdutosActivity lista = openProdutos();
        // Menu item 1 opens the product form; item 2, in the report test, exports the stock.
        shadowOf(lista).clickMenuItem(1);
        CadastrarProdutoActivity form = Screens.next(lista, CadastrarProdutoActivity.class);
        // This name is stored as "Filtro -ar- 1 5" under the key "filtro-ar-15", as checked after
        // saving.
        form.nomeProdutoEditText.setText("Filtro (ar) 1.5");
        form.descricaoProdutoEditText.setText("Filtro de ar");
        form.posicaoProdutoEditText.setText("1");
        // A dot decimal "45.5" is shown in the list as "R$ 45,50".
        form.valorProdutoEditText.setText("45.5");
        form.custoProdutoEditText.setText("20");
        form.quantidadeProdutoEditText.setText("3");
        form.quantidadeAlertaProdutoEditText.setText("1");

        // The scanner answers with the code read
        form.codigoBarraButton.performClick();
        // The scanner's reply is handed back through receiveResult with the SCAN_RESULT extras the
        // form reads.
        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        Intent lido = new Intent().putExtra("SCAN_RESULT", "7891234567895").putExtra("SCAN_RESULT_FORMAT", "EAN_13");
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, lido);
        assertEquals("7891234567895", form.codigoBarraEditText.getText().toString());

        // The camera writes its picture to the file asked for, then the crop screen returns it
        CameraData.cameraApp();
        form.tirarFotoButton.performClick();
        ShadowActivity.IntentForResult foto = shadowOf(form).getNextStartedActivityForResult();
        // Writing a JPEG to form.fotoPath stands for the camera saving its picture. The result
        // carries no data, so the form works from the file it asked for and then starts the crop
        // screen.
        Bitmap imagem = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        imagem.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(form.fotoPath)) {
            imagem.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(foto.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult corte = shadowOf(form).getNextStartedActivityForResult();
        // The crop screen is built from the form's crop intent, and its result code and intent are
        // passed back to the form.
        CortarImagemActivity cortar = Robolectric.buildActivity(CortarImagemActivity.class, corte.intent).setup().get();
        cortar.findViewById(R.id.bt_cortar_imagem).performClick();
        shadowOf(form).receiveResult(corte.intent, shadowOf(cortar).getResultCode(), shadowOf(cortar).getResultIntent());

        form.cadastrarProdutoButton.performClick();
        Screens.idle();

        assertEquals("Produto cadastrado", ShadowToast.getTextOfLatestToast());
        JSONObject produto = Workshop.saved().getJSONObject("produtos").getJSONObject("filtro-ar-15");
        assertEquals("Filtro -ar- 1 5", produto.getString("nome"));
        assertEquals("7891234567895", produto.getString("codigoDeBarra"));
        assertEquals(3, produto.getInt("quantidade"));
        assertTrue(produto.getBoolean("foto"));
        // The stored photo lives under
        // app.data/storage/oficinas/<establishmentId>/fotosProdutos/<id>, and its bytes must equal
        // the crop screen's fotoCortada extra.
        File guardada = new File(System.getProperty("app.data"), "storage/oficinas/" + DatabasePaths.establishmentId
                + "/fotosProdutos/" + produto.getString("id"));
        assertArrayEquals(shadowOf(cortar).getResultIntent().getByteArrayExtra("fotoCortada"),
                Files.readAllBytes(guardada.toPath()));
        assertEquals("Filtro -ar- 1 5 - Qtd: 3 - R$ 45,50", lista.produtosList.getAdapter().getItem(0));

        // Tapping a row opens the same form for editing, with the name field disabled.
        shadowOf(lista.produtosList).performItemClick(0);
        CadastrarProdutoActivity edicao = Screens.next(lista, CadastrarProdutoActivity.class);
        assertFalse(edicao.nomeProdutoEditText.isEnabled());
        edicao.quantidadeProdutoEditText.setText("5");
        // Only the quantity changes; the photo flag stays true after the update.
        edicao.cadastrarProdutoButton.performClick();
        Screens.idle();

        assertEquals("Produto atualizado", ShadowToast.getTextOfLatestToast());
        produto = Workshop.saved().getJSONObject("produtos").getJSONObject("filtro-ar-15");
        assertEquals(5, produto.getInt("quantidade"));
        assertTrue(produto.getBoolean("foto"));
        assertEquals("Filtro -ar- 1 5 - Qtd: 5 - R$ 45,50", lista.produtosList.getAdapter().getItem(0));
    }

    @Test
    public void stockReportCountsEveryProductButOnlyTheUnitsInStock() throws Exception {
        ProdutosActivity lista = openProdutos();
        // Oleo keeps its 4 units. The filters' 2 units are sold below, so the report counts 2
        // items, 4 units in total and 100,00, which matches 4 × 25 (Oleo's third argument), with
        // the filters adding nothing.
        Workshop.registerProduct("Oleo", "40", "25", "4");
        Workshop.registerProduct("Filtro", "30", "10", "2");
        // The filters sell out
        VendaActivity venda = Robolectric.buildActivity(VendaActivity.class).setup().get();
        Screens.idle();
        // The product is chosen by its index among the sale screen's names; selling 2 takes all
        // the filters.
        venda.produtoSpinner.setSelection(venda.nomesProdutos.indexOf("Filtro"));
        venda.quantidadeEditText.setText("2");
        venda.adicionarButton.performClick();
        Screens.idle();
        venda.finalizarButton.performClick();
        Screens.idle();

        shadowOf(lista).clickMenuItem(2);
        Screens.idle();

        assertEquals(2, lista.quantidadeItens);
        assertEquals(4, lista.quantidadeTotalItens);
        assertEquals(100.0, lista.valorTotalEstoque, 0.0);
        File xls = null;
        // If several files match, the loop keeps the last one.
        for (File file : DataFolder.exportedFiles()) {
            if (file.getName().startsWith("Estoque - ")) {
                xls = file;
            }
        }
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        // Each value is found by locating its label with findCell and reading column 1 of that
        // row.
        assertEquals("0", sheet.getCell(1, sheet.findCell("Filtro").getRow()).getContents());
        assertEquals("2", sheet.getCell(1, sheet.findCell("Número de itens").getRow()).getContents());
        assertEquals("4", sheet.getCell(1, sheet.findCell("Quantidade total de itens").getRow()).getContents());
        assertEquals("100,00", sheet.getCell(1, sheet.findCell("Valor total em estoque R$").getRow()).getContents());
        // After export the report is offered for sharing through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(lista).getNextStartedActivity().getAction());
    }

    @Test
    public void refusesAPlusSignInTheNameAndAZeroQuantity() throws Exception {
        openProdutos();
        // A "+" in the name is refused with its own message.
        Workshop.registerProduct("Oleo+Filtro", "40", "25", "4");
        assertEquals("Não é possível cadastrar produtos com o sinal '+' no nome", ShadowToast.getTextOfLatestToast());
        // A zero quantity is refused with the general message about the required fields.
        Workshop.registerProduct("Oleo", "40", "25", "0");
        assertEquals("Informe nome, descrição, posição, valor, quantidade e o número para alerta da quantidade do produto",
                ShadowToast.getTextOfLatestToast());
        // Neither attempt stored anything, so there is no produtos node.
        assertNull(Workshop.saved().optJSONObject("produtos"));
    }
}
