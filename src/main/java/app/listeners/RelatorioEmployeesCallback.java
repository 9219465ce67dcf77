/*
 * Rebuilds RelatorioActivity's employee choices from a snapshot of user accounts. The label list
 * starts with a placeholder. It then gets the name of each enabled user whose establishment id and
 * name match DatabasePaths, and the matching UserAccount is added to usuarios in the same order.
 * The adapter is then notified of the change.
 */
package app.listeners;

import android.view.View;

import app.config.DatabasePaths;
import app.model.UserAccount;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class RelatorioEmployeesCallback implements ValueEventListener {

    public final RelatorioActivity activity;

    public RelatorioEmployeesCallback(RelatorioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // Both lists are cleared because this runs on every change; usuarios index i lines up with
        // opcoesFuncionario index i + 1.
        activity.opcoesFuncionario.clear();
        activity.usuarios.clear();
        activity.opcoesFuncionario.add("Relatório por funcionário");
        for (DataSnapshot item : snapshot.getChildren()) {
            UserAccount usuario = item.getValue(UserAccount.class);
            if (usuario.isHabilitado() && usuario.getIdEstacionamento() == DatabasePaths.idEstacionamento && usuario.getNomeEstacionamento().equals(DatabasePaths.nomeEstacionamento)) {
                activity.opcoesFuncionario.add(usuario.getNome());
                activity.usuarios.add(usuario);
            }
        }
        // The placeholder counts as one entry, so the two spinners are shown only when there are
        // two or more matching employees; they are not hidden again here.
        if (activity.opcoesFuncionario.size() > 2) {
            activity.spinnerFuncionariosDiario.setVisibility(View.VISIBLE);
            activity.spinnerFuncionariosSemanal.setVisibility(View.VISIBLE);
        }
        activity.adapterFuncionarios.notifyDataSetChanged();
    }

    @Override
    public final void onCancelled(DatabaseError error) {
    }
}
