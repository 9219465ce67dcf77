/*
 * Glide target that receives the loaded bitmap for damage photo 6 on SaidaActivity. It keeps the
 * bitmap in bitmapAvaria6, shows it in fotoAvaria6 and makes visualizarFoto6 visible. Glide
 * delivers onResourceReady on the main thread, so the views are updated directly.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class SaidaFrontPhotoTarget extends CustomTarget<Bitmap> {

    public final SaidaActivity activity;

    public SaidaFrontPhotoTarget(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap bitmapResource = (Bitmap) resource;
        activity.bitmapAvaria6 = bitmapResource;
        activity.fotoAvaria6.setImageBitmap(bitmapResource);
        activity.visualizarFoto6.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }
}
