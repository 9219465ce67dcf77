package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

/**
 * Selects option "3" on the exit screen through SaidaActivity.selecionarOpcao.
 */
public final class SaidaOption3Listener implements View.OnClickListener {
    public final SaidaActivity activity;

    public SaidaOption3Listener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SaidaActivity.selecionarOpcao(this.activity, "3");
    }
}
