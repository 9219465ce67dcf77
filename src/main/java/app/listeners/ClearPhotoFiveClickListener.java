/*
 * Click handler that puts the sem_foto placeholder into fotoAvaria5View, hides imageIconG and sets
 * fotoAvaria6Bytes to null, so the activity no longer holds those bytes for this photo slot.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class ClearPhotoFiveClickListener implements View.OnClickListener {

    public final CadastroActivity activity;

    public ClearPhotoFiveClickListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.fotoAvaria5View.setImageResource(R.drawable.sem_foto);
        activity.imageIconG.setVisibility(View.INVISIBLE);

        activity.fotoAvaria6Bytes = null;
    }
}
