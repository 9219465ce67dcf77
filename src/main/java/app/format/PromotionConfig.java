package app.format;

import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The workshop's loyalty promotion as the app reads it, and the key of a user's record.
 *
 * <p>The promotion fields are those of app.model.Promotion, copied from the workshop's "promocao"
 * node when it is read (PrincipalConfigListener): after {@link #minAccesses} services of type
 * {@link #tipoServico} the client gets one {@link #PROMOTION_REWARD} free.
 */
public final class PromotionConfig {

    private PromotionConfig() {
    }

    public static boolean ativa;
    /** Services of the promoted type needed for the gift. */
    public static int minAccesses;
    /** The service that counts toward the promotion. */
    public static String tipoServico;
    /** The service or product given free. */
    public static String PROMOTION_REWARD;

    /**
     * The key of a user's record under "usuarios", from the account's e-mail: the trimmed,
     * lower-case e-mail in URL-safe Base64, so the key holds none of the characters a database
     * key may not contain. Login, the main screen and saving a new user all use this key.
     */
    public static String formatarChave(String email) {
        String normalizado = email.trim().toLowerCase(Locale.ROOT);
        return Base64.encodeToString(normalizado.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** The record key of the signed-in user, or "" when nobody is signed in. */
    public static String getUsuarioKey(FirebaseAuth auth) {
        FirebaseUser usuario = auth.getCurrentUser();
        if (usuario == null || usuario.getEmail() == null) {
            return "";
        }
        return formatarChave(usuario.getEmail());
    }
}
