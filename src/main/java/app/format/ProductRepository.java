package app.format;

import com.google.firebase.database.DatabaseReference;

import app.config.DatabasePaths;
import app.model.Product;
import app.settings.AppSettings;

/**
 * The workshop's products node ("<workshop>/produtos"), where each product is keyed by its name
 * in lower case without spaces. reference and databaseReference are the same node.
 */
public final class ProductRepository {
    public final DatabaseReference reference;
    public final DatabaseReference databaseReference;

    /**
     * Must be created after the workshop key (DatabasePaths.establishmentId) is known.
     */
    public ProductRepository() {
        reference = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos");
        databaseReference = reference;
    }

    /**
     * Puts units back in stock: the product's quantity grows by the amount, and the new quantity
     * is written to its node.
     */
    public void restoreQuantity(Product produto, int quantidade) {
        produto.setQuantidade(produto.getQuantidade() + quantidade);
        String chave = produto.getNome().toLowerCase().replaceAll(" ", "");
        reference.child(chave).child("quantidade").setValue(produto.getQuantidade());
    }
}
