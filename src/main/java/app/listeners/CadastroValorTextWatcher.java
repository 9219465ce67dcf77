/*
 * Recomputes the mileage charge shown on the registration screen after each edit of the km field,
 * multiplying the entered kilometres by AppSettings.valorKm.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import app.settings.AppSettings;
import app.util.FieldValidator;

public final class CadastroValorTextWatcher implements TextWatcher {
    public final CadastroActivity activity;

    public CadastroValorTextWatcher(CadastroActivity cadastroActivity) {
        this.activity = cadastroActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // An empty field, or one containing a dot, shows R$ 0,00 and returns before any parsing.
        if (InstallationsComponentHolder.isEmpty2(activity.kmInput) || FieldValidator.contains(activity.kmInput, ".")) {
            activity.valorKmText.setText("R$ 0,00");
            return;
        }
        double parseDouble = Double.parseDouble(activity.kmInput.getText().toString().trim());
        CadastroActivity cadastroActivity = activity;
        TextView textView = cadastroActivity.valorKmText;
        StringBuilder sb = new StringBuilder("R$ ");
        // Example: input 12 with valorKm 1.5 gives 18.0, formatted with the activity's locale to
        // two decimals, so a locale with decimal commas shows R$ 18,00.
        sb.append(String.format(cadastroActivity.locale, "%.2f", parseDouble * AppSettings.valorKm));
        textView.setText(sb.toString());
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
