// Stand-in for Firebase Auth (not served), for this project's runs and tests. Accounts (email,
// password, uid, displayName, emailVerified) are kept in <data folder>/auth.json, the data folder
// being the system property "app.data" (unset or empty: <java.io.tmpdir>/app-data). Verification
// and password-reset e-mails are appended to <data folder>/outbox.json. emailVerified changes only
// by editing auth.json (the e-mail link is outside the app). The signed-in user is kept in memory
// only, so a new process starts signed out. Methods return real gms Tasks, already completed.
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Emulates Firebase email-and-password accounts on one JSON file: each operation runs inside run()
 * under one JVM-wide lock, rereads auth.json and, for a change, rewrites it whole, so hand edits
 * to the file show up on the next call.
 */
public class FirebaseAuth {

    private static final Object LOCK = new Object();
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /**
     * Firebase's getInstance() needs a default FirebaseApp and throws IllegalStateException
     * without one; this stub makes its single instance with no app and no initialization.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Creates the account and signs it in, as Firebase does. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        requireText(email);
        requireText(password);
        return run(() -> {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                        "The email address is badly formatted.");
            }
            checkPassword(password);
            JSONArray accounts = readAccounts();
            if (find(accounts, "email", email) != null) {
                throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            }
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
            }
            JSONObject account = new JSONObject()
                    .put("uid", uid.toString())
                    .put("email", email.toLowerCase(Locale.ROOT))
                    .put("password", password)
                    .put("emailVerified", false);
            accounts.put(account);
            writeAccounts(accounts);
            return signIn(account);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        requireText(email);
        requireText(password);
        return run(() -> {
            JSONObject account = find(readAccounts(), "email", email);
            if (account == null) {
                throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier.");
            }
            if (!password.equals(account.optString("password"))) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password.");
            }
            return signIn(account);
        });
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        requireText(email);
        return run(() -> {
            JSONObject account = find(readAccounts(), "email", email);
            if (account == null) {
                throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier.");
            }
            sendMail("passwordReset", account);
            return null;
        });
    }

    private AuthResult signIn(JSONObject account) throws JSONException {
        FirebaseUser user = new FirebaseUser(account);
        currentUser = user;
        return () -> user;
    }

    private static void requireText(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    /**
     * A password shorter than 6 characters fails here with FirebaseAuthInvalidCredentialsException
     * itself, where Firebase throws its subclass FirebaseAuthWeakPasswordException, so code that
     * checks for that subclass never sees it.
     */
    static void checkPassword(String password) throws FirebaseAuthInvalidCredentialsException {
        if (password.length() < 6) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]");
        }
    }

    /** Runs one store operation under the lock and hands its outcome to a completed Task. */
    static <T> Task<T> run(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        T result;
        try {
            synchronized (LOCK) {
                result = work.call();
            }
        } catch (Exception e) {
            source.setException(e);
            return source.getTask();
        }
        source.setResult(result);
        return source.getTask();
    }

    private static File dataFile(String name) {
        String folder = System.getProperty("app.data");
        File dir = folder != null && !folder.isEmpty() ? new File(folder) : new File(System.getProperty("java.io.tmpdir"), "app-data");
        return new File(dir, name);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static JSONArray readAccounts() throws IOException, JSONException {
        File file = dataFile("auth.json");
        JSONArray accounts = file.exists() ? new JSONObject(read(file)).optJSONArray("users") : null;
        return accounts != null ? accounts : new JSONArray();
    }

    static void writeAccounts(JSONArray accounts) throws IOException, JSONException {
        write(dataFile("auth.json"), new JSONObject().put("users", accounts).toString(2));
    }

    /** The account whose key equals value (e-mails compared ignoring case), or null. */
    static JSONObject find(JSONArray accounts, String key, String value) {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            String stored = account != null ? account.optString(key, null) : null;
            if (stored != null && (key.equals("email") ? stored.equalsIgnoreCase(value) : stored.equals(value))) {
                return account;
            }
        }
        return null;
    }

    /** Appends one e-mail (type, address, uid, time) to outbox.json. */
    static void sendMail(String type, JSONObject account) throws IOException, JSONException {
        File file = dataFile("outbox.json");
        JSONArray mails = file.exists() ? new JSONArray(read(file)) : new JSONArray();
        mails.put(new JSONObject()
                .put("type", type)
                .put("email", account.getString("email"))
                .put("uid", account.getString("uid"))
                .put("sentAt", System.currentTimeMillis()));
        write(file, mails.toString(2));
    }
}
