package app.payment.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the open payments list, kept as the row's tag by PendingPaymentAdapter.
 * produtosView is looked up only for the layout with products and stays null otherwise.
 */
public final class ListItemHolder {
    public TextView numView;
    public TextView placaView;
    public TextView modeloView;
    public TextView nomeView;
    public TextView servicosView;
    public TextView produtosView;
    public TextView entradaView;
    public TextView saidaView;
    public TextView valorView;
    public TextView observacoesView;
    public ImageView corView;
    public ImageView deleteButton;
    public Button pagarButton;
    public Button whatsappButton;
}
