/*
 * Fills RelatorioActivity.listaResultados with the Expense records found as direct children of
 * each snapshot. The listener keeps no state of its own.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.model.Expense;

public final class RelatorioItemsCallback implements ValueEventListener {
    public final RelatorioActivity activity;

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        // Cleared first, so the list holds exactly the latest snapshot's children. A cancelled
        // read leaves the previous list untouched.
        this.activity.listaResultados.clear();
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            Expense despesa = child.getValue(Expense.class);
            this.activity.listaResultados.add(despesa);
        }
    }

    public RelatorioItemsCallback(RelatorioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {
    }
}
