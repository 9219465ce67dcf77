package app.listeners;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * Ao obter o logotipo com sucesso, marca que há logotipo e grava essa informação
 * nas configurações do banco de dados.
 * */

public final class LogotipoSucessoCallback implements OnSuccessListener<Object> {

    @Override
    public void onSuccess(Object o) {
        // The result must be a Uri, or the cast throws ClassCastException.
        Uri downloadUrl = (Uri) o;

        // The same "SIM" is kept in memory and written under configuracoes/temLogotipo.
        AppSettings.flagLogotipo = "SIM";

        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("configuracoes")
                .child("temLogotipo").setValue(AppSettings.flagLogotipo);
    }

}
