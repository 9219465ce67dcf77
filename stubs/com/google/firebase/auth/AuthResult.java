// Stand-in for Firebase Auth (not served), for this project's runs and tests: result of a sign-up
// or sign-in, holding the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
