/*
 * Click handler for the registration screen that clears the sixth damage photo. It puts back the
 * placeholder image, hides the remove button and drops the activity's extra photo bytes.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class CadastroRemovePhotoListener implements View.OnClickListener {
    public final CadastroActivity cadastroActivity;

    public CadastroRemovePhotoListener(CadastroActivity cadastroActivity) {
        this.cadastroActivity = cadastroActivity;
    }

    @Override
    public final void onClick(View v) {
        cadastroActivity.fotoAvaria6View.setImageResource(R.drawable.sem_foto);
        cadastroActivity.removerFoto6View.setVisibility(View.INVISIBLE);
        // Resetting the image view alone would leave the bytes on the activity, so they are
        // cleared here as well.
        cadastroActivity.fotoAvariaExtraBytes = null;
    }
}
