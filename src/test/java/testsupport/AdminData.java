package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.CadastrarUsuarioActivity;
import com.mellatra.minhaoficinadigital.activity.ConfiguracoesActivity;
import com.mellatra.minhaoficinadigital.activity.CriarEstacionamentoActivity;
import com.mellatra.minhaoficinadigital.activity.LoginActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.config.AppState;
import app.config.DatabasePaths;
import app.model.License;
import app.settings.AppSettings;

/**
 * Data for the administration, licence and subscription tests: a new data
 * folder, an owner signed in and a workshop created through the app's own screens, the main
 * screen loaded over it, and the administrator's login into the administration menu.
 */
public final class AdminData {

    public static final String LOGIN = "dono@oficina.example";
    public static final String SENHA = "segredo123";
    public static final String OFICINA = "Oficina Teste";

    private AdminData() {
    }

    /** A new empty data folder for the stand-ins and the app's static state as at a fresh start. */
    public static File freshData() throws Exception {
        File folder = Files.createTempDirectory("oficina").toFile();
        System.setProperty("app.data", folder.getAbsolutePath());
        FirebaseAuth.getInstance().signOut();
        DatabasePaths.establishmentId = "";
        DatabasePaths.nomeEstacionamento = null;
        DatabasePaths.idEstacionamento = 0;
        AppState.listaUsuarios.clear();
        AppState.loginsUsuarios.clear();
        AppState.productList = null;
        AppState.serviceList = null;
        AppState.ordersList = null;
        AppState.usarProdutos = false;
        AppState.hasVehiclesInYard = false;
        AppState.timestamp = 0;
        AppSettings.logo = null;
        AppSettings.flagLogotipo = null;
        return folder;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that intent names, as the device would. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A new data folder, the owner's account signed in (the sign-up screens' part), the workshop
     * created in CriarEstacionamentoActivity (trial licence) and the main screen it opens, loaded.
     */
    public static ActivityPrincipal workshop() throws Exception {
        freshData();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(LOGIN, SENHA);
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Dono").build());
        idle();
        CriarEstacionamentoActivity criar = Robolectric.buildActivity(CriarEstacionamentoActivity.class).setup().get();
        criar.phoneInput.setText("11912341234");
        criar.workshopNameInput.setText(OFICINA);
        criar.cityInput.setText("Campinas");
        criar.addressInput.setText("Rua A, 1");
        criar.createButton.performClick();
        idle();
        return open(next(criar), ActivityPrincipal.class);
    }

    /** The main screen's settings icon, the administrator's login, and the menu it opens. */
    public static ConfiguracoesActivity adminMenu(ActivityPrincipal principal) {
        return adminMenu(principal, SENHA);
    }

    /** As above, for the signed-in user whose password is senha. */
    public static ConfiguracoesActivity adminMenu(ActivityPrincipal principal, String senha) {
        principal.ivConfiguracao.performClick();
        LoginActivity login = open(next(principal), LoginActivity.class);
        login.senhaField.setText(senha);
        login.loginButton.performClick();
        idle();
        return open(next(login), ConfiguracoesActivity.class);
    }

    /**
     * A user registered on CadastrarUsuarioActivity in its employee mode (no "navegacao"), with
     * a phone login; administrador picks the role. The screen signs the new account in, as
     * Firebase does.
     */
    public static CadastrarUsuarioActivity employee(String nome, String celular, String senha, boolean administrador) {
        CadastrarUsuarioActivity cadastro = Robolectric.buildActivity(CadastrarUsuarioActivity.class).setup().get();
        cadastro.campoNome.setText(nome);
        cadastro.checkNaoTemEmail.performClick();
        cadastro.campoCelular.setText(celular);
        cadastro.campoSenha.setText(senha);
        cadastro.campoConfirmarSenha.setText(senha);
        (administrador ? cadastro.radioAdministrador : cadastro.radioFuncionario).setChecked(true);
        cadastro.botaoCadastrar.performClick();
        idle();
        return cadastro;
    }

    /**
     * A user who signs in on the login screen (as the app starts for a signed-out user) and the
     * main screen it opens, loaded.
     */
    public static ActivityPrincipal signIn(String login, String senha) {
        FirebaseAuth.getInstance().signOut();
        AppState.listaUsuarios.clear();
        LoginActivity entrar = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("controleLogin", 0)).setup().get();
        entrar.emailField.setText(login);
        entrar.senhaField.setText(senha);
        entrar.loginButton.performClick();
        idle();
        return open(next(entrar), ActivityPrincipal.class);
    }

    /** The stored licence rewritten (the store or support would do it): status, expiry in days. */
    public static License setLicence(String status, int diasAteExpirar) {
        License licenca = read(node("licenca"), License.class);
        licenca.setStatusAssinatura(status);
        licenca.setDataExpiracao(new Date(System.currentTimeMillis() + diasAteExpirar * 86_400_000L));
        node("licenca").setValue(licenca);
        idle();
        return licenca;
    }

    /** A reference below the workshop's node. */
    public static DatabaseReference node(String... path) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(DatabasePaths.establishmentId);
        for (String p : path) {
            ref = ref.child(p);
        }
        return ref;
    }

    /** The value at ref as type, read once. */
    public static <T> T read(DatabaseReference ref, Class<T> type) {
        List<T> found = new ArrayList<>();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                found.add(snapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return found.get(0);
    }
}
