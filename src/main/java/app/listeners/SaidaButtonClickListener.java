/*
 * Click handler that calls SaidaActivity.mostrarImagemAvaria with its activity and the fixed
 * string "6" on every click.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

public final class SaidaButtonClickListener implements View.OnClickListener {
    public final SaidaActivity activity;

    public SaidaButtonClickListener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SaidaActivity.mostrarImagemAvaria(this.activity, "6");
    }
}
