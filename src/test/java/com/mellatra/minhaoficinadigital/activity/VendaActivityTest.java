/*
 * Robolectric tests of the direct sale screen opened from the main screen's sales icon. Each test
 * signs up a workshop, registers two products, adds items through the spinner, quantity field and
 * add button, and then finishes the sale. The checks cover the saved database tree, the printed
 * receipt, the exported PDF and the main screen's totals.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import testsupport.DataFolder;
import testsupport.PrinterPairing;
import testsupport.Screens;
import testsupport.Workshop;

/** Direct sales of products without a car, from the main screen's sales icon. */
@RunWith(RobolectricTestRunner.class)
public class VendaActivityTest {

    /**
     * Kept so that tests can read the main screen's cash and card totals after the sale screen
     * closes.
     */
    private ActivityPrincipal principal;

    /**
     * When printer is true, the pairing is saved before the main screen starts and switched on
     * once that screen exists.
     */
    private VendaActivity openVenda(boolean printer) throws Exception {
        if (printer) {
            PrinterPairing.pairAndSave(false);
        }
        principal = Workshop.signedUpMainScreen();
        if (printer) {
            PrinterPairing.switchOn(principal);
        }
        // The arguments read as price, cost and stock: the sale test gets its total of 110 from
        // 2×40 + 30 and its cost of 62 from 2×25 + 12.
        Workshop.registerProduct("Oleo 5w30", "40", "25", "10");
        Workshop.registerProduct("Filtro", "30", "12", "2");
        return Screens.open(principal, principal.ivVendas, VendaActivity.class);
    }

    private static void add(VendaActivity tela, String produto, String quantidade) {
        // Selects the item by its index in nomesProdutos, so the name must match a registered
        // product exactly.
        tela.produtoSpinner.setSelection(tela.nomesProdutos.indexOf(produto));
        tela.quantidadeEditText.setText(quantidade);
        tela.adicionarButton.performClick();
        Screens.idle();
    }

    @Test
    public void sellsProductsWritingSaleCashAndStockAndPrintsTwoCopies() throws Exception {
        VendaActivity tela = openVenda(true);
        Workshop.setting("segundaViaReciboSaida", true);
        add(tela, "Oleo 5w30", "2");
        add(tela, "Filtro", "1");
        // 2 × 40 + 1 × 30 = 110, shown with a comma as the decimal separator.
        assertEquals("Total: R$ 110,00", tela.totalText.getText().toString());
        tela.clienteEditText.setText("Maria");
        // Clears earlier output so that printedText holds only this sale's receipt.
        PrinterPairing.printed.reset();
        tela.finalizarButton.performClick();
        Screens.idle();

        Date hoje = new Date();
        JSONObject oficina = Workshop.saved();
        JSONObject dia = oficina.getJSONObject("vendas").getJSONObject(new SimpleDateFormat("dd-MM-yyyy").format(hoje));
        // One sale was made today, so the first key under vendas/dd-MM-yyyy is that sale.
        String chave = dia.keys().next();
        JSONObject venda = dia.getJSONObject(chave);
        assertEquals("Oleo 5w30(2), Filtro(1)", venda.getString("produtos"));
        assertEquals("Dinheiro", venda.getString("formaPagamento"));
        assertEquals(110.0, venda.getDouble("valorRecebido"), 0.0);
        assertEquals(62.0, venda.getDouble("custoTotal"), 0.0);
        // The cash entry sits under caixa/yyyy/MM with the same key as the sale.
        JSONObject caixa = oficina.getJSONObject("caixa").getJSONObject(new SimpleDateFormat("yyyy").format(hoje))
                .getJSONObject(new SimpleDateFormat("MM").format(hoje)).getJSONObject(chave);
        assertEquals(110.0, caixa.getDouble("valorRenda"), 0.0);
        assertEquals(62.0, caixa.getDouble("valorDespesa"), 0.0);
        // Stock falls by the units sold: 10 − 2 = 8 and 2 − 1 = 1.
        assertEquals(8, oficina.getJSONObject("produtos").getJSONObject("oleo5w30").getInt("quantidade"));
        assertEquals(1, oficina.getJSONObject("produtos").getJSONObject("filtro").getInt("quantidade"));

        String recibo = PrinterPairing.printedText();
        assertTrue(recibo, recibo.contains("Cliente:                    Maria"));
        assertTrue(recibo, recibo.contains("Total                  R$ 110,00"));
        boolean pdf = false;
        for (File file : DataFolder.exportedFiles()) {
            pdf |= file.getName().equals("Venda - Maria - " + chave + ".pdf");
        }
        assertTrue(pdf);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tela).getNextStartedActivity().getAction());

        // With segundaViaReciboSaida on, the screen asks about a second copy, and answering yes
        // prints text identical to the first receipt.
        assertEquals("Deseja imprimir a 2ª via do comprovante de venda?", Screens.message(Screens.dialog()));
        PrinterPairing.printed.reset();
        Screens.pressYes(Screens.dialog());
        assertEquals(recibo, PrinterPairing.printedText());
        assertTrue(tela.isFinishing());
        assertEquals("110,00", principal.tvValorDinheiro.getText().toString());
    }

    @Test
    public void refusesMoreUnitsThanInStockCountingThoseAlreadyInTheSale() throws Exception {
        VendaActivity tela = openVenda(false);
        add(tela, "Filtro", "1");
        // One Filtro is already in the sale, so 1 + 2 = 3 exceeds the stock of 2 and the add is
        // refused. The sale keeps one item and a total of 30.
        add(tela, "Filtro", "2");

        assertEquals("Quantidade maior que o estoque (2)", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tela.itens.size());
        assertEquals("Total: R$ 30,00", tela.totalText.getText().toString());
    }

    @Test
    public void aPixSaleCountsInTheMainScreensCardTotal() throws Exception {
        VendaActivity tela = openVenda(false);
        add(tela, "Filtro", "1");
        // Position 3 of the payment spinner is taken as Pix, which the main screen counts under
        // card, not cash.
        tela.formaPagamentoSpinner.setSelection(3);
        tela.finalizarButton.performClick();
        Screens.idle();

        assertEquals("0,00", principal.tvValorDinheiro.getText().toString());
        assertEquals("30,00", principal.tvValorCartao.getText().toString());
    }
}
