/*
 * Dialog button handler that revokes access for the employee selected in
 * GerenciarFuncionariosActivity. It clears the name and login fields and marks
 * funcionarioSelecionado as not habilitado. It then saves the account through funcionarioDao,
 * shows a toast, resets the spinner to its first entry, and records the removal under
 * usuariosRemovidos in the database.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.GerenciarFuncionariosActivity;

import model.UsuarioRemovido;
import app.settings.AppSettings;

public final class FuncionarioRemoverDialogListener implements DialogInterface.OnClickListener
{
        public final GerenciarFuncionariosActivity activity;

        public FuncionarioRemoverDialogListener(GerenciarFuncionariosActivity activity)
        {
                this.activity = activity;
        }
        @Override
        public final void onClick(DialogInterface dialog, int which) {
                activity.campoNome.setText("");
                activity.campoLogin.setText("");
                // The account is disabled rather than deleted; FuncionarioLoadCallback leaves
                // disabled accounts out of the lists on its next load.
                activity.funcionarioSelecionado.setHabilitado(false);
                activity.funcionarioDao.atualizar(activity.funcionarioSelecionado);
                Context context = activity;
                String nome = new StringBuilder("O funcionário ").append(activity.funcionarioSelecionado.getNome()).append(" não tem mais acesso ao sistema").toString();
                Toast.makeText(context, nome, Toast.LENGTH_LONG).show();
                activity.spFuncionarios.setSelection(0);

                UsuarioRemovido usuarioRemovido = new UsuarioRemovido(activity.funcionarioSelecionado.getNome(), activity.funcionarioSelecionado.getLogin(), activity.funcionarioSelecionado.getNomeEstacionamento(), activity.funcionarioSelecionado.getIdEstacionamento());
                AppSettings.getDatabase().child("usuariosRemovidos").child(usuarioRemovido.getLogin().replace("@","-").replaceAll("\\.", "-")).setValue(usuarioRemovido);
        }

}
