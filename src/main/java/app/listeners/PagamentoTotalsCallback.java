package app.listeners;

import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;

import app.model.Product;
import z5.a_2;
import z5.b_2;
import z5.o_2;

// Regras: atualizacao do valor unitario e do total de cada produto conforme o preco cadastrado.
public final class PagamentoTotalsCallback implements o_2 {

    public PagamentoTotalsCallback(PagamentoActivity activity) {
        this.activity = activity;
    }

    /**
     * Every item whose name matches a catalog product gets its unit price and a total of price ×
     * quantity. Example: 12.5 × 3 gives "37.50" with the locale's separator. Quantity must be an
     * integer string, otherwise parseInt throws here.
     */
    @Override
    public void c(a_2 snapshot) {
        for (a_2 ds : snapshot.a()) {
            Product produto = ds.c(Product.class);
            for (int i = 0; i < activity.productItems.size(); i++) {
                if (activity.productItems.get(i).getNome().equals(produto.getNome())) {
                    activity.productItems.get(i).setValor(String.format(activity.locale, "%.2f", produto.getValor()));
                    activity.productItems.get(i).setTotal(String.format(activity.locale, "%.2f", produto.getValor() * Integer.parseInt(activity.productItems.get(i).getQuantidade())));
                }
            }
        }
    }

    @Override
    public void e(b_2 databaseError) {
    }

    private final PagamentoActivity activity;
}
