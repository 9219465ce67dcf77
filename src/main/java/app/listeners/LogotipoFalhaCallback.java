package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * Em caso de falha ao obter o logotipo, marca que não há logotipo e grava essa
 * informação nas configurações do banco de dados.
 * */

public final class LogotipoFalhaCallback implements OnFailureListener {

    @Override
    public void onFailure(Exception exception) {
        // The in-memory flag is set first, so the same "NAO" is written under
        // configuracoes/temLogotipo.
        AppSettings.flagLogotipo = "NAO";

        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("configuracoes")
                .child("temLogotipo").setValue(AppSettings.flagLogotipo);
    }
}
