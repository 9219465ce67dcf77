/*
 * Firebase value listener that locks or unlocks the promotion form depending on whether a record
 * already exists at the listened location. If data is present, the title, description and date
 * fields and the save button are disabled and the warning is shown. If it is absent, all of these
 * are re-enabled and the warning is hidden. Read errors leave the form unchanged.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.PromocaoActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class PromocaoStateCallback implements ValueEventListener {

    public final PromocaoActivity activity;

    public PromocaoStateCallback(PromocaoActivity activity) { this.activity = activity; }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // exists() is false for an absent or null-valued node, and that is the only case that
        // re-enables the form.
        if (snapshot.exists()) {
            // Registro existente: bloqueia os controles e exibe o aviso
            activity.campoTitulo.setEnabled(false);
            activity.botaoSalvar.setEnabled(false);
            activity.campoDescricao.setEnabled(false);
            activity.campoDataInicio.setEnabled(false);
            activity.campoDataFim.setEnabled(false);
            activity.avisoPromocaoExistente.setVisibility(View.VISIBLE);
        } else {
            // Save, the text and date fields and the warning are restored here,
            // and INVISIBLE still reserves the warning's space.
            activity.campoTitulo.setEnabled(true);
            activity.botaoSalvar.setEnabled(true);
            activity.campoDescricao.setEnabled(true);
            activity.campoDataInicio.setEnabled(true);
            activity.campoDataFim.setEnabled(true);
            activity.avisoPromocaoExistente.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {}
}
