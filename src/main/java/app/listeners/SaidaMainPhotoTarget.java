package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import x1.c_2;

public final class SaidaMainPhotoTarget extends c_2<Bitmap> {

    public final SaidaActivity activity;

    public SaidaMainPhotoTarget(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b(Object resource) {
        Bitmap bitmapResource = (Bitmap) resource;
        // Keeps the bitmap in bitmapAvaria3 as well as showing it; visualizarFoto3 appears only
        // once an image arrives.
        activity.bitmapAvaria3 = bitmapResource;
        activity.fotoAvaria3.setImageBitmap(bitmapResource);
        activity.visualizarFoto3.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the view untouched, so an image already shown stays.
     */
    @Override
    public final void k(Drawable placeholder) {
    }
}
