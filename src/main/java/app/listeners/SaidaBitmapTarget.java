package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

public final class SaidaBitmapTarget extends x1.c_2<Bitmap>
{
    public final SaidaActivity activity;

    public SaidaBitmapTarget(SaidaActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void b(Object resource) {
        Bitmap bitmap   = (Bitmap) resource;
        // Keeps the loaded bitmap as fotoSaida and hides the take-photo button (4 is
        // View.INVISIBLE) once a photo exists.
        activity.fotoSaida = bitmap;
        activity.ivFotoCarro.setImageBitmap(bitmap);
        activity.botaoTirarFoto.setVisibility(4);
    }

    @Override
    public final void k(Drawable placeholder){}
}
