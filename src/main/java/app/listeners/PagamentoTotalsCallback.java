/*
 * Refreshes the unit price and line total of each product on the payment screen from catalogue
 * product records matched by exact name.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;

import app.model.Product;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

// Regras: atualizacao do valor unitario e do total de cada produto conforme o preco cadastrado.
public final class PagamentoTotalsCallback implements ValueEventListener {

    /**
     * Updates are written straight into activity.produtos, so the activity sees them without any
     * callback.
     */
    public PagamentoTotalsCallback(PagamentoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        for (DataSnapshot ds : snapshot.getChildren()) {
            Product produto = ds.getValue(Product.class);
            for (int i = 0; i < activity.produtos.size(); i++) {
                if (activity.produtos.get(i).getNome().equals(produto.getNome())) {
                    // The total is the catalogue price times the stored quantity. For example,
                    // 12.5 × "3" gives 37.5, shown as 37.50 in activity.locale. The quantity must
                    // be a whole-number string for Integer.parseInt.
                    activity.produtos.get(i).setValor(String.format(activity.locale, "%.2f", produto.getValor()));
                    activity.produtos.get(i).setTotal(String.format(activity.locale, "%.2f", produto.getValor() * Integer.parseInt(activity.produtos.get(i).getQuantidade())));
                }
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    private final PagamentoActivity activity;
}
