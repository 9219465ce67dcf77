package app.listeners;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.carro.dto.CarroDTO;

import java.util.ArrayList;

public final class RelatorioFiltroCallback implements z5.o_2
{
    public final RelatorioActivity activity;
    public final ArrayList lista;

    public RelatorioFiltroCallback(RelatorioActivity activity, ArrayList lista)
    {
        this.activity = activity;
        this.lista = lista;
    }
    @Override
    public final void c(z5.a_2 snapshot) {
        // Walks two levels of children; each inner child is a car record.
        for (z5.a_2 postSnapshot : snapshot.a()) {
            for (z5.a_2 post : postSnapshot.a()) {
                CarroDTO com = post.c(CarroDTO.class);
                // Matches when the first 10 characters of dataSaida, with '/' turned into '-',
                // appear anywhere in lista's string form; a shorter dataSaida throws.
                if (lista.toString().contains(com.getDataSaida().substring(0, 10).replace("/", "-"))) {
                    activity.registros.add(com);
                }
            }
        }
    }

    @Override
    public final void e(z5.b_2 error) {
    }
}
