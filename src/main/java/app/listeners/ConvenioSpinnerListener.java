/*
 * Fills CadastroActivity's name and phone fields from the convênio picked in cobrancaSpinner, and
 * clears them when the placeholder entry is chosen. Neither branch does anything while
 * activity.active is true.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.config.AppState;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class ConvenioSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final CadastroActivity activity;

    public ConvenioSpinnerListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selection is read from the spinner field rather than from the position argument, and
        // the placeholder is matched by its text Selecionar convênio.
        String valorSelecionado = activity.cobrancaSpinner.getSelectedItem().toString();
        // Clearing happens only for the placeholder, and the early return keeps the lookup below
        // from running at position 0, which would read index -1.
        if (valorSelecionado.equals("Selecionar convênio") && !activity.active) {
            activity.nomeLayout.getEditText().setText("");
            activity.celularLayout.getEditText().setText("");
            return;
        }
        // The first spinner entry is the placeholder, so list indices are shifted by one
        if (!valorSelecionado.equals("Selecionar convênio") && !activity.active) {
            // listaConvenios must follow the spinner order: position 3 reads listaConvenios index 2.
            activity.nomeLayout.getEditText().setText(AppState.listaConvenios.get(position - 1).getNomeContato());
            activity.celularLayout.getEditText().setText(AppState.listaConvenios.get(position - 1).getTelefoneContato());
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
