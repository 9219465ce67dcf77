package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;

import app.settings.AppSettings;

/**
 * Target que guarda o logotipo carregado e o exibe na ActivityPrincipal; em caso de falha
 * exibe a imagem padrão e descarta o logotipo.
 * */
public final class LogotipoTarget extends x1.c_2<Bitmap> {

    public final ActivityPrincipal principal;

    public LogotipoTarget(ActivityPrincipal principal) {

        this.principal = principal;
    }

    /**
     * The bitmap is kept in AppSettings.logotipo as well as shown in ivCaixaLogo.
     */
    @Override
    public void b(Object o) {
        Bitmap bitmap = (Bitmap) o;

        AppSettings.logotipo = bitmap;

        principal.ivCaixaLogo.setImageBitmap(bitmap);
    }

    /**
     * On failure the default logo is shown and AppSettings.logotipo is cleared, so an earlier logo
     * is not kept.
     */
    @Override
    public void h(Drawable errorDrawable) {
        principal.ivCaixaLogo.setImageResource(com.mellatra.minhaoficinadigital.R.drawable.park_logo_minha_oficina_oficial);

        AppSettings.logotipo = null;

    }

    /**
     * Left empty, so ivCaixaLogo is not changed here.
     */
    @Override
    public void k(Drawable placeHolderDrawable) {
    }
}
