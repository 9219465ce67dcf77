/*
 * Copies the number chosen in prismaSpinner into numeroPrismaText, or clears the text when the
 * placeholder Selecione o número is selected.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class NumeroSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final CadastroActivity activity;

    public NumeroSpinnerListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String valorSelecionado = activity.prismaSpinner.getSelectedItem().toString();
        // The placeholder is compared by text rather than by position, so it is recognised
        // wherever it sits in the spinner.
        if (!valorSelecionado.equals("Selecione o número")) {
            activity.numeroPrismaText.setText(valorSelecionado);
        } else {
            activity.numeroPrismaText.setText("");
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
