package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;
import com.mellatra.minhaoficinadigital.activity.ConfiguracoesActivity;
import com.mellatra.minhaoficinadigital.activity.CriarEstacionamentoActivity;
import com.mellatra.minhaoficinadigital.activity.LoginActivity;
import com.mellatra.minhaoficinadigital.activity.OrcamentosActivity;
import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;
import com.mellatra.minhaoficinadigital.activity.PatioActivity;
import com.mellatra.minhaoficinadigital.activity.RevisaoProgramadaActivity;
import com.mellatra.minhaoficinadigital.activity.SelecionarProdutosActivity;
import com.mellatra.minhaoficinadigital.activity.SelecionarServicosActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import app.config.AppState;
import app.config.DatabasePaths;
import app.config.FileExport;
import app.config.SessaoPreferences;
import app.model.Product;
import app.model.Service;
import app.settings.AppSettings;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Data set-up for the budget, revision, client and history tests: a new data
 * folder, an owner account and a workshop created through the app's own screen, then the main
 * screen opened as the app opens it after creating a workshop.
 */
public final class BudgetData {

    public static File folder;

    private BudgetData() {
    }

    /** A workshop created in the app; returns the main screen with its start-up reads done. */
    public static ActivityPrincipal newWorkshop() throws Exception {
        folder = Files.createTempDirectory("t9").toFile();
        System.setProperty("app.data", folder.getPath());
        // What the app keeps for the life of its process starts empty, as in a new process.
        DatabasePaths.establishmentId = "";
        AppState.productList = null;
        AppState.serviceList = null;
        AppState.ordersList = null;
        AppState.listaUsuarios.clear();
        // Robolectric gives each test a new storage folder, which the file provider's roots, kept
        // once per process, would not contain.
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

    /** A service in the workshop's price list (the admin's "Serviços e preços" data). */
    public static void service(String nome, double pequeno, double custo) {
        Service s = new Service();
        s.setNome(nome);
        s.setDescricao(nome + " completo");
        s.setValorCarroPequeno(pequeno);
        s.setValorCarroIntermediario(pequeno + 10);
        s.setValorCarroGrande(pequeno + 20);
        s.setValorPickup(pequeno + 30);
        s.setValorMoto(pequeno / 2);
        s.setCustoCarroPequeno(custo);
        s.setPosicao(2);
        s.setId(nome);
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("servicosOficina")
                .child(nome.toLowerCase().replaceAll(" ", "")).setValue(s);
        idle();
    }

    /** A product in stock (the admin's product list). */
    public static void product(String nome, double valor, double custo, int quantidade) {
        Product p = new Product();
        p.setNome(nome);
        p.setNomeEmMinusculo(nome.toLowerCase());
        p.setValor(valor);
        p.setCusto(custo);
        p.setQuantidade(quantidade);
        p.setPosicao(1);
        p.setId(nome);
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos")
                .child(nome.toLowerCase().replaceAll(" ", "")).setValue(p);
        idle();
    }

    /** Picks services on the selection screen that the entry form opened, and hands them back. */
    public static void chooseServices(CadastroActivity form, String... nomes) {
        form.botaoServicos.performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        SelecionarServicosActivity tela = Robolectric.buildActivity(SelecionarServicosActivity.class, request.intent).setup().get();
        idle();
        for (String nome : nomes) {
            for (int i = 0; i < tela.servicosLV.getCount(); i++) {
                if (((Service) tela.servicosLV.getItemAtPosition(i)).getNome().equals(nome)) {
                    tela.servicosLV.performItemClick(null, i, i);
                    idle();
                    break;
                }
            }
        }
        tela.confirmarServicos.performClick();
        idle();
        ShadowActivity result = shadowOf(tela);
        shadowOf(form).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        idle();
    }

    /** Adds one unit of each named product on the product screen that the entry form opened. */
    public static void chooseProducts(CadastroActivity form, String... nomes) {
        form.findViewById(R.id.ib_selecionar_produtos).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        SelecionarProdutosActivity tela = Robolectric.buildActivity(SelecionarProdutosActivity.class, request.intent).setup().get();
        idle();
        for (String nome : nomes) {
            for (int i = 0; i < tela.lv_produtos.getCount(); i++) {
                if (((Product) tela.lv_produtos.getItemAtPosition(i)).getNome().equals(nome)) {
                    row(tela.lv_produtos, i).findViewById(R.id.iv_adicionar_produto).performClick();
                    idle();
                    break;
                }
            }
        }
        tela.bt_confirmar.performClick();
        idle();
        ShadowActivity result = shadowOf(tela);
        shadowOf(form).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        idle();
    }

    /** A Bluetooth printer paired and saved as the app's printer; what is printed lands in the stream returned. */
    public static ByteArrayOutputStream pairedPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impressora));
        final ByteArrayOutputStream impresso = new ByteArrayOutputStream();
        BluetoothSocket socket = impressora.createRfcommSocketToServiceRecord(FileExport.SPP_UUID);
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                impresso.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                impresso.write(b, off, len);
            }
        });
        FileExport.socket = null;
        new SessaoPreferences(app).editor.putBoolean("IMPRESSORA_CONFIGURADA", true)
                .putString(FileExport.CHAVE_ENDERECO_IMPRESSORA, "00:11:22:33:44:55").commit();
        return impresso;
    }

    /** Opens the screen that the last click on the given screen started. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        T tela = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return tela;
    }

    /** A budget made through the app: budget list, "novo", the form, its services and "Salvar orçamento". */
    public static CadastroActivity budget(ActivityPrincipal principal, String placa, String nome, String celular, String... produtos) {
        principal.ivOrcamentos.performClick();
        OrcamentosActivity lista = next(principal, OrcamentosActivity.class);
        lista.fazerOrcamentoButton.performClick();
        CadastroActivity form = next(lista, CadastroActivity.class);
        form.placaInput.setText(placa);
        form.nomeLayout.getEditText().setText(nome);
        form.celularLayout.getEditText().setText(celular);
        chooseServices(form, "Alinhamento");
        if (produtos.length > 0) {
            chooseProducts(form, produtos);
        }
        form.botaoEntrar.performClick();
        idle();
        return form;
    }

    /** The revision form opened from the revision list, filled with plate, client and services. */
    public static CadastroActivity revisionForm(ActivityPrincipal principal, String placa, String nome, String celular) {
        principal.ivRevisaoProgramada.performClick();
        RevisaoProgramadaActivity lista = next(principal, RevisaoProgramadaActivity.class);
        lista.bt_cadastrar_revisao_programada.performClick();
        CadastroActivity form = next(lista, CadastroActivity.class);
        form.placaInput.setText(placa);
        form.nomeLayout.getEditText().setText(nome);
        form.celularLayout.getEditText().setText(celular);
        chooseServices(form, "Alinhamento");
        return form;
    }

    /** A scheduled revision made through the app, due in the period at the given spinner position. */
    public static CadastroActivity revision(ActivityPrincipal principal, String placa, String nome, String celular, int periodo) {
        CadastroActivity form = revisionForm(principal, placa, nome, celular);
        form.revisaoSpinner.setSelection(periodo);
        form.botaoEntrar.performClick();
        idle();
        return form;
    }

    /** A walk-in entry through the main screen's entry form, then its exit and cash payment from the pátio. */
    public static PagamentoActivity enterAndPay(ActivityPrincipal principal, String placa, String nome, String celular) {
        principal.ivEntrada.performClick();
        CadastroActivity form = next(principal, CadastroActivity.class);
        form.placaInput.setText(placa);
        form.nomeLayout.getEditText().setText(nome);
        form.celularLayout.getEditText().setText(celular);
        chooseServices(form, "Alinhamento");
        form.botaoEntrar.performClick();
        idle();
        principal.ivPatio.performClick();
        PatioActivity patio = next(principal, PatioActivity.class);
        row(patio.carList, 0).findViewById(R.id.bt_carro_saida).performClick();
        idle();
        PagamentoActivity pagamento = next(patio, PagamentoActivity.class);
        pagamento.etValorRecebido.setText("100");
        pagamento.btSaida.performClick();
        idle();
        return pagamento;
    }

    /** Configurações as the owner reaches it: the settings icon, the administrator's login, the settings screen. */
    public static ConfiguracoesActivity settings(ActivityPrincipal principal) {
        principal.ivConfiguracao.performClick();
        LoginActivity login = next(principal, LoginActivity.class);
        login.emailField.setText("dono@oficina.com");
        login.senhaField.setText("segredo1");
        login.loginButton.performClick();
        idle();
        return next(login, ConfiguracoesActivity.class);
    }

    /** The row the list's adapter draws for the given position. */
    public static View row(ListView lista, int position) {
        return lista.getAdapter().getView(position, null, lista);
    }

    /** Reads a node of the data folder's database (null when missing). */
    public static JSONObject node(String... path) throws Exception {
        JSONObject o = new JSONObject(database());
        for (String key : path) {
            o = o.optJSONObject(key);
            if (o == null) {
                return null;
            }
        }
        return o;
    }

    /** The key of the workshop's node, as the app keeps it once signed in. */
    public static String establishment() {
        return DatabasePaths.establishmentId;
    }

    /** The first text field of a view tree (a dialog's typed answer). */
    public static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String database() throws Exception {
        return new String(Files.readAllBytes(new File(folder, "database.json").toPath()), StandardCharsets.UTF_8);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
