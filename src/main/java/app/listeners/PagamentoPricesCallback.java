/*
 * Reprices the payment screen's shared service list from catalogue service records, using the size
 * of the car held on the activity. Every snapshot child is compared with every entry in
 * activity.serviceItems. An exact name match gets the size-specific price, formatted to two
 * decimals, plus the record's description. An entry carrying a "<<" typed-price marker gets only
 * the description of the record named before the marker. No follow-up step runs after the loops.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;

import app.model.Service;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

// Regras: atualizacao de valores e descricoes dos servicos conforme preco e tamanho do carro.
public final class PagamentoPricesCallback implements ValueEventListener {

    /**
     * The activity is held so that its serviceItems, carro and locale fields can be read and
     * updated in place.
     */
    public PagamentoPricesCallback(PagamentoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        for (DataSnapshot ds : snapshot.getChildren()) {
            Service servico = ds.getValue(Service.class);
            for (int i = 0; i < activity.serviceItems.size(); i++) {
                if (activity.serviceItems.get(i).getNome().equals(servico.getNome())) {
                    // activity.carro must be set before data arrives, because its size picks which
                    // of the five prices is used. A size outside the five literals leaves the
                    // price untouched but still copies the description.
                    if (activity.carro.getTamanho().equals("Pequeno")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorCarroPequeno()));
                    } else if (activity.carro.getTamanho().equals("Intermediario")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorCarroIntermediario()));
                    } else if (activity.carro.getTamanho().equals("Grande")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorCarroGrande()));
                    } else if (activity.carro.getTamanho().equals("Pickup")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorPickup()));
                    } else if (activity.carro.getTamanho().equals("Moto")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorMoto()));
                    }
                    activity.serviceItems.get(i).setDescricao(servico.getDescricao());
                } else {
                    // With a name like "Lavagem<<50.0>>", only "Lavagem" is matched. The typed
                    // 50.0 stays as the price and only the description is taken from the
                    // catalogue.
                    if (activity.serviceItems.get(i).getNome().contains("<<")) {
                        String nome = activity.serviceItems.get(i).getNome().substring(0, activity.serviceItems.get(i).getNome().indexOf("<<"));
                        if (servico.getNome().equals(nome)) {
                            activity.serviceItems.get(i).setDescricao(servico.getDescricao());
                        }
                    }
                }
            }
        }
    }

    /**
     * A cancelled read leaves the displayed prices as they were.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    private final PagamentoActivity activity;
}
