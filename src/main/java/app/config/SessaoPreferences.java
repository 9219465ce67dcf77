package app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved preferences on this device: the "ficar conectado" session (e-mail, password and
 * whether to sign in again at start-up), plus the other values screens keep here (printer set-up,
 * access level).
 */
public final class SessaoPreferences {

    /** The preferences file, the same one that keeps the establishment identifier. */
    private static final String ARQUIVO = "preferencias.properties";

    public static final String CHAVE_EMAIL = "EMAIL";
    public static final String CHAVE_SENHA = "SENHA";
    public static final String CHAVE_FICAR_CONECTADO = "FICAR_CONECTADO";

    public final SharedPreferences preferencias;
    public final SharedPreferences.Editor editor;

    public SessaoPreferences(Context context) {
        preferencias = context.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE);
        editor = preferencias.edit();
    }

    /**
     * Saves the session and writes it at once. Logging out saves ("", "", false), so the next
     * start goes to the login screen.
     */
    public void salvarSessao(String email, String senha, boolean ficarConectado) {
        editor.putString(CHAVE_EMAIL, email);
        editor.putString(CHAVE_SENHA, senha);
        editor.putBoolean(CHAVE_FICAR_CONECTADO, ficarConectado);
        editor.commit();
    }
}
