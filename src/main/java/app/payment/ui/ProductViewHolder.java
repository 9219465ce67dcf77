package app.payment.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the product selection list, kept as the row's tag by
 * SelectableProductAdapter.
 */
public final class ProductViewHolder {
    public TextView nameView;
    public TextView descriptionView;
    public TextView positionView;
    public TextView valueView;
    public ImageView addButton;
    public ImageView photoView;
    public ImageView removeButton;
    public TextView quantityView;
    public TextView stockWarning;
}
