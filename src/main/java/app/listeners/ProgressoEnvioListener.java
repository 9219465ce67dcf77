package app.listeners;

import android.app.ProgressDialog;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

/**
 * Listener de progresso do envio que atualiza na ProgressDialog a porcentagem
 * de dados já enviada.
 * */

public final class ProgressoEnvioListener implements OnProgressListener<Object> {

    /** A partir da instância da ProgressDialog é possível atualizar a exibição do progresso.
     * */
    public final ProgressDialog dialog;


    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da ProgressDialog que contém a informação e que vai ser atualizada. */
    public ProgressoEnvioListener(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgress(Object o) {
        UploadTask.TaskSnapshot progresso = (UploadTask.TaskSnapshot) o;
        // The int cast truncates: 100.0 * 512 / 2048 shows 25%, and 99.9 shows 99. If the divisor
        // is 0, the double division is not finite.
        dialog.setMessage("Enviando... "
                + (int) (100.0 * progresso.getBytesTransferred() / progresso.getTotalByteCount())
                + "%");
    }

}
