package app.listeners;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.LoginActivity;
import com.mellatra.minhaoficinadigital.activity.SplashScreenActivity;

/**
 * Ao concluir a tarefa, abre a ActivityPrincipal em caso de sucesso ou a LoginActivity
 * caso contrário, e finaliza a SplashScreenActivity.
 * */

public final class SplashNavegacaoListener implements OnCompleteListener<AuthResult> {

    /** No listener é necessário ter uma instância da SplashScreenActivity para que possa chamar
     * seus recursos e usar seus dados.
     * */
    public final SplashScreenActivity activity;

    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da SplashScreenActivity. */
    public SplashNavegacaoListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    /**
     * Both branches finish the splash at the end, so pressing back never returns to it.
     */
    @Override
    public void onComplete(Task<AuthResult> task) {

        if (task.isSuccessful()) {
            activity.startActivity(new Intent(activity, ActivityPrincipal.class));
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            // Only the login path carries the controleLogin extra, and here it is set to 0.
            intent.putExtra("controleLogin", 0);
            activity.startActivity(intent);
        }

        activity.finish();
    }
}
