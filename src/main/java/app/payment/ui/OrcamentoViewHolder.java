package app.payment.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the budget list, kept as the row's tag by OrcamentoAdapter.
 */
public final class OrcamentoViewHolder {
    public TextView numero;
    public TextView placa;
    public TextView servico;
    public TextView modelo;
    public TextView nomeCliente;
    public TextView nomeFuncionario;
    public TextView valor;
    public TextView data;
    public TextView validade;
    public TextView telefone;
    public ImageView corCarro;
    public Button editar;
    public Button aprovado;
    public Button agendar;
    public Button excluir;
    public Button imprimir;
    public Button gerarPdf;
}
