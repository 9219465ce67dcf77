/*
 * Applies catalogue service prices and descriptions to the activity's shared service list for a
 * scheduled service, then ends or continues that flow. Each snapshot child is decoded as a service
 * record and compared with every entry in activity.serviceItems. An exact name match takes the
 * price for the scheduled vehicle's size plus the description. An entry with a "<<" typed-price
 * marker takes only the description of the record named before the marker. When the scheduled
 * service has no products, the review is printed, the revision reminder sent and the activity
 * finished. Otherwise loadOrder continues with it.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import app.model.ScheduledService;
import app.model.Service;
import app.config.ReceiptPrinter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

// Regras: atualizacao de valores e descricoes dos servicos agendados conforme o tamanho do veiculo.
public final class CadastroServicosCallback implements ValueEventListener {

    /**
     * The scheduled service provides both the vehicle size used to pick prices and the product
     * list that chooses the next step.
     */
    public CadastroServicosCallback(CadastroActivity activity, ScheduledService agendado) {
        this.activity = activity;
        this.agendado = agendado;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        for (DataSnapshot ds : snapshot.getChildren()) {
            Service servico = ds.getValue(Service.class);
            for (int i = 0; i < activity.serviceItems.size(); i++) {
                if (activity.serviceItems.get(i).getNome().equals(servico.getNome())) {
                    // The size must equal one of the five literals exactly. An unknown size keeps
                    // the entry's old price, but it still receives the description.
                    if (agendado.getTamanho().equals("Pequeno")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorCarroPequeno()));
                    } else if (agendado.getTamanho().equals("Intermediario")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorCarroIntermediario()));
                    } else if (agendado.getTamanho().equals("Grande")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorCarroGrande()));
                    } else if (agendado.getTamanho().equals("Pickup")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorPickup()));
                    } else if (agendado.getTamanho().equals("Moto")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorMoto()));
                    }
                    activity.serviceItems.get(i).setDescricao(servico.getDescricao());
                } else {
                    // The typed-price marker keeps a value entered by hand. For
                    // "Polimento<<80.0>>" only "Polimento" is matched against the record name, and
                    // the price stays 80.0.
                    if (activity.serviceItems.get(i).getNome().contains("<<")) {
                        String nome = activity.serviceItems.get(i).getNome().substring(0, activity.serviceItems.get(i).getNome().indexOf("<<"));
                        if (servico.getNome().equals(nome)) {
                            activity.serviceItems.get(i).setDescricao(servico.getDescricao());
                        }
                    }
                }
            }
        }
        // Printing and sending happen only after every record has been applied, so both see the
        // updated values from activity.ordemAtual and the lists.
        if (this.agendado.getProdutos().isEmpty()) {
            ReceiptPrinter.printScheduledReview(activity.ordemAtual, activity.serviceItems, activity.productItems, activity);
            activity.sendRevisionReminder(activity.ordemAtual, activity.serviceItems, activity.productItems);
            activity.finish();
        } else {
            activity.loadOrder(agendado);
        }
    }

    /**
     * Read cancellation is not handled, so the scheduled flow stays where it was.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    private final CadastroActivity activity;
    private final ScheduledService agendado;
}
