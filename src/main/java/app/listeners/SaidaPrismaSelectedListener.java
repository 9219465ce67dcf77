/*
 * Assigns the prisma picked in SaidaActivity's spinner to the current car. Any entry other than
 * the prompt is stored on carro, marked unavailable under the establishment's prismas node, and
 * written to the car's patio record. The spinner is then swapped for the views that show the
 * assigned number. Picking the prompt only updates prismaSelecionado.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.google.firebase.database.DatabaseReference;
import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.config.DatabasePaths;
import app.carro.dto.CarroDTO;
import app.settings.AppSettings;

public final class SaidaPrismaSelectedListener implements AdapterView.OnItemSelectedListener
{
        public final SaidaActivity activity;

        public SaidaPrismaSelectedListener(SaidaActivity activity)
        {
                this.activity = activity;
        }

        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SaidaActivity saida = activity;
                saida.prismaSelecionado = saida.spPrisma.getSelectedItem().toString();
                if (!activity.prismaSelecionado.equals("Selecione o número")) {
                        activity.carro.setPrisma(activity.prismaSelecionado);
                        // Setting disponivel to false keeps this number out of the list
                        // SaidaPlacasLoadCallback builds on its next load.
                        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("prismas").child(activity.prismaSelecionado).child("disponivel").setValue(false);
                        DatabaseReference referenciaOficina = AppSettings.getDatabase().child(DatabasePaths.establishmentId);
                        CarroDTO carro                = activity.carro;
                        referenciaOficina.child("patio").child(carro.getPlaca()).child("prisma").setValue(carro.getPrisma());
                        // Swaps what is visible: the spinner and the open-prisma views are hidden,
                        // and the assigned-prisma icon and number are shown.
                        activity.spPrisma.setVisibility(View.INVISIBLE);
                        activity.ivPrisma.setVisibility(View.VISIBLE);
                        activity.tvNumeroPrisma.setVisibility(View.VISIBLE);
                        activity.ivPrismaEmAberto.setVisibility(View.INVISIBLE);
                        activity.tvNumeroPrismaEmAberto.setVisibility(View.INVISIBLE);
                        activity.tvNumeroPrisma.setText(activity.carro.getPrisma());
                }
        }
        @Override
        public final void onNothingSelected(AdapterView<?> parent){}
}
