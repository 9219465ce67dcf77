/*
 * Switches the vehicle color field on the exit screen between display and edit mode, keeping the
 * flag on the activity. Entering edit mode shows the save icon and the color spinner, preselected
 * at the current color, and hides the color text and swatch. Leaving edit mode restores those
 * views and sets the vehicle color from controleSaida.nome. It then refreshes the swatch and
 * writes the color under patio, the plate, then cor in the database.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import java.util.Objects;

public final class SaidaEditToggleListener implements View.OnClickListener {
    public final SaidaActivity activity;

    public SaidaEditToggleListener(SaidaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // editandoCor is the edit-mode flag. True shows the color spinner and the save icon.
        // False saves the chosen color and returns to display mode.
        activity.editandoCor = !activity.editandoCor;
        if (activity.editandoCor) {
            activity.botaoAtualizarCor.setImageResource(R.drawable.icone_salvar);
            activity.spCoresVeiculo.setVisibility(View.VISIBLE);
            String cor = activity.carro.getCor();
            // A vehicle without a color throws NullPointerException here; switching on a null
            // string would throw anyway.
            Objects.requireNonNull(cor);
            // Select the spinner position matching the vehicle's current color
            switch (cor) {
                case "Branco":
                    activity.spCoresVeiculo.setSelection(1);
                    break;
                case "Cinza":
                    activity.spCoresVeiculo.setSelection(2);
                    break;
                case "Cinza escuro":
                    activity.spCoresVeiculo.setSelection(3);
                    break;
                case "Vermelho":
                    activity.spCoresVeiculo.setSelection(5);
                    break;
                case "Azul":
                    activity.spCoresVeiculo.setSelection(7);
                    break;
                case "Preto":
                    activity.spCoresVeiculo.setSelection(4);
                    break;
                case "Verde":
                    activity.spCoresVeiculo.setSelection(8);
                    break;
                case "Amarelo":
                    activity.spCoresVeiculo.setSelection(6);
                    break;
                case "Laranja":
                    activity.spCoresVeiculo.setSelection(9);
                    break;
                case "Rosa":
                    activity.spCoresVeiculo.setSelection(10);
                    break;
                default:
                    activity.spCoresVeiculo.setSelection(0);
                    break;
            }
            activity.tvCorVeiculo.setVisibility(View.INVISIBLE);
            activity.ivCorVeiculo.setVisibility(View.INVISIBLE);
        } else {
            activity.botaoAtualizarCor.setImageResource(R.drawable.ic_edit_white_24dp);
            activity.spCoresVeiculo.setVisibility(View.INVISIBLE);
            activity.tvCorVeiculo.setVisibility(View.VISIBLE);
            activity.ivCorVeiculo.setVisibility(View.VISIBLE);
            // The saved color comes from controleSaida.nome, not read straight
            // from the spinner.
            activity.carro.setCor(activity.controleSaida.nome);
            // A resource id of 0 is treated as no drawable, so the swatch keeps its previous
            // image.
            int resourceId = activity.corParaRecurso(activity.carro.getCor());
            if (resourceId != 0) {
                activity.ivCorVeiculo.setImageResource(resourceId);
            }
            // The database write uses the plate as the key under patio and stores the same value
            // just set on the local vehicle.
            activity.bancoDados.referencia.child("patio").child(activity.carro.getPlaca()).child("cor").setValue(activity.carro.getCor());
        }
    }
}
