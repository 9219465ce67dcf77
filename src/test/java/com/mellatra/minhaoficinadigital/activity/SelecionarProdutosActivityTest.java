/*
 * Robolectric tests of SelecionarProdutosActivity as opened from the entry screen
 * CadastroActivity, with products stored in the workshop data. Adding a product reserves one unit
 * of its stock at once. Confirming hands the selection text and total back to the entry screen,
 * while cancelling and clearing put reserved units back. abrirProdutos, adicionar and confirmar
 * stand in for the system: they build the screen from the intent the entry screen started, click
 * list rows and deliver the result back.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mellatra.minhaoficinadigital.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.EntryData;
import testsupport.Screens;
import testsupport.Workshop;

/** Product selection, opened from the entry screen. */
@RunWith(RobolectricTestRunner.class)
public class SelecionarProdutosActivityTest {

    @Test
    public void productsAddedReserveStockAndReturnWithTheirTotalToTheEntry() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        Workshop.setting("habilitarPDF", false);
        EntryData.produto("Oleo", 1, 30, 5, "789");
        EntryData.produto("Filtro", 2, 20, 3, "456");
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        SelecionarProdutosActivity produtos = abrirProdutos(tela);
        adicionar(produtos, 0);
        adicionar(produtos, 0);
        adicionar(produtos, 1);

        // 80,00 is two Oleo at 30 plus one Filtro at 20. The stock is already down by the units
        // added, 5 to 3 and 3 to 2, before anything is confirmed.
        assertEquals("Oleo(2), Filtro(1)", produtos.tv_produtos_selecionados.getText().toString());
        assertEquals("80,00", produtos.tv_valor.getText().toString());
        assertEquals(3L, Workshop.read("produtos/oleo/quantidade"));
        assertEquals(2L, Workshop.read("produtos/filtro/quantidade"));
        confirmar(tela, produtos);
        assertEquals("Oleo(2), Filtro(1)", tela.produtosText.getText().toString());
        assertEquals("80,00", tela.valorProdutosText.getText().toString());

        EntryData.placa(tela, "ABC1234");
        EntryData.servicos(tela, 1);
        tela.botaoEntrar.performClick();
        Screens.idle();
        Map<?, ?> carro = (Map<?, ?>) Workshop.read("patio/ABC 1234");
        assertEquals("Oleo(2), Filtro(1)", carro.get("produtosSelecionados"));
        // The saved car carries the product text, value and cost. The stock read next stays at 3,
        // so saving the entry does not take the units a second time.
        assertEquals(80L, carro.get("valorEmProdutos"));
        assertEquals(40L, carro.get("custoEmProdutos"));
        assertEquals(3L, Workshop.read("produtos/oleo/quantidade"));
    }

    @Test
    public void cancelAndClearGiveTheReservedStockBack() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.produto("Oleo", 1, 30, 5, "789");
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        SelecionarProdutosActivity produtos = abrirProdutos(tela);
        adicionar(produtos, 0);
        confirmar(tela, produtos);

        produtos = abrirProdutos(tela);
        adicionar(produtos, 0);
        // Oleo has 4 left after the first, confirmed unit and 3 after the second, unconfirmed one.
        assertEquals(3L, Workshop.read("produtos/oleo/quantidade"));
        produtos.bt_cancelar.performClick();
        Screens.idle();
        // Cancel returns only the unit added in this opening, 3 back to 4; the confirmed unit
        // stays reserved.
        assertEquals(4L, Workshop.read("produtos/oleo/quantidade"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(produtos).getResultCode());

        produtos = abrirProdutos(tela);
        produtos.bt_limpar.performClick();
        Screens.idle();
        // Clear also returns the unit confirmed earlier, back to the full 5, and empties the
        // selection text.
        assertEquals(5L, Workshop.read("produtos/oleo/quantidade"));
        assertEquals("", produtos.tv_produtos_selecionados.getText().toString());
    }

    @Test
    public void cancelGivesBackAProductWhoseNameEndsWithAnotherOne() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.produto("Oleo", 1, 30, 5, "789");
        EntryData.produto("Filtro Oleo", 2, 20, 3, "456");
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        SelecionarProdutosActivity produtos = abrirProdutos(tela);
        adicionar(produtos, 0);
        adicionar(produtos, 1);
        // Oleo is the end of Filtro Oleo, so names read back from this text could match twice.
        // Each product must get back exactly its one unit: 4 to 5 and 2 to 3.
        assertEquals("Oleo(1), Filtro Oleo(1)", produtos.tv_produtos_selecionados.getText().toString());

        produtos.bt_cancelar.performClick();
        Screens.idle();

        assertEquals(5L, Workshop.read("produtos/oleo/quantidade"));
        // Filtro Oleo is stored under the key filtrooleo, in lower case and without the space.
        assertEquals(3L, Workshop.read("produtos/filtrooleo/quantidade"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(produtos).getResultCode());
    }

    @Test
    public void aScannedBarcodeFindsItsProduct() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.produto("Oleo", 1, 30, 5, "789");
        EntryData.produto("Filtro", 2, 20, 3, "456");
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        SelecionarProdutosActivity produtos = abrirProdutos(tela);
        produtos.ib_codigo_barra.performClick();
        Intent scanner = shadowOf(produtos).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());

        // 456 is the barcode given to Filtro, so the search field takes its name and the list
        // narrows to that one product.
        shadowOf(produtos).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "456"));
        Screens.idle();

        assertEquals("Filtro", produtos.et_busca_produto.getText().toString());
        assertEquals(1, produtos.lv_produtos.getCount());
        assertEquals("Filtro", ((app.model.Product) produtos.lv_produtos.getItemAtPosition(0)).getNome());
    }

    /** The entry screen's products button and the screen that it opens. */
    static SelecionarProdutosActivity abrirProdutos(CadastroActivity tela) {
        // The click only records the intent, because Robolectric does not start the screen; it is
        // built from that intent here. peek leaves the intent queued for confirmar, which takes it
        // to pair the result with its request.
        tela.findViewById(R.id.ib_selecionar_produtos).performClick();
        Intent intent = shadowOf(tela).peekNextStartedActivityForResult().intent;
        SelecionarProdutosActivity produtos = Robolectric.buildActivity(SelecionarProdutosActivity.class, intent).setup().get();
        Screens.idle();
        // populateItems makes the list create its row views, which adicionar reaches through
        // getChildAt.
        shadowOf(produtos.lv_produtos).populateItems();
        return produtos;
    }

    /** The add icon of the product at this list position. */
    static void adicionar(SelecionarProdutosActivity produtos, int posicao) {
        produtos.lv_produtos.getChildAt(posicao).findViewById(R.id.iv_adicionar_produto).performClick();
        Screens.idle();
    }

    static void confirmar(CadastroActivity tela, SelecionarProdutosActivity produtos) {
        produtos.bt_confirmar.performClick();
        // Hands the products screen's result code and data to the entry screen as the answer to
        // the intent it started.
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent,
                shadowOf(produtos).getResultCode(), shadowOf(produtos).getResultIntent());
    }
}
