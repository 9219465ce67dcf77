/*
 * Rebuilds the number spinner on the registration screen from a snapshot of parking-slot children.
 * Each delivery replaces the activity's list with a fresh one that starts with a "Selecione o
 * número" placeholder, appends the number of each available slot in snapshot order, and binds a
 * new ArrayAdapter over that list to prismaSpinner.
 */
package app.listeners;

import android.widget.ArrayAdapter;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import java.util.ArrayList;

import app.model.ParkingSlot;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class CadastroNumerosLoader implements ValueEventListener {
    public final CadastroActivity activity;

    public CadastroNumerosLoader(CadastroActivity cadastroActivity) {
        this.activity = cadastroActivity;
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // The placeholder always sits at index 0. Example: slots 5 available, 7 taken and 9
        // available give ["Selecione o número", "5", "9"].
        activity.servicosNomes = new ArrayList<>();
        activity.servicosNomes.add("Selecione o número");
        for (DataSnapshot child : snapshot.getChildren()) {
            ParkingSlot vagaEstacionamento = child.getValue(ParkingSlot.class);
            if (vagaEstacionamento.isDisponivel())
                activity.servicosNomes.add(vagaEstacionamento.getNumero());
        }
        CadastroActivity cadastroActivity = activity;
        // simple_spinner_item draws the closed spinner, and the dropdown resource set next draws
        // the open list.
        cadastroActivity.modeloAdapter = new ArrayAdapter<>(
                cadastroActivity,
                android.R.layout.simple_spinner_item, cadastroActivity.servicosNomes);
        CadastroActivity cadastroActivity2 = activity;
        cadastroActivity2.modeloAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        CadastroActivity cadastroActivity3 = activity;
        cadastroActivity3.prismaSpinner.setAdapter(cadastroActivity3.modeloAdapter);
        activity.modeloAdapter.notifyDataSetChanged();
    }
}
