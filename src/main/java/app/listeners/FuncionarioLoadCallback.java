/*
 * Rebuilds the employee lists of GerenciarFuncionariosActivity from a Firebase snapshot whose
 * children are UserAccount records. Each load clears both lists and puts a prompt at position 0 of
 * the names list. It then appends only enabled accounts whose establishment id equals
 * DatabasePaths.idEstacionamento, marks the signed-in login, and finally notifies the adapter.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.GerenciarFuncionariosActivity;

import app.config.DatabasePaths;
import app.model.UserAccount;

public final class FuncionarioLoadCallback implements ValueEventListener
{
    public final String loginAtual;
    public final GerenciarFuncionariosActivity activity;

    public FuncionarioLoadCallback(GerenciarFuncionariosActivity activity, String loginAtual)
    {
        this.activity   = activity;
        this.loginAtual = loginAtual;
    }
    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        activity.listaFuncionarios.clear();
        activity.listaNomesFuncionarios.clear();
        // Because of this prompt, listaNomesFuncionarios is one entry longer than
        // listaFuncionarios: name index n corresponds to listaFuncionarios index n-1.
        activity.listaNomesFuncionarios.add("Escolha o funcionário");

        for (DataSnapshot postSnapshot : snapshot.getChildren()) {
            DataSnapshot novoValor = postSnapshot;
            UserAccount novoFuncionario = novoValor.getValue(UserAccount.class);
            if(novoFuncionario.isHabilitado() && novoFuncionario.getIdEstacionamento() == DatabasePaths.idEstacionamento) {
                // An account whose login equals loginAtual gets a suffix, so a name X is shown as
                // "X (meu usuário)"; both lists receive an entry either way, which keeps them
                // aligned.
                if(novoFuncionario.getLogin().equals(loginAtual)){
                    activity.listaNomesFuncionarios.add(novoFuncionario.getNome() + " (meu usuário)");
                }else{
                    activity.listaNomesFuncionarios.add(novoFuncionario.getNome());
                }
                activity.listaFuncionarios.add(novoFuncionario);
            }
        }
        activity.adaptadorListaFuncionarios.notifyDataSetChanged();
    }

    @Override
    public final void onCancelled(DatabaseError error) {
    }


}
