package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.CadastrarProdutoActivity;
import com.mellatra.minhaoficinadigital.activity.ConvenioActivity;
import com.mellatra.minhaoficinadigital.activity.CriarEstacionamentoActivity;
import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.carro.dto.CarroDTO;
import app.config.AppState;
import app.config.DatabasePaths;
import app.config.FileExport;
import app.format.DateUtils;
import app.settings.AppSettings;

/**
 * Data set-up for the convênio and catalogue tests: a new data folder, an
 * owner account and a workshop created through the app's own screen, the main screen opened as
 * the app opens it after that, convênio cars exited through the payment screen, products entered
 * through their form, a paired Bluetooth printer whose bytes are kept, and the saved database and
 * written files read back.
 */
public final class WorkshopData {

    private static final String PRINTER = "00:11:22:33:44:66";

    /** The bytes the printer received. */
    public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private WorkshopData() {
    }

    /** A workshop created in the app; returns the main screen with its start-up reads done. */
    public static ActivityPrincipal newWorkshop() throws Exception {
        File folder = Files.createTempDirectory("t12").toFile();
        System.setProperty("app.data", folder.getPath());
        // What the app keeps for the life of its process starts empty, as in a new process.
        DatabasePaths.establishmentId = "";
        AppState.productList = null;
        AppState.serviceList = null;
        AppState.ordersList = null;
        AppState.listaUsuarios.clear();
        FileExport.socket = null;
        // FileProvider keeps the folders it resolved for the life of the process; each test has
        // its own storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dono@oficina.com", "segredo1");
        idle();

        CriarEstacionamentoActivity criar = Robolectric.buildActivity(CriarEstacionamentoActivity.class).setup().get();
        criar.ownerNameInput.setText("Dono");
        criar.workshopNameInput.setText("Oficina Teste");
        criar.addressInput.setText("Rua A, 1");
        criar.cityInput.setText("Cidade");
        criar.phoneInput.setText("11987654321");
        criar.createButton.performClick();
        idle();
        Intent principal = shadowOf(criar).getNextStartedActivity();
        ActivityPrincipal tela = Robolectric.buildActivity(ActivityPrincipal.class, principal).setup().get();
        idle();
        return tela;
    }

    /** Clicks the view and opens the screen that the click started. */
    public static <T extends Activity> T open(Activity from, View view, Class<T> type) {
        view.performClick();
        idle();
        return next(from, type);
    }

    /** Opens the screen that the activity started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /** One workshop setting as the settings screens store it (configuracoes/<name>). */
    public static void setting(String name, Object value) {
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("configuracoes").child(name).setValue(value);
        idle();
    }

    /**
     * A Bluetooth printer paired and saved as the printer screen saves it, before the main screen
     * starts; Bluetooth is still off, so the main screen opens no link on its own thread.
     */
    public static void pairPrinter() throws IOException {
        printed.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(PRINTER);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(device.createRfcommSocketToServiceRecord(FileExport.SPP_UUID)).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                printed.write(b, off, len);
            }

            @Override
            public void flush() {
            }
        });
        app.getSharedPreferences("preferencias.properties", Context.MODE_PRIVATE).edit()
                .putBoolean("IMPRESSORA_CONFIGURADA", true).putString(FileExport.CHAVE_ENDERECO_IMPRESSORA, PRINTER).commit();
    }

    /** Bluetooth switched on once the main screen runs; the screens connect when they print. */
    public static void printerOn(ActivityPrincipal main) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        FileExport.iniciar(main, main);
    }

    /** What the printer received, as text. */
    public static String printedText() {
        return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Registers a convênio through Administração -> Convênios, as the owner does. */
    public static void registerConvenio(String nome, String contato, String telefone) {
        ConvenioActivity tela = Robolectric.buildActivity(ConvenioActivity.class).setup().get();
        tela.nameInput.setText(nome);
        tela.contactNameInput.setText(contato);
        tela.phoneInput.setText(telefone);
        tela.saveButton.performClick();
        idle();
    }

    /**
     * A car entered under a convênio leaves through the payment screen as the exit screen hands
     * it over (SaidaActivity.irParaPagamento): its charge goes to cobrancaConvenios. The service
     * carries its price ("Lavagem<<100.0>>"), as a service typed at the entry does.
     */
    public static void exitUnderConvenio(String convenio, String numero, String placa, String servicos,
                                         double valorServicos, double desconto) {
        exitUnderConvenio(convenio, numero, placa, servicos, valorServicos, desconto, null, null);
    }

    /** The same, for a car whose client was named at the entry, with the client's mobile. */
    public static void exitUnderConvenio(String convenio, String numero, String placa, String servicos,
                                         double valorServicos, double desconto, String cliente, String celular) {
        CarroDTO carro = new CarroDTO();
        carro.setNomeCliente(cliente);
        carro.setCelularCliente(celular);
        carro.setNumero(numero);
        carro.setPlaca(placa);
        carro.setTamanho("Pequeno");
        carro.setConvenio(convenio);
        carro.setServicos(servicos);
        carro.setValorEmServicos(valorServicos);
        carro.setDesconto(desconto);
        carro.setValorTotal(valorServicos);
        carro.setFuncionarioEntrada(AppState.nomeUsuario);
        Date entrada = new Date(System.currentTimeMillis() - 3600_000L);
        carro.setDataEntrada(entrada.toString());
        // The entry keys the car by its entry time (CadastroActivity: dataOrdenacao).
        carro.setDataOrdenacao(DateUtils.format("yyyyMMddHHmmss", entrada));
        carro.setDataSaida(DateUtils.format("dd/MM/yyyy - HH:mm:ss", new Date()));
        carro.setPermanencia("01:00:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagamentoActivity.class);
        intent.putExtra("carroRegistro", carro);
        PagamentoActivity pagamento = Robolectric.buildActivity(PagamentoActivity.class, intent).setup().get();
        idle();
        pagamento.findViewById(R.id.bt_saida).performClick();
        idle();
    }

    /** Registers a product through its form, as Administração -> Produtos -> Novo produto does. */
    public static void registerProduct(String nome, String valor, String custo, String quantidade) {
        CadastrarProdutoActivity tela = Robolectric.buildActivity(CadastrarProdutoActivity.class).setup().get();
        tela.nomeProdutoEditText.setText(nome);
        tela.descricaoProdutoEditText.setText(nome);
        tela.posicaoProdutoEditText.setText("1");
        tela.valorProdutoEditText.setText(valor);
        tela.custoProdutoEditText.setText(custo);
        tela.quantidadeProdutoEditText.setText(quantidade);
        tela.quantidadeAlertaProdutoEditText.setText("1");
        tela.cadastrarProdutoButton.performClick();
        idle();
    }

    /** The workshop's node in the saved database (database.json), or an empty object. */
    public static JSONObject workshop() throws Exception {
        File file = new File(System.getProperty("app.data"), "database.json");
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONObject node = root.optJSONObject(DatabasePaths.establishmentId);
        return node != null ? node : new JSONObject();
    }

    /** The files the app wrote under its folder in the shared storage. */
    public static List<File> writtenFiles() throws IOException {
        try (Stream<java.nio.file.Path> paths = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            return paths.map(java.nio.file.Path::toFile).filter(File::isFile).collect(Collectors.toList());
        }
    }

    /** The dialog on top. */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The shown dialog with that message, or null. */
    public static AlertDialog dialogSaying(String text) {
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing() && message((AlertDialog) shown).equals(text)) {
                return (AlertDialog) shown;
            }
        }
        return null;
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses one of the dialog's buttons (DialogInterface.BUTTON_POSITIVE ...). */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    public static void pressYes(AlertDialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
