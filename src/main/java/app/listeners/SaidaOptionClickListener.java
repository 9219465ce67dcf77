/*
 * Click handler that calls SaidaActivity.mostrarImagemAvaria on the exit activity with the fixed
 * key "2", whatever view was clicked.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

public final class SaidaOptionClickListener implements View.OnClickListener {

    public final SaidaActivity activity;

    public SaidaOptionClickListener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SaidaActivity.mostrarImagemAvaria(activity, "2");
    }
}
