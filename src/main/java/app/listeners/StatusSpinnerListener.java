/*
 * Spinner handler that saves a newly picked car status. When the selected text differs from
 * carro's status, it writes the text to patio/<placa>/status through the repository's reference,
 * updates the local carro so later picks compare against it, and shows a toast.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.repository.CarroRepository;

public final class StatusSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SaidaActivity activity;

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String newStatus = parent.getItemAtPosition(position).toString();
        // Picking the status carro already has writes nothing. This also covers the callback a
        // Spinner fires for its initial selection, as long as that selection matches carro's
        // status.
        if (!newStatus.equals(this.activity.carro.getStatus())) {
            SaidaActivity activity = this.activity;
            CarroRepository repository = activity.bancoDados;
            String placa = activity.carro.getPlaca();
            repository.referencia.child("patio").child(placa).child("status").setValue(newStatus);
            this.activity.carro.setStatus(newStatus);
            Toast.makeText(this.activity, "Status atualizado", Toast.LENGTH_LONG).show();
        }
    }

    public StatusSpinnerListener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
