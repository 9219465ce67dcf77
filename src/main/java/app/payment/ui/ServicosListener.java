/*
 * Prices the adapter's service items from a single read of the workshop's services, then finishes
 * the revision's print and send. Every snapshot service is compared with every item in
 * adapter.servicos. An exact name match gets a price for the revision's vehicle size and the
 * description. A "<<" name gets the description only. Without products it prints when asked and
 * sends adapter.revisaoSelecionada; otherwise loadProducts continues with the same flags.
 */
package app.payment.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.carro.dto.ServiceItem;
import app.config.ReceiptPrinter;
import app.model.ScheduledService;
import app.model.Service;

/**
 * Single read of the workshop's "servicosOficina" for a scheduled revision of the list when the
 * services cache is empty: prices the adapter's service items by the revision's vehicle size (as
 * RevisaoProgramadaAdapter.prepareAndSend does with the cache), then loads the products, or prints
 * (when asked) and sends the revision when it has none.
 */
public final class ServicosListener implements ValueEventListener {

    public final RevisaoProgramadaAdapter adapter;
    public final ScheduledService revisao;
    /**
     * imprimir asks for a receipt before the message is sent. pdf is passed on unchanged to
     * buildAndSendMessage or loadProducts.
     */
    public final boolean imprimir;
    public final boolean pdf;

    public ServicosListener(RevisaoProgramadaAdapter adapter, ScheduledService revisao, boolean imprimir, boolean pdf) {
        this.adapter = adapter;
        this.revisao = revisao;
        this.imprimir = imprimir;
        this.pdf = pdf;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        for (DataSnapshot ds : snapshot.getChildren()) {
            Service servico = ds.getValue(Service.class);
            for (ServiceItem servicoImpressao : adapter.servicos) {
                // The comparison is exact and case-sensitive. An item with no matching service
                // keeps its previous valor and descricao.
                if (servicoImpressao.getNome().equals(servico.getNome())) {
                    // A size other than these five strings leaves valor as it was, but the
                    // description below is still copied.
                    if (revisao.getTamanho().equals("Pequeno")) {
                        // Formatted to two decimals with the adapter's locale; for example, 99.999
                        // is rounded to the string for 100.00.
                        servicoImpressao.setValor(String.format(adapter.localeBr, "%.2f", servico.getValorCarroPequeno()));
                    } else if (revisao.getTamanho().equals("Intermediario")) {
                        servicoImpressao.setValor(String.format(adapter.localeBr, "%.2f", servico.getValorCarroIntermediario()));
                    } else if (revisao.getTamanho().equals("Grande")) {
                        servicoImpressao.setValor(String.format(adapter.localeBr, "%.2f", servico.getValorCarroGrande()));
                    } else if (revisao.getTamanho().equals("Pickup")) {
                        servicoImpressao.setValor(String.format(adapter.localeBr, "%.2f", servico.getValorPickup()));
                    } else if (revisao.getTamanho().equals("Moto")) {
                        servicoImpressao.setValor(String.format(adapter.localeBr, "%.2f", servico.getValorMoto()));
                    }
                    servicoImpressao.setDescricao(servico.getDescricao());
                } else if (servicoImpressao.getNome().contains("<<")) {
                    // "Nome<<150.00>>" carries its own price; only the description is copied.
                    String nomeServico = servicoImpressao.getNome().substring(0, servicoImpressao.getNome().indexOf("<<"));
                    // The text before "<<" must equal the service name exactly, so a space before
                    // "<<" prevents the match.
                    if (servico.getNome().equals(nomeServico)) {
                        servicoImpressao.setDescricao(servico.getDescricao());
                    }
                }
            }
        }
        // A null list and an empty list are both treated as having no products.
        if (revisao.getProdutos() == null || revisao.getProdutos().isEmpty()) {
            if (imprimir) {
                ReceiptPrinter.printScheduledReview(adapter.revisaoSelecionada, adapter.servicos, adapter.produtos, adapter.activity);
            }
            adapter.buildAndSendMessage(adapter.revisaoSelecionada, adapter.servicos, adapter.produtos, pdf);
        } else {
            // Printing and sending are left to loadProducts, which receives the same imprimir and
            // pdf flags.
            adapter.loadProducts(revisao, imprimir, pdf);
        }
    }

    /**
     * Left empty, so a failed read prints nothing, sends nothing and shows no message.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
