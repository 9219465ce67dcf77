/*
 * Saves a new vehicle to the yard after checking its plate. An empty snapshot means the plate is
 * free, so CadastroActivity.clienteDto is written under patio/<plate>, the receipt is sent, and
 * the screen either ends or waits on a print dialog. An existing entry only shows a warning and
 * writes nothing. A failed read reports the database error message.
 */
package app.listeners;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import app.model.CarRecord;
import app.repository.CarroRepository;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class SaveVehicleListener implements ValueEventListener {

    public final CadastroActivity activity;

    public SaveVehicleListener(CadastroActivity activity){
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        CarRecord carroDTO2 = dataSnapshot.getValue(CarRecord.class);

        // A null value means nothing is stored at the checked location, which is taken as the
        // plate being free.
        if(carroDTO2 == null){

            CarroRepository carroRepository = activity.enderecoDto;

            DatabaseReference carroRef = carroRepository.rootRef.child("patio")
                    .child(activity.clienteDto.getPlaca());

            // The write is not awaited; the toasts and receipt below follow at once, whatever its
            // outcome.
            carroRef.setValue(activity.clienteDto);

            // A scheduled vehicle always closes the screen right after the receipt, with no print
            // prompt.
            if(activity.agendarCliente){
                Toast.makeText(activity, "Veículo agendado", Toast.LENGTH_SHORT).show();

                activity.sendReceipt();

                activity.finish();
            }else{

                Toast.makeText(activity, "Veículo cadastrado", Toast.LENGTH_SHORT).show();

                activity.sendReceipt();

                if (activity.imprimirReciboSwitch.isChecked()) {
                    // Ask whether the entry ticket should be printed
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The builder is stored on the activity, and the later calls go through that
                    // field; both refer to the same object.
                    activity.dialogBuilder = builder;
                    builder.setTitle("Imprimir ticket");
                    builder.setMessage("Imprimir ticket de entrada?");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("Sim", new CadastroPrintDialogListener(activity));
                    activity.dialogBuilder.setNegativeButton("Não", new CadastroFinishListener(activity));
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    activity.dialogBuilder.setCancelable(false);
                    activity.dialogBuilder.show();
                } else {

                    if (activity.active && !activity.agendarOrcamento) {
                        // The budget deletion dialog opened by the entry button ends the screen.
                    } else if (activity.modoEdicaoServicos) {
                        // The revision deletion dialog opened by the entry button ends the screen.
                    } else {
                        // Finished directly only when neither dialog case above applies.
                        activity.finish();
                    }
                }

            }
        }else{

            Toast.makeText(
                    activity,
                    "Este veículo já está no pátio.\nVerifique a placa informada.",
                    Toast.LENGTH_LONG
            ).show();

        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Toast.makeText(
                activity,
                "Não foi possível verificar a placa.\n" + databaseError.getMessage(),
                Toast.LENGTH_LONG
        ).show();
    }

}
