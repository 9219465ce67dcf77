/*
 * Checks the tvAlertaConfiguracao status line and the Bluetooth steps the main screen takes once a
 * printer is configured: the permission request, the enable request and FileExport's connection.
 * The default adapter is switched on or off through its Robolectric shadow before the screen is
 * built. impressoraConfigurada saves the printer choice and registers the bonded device.
 * esperarConexao joins the threads started after a snapshot, because FileExport connects off the
 * main thread.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.idle;
import static testsupport.Workshop.mainScreen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.config.FileExport;
import testsupport.MainScreenData;
import testsupport.PrinterPairing;

/** The printer status line and, with a printer configured, Bluetooth and the connection. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPrincipalImpressoraTest {

    private Application app;
    private BluetoothAdapter adaptador;

    @Before
    public void novaOficina() throws Exception {
        MainScreenData.oficinaCentro();
        app = RuntimeEnvironment.getApplication();
        adaptador = BluetoothAdapter.getDefaultAdapter();
    }

    @Test
    public void withoutAPrinterTheStatusSaysSo() {
        ActivityPrincipal tela = mainScreen().get();

        assertEquals("Impressora Bluetooth não configurada", tela.tvAlertaConfiguracao.getText().toString());
        // Without a printer configured, no permission is requested at all.
        assertNull(shadowOf(tela).getLastRequestedPermission());
    }

    @Test
    public void aConfiguredPrinterAsksForBluetoothPermissionAndADenialIsExplained() {
        impressoraConfigurada();
        shadowOf(adaptador).setEnabled(false);

        ActivityPrincipal tela = mainScreen().get();

        assertEquals("Bluetooth desligado", tela.tvAlertaConfiguracao.getText().toString());
        String[] pedidas = shadowOf(tela).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(pedidas).contains(Manifest.permission.BLUETOOTH_CONNECT));

        // The result is delivered by hand with request code 1 and a denial for every requested
        // permission, which leads to the explanation dialog.
        tela.onRequestPermissionsResult(1, pedidas, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialogo.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Para utilizar todos os recursos do app"));
    }

    @Test
    public void bluetoothOffIsEnabledOnRequestAndThePrinterConnected() throws Exception {
        impressoraConfigurada();
        // With the permission already granted the screen goes straight to asking for Bluetooth to
        // be enabled.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adaptador).setEnabled(false);
        ActivityPrincipal tela = mainScreen().get();
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, pedido.getAction());

        // The adapter is switched on before the result is delivered, as the system would after the
        // user accepts.
        shadowOf(adaptador).setEnabled(true);
        // The snapshot comes before the result, so only threads started by handling it are
        // awaited.
        Set<Thread> antes = Thread.getAllStackTraces().keySet();
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, new Intent());
        esperarConexao(antes);

        assertEquals("Bluetooth ativado", ShadowToast.getTextOfLatestToast());
        assertTrue(FileExport.isConnected());
        // onResume re-reads the state, and a live connection leaves the status line empty.
        tela.onResume();
        assertEquals("", tela.tvAlertaConfiguracao.getText().toString());
    }

    @Test
    public void refusingToEnableBluetoothIsAnswered() {
        impressoraConfigurada();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adaptador).setEnabled(false);
        ActivityPrincipal tela = mainScreen().get();

        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());

        assertEquals("Ative o bluetooth para conexão com a impressora", ShadowToast.getTextOfLatestToast());
        // A refusal leaves FileExport without a socket.
        assertNull(FileExport.socket);
    }

    @Test
    public void aPrinterOffOrOutOfReachIsReported() throws Exception {
        impressoraConfigurada();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance(PrinterPairing.ADDRESS);
        // A socket that cannot connect: the printer does not answer.
        impressora.createRfcommSocketToServiceRecord(FileExport.SPP_UUID).close();

        // The snapshot comes before the screen is built because the connection attempt starts
        // during its setup.
        Set<Thread> antes = Thread.getAllStackTraces().keySet();
        ActivityController<ActivityPrincipal> controle = mainScreen();
        esperarConexao(antes);
        // Pausing and resuming makes the screen read the status again once the failed attempt has
        // ended.
        controle.pause().resume();

        assertEquals("Impressora desligada ou fora de alcance", controle.get().tvAlertaConfiguracao.getText().toString());
    }

    /** The printer screen's choice: a paired device kept as the printer. */
    private void impressoraConfigurada() {
        PrinterPairing.save();
        // The bonded set holds exactly one device, at the saved address.
        shadowOf(adaptador).setBondedDevices(new HashSet<>(Collections.singletonList(ShadowBluetoothDevice.newInstance(PrinterPairing.ADDRESS))));
    }

    /** FileExport connects on a thread of its own: waits for the ones started since antes. */
    private static void esperarConexao(Set<Thread> antes) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "Thread-" plus a number is the default name of an unnamed Java thread. Each new one
            // is joined for at most ten seconds, and a thread that has already ended is no longer
            // listed.
            if (!antes.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
    }
}
