/*
 * Robolectric tests of the pátio screen. cars() stores a workshop with three parked walk-ins
 * (Carla's since yesterday) and one car scheduled for tomorrow, switches on the settings it is
 * given and pairs a printer; open() then goes from the main screen to the pátio. Tests cover up
 * navigation, the sort choices, the forecast sort, day paging, search, what a tap and the row
 * button start, the administrator's paid and free cancellation, and hiding the cancel button from
 * an employee. The three Date fields are shared reference points for entries and for label checks.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.PatioData.daysFromNow;
import static testsupport.PatioData.enter;
import static testsupport.PatioData.plates;
import static testsupport.PatioData.walkIn;
import static testsupport.Screens.dialog;
import static testsupport.Screens.field;
import static testsupport.Screens.find;
import static testsupport.Screens.idle;
import static testsupport.Screens.press;
import static testsupport.Screens.row;
import static testsupport.Screens.started;
import static testsupport.Workshop.read;

import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.mellatra.minhaoficinadigital.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.carro.dto.CarroDTO;
import app.format.DateUtils;
import app.model.CarRecord;
import testsupport.PatioData;
import testsupport.PrinterPairing;
import testsupport.Workshop;
import testsupport.Screens;

/** The pátio list, its pages, search, and the administrator's cancellation. */
@RunWith(RobolectricTestRunner.class)
public class PatioActivityTest {

    /**
     * JUnit makes a new instance for each test, so these are computed afresh per test and are
     * compared with the date label and the day pages.
     */
    private final Date today = daysFromNow(0, 0, 1);
    private final Date yesterday = daysFromNow(-1, 10, 0);
    private final Date tomorrow = daysFromNow(1, 9, 0);

    /** The pátio screen opened from the main screen, over the cars of cars(). */
    private PatioActivity patio(String... settingsOn) {
        cars(settingsOn);
        return open();
    }

    /** Three cars in the pátio (one since yesterday) and one scheduled for tomorrow; settings switched on. */
    private void cars(String... settingsOn) {
        PatioData.storedWorkshop();
        // Settings are stored before open() builds the main screen.
        for (String setting : settingsOn) {
            Workshop.setting(setting, true);
        }
        PrinterPairing.pairAndSave(false);
        // Ana gets model Uno and Carla Argo, while Bruno keeps the model walkIn gives him. Sorting
        // by model then gives Carla, Bruno, Ana, and sorting by name gives Ana, Bruno, Carla.
        CarRecord ana = walkIn("AAA1A11", "1", "Ana", "11999998888", "Troca de óleo", 120.0, today);
        ana.setModelo("Uno");
        enter(ana);
        enter(walkIn("BBB2B22", "2", "Bruno", "11988887777", "Alinhamento", 80.0, daysFromNow(0, 0, 5)));
        // Carla entered yesterday, so she leads the entry-time order and is the only car on
        // yesterday's page.
        CarRecord carla = walkIn("CCC3C33", "3", "Carla", "", "Lavagem", 30.0, yesterday);
        carla.setModelo("Argo");
        enter(carla);
        // Davi is scheduled rather than parked, so he appears only on tomorrow's page.
        enter(PatioData.scheduled("DDD4D44", "4", "Davi", "11977776666", "Revisão", 200.0, tomorrow));
    }

    private static PatioActivity open() {
        ActivityPrincipal main = Workshop.mainScreen().get();
        PrinterPairing.connect(main);
        return PatioData.openPatio(main);
    }

    @Test
    public void theToolbarArrowLeadsBackToTheMainScreen() {
        PatioActivity patio = patio();
        // The system's side of the up navigation: it is asked to go back to the intent's screen.
        List<Intent> upTo = new ArrayList<>();
        // A dynamic proxy replaces the system's controller. For navigateUpTo it records args[1],
        // the target intent, and answers true; every other call gets false from the
        // short-circuited &&. setActivityClientController returns the controller it replaced,
        // which the finally block puts back so later tests use the system's.
        IActivityClientController system = ActivityClient.setActivityClientController((IActivityClientController)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IActivityClientController.class},
                        (proxy, method, args) -> method.getName().equals("navigateUpTo") && upTo.add((Intent) args[1])));
        try {
            // The toolbar's ImageButton is the up arrow.
            find(patio.toolbar, ImageButton.class).performClick();
        } finally {
            ActivityClient.setActivityClientController(system);
        }

        // The first recorded up-navigation targets the main screen.
        assertEquals(ActivityPrincipal.class.getName(), upTo.get(0).getComponent().getClassName());
    }

    @Test
    public void listsTheParkedCarsByEntryAndResortsThemAsChosen() {
        PatioActivity patio = patio();

        assertEquals(DateUtils.format("dd/MM/yyyy", today), patio.dateLabel.getText().toString());
        assertEquals(Arrays.asList("CCC3C33", "AAA1A11", "BBB2B22"), plates(patio.carList));
        // Without the forecast setting there are three sort choices. The forecast test looks up
        // "Previsão de entrega" by name because that option is only offered when
        // habilitarPrevisaoEntrega is on.
        assertEquals(Arrays.asList("Data/Hora de entrada", "Nome do cliente", "Modelo do veículo"), patio.sortOptions);

        patio.sortSpinner.setSelection(1);
        idle();
        assertEquals(Arrays.asList("AAA1A11", "BBB2B22", "CCC3C33"), plates(patio.carList));
        // The date label is shown only while sorting by entry time.
        assertEquals(View.INVISIBLE, patio.dateLabel.getVisibility());

        patio.sortSpinner.setSelection(2);
        idle();
        assertEquals(Arrays.asList("CCC3C33", "BBB2B22", "AAA1A11"), plates(patio.carList));

        // Choosing entry time again restores both the first order and the label.
        patio.sortSpinner.setSelection(0);
        idle();
        assertEquals(Arrays.asList("CCC3C33", "AAA1A11", "BBB2B22"), plates(patio.carList));
        assertEquals(View.VISIBLE, patio.dateLabel.getVisibility());
    }

    @Test
    public void theForecastSortPutsTheNextDeliveryFirstAndFlagsTheOneDueSoon() {
        PatioData.storedWorkshop();
        Workshop.setting("habilitarPrevisaoEntrega", true);
        // Ana is due in 180 minutes and Bruno in 20. The forecast sort puts Bruno first, and only
        // his late icon shows, so a car due in 20 minutes is flagged while one due in 180 minutes
        // is not.
        enter(forecast(walkIn("AAA1A11", "1", "Ana", "", "Lavagem", 30.0, today), 180));
        enter(forecast(walkIn("BBB2B22", "2", "Bruno", "", "Lavagem", 30.0, today), 20));
        PatioActivity patio = open();

        patio.sortSpinner.setSelection(patio.sortOptions.indexOf("Previsão de entrega"));
        idle();

        assertEquals(Arrays.asList("BBB2B22", "AAA1A11"), plates(patio.carList));
        assertEquals(View.VISIBLE, row(patio.carList, 0).findViewById(R.id.iv_veiculo_servico_em_atraso).getVisibility());
        assertEquals(View.INVISIBLE, row(patio.carList, 1).findViewById(R.id.iv_veiculo_servico_em_atraso).getVisibility());
    }

    /** The delivery forecast fields as the entry screen stores them, minutes from now. */
    private static CarRecord forecast(CarRecord car, int minutes) {
        // Multiplying by a long keeps the product from overflowing int; 180 minutes is 10,800,000
        // ms. The yyyyMMddHHmmss key sorts as text in time order, so the 20-minute car's key comes
        // before the 180-minute car's.
        Date due = new Date(System.currentTimeMillis() + minutes * 60_000L);
        car.setHoraPrevisaoEntrega(DateUtils.format("HH:mm:ss", due));
        car.setDataPrevisaoEntrega(DateUtils.format("dd/MM/yy", due));
        car.setPrevisaoEntrega(DateUtils.format("yyyyMMddHHmmss", due));
        return car;
    }

    @Test
    public void eachDayPageShowsTheCarsOfThatDay() {
        PatioActivity patio = patio();

        patio.nextDayButton.performClick();
        idle();
        assertEquals(DateUtils.format("dd/MM/yyyy", tomorrow), patio.dateLabel.getText().toString());
        assertEquals(Arrays.asList("DDD4D44"), plates(patio.carList));
        // Tomorrow's page hides the next button, so it is the last page.
        assertEquals(View.INVISIBLE, patio.nextDayButton.getVisibility());

        // Two steps back go from tomorrow to today and then to yesterday, the first page, where
        // the previous button is hidden.
        patio.previousDayButton.performClick();
        idle();
        patio.previousDayButton.performClick();
        idle();
        assertEquals(DateUtils.format("dd/MM/yyyy", yesterday), patio.dateLabel.getText().toString());
        assertEquals(Arrays.asList("CCC3C33"), plates(patio.carList));
        assertEquals(View.INVISIBLE, patio.previousDayButton.getVisibility());
    }

    @Test
    public void searchesByPlateOrByNumber() {
        PatioActivity patio = patio();

        patio.plateOption.performClick();
        // A partial plate is enough: "BBB" keeps only Bruno.
        patio.searchInput.setText("BBB");
        idle();
        assertEquals(Arrays.asList("BBB2B22"), plates(patio.carList));

        patio.findViewById(R.id.rbOpcaoNumero).performClick();
        // With the number option, "3" matches Carla's entry number "3".
        patio.searchInput.setText("3");
        idle();
        assertEquals(Arrays.asList("CCC3C33"), plates(patio.carList));
    }

    @Test
    public void aTapOpensTheExitScreenAndTheRowButtonOpensPayment() {
        PatioActivity patio = patio();

        // Position 1 in entry order is Ana; a tap opens the exit screen with her record as the
        // carroRegistro parcelable.
        Shadows.shadowOf(patio.carList).performItemClick(1);
        Intent exit = started(patio);
        assertEquals(SaidaActivity.class.getName(), exit.getComponent().getClassName());
        CarroDTO tapped = exit.getParcelableExtra("carroRegistro");
        assertEquals("AAA1A11", tapped.getPlaca());
        assertEquals(120.0, tapped.getValorTotal(), 0.0);

        // Row 2 is Bruno. His exit button opens payment with the exit date set to now and finishes
        // the pátio.
        row(patio.carList, 2).findViewById(R.id.bt_carro_saida).performClick();
        Intent payment = started(patio);
        assertEquals(PagamentoActivity.class.getName(), payment.getComponent().getClassName());
        CarroDTO leaving = payment.getParcelableExtra("carroRegistro");
        assertEquals("BBB2B22", leaving.getPlaca());
        assertEquals(80.0, leaving.getValorTotal(), 0.0);
        assertTrue(leaving.getDataSaida().startsWith(DateUtils.format("dd/MM/yyyy - ", new Date())));
        assertTrue(patio.isFinishing());
    }

    @Test
    public void theAdministratorCancelsAPaidEntry() {
        // The prism and damage-photo settings are on, so cancelling has a prism to free and photos
        // to delete.
        PatioActivity patio = patio("habilitarPrisma", "habilitarTirarFotoAvarias");
        // Ana's listed record is changed and stored again with photo flags and prism 7, which
        // withPrisma marks as unavailable.
        CarRecord ana = (CarRecord) patio.carList.getItemAtPosition(1);
        ana.setFotoEntrada(true);
        ana.setFotosAvarias("2;");
        PatioData.enter(withPrisma(ana, "7"));
        java.io.File entryPhoto = PatioData.photo("1-AAA1A11");
        // A damage photo's path is the entry key "1-AAA1A11" followed by an index from
        // fotosAvarias ("2;" gives "1-AAA1A112").
        java.io.File damagePhoto = PatioData.photo("avarias/1-AAA1A112");

        View cancel = row(patio.carList, 1).findViewById(R.id.bt_excluir_carro_lista_patio);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        idle();
        // Three dialogs follow: the confirmation, a field for the amount received ("25,50"), and a
        // last question whose positive answer is followed by the printed cancellation receipt.
        assertEquals("Deseja cancelar a entrada deste carro?", Screens.message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        field(dialog()).setText("25,50");
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);

        // A paid cancellation frees the prism and deletes both photos. It removes the car from the
        // pátio and records its services under its dataOrdenacao in the car's history. It also
        // writes a history entry for today with 25.5 received in cash and zero stay, and a cash
        // entry of 25.5.
        assertEquals(Boolean.TRUE, read("prismas/7/disponivel"));
        assertFalse(entryPhoto.exists());
        assertFalse(damagePhoto.exists());
        assertNull(read("patio/AAA1A11"));
        assertEquals(0L, read("carros/AAA1A11/noEstacionamento"));
        assertEquals("Troca de óleo", read("historicoCarros/AAA1A11/" + ana.getDataOrdenacao() + "/servicos"));
        String day = DateUtils.format("dd-MM-yyyy", new Date());
        Map<?, ?> exit = (Map<?, ?>) read(app.config.DatabasePaths.historyNode + "/" + day + "/1-AAA1A11");
        assertEquals(25.5, exit.get("valorRecebido"));
        assertEquals("Dinheiro", exit.get("formaPagamento"));
        assertEquals("00:00:00", exit.get("permanencia"));
        String month = DateUtils.format("yyyy/MM", new Date());
        assertEquals(25.5, read("caixa/" + month + "/AAA1A11-1/valorRenda"));
        String printed = PrinterPairing.printedText();
        assertTrue(printed, printed.contains("- Comprovante de cancelamento -"));
        assertTrue(printed, printed.contains("Placa:       AAA1A11"));
        assertTrue(printed, printed.contains("Valor registrado: R$ 25,50"));
    }

    @Test
    public void aFreeCancellationWritesNoCashAndTakesBackTheVisit() {
        PatioActivity patio = patio();

        // The amount field is left empty and the last dialog is answered negatively.
        row(patio.carList, 1).findViewById(R.id.bt_excluir_carro_lista_patio).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);

        // A free cancellation takes back the visit count to 0, writes no caixa node, leaves
        // formaPagamento out of the day's history and prints nothing.
        assertEquals(0L, read("carros/AAA1A11/totalAcessos"));
        assertNull(read("caixa"));
        String day = DateUtils.format("dd-MM-yyyy", new Date());
        assertFalse(((Map<?, ?>) read(app.config.DatabasePaths.historyNode + "/" + day + "/1-AAA1A11")).containsKey("formaPagamento"));
        assertEquals("", PrinterPairing.printedText());
    }

    @Test
    public void onlyAnAdministratorSeesTheCancelButton() {
        cars();
        // The access level is lowered to employee before the pátio is opened, so the screen builds
        // its rows for that level.
        Workshop.user().child("nivelAcesso").setValue("funcionario");
        PatioActivity patio = open();

        assertEquals(View.INVISIBLE, row(patio.carList, 0).findViewById(R.id.bt_excluir_carro_lista_patio).getVisibility());
    }

    /**
     * Marks the prism node unavailable, so the cancellation test can see it set back to available.
     */
    private static CarRecord withPrisma(CarRecord car, String prisma) {
        car.setPrisma(prisma);
        Workshop.node("prismas", prisma, "disponivel").setValue(false);
        return car;
    }
}
