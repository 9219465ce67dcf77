/*
 * Each instance handles the sales query result for one date and adds to state shared on
 * RelatorioActivity: payment totals, totalRecebimentos, product counts, the text in relatorioTexto
 * and, when switchPlanilhaPeriodo is checked, spreadsheet rows at linhaAtual. The date is compared
 * with primeiraData to open the sales section and with ultimaData to close it. The first date's
 * result must therefore be handled before the others and the last date's after them; otherwise
 * totalRecebimentos is reset midway or the summary is written early. When both bounds are the same
 * date, one call both opens and closes the section.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import java.util.ArrayList;

import app.model.DirectSale;
import app.config.ProductCount;
import app.config.ReceiptPrinter;
import app.util.StringBuilderUtils;
import app.config.ReportExporter;
import app.format.DateUtils;
import app.format.FormatAppender;

/**
 * Adds one day's sales to the report, summing them per payment method; on the last day it also
 * writes the sales total and the products sold.
 */
public final class SalesReportListener implements ValueEventListener {

    public final RelatorioActivity activity;

    /**
     * Date handled by this instance, written with '-' separators. It is compared by equals with
     * both bounds and written unchanged into the spreadsheet.
     */
    public final String data;

    /**
     * Date on which the sales header is written and totalRecebimentos is zeroed.
     */
    public final String primeiraData;

    /**
     * Date on which the sales total and the product list are written.
     */
    public final String ultimaData;

    public SalesReportListener(RelatorioActivity activity, String data, String primeiraData, String ultimaData) {
        this.activity = activity;
        this.data = data;
        this.primeiraData = primeiraData;
        this.ultimaData = ultimaData;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // Only totalRecebimentos and the section header are reset on the first day. Payment totals,
        // contadorLinhasB and totalAcumulado carry over.
        if (data.equals(primeiraData)) {
            this.activity.totalRecebimentos = 0.0;
            StringBuilderUtils.appendAll(this.activity.relatorioTexto, "\n", "\n*********  Vendas  **********",
                    "\n-----------------------------");
            // This header block runs only while switchPlanilhaPeriodo is checked; selectSheet(0)
            // places it on the first sheet.
            if (this.activity.switchPlanilhaPeriodo.isChecked()) {
                this.activity.planilha.selectSheet(0);
                // Moves two rows down from the current position before the Vendas header.
                this.activity.linhaAtual += 2;
                this.activity.planilha.addHeaderCell(0, this.activity.linhaAtual, "Vendas");
                RelatorioActivity.nextLinhaAtual(this.activity);
            }
        }
        // Stays false when the date has no sales, so no daily line is written for it.
        boolean encontrou = false;
        // Sum of valorRecebido for this date only; the shared totals are updated sale by sale
        // below.
        double totalDia = 0.0;
        for (DataSnapshot child : snapshot.getChildren()) {
            DirectSale venda = child.getValue(DirectSale.class);
            String produtos = venda.getProdutos();
            totalDia += venda.getValorRecebido();
            // Counts one per sale, not one per product.
            this.activity.contadorLinhasB++;
            this.activity.totalAcumulado += venda.getCustoTotal();
            // The same cost goes into totalAcumulado and is also passed to addTotalCustoProdutos.
            RelatorioActivity.addTotalCustoProdutos(this.activity, venda.getCustoTotal());
            // itensRelatorio is the same list that service orders count into, so both kinds share
            // the product counts.
            RelatorioActivity.agruparContagens(this.activity, produtos, this.activity.itensRelatorio);
            RelatorioActivity relatorio = this.activity;
            // A null method counts as cash. Names are matched exactly and case-sensitively. An
            // unlisted name adds to no payment total but still adds to totalRecebimentos.
            if (venda.getFormaPagamento() == null) {
                relatorio.totalDinheiro = venda.getValorRecebido() + relatorio.totalDinheiro;
            } else if (!venda.getFormaPagamento().equals("Dinheiro") && !venda.getFormaPagamento().equals("Dinheiro")) {
                // Cartão and Crédito both fall through to the else branch into totalCredito. For
                // example, a Cartão sale of 100.0 adds 100.0 there and 100.0 to totalRecebimentos.
                if (!venda.getFormaPagamento().equals("Cart\u00e3o") && !venda.getFormaPagamento().equals("Cr\u00e9dito")) {
                    if (venda.getFormaPagamento().equals("D\u00e9bito")) {
                        relatorio.totalDebito = venda.getValorRecebido() + relatorio.totalDebito;
                    } else if (venda.getFormaPagamento().equals("Em esp\u00e9cie + Cr\u00e9dito")) {
                        relatorio.totalEspecieCredito = venda.getValorRecebido() + relatorio.totalEspecieCredito;
                    } else if (venda.getFormaPagamento().equals("Transfer\u00eancia")) {
                        relatorio.totalTransferencia = venda.getValorRecebido() + relatorio.totalTransferencia;
                    } else if (venda.getFormaPagamento().equals("PIX")) {
                        relatorio.totalPix = venda.getValorRecebido() + relatorio.totalPix;
                    } else if (venda.getFormaPagamento().equals("Boleto")) {
                        relatorio.totalBoleto = venda.getValorRecebido() + relatorio.totalBoleto;
                    } else if (venda.getFormaPagamento().equals("Cheque")) {
                        relatorio.totalCheque = venda.getValorRecebido() + relatorio.totalCheque;
                    } else if (venda.getFormaPagamento().equals("PicPay")) {
                        relatorio.totalPicPay = venda.getValorRecebido() + relatorio.totalPicPay;
                    } else if (venda.getFormaPagamento().equals("Mercado Pago")) {
                        relatorio.totalMercadoPago = venda.getValorRecebido() + relatorio.totalMercadoPago;
                    } else if (venda.getFormaPagamento().equals("Ticket Log")) {
                        relatorio.totalTicketLog = venda.getValorRecebido() + relatorio.totalTicketLog;
                    } else if (venda.getFormaPagamento().equals("Outras op\u00e7\u00f5es de pagamento")) {
                        relatorio.totalOutras = venda.getValorRecebido() + relatorio.totalOutras;
                    }
                } else {
                    relatorio.totalCredito = venda.getValorRecebido() + relatorio.totalCredito;
                }
            } else {
                relatorio.totalDinheiro = venda.getValorRecebido() + relatorio.totalDinheiro;
            }
            // Added for every sale whatever its method, including names that no branch above
            // matched.
            this.activity.totalRecebimentos += venda.getValorRecebido();
            encontrou = true;
        }
        if (encontrou) {
            String dataDia = data;
            String dataFormatada = DateUtils.toDisplayDate(dataDia);
            // Dashes become slashes before parseDate. The weekday name goes into the text without
            // accents and into the spreadsheet unchanged.
            String diaSemana = DateUtils.dayOfWeekName(DateUtils.parseDate(dataDia.replaceAll("-", "/")));
            RelatorioActivity.addSomaParcial(this.activity, totalDia);
            // Two decimals and no grouping: 1234.5 gives 1234, then the locale's decimal mark,
            // then 50.
            String valor = String.format(this.activity.localeBrasil, "%.2f", Double.valueOf(totalDia));
            this.activity.relatorioTexto.append("\n ").append(dataFormatada).append(" - ")
                    .append(ReceiptPrinter.removeAccents(diaSemana)).append(": R$ ").append(valor);
            if (this.activity.switchPlanilhaPeriodo.isChecked()) {
                // The row is written at linhaAtual and only then advanced, while the services
                // listener advances before it writes.
                this.activity.planilha.addCell(0, this.activity.linhaAtual, dataDia);
                this.activity.planilha.addCell(1, this.activity.linhaAtual, diaSemana);
                this.activity.planilha.addCell(2, this.activity.linhaAtual, valor);
                RelatorioActivity.nextLinhaAtual(this.activity);
            }
        }
        if (data.equals(ultimaData)) {
            // A period whose sales sum to zero writes no sales total, in the text or in the
            // spreadsheet.
            if (this.activity.totalRecebimentos > 0.0) {
                StringBuilder builder = this.activity.relatorioTexto.append("\n\n=======================")
                        .append("\nTot arrecad vend: R$ ");
                FormatAppender.appendFormatted(this.activity.localeBrasil, "%.2f", new Object[]{this.activity.totalRecebimentos}, builder,
                        "\n=======================");
                if (this.activity.switchPlanilhaPeriodo.isChecked()) {
                    this.activity.planilha.selectSheet(0);
                    RelatorioActivity.nextLinhaAtual(this.activity);
                    this.activity.planilha.addHeaderCell(0, this.activity.linhaAtual, "Total arrecadado em vendas R$");
                    // StringBuilder.append(double) uses Double.toString, so this cell is unrounded
                    // and ignores the locale: 150.0 gives 150.0, and 0.1 + 0.2 gives
                    // 0.30000000000000004.
                    this.activity.planilha.addCell(1, this.activity.linhaAtual,
                            new StringBuilder("").append(this.activity.totalRecebimentos).toString());
                    RelatorioActivity.nextLinhaAtual(this.activity);
                }
            }
            // Because itensRelatorio also collects products from service orders, this list and the
            // cost line can appear even when no sales were found.
            if (this.activity.itensRelatorio.size() > 0) {
                this.activity.relatorioTexto.append("\n\n> Relacao Produto x Quantidade <");
                if (this.activity.switchPlanilhaPeriodo.isChecked()) {
                    this.activity.planilha.selectSheet(0);
                    RelatorioActivity.nextLinhaAtual(this.activity);
                    this.activity.planilha.addHeaderCell(0, this.activity.linhaAtual, "Rela\u00e7\u00e3o: Produto x Quantidade");
                    RelatorioActivity.nextLinhaAtual(this.activity);
                    this.activity.planilha.addHeaderCell(0, this.activity.linhaAtual, "Produto");
                    this.activity.planilha.addHeaderCell(1, this.activity.linhaAtual, "Quantidade");
                }
                // Each ProductCount gives one name and quantity pair in the text and, with the
                // switch checked, one spreadsheet row.
                for (ProductCount produto : (ArrayList<ProductCount>) this.activity.itensRelatorio) {
                    this.activity.relatorioTexto.append("\n>> ").append(produto.nome).append("\nQuantidade: ")
                            .append(produto.quantidade);
                    if (this.activity.switchPlanilhaPeriodo.isChecked()) {
                        this.activity.planilha.selectSheet(0);
                        RelatorioActivity.nextLinhaAtual(this.activity);
                        this.activity.planilha.addCell(0, this.activity.linhaAtual, produto.nome);
                        this.activity.planilha.addCell(1, this.activity.linhaAtual,
                                new StringBuilder("").append(produto.quantidade).toString());
                    }
                }
                // The cost line is added whenever the product list is, even when
                // totalCustoProdutos is 0.0.
                StringBuilder builder = this.activity.relatorioTexto.append("\n\n>> Custo produtos: R$ ");
                builder.append(String.format(this.activity.localeBrasil, "%.2f", Double.valueOf(this.activity.totalCustoProdutos)));
                // The cost row depends on checkDetalhado, not switchPlanilhaPeriodo.
                if (this.activity.checkDetalhado.isChecked()) {
                    RelatorioActivity.nextLinhaAtual(this.activity);
                    this.activity.planilha.addHeaderCell(0, this.activity.linhaAtual, "Custo produtos");
                    ReportExporter planilha = this.activity.planilha;
                    int linha = this.activity.linhaAtual;
                    StringBuilder valor = new StringBuilder("R$ ");
                    // totalCustoProdutos is formatted with two decimals after "R$ " and aimed at
                    // column 1 of the cost row, with the header in column 0.
                    EscritorCelulaFormatada.escreverFormatado(this.activity.localeBrasil, "%.2f",
                            new Object[]{this.activity.totalCustoProdutos}, valor, planilha, 1, linha);
                }
            }
        }
    }

    /**
     * A failed read adds nothing; on the last date this also means no total and no product list
     * are written.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
    }
}
