// Stand-in for the class Glide's annotation processor generates from an app's @GlideModule (the
// processor is not part of this build), for this project's runs and tests. Glide looks this class
// up by name at start-up; it registers the firebase-ui FirebaseImageLoader so that
// Glide.with(..).load(StorageReference) reads the Storage stand-in's files.
package com.bumptech.glide;

import android.content.Context;

import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
