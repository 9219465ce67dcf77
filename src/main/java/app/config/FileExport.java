package app.config;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import app.format.PrinterCommands;

/**
 * The link to the Bluetooth receipt printer: an RFCOMM (serial port profile) socket to the paired
 * device saved as the printer. Receipts and reports are written to this socket's output stream.
 */
public final class FileExport {

    /** Serial port profile, the service the receipt printers offer. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Key of the printer's Bluetooth address in the session preferences, next to
     * IMPRESSORA_CONFIGURADA; the printer screen saves it there.
     */
    public static final String CHAVE_ENDERECO_IMPRESSORA = "IMPRESSORA_ENDERECO";

    /**
     * Null while Bluetooth is off or no paired printer is saved; created but not connected while
     * the printer is off or out of range.
     */
    public static volatile BluetoothSocket socket;

    /** Set once Bluetooth is known to be on. */
    public static boolean bluetoothAtivo;

    public static Context context;
    public static Activity activity;

    private FileExport() {
    }

    /** Keeps the context the saved printer is read with and the screen that shows messages. */
    public static void init(Context context, Activity activity) {
        FileExport.context = context.getApplicationContext();
        FileExport.activity = activity;
    }

    public static void iniciar(Context context, Activity activity) {
        init(context, activity);
    }

    /** Connects in the background, so the screen is not held while the printer answers. */
    public static void connect() {
        new Thread(FileExport::reconnect).start();
    }

    public static void conectar() {
        connect();
    }

    /**
     * Keeps a connected socket; otherwise closes the current one and opens a new one to the saved
     * printer, waiting for the connection. A printer that does not answer leaves an unconnected
     * socket.
     */
    public static synchronized void reconnect() {
        if (isConnected()) {
            return;
        }
        BluetoothSocket atual = socket;
        if (atual != null) {
            try {
                atual.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = null;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || context == null) {
            return;
        }
        String endereco = new SessaoPreferences(context).preferencias.getString(CHAVE_ENDERECO_IMPRESSORA, "");
        if (endereco.isEmpty()) {
            showMessage("Impressora Bluetooth não configurada");
            return;
        }
        try {
            BluetoothDevice impressora = null;
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getAddress().equalsIgnoreCase(endereco)) {
                    impressora = device;
                }
            }
            if (impressora == null) {
                showMessage("Impressora Bluetooth não configurada");
                return;
            }
            BluetoothSocket novo = impressora.createRfcommSocketToServiceRecord(SPP_UUID);
            socket = novo;
            adapter.cancelDiscovery();
            novo.connect();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void create() {
        reconnect();
    }

    public static void criarPasta() {
        reconnect();
    }

    public static void prepare() {
        reconnect();
    }

    public static void requestAccess() {
        reconnect();
    }

    public static boolean isConnected() {
        BluetoothSocket atual = socket;
        return atual != null && atual.isConnected();
    }

    public static boolean exists() {
        return isConnected();
    }

    public static boolean verificarPasta() {
        return isConnected();
    }

    public static boolean isReady() {
        return isConnected();
    }

    public static boolean isAvailable() {
        return isConnected();
    }

    public static BluetoothSocket getSocket() {
        return socket;
    }

    /**
     * Prints a whole report: printer reset, the text as given, then three line feeds to clear the
     * tear bar. Throws IOException when no printer can be reached.
     */
    public static void exportText(String texto) throws IOException {
        printHeader(texto);
        printBody("");
    }

    public static void exportarTexto(String texto) throws IOException {
        exportText(texto);
    }

    public static void export(String texto) throws IOException {
        exportText(texto);
    }

    /** First part of a report: printer reset, then the text. */
    public static void printHeader(String texto) throws IOException {
        OutputStream out = outputStream();
        out.write(PrinterCommands.INIT);
        out.write(texto.getBytes());
        out.flush();
    }

    public static void writeDetails(String texto) throws IOException {
        printHeader(texto);
    }

    public static void writeHeader(String texto) throws IOException {
        printHeader(texto);
    }

    /** Rest of a report: the text, then three line feeds. */
    public static void printBody(String texto) throws IOException {
        OutputStream out = outputStream();
        out.write(texto.getBytes());
        out.write(PrinterCommands.FEED_LINE);
        out.write(PrinterCommands.FEED_LINE);
        out.write(PrinterCommands.FEED_LINE);
        out.flush();
    }

    public static void writeSummary(String texto) throws IOException {
        printBody(texto);
    }

    /** The socket's stream, reconnecting first when the link is down. */
    private static OutputStream outputStream() throws IOException {
        if (!isConnected()) {
            reconnect();
        }
        BluetoothSocket atual = socket;
        if (atual == null || !atual.isConnected()) {
            throw new IOException("Impressora desligada ou fora de alcance");
        }
        return atual.getOutputStream();
    }

    private static void showMessage(String mensagem) {
        Activity tela = activity;
        if (tela != null) {
            tela.runOnUiThread(() -> Toast.makeText(tela, mensagem, Toast.LENGTH_LONG).show());
        }
    }
}
