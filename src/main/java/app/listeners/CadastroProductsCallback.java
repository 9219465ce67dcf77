/*
 * Reloads the catalogue prices and descriptions into the activity's shared service list, then
 * closes the budget flow or moves it on to products. For each service record in the snapshot,
 * every entry in activity.serviceItems is checked. An exact name match gets a price chosen by the
 * budget's vehicle size, plus the record's description. An entry whose name holds a "<<" marker
 * gets only the description of the record named before the marker. After all records are applied,
 * a budget with no products is printed, sent and the activity finished. Otherwise loadQuote
 * carries on with the same budget object.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import app.model.Budget;
import app.model.Service;
import app.config.ReceiptPrinter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

// Regras: atualizacao de valores e descricoes dos servicos do orcamento conforme o tamanho do veiculo.
public final class CadastroProductsCallback implements ValueEventListener {

    /**
     * The activity is kept because its serviceItems, productItems and orcamentoAtual fields are
     * read and changed in place. The budget supplies the vehicle size and decides the final step.
     */
    public CadastroProductsCallback(CadastroActivity activity, Budget dados) {
        this.activity = activity;
        this.dados = dados;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        for (DataSnapshot ds : snapshot.getChildren()) {
            Service servico = ds.getValue(Service.class);
            for (int i = 0; i < activity.serviceItems.size(); i++) {
                if (activity.serviceItems.get(i).getNome().equals(servico.getNome())) {
                    // Size strings must match one of these five values exactly. For any other size
                    // the price is left as it was, but the description below is still copied.
                    // Prices are formatted to two decimals with activity.locale, so 35.5 becomes
                    // 35.50 with that locale's decimal separator.
                    if (dados.getTamanho().equals("Pequeno")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorCarroPequeno()));
                    } else if (dados.getTamanho().equals("Intermediario")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorCarroIntermediario()));
                    } else if (dados.getTamanho().equals("Grande")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorCarroGrande()));
                    } else if (dados.getTamanho().equals("Pickup")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorPickup()));
                    } else if (dados.getTamanho().equals("Moto")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorMoto()));
                    }
                    activity.serviceItems.get(i).setDescricao(servico.getDescricao());
                } else {
                    // Names such as "Lavagem<<50.0>>" carry a typed price. Only the text before
                    // "<<" is compared, so the typed price survives and only the description is
                    // refreshed.
                    if (activity.serviceItems.get(i).getNome().contains("<<")) {
                        String nome = activity.serviceItems.get(i).getNome().substring(0, activity.serviceItems.get(i).getNome().indexOf("<<"));
                        if (servico.getNome().equals(nome)) {
                            activity.serviceItems.get(i).setDescricao(servico.getDescricao());
                        }
                    }
                }
            }
        }
        // The check runs after both loops, so the printed receipt and the sent budget use the
        // refreshed prices.
        if (this.dados.getProdutos().isEmpty()) {
            ReceiptPrinter.printBudget(activity.orcamentoAtual, activity.serviceItems, activity.productItems, activity);
            activity.sendBudget(activity.orcamentoAtual, activity.serviceItems, activity.productItems);
            activity.finish();
        } else {
            activity.loadQuote(this.dados);
        }
    }

    /**
     * A failed read is ignored, so neither the lists nor the flow change here.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    private final CadastroActivity activity;
    private final Budget dados;
}
