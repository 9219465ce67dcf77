package app.listeners;

import android.graphics.Bitmap;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * Callback que passa a imprimir o nome em vez da marca, gravando essa opção
 * nas configurações do banco de dados.
 * */

public final class ImprimirMarcaCallback implements w1.d_2<Bitmap> {

    /**
     * Memory and the database receive the same text "Imprimir nome", so the two literals must stay
     * equal.
     */
    @Override
    public void c() {
        // nesse momento o texto da marca passa a ser impresso em vez da imagem
        AppSettings.marcaImpressao = "Imprimir nome";

        AppSettings.getReferenciaBanco().o(DatabasePaths.RAIZ).o("configuracoes")
                .o("imprimirMarca").q("Imprimir nome");

    }

    @Override
    public void b(Object o) {
        Bitmap bitmap = (Bitmap) o;
    }
}
