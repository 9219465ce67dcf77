/*
 * Compares the typed code with the adapter's deleteCode, and only on an exact match deletes the
 * car's charge node; a short toast reports either outcome.
 */
package app.payment.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.carro.dto.CarroDTO;
import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * Confirm button of the convênio vehicle removal dialog. On a matching code the car's pending
 * charge is removed from cobrancaConvenios/<convênio>/<numero-placa>, the key the exit writes.
 */
public final class VehicleDeleteConfirmListener implements DialogInterface.OnClickListener {
    public final ConvenioPaymentAdapter owner;
    public final EditText codeInput;
    public final CarroDTO order;

    public VehicleDeleteConfirmListener(ConvenioPaymentAdapter owner, EditText codeInput, CarroDTO order) {
        this.owner = owner;
        this.codeInput = codeInput;
        this.order = order;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The comparison is exact and case-sensitive with no trimming, so a stray space makes the
        // code count as wrong.
        if (codeInput.getText().toString().equals(owner.deleteCode)) {
            String chaveCarro = order.getNumero() + "-" + order.getPlaca();
            // Setting null deletes the node in the Realtime Database; numero 12 and placa ABC1234
            // give the key "12-ABC1234".
            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("cobrancaConvenios")
                    .child(order.getConvenio()).child(chaveCarro).setValue(null);
            Toast.makeText(owner.activity, "Veículo removido", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.activity, "Número incorreto", Toast.LENGTH_SHORT).show();
        }
    }
}
