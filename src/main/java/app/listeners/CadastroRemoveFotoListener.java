/*
 * Click handler that clears a photo slot on CadastroActivity: fotoUmView shows the sem_foto
 * placeholder, removerFoto1View is hidden, and fotoAvaria2Bytes is dropped so those bytes are no
 * longer held.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class CadastroRemoveFotoListener implements View.OnClickListener
{
        public final CadastroActivity activity;

        public CadastroRemoveFotoListener(CadastroActivity activity)
        {
                this.activity = activity;
        }
        @Override
        public final void onClick(View v) {
                activity.fotoUmView.setImageResource(R.drawable.sem_foto);
                activity.removerFoto1View.setVisibility(View.INVISIBLE);
                activity.fotoAvaria2Bytes = null;
        }
}
