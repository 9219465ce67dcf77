/*
 * Writes the time picked in a TimePickerDialog to SaidaActivity.tvHoraAgendamento as HH:mm:00,
 * then saves the rescheduling through SaidaActivity.salvarReagendamento.
 */
package app.listeners;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.format.ToStringHelper;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

public final class SaidaTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final SaidaActivity activity;
    /**
     * The constructor sets this to true, so every time set triggers the save.
     */
    public final boolean notifyOnSet;

    public SaidaTimeSetListener(SaidaActivity activity) {
        this.activity = activity;
        notifyOnSet = true;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute) {
        String hourString = "";
        String minuteString = "";
        hourString = ToStringHelper.appendValue(hourString, hour);
        minuteString = ToStringHelper.appendValue(minuteString, minute);
        // A one-character part gets a leading zero, so hour 9 and minute 5 read 09:05:00; the
        // seconds are always 00.
        if (hourString.length() == 1) {
            hourString = "0" + hourString;
        }
        if (minuteString.length() == 1) {
            minuteString = "0" + minuteString;
        }
        activity.tvHoraAgendamento.setText(hourString + ":" + minuteString + ":00");
        if (notifyOnSet) {
            SaidaActivity.salvarReagendamento(activity);
        }
    }
}
