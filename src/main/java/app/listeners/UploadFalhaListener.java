package app.listeners;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.mellatra.minhaoficinadigital.activity.UploadImageActivity;

/**
 * Listener de falha no upload dos dados, que quando é executado:
 * 1- é captada a falha;
 * 2- fecha o dialog que atualiza o nível de progresso;
 * 3 - informa a falha para o usuário através de um toast.
 * */

public final class UploadFalhaListener implements OnFailureListener {

    public final UploadImageActivity activity;

    /** A partir da instância do ProgressDialog do envio é possível exibir as todas as etapas na tela.
     * */
    public final ProgressDialog dialog;


    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da UploadImageActivity. */
    public UploadFalhaListener(UploadImageActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * The progress dialog is closed before the toast, so it does not stay open after a failure.
     * The exception is neither shown nor logged.
     */
    @Override
    public void onFailure(Exception exception) {
        // Handle unsuccessful uploads
        dialog.dismiss();
        Toast.makeText(activity, "Falha no envio do arquivo", Toast.LENGTH_SHORT).show();
    }
}
