package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.PromocaoActivity;

import z5.a_2;
import z5.b_2;
import z5.o_2;

/**
 * Locks or unlocks the promotion form based on snapshot.d().
 */
public final class PromocaoStateCallback implements o_2 {

    public final PromocaoActivity activity;

    public PromocaoStateCallback(PromocaoActivity activity) { this.activity = activity; }

    @Override
    public final void c(a_2 snapshot) {
        // When true, every input and the save button are disabled and the warning is made visible.
        if (snapshot.d()) {
            // Registro existente: bloqueia os controles e exibe o aviso
            activity.campoTitulo.setEnabled(false);
            activity.botaoSalvar.setEnabled(false);
            activity.campoDescricao.setEnabled(false);
            activity.campoDataInicio.setEnabled(false);
            activity.campoDataFim.setEnabled(false);
            activity.avisoPromocaoExistente.setVisibility(View.VISIBLE);
        } else {
            // Only save and the warning are restored here. The text and date fields keep whatever
            // enabled state they had, and INVISIBLE still reserves the warning's space.
            activity.botaoSalvar.setEnabled(true);
            activity.avisoPromocaoExistente.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void e(b_2 error) {}
}
