package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mellatra.minhaoficinadigital.activity.SelecionarServicosActivity;

import app.config.AppUtils;

// Regras: conversao decimal do valor digitado e recalculo do total dos servicos escolhidos.
// Se o valor nao puder ser convertido, o servico entra com valor zero.
public final class ServicoValueDialogListener implements DialogInterface.OnClickListener {
    public ServicoValueDialogListener(SelecionarServicosActivity activity, EditText text, String sufixo) {
        this.activity = activity;
        this.text = text;
        this.sufixo = sufixo;
    }

    /**
     * One typed value is applied to all five vehicle sizes and added to every running total.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.unusedText = text.getText().toString();
        double conta;
        // Empty input becomes "0.0", so parsing yields zero instead of failing.
        if (EditTextUtils.isEmpty(text)) {
            activity.unusedText = "0.0";
        }
        try {
            // With both separators, dots are read as thousands and the comma as the decimal.
            // Examples: "1.234,56" becomes "1234.56", "12,5" becomes "12.5", and "12.5" stays as
            // typed.
            if (activity.unusedText.contains(".") && activity.unusedText.contains(",")) {
                activity.unusedText = activity.unusedText.replace(".", "");
                activity.unusedText = activity.unusedText.replace(",", ".");
            } else if (activity.unusedText.contains(",")) {
                activity.unusedText = activity.unusedText.replace(",", ".");
            }
            // Example: "R$ 50,00" ends as "50.00" after the comma swap, sign removal and trim.
            if (activity.unusedText.contains("R$")) {
                activity.unusedText = activity.unusedText.replace("R$", "");
            }
            activity.unusedText = activity.unusedText.trim();
            conta = Double.parseDouble(activity.unusedText);
            // Requires selectedServicesText to end with sufixo, and that ending is rewritten as
            // sufixo<<valor>>. Example: "Lavagem" becomes "Lavagem<<50.0>>", the marker the price
            // callbacks use to keep typed prices.
            String novoNome = activity.selectedServicesText.substring(0, activity.selectedServicesText.length() - sufixo.length());
            activity.selectedServicesText = novoNome;
            activity.selectedServicesText += sufixo +
                    "<<" +
                    conta + ">>";
            activity.selectedServicesView.setText(activity.selectedServicesText);
            activity.selectedServicesView.setTextSize(AppUtils.getTextScale(activity.selectedServicesText));
        } catch (Exception e) {
            // On any failure, including a text shorter than sufixo, the list text is left
            // untouched and the service counts as zero.
            conta = 0;
        }
        activity.selectedService.setValorCarroPequeno(conta);
        activity.selectedService.setValorCarroIntermediario(conta);
        activity.selectedService.setValorCarroGrande(conta);
        activity.selectedService.setValorPickup(conta);
        activity.selectedService.setValorMoto(conta);
        // Totals only grow, so confirming the same service twice adds its value twice.
        activity.valorPequeno += activity.selectedService.getValorCarroPequeno();
        activity.valorIntermediario += activity.selectedService.getValorCarroIntermediario();
        activity.valorGrande += activity.selectedService.getValorCarroGrande();
        activity.valorMoto += activity.selectedService.getValorMoto();
        activity.valorPickup += activity.selectedService.getValorPickup();
        
        // The shown total is the chosen size's sum minus its discount. An unknown size leaves the
        // view unchanged.
        if (activity.tamanho.equals("Pequeno")) {
            activity.valorTotalView.setText(String.format(activity.locale, "%.2f", activity.valorPequeno  - activity.valorPequenoDesconto));
        } else if (activity.tamanho.equals("Intermediario")) {
            activity.valorTotalView.setText(String.format(activity.locale, "%.2f", activity.valorIntermediario - activity.valorIntermediarioDesconto));
        } else if (activity.tamanho.equals("Grande")) {
            activity.valorTotalView.setText(String.format(activity.locale, "%.2f", activity.valorGrande  - activity.valorGrandeDesconto));
        } else if (activity.tamanho.equals("Moto")) {
            activity.valorTotalView.setText(String.format(activity.locale, "%.2f", activity.valorMoto  - activity.valorMotoDesconto));
        } else if (activity.tamanho.equals("Pickup")) {
            activity.valorTotalView.setText(String.format(activity.locale, "%.2f", activity.valorPickup  - activity.valorPickupDesconto));
        }
    }

    private final SelecionarServicosActivity activity;
    private final EditText text;
    private final String sufixo;
}
