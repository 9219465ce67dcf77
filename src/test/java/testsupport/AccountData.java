package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.config.AppState;
import app.model.Establishment;
import app.model.UserAccount;
import app.repository.UsuarioRepositorio;
import app.settings.AppSettings;

/**
 * Data set-up for the start, log-in and sign-up tests: a new empty data folder for the
 * stand-ins, accounts and workshops stored the way sign-up and CreateWorkshopListener store them,
 * the e-mail link that verifies an account (an edit of auth.json, as the README says), and the
 * stand-ins' files read back.
 */
public final class AccountData {

    private AccountData() {
    }

    /**
     * A new empty data folder, set as "app.data" before any Firebase call, and a process-like
     * start: nobody signed in, no lists loaded.
     */
    public static File novaPasta() throws Exception {
        File pasta = Files.createTempDirectory("oficina").toFile();
        System.setProperty("app.data", pasta.getPath());
        FirebaseAuth.getInstance().signOut();
        AppState.ordersList = null;
        AppState.productList = null;
        AppState.serviceList = null;
        AppState.listaUsuarios.clear();
        return pasta;
    }

    /** Runs what is waiting on the main looper (the stand-ins' callbacks). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen as the system would for that intent (null: no extras) and idles. */
    public static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        T activity = Robolectric.buildActivity(tela, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that the activity started last, or null. */
    public static Intent proxima(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** An account with that profile name, as sign-up creates it (unverified); signed out after. */
    public static void conta(String nome, String email, String senha) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, senha);
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(nome).build());
        auth.signOut();
    }

    /**
     * A verified owner with the workshop "nomeOficina-12345678": the owner's record and the
     * establishment as CreateWorkshopListener writes them.
     */
    public static void donoComOficina(String nome, String email, String senha, String nomeOficina) throws Exception {
        conta(nome, email, senha);
        verificarEmail(email);
        UserAccount dono = new UserAccount();
        dono.setNome(nome);
        dono.setLogin(email);
        dono.setNivelAcesso("administrador");
        dono.setProprietario(true);
        dono.setHabilitado(true);
        dono.setRestricaoNaEmpresa("entrada e saida");
        dono.setNomeEstacionamento(nomeOficina);
        dono.setIdEstacionamento(12345678);
        new UsuarioRepositorio().salvar(dono);
        AppSettings.getDatabase().child(nomeOficina + "-12345678").setValue(new Establishment(nomeOficina, "Rua A, 1"));
    }

    /** Marks the stored account verified, as following the e-mail's link would. */
    public static void verificarEmail(String email) throws Exception {
        JSONObject auth = ler("auth.json");
        contaGuardada(auth, email).put("emailVerified", true);
        Files.write(arquivo("auth.json").toPath(), auth.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The stored account of that e-mail (auth.json), or null. */
    public static JSONObject contaGuardada(String email) throws Exception {
        return arquivo("auth.json").exists() ? contaGuardada(ler("auth.json"), email) : null;
    }

    /** The e-mails sent so far (outbox.json), empty when none. */
    public static JSONArray outbox() throws Exception {
        File file = arquivo("outbox.json");
        return file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
    }

    /** The saved database tree (database.json). */
    public static JSONObject banco() throws Exception {
        return ler("database.json");
    }

    private static JSONObject contaGuardada(JSONObject auth, String email) throws Exception {
        JSONArray contas = auth.getJSONArray("users");
        for (int i = 0; i < contas.length(); i++) {
            if (contas.getJSONObject(i).getString("email").equalsIgnoreCase(email)) {
                return contas.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject ler(String nome) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(arquivo(nome).toPath()), StandardCharsets.UTF_8));
    }

    private static File arquivo(String nome) {
        return new File(System.getProperty("app.data"), nome);
    }
}
