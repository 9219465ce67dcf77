/*
 * Glide target that receives a loaded bitmap for SaidaActivity. It keeps the bitmap in fotoSaida,
 * shows it in ivFotoCarro, and hides the take-photo button once a photo is present.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

public final class SaidaBitmapTarget extends CustomTarget<Bitmap>
{
    public final SaidaActivity activity;

    public SaidaBitmapTarget(SaidaActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap bitmap   = (Bitmap) resource;
        activity.fotoSaida = bitmap;
        activity.ivFotoCarro.setImageBitmap(bitmap);
        activity.botaoTirarFoto.setVisibility(View.INVISIBLE);
    }

    /**
     * Left empty, so clearing the request leaves fotoSaida and ivFotoCarro unchanged.
     */
    @Override
    public final void onLoadCleared(Drawable placeholder){}
}
