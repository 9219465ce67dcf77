package app.listeners;

import android.app.ProgressDialog;

/**
 * Listener de progresso do envio que atualiza na ProgressDialog a porcentagem
 * de dados já enviada.
 * */

public final class ProgressoEnvioListener implements o7.h {

    /** A partir da instância da ProgressDialog é possível atualizar a exibição do progresso.
     * */
    public final ProgressDialog dialog;


    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da ProgressDialog que contém a informação e que vai ser atualizada. */
    public ProgressoEnvioListener(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void a(Object o) {
        o7.b0_2.b_2 progresso = (o7.b0_2.b_2) o;
        // The int cast truncates: 100.0 * 512 / 2048 shows 25%, and 99.9 shows 99. If the divisor
        // is 0, the double division is not finite.
        dialog.setMessage("Enviando... "
                + (int) (100.0 * progresso.b / progresso.this$0.n)
                + "%");
    }

}
