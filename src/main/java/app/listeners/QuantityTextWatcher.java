/*
 * Recomputes the amount in valorHorasText after each edit by multiplying the whole number in
 * horasTrabalhadasInput by AppSettings.valorHora. The before-change and on-change callbacks are
 * empty.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import app.settings.AppSettings;
import app.util.CurrencyFormatter;
import app.util.FieldValidator;

/**
 * Shows the price for the quantity typed in the field.
 */
public final class QuantityTextWatcher implements TextWatcher {

    public final CadastroActivity activity;

    public QuantityTextWatcher(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Empty input, or any input that contains a '.', shows R$ 0,00, so only whole numbers are
        // priced.
        if (!FieldValidator.isEmpty(activity.horasTrabalhadasInput) && !FieldValidator.contains(activity.horasTrabalhadasInput, ".")) {
            int quantidade;
            try {
                // Text such as "2a", or a number beyond the int range, lands in the catch and also
                // shows zero.
                quantidade = Integer.parseInt(activity.horasTrabalhadasInput.getText().toString().trim());
            } catch (NumberFormatException e) {
                activity.valorHorasText.setText("R$ 0,00");
                return;
            }
            TextView view = activity.valorHorasText;
            StringBuilder builder = new StringBuilder("R$ ");
            double valor = quantidade;
            // For "3" with a valorHora of 50, the value passed is 150.0. It is formatted with two
            // decimals in activity.locale and follows the "R$ " already in builder.
            CurrencyFormatter.appendAndSet(activity.locale, "%.2f", new Object[]{valor * AppSettings.valorHora}, builder, view);
        } else {
            activity.valorHorasText.setText("R$ 0,00");
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
