/*
 * Checks the other-settings screen reached from the admin menu. Each control must write its key
 * under configuracoes, the main screen's loader must copy it into AppSettings, and a reopened
 * screen must show it again. The switches table pairs every plain switch with its key and a reader
 * of the matching AppSettings field, and estado takes a snapshot of all three values per switch.
 * That lets a single click be checked against every other switch at once. Further tests cover text
 * values saved by buttons, decimal commas in rates, options that need an empty patio or a value,
 * the owner-only delete switch, and a workshop with no stored settings.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AdminData.adminMenu;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Workshop.node;
import static testsupport.Workshop.read;

import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.model.CarRecord;
import app.model.Settings;
import app.settings.AppSettings;
import testsupport.AdminData;
import testsupport.DataFolder;
import testsupport.Workshop;

/** Other settings: each control writes its own key, which the main screen's loader reads back. */
@RunWith(RobolectricTestRunner.class)
public class OutrasConfiguracoesActivityTest {

    /**
     * Goes through the admin menu with the given password, so the screen opens as the user who
     * signed in on that main screen would see it.
     */
    private static OutrasConfiguracoesActivity fromMenu(ActivityPrincipal principal, String senha) {
        ConfiguracoesActivity menu = adminMenu(principal, senha);
        menu.otherSettingsButton.performClick();
        return next(menu, OutrasConfiguracoesActivity.class);
    }

    /** Each plain switch, the key it writes, and the main screen's setting that the key feeds. */
    private static Object[][] switches(OutrasConfiguracoesActivity o) {
        // Rows hold the switch, its key and a BooleanSupplier. The supplier is a lambda, so
        // AppSettings is read each time a snapshot is taken, not once when the table is built.
        return new Object[][]{
                {o.lowValueSwitch, "receberValorMenor", (BooleanSupplier) () -> AppSettings.trocoAutomatico},
                {o.printAddressSwitch, "imprimirEndereco", (BooleanSupplier) () -> AppSettings.showHeaderText},
                {o.receiptSecondCopySwitch, "segundaViaReciboSaida", (BooleanSupplier) () -> AppSettings.secondCopyEnabled},
                {o.vehicleColorSwitch, "modeloCorVeiculo", (BooleanSupplier) () -> AppSettings.showModel},
                {o.startEndServiceSwitch, "inicioFimServico", (BooleanSupplier) () -> AppSettings.exibirTempoServico},
                {o.commonEmployeeCashSwitch, "funcionarioComumVerCaixa", (BooleanSupplier) () -> AppSettings.funcionarioComumVerCaixa},
                {o.discountSwitch, "habilitarDesconto", (BooleanSupplier) () -> AppSettings.mostrarDesconto},
                {o.printClientNameSwitch, "imprimirNomeCliente", (BooleanSupplier) () -> AppSettings.showClientName},
                {o.informEmployeeSwitch, "informarFuncionario", (BooleanSupplier) () -> AppSettings.showServiceEmployee},
                {o.damageSwitch, "habilitarAvarias", (BooleanSupplier) () -> AppSettings.usaAvarias},
                {o.observationsSwitch, "habilitarObservacoes", (BooleanSupplier) () -> AppSettings.exibirObservacoes},
                {o.mileageSwitch, "habilitarQuilometragem", (BooleanSupplier) () -> AppSettings.showMileage},
                {o.defectSwitch, "habilitarDefeito", (BooleanSupplier) () -> AppSettings.usaDefeito},
                {o.technicalReportSwitch, "habilitarLaudoTecnico", (BooleanSupplier) () -> AppSettings.showTechnicalReport},
                {o.warrantySwitch, "habilitarGarantia", (BooleanSupplier) () -> AppSettings.showWarranty},
                {o.whatsappMessageSwitch, "habilitarMensagemWhatsApp", (BooleanSupplier) () -> AppSettings.whatsappHabilitado},
                {o.printCpfCnpjRpsSwitch, "imprimirCPFCNPJRPS", (BooleanSupplier) () -> AppSettings.mostrarCpfCnpj},
                {o.deliveryForecastSwitch, "habilitarPrevisaoEntrega", (BooleanSupplier) () -> AppSettings.showForecast},
                {o.printCarPhotoTicketSwitch, "imprimirFotoCarroTicket", (BooleanSupplier) () -> AppSettings.printPhotos},
                {o.entryPhotoSwitch, "habilitarFotoEntrada", (BooleanSupplier) () -> AppSettings.fotoVeiculoAtiva},
                {o.damagePhotoSwitch, "habilitarTirarFotoAvarias", (BooleanSupplier) () -> AppSettings.printDamagePhotos},
                {o.employeeUpdateNotesSwitch, "funcionarioAtualizarObservacoes", (BooleanSupplier) () -> AppSettings.editarTodos},
                {o.employeePhotoAfterEntrySwitch, "funcionarioComumTirarFotoAposEntrada", (BooleanSupplier) () -> AppSettings.funcionarioComumTirarFotoAposEntrada},
                {o.pdfSwitch, "habilitarPDF", (BooleanSupplier) () -> AppSettings.gerarPdf},
                {o.otherPaymentSwitch, "habilitarOutrasFormasPagamento", (BooleanSupplier) () -> AppSettings.formasPagamentoExtrasAtivo},
                {o.postPaymentSwitch, "habilitarPagamentoPosterior", (BooleanSupplier) () -> AppSettings.habilitarPagamentoPosterior},
                {o.customerSignatureSwitch, "habilitarAssinaturaCliente", (BooleanSupplier) () -> AppSettings.imprimirAssinatura},
                {o.manufactureYearSwitch, "habilitarAnoFabricacaoModelo", (BooleanSupplier) () -> AppSettings.showManufactureYear},
        };
    }

    /** For each switch: the stored key, the main screen's setting and the switch on screen. */
    private static boolean[] estado(Object[][] tabela) {
        // The whole configuracoes node is read once per snapshot as a plain map.
        Map<?, ?> salvas = read(node("configuracoes"), Map.class);
        // Three slots per switch, in table order: 3i holds the stored key, 3i+1 the AppSettings
        // value and 3i+2 the switch, so switch 2 fills slots 6, 7 and 8.
        boolean[] valores = new boolean[tabela.length * 3];
        for (int i = 0; i < tabela.length; i++) {
            // A key missing from the stored map unboxes null and throws, which fails the test.
            valores[3 * i] = (Boolean) salvas.get(tabela[i][1]);
            valores[3 * i + 1] = ((BooleanSupplier) tabela[i][2]).getAsBoolean();
            valores[3 * i + 2] = ((Switch) tabela[i][0]).isChecked();
        }
        return valores;
    }

    @Test
    public void eachControlWritesItsKeyAndTheMainScreenAndTheScreenReadItBack() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        OutrasConfiguracoesActivity tela = fromMenu(principal, Workshop.PASSWORD);
        // Start values come from the sign-up, including the address Rua A, 1 and the phone chosen
        // as the PIX key type.
        assertEquals(Workshop.NAME, tela.nameInput.getText().toString());
        assertEquals("Rua A, 1", tela.addressInput.getText().toString());
        assertTrue(tela.pixPhoneRadio.isChecked());

        // One switch at a time: its key, the main screen's setting and the screen's switch flip;
        // every other one stays as it was.
        Object[][] tabela = switches(tela);
        for (int i = 0; i < tabela.length; i++) {
            boolean[] antes = estado(tabela);
            ((Switch) tabela[i][0]).performClick();
            idle();
            boolean[] depois = estado(tabela);
            for (int j = 0; j < antes.length; j++) {
                // Slot j belongs to switch j / 3, and only the clicked switch's three slots may
                // flip. For example, clicking i = 1 must change slots 3, 4 and 5 and leave the
                // rest equal. The message names the slot's key and the clicked key.
                assertEquals(tabela[j / 3][1] + " after " + tabela[i][1], antes[j] ^ (j / 3 == i), depois[j]);
            }
        }
        // From here on, text values are saved by their own button or by turning on the switch that
        // uses them.
        tela.nameInput.setText("Auto Center");
        tela.nameButton.performClick();
        tela.addressInput.setText("Av. B, 2");
        tela.addressButton.performClick();
        tela.cnpjInput.setText("12.345.678/0001-90");
        tela.cnpjSwitch.performClick();
        tela.phoneInput.setText("11912345678");
        tela.phoneSwitch.performClick();
        // WhatsApp is chosen as the phone type before the landline is saved; the stored field name
        // below is Settings.TIPO_TELEFONE_WHATSAPP.
        tela.whatsappTypeRadio.performClick();
        // A landline fills the mask one digit short; the save button puts its dash back in place.
        tela.phoneInput.setText("1933334444");
        tela.phoneButton.performClick();
        tela.receiptMessageInput.setText("Obrigado!");
        tela.receiptMessageButton.performClick();
        tela.receiptSecondMessageInput.setText("Volte sempre");
        tela.receiptSecondMessageButton.performClick();
        tela.qrCodeInput.setText("000201PIX");
        tela.qrCodeButton.performClick();
        tela.pixKeyInput.setText("pix@oficina.example");
        tela.pixKeyButton.performClick();
        tela.pixEmailRadio.performClick();
        // This rate is typed with a decimal point; the next test covers the comma.
        tela.kilometerRateInput.setText("2.5");
        tela.chargeMileageSwitch.performClick();
        tela.hourRateInput.setText("40");
        tela.chargeHourSwitch.performClick();
        tela.commonAdminCanDeleteRadio.performClick();
        idle();

        Settings salvas = read(node("configuracoes"), Settings.class);
        // A freshly built screen must show the saved choices, so they are read back from storage
        // and not kept only in the first screen.
        OutrasConfiguracoesActivity reaberta = Robolectric.buildActivity(OutrasConfiguracoesActivity.class).setup().get();
        idle();
        // The main screen's title follows the saved trade name.
        assertEquals("Auto Center", principal.toolbar.getTitle().toString());
        assertEquals("Av. B, 2", AppSettings.headerText);
        assertTrue(AppSettings.showCnpj);
        assertEquals("12.345.678/0001-90", AppSettings.cnpj);
        assertTrue(AppSettings.showCustomField);
        // The ten-digit landline 1933334444 ends up masked as (19) 3333-4444.
        assertEquals("(19) 3333-4444", AppSettings.customFieldValue);
        assertEquals(Settings.TIPO_TELEFONE_WHATSAPP, AppSettings.customFieldName);
        assertEquals("Obrigado!", AppSettings.rodape);
        assertEquals("Volte sempre", AppSettings.msgDoisReciboEntrada);
        assertEquals("000201PIX", AppSettings.chavePix);
        assertEquals("pix@oficina.example", AppSettings.valorChavePix);
        assertEquals("E-mail", AppSettings.tipoChavePIX);
        assertTrue(AppSettings.kmPercorridosAtivo);
        assertEquals(2.5, AppSettings.valorKm, 0.0);
        assertTrue(AppSettings.horasTrabalhadasAtivo);
        // The hour rate is checked both as stored and as copied into AppSettings.
        assertEquals(40.0, salvas.getValorHoraTrabalhada(), 0.0);
        assertEquals(40.0, AppSettings.valorHora, 0.0);
        assertTrue(AppSettings.administradorComumPodeExcluir);
        assertEquals("Auto Center", reaberta.nameInput.getText().toString());
        assertTrue(reaberta.whatsappTypeRadio.isChecked());
        assertTrue(reaberta.pixEmailRadio.isChecked());
        assertTrue(reaberta.commonAdminCanDeleteRadio.isChecked());
    }

    @Test
    public void ratesTypedWithADecimalCommaAreStored() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        OutrasConfiguracoesActivity tela = fromMenu(principal, Workshop.PASSWORD);

        // A decimal comma is accepted: 2,50 is stored as 2.5 and 45,50 as 45.5.
        tela.kilometerRateInput.setText("2,50");
        tela.chargeMileageSwitch.performClick();
        tela.hourRateInput.setText("45,50");
        tela.chargeHourSwitch.performClick();
        idle();

        Settings salvas = read(node("configuracoes"), Settings.class);
        assertEquals(2.5, salvas.getValorQuilometragem(), 0.0);
        assertEquals(45.5, salvas.getValorHoraTrabalhada(), 0.0);
        assertEquals(2.5, AppSettings.valorKm, 0.0);
        // The field keeps the text as typed, comma included.
        assertEquals("2,50", tela.kilometerRateInput.getText().toString());
    }

    @Test
    public void prismsAndSequentialNumberingChangeOnlyWithAnEmptyPatio() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        CarRecord carro = new CarRecord();
        carro.setId("1");
        carro.setPlaca("ABC1D23");
        carro.setTamanho("Pequeno");
        carro.setHoraEntrada(new Date());
        carro.setNoEstacionamento(1);
        // One car is put in the patio before the screen opens, so both options meet a non-empty
        // patio.
        node("patio", "ABC1D23").setValue(carro);
        idle();
        OutrasConfiguracoesActivity tela = fromMenu(principal, Workshop.PASSWORD);

        tela.prismCountInput.setText("3");
        tela.prismSwitch.performClick();
        idle();
        // With a car present, the prism switch springs back off and a dialog is shown.
        assertFalse(tela.prismSwitch.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tela.initialSequenceInput.setText("25");
        tela.sequentialNumberingSwitch.performClick();
        idle();
        assertFalse(tela.sequentialNumberingSwitch.isChecked());
        // Neither refused option left anything behind: no prismas node, both flags false and the
        // counter's numero unchanged at 1.
        assertNull(read(node("prismas"), Object.class));
        assertFalse(read(node("configuracoes", "habilitarPrisma"), Boolean.class));
        assertFalse(read(node("configuracoes", "habilitarNumeracaoSequencial"), Boolean.class));
        assertEquals(1L, (long) read(node("contador", "numero"), Long.class));

        // Emptying the patio lets the same options go through.
        node("patio").removeValue();
        idle();
        // A prism count of 0 is refused with a toast and the switch stays off.
        tela.prismCountInput.setText("0");
        tela.prismSwitch.performClick();
        assertEquals("Informe o número de prismas", ShadowToast.getTextOfLatestToast());
        assertFalse(tela.prismSwitch.isChecked());
        tela.prismCountInput.setText("3");
        tela.prismSwitch.performClick();
        tela.initialSequenceInput.setText("25");
        tela.sequentialNumberingSwitch.performClick();
        idle();
        // A count of 3 creates three prism entries; the entry under key 2 carries numero as the
        // string 2, and quantidadePrismas is stored as 3.
        Map<?, ?> prismas = read(node("prismas"), Map.class);
        assertEquals(3, prismas.size());
        assertEquals("2", read(node("prismas", "2", "numero"), String.class));
        assertEquals(3, (int) read(node("configuracoes", "quantidadePrismas"), Integer.class));
        assertTrue(AppSettings.showPrisma);
        // Turning on sequential numbering sets the counter's numero to the typed start of 25.
        assertEquals(25L, (long) read(node("contador", "numero"), Long.class));
        assertTrue(AppSettings.habilitarNumeracaoSequencial);

        // Turning prisms off again removes the whole prismas node and clears showPrisma.
        tela.prismSwitch.performClick();
        idle();
        assertNull(read(node("prismas"), Object.class));
        assertFalse(AppSettings.showPrisma);
    }

    @Test
    public void switchesThatNeedAValueOrAnotherOptionRefuseWithoutIt() throws Exception {
        OutrasConfiguracoesActivity tela = fromMenu(Workshop.signedUpMainScreen(), Workshop.PASSWORD);

        // With no CNPJ typed, its switch stays off and a toast asks for the number.
        tela.cnpjSwitch.performClick();
        assertFalse(tela.cnpjSwitch.isChecked());
        assertEquals("Informe o CNPJ", ShadowToast.getTextOfLatestToast());
        // Seven digits are not accepted as a phone, so the phone switch stays off.
        tela.phoneInput.setText("1191234");
        tela.phoneSwitch.performClick();
        assertFalse(tela.phoneSwitch.isChecked());
        assertEquals("Informe um telefone/celular válido", ShadowToast.getTextOfLatestToast());
        // An empty name is refused, and the stored trade name stays the one from sign-up.
        tela.nameInput.setText("");
        tela.nameButton.performClick();
        assertEquals("Informe um nome válido", ShadowToast.getTextOfLatestToast());
        // After the entry-photo click and two clicks on the ticket-photo switch, that switch ends
        // unchecked and its stored flag stays false.
        tela.entryPhotoSwitch.performClick();
        tela.printCarPhotoTicketSwitch.performClick();
        tela.printCarPhotoTicketSwitch.performClick();
        idle();
        assertFalse(tela.printCarPhotoTicketSwitch.isChecked());

        Settings salvas = read(node("configuracoes"), Settings.class);
        assertFalse(salvas.isAdicionarCNPJ());
        assertFalse(salvas.isAdicionarTelefone());
        assertEquals(Workshop.NAME, salvas.getNomeFantasia());
        assertFalse(salvas.isImprimirFotoCarroTicket());
    }

    @Test
    public void theDeleteSwitchIsForTheOwnerAdministratorOnly() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        OutrasConfiguracoesActivity doDono = fromMenu(principal, Workshop.PASSWORD);
        // The owner sees the delete switch enabled and its group visible.
        assertTrue(doDono.adminDeleteSwitch.isEnabled());
        assertEquals(View.VISIBLE, doDono.adminDeleteGroup.getVisibility());
        doDono.adminDeleteSwitch.performClick();
        idle();
        // Turning the switch off hides the group and stores false both under configuracoes and in
        // AppSettings, and turning it on again sets AppSettings back to true.
        assertEquals(View.INVISIBLE, doDono.adminDeleteGroup.getVisibility());
        assertFalse(read(node("configuracoes", "administradorProprietarioPodeExcluir"), Boolean.class));
        assertFalse(AppSettings.administradorProprietarioPodeExcluir);
        doDono.adminDeleteSwitch.performClick();
        idle();
        assertTrue(AppSettings.administradorProprietarioPodeExcluir);

        // An employee is added and signs in with their phone and password; the same password then
        // opens the admin menu.
        AdminData.employee("Zeca", "11977776666", "senha1234", true);
        OutrasConfiguracoesActivity doAdministrador = fromMenu(AdminData.signIn("11977776666", "senha1234"), "senha1234");
        // For this user the delete switch is disabled and its group hidden.
        assertFalse(doAdministrador.adminDeleteSwitch.isEnabled());
        assertEquals(View.INVISIBLE, doAdministrador.adminDeleteGroup.getVisibility());
    }

    @Test
    public void withNoStoredSettingsTheScreenCloses() throws Exception {
        DataFolder.fresh();
        // The workshop key that the main screen's loader stores, naming a workshop with no data.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferencias.properties", 0).edit()
                .putString("Identificador estabelecimento", "Oficina-12345678").commit();
        // The screen is built directly, not through the menu, so the only source of settings is
        // the stored workshop key.
        OutrasConfiguracoesActivity tela = Robolectric.buildActivity(OutrasConfiguracoesActivity.class).setup().get();
        idle();
        // With nothing stored for that workshop, the screen closes and a toast sends the user back
        // to the main screen.
        assertTrue(tela.isFinishing());
        assertEquals("Retorne à tela principal do app", ShadowToast.getTextOfLatestToast());
    }
}
