package app.listeners;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.UploadImageActivity;

import app.config.DatabasePaths;
import app.settings.AppSettings;

import k4.f_2;

public final class UploadSuccessCallback implements f_2 {

    public final UploadImageActivity activity;
    public final ProgressDialog dialog;

    public UploadSuccessCallback(UploadImageActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog   = dialog;
    }

    @Override
    public final void e(Object resultado) {
        // The result must be this upload type, or the cast throws before the dialog is dismissed.
        o7.b0_2.b_2 progresso = (o7.b0_2.b_2) resultado;
        dialog.dismiss();
        // The local flag and the stored raiz/configuracoes/temLogotipo value are set to the same
        // "SIM" so they agree.
        AppSettings.temLogotipo = "SIM";
        AppSettings.getReference()
                .o(DatabasePaths.establishmentId)
                .o("configuracoes")
                .o("temLogotipo")
                .q(AppSettings.temLogotipo);
        Toast.makeText(activity, "Envio de arquivo concluído", Toast.LENGTH_SHORT).show();
    }
}
