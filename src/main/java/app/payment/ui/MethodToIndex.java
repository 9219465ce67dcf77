package app.payment.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the scheduled revision list, kept as the row's tag by
 * RevisaoProgramadaAdapter.
 */
public final class MethodToIndex {
    public TextView placa;
    public TextView numero;
    public TextView servicos;
    public TextView modelo;
    public TextView nomeCliente;
    public TextView funcionario;
    public TextView valor;
    public TextView dataAgendamento;
    public TextView periodo;
    public TextView telefone;
    public TextView dataRevisao;
    public ImageView corCarro;
    public Button botaoAprovada;
    public Button botaoExcluir;
    public Button botaoImprimir;
    public Button botaoPdf;
    public Button botaoWhatsapp;
    public Button botaoRenovar;
}
