/*
 * Glide target that receives the loaded bitmap for damage photo 3 on SaidaActivity. It keeps the
 * bitmap in bitmapAvaria3, shows it in fotoAvaria3 and makes visualizarFoto3 visible. Glide
 * delivers onResourceReady on the main thread, so the views are updated directly.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class SaidaMainPhotoTarget extends CustomTarget<Bitmap> {

    public final SaidaActivity activity;

    public SaidaMainPhotoTarget(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap bitmapResource = (Bitmap) resource;
        activity.bitmapAvaria3 = bitmapResource;
        activity.fotoAvaria3.setImageBitmap(bitmapResource);
        activity.visualizarFoto3.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }
}
