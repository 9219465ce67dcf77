/*
 * Dialog button listener that starts ServicosActivity from CadastroActivity. The cadastro screen
 * is not finished, so it stays on the back stack beneath the services screen.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;
import com.mellatra.minhaoficinadigital.activity.ServicosActivity;

public final class OpenServicosClickListener implements DialogInterface.OnClickListener {

    public final CadastroActivity activity;

    public OpenServicosClickListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, ServicosActivity.class);
        activity.startActivity(intent);
    }
}
