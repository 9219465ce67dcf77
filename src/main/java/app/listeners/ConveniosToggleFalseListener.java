/*
 * Dialog button that calls ControleConveniosActivity.consultarCobrancas with the flag captured at
 * construction and false as the third argument, whichever button index arrives.
 */
package app.listeners;

import android.content.DialogInterface;

import com.mellatra.minhaoficinadigital.activity.ControleConveniosActivity;

public final class ConveniosToggleFalseListener implements DialogInterface.OnClickListener {
    public final ControleConveniosActivity activity;
    public final boolean enabled;

    public ConveniosToggleFalseListener(ControleConveniosActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ControleConveniosActivity.consultarCobrancas(this.activity, this.enabled, false);
    }
}
