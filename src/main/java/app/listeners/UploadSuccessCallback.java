/*
 * Success handler for an image upload. It closes the progress dialog, marks the establishment as
 * having a logo both in memory and in the Firebase database, replaces the in-memory logo with the
 * activity's image, and confirms with a toast.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.UploadImageActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;

import app.config.DatabasePaths;
import app.settings.AppSettings;

public final class UploadSuccessCallback implements OnSuccessListener<Object> {

    public final UploadImageActivity activity;
    public final ProgressDialog dialog;

    public UploadSuccessCallback(UploadImageActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog   = dialog;
    }

    @Override
    public final void onSuccess(Object resultado) {
        // The listener is typed on Object, so the result is cast to UploadTask.TaskSnapshot; any
        // other result type throws ClassCastException here.
        UploadTask.TaskSnapshot progresso = (UploadTask.TaskSnapshot) resultado;
        dialog.dismiss();
        AppSettings.flagLogotipo = "SIM";
        // Writes "SIM" to <establishmentId>/configuracoes/temLogotipo, the same value now held in
        // AppSettings.flagLogotipo; the write's completion is not awaited.
        AppSettings.getDatabase()
                .child(DatabasePaths.establishmentId)
                .child("configuracoes")
                .child("temLogotipo")
                .setValue(AppSettings.flagLogotipo);
        // The uploaded image is the logo from now on, for receipts, PDFs and the main screen.
        AppSettings.logo = activity.logotipo;
        Toast.makeText(activity, "Envio de arquivo concluído", Toast.LENGTH_SHORT).show();
    }
}
