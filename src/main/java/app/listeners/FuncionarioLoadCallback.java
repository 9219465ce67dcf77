package app.listeners;

import com.mellatra.minhaoficinadigital.activity.GerenciarFuncionariosActivity;

import app.config.DatabasePaths;
import app.model.UserAccount;

public final class FuncionarioLoadCallback implements z5.o_2
{
    public final String loginAtual;
    public final GerenciarFuncionariosActivity activity;

    public FuncionarioLoadCallback(GerenciarFuncionariosActivity activity, String loginAtual)
    {
        this.activity   = activity;
        this.loginAtual = loginAtual;
    }
    @Override
    public final void c(z5.a_2 snapshot) {
        // Both lists are cleared first so each delivery replaces them. With the prompt at name
        // index 0, name index i maps to listaFuncionarios index i-1.
        activity.listaFuncionarios.clear();
        activity.listaNomesFuncionarios.clear();
        activity.listaNomesFuncionarios.add("Escolha o funcionário");

        for (z5.a_2 postSnapshot : snapshot.a()) {
            z5.a_2 novoValor = postSnapshot;
            UserAccount novoFuncionario = novoValor.c(UserAccount.class);
            // Only enabled users of the current workshop are listed.
            if(novoFuncionario.isHabilitado() && novoFuncionario.getIdEstacionamento() == DatabasePaths.idEstacionamento) {
                // The logged-in user's own entry is tagged " (meu usuário)".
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
    public final void e(z5.b_2 error) {
    }


}
