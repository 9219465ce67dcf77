/*
 * Opens a date picker preset to today and hands the chosen date to the activity's
 * ouvinteDataAgendamento listener.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import java.util.Calendar;

public final class SaidaDatePickerClickListener implements View.OnClickListener
{
        public final SaidaActivity activity;

        public SaidaDatePickerClickListener(SaidaActivity activity)
        {
                this.activity = activity;
        }
        @Override
        public final void onClick(View view) {
                // Calendar.MONTH is zero-based (March gives 2), which is what DatePickerDialog
                // expects, so no adjustment is made; the device's default time zone and locale
                // decide what today is.
                Calendar calendario = Calendar.getInstance();
                int ano                                                = calendario.get(Calendar.YEAR);
                int mes                                                = calendario.get(Calendar.MONTH);
                int dia                                                = calendario.get(Calendar.DAY_OF_MONTH);
                Dialog dialogo = new DatePickerDialog(activity, activity.ouvinteDataAgendamento, ano, mes, dia);
                dialogo.setTitle("Selecione a data");
                dialogo.show();
        }
}
