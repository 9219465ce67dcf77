/*
 * Fills the report screen's carrosConvenio list from one Firebase value read. onDataChange turns
 * each child of the received snapshot into a CarroDTO and appends it in snapshot order, while
 * onCancelled leaves the list untouched.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.carro.dto.CarroDTO;

public final class RelatorioConvenioLoadCallback implements ValueEventListener
{
    public final RelatorioActivity activity;

    public RelatorioConvenioLoadCallback(RelatorioActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        // Appends each child to carrosConvenio; carrosConvenio is not cleared here, so existing entries are
        // kept.
        for (DataSnapshot localDataSnapshot : dataSnapshot.getChildren()) {
            activity.carrosConvenio.add(localDataSnapshot.getValue(CarroDTO.class));
        }
    }
    /**
     * A cancelled read changes nothing and reports nothing to the activity.
     */
    @Override
    public final void onCancelled(DatabaseError databaseError) {
    }
}
