// Stand-in for Firebase Auth (not served), for this project's runs and tests: the signed-in
// account. Its fields are a copy of the stored account (auth.json, see FirebaseAuth) taken at
// sign-in; reload() takes a fresh copy, e.g. after emailVerified was set in the file.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rereads auth.json at each call and finds the account by uid; a removed account fails with
 * ERROR_USER_NOT_FOUND.
 */
public class FirebaseUser {

    private final String uid;
    private volatile String email;
    private volatile String displayName;
    private volatile boolean emailVerified;

    FirebaseUser(JSONObject account) throws JSONException {
        uid = account.getString("uid");
        copy(account);
    }

    private void copy(JSONObject account) {
        email = account.optString("email", null);
        displayName = account.isNull("displayName") ? null : account.optString("displayName");
        emailVerified = account.optBoolean("emailVerified");
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> reload() {
        return FirebaseAuth.run(() -> {
            copy(stored(FirebaseAuth.readAccounts()));
            return null;
        });
    }

    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.run(() -> {
            FirebaseAuth.sendMail("verifyEmail", stored(FirebaseAuth.readAccounts()));
            return null;
        });
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        return FirebaseAuth.run(() -> {
            JSONArray accounts = FirebaseAuth.readAccounts();
            JSONObject account = stored(accounts);
            if (request.changesDisplayName) {
                // A null name removes the key.
                account.put("displayName", request.getDisplayName());
                FirebaseAuth.writeAccounts(accounts);
                displayName = request.getDisplayName();
            }
            return null;
        });
    }

    /**
     * Firebase can fail this with FirebaseAuthRecentLoginRequiredException after an old sign-in;
     * this stub has no such check and only tests the length.
     */
    public Task<Void> updatePassword(String password) {
        return FirebaseAuth.run(() -> {
            FirebaseAuth.checkPassword(password);
            JSONArray accounts = FirebaseAuth.readAccounts();
            stored(accounts).put("password", password);
            FirebaseAuth.writeAccounts(accounts);
            return null;
        });
    }

    private JSONObject stored(JSONArray accounts) throws FirebaseAuthInvalidUserException {
        JSONObject account = FirebaseAuth.find(accounts, "uid", uid);
        if (account == null) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier.");
        }
        return account;
    }
}
