package app.listeners;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.carro.dto.CarroDTO;

/**
 * The snapshot is two levels deep, and each grandchild becomes a CarroDTO.
 */
public final class RelatorioLoadCallback implements z5.o_2 {
    public final RelatorioActivity activity;

    public RelatorioLoadCallback(RelatorioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void c(z5.a_2 dataSnapshot) {
        for (z5.a_2 dataSnapshot2 : dataSnapshot.a()) {
            for (z5.a_2 dataSnapshot3 : dataSnapshot2.a()) {
                // registros is not cleared here, so repeated callbacks append duplicates.
                this.activity.registros.add((CarroDTO) dataSnapshot3.c(CarroDTO.class));
            }
        }
    }

    @Override
    public final void e(z5.b_2 databaseError) {
    }
}
