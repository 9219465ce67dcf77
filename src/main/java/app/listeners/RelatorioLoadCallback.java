/*
 * Gathers CarroDTO records from a two-level snapshot into RelatorioActivity.carrosConvenio. Each
 * top-level child is a group and each of its children is one record; the group keys themselves are
 * not kept.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.carro.dto.CarroDTO;

public final class RelatorioLoadCallback implements ValueEventListener {
    public final RelatorioActivity activity;

    public RelatorioLoadCallback(RelatorioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        for (DataSnapshot dataSnapshot2 : dataSnapshot.getChildren()) {
            for (DataSnapshot dataSnapshot3 : dataSnapshot2.getChildren()) {
                // carrosConvenio is not cleared here, so repeated callbacks append duplicates.
                this.activity.carrosConvenio.add(dataSnapshot3.getValue(CarroDTO.class));
            }
        }
    }

    /**
     * A cancelled or refused read adds nothing and leaves the list as it was.
     */
    @Override
    public final void onCancelled(DatabaseError databaseError) {
    }
}
