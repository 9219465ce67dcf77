/*
 * Click handler that clears a photo slot on CadastroActivity: fotoDoisView shows the sem_foto
 * placeholder, indicadorFotoDois is hidden, and fotoAvaria3Bytes is dropped so those bytes are no
 * longer held.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class CadastroRemoveVeiculoFotoListener implements View.OnClickListener
{
        public final CadastroActivity activity;

        public CadastroRemoveVeiculoFotoListener(CadastroActivity activity)
        {
                this.activity = activity;
        }
        @Override
        public final void onClick(View view) {
                activity.fotoDoisView.setImageResource(R.drawable.sem_foto);
                activity.indicadorFotoDois.setVisibility(View.INVISIBLE);
                activity.fotoAvaria3Bytes = null;
        }
}
