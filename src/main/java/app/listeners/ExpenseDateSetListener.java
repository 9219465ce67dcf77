/*
 * Writes the date chosen in a date picker into DespesasActivity's campoData as day/month/year,
 * with the day and month parts formatted by DateUtils, and then reloads the expenses.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.mellatra.minhaoficinadigital.activity.DespesasActivity;

import app.format.DateUtils;

public final class ExpenseDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final DespesasActivity activity;

    public final boolean reloadAfterSet;

    public ExpenseDateSetListener(DespesasActivity activity) {
        this.activity = activity;
        // Always true, so every date pick triggers a reload.
        this.reloadAfterSet = true;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int day) {
        String data = DateUtils.formatDay(day) + "/" + DateUtils.formatMonth(month) + "/" + year;
        activity.campoData.setText(data);
        // The reload runs after campoData is set, so it sees the new text if it reads that field.
        if (reloadAfterSet) {
            DespesasActivity.carregarSaidas(activity);
        }
    }
}
