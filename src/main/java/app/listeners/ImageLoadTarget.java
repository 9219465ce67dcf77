/*
 * Receives a bitmap from a Glide load and hands it to the exit screen: it is stored on
 * SaidaActivity.bitmapAvaria2, shown in fotoAvaria2, and visualizarFoto2 is revealed. Clearing the
 * load does nothing to these views.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ImageLoadTarget extends CustomTarget<Bitmap> {

    public final SaidaActivity activity;

    public ImageLoadTarget(SaidaActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        activity.bitmapAvaria2 = resource;

        activity.fotoAvaria2.setImageBitmap(resource);

        // The view is revealed only here, after the bitmap is set.
        activity.visualizarFoto2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {

    }
}
