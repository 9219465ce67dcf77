/*
 * On click, opens a date picker preset to today's date for the exit screen. The picked date is
 * delivered to the activity's ouvinteDataAgendamento listener, not handled here.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import java.util.Calendar;

public final class SaidaDatePickerListener implements View.OnClickListener {
    public final SaidaActivity activity;

    public SaidaDatePickerListener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Calendar cal = Calendar.getInstance();
        int ano = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, with January as 0, which matches what DatePickerDialog
        // expects, so no adjustment is made.
        int mes = cal.get(Calendar.MONTH);
        int dia = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(activity, activity.ouvinteDataAgendamento, ano, mes, dia);
        dpd.setTitle("Selecione a data");
        dpd.show();
    }
}
