/*
 * Click listener bound at construction to one SaidaActivity. It ignores the clicked view and
 * passes the same fixed tag every time.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

/**
 * Shows damage image "4" on the exit screen through SaidaActivity.mostrarImagemAvaria.
 */
public final class SaidaOption4Listener implements View.OnClickListener {
    public final SaidaActivity activity;

    public SaidaOption4Listener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SaidaActivity.mostrarImagemAvaria(this.activity, "4");
    }
}
