/*
 * Robolectric tests of the exit screen for a car in the pátio. They cover the data shown, inline
 * edits saved under patio/<plate>, charges added to the total, the checks made before payment,
 * photos, receipts, calls and messages to the client, and the actions on a scheduled entry. exit()
 * sets up the workshop and the car, opens the pátio list and taps the first row, so each test
 * begins on that car's exit screen. Results are checked through stored values from Workshop.read,
 * started intents, toasts, and dialogs answered with Screens.press.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PatioData.daysFromNow;
import static testsupport.PatioData.enter;
import static testsupport.PatioData.walkIn;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.press;
import static testsupport.Screens.start;
import static testsupport.Screens.started;
import static testsupport.Workshop.read;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mellatra.minhaoficinadigital.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import app.carro.dto.CarroDTO;
import app.format.DateUtils;
import app.model.CarRecord;
import testsupport.CameraData;
import testsupport.PatioData;
import testsupport.PrinterPairing;
import testsupport.Workshop;

/** The exit screen's data, its edits, photos, receipts and messages to the client. */
@RunWith(RobolectricTestRunner.class)
public class SaidaActivityTest {

    /**
     * The usual test car; its plate AAA1A11 is the key in every patio/AAA1A11 path read back
     * below.
     */
    private static CarRecord ana() {
        return walkIn("AAA1A11", "1", "Ana", "11999998888", "Troca de óleo", 120.0, daysFromNow(0, 0, 1));
    }

    /** The exit screen of the car, opened by a tap on the pátio list, with the settings given on. */
    static SaidaActivity exit(CarRecord car, Object... settings) {
        PatioData.storedWorkshop();
        // Settings alternate name and value, so the array must have an even length. They are
        // written before the car enters, so the screen opens with them already on.
        for (int i = 0; i < settings.length; i += 2) {
            Workshop.setting((String) settings[i], settings[i + 1]);
        }
        // Registers one service and one product so the selection screens and totals have data to
        // work with.
        Workshop.service("Troca de óleo", 120.0, 50.0);
        Workshop.product("Filtro", 15.0, 8.0, 10);
        PrinterPairing.pairAndSave(false);
        enter(car);
        ActivityPrincipal main = Workshop.mainScreen().get();
        // Connects the printer from the main screen; the receipt tests read what it printed
        // through PrinterPairing.printedText.
        PrinterPairing.connect(main);
        PatioActivity patio = PatioData.openPatio(main);
        // Row 0 is the car just entered, because it is the only one in the pátio.
        shadowOf(patio.carList).performItemClick(0);
        return next(patio, SaidaActivity.class);
    }

    @Test
    public void showsTheCarAndGoesToPaymentWithItsStayAndTotal() {
        CarRecord car = ana();
        // The "<<50.0>>" part after a service name does not show: tvServicos lists the names only.
        // The total comes from valorEmServicos, so 170.0 shows as "R$ 170,00".
        car.setServicos("Troca de óleo, Polimento<<50.0>>");
        car.setValorEmServicos(170.0);
        SaidaActivity saida = exit(car);
        // Lets the stay timer run so tvDuracaoPermanencia holds an hh:mm:ss value.
        PatioData.clockTicks(saida);

        assertEquals("AAA1A11", saida.tvPlaca.getText().toString());
        assertEquals("Ana", saida.tvNomeCliente.getText().toString());
        assertEquals("Troca de óleo, Polimento", saida.tvServicos.getText().toString());
        assertEquals("R$ 170,00", saida.tvTotal.getText().toString());
        String stay = saida.tvDuracaoPermanencia.getText().toString();
        assertTrue(stay, stay.matches("\\d\\d:\\d\\d:\\d\\d"));

        saida.botaoPagamento.performClick();
        Intent payment = started(saida);
        assertEquals(PagamentoActivity.class.getName(), payment.getComponent().getClassName());
        // The CarroDTO passed as "carroRegistro" carries the same stay text, the 170.0 total and
        // an exit date starting with today's date, and the exit screen finishes.
        CarroDTO leaving = payment.getParcelableExtra("carroRegistro");
        assertEquals(stay, leaving.getPermanencia());
        assertEquals(170.0, leaving.getValorTotal(), 0.0);
        assertTrue(leaving.getDataSaida().startsWith(DateUtils.format("dd/MM/yyyy", new Date())));
        assertTrue(saida.isFinishing());
    }

    @Test
    public void textFieldsAndStatusAreSavedToThePatioRecord() {
        SaidaActivity saida = exit(ana(), "habilitarAnoFabricacaoModelo", true, "habilitarLaudoTecnico", true);

        // The two settings bring up the year and technical-report fields. Each call saves its text
        // at once under the car's pátio record.
        edit(saida.botaoAnoFabricacao, saida.campoAnoFabricacao, "2019/2020");
        edit(saida.botaoQuilometragem, saida.campoQuilometragem, "45000");
        edit(saida.botaoDefeito, saida.campoDefeito, "Barulho no freio");
        edit(saida.botaoLaudoTecnico, saida.campoLaudoTecnico, "Pastilhas gastas");
        edit(saida.botaoObservacoes, saida.campoObservacoes, "Cliente espera");
        // Spinner position 7 is saved as the status "Em manutenção".
        saida.spStatus.setSelection(7);
        idle();

        assertEquals("2019/2020", read("patio/AAA1A11/anoFabricacaoModelo"));
        assertEquals("45000", read("patio/AAA1A11/quilometragem"));
        assertEquals("Barulho no freio", read("patio/AAA1A11/defeito"));
        assertEquals("Pastilhas gastas", read("patio/AAA1A11/laudoTecnico"));
        assertEquals("Cliente espera", read("patio/AAA1A11/observacoes"));
        assertEquals("Em manutenção", read("patio/AAA1A11/status"));
        assertEquals("Cliente espera", saida.tvObservacoes.getText().toString());
    }

    @Test
    public void chargedKmAndHoursEnterTheTotal() {
        // Km charge: 10 km × 2.5 = 25. Hours: 2 × 60 = 120. The total is 120 for the service + 25
        // + 120 = 265. Whole amounts come back from storage as Long, hence 25L.
        SaidaActivity saida = exit(ana(), "cobrarQuilometragem", true, "valorQuilometragem", 2.5,
                "cobrarPorHoraTrabalhada", true, "valorHoraTrabalhada", 60.0);

        edit(saida.botaoKmPercorridos, saida.campoKmPercorridos, "10");
        edit(saida.botaoHorasTrabalhadas, saida.campoHorasTrabalhadas, "2");

        assertEquals(25L, read("patio/AAA1A11/valorKmPercorridos"));
        assertEquals(2L, read("patio/AAA1A11/horasTrabalhadas"));
        assertEquals(120L, read("patio/AAA1A11/valorHorasTrabalhadas"));
        assertEquals("R$ 265,00", saida.tvTotal.getText().toString());
    }

    @Test
    public void withWarrantiesOnPaymentWaitsForOneOrAnExplicitYes() {
        SaidaActivity saida = exit(ana(), "habilitarGarantia", true);

        // With warranties on and none chosen, payment asks first. Answering no starts no payment
        // screen.
        saida.botaoPagamento.performClick();
        idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(startedOf(saida, PagamentoActivity.class));

        // Spinner position 4 is saved as "30 dias". With a warranty chosen, payment opens without
        // asking and passes the warranty on in the CarroDTO.
        saida.spGarantia.setSelection(4);
        idle();
        assertEquals("30 dias", read("patio/AAA1A11/garantia"));
        saida.botaoPagamento.performClick();
        assertEquals("30 dias", ((CarroDTO) startedOf(saida, PagamentoActivity.class).getParcelableExtra("carroRegistro")).getGarantia());
    }

    @Test
    public void theServiceStartsBeforeItEnds() {
        SaidaActivity saida = exit(ana(), "inicioFimServico", true);

        // Ending before starting only shows a toast. Starting brings up two dialogs in a row: the
        // first is confirmed and the second declined. Ending is then confirmed, and both times are
        // saved as hh:mm:ss.
        saida.botaoHoraFimServico.performClick();
        assertEquals("É necessário iniciar o serviço primeiro", ShadowToast.getTextOfLatestToast());
        saida.botaoHoraInicioServico.performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        saida.botaoHoraFimServico.performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(((String) read("patio/AAA1A11/inicioServico")).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(((String) read("patio/AAA1A11/fimServico")).matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void servicesAndProductsChosenOnTheirScreensAreSaved() {
        SaidaActivity saida = exit(ana());

        saida.botaoAdicionarRemoverServicos.performClick();
        Intent services = started(saida);
        assertEquals(SelecionarServicosActivity.class.getName(), services.getComponent().getClassName());
        // The selection screens are stood in for by delivering their results. The services
        // result's "valorPequeno" and "custoPequeno" are saved as valorEmServicos 200 and
        // custoEmServicos 70.
        shadowOf(saida).receiveResult(services, Activity.RESULT_OK, new Intent()
                .putExtra("servicosSelecionados", "Troca de óleo, Alinhamento")
                .putExtra("valorPequeno", 200.0).putExtra("custoPequeno", 70.0));
        saida.botaoSelecionarProdutos.performClick();
        Intent products = started(saida);
        assertEquals(SelecionarProdutosActivity.class.getName(), products.getComponent().getClassName());
        shadowOf(saida).receiveResult(products, Activity.RESULT_OK, new Intent()
                .putExtra("produtosSelecionados", "Filtro(2)")
                .putExtra("valorEmProdutos", 30.0).putExtra("custoEmProdutos", 16.0));
        idle();

        assertEquals("Troca de óleo, Alinhamento", read("patio/AAA1A11/servicos"));
        assertEquals(200L, read("patio/AAA1A11/valorEmServicos"));
        assertEquals(70L, read("patio/AAA1A11/custoEmServicos"));
        assertEquals("Filtro(2)", read("patio/AAA1A11/produtosSelecionados"));
        assertEquals(30L, read("patio/AAA1A11/valorEmProdutos"));
        // The new service value 200 plus 30 in products gives 230, in place of the car's first
        // 120.
        assertEquals("R$ 230,00", saida.tvTotal.getText().toString());
    }

    @Test
    public void clientDataIsUpdatedFromTheMenu() {
        CarRecord car = ana();
        // With an empty phone the call button starts out invisible.
        car.setCelularCliente("");
        SaidaActivity saida = exit(car);
        assertEquals(View.INVISIBLE, saida.botaoLigacao.getVisibility());

        // Menu item id 1 opens the client edit fields. The short number 1197777 is refused with a
        // toast and nothing is saved.
        saida.onOptionsItemSelected(new RoboMenuItem(1));
        saida.campoNomeClienteEdicao.setText("Ana Maria");
        saida.campoCelularClienteEdicao.setText("1197777");
        saida.botaoAtualizarCliente.performClick();
        assertEquals("Verifique os dados informados", ShadowToast.getTextOfLatestToast());
        saida.campoCelularClienteEdicao.setText("11977776666");
        saida.botaoAtualizarCliente.performClick();
        idle();

        // A valid number is stored as "(11) 97777-6666". The new name is written both to the pátio
        // record and to the car's record under carros, and the call button becomes visible.
        assertEquals("Ana Maria", read("patio/AAA1A11/nomeCliente"));
        assertEquals("(11) 97777-6666", read("patio/AAA1A11/celularCliente"));
        assertEquals("Ana Maria", read("carros/AAA1A11/nomeCliente"));
        assertEquals(View.VISIBLE, saida.botaoLigacao.getVisibility());
    }

    @Test
    public void colourAndPrismaAreChosenOnTheExitScreen() {
        // storedWorkshop runs here because exitWithPrismas does not call it.
        PatioData.storedWorkshop();
        SaidaActivity saida = exitWithPrismas();

        // The spinner has two entries. Choosing position 1 saves prisma "3" and marks slot 3 as no
        // longer available.
        assertEquals(2, saida.spPrisma.getCount());
        saida.spPrisma.setSelection(1);
        idle();
        assertEquals("3", read("patio/AAA1A11/prisma"));
        assertEquals(Boolean.FALSE, read("prismas/3/disponivel"));

        // The first click on the colour button shows the colour spinner. After choosing position
        // 4, a second click saves "Preto".
        saida.botaoAtualizarCor.performClick();
        assertEquals(View.VISIBLE, saida.spCoresVeiculo.getVisibility());
        saida.spCoresVeiculo.setSelection(4);
        idle();
        saida.botaoAtualizarCor.performClick();
        assertEquals("Preto", read("patio/AAA1A11/cor"));
    }

    /**
     * Does the same steps as exit() but seeds prisma slot 3 as available and slot 4 as taken. It
     * adds no product and does not connect the printer.
     */
    private SaidaActivity exitWithPrismas() {
        Workshop.node("prismas/3").setValue(slot("3", true));
        Workshop.node("prismas/4").setValue(slot("4", false));
        Workshop.setting("habilitarPrisma", true);
        Workshop.service("Troca de óleo", 120.0, 50.0);
        PrinterPairing.pairAndSave(false);
        enter(ana());
        ActivityPrincipal main = Workshop.mainScreen().get();
        PatioActivity patio = PatioData.openPatio(main);
        shadowOf(patio.carList).performItemClick(0);
        return next(patio, SaidaActivity.class);
    }

    /**
     * A prisma slot with its number and availability, written to storage as the node value.
     */
    private static app.model.ParkingSlot slot(String numero, boolean disponivel) {
        app.model.ParkingSlot slot = new app.model.ParkingSlot();
        slot.setNumero(numero);
        slot.setDisponivel(disponivel);
        return slot;
    }

    @Test
    public void aDamagePhotoTakenLaterIsCroppedUploadedAndListed() throws Exception {
        SaidaActivity saida = exit(ana(), "habilitarTirarFotoAvarias", true);

        // The crop request for damage slot 1 carries "um" under "fotoAvaria". After cropping, the
        // damage list reads "1;" and the image is stored under avarias.
        Intent crop = takePhoto(saida, saida.fotoAvaria1);
        assertEquals("um", crop.getStringExtra("fotoAvaria"));
        cropAndReturn(saida, crop);

        assertEquals("1;", read("patio/AAA1A11/fotosAvarias"));
        assertTrue(PatioData.stored("avarias/1-AAA1A111").isFile());
    }

    @Test
    public void aVehiclePhotoTakenLaterIsCroppedAndUploaded() throws Exception {
        SaidaActivity saida = exit(ana());
        // Camera permissions are granted before the vehicle photo is taken with botaoTirarFoto.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(saida.permissoesCamera);

        Intent crop = takePhoto(saida, saida.botaoTirarFoto);
        // A vehicle photo's crop request has no "fotoAvaria" extra. After cropping, fotoEntrada
        // becomes true and the image is stored as "1-AAA1A11".
        assertNull(crop.getStringExtra("fotoAvaria"));
        cropAndReturn(saida, crop);

        assertEquals(Boolean.TRUE, read("patio/AAA1A11/fotoEntrada"));
        assertTrue(PatioData.stored("1-AAA1A11").isFile());
    }

    /** The camera app answers the button's capture with a picture; returns the crop screen's intent. */
    private static Intent takePhoto(SaidaActivity saida, View button) throws Exception {
        CameraData.cameraApp();
        button.performClick();
        Intent capture = last(saida, intent -> MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()));
        CameraData.answerCamera(saida, capture, saida.caminhoFoto, 400, 300, ExifInterface.ORIENTATION_NORMAL);
        return startedOf(saida, CortarImagemActivity.class);
    }

    /** The crop screen confirms its crop and the exit screen receives it. */
    private static void cropAndReturn(SaidaActivity saida, Intent crop) {
        CortarImagemActivity cropping = start(CortarImagemActivity.class, crop);
        // statusCropImage(null) makes the crop screen finish with its result. That result intent
        // is then given back to the exit screen as the answer to the crop request.
        cropping.statusCropImage(null);
        shadowOf(saida).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropping).getResultIntent());
        idle();
    }

    @Test
    public void theEmployeeChosenIsSavedAndPaymentAsksWhenThereIsNone() {
        SaidaActivity saida = exit(ana(), "informarFuncionario", true);

        // Works like the warranty check: payment with no employee chosen asks first, and answering
        // no opens nothing.
        saida.botaoPagamento.performClick();
        idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(startedOf(saida, PagamentoActivity.class));

        // Position 1 saves the employee's name "Dono" and their id, and payment then passes the
        // name on.
        saida.spFuncionarios.setSelection(1);
        idle();
        assertEquals("Dono", read("patio/AAA1A11/funcionarioServico"));
        assertEquals("dono@oficina.example", read("patio/AAA1A11/idFuncionarioServico"));
        saida.botaoPagamento.performClick();
        assertEquals("Dono", ((CarroDTO) startedOf(saida, PagamentoActivity.class).getParcelableExtra("carroRegistro")).getFuncionarioServico());
    }

    @Test
    public void printsTheEntryTicketAgainAndSharesItsPdf() throws Exception {
        SaidaActivity saida = exit(ana());

        // Reprints the entry receipt, which holds the plate, through the connected printer.
        saida.botaoSegundaViaRecibo.performClick();
        idle();
        assertTrue(PrinterPairing.printedText().contains("AAA1A11"));

        saida.botaoCompartilharPdf.performClick();
        Intent pdf = startedOf(saida, PdfViewerActivity.class);
        byte[] bytes = Files.readAllBytes(new File(pdf.getStringExtra("file")).toPath());
        // A PDF file starts with the four bytes "%PDF", which shows the shared file really is a
        // PDF.
        assertTrue(new String(bytes, 0, 4, "ISO-8859-1").equals("%PDF"));
    }

    @Test
    public void callsAndMessagesTheClient() {
        SaidaActivity saida = exit(ana());

        // The call needs a confirming dialog. The tel URI holds only the last nine digits:
        // 11999998888 becomes 999998888.
        saida.botaoLigacao.performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent call = started(saida);
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:999998888", call.getData().toString());

        // The message link uses 55 plus the full number. Its text holds the car-ready sentence and
        // the total "R$ 120,00".
        saida.botaoAvisarCliente.performClick();
        Uri whatsapp = started(saida).getData();
        assertTrue(whatsapp.toString().startsWith("https://api.whatsapp.com/send?phone=5511999998888"));
        assertTrue(whatsapp.getQueryParameter("text").contains("Seu veículo já está pronto e esperando por você."));
        assertTrue(whatsapp.getQueryParameter("text").contains("Valor: R$ 120,00"));
    }

    /** Davi's car, scheduled for late today and not yet in the pátio. */
    private static CarRecord scheduledToday() {
        return PatioData.scheduled("DDD4D44", "4", "Davi", "11977776666", "Troca de óleo", 120.0, daysFromNow(0, 23, 58));
    }

    @Test
    public void aScheduledCarIsConfirmedIntoThePatioAndItsOrderPrinted() {
        // A car still only scheduled shows the confirm-entry button and hides payment.
        SaidaActivity saida = exit(scheduledToday());
        assertEquals(View.VISIBLE, saida.botaoConfirmarEntrada.getVisibility());
        assertEquals(View.INVISIBLE, saida.botaoPagamento.getVisibility());

        saida.botaoConfirmarEntrada.performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);

        // Confirming sets noEstacionamento to 1 and diaEntrada to today, shows a toast, shows the
        // payment button and prints an order with the plate.
        assertEquals(1L, read("patio/DDD4D44/noEstacionamento"));
        assertEquals(DateUtils.format("dd/MM/yyyy", new Date()), read("patio/DDD4D44/diaEntrada"));
        assertTrue(ShadowToast.showedToast("Veículo no pátio!"));
        assertEquals(View.VISIBLE, saida.botaoPagamento.getVisibility());
        assertTrue(PrinterPairing.printedText().contains("DDD4D44"));
    }

    @Test
    public void aCancelledScheduleLeavesThePatio() {
        SaidaActivity saida = exit(scheduledToday());

        saida.botaoCancelarEntrada.performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);

        // Cancelling removes the car's whole pátio record and closes the screen.
        assertNull(read("patio/DDD4D44"));
        assertTrue(saida.isFinishing());
    }

    @Test
    public void aRescheduleTakesTheNewDateAndTime() {
        SaidaActivity saida = exit(scheduledToday());

        // Rescheduling turns the confirm button off until a new date and time are both set.
        saida.botaoReagendarEntrada.performClick();
        assertTrue(!saida.botaoConfirmarEntrada.isEnabled());
        saida.botaoDefinirData.performClick();
        idle();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so month 2 is March and the stored day is
        // 07/03/2031. Without a time yet, a toast asks for one.
        date.updateDate(2031, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Informe o horário do novo agendamento", ShadowToast.getTextOfLatestToast());
        saida.botaoDefinirHorario.performClick();
        idle();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        time.updateTime(15, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // dataOrdenacao is yyyyMMddHHmmss: 7 March 2031 at 15:30 gives 20310307153000.
        assertEquals("20310307153000", read("patio/DDD4D44/dataOrdenacao"));
        assertEquals("07/03/2031", read("patio/DDD4D44/diaEntrada"));
        assertEquals("Veículo reagendado", ShadowToast.getTextOfLatestToast());
        assertTrue(saida.botaoConfirmarEntrada.isEnabled());
    }

    /** Saves one inline field: edit, type, save. */
    private static void edit(ImageButton button, EditText field, String text) {
        // The same button opens the field and then saves it; idle() lets the save finish before
        // the value is read.
        button.performClick();
        field.setText(text);
        button.performClick();
        idle();
    }

    /** The last screen of the given kind that the app started. */
    private static Intent startedOf(Activity activity, Class<?> type) {
        return last(activity, intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()));
    }

    /** The last intent matching the rule among those the app started since the last look. */
    private static Intent last(Activity activity, java.util.function.Predicate<Intent> rule) {
        // started() hands out queued intents one at a time and null once the queue is empty. The
        // loop therefore uses up every intent, matching or not, and returns null when none
        // matches.
        Intent found = null;
        for (Intent next = started(activity); next != null; next = started(activity)) {
            if (rule.test(next)) {
                found = next;
            }
        }
        return found;
    }
}
