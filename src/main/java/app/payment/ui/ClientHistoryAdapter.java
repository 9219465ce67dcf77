/*
 * Builds one history row per CarRecord for a client and fills it with entry time, services, amount
 * received, products, exit date, mileage, a payment-method icon and an agreement line. Fields that
 * are missing are handled in two ways: some are cleared and others keep the text the layout
 * supplies. Notes, manufacture year, warranty, defect, kilometres and hours are joined into one
 * multi-line text block. Each of these, apart from the notes, is added only when its AppSettings
 * flag is on. The adapter reads the global flags on every call, so the same list can render
 * differently after a flag changes.
 */
package app.payment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppState;
import app.format.DateUtils;
import app.listeners.ImageLoader;
import app.model.CarRecord;

import com.mellatra.minhaoficinadigital.R;

import app.util.CurrencyFormatter;

import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One row per service visit of a client. The layout and the fields shown depend on the global
 * flags AppState.usarProdutos and AppSettings.show*.
 */
public final class ClientHistoryAdapter extends ArrayAdapter<CarRecord> {
    /**
     * Overwritten by each getView call and only valid for the row being built.
     */
    public CarRecord currentEntry;
    public Context context;
    public ArrayList<CarRecord> items;
    /**
     * Locale handed to CurrencyFormatter together with the "%.2f" pattern for the amount line.
     */
    public Locale locale = new Locale("pt", "BR");

    public ClientHistoryAdapter(Context context, ArrayList<CarRecord> arrayList) {
        super(context, 0, arrayList);
        this.context = context;
        this.items = arrayList;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // The incoming view is replaced rather than reused, so every row starts from a freshly
        // inflated layout.
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService("layout_inflater");

        final HistoryViewHolder historyViewHolder = new HistoryViewHolder();

        if (!AppState.usarProdutos) {
            view = inflate.inflate(R.layout.lista_historico_cliente, parent, false);
        } else {
            view = inflate.inflate(
                    R.layout.lista_historico_cliente_com_produto, parent, false
            );

            // Only the product layout contains this view, and the product block further down
            // checks the same flag, so produtosText is never touched while it is null.
            historyViewHolder.produtosText =
                    (TextView) view.findViewById(
                            R.id.tv_hc_produtos
                    );
        }

        historyViewHolder.entradaText = (TextView) view.findViewById(R.id.tv_hc_entrada);
        historyViewHolder.saidaText = (TextView) view.findViewById(R.id.tv_hc_saida);
        historyViewHolder.observacoesText = (TextView) view.findViewById(R.id.tv_hc_observacoes);
        historyViewHolder.servicosText = (TextView) view.findViewById(R.id.tv_hc_servicos);
        historyViewHolder.valorText = (TextView) view.findViewById(R.id.tv_hc_valor);
        historyViewHolder.convenioText = (TextView) view.findViewById(R.id.tv_hc_convenio);
        historyViewHolder.formaPagamentoImage = (ImageView) view.findViewById(
                R.id.iv_hc_forma_pagamento
        );
        historyViewHolder.quilometragemText = (TextView) view.findViewById(R.id.tv_quilometragem);

        currentEntry = items.get(position);

        StringBuilder sb;
        // With no entry time the field is left alone, so the layout's own default text shows.
        if (currentEntry.getHoraEntrada() != null) {
            historyViewHolder.entradaText.setText(
                    "Entrada: " +
                            DateUtils.formatDate("dd/MM/yyyy - HH:mm:ss", currentEntry.getHoraEntrada())
            );
        }

        historyViewHolder.servicosText.setText(
                "Serviço(s): " + currentEntry.getServicos()
        );


        // The amount is formatted to two decimals after the "Valor: R$ " prefix, and the helper
        // writes the result into valorText.
        CurrencyFormatter.appendFormatted(locale, "%.2f", new Object[]{
                        currentEntry.getValorRecebido()},
                new StringBuilder("Valor: R$ "), historyViewHolder.valorText
        );

        if (AppState.usarProdutos) {
            // A null list and an empty list both show "Sem produto(s)"; any other list is shown
            // through its string form after the prefix.
            if (currentEntry.getProdutosSelecionados() == null ||
                    currentEntry.getProdutosSelecionados().isEmpty()) {
                historyViewHolder.produtosText.setText("Sem produto(s)");
            } else {
                historyViewHolder.produtosText.setText(
                        "Produto(s): " +
                                currentEntry.getProdutosSelecionados()
                );
            }
        }

        // A missing exit date clears the field explicitly, unlike a missing entry time, which
        // leaves the layout default.
        if (currentEntry.getDataSaida() == null) {
            historyViewHolder.saidaText.setText("");
        } else {
            historyViewHolder.saidaText.setText(
                    "Saída: " + currentEntry.getDataSaida()
            );
        }

        // Null or empty mileage leaves the layout's default text in place.
        if (currentEntry.getQuilometragem() != null
                && !currentEntry.getQuilometragem().isEmpty()) {
            historyViewHolder.quilometragemText.setText(
                    "Km: " + currentEntry.getQuilometragem()
            );
        }

        // A null method gets the neutral icon. Matching is exact and case-sensitive, so "pix" or
        // any unlisted string matches no branch and the image keeps what the layout defines.
        if (currentEntry.getFormaPagamento() == null) {
            ImageLoader.loadDrawable(
                    this.context, R.drawable.sem_cor,
                    historyViewHolder.formaPagamentoImage
            );
        } else if (currentEntry.getFormaPagamento().equals("Dinheiro") || currentEntry.getFormaPagamento().equals("Dinheiro")) {

            ImageLoader.loadDrawable(
                    this.context, R.drawable.dinheiro_icon,
                    historyViewHolder.formaPagamentoImage
            );

        } else if (currentEntry.getFormaPagamento().equals("Débito")) {

            ImageLoader.loadDrawable(
                    this.context, R.drawable.cartao_debito_icon,
                    historyViewHolder.formaPagamentoImage
            );

        } else if (currentEntry.getFormaPagamento().equals("Crédito")) {

            ImageLoader.loadDrawable(
                    this.context, R.drawable.cartao_credito_icon,
                    historyViewHolder.formaPagamentoImage
            );

        } else if (currentEntry.getFormaPagamento().equals("Em espécie + Crédito")) {

            ImageLoader.loadDrawable(
                    this.context, R.drawable.em_especie_credito_icon,
                    historyViewHolder.formaPagamentoImage
            );

        } else if (currentEntry.getFormaPagamento().equals("Transferência")) {

            ImageLoader.loadDrawable(
                    this.context, R.drawable.transferencia_icon,
                    historyViewHolder.formaPagamentoImage
            );

        } else if (currentEntry.getFormaPagamento().equals("PIX")) {

            ImageLoader.loadDrawable(
                    this.context, R.drawable.pix_icon,
                    historyViewHolder.formaPagamentoImage
            );

        } else if (currentEntry.getFormaPagamento().equals("Boleto")) {

            ImageLoader.loadDrawable(
                    this.context, R.drawable.boleto_icon,
                    historyViewHolder.formaPagamentoImage
            );

        } else if (currentEntry.getFormaPagamento().equals("Cheque")) {

            ImageLoader.loadDrawable(
                    this.context, R.drawable.cheque_icon,
                    historyViewHolder.formaPagamentoImage
            );

        } else if (currentEntry.getFormaPagamento().equals("PicPay")) {

            ImageLoader.loadDrawable(
                    this.context, R.drawable.picpay_icon,
                    historyViewHolder.formaPagamentoImage
            );

        } else if (currentEntry.getFormaPagamento().equals("Mercado Pago")) {

            ImageLoader.loadDrawable(
                    this.context, R.drawable.mercado_pago_icon,
                    historyViewHolder.formaPagamentoImage
            );

        } else if (currentEntry.getFormaPagamento().equals("Ticket Log")) {

            ImageLoader.loadDrawable(
                    this.context, R.drawable.ticket_log_icon,
                    historyViewHolder.formaPagamentoImage
            );

        } else if (currentEntry.getFormaPagamento().equals("Outras opções de pagamento")) {

            ImageLoader.loadDrawable(
                    this.context, R.drawable.outras_opcoes_pagamento_icon,
                    historyViewHolder.formaPagamentoImage
            );

        }

        // Null or empty agreement clears the line instead of showing a bare prefix.
        if (currentEntry.getConvenio() != null
                && !currentEntry.getConvenio().isEmpty()) {
            historyViewHolder.convenioText.setText(
                    "Convênio: " + currentEntry.getConvenio()
            );
        } else {
            historyViewHolder.convenioText.setText("");
        }

        // Each optional line adds "\n" only when sb already holds text, so there is never a
        // leading blank line. Notes "Troca de óleo" plus warranty "90 dias" give "Observações:
        // Troca de óleo\nGarantia: 90 dias".
        sb = new StringBuilder();
        if (currentEntry.getObservacoes() != null && !currentEntry.getObservacoes().isEmpty()) {
            sb.append("Observações: ").append(currentEntry.getObservacoes());
        }

        // Notes are always included when present, but this and the later lines also need their
        // AppSettings flag to be on.
        if (AppSettings.showManufactureYear &&
                currentEntry.getAnoFabricacaoModelo() != null &&
                !currentEntry.getAnoFabricacaoModelo().isEmpty()) {
            if (sb.length() == 0) {
                sb.append("Ano fabricação/ano modelo: ").append(currentEntry.getAnoFabricacaoModelo());
            } else {
                sb.append("\n")
                        .append("Ano fabricação/ano modelo: ").append(currentEntry.getAnoFabricacaoModelo());
            }
        }

        if (AppSettings.showWarranty &&
                currentEntry.getGarantia() != null &&
                !currentEntry.getGarantia().isEmpty()) {
            if (sb.length() == 0) {
                sb.append("Garantia: ").append(currentEntry.getGarantia());
            } else {
                sb.append("\n")
                        .append("Garantia: ").append(currentEntry.getGarantia());
            }
        }

        if (AppSettings.usaDefeito &&
                currentEntry.getDefeito() != null &&
                !currentEntry.getDefeito().isEmpty()) {
            if (sb.length() == 0) {
                sb.append("Defeito: ").append(currentEntry.getDefeito());
            } else {
                sb.append("\n")
                        .append("Defeito: ").append(currentEntry.getDefeito());
            }
        }

        // The line appears when either the charged value or the distance is positive, so a
        // positive charge with zero distance still prints the distance as zero.
        if (AppSettings.kmPercorridosAtivo &&
                (currentEntry.getValorKmPercorridos() > 0d ||
                        currentEntry.getKmPercorridos() > 0d)) {
            if (sb.length() != 0) {
                sb.append("\n");
            }
            sb.append("Km percorridos: ").append(currentEntry.getKmPercorridos());
        }

        // Same rule as kilometres: a positive value for hours worked shows the line even when the
        // hour count is zero.
        if (AppSettings.horasTrabalhadasAtivo &&
                (currentEntry.getValorHorasTrabalhadas() > 0d ||
                        currentEntry.getHorasTrabalhadas() > 0)) {
            if (sb.length() != 0) {
                sb.append("\n");
            }
            sb.append("Horas trabalhadas: ").append(currentEntry.getHorasTrabalhadas());
        }

        // Reached with an empty builder when no notes exist and every optional line was skipped or
        // disabled.
        if (sb.length() == 0) {
            historyViewHolder.observacoesText.setText("Sem observações");
        } else {
            historyViewHolder.observacoesText.setText(sb);
        }

        // The holder is attached as tag, but getView never reuses views, so nothing here reads it
        // back.
        view.setTag(historyViewHolder);
        return view;
    }
}
