/*
 * Robolectric tests that drive the payment screen opened from a pátio row. Each test prepares a
 * stored workshop, switches settings on, enters cars, opens the pátio from the main screen and
 * then the payment screen for one row. It then sets the amount received and the payment form,
 * presses exit and idles the looper. Finally it reads back the stored nodes (pátio, car history,
 * daily exits, cash book, pending payments, convênio charges) and checks printer text, toasts,
 * dialogs and the next started intent. The fields main and patio are filled by open and used by
 * pay(int), so open must run first.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PatioData.daysFromNow;
import static testsupport.PatioData.enter;
import static testsupport.PatioData.walkIn;
import static testsupport.Screens.dialog;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.press;
import static testsupport.Screens.row;
import static testsupport.Screens.start;
import static testsupport.Screens.started;
import static testsupport.Workshop.read;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.mellatra.minhaoficinadigital.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;

import app.format.DateUtils;
import app.model.CarRecord;
import testsupport.PatioData;
import testsupport.PrinterPairing;
import testsupport.Workshop;
import testsupport.Screens;

/** The payment screen, its arithmetic, payment forms and the exit's writes. */
@RunWith(RobolectricTestRunner.class)
public class PagamentoActivityTest {

    /**
     * Both keys are formatted once from the current date. MONTH yields cash paths like
     * caixa/yyyy/MM, and DAY is the folder of the daily exit records under the history node.
     */
    private static final String MONTH = DateUtils.format("yyyy/MM", new Date());
    private static final String DAY = DateUtils.format("dd-MM-yyyy", new Date());

    /**
     * These are set by open; patio is reassigned in the loop test because each exit finishes the
     * pátio screen it came from.
     */
    private ActivityPrincipal main;
    private PatioActivity patio;

    /** Ana's car, 120,00 of services costing 50,00, entered today. */
    private static CarRecord ana() {
        // The car costs 120,00 for the service, with 50,00 of its cost. After a paid exit the cash
        // entry therefore holds valorRenda 120 and valorDespesa 50.
        CarRecord car = walkIn("AAA1A11", "1", "Ana", "11999998888", "Troca de óleo", 120.0, daysFromNow(0, 0, 1));
        car.setCustoEmServicos(50.0);
        return car;
    }

    /** A new workshop with the settings given on, the cars in its pátio, its pátio screen open. */
    private void patio(String[] settingsOn, CarRecord... cars) {
        // The workshop is stored before any setting is written, so each setting lands in it before
        // the screens that read it are created.
        PatioData.storedWorkshop();
        for (String setting : settingsOn) {
            Workshop.setting(setting, true);
        }
        open(cars);
    }

    /** The workshop's catalogue and printer, the cars in its pátio, its pátio screen opened from the main screen. */
    private void open(CarRecord... cars) {
        // These catalogue prices feed the totals: Filtro at 15,00 makes Filtro(2) worth 30,00, and
        // a service not listed here is shown without a price.
        Workshop.service("Troca de óleo", 120.0, 50.0);
        Workshop.service("Alinhamento", 80.0, 20.0);
        Workshop.product("Filtro", 15.0, 8.0, 10);
        // The printer is paired before the main screen is built and connected to it afterwards, so
        // every receipt shows up in PrinterPairing.printedText().
        PrinterPairing.pairAndSave(false);
        for (CarRecord car : cars) {
            enter(car);
        }
        main = Workshop.mainScreen().get();
        PrinterPairing.connect(main);
        patio = PatioData.openPatio(main);
    }

    /** The payment screen of the car in the given row, opened by the row's exit button. */
    private PagamentoActivity pay(int position) {
        // The row's exit button goes straight to the payment screen, skipping the exit screen that
        // the first test walks through.
        row(patio.carList, position).findViewById(R.id.bt_carro_saida).performClick();
        return next(patio, PagamentoActivity.class);
    }

    /**
     * This starts a fresh workshop holding only this car, so row 0 is always that car.
     */
    private PagamentoActivity pay(CarRecord car, String... settingsOn) {
        patio(settingsOn, car);
        return pay(0);
    }

    /** As pay(car) in a workshop that the test already prepared. */
    private PagamentoActivity payWithinWorkshop(CarRecord car) {
        // Unlike pay(car), this does not call storedWorkshop, so users and settings the test
        // already wrote are kept.
        open(car);
        return pay(0);
    }

    @Test
    public void anExitPaidByDebitIsRecordedPrintedAndSentAndClosesThePatio() throws Exception {
        CarRecord car = ana();
        car.setPrisma("7");
        car.setFotoEntrada(true);
        car.setFotosAvarias("1;");
        patio(new String[] {"habilitarPrisma"}, car);
        // The prisma is marked taken after the car enters, so the later read proves the exit sets
        // it back to available.
        Workshop.node("prismas/7/disponivel").setValue(false);
        File entryPhoto = PatioData.photo("1-AAA1A11");
        File damagePhoto = PatioData.photo("avarias/1-AAA1A111");
        // This path goes through the exit screen: a plain row click, time passing on it, then its
        // payment button.
        shadowOf(patio.carList).performItemClick(0);
        SaidaActivity saida = next(patio, SaidaActivity.class);
        PatioData.clockTicks(saida);
        saida.botaoPagamento.performClick();
        PagamentoActivity payment = next(saida, PagamentoActivity.class);

        // The total is the service price alone, because no products, km or hours were set.
        assertEquals("R$ 120,00", payment.tvTotalCalculado.getText().toString());
        payment.findViewById(R.id.rb_cartao_debito_saida).performClick();
        payment.etValorRecebido.setText("150");
        // The change is 150 received less 120 due, which gives 30,00.
        assertEquals("R$ 30,00", payment.tvTroco.getText().toString());
        payment.btSaida.performClick();
        idle();

        // One exit clears the pátio entry, frees the prisma and deletes both the entry photo and
        // the damage photo named after the entry number and plate.
        assertNull(read("patio/AAA1A11"));
        assertEquals(Boolean.TRUE, read("prismas/7/disponivel"));
        assertFalse(entryPhoto.exists());
        assertFalse(damagePhoto.exists());
        Map<?, ?> history = (Map<?, ?>) read("historicoCarros/AAA1A11/" + car.getDataOrdenacao());
        assertEquals("Débito", history.get("formaPagamento"));
        // The history keeps the 120 due, not the 150 handed over.
        assertEquals(120L, history.get("valorRecebido"));
        assertEquals("Dono", history.get("funcionarioSaida"));
        assertEquals("Débito", read("carros/AAA1A11/formaPagamento"));
        // Daily exit records are keyed by entry number and plate, here 1-AAA1A11.
        Map<?, ?> exit = (Map<?, ?>) read(app.config.DatabasePaths.historyNode + "/" + DAY + "/1-AAA1A11");
        assertEquals(120L, exit.get("valorRecebido"));
        // The time parked is stored as hh:mm:ss.
        assertTrue(((String) exit.get("permanencia")).matches("\\d\\d:\\d\\d:\\d\\d"));
        Map<?, ?> cash = (Map<?, ?>) read("caixa/" + MONTH + "/AAA1A11-1");
        assertEquals(120L, cash.get("valorRenda"));
        assertEquals(50L, cash.get("valorDespesa"));
        assertTrue(PrinterPairing.printedText().contains("Comprovante de pagamento"));
        Intent pdf = started(payment);
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF bytes are read as ISO-8859-1 so each byte maps to one char and the %PDF header
        // can be compared.
        assertTrue(new String(Files.readAllBytes(new File(pdf.getStringExtra("file")).toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertTrue(pdf.getStringExtra("mensagem").contains("Forma de pagamento: Débito"));
        // The phone passed on for sending is the client's number prefixed with 55.
        assertEquals("5511999998888", pdf.getStringExtra("telefone"));
        assertTrue(payment.isFinishing());
        assertTrue(patio.isFinishing());
    }

    @Test
    public void theFormChosenIsTheFormStored() {
        // Three cars enter; each round pays row 0, and the paid car leaves the pátio, so the next
        // round's row 0 is the next plate in plates.
        patio(new String[0], ana(), walkIn("BBB2B22", "2", "Bruno", "", "Alinhamento", 80.0, daysFromNow(0, 0, 2)),
                walkIn("CCC3C33", "3", "Carla", "", "Alinhamento", 80.0, daysFromNow(0, 0, 3)));
        int[] buttons = {R.id.rb_em_especie_saida, R.id.rb_cartao_credito_saida, R.id.rb_pix_saida};
        String[] plates = {"AAA1A11", "BBB2B22", "CCC3C33"};
        String[] forms = {"Dinheiro", "Crédito", "PIX"};
        for (int i = 0; i < 3; i++) {
            // A new pátio screen is started each round, because the previous exit finished the old
            // one.
            patio = start(PatioActivity.class, new Intent(main, PatioActivity.class));
            PagamentoActivity payment = pay(0);
            payment.findViewById(buttons[i]).performClick();
            payment.etValorRecebido.setText("120");
            payment.btSaida.performClick();
            idle();
            // The history key is the car's dataOrdenacao, read back from its carros node.
            assertEquals(forms[i], read("historicoCarros/" + plates[i] + "/" + read("carros/" + plates[i] + "/dataOrdenacao") + "/formaPagamento"));
        }
    }

    @Test
    public void theOtherFormsComeFromTheListAndCashIsStoredAsDinheiro() {
        PagamentoActivity payment = pay(ana(), "habilitarOutrasFormasPagamento");

        assertEquals(View.VISIBLE, payment.spOpcoesPagamento.getVisibility());
        // With the setting on, the spinner offers 12 forms; selecting position 0 is stored as
        // Dinheiro.
        assertEquals(12, payment.spOpcoesPagamento.getCount());
        payment.spOpcoesPagamento.setSelection(0);
        payment.etValorRecebido.setText("120");
        payment.btSaida.performClick();
        idle();

        assertEquals("Dinheiro", read("carros/AAA1A11/formaPagamento"));
    }

    @Test
    public void totalAddsProductsKmAndHoursLessTheDiscountAndTheChangeIsWhatIsLeft() {
        CarRecord car = ana();
        car.setProdutosSelecionados("Filtro(2)");
        car.setValorEmProdutos(30.0);
        car.setKmPercorridos(10);
        car.setValorKmPercorridos(20.0);
        car.setHorasTrabalhadas(2);
        car.setValorHorasTrabalhadas(40.0);
        PagamentoActivity payment = pay(car, "habilitarDesconto");

        // The total is 120 for the service plus 30 for products, 20 for km and 40 for hours, which
        // gives 210.
        assertEquals("R$ 210,00", payment.tvTotalCalculado.getText().toString());
        payment.etValorDesconto.setText("10");
        // Subtracting the discount of 10 gives 200, and 250 received then leaves 50 of change.
        assertEquals("R$ 200,00", payment.tvTotalCalculado.getText().toString());
        payment.etValorRecebido.setText("250");
        assertEquals("R$ 50,00", payment.tvTroco.getText().toString());
        payment.btSaida.performClick();
        idle();

        Map<?, ?> exit = (Map<?, ?>) read(app.config.DatabasePaths.historyNode + "/" + DAY + "/1-AAA1A11");
        // The exit and the cash entry both hold the discounted 200, with the 10 discount kept on
        // the exit.
        assertEquals(200L, exit.get("valorRecebido"));
        assertEquals(10L, exit.get("desconto"));
        assertEquals(200L, read("caixa/" + MONTH + "/AAA1A11-1/valorRenda"));
        assertTrue(PrinterPairing.printedText().contains("Filtro"));
    }

    @Test
    public void aLongProductNamePrintsWithItsTotalOnOneLine() {
        PatioData.storedWorkshop();
        Workshop.product("Pastilha de freio dianteira", 60.0, 30.0, 10);
        CarRecord car = ana();
        car.setProdutosSelecionados("Pastilha de freio dianteira(1)");
        car.setValorEmProdutos(60.0);
        PagamentoActivity payment = payWithinWorkshop(car);

        // The amount received, 180, covers the 120 service plus the 60 product.
        payment.etValorRecebido.setText("180");
        payment.btSaida.performClick();
        idle();

        String printed = PrinterPairing.printedText();
        // The receipt line is 32 characters: the name cut to 22 characters, five spaces, then
        // 60,00.
        assertTrue(printed, printed.contains("Pastilha de freio dian     60,00\n"));
    }

    @Test
    public void aDiscountAboveTheTotalIsRefused() {
        PagamentoActivity payment = pay(ana(), "habilitarDesconto");

        // A discount of 130 exceeds the 120 due, so a toast refuses it and the total stays at 120.
        payment.etValorDesconto.setText("130");

        assertEquals("O desconto não pode ser maior do que o valor cobrado", ShadowToast.getTextOfLatestToast());
        assertEquals("R$ 120,00", payment.tvTotalCalculado.getText().toString());
    }

    @Test
    public void aRefusedDiscountDoesNotLowerTheAmountDue() {
        PagamentoActivity payment = pay(ana(), "habilitarDesconto");

        payment.etValorDesconto.setText("130");
        // Because the refused discount is not applied, 10 is checked against the full 120 and
        // refused, and nothing reaches the pátio exit or the cash book.
        payment.etValorRecebido.setText("10");
        payment.btSaida.performClick();
        idle();

        assertEquals("Valor recebido precisa ser maior ou igual ao valor cobrado", ShadowToast.getTextOfLatestToast());
        assertNotNull(read("patio/AAA1A11"));
        assertNull(read("caixa"));
    }

    @Test
    public void aServiceNoLongerInTheCatalogueIsListedWithoutPriceAndTheCarLeaves() {
        // Lavagem is not in the catalogue, so the message lists it with an empty price; the car
        // still leaves at its stored value of 120.
        PagamentoActivity payment = pay(walkIn("AAA1A11", "1", "Ana", "11999998888", "Lavagem", 120.0, daysFromNow(0, 0, 1)));

        payment.etValorRecebido.setText("120");
        payment.btSaida.performClick();
        idle();

        assertNull(read("patio/AAA1A11"));
        assertTrue(started(payment).getStringExtra("mensagem").contains("> Lavagem - R$ \n"));
        assertTrue(payment.isFinishing());
    }

    @Test
    public void aServiceNoLongerInTheCatalogueIsPrintedWithoutPriceOnTheReceipt() {
        PatioData.storedWorkshop();
        Workshop.setting("habilitarPDF", false);
        PagamentoActivity payment = payWithinWorkshop(walkIn("AAA1A11", "1", "Ana", "", "Lavagem", 120.0, daysFromNow(0, 0, 1)));

        payment.etValorRecebido.setText("120");
        payment.btSaida.performClick();
        idle();

        String printed = PrinterPairing.printedText();
        assertTrue(printed, printed.contains("Comprovante de pagamento"));
        // On paper the unpriced service is padded to the line width with no amount after it.
        assertTrue(printed, printed.contains("\nLavagem                         \n"));
        assertNull(read("patio/AAA1A11"));
        assertTrue(payment.isFinishing());
    }

    @Test
    public void lessThanTheAmountDueIsRefused() {
        PagamentoActivity payment = pay(ana());

        payment.etValorRecebido.setText("100");
        // When 100 is received against 120, the change shows 0,00 rather than a negative amount,
        // and the exit is refused.
        assertEquals("R$ 0,00", payment.tvTroco.getText().toString());
        payment.btSaida.performClick();
        idle();

        assertEquals("Valor recebido precisa ser maior ou igual ao valor cobrado", ShadowToast.getTextOfLatestToast());
        assertNotNull(read("patio/AAA1A11"));
        assertNull(read("caixa"));
        assertFalse(payment.isFinishing());
    }

    @Test
    public void withAutomaticChangeTheShortfallBecomesADiscount() {
        // With receberValorMenor on, the shortfall of 120 - 100 = 20 is stored as the discount and
        // 100 as the amount received.
        PagamentoActivity payment = pay(ana(), "receberValorMenor");

        payment.etValorRecebido.setText("100");
        payment.btSaida.performClick();
        idle();

        Map<?, ?> exit = (Map<?, ?>) read(app.config.DatabasePaths.historyNode + "/" + DAY + "/1-AAA1A11");
        assertEquals(100L, exit.get("valorRecebido"));
        assertEquals(20L, exit.get("desconto"));
    }

    @Test
    public void anEmployeeAllowedOnlyEntriesCannotRegisterTheExit() {
        PatioData.storedWorkshop();
        // The user is a funcionario limited to entries; the permission check refuses the exit
        // before any amount is read.
        Workshop.user().child("nivelAcesso").setValue("funcionario");
        Workshop.user().child("restricaoNaEmpresa").setValue("apenas entrada");
        PagamentoActivity payment = payWithinWorkshop(ana());

        payment.btSaida.performClick();
        idle();

        assertEquals("Usuário sem permissão para registrar a saída de veículos", ShadowToast.getTextOfLatestToast());
        assertNotNull(read("patio/AAA1A11"));
    }

    @Test
    public void aConvenioCarLeavesUnpaidAndIsChargedToItsConvenio() {
        CarRecord car = ana();
        car.setConvenio("Frota Sul");
        PatioData.storedWorkshop();
        app.model.Agreement convenio = new app.model.Agreement();
        convenio.setNome("Frota Sul");
        Workshop.node("convenios/Frota Sul").setValue(convenio);
        Workshop.setting("habilitarPagamentoPosterior", true);
        PagamentoActivity payment = payWithinWorkshop(car);

        // For a convênio car, the change field shows the convênio's name, and pay-later stays
        // hidden even with its setting on.
        assertEquals("Frota Sul", payment.tvTroco.getText().toString());
        assertEquals(View.INVISIBLE, payment.btPagarDepois.getVisibility());
        payment.btSaida.performClick();
        idle();

        // The exit writes a charge under the convênio, keyed by entry and plate. It adds nothing
        // to the cash book and prints a service receipt rather than a payment receipt.
        assertEquals("Frota Sul", read("cobrancaConvenios/Frota Sul/1-AAA1A11/convenio"));
        assertNull(read("patio/AAA1A11"));
        assertNull(read("caixa"));
        assertTrue(PrinterPairing.printedText().contains("Comprovante de servico"));
    }

    @Test
    public void payLaterKeepsTheDebtFreesThePrismaAndCountsTheVisit() {
        CarRecord car = ana();
        car.setPrisma("3");
        // Pay-later needs its setting to be visible; habilitarPrisma lets the exit free prisma 3.
        PagamentoActivity payment = pay(car, "habilitarPagamentoPosterior", "habilitarPrisma");

        assertEquals(View.VISIBLE, payment.btPagarDepois.getVisibility());
        payment.btPagarDepois.performClick();
        idle();

        // The pending record keeps the full 120. The car leaves the pátio, its visit count becomes
        // 1 and its in-pátio flag 0, and the cash book gets nothing.
        Map<?, ?> pending = (Map<?, ?>) read("pagamentoPendente/1-AAA1A11");
        assertEquals(120L, pending.get("valorTotal"));
        assertEquals("Dono", pending.get("funcionarioSaida"));
        assertNull(read("patio/AAA1A11"));
        assertEquals(1L, read("carros/AAA1A11/totalAcessos"));
        assertEquals(0L, read("carros/AAA1A11/noEstacionamento"));
        assertEquals(Boolean.TRUE, read("prismas/3/disponivel"));
        assertNull(read("caixa"));
        assertTrue(PrinterPairing.printedText().contains("Pagamento em aberto"));
        assertTrue(started(payment).getStringExtra("mensagem").startsWith("*-> Pagamento em aberto <-*"));
    }

    @Test
    public void thePixMenuShowsTheKeyAsQrCodeAndSendsItByWhatsApp() {
        PatioData.storedWorkshop();
        // A QR setting and a PIX key are stored before the screen opens, so its menu shows the QR
        // item.
        Workshop.setting("qrCodePagamento", "00020126330014BR.GOV.BCB.PIX0111119999988885204000053039865802BR");
        Workshop.setting("chavePIX", "11999998888");
        PagamentoActivity payment = payWithinWorkshop(ana());

        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(payment);
        payment.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.item_qr_code).isVisible());
        payment.onOptionsItemSelected(new RoboMenuItem(R.id.item_qr_code));
        idle();

        // Selecting the item draws the QR as a 600-pixel-wide bitmap and labels the key as a phone
        // number.
        assertEquals(600, ((BitmapDrawable) payment.ivQrCode.getDrawable()).getBitmap().getWidth());
        assertEquals("Telefone: 11999998888", payment.tvQrDetalhe.getText().toString());
        // The neutral button sends the key by WhatsApp to the client's phone, prefixed with 55.
        press(DialogInterface.BUTTON_NEUTRAL);
        Uri whatsapp = started(payment).getData();
        assertTrue(whatsapp.toString().startsWith("https://api.whatsapp.com/send?phone=5511999998888"));
        assertTrue(whatsapp.getQueryParameter("text").contains("A nossa chave PIX é o número de telefone: 11999998888"));
    }

    @Test
    public void withoutPdfTheReceiptGoesByWhatsApp() {
        PatioData.storedWorkshop();
        Workshop.setting("habilitarPDF", false);
        PagamentoActivity payment = payWithinWorkshop(ana());

        payment.etValorRecebido.setText("120");
        payment.btSaida.performClick();
        idle();

        // With PDF off, the receipt text travels in the WhatsApp link's text parameter. With no
        // form tapped, it reads Dinheiro.
        Uri whatsapp = started(payment).getData();
        assertTrue(whatsapp.getQueryParameter("text").contains("Forma de pagamento: Dinheiro"));
        assertTrue(whatsapp.getQueryParameter("text").contains("> Troca de óleo - R$ 120,00"));
    }

    @Test
    public void aSecondCopyIsPrintedWhenAsked() {
        PagamentoActivity payment = pay(ana(), "segundaViaReciboSaida");

        payment.etValorRecebido.setText("120");
        payment.btSaida.performClick();
        idle();
        // The screen stays open until the second-copy question is answered; yes prints the receipt
        // again, so its title appears twice.
        assertFalse(payment.isFinishing());
        assertEquals("Deseja imprimir a 2ª do recibo de saída?",
                Screens.message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);

        String printed = PrinterPairing.printedText();
        assertTrue(printed.indexOf("Comprovante de pagamento") != printed.lastIndexOf("Comprovante de pagamento"));
        assertTrue(payment.isFinishing());
    }

    @Test
    public void theSignatureSpaceIsPrintedWhenAsked() {
        PagamentoActivity payment = pay(ana(), "habilitarAssinaturaCliente");

        payment.etValorRecebido.setText("120");
        payment.btSaida.performClick();
        idle();
        assertEquals("Imprimir espaço para assinatura do cliente?",
                Screens.message(dialog()));
        // Answering yes adds the underline for the client's signature before the screen finishes.
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(PrinterPairing.printedText().contains("____________________________"));
        assertTrue(payment.isFinishing());
    }

    @Test
    public void pricesAreReadFromTheCatalogueWhenItIsNotLoaded() {
        PatioData.storedWorkshop();
        Workshop.setting("habilitarPDF", false);
        CarRecord car = ana();
        car.setProdutosSelecionados("Filtro(2)");
        car.setValorEmProdutos(30.0);
        open(car);
        // The in-memory service and product lists are cleared after the catalogue is stored, so
        // the payment screen must read prices from the stored catalogue.
        app.config.AppState.listaServicos.clear();
        app.config.AppState.listaProdutos.clear();
        PagamentoActivity payment = pay(0);
        idle();

        payment.etValorRecebido.setText("150");
        payment.btSaida.performClick();
        idle();

        String text = started(payment).getData().getQueryParameter("text");
        assertTrue(text, text.contains("> Troca de óleo - R$ 120,00"));
        // The product line shows quantity times unit price: 2 * 15,00 = 30,00.
        assertTrue(text, text.contains("> Filtro(2 * 15,00) - R$ 30,00"));
    }
}
