/*
 * Refreshes unit prices and line totals of the sale items in VendaActivity.itens from a snapshot
 * of Product records. Matching is by exact product name, so every item with a matching name is
 * updated and items with no match keep their old values. The listener keeps no state of its own.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.VendaActivity;

import app.carro.dto.ProdutoImprimir;
import app.model.Product;

public final class VendaPricesCallback implements ValueEventListener {
    public final VendaActivity activity;

    public VendaPricesCallback(VendaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            Product produto = child.getValue(Product.class);
            for (ProdutoImprimir produtoImprimir : this.activity.itens) {
                if (produtoImprimir.getNome().equals(produto.getNome())) {
                    produtoImprimir.setValor(String.format(this.activity.locale, "%.2f", Double.valueOf(produto.getValor())));
                    // The line total is the unit price times the quantity parsed as an int, e.g.
                    // 12.5 × "3" gives 37.50, formatted with activity.locale. A quantity such as
                    // "2.0" throws NumberFormatException.
                    produtoImprimir.setTotal(String.format(this.activity.locale, "%.2f", Double.valueOf(produto.getValor() * Integer.parseInt(produtoImprimir.getQuantidade()))));
                }
            }
        }
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {
    }
}
