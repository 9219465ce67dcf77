package app.payment.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the yard list, looked up once by CarListAdapter.getView and kept as the
 * row's tag. productsText is set only for the layouts with products and carPhoto only for the
 * layouts with the car photo; both stay null otherwise.
 */
public final class CarViewHolder {
    public TextView numberText;
    public TextView plateText;
    public TextView serviceText;
    public TextView productsText;
    public TextView modelText;
    public TextView scheduledTimeText;
    public TextView clientNameText;
    public TextView prismaNumberText;
    public ImageView carPhoto;
    public ImageView colorIcon;
    public ImageView statusIcon;
    public ImageView scheduledIcon;
    public ImageView prismaIcon;
    public ImageView delayedIcon;
    public ImageView employeeIcon;
    public Button exitButton;
    public Button deleteButton;
}
