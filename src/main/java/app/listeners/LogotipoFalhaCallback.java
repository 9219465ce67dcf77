package app.listeners;

import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * Em caso de falha ao obter o logotipo, marca que não há logotipo e grava essa
 * informação nas configurações do banco de dados.
 * */

public final class LogotipoFalhaCallback implements k4.e_2 {

    @Override
    public void d(Exception exception) {
        // The in-memory flag is set first, so the same "NAO" is written under
        // configuracoes/temLogotipo.
        AppSettings.flagLogotipo = "NAO";

        AppSettings.getReferenciaBanco().o(DatabasePaths.RAIZ).o("configuracoes")
                .o("temLogotipo").q(AppSettings.flagLogotipo);
    }
}
