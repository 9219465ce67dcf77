package app.payment.ui;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.carro.dto.ServiceItem;
import app.config.ReceiptPrinter;
import app.model.Budget;
import app.model.Service;

/**
 * Single read of the workshop's "servicosOficina" for a budget of the list when the services
 * cache is empty: prices the adapter's service items by the budget's vehicle size (as
 * OrcamentoAdapter.prepareOrcamento does with the cache), then loads the products, or prints and
 * sends the budget when it has none.
 */
public final class ServicosLoadListener implements ValueEventListener {

    public final OrcamentoAdapter adapter;
    public final Budget budget;
    public final boolean gerarPdf;

    public ServicosLoadListener(OrcamentoAdapter adapter, Budget budget, boolean gerarPdf) {
        this.adapter = adapter;
        this.budget = budget;
        this.gerarPdf = gerarPdf;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        for (DataSnapshot ds : snapshot.getChildren()) {
            Service s = ds.getValue(Service.class);
            for (ServiceItem servico : adapter.servicosList) {
                if (servico.getNome().equals(s.getNome())) {
                    if (budget.getTamanho().equals("Pequeno")) {
                        servico.setValor(String.format(adapter.locale, "%.2f", s.getValorCarroPequeno()));
                    } else if (budget.getTamanho().equals("Intermediario")) {
                        servico.setValor(String.format(adapter.locale, "%.2f", s.getValorCarroIntermediario()));
                    } else if (budget.getTamanho().equals("Grande")) {
                        servico.setValor(String.format(adapter.locale, "%.2f", s.getValorCarroGrande()));
                    } else if (budget.getTamanho().equals("Pickup")) {
                        servico.setValor(String.format(adapter.locale, "%.2f", s.getValorPickup()));
                    } else if (budget.getTamanho().equals("Moto")) {
                        servico.setValor(String.format(adapter.locale, "%.2f", s.getValorMoto()));
                    }
                    servico.setDescricao(s.getDescricao());
                } else if (servico.getNome().contains("<<")) {
                    // "Nome<<12.50>>" carries its own price; only the description is copied.
                    String nome = servico.getNome().substring(0, servico.getNome().indexOf("<<"));
                    if (s.getNome().equals(nome)) {
                        servico.setDescricao(s.getDescricao());
                    }
                }
            }
        }
        if (budget.getProdutos() != null && !budget.getProdutos().isEmpty()) {
            adapter.loadProdutos(budget, gerarPdf);
        } else {
            ReceiptPrinter.printBudget(adapter.clickedOrcamento, adapter.servicosList, adapter.produtosList, adapter.activity);
            adapter.sendOrcamento(adapter.clickedOrcamento, adapter.servicosList, adapter.produtosList, gerarPdf);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
