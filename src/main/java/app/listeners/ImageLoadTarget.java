package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import x1.c_2;

public final class ImageLoadTarget extends c_2<Bitmap> {

    public final SaidaActivity activity;

    public ImageLoadTarget(SaidaActivity activity){
        this.activity = activity;
    }

    @Override
    public void b(Bitmap resource) {
        // Kept on the activity as well as shown, and the preview control becomes visible only once
        // an image has arrived.
        activity.bitmapAvaria2 = resource;

        activity.fotoAvaria2.setImageBitmap(resource);

        activity.visualizarFoto2.setVisibility(View.VISIBLE);
    }

    @Override
    public void k(Drawable placeholder) {

    }
}
