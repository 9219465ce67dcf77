package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import x1.c_2;

public final class SaidaFrontPhotoTarget extends c_2<Bitmap> {

    public final SaidaActivity activity;

    public SaidaFrontPhotoTarget(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b(Object resource) {
        Bitmap bitmapResource = (Bitmap) resource;
        // Keeps the bitmap in bitmapAvaria6 as well as showing it; visualizarFoto6 appears only
        // once an image arrives.
        activity.bitmapAvaria6 = bitmapResource;
        activity.fotoAvaria6.setImageBitmap(bitmapResource);
        activity.visualizarFoto6.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the view untouched, so an image already shown stays.
     */
    @Override
    public final void k(Drawable placeholder) {
    }
}
