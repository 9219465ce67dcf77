/*
 * Click handler that opens a 24-hour time picker preset to the current hour and minute. The chosen
 * time is passed to the activity's ouvinteHoraAgendamento listener, which handles the result.
 */
package app.listeners;

import android.app.TimePickerDialog;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import java.util.Calendar;

public final class SaidaTimePickerClickListener implements View.OnClickListener {
    public final SaidaActivity activity;

    public SaidaTimePickerClickListener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // The final true sets 24-hour mode, matching the HOUR_OF_DAY value read above, which runs
        // from 0 to 23.
        TimePickerDialog dialog = new TimePickerDialog(
                activity, 
                activity.ouvinteHoraAgendamento, 
                hour, 
                minute, 
                true
        );
        dialog.setTitle("Selecione a hora");
        dialog.show();
    }
}
