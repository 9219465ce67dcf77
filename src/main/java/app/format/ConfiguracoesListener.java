package app.format;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.config.AppState;
import app.config.DatabasePaths;
import app.model.UserAccount;

/**
 * The main screen's users listener (ActivityPrincipal.configuracoesListener, attached by
 * PrincipalLoadCallback to the workshop's "usuarios" records). Loads the enabled users into
 * AppState: the accounts (listaUsuarios), the names for the staff spinners (nomesFuncionarios, with the
 * "Selecionar funcionário" placeholder at 0) and, in the same order without the placeholder, their
 * ids (idsFuncionarios) and logins (loginsUsuarios). An employee's id is the login that the service
 * records keep (idFuncionarioServico); the signed-in user's becomes AppState.idUsuarioLogado.
 */
public final class ConfiguracoesListener implements ValueEventListener {

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        AppState.listaUsuarios.clear();
        AppState.nomesFuncionarios.clear();
        AppState.idsFuncionarios.clear();
        AppState.loginsUsuarios.clear();
        AppState.nomesFuncionarios.add("Selecionar funcionário");
        for (DataSnapshot item : dataSnapshot.getChildren()) {
            UserAccount usuario = item.getValue(UserAccount.class);
            if (usuario == null || !usuario.isHabilitado() || usuario.getIdEstacionamento() != DatabasePaths.idEstacionamento) {
                continue;
            }
            AppState.listaUsuarios.add(usuario);
            AppState.nomesFuncionarios.add(usuario.getNome());
            AppState.idsFuncionarios.add(usuario.getLogin());
            AppState.loginsUsuarios.add(usuario.getLogin());
            if (usuario.getLogin() != null && usuario.getLogin().equals(AppState.loginUsuario)) {
                AppState.idUsuarioLogado = usuario.getLogin();
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
