/*
 * Keeps DespesasActivity.itemSelecionado in step with an AdapterView's selection by casting the
 * selected adapter item to Expense.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.mellatra.minhaoficinadigital.activity.DespesasActivity;

import app.model.Expense;

public final class ExpenseItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public final DespesasActivity activity;

    public ExpenseItemSelectedListener(DespesasActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter has to hold Expense objects, or this cast throws ClassCastException.
        activity.itemSelecionado = (Expense) parent.getItemAtPosition(position);
    }

    /**
     * Losing the selection leaves itemSelecionado on the last chosen expense.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
