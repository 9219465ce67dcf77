/*
 * Tests the printer screen, opened from the main screen's options menu, with the Bluetooth adapter
 * state and paired devices set through Robolectric shadows. Choosing a listed device saves its
 * address and a configured flag in session preferences. The print mode radio buttons write
 * "configuracoes/imprimirMarca", which decides whether receipts start with the workshop name
 * header. With Bluetooth off, or nothing paired, the list stays empty and a toast says what to do.
 * Each test first stores a workshop so the main screen can open.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.mellatra.minhaoficinadigital.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import app.config.FileExport;
import app.config.ReceiptPrinter;
import app.config.SessaoPreferences;
import testsupport.PatioData;
import testsupport.PrinterPairing;
import testsupport.Screens;
import testsupport.Workshop;

/** The printer screen, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ImpressoraActivityTest {

    @Test
    public void listsThePairedDevicesAndKeepsTheOneChosenAsThePrinter() {
        PatioData.storedWorkshop();
        BluetoothDevice impressora = pareado("00:11:22:33:44:55", "MPT-II");
        parear(true, impressora, pareado("00:11:22:33:44:66", "Fone"));
        ImpressoraActivity tela = abrir(Workshop.mainScreen().get());
        // No printer is chosen yet, and every paired device is listed, including one that is not a
        // printer.
        assertEquals("Nenhuma impressora configurada", tela.impressoraText.getText().toString());
        assertEquals(2, tela.listaDispositivos.getCount());

        // Each entry is the name, a newline and the address, so the index is found by that exact
        // string.
        shadowOf(tela.listaDispositivos).performItemClick(tela.nomesDispositivos.indexOf("MPT-II\n00:11:22:33:44:55"));

        SessaoPreferences sessao = new SessaoPreferences(RuntimeEnvironment.getApplication());
        // The value is read through SessaoPreferences' preferences, the store the screen writes
        // to.
        assertEquals("00:11:22:33:44:55", sessao.preferencias.getString(FileExport.CHAVE_ENDERECO_IMPRESSORA, ""));
        assertTrue(sessao.preferencias.getBoolean("IMPRESSORA_CONFIGURADA", false));
        assertEquals("MPT-II\n00:11:22:33:44:55", tela.impressoraText.getText().toString());
        assertEquals("Impressora configurada: MPT-II", ShadowToast.getTextOfLatestToast());

        tela.ondeComprarText.performClick();
        // The started intent is checked by class name and then launched by hand to read the new
        // screen's title.
        Intent comprar = Screens.started(tela);
        assertEquals(ComprarImpressoraActivity.class.getName(), comprar.getComponent().getClassName());
        assertEquals("Onde comprar", Screens.start(ComprarImpressoraActivity.class, comprar).getSupportActionBar().getTitle());
    }

    @Test
    public void thePrintModeChosenHeadsTheReceiptsAndIsKeptForTheNextStart() {
        PatioData.storedWorkshop();
        // With temLogotipo set to "NAO", the name-only option starts checked.
        Workshop.setting("temLogotipo", "NAO");
        PrinterPairing.pairAndSave(false);
        ActivityPrincipal principal = Workshop.mainScreen().get();
        // Connecting the paired printer makes ReceiptPrinter.printText write into the captured
        // stream.
        PrinterPairing.connect(principal);
        ImpressoraActivity tela = abrir(principal);
        assertTrue(tela.radioNome.isChecked());

        tela.radioLogotipo.performClick();
        assertEquals("Imprimir logotipo", Workshop.read("configuracoes/imprimirMarca"));
        ReceiptPrinter.printText("Relatorio\n");
        assertTrue(PrinterPairing.printedText().contains("Relatorio"));
        // Logo mode leaves off the name header, while the next mode, name and logo, prints it.
        assertFalse(PrinterPairing.printedText().contains(">> Oficina <<"));

        tela.radioNomeLogotipo.performClick();
        assertEquals("Imprimir nome e logotipo", Workshop.read("configuracoes/imprimirMarca"));
        ReceiptPrinter.printText("Relatorio\n");
        assertTrue(PrinterPairing.printedText().contains(">> Oficina <<"));

        // A fresh main screen and printer screen show the saved mode, so the choice outlasts the
        // screen.
        assertTrue(abrir(Workshop.mainScreen().get()).radioNomeLogotipo.isChecked());
    }

    @Test
    public void withBluetoothOffOrNothingPairedTheUserIsToldWhatToDo() {
        PatioData.storedWorkshop();
        parear(false, pareado("00:11:22:33:44:55", "MPT-II"));
        ActivityPrincipal principal = Workshop.mainScreen().get();
        ImpressoraActivity tela = abrir(principal);
        // With the adapter off, the paired device is not listed even though one is set.
        assertEquals("Ative o Bluetooth e pareie a impressora", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tela.listaDispositivos.getCount());

        // The adapter is on but nothing is paired, which gives the second message.
        parear(true);
        tela = abrir(principal);
        assertEquals("Nenhum dispositivo pareado. Pareie a impressora nas configurações de Bluetooth",
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, tela.listaDispositivos.getCount());
    }

    private static BluetoothDevice pareado(String endereco, String nome) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(endereco);
        shadowOf(device).setName(nome);
        return device;
    }

    /** Bluetooth on or off, with these devices paired. */
    private static void parear(boolean ligado, BluetoothDevice... devices) {
        // The permission is granted so the screen can read the adapter and its bonded devices
        // without a permission failure.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(ligado);
        // The bonded set is replaced on each call, so a call with no devices clears every pairing.
        shadowOf(adaptador).setBondedDevices(new HashSet<>(Arrays.asList(devices)));
    }

    /** The main screen's menu item "Impressora" and the screen that it opens. */
    private static ImpressoraActivity abrir(ActivityPrincipal principal) {
        principal.onOptionsItemSelected(new RoboMenuItem(R.id.item_impressora));
        return Screens.next(principal, ImpressoraActivity.class);
    }
}
