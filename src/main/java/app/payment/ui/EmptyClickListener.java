package app.payment.ui;

import android.content.DialogInterface;

/**
 * Listener que não faz nada ao ser clicado.
 */
public final class EmptyClickListener implements DialogInterface.OnClickListener {
    /**
     * Both arguments are ignored, so every button index behaves the same.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Listener vazio — dialog é fechado automaticamente.
    }
}
