package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.format.DateUtils;

/**
 * Receives the date picked for a new schedule on the exit screen: shows it as dd/MM/yyyy in
 * tvDataAgendamento and asks the screen to save the reschedule (which waits for the hour too).
 */
public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    public final SaidaActivity activity;

    public DatePickerListener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int day) {
        // DatePickerDialog passes the month zero-based (0 is January), and formatMonth receives it
        // unchanged.
        String data = DateUtils.formatDay(day) + "/" + DateUtils.formatMonth(month) + "/" + year;
        activity.tvDataAgendamento.setText(data);
        SaidaActivity.salvarReagendamento(activity);
    }
}
