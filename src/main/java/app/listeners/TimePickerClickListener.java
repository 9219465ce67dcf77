/*
 * Opens a time picker when the bound view is clicked, preset to the current hour and minute in
 * 24-hour mode; the chosen time goes to SaidaActivity.ouvinteHoraAgendamento.
 */
package app.listeners;

import android.app.TimePickerDialog;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import java.util.Calendar;

public final class TimePickerClickListener implements View.OnClickListener {

    public final SaidaActivity activity;

    public TimePickerClickListener(SaidaActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // A fresh Calendar is created on each click, so the preset is the time of the click in the
        // default time zone.
        final Calendar c = Calendar.getInstance();

        int hora = c.get(Calendar.HOUR_OF_DAY);

        int minutos = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog =
                new TimePickerDialog(
                        activity,
                        activity.ouvinteHoraAgendamento,
                        hora,
                        minutos,
                        true);

        timePickerDialog.setTitle("Selecione a hora");

        timePickerDialog.show();
    }
}
