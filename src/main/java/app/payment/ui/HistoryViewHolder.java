package app.payment.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of a client's history, kept as the row's tag by ClientHistoryAdapter.
 * produtosText is looked up only for the layout with products and stays null otherwise.
 */
public final class HistoryViewHolder {
    public TextView entradaText;
    public TextView saidaText;
    public TextView observacoesText;
    public TextView servicosText;
    public TextView produtosText;
    public TextView valorText;
    public TextView convenioText;
    public TextView quilometragemText;
    public ImageView formaPagamentoImage;
}
