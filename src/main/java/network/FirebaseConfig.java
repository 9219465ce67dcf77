package network;

import android.net.Uri;

/**
 * Addresses of the Firebase services the app talks to.
 */
public final class FirebaseConfig {

    private FirebaseConfig() {
    }

    /** The base of Firebase Storage's REST addresses (objects are under b/&lt;bucket&gt;/o/&lt;path&gt;). */
    public static final Uri storageBaseUri = Uri.parse("https://firebasestorage.googleapis.com/v0");
}
