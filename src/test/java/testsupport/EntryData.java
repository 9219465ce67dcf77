package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;
import com.mellatra.minhaoficinadigital.activity.CriarEstacionamentoActivity;
import com.mellatra.minhaoficinadigital.activity.SelecionarServicosActivity;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import app.config.AppState;
import app.config.FileExport;
import app.config.SessaoPreferences;

/**
 * The entry screen's workshop: a new data folder, an owner account signed in, the workshop created through
 * the app's new-workshop screen, its nodes (settings, services, products, prismas) written as the
 * admin screens store them, then the main screen started so that its loaders fill the session
 * (DatabasePaths, AppState, AppSettings, PromotionConfig) before the entry screen opens.
 */
public final class EntryData {

    private EntryData() {
    }

    /** The key of the workshop created by {@link #novaOficina()}. */
    public static String oficina;

    /**
     * A new data folder and a workshop created in the app, in a session that starts empty as a new
     * process does; returns the intent of the main screen that the new-workshop screen opens.
     */
    public static Intent novaOficina() throws Exception {
        System.setProperty("app.data", Files.createTempDirectory("oficina").toString());
        AppState.productList = null;
        AppState.serviceList = null;
        AppState.ordersList = null;
        AppState.listaUsuarios.clear();
        FileExport.socket = null;
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dono@oficina.example", "segredo123");
        CriarEstacionamentoActivity criar = Robolectric.buildActivity(CriarEstacionamentoActivity.class).setup().get();
        criar.ownerNameInput.setText("Dono");
        criar.workshopNameInput.setText("Oficina");
        criar.addressInput.setText("Rua A, 1");
        criar.cityInput.setText("Cidade");
        criar.phoneInput.setText("11987654321");
        criar.createButton.performClick();
        idle();
        oficina = criar.savedText;
        return shadowOf(criar).getNextStartedActivity();
    }

    /** A node of the workshop. */
    public static DatabaseReference no(String caminho) {
        return FirebaseDatabase.getInstance().getReference().child(oficina + "/" + caminho);
    }

    /** What the workshop's node holds now (null when absent). */
    public static Object valor(String caminho) {
        Object[] lido = new Object[1];
        no(caminho).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                lido[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return lido[0];
    }

    /** One of the workshop's settings, as the settings screens save it. */
    public static void config(String campo, Object valor) {
        no("configuracoes/" + campo).setValue(valor);
    }

    /** A service with its Pequeno/Intermediario/Moto price and its Grande/Pickup price. */
    public static void servico(String nome, int posicao, double pequeno, double grande, boolean variavel) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", "s" + posicao);
        s.put("nome", nome);
        s.put("descricao", nome);
        s.put("posicao", posicao);
        s.put("valorVariavel", variavel);
        s.put("valorCarroPequeno", pequeno);
        s.put("valorCarroIntermediario", pequeno);
        s.put("valorCarroGrande", grande);
        s.put("valorMoto", pequeno);
        s.put("valorPickup", grande);
        s.put("custoCarroPequeno", pequeno / 2);
        s.put("custoCarroIntermediario", pequeno / 2);
        s.put("custoCarroGrande", grande / 2);
        s.put("custoMoto", pequeno / 2);
        s.put("custoPickup", grande / 2);
        no("servicosOficina/" + nome.toLowerCase().replaceAll(" ", "")).setValue(s);
    }

    public static void produto(String nome, int posicao, double valor, int quantidade, String codigoDeBarra) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", "p" + posicao);
        p.put("nome", nome);
        p.put("nomeEmMinusculo", nome.toLowerCase());
        p.put("descricao", nome);
        p.put("posicao", posicao);
        p.put("valor", valor);
        p.put("custo", valor / 2);
        p.put("quantidade", quantidade);
        p.put("quantidadeAlerta", 1);
        p.put("codigoDeBarra", codigoDeBarra);
        no("produtos/" + nome.toLowerCase().replaceAll(" ", "")).setValue(p);
    }

    public static void prisma(String numero) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("numero", numero);
        p.put("disponivel", true);
        no("prismas/" + numero).setValue(p);
    }

    /**
     * A paired Bluetooth printer saved as the workshop's printer (as the printer screen saves it);
     * returns what it receives. Call before the main screen starts.
     */
    public static ByteArrayOutputStream impressora() throws Exception {
        ByteArrayOutputStream impresso = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adaptador).setBondedDevices(Collections.singleton(impressora));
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
        new SessaoPreferences(RuntimeEnvironment.getApplication()).editor
                .putString(FileExport.CHAVE_ENDERECO_IMPRESSORA, "00:11:22:33:44:55")
                .putBoolean("IMPRESSORA_CONFIGURADA", true).commit();
        return impresso;
    }

    /** Starts the main screen with the intent that the new-workshop screen opened. */
    public static ActivityPrincipal principal(Intent abrir) {
        ActivityPrincipal principal = Robolectric.buildActivity(ActivityPrincipal.class, abrir).setup().get();
        idle();
        return principal;
    }

    /** The main screen, then its entry icon (or its schedule icon) and the screen that it opens. */
    public static ActivityController<CadastroActivity> entrada(Intent abrir, boolean agendar) {
        ActivityPrincipal principal = principal(abrir);
        if (agendar) {
            principal.ivAgendarCliente.performClick();
        } else {
            principal.ivEntrada.performClick();
        }
        ActivityController<CadastroActivity> tela = Robolectric.buildActivity(CadastroActivity.class,
                shadowOf(principal).getNextStartedActivity()).setup();
        idle();
        return tela;
    }

    /** Types the plate and lets the plate lookups answer. */
    public static void placa(CadastroActivity tela, String placa) {
        tela.placaInput.setText(placa);
        idle();
    }

    /**
     * Opens the services screen from the entry screen, taps the services at these list positions
     * and confirms; the result goes back to the entry screen. Returns the services screen.
     */
    public static SelecionarServicosActivity servicos(CadastroActivity tela, int... posicoes) {
        SelecionarServicosActivity selecao = abrirServicos(tela);
        for (int posicao : posicoes) {
            selecao.servicosLV.performItemClick(null, posicao, posicao);
            idle();
        }
        confirmarServicos(tela, selecao);
        return selecao;
    }

    public static SelecionarServicosActivity abrirServicos(CadastroActivity tela) {
        tela.botaoServicos.performClick();
        Intent intent = shadowOf(tela).peekNextStartedActivityForResult().intent;
        SelecionarServicosActivity selecao = Robolectric.buildActivity(SelecionarServicosActivity.class, intent).setup().get();
        idle();
        return selecao;
    }

    public static void confirmarServicos(CadastroActivity tela, SelecionarServicosActivity selecao) {
        selecao.confirmarServicos.performClick();
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent,
                shadowOf(selecao).getResultCode(), shadowOf(selecao).getResultIntent());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
