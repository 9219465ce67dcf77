package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

/**
 * Selects option "5" on the exit screen through SaidaActivity.selecionarOpcao.
 */
public final class SaidaOption5Listener implements View.OnClickListener {
    public final SaidaActivity activity;

    public SaidaOption5Listener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SaidaActivity.selecionarOpcao(this.activity, "5");
    }
}
