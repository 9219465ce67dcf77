package app.listeners;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * Callback que passa a imprimir o nome em vez da marca, gravando essa opção
 * nas configurações do banco de dados.
 * */

public final class ImprimirMarcaCallback implements RequestListener<Bitmap> {

    /**
     * Memory and the database receive the same text "Imprimir nome", so the two literals must stay
     * equal.
     */
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // nesse momento o texto da marca passa a ser impresso em vez da imagem
        AppSettings.logoMode = "Imprimir nome";

        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("configuracoes")
                .child("imprimirMarca").setValue("Imprimir nome");

        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap o, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        Bitmap bitmap = (Bitmap) o;
        return false;
    }
}
