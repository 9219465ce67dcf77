/*
 * Exercises the vehicle entry screen end to end under Robolectric. Each test signs up a workshop,
 * seeds services, settings and database nodes through the test support helpers, opens the screen
 * for a walk-in or a scheduled entry, fills it and taps the entry button. The checks then read the
 * saved patio record, the shared counter and prisms, toasts, dialogs, printed ticket bytes and the
 * next started activity. Cases covered are the three receipt paths (message link, printer ticket,
 * PDF viewer), filling from a known plate, validation refusals, fields switched on by settings,
 * giving back a reserved number and products when the screen is abandoned, and the schedule flow.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import testsupport.EntryData;
import testsupport.PrinterPairing;
import testsupport.Screens;
import testsupport.Workshop;

/** Vehicle entry: the main screen's entry and schedule icons. */
@RunWith(RobolectricTestRunner.class)
public class CadastroActivityTest {

    @Test
    public void walkInEntryGoesToThePatioTakesThePrismaAndTheNumberAndSendsTheReceipt() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        Workshop.setting("habilitarPrisma", true);
        Workshop.setting("habilitarNumeracaoSequencial", true);
        Workshop.setting("habilitarPDF", false);
        EntryData.prisma("7");
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        // With sequential numbering on, opening the screen already takes number 00001 and moves
        // the shared counter to 2, before anything is saved.
        assertEquals("00001", tela.numeroControleText.getText().toString());
        assertEquals(2L, Workshop.read("contador/numero"));

        // The plate is typed in lowercase without a space; the record key below shows it stored as
        // "ABC 1D23".
        EntryData.placa(tela, "abc1d23");
        tela.nomeLayout.getEditText().setText("Joao");
        tela.celularLayout.getEditText().setText("11987654321");
        EntryData.servicos(tela, 1);
        // Position 1 is the prism "7" seeded above; saving marks it unavailable.
        tela.prismaSpinner.setSelection(1);
        tela.botaoEntrar.performClick();
        Screens.idle();

        Map<?, ?> carro = (Map<?, ?>) Workshop.read("patio/ABC 1D23");
        assertEquals("00001", carro.get("id"));
        assertEquals("Lavagem", carro.get("servicos"));
        assertEquals(50L, carro.get("valorEmServicos"));
        assertEquals("Joao", carro.get("nomeCliente"));
        assertEquals("11987654321", carro.get("celularCliente"));
        assertEquals("7", carro.get("prisma"));
        // noEstacionamento 1 with agendado false marks a vehicle that is in the patio now, unlike
        // the scheduled entry further down.
        assertEquals(1L, carro.get("noEstacionamento"));
        assertEquals(false, carro.get("agendado"));
        assertEquals(1L, carro.get("totalAcessos"));
        assertEquals(false, Workshop.read("prismas/7/disponivel"));
        // The counter stays at 2 after saving, because the number was taken when the screen
        // opened.
        assertEquals(2L, Workshop.read("contador/numero"));
        Intent whatsapp = shadowOf(tela).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // The client phone gets the 55 country prefix in the message link.
        assertTrue(whatsapp.getDataString().contains("phone=5511987654321"));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void withAPrinterTheTicketDialogPrintsTheEntryTicketOrSkipsIt() throws Exception {
        // The returned stream collects whatever the paired printer receives.
        ByteArrayOutputStream impresso = PrinterPairing.pairAndSave(true);
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        Workshop.setting("habilitarPDF", false);
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        EntryData.placa(tela, "ABC1234");
        EntryData.servicos(tela, 1);
        tela.botaoEntrar.performClick();
        Screens.idle();

        AlertDialog ticket = Screens.dialog();
        // With a printer saved, the entry waits on this dialog, and the screen does not finish
        // until the dialog is answered.
        assertEquals("Imprimir ticket de entrada?",
                Screens.message(ticket));
        assertFalse(tela.isFinishing());
        ticket.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Printer bytes are decoded as ISO-8859-1, one byte per character.
        String texto = new String(impresso.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(texto, texto.contains("Placa: ABC 1234"));
        assertTrue(texto, texto.contains("Servico(s): Lavagem."));
        assertTrue(tela.isFinishing());

        impresso.reset();
        tela = EntryData.entrada(abrir, false).get();
        EntryData.placa(tela, "XYZ9876");
        EntryData.servicos(tela, 1);
        tela.botaoEntrar.performClick();
        Screens.idle();
        // Declining prints nothing, but the screen still finishes and the record is still saved.
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, impresso.size());
        assertTrue(tela.isFinishing());
        assertEquals("XYZ 9876", ((Map<?, ?>) Workshop.read("patio/XYZ 9876")).get("placa"));
    }

    @Test
    public void withPdfOnTheReceiptOpensAsAPdfWithTheWhatsAppMessage() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        EntryData.placa(tela, "ABC1234");
        tela.nomeLayout.getEditText().setText("Joao");
        tela.celularLayout.getEditText().setText("11987654321");
        EntryData.servicos(tela, 1);
        tela.botaoEntrar.performClick();
        Screens.idle();

        // habilitarPDF is left unset here, so the receipt opens in the PDF viewer with a non-empty
        // file, the prefixed phone and the message text.
        Intent pdf = shadowOf(tela).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(new File(pdf.getStringExtra("file")).length() > 0);
        assertEquals("5511987654321", pdf.getStringExtra("telefone"));
        assertTrue(pdf.getStringExtra("mensagem").contains("ABC 1234"));
        assertEquals("Entrada", pdf.getStringExtra("tipoEntrada"));
    }

    @Test
    public void aKnownPlateFillsTheClientTellsThePromotionAndWarnsOfAnOpenPayment() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        Workshop.setting("habilitarPDF", false);
        Workshop.setting("habilitarPagamentoPosterior", true);
        Map<String, Object> carro = new LinkedHashMap<>();
        carro.put("placa", "ABC 1D23");
        carro.put("tamanho", "Grande");
        carro.put("nomeCliente", "Maria");
        carro.put("celularCliente", "11912345678");
        carro.put("cpfCnpj", "12345678900");
        carro.put("numeroAcessos", 7);
        carro.put("totalAcessos", 12);
        Workshop.node("carros/ABC 1D23").setValue(carro);
        Map<String, Object> promocao = new LinkedHashMap<>();
        promocao.put("ativo", true);
        promocao.put("numeroAcessos", 10);
        promocao.put("servicoPromocao", "Lavagem");
        promocao.put("servicoBrinde", "Polimento");
        Workshop.node("promocao").setValue(promocao);
        Map<String, Object> pendente = new LinkedHashMap<>();
        pendente.put("placa", "ABC 1D23");
        Workshop.node("pagamentoPendente/p1").setValue(pendente);
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        // The known plate is offered among the plate field's suggestions before anything is typed.
        assertEquals("ABC 1D23", tela.placaInput.getAdapter().getItem(0));

        // Typed with a dash, the plate still matches the stored "ABC 1D23", and the client fields
        // fill in from that record.
        EntryData.placa(tela, "ABC-1D23");

        assertEquals("Maria", tela.nomeLayout.getEditText().getText().toString());
        // The stored 11 digits are shown formatted as a mobile number.
        assertEquals("(11) 91234-5678", tela.celularLayout.getEditText().getText().toString());
        assertEquals("12345678900", tela.cpfLayout.getEditText().getText().toString());
        assertTrue(tela.grandeRadio.isChecked());
        assertEquals("Grande", tela.tamanho);
        assertTrue(ShadowToast.showedToast("Informe ao cliente sobre a promoção"));
        // The promotion needs 10 entries and 7 are stored, so 3 are missing.
        assertTrue(ShadowToast.showedToast("Faltam 3 serviços do tipo Lavagem para ganhar a promoção"));
        // This warning comes from the pagamentoPendente node with the same plate and shows because
        // pay-later is on.
        assertTrue(ShadowToast.showedToast("Cliente com pagamento em aberto"));

        EntryData.servicos(tela, 1);
        tela.botaoEntrar.performClick();
        Screens.idle();
        Map<?, ?> entrada = (Map<?, ?>) Workshop.read("patio/ABC 1D23");
        assertEquals("Maria", entrada.get("nomeCliente"));
        // Saving advances both stored counters by one: 7 becomes 8 and 12 becomes 13.
        assertEquals(8L, entrada.get("numeroAcessos"));
        assertEquals(13L, entrada.get("totalAcessos"));
    }

    @Test
    public void aReturningPayLaterWalkInWithNoStoredSizeEntersAsPequenoKeepingItsCounters() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        Workshop.setting("habilitarPDF", false);
        // What the payment screen's "Pagar depois" leaves for a client never registered.
        Workshop.node("carros/ABC 1D23/totalAcessos").setValue(3);
        Workshop.node("carros/ABC 1D23/numeroAcessos").setValue(2);
        Workshop.node("carros/ABC 1D23/noEstacionamento").setValue(0);
        // Only counters exist under this plate, with no size or client data.
        CadastroActivity tela = EntryData.entrada(abrir, false).get();

        EntryData.placa(tela, "ABC1D23");
        // With no stored size, the Pequeno option is selected.
        assertTrue(tela.pequenoRadio.isChecked());
        EntryData.servicos(tela, 1);
        tela.botaoEntrar.performClick();
        Screens.idle();

        Map<?, ?> entrada = (Map<?, ?>) Workshop.read("patio/ABC 1D23");
        assertEquals("Pequeno", entrada.get("tamanho"));
        // 50 is the same value the walk-in in the first test was charged with no size chosen.
        assertEquals(50L, entrada.get("valorEmServicos"));
        assertEquals(2L, entrada.get("numeroAcessos"));
        // numeroAcessos keeps its stored 2 while totalAcessos goes from 3 to 4.
        assertEquals(4L, entrada.get("totalAcessos"));
    }

    @Test
    public void aPlateAlreadyInThePatioIsRefusedAndItsRecordKept() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        Workshop.setting("habilitarPDF", false);
        CadastroActivity primeira = EntryData.entrada(abrir, false).get();
        EntryData.placa(primeira, "ABC1234");
        EntryData.servicos(primeira, 1);
        primeira.botaoEntrar.performClick();
        Screens.idle();
        // The first saved record is kept to compare against after the refused second entry.
        Object noPatio = Workshop.read("patio/ABC 1234");

        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        // Lowercase with a dash normalises to the same "ABC 1234" key, so the duplicate is caught.
        EntryData.placa(tela, "abc-1234");
        EntryData.servicos(tela, 1);
        tela.botaoEntrar.performClick();
        Screens.idle();

        assertEquals("Este veículo já está no pátio.\nVerifique a placa informada.", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the existing record unchanged.
        assertEquals(noPatio, Workshop.read("patio/ABC 1234"));
        assertFalse(tela.isFinishing());
    }

    @Test
    public void anEntryNeedsAValidPlateAServiceAndWhenGivenAFullPhone() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        CadastroActivity tela = EntryData.entrada(abrir, false).get();

        // Only two letters come before the digits, so neither plate format matches.
        EntryData.placa(tela, "AB1234");
        tela.botaoEntrar.performClick();
        assertEquals("Informe uma placa válida", ShadowToast.getTextOfLatestToast());

        EntryData.placa(tela, "ABC1234");
        tela.botaoEntrar.performClick();
        assertEquals("É preciso selecionar pelo menos um serviço", ShadowToast.getTextOfLatestToast());

        EntryData.servicos(tela, 1);
        tela.nomeLayout.getEditText().setText("Joao");
        // A name with a 7-digit phone fails the client check, which is reached only once the plate
        // and the service pass.
        tela.celularLayout.getEditText().setText("1198765");
        tela.botaoEntrar.performClick();
        assertEquals("Verifique os dados do cliente", ShadowToast.getTextOfLatestToast());
        Screens.idle();
        // None of the three refusals writes anything, so the patio node stays absent.
        assertNull(Workshop.read("patio"));
        assertFalse(tela.isFinishing());
    }

    @Test
    public void hoursTooLargeToCountShowNoChargeAndTheFormStaysOpen() throws Exception {
        Intent abrir = Workshop.signUp();
        Workshop.setting("cobrarPorHoraTrabalhada", true);
        Workshop.setting("valorHoraTrabalhada", 50.0);
        CadastroActivity tela = EntryData.entrada(abrir, false).get();

        // Ten digits is more than an int can hold; the charge shows R$ 0,00 and the screen stays
        // open.
        tela.horasTrabalhadasInput.setText("3333333333");

        assertEquals("R$ 0,00", tela.valorHorasText.getText().toString());
        assertFalse(tela.isFinishing());
    }

    @Test
    public void theFieldsThatTheSettingsSwitchOnGoToTheRecord() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        Workshop.setting("habilitarAnoFabricacaoModelo", true);
        Workshop.setting("informarFuncionario", true);
        Workshop.setting("cobrarQuilometragem", true);
        Workshop.setting("valorQuilometragem", 2.0);
        Workshop.setting("cobrarPorHoraTrabalhada", true);
        Workshop.setting("valorHoraTrabalhada", 50.0);
        Workshop.setting("habilitarPDF", false);
        Map<String, Object> convenio = new LinkedHashMap<>();
        convenio.put("nome", "Seguradora X");
        convenio.put("nomeContato", "Ana");
        convenio.put("telefoneContato", "11955554444");
        Workshop.node("convenios/seguradorax").setValue(convenio);
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        EntryData.placa(tela, "XYZ9876");
        EntryData.servicos(tela, 1);
        // Position 1 selects the agreement seeded under convenios, and after idle its contact name
        // and phone fill the client fields.
        tela.cobrancaSpinner.setSelection(1);
        Screens.idle();
        assertEquals("Ana", tela.nomeLayout.getEditText().getText().toString());
        // Position 1 is the owner, stored with the name "Dono" and the owner's e-mail as its id.
        tela.funcionariosSpinner.setSelection(1);
        tela.kmInput.setText("10");
        tela.horasTrabalhadasInput.setText("3");
        // 10 km at 2.0 per km gives R$ 20,00, and 3 hours at 50.0 give R$ 150,00, both in
        // Brazilian number format.
        assertEquals("R$ 20,00", tela.valorKmText.getText().toString());
        assertEquals("R$ 150,00", tela.valorHorasText.getText().toString());
        tela.modeloInput.setText("Gol");
        tela.corSpinner.setSelection(4);
        tela.anoFabricacaoInput.setText("2010/2011");
        tela.quilometragemInput.setText("120000");
        tela.defeitoInput.setText("Barulho");
        tela.observacoesInput.setText("Sem chave reserva");
        Screens.idle();
        tela.botaoEntrar.performClick();
        Screens.idle();

        Map<?, ?> carro = (Map<?, ?>) Workshop.read("patio/XYZ 9876");
        assertEquals("Seguradora X", carro.get("convenio"));
        assertEquals("Ana", carro.get("nomeCliente"));
        assertEquals("11955554444", carro.get("celularCliente"));
        assertEquals("Dono", carro.get("funcionarioServico"));
        assertEquals("dono@oficina.example", carro.get("idFuncionarioServico"));
        assertEquals(10L, carro.get("kmPercorridos"));
        // The computed values are saved as whole numbers and read back as Long.
        assertEquals(20L, carro.get("valorKmPercorridos"));
        assertEquals(3L, carro.get("horasTrabalhadas"));
        assertEquals(150L, carro.get("valorHorasTrabalhadas"));
        assertEquals("Gol", carro.get("modelo"));
        assertEquals("Preto", carro.get("cor"));
        assertEquals("2010/2011", carro.get("anoFabricacaoModelo"));
        assertEquals("120000", carro.get("quilometragem"));
        assertEquals("Barulho", carro.get("defeito"));
        assertEquals("Sem chave reserva", carro.get("observacoes"));
    }

    @Test
    public void anAbandonedEntryGivesBackItsNumberAndItsReservedProducts() throws Exception {
        Intent abrir = Workshop.signUp();
        Workshop.setting("habilitarNumeracaoSequencial", true);
        EntryData.produto("Oleo", 1, 30, 5, "789");
        // The controller is kept so the screen can be taken through pause, stop and destroy below.
        ActivityController<CadastroActivity> controle = EntryData.entrada(abrir, false);
        CadastroActivity tela = controle.get();
        assertEquals(2L, Workshop.read("contador/numero"));
        SelecionarProdutosActivity produtos = EntryData.abrirProdutos(tela);
        EntryData.adicionarProduto(produtos, 0);
        EntryData.confirmarProdutos(tela, produtos);
        // Adding the product reserves one unit at once, lowering stock from 5 to 4 before any
        // entry is saved.
        assertEquals(4L, Workshop.read("produtos/oleo/quantidade"));

        // Destroying the screen without saving gives back both the number (the counter returns to
        // 1) and the unit (stock returns to 5).
        controle.pause().stop().destroy();
        Screens.idle();

        assertEquals(1L, Workshop.read("contador/numero"));
        assertEquals(5L, Workshop.read("produtos/oleo/quantidade"));
    }

    @Test
    public void scheduledVehicleIsSavedAsAgendadoOutOfThePatioWithItsReceiptAndNoTicket() throws Exception {
        ByteArrayOutputStream impresso = PrinterPairing.pairAndSave(true);
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        Workshop.setting("habilitarPDF", false);
        CadastroActivity tela = EntryData.entrada(abrir, true).get();
        // In schedule mode the entry button reads "Agendar".
        assertEquals("Agendar", tela.botaoEntrar.getText().toString());
        EntryData.placa(tela, "ABC1234");
        tela.nomeLayout.getEditText().setText("Joao");
        tela.celularLayout.getEditText().setText("11987654321");
        EntryData.servicos(tela, 1);
        tela.dataButton.performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 4 is May, giving 07/05/2030.
        data.updateDate(2030, 4, 7);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        tela.horarioButton.performClick();
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(14, 30);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07/05/2030", tela.dataAgendamentoText.getText().toString());
        assertEquals("14:30:00", tela.horaAgendamentoText.getText().toString());
        tela.botaoEntrar.performClick();
        Screens.idle();

        Map<?, ?> carro = (Map<?, ?>) Workshop.read("patio/ABC 1234");
        // A scheduled entry is still saved under the patio node, but it is flagged agendado with
        // noEstacionamento 0.
        assertEquals(true, carro.get("agendado"));
        assertEquals(0L, carro.get("noEstacionamento"));
        assertEquals("07/05/2030", carro.get("diaEntrada"));
        // dataOrdenacao is year, month, day, hour, minute and second run together: 2030, 05, 07,
        // 14, 30, 00.
        assertEquals("20300507143000", carro.get("dataOrdenacao"));
        Intent whatsapp = shadowOf(tela).getNextStartedActivity();
        assertTrue(URLDecoder.decode(whatsapp.getDataString(), "UTF-8")
                .contains("placa ABC 1234 está agendado para o dia 07/05 às 14:30hs."));
        // The time picker is still the latest dialog, so no ticket dialog appeared despite the
        // paired printer, and nothing was printed.
        assertEquals(hora, ShadowDialog.getLatestDialog());
        assertEquals(0, impresso.size());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void aScheduleWithoutDateAndTimeIsRefused() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        CadastroActivity tela = EntryData.entrada(abrir, true).get();
        EntryData.placa(tela, "ABC1234");
        EntryData.servicos(tela, 1);
        // The plate and the service are valid, so the missing date and time is what refuses this
        // entry.
        tela.botaoEntrar.performClick();

        assertEquals("Informe data e hora para agendar o serviço", ShadowToast.getTextOfLatestToast());
        Screens.idle();
        assertNull(Workshop.read("patio"));
        assertFalse(tela.isFinishing());
    }
}
