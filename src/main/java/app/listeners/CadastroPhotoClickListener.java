/*
 * Click handler that passes the held activity and the fixed value 406 to
 * CadastroActivity.abrirFoto, so the whole photo flow stays in the activity.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class CadastroPhotoClickListener implements View.OnClickListener
{
    public final CadastroActivity activity;

    public CadastroPhotoClickListener(CadastroActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view)
    {
        CadastroActivity.abrirFoto(activity, 406);
    }
}
