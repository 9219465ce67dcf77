package app.listeners;

import android.widget.ArrayAdapter;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.model.ParkingSlot;

import java.util.ArrayList;

public final class SaidaPlacasLoadCallback implements z5.o_2
{
        public final SaidaActivity activity;

        public SaidaPlacasLoadCallback(SaidaActivity activity)
        {
                this.activity = activity;
        }
        @Override
        public final void c(z5.a_2 snapshot) {
                // Rebuilds the list on each delivery; index 0 is the prompt that
                // SaidaPrismaSelectedListener skips.
                activity.listaNomesFuncionarios = new ArrayList<>();
                activity.listaNomesFuncionarios.add("Selecione o número");

                for (z5.a_2 postSnapshot : snapshot.a()) {
                        ParkingSlot prisma = postSnapshot.c(ParkingSlot.class);
                        // Only slots marked available are offered, in snapshot order.
                        if (prisma.isDisponivel() == true) {
                                activity.listaNomesFuncionarios.add(prisma.getNumero());
                        }
                }
                // A new adapter is set each time, so the spinner selection returns to the prompt
                // at position 0.
                activity.adaptadorListaFuncionarios = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, activity.listaNomesFuncionarios);
                activity.adaptadorListaFuncionarios.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                activity.spPrisma.setAdapter(activity.adaptadorListaFuncionarios);
                activity.adaptadorListaFuncionarios.notifyDataSetChanged();
        }

        @Override
        public final void e(z5.b_2 error) {
        }
}
