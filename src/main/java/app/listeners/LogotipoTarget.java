package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;

import app.settings.AppSettings;

/**
 * Target que guarda o logotipo carregado e o exibe na ActivityPrincipal; em caso de falha
 * exibe a imagem padrão e descarta o logotipo.
 * */
public final class LogotipoTarget extends CustomTarget<Bitmap> {

    public final ActivityPrincipal principal;

    public LogotipoTarget(ActivityPrincipal principal) {

        this.principal = principal;
    }

    /**
     * The bitmap is kept in AppSettings.logotipo as well as shown in ivCaixaLogo.
     */
    @Override
    public void onResourceReady(Bitmap o, Transition<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) o;

        AppSettings.logo = bitmap;

        principal.ivCaixaLogo.setImageBitmap(bitmap);
    }

    /**
     * On failure the default logo is shown and AppSettings.logotipo is cleared, so an earlier logo
     * is not kept.
     */
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        principal.ivCaixaLogo.setImageResource(com.mellatra.minhaoficinadigital.R.drawable.park_logo_minha_oficina_oficial);

        AppSettings.logo = null;

    }

    /**
     * Left empty, so ivCaixaLogo is not changed here.
     */
    @Override
    public void onLoadCleared(Drawable placeHolderDrawable) {
    }
}
