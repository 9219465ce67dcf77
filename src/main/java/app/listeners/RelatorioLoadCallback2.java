package app.listeners;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.carro.dto.CarroDTO;

public final class RelatorioLoadCallback2 implements z5.o_2
{
    public final RelatorioActivity activity;

    public RelatorioLoadCallback2(RelatorioActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void c(z5.a_2 dataSnapshot) {
        // Appends each child to registros; registros is not cleared here, so existing entries are
        // kept.
        for (z5.a_2 localDataSnapshot : dataSnapshot.a()) {
            activity.registros.add(localDataSnapshot.c(CarroDTO.class));
        }
    }
    @Override
    public final void e(z5.b_2 databaseError) {
    }
}
