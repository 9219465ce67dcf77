package app.payment.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.carro.dto.CarroDTO;
import app.config.DatabasePaths;
import app.settings.AppSettings;

/**
 * "Sim" of the open payment removal dialog. The entry "pagamentoPendente/<numero>-<placa>" is
 * removed only when the typed text equals the code shown in the dialog (adapter.deleteCode); the
 * typed text is kept in adapter.pendingText.
 */
public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final PendingPaymentAdapter adapter;
    public final EditText codeInput;
    public final CarroDTO registro;

    public ConfirmDeleteListener(PendingPaymentAdapter adapter, EditText codeInput, CarroDTO registro) {
        this.adapter = adapter;
        this.codeInput = codeInput;
        this.registro = registro;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        adapter.pendingText = codeInput.getText().toString();

        if (adapter.pendingText.equals(adapter.deleteCode)) {
            // Same "numero-placa" key the payment screen writes under pagamentoPendente.
            String chaveCarro = registro.getNumero() + "-" + registro.getPlaca();

            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("pagamentoPendente").child(chaveCarro).setValue(null);

            Toast.makeText(adapter.activity, "Veículo removido", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(adapter.activity, "Número incorreto", Toast.LENGTH_SHORT).show();
        }
    }
}
