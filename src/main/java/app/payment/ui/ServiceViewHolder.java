package app.payment.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the service selection list, kept as the row's tag by
 * ServiceSelectionAdapter. isVariable marks a service whose price is set at the entry.
 */
public final class ServiceViewHolder {
    public TextView nameView;
    public TextView descriptionView;
    public TextView positionView;
    public TextView motoValueView;
    public TextView pequenoValueView;
    public TextView intermediarioValueView;
    public TextView grandeValueView;
    public TextView pickupValueView;
    public TextView variableExplanationView;
    public ImageView motoIconView;
    public ImageView pequenoIconView;
    public ImageView intermediarioIconView;
    public ImageView grandeIconView;
    public ImageView pickupIconView;
    public ImageView promoIconView;
    public boolean isVariable;
}
