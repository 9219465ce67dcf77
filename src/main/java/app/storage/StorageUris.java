/*
 * Converts a storage URI into a URI on FirebaseConfig.storageBaseUri: the base, then "b" and the
 * input's authority, then "o" and the normalized path when there is one. The path goes in through
 * appendPath as a single encoded segment, so a path "a/b.jpg" becomes "a%2Fb.jpg". The authority
 * goes in through appendEncodedPath as it stands.
 */
package app.storage;

import app.format.PathUtils;

import android.net.Uri;

import network.FirebaseConfig;

public final class StorageUris {
    public final Uri inputUri;
    public final Uri baseUri;
    public final Uri resolvedUri;

    public StorageUris(Uri uri) {
        inputUri = uri;
        baseUri = FirebaseConfig.storageBaseUri;
        String authority = uri.getAuthority();
        Uri.Builder builder = baseUri.buildUpon().appendPath("b").appendEncodedPath(authority);
        String normalizePath = PathUtils.normalizePath(uri.getPath());
        // An empty or root path stops after the authority, giving a URI for the container with no
        // object segment.
        if (normalizePath.length() > 0 && !"/".equals(normalizePath)) {
            builder = builder.appendPath("o").appendPath(normalizePath);
        }
        resolvedUri = builder.build();
    }
}
