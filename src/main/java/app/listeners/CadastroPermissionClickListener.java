/*
 * Click handler that opens the registration screen's photo flow with request code 200. On Android
 * 6.0 (API 23) and later it first checks the activity's permissoesNovas list.
 */
package app.listeners;

import android.os.Build;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import app.config.PermissionUtils;

public final class CadastroPermissionClickListener implements View.OnClickListener {

    public final CadastroActivity activity;

    public CadastroPermissionClickListener(CadastroActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the photo flow opens only when checkPermissions returns true;
            // otherwise this click does nothing more.
            if (PermissionUtils.checkPermissions(activity.permissoesNovas, activity)) {
                CadastroActivity.abrirFoto(activity, 200);
            }
        } else {
            // Below API 23 permissions are granted at install time, so the photo flow opens
            // directly.
            CadastroActivity.abrirFoto(activity, 200);
        }
    }
}
