/*
 * Filters cars from a two-level Firebase snapshot into RelatorioActivity.carrosConvenio. Each
 * grandchild is read as a CarroDTO, and records without a usable dataSaida are skipped before the
 * date comparison against lista. This callback only appends and never clears the target list, so
 * each delivery adds to whatever it already holds.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.carro.dto.CarroDTO;

import java.util.ArrayList;

public final class RelatorioFiltroCallback implements ValueEventListener
{
    public final RelatorioActivity activity;
    public final ArrayList lista;

    public RelatorioFiltroCallback(RelatorioActivity activity, ArrayList lista)
    {
        this.activity = activity;
        this.lista = lista;
    }
    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        for (DataSnapshot postSnapshot : snapshot.getChildren()) {
            // The outer loop walks the first level of children and the inner loop walks their
            // children, so only records exactly two levels down are examined.
            for (DataSnapshot post : postSnapshot.getChildren()) {
                CarroDTO com = post.getValue(CarroDTO.class);
                if (com == null || com.getDataSaida() == null || com.getDataSaida().length() < 10) {
                    continue;
                }
                // Matches when the first 10 characters of dataSaida, with '/' turned into '-',
                // appear anywhere in lista's string form; a missing or shorter dataSaida is skipped.
                if (lista.toString().contains(com.getDataSaida().substring(0, 10).replace("/", "-"))) {
                    activity.carrosConvenio.add(com);
                }
            }
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
    }
}
