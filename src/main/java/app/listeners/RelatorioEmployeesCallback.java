package app.listeners;

import android.view.View;

import app.config.DatabasePaths;
import app.model.UserAccount;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import z5.a_2;
import z5.b_2;
import z5.o_2;

public final class RelatorioEmployeesCallback implements o_2 {

    public final RelatorioActivity activity;

    public RelatorioEmployeesCallback(RelatorioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void c(a_2 snapshot) {
        // Both lists are cleared first, so a repeat delivery does not duplicate entries.
        activity.opcoesFuncionario.clear();
        activity.usuarios.clear();
        // This header takes index 0, so opcoesFuncionario index i matches usuarios index i - 1.
        activity.opcoesFuncionario.add("Relatório por funcionário");
        for (a_2 item : snapshot.a()) {
            UserAccount usuario = item.c(UserAccount.class);
            // Keeps only enabled users whose workshop id and name both match the current paths.
            if (usuario.isHabilitado() && usuario.getIdEstacionamento() == DatabasePaths.idEstacionamento && usuario.getNomeEstacionamento().equals(DatabasePaths.nomeEstacionamento)) {
                activity.opcoesFuncionario.add(usuario.getNome());
                activity.usuarios.add(usuario);
            }
        }
        // More than 2 entries means at least two employees. The spinners are never hidden here
        // when the count falls.
        if (activity.opcoesFuncionario.size() > 2) {
            activity.spinnerFuncionariosDiario.setVisibility(View.VISIBLE);
            activity.spinnerFuncionariosSemanal.setVisibility(View.VISIBLE);
        }
        activity.adapterFuncionarios.notifyDataSetChanged();
    }

    @Override
    public final void e(b_2 error) {
    }
}
