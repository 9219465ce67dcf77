package testsupport;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.mellatra.minhaoficinadigital.activity.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Accounts for the start, log-in and sign-up tests: an account as sign-up creates it, the e-mail
 * link that verifies it (an edit of auth.json, as the README says), and the stand-in's accounts
 * and sent e-mails read back.
 */
public final class AccountData {

    private AccountData() {
    }

    /** An account with that profile name, as sign-up creates it (unverified); signed out after. */
    public static void conta(String nome, String email, String senha) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, senha);
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(nome).build());
        auth.signOut();
    }

    /** Types the login and the password on the login screen and presses its button. */
    public static void entrar(LoginActivity login, String email, String senha) {
        login.emailField.setText(email);
        login.senhaField.setText(senha);
        login.loginButton.performClick();
        Screens.idle();
    }

    /** Marks the stored account verified, as following the e-mail's link would. */
    public static void verificarEmail(String email) throws Exception {
        JSONObject auth = DataFolder.read("auth.json");
        contaGuardada(auth, email).put("emailVerified", true);
        Files.write(DataFolder.file("auth.json").toPath(), auth.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The stored account of that e-mail (auth.json), or null. */
    public static JSONObject contaGuardada(String email) throws Exception {
        return DataFolder.file("auth.json").exists() ? contaGuardada(DataFolder.read("auth.json"), email) : null;
    }

    /** The e-mails sent so far (outbox.json), empty when none. */
    public static JSONArray outbox() throws Exception {
        File file = DataFolder.file("outbox.json");
        return file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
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
}
