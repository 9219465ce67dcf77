/*
 * Receives a bitmap loaded by Glide and hands it to SaidaActivity. The bitmap is stored in
 * bitmapAvaria1 and shown in fotoAvaria1, and visualizarFoto1 is then made visible.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class BitmapLoadCallback extends CustomTarget<Bitmap> {
    public final SaidaActivity activity;

    public BitmapLoadCallback(SaidaActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onResourceReady(Bitmap obj, Transition<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) obj;
        this.activity.bitmapAvaria1 = bitmap;
        this.activity.fotoAvaria1.setImageBitmap(bitmap);
        this.activity.visualizarFoto1.setVisibility(View.VISIBLE);
    }

    /**
     * Empty, so nothing is detached when Glide clears the target; the bitmap stays referenced by
     * bitmapAvaria1 and the image view.
     */
    @Override
    public final void onLoadCleared(Drawable drawable) {
    }
}
