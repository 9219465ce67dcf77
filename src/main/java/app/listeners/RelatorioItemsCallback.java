package app.listeners;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.model.Expense;

/**
 * Replaces listaResultados with one Expense per child of the snapshot.
 */
public final class RelatorioItemsCallback implements z5.o_2 {
    public final RelatorioActivity activity;

    @Override
    public final void c(z5.a_2 dataSnapshot) {
        // Clearing first keeps repeated callbacks from duplicating entries.
        this.activity.listaResultados.clear();
        for (z5.a_2 child : dataSnapshot.a()) {
            Expense despesa = child.c(Expense.class);
            this.activity.listaResultados.add(despesa);
        }
    }

    public RelatorioItemsCallback(RelatorioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void e(z5.b_2 databaseError) {
    }
}
