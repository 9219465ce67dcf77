/*
 * Loads a UserAccount from a Firebase Realtime Database snapshot into
 * CadastroActivity.usuarioAtual. It then copies the account's establishment name and id into
 * DatabasePaths, and its access level and name into AppState, which other code reads as shared
 * global state. If the snapshot maps to null, a toast is shown and the activity finishes.
 * Otherwise a long toast asks the user to tap the same action again, with the button label chosen
 * from the activity's mode flags.
 */
package app.listeners;

import android.widget.Toast;

import app.config.AppState;
import app.config.DatabasePaths;
import app.model.UserAccount;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class CadastroDataCallback implements ValueEventListener {

    public final CadastroActivity activity;
    /**
     * The only constructor sets this to true, so the retry toast below is always shown.
     */
    public final boolean hintEnabled;

    public CadastroDataCallback(CadastroActivity activity) {
        this.activity = activity;
        hintEnabled = true;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        activity.usuarioAtual = snapshot.getValue(UserAccount.class);
        // Null means the account node is absent; the screen cannot continue without it, so it
        // closes before any global state is touched.
        if (activity.usuarioAtual == null) {
            Toast.makeText(activity, "Erro ao recuperar os dados", Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        DatabasePaths.nomeEstacionamento = activity.usuarioAtual.getNomeEstacionamento();
        DatabasePaths.idEstacionamento = activity.usuarioAtual.getIdEstacionamento();
        // This is the composite key used as a child path under the database root; for example,
        // name Centro and id 7 give Centro-7.
        DatabasePaths.establishmentId = DatabasePaths.nomeEstacionamento + "-" + DatabasePaths.idEstacionamento;
        AppState.tipoUsuario = activity.usuarioAtual.getNivelAcesso();
        AppState.nomeUsuario = activity.usuarioAtual.getNome();
        if (hintEnabled) {
            // The labels follow a precedence: agendarCliente wins over revisaoProgramada, and
            // Salvar orçamento is used when only orcamentoOuRevisao or editarOrcamento is set.
            if (!activity.agendarCliente && !activity.orcamentoOuRevisao && !activity.editarOrcamento && !activity.revisaoProgramada) {
                Toast.makeText(activity, "Clique novamente em: Entrar", Toast.LENGTH_LONG).show();
            } else if (activity.agendarCliente) {
                Toast.makeText(activity, "Clique novamente em: Agendar", Toast.LENGTH_LONG).show();
            } else if (activity.revisaoProgramada) {
                Toast.makeText(activity, "Clique novamente em: Programar revisão", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "Clique novamente em: Salvar orçamento", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
    }
}
