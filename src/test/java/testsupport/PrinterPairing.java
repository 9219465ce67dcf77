package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.config.FileExport;
import app.config.SessaoPreferences;

/**
 * The Bluetooth receipt printer: a device paired with the phone whose socket keeps the bytes the
 * app sends, saved as the app's printer the way the printer screen saves it.
 */
public final class PrinterPairing {

    public static final String ADDRESS = "00:11:22:33:44:55";

    /** The bytes the printer received. */
    public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private PrinterPairing() {
    }

    /**
     * The printer paired, with Bluetooth on or off, and nothing received yet. With Bluetooth on
     * before the main screen starts, the main screen connects to it on a thread of its own.
     */
    public static ByteArrayOutputStream pair(boolean bluetoothOn) {
        printed.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(bluetoothOn);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        try {
            shadowOf(device.createRfcommSocketToServiceRecord(FileExport.SPP_UUID)).setOutputStream(new PipedOutputStream() {
                @Override
                public void write(int b) {
                    printed.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    printed.write(b, off, len);
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FileExport.socket = null;
        return printed;
    }

    /** The printer paired and saved as the app's printer; call before the main screen starts. */
    public static ByteArrayOutputStream pairAndSave(boolean bluetoothOn) {
        pair(bluetoothOn);
        save();
        return printed;
    }

    /** The printer screen's choice: the printer's address kept in the app's preferences. */
    public static void save() {
        new SessaoPreferences(RuntimeEnvironment.getApplication()).editor.putBoolean("IMPRESSORA_CONFIGURADA", true)
                .putString(FileExport.CHAVE_ENDERECO_IMPRESSORA, ADDRESS).commit();
    }

    /** Bluetooth switched on once the main screen runs; the screens connect when they print. */
    public static void switchOn(ActivityPrincipal main) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FileExport.iniciar(main, main);
    }

    /** Bluetooth switched on and the link the main screen opens (there on a thread, here at once). */
    public static void connect(ActivityPrincipal main) {
        switchOn(main);
        FileExport.reconnect();
    }

    /** What the printer received, as text. */
    public static String printedText() {
        return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
