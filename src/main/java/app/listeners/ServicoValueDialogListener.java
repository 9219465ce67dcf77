/*
 * Turns the value typed in a dialog into a number, tags the chosen service's name with it, and
 * adds it to every size total on the selection screen. The text is normalised from Brazilian-style
 * input before parsing. On success, the trailing sufixo in servicosSelecionadosT is rewritten with
 * the "<<valor>>" marker, and the label and its text size are refreshed. The same amount, or zero
 * after a failure, is then set on servicoSelecionado for all five sizes and added to the running
 * totals. Only the total for the current size is displayed, net of its discount.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mellatra.minhaoficinadigital.activity.SelecionarServicosActivity;

import app.config.AppUtils;
import app.util.FieldValidator;

// Regras: conversao decimal do valor digitado e recalculo do total dos servicos escolhidos.
// Se o valor nao puder ser convertido, o servico entra com valor zero.
public final class ServicoValueDialogListener implements DialogInterface.OnClickListener {
    /**
     * sufixo must be the exact text at the end of activity.servicosSelecionadosT, because that
     * many characters are cut from the end before the marker is added.
     */
    public ServicoValueDialogListener(SelecionarServicosActivity activity, EditText text, String sufixo) {
        this.activity = activity;
        this.text = text;
        this.sufixo = sufixo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String valorTexto = text.getText().toString();
        double conta;
        // An empty field is parsed as zero, so confirming a blank dialog still adds the service
        // with no cost.
        if (FieldValidator.isEmpty(text)) {
            valorTexto = "0.0";
        }
        try {
            // When both separators appear, dots are thousands separators and the comma is the
            // decimal one. For example, "1.234,56" becomes "1234,56" and then "1234.56". A lone
            // comma is the decimal separator, so "50,5" becomes "50.5". A lone dot is kept, so
            // "1.234" parses as 1.234.
            if (valorTexto.contains(".") && valorTexto.contains(",")) {
                valorTexto = valorTexto.replace(".", "");
                valorTexto = valorTexto.replace(",", ".");
            } else if (valorTexto.contains(",")) {
                valorTexto = valorTexto.replace(",", ".");
            }
            // Removing "R$" before trimming lets inputs like "R$ 50,00" parse as 50.0.
            if (valorTexto.contains("R$")) {
                valorTexto = valorTexto.replace("R$", "");
            }
            valorTexto = valorTexto.trim();
            conta = Double.parseDouble(valorTexto);
            // Requires servicosSelecionadosT to end with sufixo, and that ending is rewritten as
            // sufixo<<valor>>. Example: "Lavagem" becomes "Lavagem<<50.0>>", the marker the price
            // callbacks use to keep typed prices.
            String novoNome = activity.servicosSelecionadosT.substring(0, activity.servicosSelecionadosT.length() - sufixo.length());
            activity.servicosSelecionadosT = novoNome;
            activity.servicosSelecionadosT += sufixo +
                    "<<" +
                    conta + ">>";
            activity.servicosSelecionadosTV.setText(activity.servicosSelecionadosT);
            activity.servicosSelecionadosTV.setTextSize(AppUtils.getTextScale(activity.servicosSelecionadosT));
        } catch (Exception e) {
            conta = 0;
        }
        // This runs after both success and failure. A bad value still adds the service at zero,
        // but without the name marker.
        activity.servicoSelecionado.setValorCarroPequeno(conta);
        activity.servicoSelecionado.setValorCarroIntermediario(conta);
        activity.servicoSelecionado.setValorCarroGrande(conta);
        activity.servicoSelecionado.setValorPickup(conta);
        activity.servicoSelecionado.setValorMoto(conta);
        // All five size totals grow by the same amount, so switching the size later still includes
        // this service.
        activity.valorPequeno += activity.servicoSelecionado.getValorCarroPequeno();
        activity.valorIntermediario += activity.servicoSelecionado.getValorCarroIntermediario();
        activity.valorGrande += activity.servicoSelecionado.getValorCarroGrande();
        activity.valorMoto += activity.servicoSelecionado.getValorMoto();
        activity.valorPickup += activity.servicoSelecionado.getValorPickup();
        
        // The shown total is the running sum for the current size minus that size's discount. For
        // example, 150.0 - 20.0 shows 130,00 in activity.br. An unknown size leaves the label
        // unchanged.
        if (activity.tamanho.equals("Pequeno")) {
            activity.valorTotalTV.setText(String.format(activity.br, "%.2f", activity.valorPequeno  - activity.valorPequenoDesconto));
        } else if (activity.tamanho.equals("Intermediario")) {
            activity.valorTotalTV.setText(String.format(activity.br, "%.2f", activity.valorIntermediario - activity.valorIntermediarioDesconto));
        } else if (activity.tamanho.equals("Grande")) {
            activity.valorTotalTV.setText(String.format(activity.br, "%.2f", activity.valorGrande  - activity.valorGrandeDesconto));
        } else if (activity.tamanho.equals("Moto")) {
            activity.valorTotalTV.setText(String.format(activity.br, "%.2f", activity.valorMoto  - activity.valorMotoDesconto));
        } else if (activity.tamanho.equals("Pickup")) {
            activity.valorTotalTV.setText(String.format(activity.br, "%.2f", activity.valorPickup  - activity.valorPickupDesconto));
        }
    }

    private final SelecionarServicosActivity activity;
    private final EditText text;
    private final String sufixo;
}
