package testsupport;

import static testsupport.Screens.idle;
import static testsupport.Screens.next;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.CadastrarUsuarioActivity;
import com.mellatra.minhaoficinadigital.activity.ConfiguracoesActivity;
import com.mellatra.minhaoficinadigital.activity.LoginActivity;

import org.robolectric.Robolectric;

import java.util.Date;

import app.config.AppState;
import app.model.License;

/**
 * The administration, licence and subscription tests: the administrator's login into the
 * administration menu, employees registered and signed in, and the stored licence rewritten.
 */
public final class AdminData {

    private AdminData() {
    }

    /** The screen that a button of the administration menu opens, the menu started on its own. */
    public static <T extends Activity> T fromAdminMenu(int button, Class<T> type) {
        ConfiguracoesActivity menu = Screens.start(ConfiguracoesActivity.class, null);
        return Screens.open(menu, menu.findViewById(button), type);
    }

    /** The main screen's settings icon, the owner's administrator login, and the menu it opens. */
    public static ConfiguracoesActivity adminMenu(ActivityPrincipal principal) {
        return adminMenu(principal, Workshop.PASSWORD);
    }

    /** As above, for the signed-in user whose password is senha. */
    public static ConfiguracoesActivity adminMenu(ActivityPrincipal principal, String senha) {
        principal.ivConfiguracao.performClick();
        LoginActivity login = next(principal, LoginActivity.class);
        login.senhaField.setText(senha);
        login.loginButton.performClick();
        idle();
        return next(login, ConfiguracoesActivity.class);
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
        LoginActivity entrar = Screens.start(LoginActivity.class, new Intent().putExtra("controleLogin", 0));
        AccountData.entrar(entrar, login, senha);
        return next(entrar, ActivityPrincipal.class);
    }

    /** The stored licence rewritten (the store or support would do it): status, expiry in days. */
    public static License setLicence(String status, int diasAteExpirar) {
        License licenca = Workshop.read(Workshop.node("licenca"), License.class);
        licenca.setStatusAssinatura(status);
        licenca.setDataExpiracao(new Date(System.currentTimeMillis() + diasAteExpirar * 86_400_000L));
        Workshop.node("licenca").setValue(licenca);
        idle();
        return licenca;
    }
}
