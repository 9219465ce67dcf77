/*
 * Builds a second dialog on Sim, with a decimal number field, and stores its builder in
 * adapter.dialogBuilder. On Confirmar the typed amount becomes a double: comma is taken as the
 * decimal separator and blank text is zero. A value that still fails to parse shows a toast and
 * cancels nothing. Only a parsed or blank amount reaches cancelCar.
 */
package app.payment.ui;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.model.CarRecord;
import app.payment.ui.EmptyClickListener;

/**
 * "Sim" of the yard list's "Cancelar carro" question. Asks for the amount received for the car
 * (empty means nothing was received) and then cancels the entry through CarListAdapter.cancelCar.
 * The typed text is kept in adapter.pendingText.
 */
public final class CancelConfirmListener implements DialogInterface.OnClickListener {
    public final CarListAdapter adapter;
    public final CarRecord carroRegistroTemp;

    public CancelConfirmListener(CarListAdapter adapter, CarRecord carroRegistroTemp) {
        this.adapter = adapter;
        this.carroRegistroTemp = carroRegistroTemp;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A new field is made for each click, so every dialog opens empty. The Confirmar handler
        // reads it through this captured final reference.
        final EditText valorRecebido = new EditText(adapter.activity);
        valorRecebido.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        valorRecebido.setHint("0.00");

        // Overwrites the adapter's shared builder, so it now holds this dialog rather than the
        // question that led here.
        adapter.dialogBuilder = new AlertDialog.Builder(adapter.activity);
        adapter.dialogBuilder.setTitle("Valor recebido");
        adapter.dialogBuilder.setMessage("Informe o valor recebido por este carro. Deixe em branco se nada foi recebido.");
        adapter.dialogBuilder.setView(valorRecebido);
        adapter.dialogBuilder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface valorDialog, int button) {
                adapter.pendingText = valorRecebido.getText().toString().trim();

                // "12,50" and "12.50" are both read as 12.5; empty text is 0.
                double amountReceived = 0.0;
                if (!adapter.pendingText.isEmpty()) {
                    try {
                        // Every comma is replaced, not just the first. "12,50" parses as 12.5, but
                        // "1.234,50" becomes "1.234.50", which throws and ends at the toast.
                        amountReceived = Double.parseDouble(adapter.pendingText.replace(",", "."));
                    } catch (NumberFormatException e) {
                        Toast.makeText(adapter.activity, "Valor inválido", Toast.LENGTH_SHORT).show();
                        // The AlertDialog has already closed on Confirmar, so the user must start
                        // the cancellation again from the list.
                        return;
                    }
                }

                CarListAdapter.cancelCar(adapter, carroRegistroTemp, amountReceived);
            }
        });
        adapter.dialogBuilder.setNegativeButton("Cancelar", new EmptyClickListener());
        adapter.dialogBuilder.show();
    }
}
