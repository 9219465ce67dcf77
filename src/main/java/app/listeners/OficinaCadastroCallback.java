/*
 * Completion handler for the write that creates a workshop from CriarEstacionamentoActivity. On
 * success it shows three toasts and opens ActivityPrincipal with primeiroAcesso set to true. It
 * then finishes the creating activity so Back does not return to it. On failure it only shows an
 * error toast and leaves the activity open for another try.
 */
package app.listeners;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.CriarEstacionamentoActivity;

public final class OficinaCadastroCallback implements OnCompleteListener<Void>
{
    public final CriarEstacionamentoActivity activity;

    public OficinaCadastroCallback(CriarEstacionamentoActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<Void> task){
        if (task.isSuccessful()) {
            Toast.makeText(activity, "Oficina cadastrada com sucesso!", Toast.LENGTH_LONG).show();
            // activity.owner must already be set when this runs; its getNome is read only on the
            // success path.
            Toast.makeText(activity, activity.owner.getNome() + ", bem-vindo ao app Minha Oficina Digital!", Toast.LENGTH_LONG).show();
            Toast.makeText(activity, "Sugestão: Acesse a área de administração para cadastrar os serviços e preços.", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(activity, ActivityPrincipal.class);
            intent.putExtra("primeiroAcesso", true);
            activity.startActivity(intent);
            activity.finish();
        } else {
            Toast.makeText(activity, "Erro ao cadastrar a oficina", Toast.LENGTH_LONG).show();
        }
    }
}
