/*
 * Opens the camera through SaidaActivity.abrirCameraFoto with the value 200. On API 23 and later
 * it first requires PermissionUtils.checkPermissions to return true for permissoesCamera;
 * otherwise the click does nothing further here.
 */
package app.listeners;

import android.os.Build;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.config.PermissionUtils;

public final class SaidaPermissionClickListener implements View.OnClickListener
{
    public final SaidaActivity activity;

    public SaidaPermissionClickListener(SaidaActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view)
    {
        // A partir do Android 6 as permissões são verificadas em tempo de execução
        if(Build.VERSION.SDK_INT >= 23){
            if(PermissionUtils.checkPermissions(activity.permissoesCamera, activity)){
                SaidaActivity.abrirCameraFoto(activity, 200);
            }
        }else{
            SaidaActivity.abrirCameraFoto(activity, 200);
        }
    }
}
