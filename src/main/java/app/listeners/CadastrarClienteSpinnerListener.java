/*
 * Keeps CadastrarClienteActivity's corSelecionada in step with the item picked in a spinner; when
 * nothing is selected, the previous value stays.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.mellatra.minhaoficinadigital.activity.CadastrarClienteActivity;

import app.config.ColorItem;

public final class CadastrarClienteSpinnerListener implements AdapterView.OnItemSelectedListener
{
    public final CadastrarClienteActivity activity;

    public CadastrarClienteSpinnerListener(CadastrarClienteActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast assumes the spinner's adapter holds ColorItem objects; any other item type
        // throws ClassCastException.
        activity.corSelecionada = (ColorItem) adapterView.getItemAtPosition(position);
    }
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
