/*
 * Click handler that puts the sem_foto placeholder back into fotoAvaria4View, hides
 * removerFoto4View and sets the activity's fotoAvaria5Bytes to null, so those bytes no longer sit
 * in the activity's state.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class ClearPhotoClickListener implements View.OnClickListener {

    public final CadastroActivity activity;

    public ClearPhotoClickListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.fotoAvaria4View.setImageResource(R.drawable.sem_foto);
        activity.removerFoto4View.setVisibility(View.INVISIBLE);

        activity.fotoAvaria5Bytes = null;
    }
}
