/*
 * Totals the day's expenses for the main screen. Each snapshot resets activity.valorDespesasDia,
 * adds the valor of every child read as an Expense, refreshes the daily value and writes the sum
 * to tvValorDespesas.
 */
package app.listeners;

import app.model.Expense;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class PrincipalTotalsCallback implements ValueEventListener {
    public final ActivityPrincipal activity;

    public PrincipalTotalsCallback(ActivityPrincipal principal) {
        this.activity = principal;
    }

    @Override
    public final void onCancelled(DatabaseError error) {
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // The reset stops repeated deliveries from adding onto the old total, and an empty
        // snapshot shows 0.00.
        activity.valorDespesasDia = 0.0d;
        for (DataSnapshot child : snapshot.getChildren()) {
            double valor = child.getValue(Expense.class).getValor();
            ActivityPrincipal principal = activity;
            principal.valorDespesasDia += valor;
        }
        activity.mostrarValorDiario();
        ActivityPrincipal principal3 = activity;
        // format without a locale uses the device default, so 12.5 shows as 12.50 or 12,50.
        principal3.tvValorDespesas.setText(
                String.format(
                        "%.2f",
                        principal3.valorDespesasDia));
    }
}
