/*
 * Fills SaidaActivity's prisma spinner from a Firebase snapshot of ParkingSlot records. Each load
 * replaces listaPrismas with a new list that starts with a prompt and keeps only slots whose
 * isDisponivel is true. It then attaches a new ArrayAdapter to spPrisma, so entries from earlier
 * loads never linger.
 */
package app.listeners;

import android.widget.ArrayAdapter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.model.ParkingSlot;

import java.util.ArrayList;

public final class SaidaPlacasLoadCallback implements ValueEventListener
{
        public final SaidaActivity activity;

        public SaidaPlacasLoadCallback(SaidaActivity activity)
        {
                this.activity = activity;
        }
        @Override
        public final void onDataChange(DataSnapshot snapshot) {
                activity.listaPrismas = new ArrayList<>();
                // SaidaPrismaSelectedListener ignores this exact text, so the two strings must
                // stay identical.
                activity.listaPrismas.add("Selecione o número");

                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        ParkingSlot prisma = postSnapshot.getValue(ParkingSlot.class);
                        if (prisma.isDisponivel() == true) {
                                activity.listaPrismas.add(prisma.getNumero());
                        }
                }
                // A new adapter is required because listaPrismas was replaced; the old adapter
                // would still point at the previous list.
                activity.adaptadorPrismas = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, activity.listaPrismas);
                activity.adaptadorPrismas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                activity.spPrisma.setAdapter(activity.adaptadorPrismas);
                activity.adaptadorPrismas.notifyDataSetChanged();
        }

        @Override
        public final void onCancelled(DatabaseError error) {
        }
}
