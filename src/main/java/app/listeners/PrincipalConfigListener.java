package app.listeners;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;

import app.format.PromotionConfig;
import app.model.Promotion;
import z5.a_2;
import z5.b_2;
import z5.o_2;

public final class PrincipalConfigListener implements o_2 {

    public final ActivityPrincipal activity;

    public PrincipalConfigListener(ActivityPrincipal activity) {
        this.activity = activity;
    }

    @Override
    public void c(a_2 dataSnapshot) {

        // The PromotionConfig fields are static, so the last snapshot received sets these values
        // for every reader in the app, not just this activity.
        activity.gerenciadorPermissoes =
                dataSnapshot.c(Promotion.class);

        PromotionConfig.numeroAcessos =
                activity.gerenciadorPermissoes.getNumeroAcessos();

        PromotionConfig.servicoPromocao =
                activity.gerenciadorPermissoes.getServicoPromocao();

        PromotionConfig.servicoBrinde =
                activity.gerenciadorPermissoes.getServicoBrinde();

        PromotionConfig.ativo =
                activity.gerenciadorPermissoes.isAtivo();

    }

    @Override
    public void e(b_2 databaseError) {

    }
}
