package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.PatioActivity;
import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.config.AppState;
import app.config.DatabasePaths;
import app.config.FileExport;
import app.format.DateUtils;
import app.format.PromotionConfig;
import app.model.CarRecord;
import app.model.Establishment;
import app.model.Product;
import app.model.Service;
import app.model.UserAccount;
import app.repository.UsuarioRepositorio;
import app.settings.AppSettings;

/**
 * Data of the pátio, exit and payment tests: a workshop as the app creates it with its
 * signed-in owner, the main screen that loads the session, cars in the pátio as the entry screen
 * writes them, and a paired Bluetooth printer whose bytes are kept.
 */
public final class PatioData {

    public static final String WORKSHOP = "Oficina-12345678";
    private static final String PRINTER = "00:11:22:33:44:55";

    /** What the printer received. */
    public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private PatioData() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new data folder holding a new workshop (the app's defaults) and its owner, signed in; the
     * process-wide state starts as in a new process.
     */
    public static void workshop() {
        AppState.productList = null;
        AppState.serviceList = null;
        AppState.ordersList = null;
        AppState.listaUsuarios.clear();
        AppState.endDate = null;
        AppState.totalValue = 0;
        DatabasePaths.establishmentId = "";
        FileExport.socket = null;
        FileExport.bluetoothAtivo = false;
        // Robolectric gives each test new folders; FileProvider keeps the first test's roots.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        try {
            System.setProperty("app.data", Files.createTempDirectory("oficina").toString());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dono@oficina.example", "segredo1");
        UserAccount owner = new UserAccount();
        owner.setNome("Dono");
        owner.setLogin("dono@oficina.example");
        owner.setNivelAcesso("administrador");
        owner.setHabilitado(true);
        owner.setProprietario(true);
        owner.setNomeEstacionamento("Oficina");
        owner.setIdEstacionamento(12345678);
        new UsuarioRepositorio().salvar(owner);
        AppSettings.getDatabase().child(WORKSHOP).setValue(new Establishment("Oficina", "Rua A, 1"));
    }

    /** A service of the workshop's catalogue, priced for small cars, as the services screen stores it. */
    public static void service(String nome, double valorPequeno, double custoPequeno) {
        Service service = new Service();
        service.setNome(nome);
        service.setDescricao("");
        service.setValorCarroPequeno(valorPequeno);
        service.setCustoCarroPequeno(custoPequeno);
        service.setId(nome);
        AppSettings.getDatabase().child(WORKSHOP).child("servicosOficina").child(nome.toLowerCase().replaceAll(" ", "")).setValue(service);
    }

    /** A product of the workshop's stock, as the products screen stores it. */
    public static void product(String nome, double valor, double custo, int quantidade) {
        Product product = new Product();
        product.setNome(nome);
        product.setValor(valor);
        product.setCusto(custo);
        product.setQuantidade(quantidade);
        AppSettings.getDatabase().child(WORKSHOP).child("produtos").child(nome.toLowerCase().replaceAll(" ", "")).setValue(product);
    }

    /** A field of the signed-in user's record, as the employees screen stores it. */
    public static void user(String field, Object value) {
        AppSettings.getDatabase().child("usuarios").child(PromotionConfig.formatarChave("dono@oficina.example")).child(field).setValue(value);
    }

    /** A photo of the workshop's pátio in storage (path below oficinas/<workshop>/patio), as the entry screen uploads it. */
    public static File photo(String path) {
        AppSettings.getStorage().child("oficinas").child(WORKSHOP).child("patio").child(path).putBytes(new byte[] {1, 2, 3});
        idle();
        return stored(path);
    }

    /** Where storage keeps a file below oficinas/<workshop>/patio. */
    public static File stored(String path) {
        return new File(System.getProperty("app.data"), "storage/oficinas/" + WORKSHOP + "/patio/" + path);
    }

    /** One setting as the settings screens store it. */
    public static void setting(String name, Object value) {
        AppSettings.getDatabase().child(WORKSHOP).child("configuracoes").child(name).setValue(value);
    }

    /**
     * A Bluetooth printer paired and saved as the workshop's printer (what the printer screen
     * stores), with Bluetooth still off so that the main screen does not connect on its own thread.
     */
    public static void printer() {
        printed.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(PRINTER);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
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

                @Override
                public void flush() {
                }
            });
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        app.getSharedPreferences("preferencias.properties", Context.MODE_PRIVATE).edit()
                .putBoolean("IMPRESSORA_CONFIGURADA", true).putString(FileExport.CHAVE_ENDERECO_IMPRESSORA, PRINTER).commit();
    }

    /** Bluetooth switched on: the link the main screen opens (there on a thread, here at once). */
    public static void connectPrinter(ActivityPrincipal main) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        FileExport.iniciar(main, main);
        FileExport.reconnect();
    }

    public static String printedText() {
        return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The main screen, started after log-in; its loaders set the session state. */
    public static ActivityPrincipal startMain() {
        ActivityPrincipal main = Robolectric.buildActivity(ActivityPrincipal.class).setup().get();
        idle();
        return main;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next screen started, in the order the app started them (null when none is left). */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The main screen's pátio icon. */
    public static PatioActivity openPatio(ActivityPrincipal main) {
        main.ivPatio.performClick();
        return start(PatioActivity.class, started(main));
    }

    /** The plates listed, top to bottom. */
    public static List<String> plates(ListView list) {
        List<String> plates = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            plates.add(((CarRecord) list.getItemAtPosition(i)).getPlaca());
        }
        return plates;
    }

    /** A row of the list as the list builds it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The dialog shown last. */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last (DialogInterface.BUTTON_POSITIVE …). */
    public static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The text field that a dialog holds as its view. */
    public static EditText field(AlertDialog dialog) {
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The exit screen's clock starts ticking, as the view system does when it is shown. */
    public static void clockTicks(SaidaActivity saida) {
        saida.tvHoraSaida.onVisibilityAggregated(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A walk-in car as the entry screen builds it (no prisma, forecast or photos chosen). */
    public static CarRecord walkIn(String placa, String numero, String nome, String celular, String servicos,
                                   double valorServicos, Date entrada) {
        CarRecord car = new CarRecord();
        car.setPlaca(placa);
        car.setTamanho("Pequeno");
        car.setId(numero);
        car.setFuncionarioEntrada("Dono");
        car.setStatus("Aguardando mecânico");
        car.setFotosAvarias("");
        car.setHoraEntrada(entrada);
        car.setAgendado(false);
        car.setNoEstacionamento(1);
        car.setDiaEntrada(DateUtils.formatDate("dd/MM/yyyy", entrada));
        car.setPontoReferencia("");
        car.setEmail("");
        car.setEndereco("");
        car.setDataOrdenacao(DateUtils.formatDate("yyyyMMdd", entrada) + DateUtils.formatDate("HHmmss", entrada));
        car.setAvarias("");
        car.setObservacoes("");
        car.setQuilometragem("");
        car.setDefeito("");
        car.setServicos(servicos);
        car.setValorEmServicos(valorServicos);
        car.setModelo("Gol");
        car.setCor("Branco");
        car.setCpfCnpj("");
        car.setNomeCliente(nome);
        car.setCelularCliente(celular);
        car.setTotalAcessos(1);
        return car;
    }

    /** A scheduled car: entry date from the pickers, not yet in the pátio. */
    public static CarRecord scheduled(String placa, String numero, String nome, String celular, String servicos,
                                      double valorServicos, Date quando) {
        CarRecord car = walkIn(placa, numero, nome, celular, servicos, valorServicos, quando);
        car.setAgendado(true);
        car.setNoEstacionamento(0);
        return car;
    }

    /** Saves the car in the pátio, where the entry screen saves it. */
    public static void enter(CarRecord car) {
        AppSettings.getDatabase().child(WORKSHOP).child("patio").child(car.getPlaca()).setValue(car);
        idle();
    }

    /** The stored value at a path below the workshop (null when absent), read once. */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        AppSettings.getDatabase().child(WORKSHOP).child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    public static Date daysFromNow(int days, int hour, int minute) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, minute);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
