package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.CriarEstacionamentoActivity;

import java.nio.file.Files;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.config.AppState;
import app.config.DatabasePaths;
import app.config.FileExport;
import app.format.DateUtils;
import app.format.PromotionConfig;
import app.model.CarRecord;
import app.settings.AppSettings;

/**
 * The main screen: a new data folder, an owner account signed in through the auth stand-in,
 * a workshop created on CriarEstacionamentoActivity, and the main screen that it opens.
 */
public final class MainScreenData {

    public static final String EMAIL = "ana@oficina.example";

    /** The workshop's key "<name>-<id>" and the intent with which the creation screen opened the main screen. */
    public static String chave;
    public static Intent abertura;

    private MainScreenData() {
    }

    /** Signs the owner up and creates the workshop "Oficina Centro" as a user does on a new install. */
    public static void novaOficina() throws Exception {
        System.setProperty("app.data", Files.createTempDirectory("oficina").toString());
        // The state a new process starts with (these statics outlive one test in Robolectric).
        DatabasePaths.establishmentId = "";
        AppState.productList = null;
        AppState.serviceList = null;
        AppState.ordersList = null;
        AppState.listaUsuarios.clear();
        AppState.endDate = null;
        AppState.idUsuarioLogado = "";
        AppState.agreementsEnabled = false;
        AppState.usarProdutos = false;
        AppState.timestamp = 0;
        AppSettings.logo = null;
        AppSettings.flagLogotipo = null;
        AppSettings.establishmentName = null;
        PromotionConfig.minAccesses = 0;
        PromotionConfig.PROMOTION_REWARD = null;
        FileExport.socket = null;
        FileExport.bluetoothAtivo = false;

        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        auth.createUserWithEmailAndPassword(EMAIL, "segredo1");
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Ana Dona").build());

        CriarEstacionamentoActivity criar = Robolectric.buildActivity(CriarEstacionamentoActivity.class).setup().get();
        criar.phoneInput.setText("11987654321");
        criar.workshopNameInput.setText("Oficina Centro");
        criar.addressInput.setText("Rua A, 10");
        criar.cityInput.setText("Campinas");
        criar.createButton.performClick();
        idle();
        chave = criar.savedText;
        abertura = shadowOf(criar).getNextStartedActivity();
    }

    /** A node of the workshop. */
    public static DatabaseReference oficina(String caminho) {
        return FirebaseDatabase.getInstance().getReference().child(chave + "/" + caminho);
    }

    /** A car in the pátio as the entry screen stores it: entered an hour ago, nothing received yet. */
    public static CarRecord carro(String placa, String tamanho, double valorServicos) {
        CarRecord carro = new CarRecord();
        carro.setId(placa + "-1");
        carro.setPlaca(placa);
        carro.setTamanho(tamanho);
        carro.setNoEstacionamento(1);
        carro.setHoraEntrada(new Date(System.currentTimeMillis() - 3600000L));
        carro.setDiaEntrada(DateUtils.formatar("dd/MM/yyyy", new Date()));
        carro.setServicos("Avaliação");
        carro.setNomeCliente("Cliente " + placa);
        carro.setCelularCliente("");
        carro.setCpfCnpj("");
        carro.setValorEmServicos(valorServicos);
        return carro;
    }

    /** Puts a car in the workshop's pátio under its plate. */
    public static void noPatio(CarRecord carro) {
        oficina("patio/" + carro.getPlaca()).setValue(carro);
    }

    /** Writes a record of key/value pairs at a node of the workshop. */
    public static void grava(String caminho, Object... chavesValores) {
        Map<String, Object> registro = new LinkedHashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2) {
            registro.put((String) chavesValores[i], chavesValores[i + 1]);
        }
        oficina(caminho).setValue(registro);
    }

    /** Today's key of the day-keyed nodes (sales, expenses, exit history). */
    public static String hoje() {
        return DateUtils.formatar("dd-MM-yyyy", new Date());
    }

    /** Makes the signed-in user an employee with the given restriction. */
    public static void comoFuncionario(String restricao) {
        usuario().child("nivelAcesso").setValue("funcionario");
        usuario().child("restricaoNaEmpresa").setValue(restricao);
    }

    /** The signed-in owner's user record. */
    public static DatabaseReference usuario() {
        return FirebaseDatabase.getInstance().getReference().child("usuarios").child(PromotionConfig.formatarChave(EMAIL));
    }

    public static ActivityController<ActivityPrincipal> abrirPrincipal() {
        ActivityController<ActivityPrincipal> tela = Robolectric.buildActivity(ActivityPrincipal.class, abertura).setup();
        idle();
        return tela;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
