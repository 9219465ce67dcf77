/*
 * Click handler that clears a photo slot on CadastroActivity: photoView1 shows the sem_foto
 * placeholder, removerFoto3View is hidden, and fotoAvaria4Bytes is dropped so those bytes are no
 * longer held.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class CadastroRemoveLogoListener implements View.OnClickListener
{
        public final CadastroActivity activity;

        public CadastroRemoveLogoListener(CadastroActivity activity)
        {
                this.activity = activity;
        }
        @Override
        public final void onClick(View v) {
                activity.photoView1.setImageResource(R.drawable.sem_foto);
                activity.removerFoto3View.setVisibility(View.INVISIBLE);
                activity.fotoAvaria4Bytes = null;
        }
}
