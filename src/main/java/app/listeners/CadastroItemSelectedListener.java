/*
 * Stores the ColorItem at the chosen spinner position in CadastroActivity.cadastroService, so the
 * activity reads the current selection from that field.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.config.ColorItem;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

public final class CadastroItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public final CadastroActivity activity;

    public CadastroItemSelectedListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long newSelection) {
        // The cast assumes the spinner's adapter holds ColorItem objects; an item of another type
        // throws ClassCastException.
        activity.cadastroService = (ColorItem) parent.getItemAtPosition(position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
