/*
 * Loads the promotion settings into a Promotion, keeps it on
 * ActivityPrincipal.gerenciadorPermissoes, and copies four of its values into the static fields of
 * PromotionConfig, so any code reading them sees the latest snapshot. Each new snapshot overwrites
 * all four; a cancelled read leaves the previous values.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;

import app.format.PromotionConfig;
import app.model.Promotion;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class PrincipalConfigListener implements ValueEventListener {

    public final ActivityPrincipal activity;

    public PrincipalConfigListener(ActivityPrincipal activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        // Assigned first because the following lines read their values back through this field.
        activity.gerenciadorPermissoes =
                dataSnapshot.getValue(Promotion.class);

        PromotionConfig.minAccesses =
                activity.gerenciadorPermissoes.getNumeroAcessos();

        PromotionConfig.tipoServico =
                activity.gerenciadorPermissoes.getServicoPromocao();

        PromotionConfig.PROMOTION_REWARD =
                activity.gerenciadorPermissoes.getServicoBrinde();

        PromotionConfig.ativa =
                activity.gerenciadorPermissoes.isAtivo();

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
