package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.config.ColorItem;

/**
 * Colour spinner of the exit screen: keeps the chosen colour in controleSaida, which the
 * edit-toggle button saves to the vehicle.
 */
public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public final SaidaActivity activity;

    public ItemSelectedListener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner's adapter holds ColorItem objects (Catalogo.colorItems).
        activity.controleSaida = (ColorItem) parent.getItemAtPosition(position);
    }

    /**
     * Losing the selection keeps the previously chosen colour.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
