package app.config;

/**
 * One entry of the product selection, "name(quantity)", while SelectableProductAdapter rebuilds
 * the selection text.
 */
public final class CartItem {
    public final String name;
    public final int quantity;

    public CartItem(String name, int quantity) {
        this.name = name;
        this.quantity = quantity;
    }
}
