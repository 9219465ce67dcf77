package app.listeners;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * Ao obter o logotipo com sucesso, marca que há logotipo e grava essa informação
 * nas configurações do banco de dados.
 * */

public final class LogotipoSucessoCallback implements OnSuccessListener<Uri> {

    @Override
    public void onSuccess(Uri o) {
        Uri downloadUrl = o;

        // The same "SIM" is kept in memory and written under configuracoes/temLogotipo.
        AppSettings.temLogotipo = "SIM";

        AppSettings.getReference().child(DatabasePaths.establishmentId).child("configuracoes")
                .child("temLogotipo").setValue(AppSettings.temLogotipo);
    }

}
