/*
 * Rebuilds the PromocaoActivity service choices from a snapshot whose children are Service
 * records. It then reselects both spinners from PromotionConfig and tells the adapter the data
 * changed. The listener keeps no state of its own beyond the activity.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.PromocaoActivity;

import app.model.Service;
import app.format.PromotionConfig;

public final class PromocaoServicesCallback implements ValueEventListener {
    public final PromocaoActivity activity;

    public PromocaoServicesCallback(PromocaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        // Clearing first makes each update replace the list. Position 0 is always the prompt
        // "Escolha o serviço", so real services start at position 1.
        activity.servicos.clear();
        activity.servicos.add("Escolha o serviço");
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            Service servico = child.getValue(Service.class);
            activity.servicos.add(servico.getNome());
        }
        PromocaoActivity activity = this.activity;
        // Selections are restored only after the list is rebuilt, because getPosicao works from
        // the new contents.
        activity.spinnerServico.setSelection(PromocaoActivity.getPosicao(activity, PromotionConfig.tipoServico));
        PromocaoActivity activity2 = this.activity;
        activity2.spinnerProduto.setSelection(PromocaoActivity.getPosicao(activity2, PromotionConfig.PROMOTION_REWARD));
        // The adapter is notified last, once the list holds its final contents for this snapshot.
        this.activity.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {
    }
}
