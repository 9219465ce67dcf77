/*
 * Each database change rebuilds the activity's product list from the snapshot; only when the
 * activity's gerarRelatorio flag is set does it also write a stock spreadsheet through
 * ReportExporter and share it. The activity's counters are reset on every call but filled only
 * while the report is written, so they stay zero when no report is requested. After sharing,
 * activity.statusRelatorio is removed from activity.estadoRelatorio.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.ProdutosActivity;

import app.config.ReportExporter;
import app.model.Product;
import app.format.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Listener que carrega os produtos do banco de dados e, quando solicitado, gera a planilha
 * do estoque com os totais de itens e o valor total em estoque.
 * */
public final class RelatorioEstoqueCallback implements ValueEventListener {

    public final ProdutosActivity activity;

    public RelatorioEstoqueCallback(ProdutosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A new list replaces the previous one, so repeated snapshots don't pile up duplicate
        // products.
        activity.produtos = new ArrayList <> ( );

        activity.quantidadeItens = 0;
        activity.quantidadeTotalItens = 0;
        activity.valorTotalEstoque = 0;

        for (DataSnapshot objSnapshot : dataSnapshot.getChildren ( )) {
            Product produto = objSnapshot.getValue(Product.class);

            activity.produtos.add (produto);
        }

        if (activity.gerarRelatorio) {
            Date datas = new Date ( );
            String dataStr = DateUtils.formatar("dd-MM-yyyy", datas);
            String horaStr = DateUtils.formatar("HH-mm-ss", datas);
            String titulo = "Estoque" + " - " + dataStr + " - " + horaStr;

            // Row 0 holds the title, date and time, and row 1 holds the column headers.
            ReportExporter exportador = new ReportExporter(titulo, activity);
            exportador.createWriter ( );
            exportador.insertRow("Estoque", 0);
            exportador.writeStyledCell(0, 0, "Estoque");
            // The date and time use dashes because they also form the file title; here they are
            // turned back into dd/MM/yyyy and HH:mm:ss for display.
            exportador.writeStyledCell(1, 0, dataStr.replaceAll("-", "/"));
            exportador.writeStyledCell(2, 0, horaStr.replaceAll("-", ":"));
            exportador.writeStyledCell(0, 1, "PRODUTO");
            exportador.writeStyledCell(1, 1, "QUANTIDADE");
            exportador.writeStyledCell(2, 1, "CUSTO");
            exportador.writeStyledCell(3, 1, "VALOR");
            // Incremented before each write, so the first product lands on row 2, right below the
            // headers.
            int posicaoLinha = 1;

            for (Product itemDaLista : activity.produtos){
                posicaoLinha++;
                exportador.writeCell(0, posicaoLinha, itemDaLista.getNome());
                exportador.writeCell(1, posicaoLinha, itemDaLista.getQuantidade() + "");
                exportador.writeCell(2, posicaoLinha, String.format(activity.localeBrasil, "%.2f", itemDaLista.getCusto()));
                exportador.writeCell(3, posicaoLinha, String.format(activity.localeBrasil, "%.2f", itemDaLista.getValor()));

                activity.quantidadeItens += 1;

                // Products with zero or negative quantity still count in quantidadeItens but add
                // nothing to the totals; custo 10.00 with quantidade 3 adds 30.00 to
                // valorTotalEstoque.
                if (itemDaLista.getQuantidade() > 0) {
                    activity.quantidadeTotalItens = activity.quantidadeTotalItens + itemDaLista.getQuantidade();
                    activity.valorTotalEstoque += itemDaLista.getCusto() * itemDaLista.getQuantidade();
                }
            }

            // Skipping two rows leaves one blank row between the last product and the totals
            // block.
            posicaoLinha = posicaoLinha + 2;

            exportador.writeStyledCell(0, posicaoLinha, "Número de itens");
            exportador.writeCell(1, posicaoLinha, activity.quantidadeItens + "");
            posicaoLinha++;
            exportador.writeStyledCell(0, posicaoLinha, "Quantidade total de itens");
            exportador.writeCell(1, posicaoLinha, activity.quantidadeTotalItens + "");
            posicaoLinha++;
            exportador.writeStyledCell(0, posicaoLinha, "Valor total em estoque R$");
            StringBuilder arquivoBuilder = new StringBuilder();
            arquivoBuilder.append("");

            // The empty builder receives the total with two decimals in the Brazilian locale, so
            // 30.0 is written as "30,00" in column 1.
            EscritorCelulaFormatada.escreverFormatado(activity.localeBrasil, "%.2f", new Object[]{activity.valorTotalEstoque}, arquivoBuilder, exportador, 1, posicaoLinha);

            // Runs once, for sheet 0 only.
            for(int i = 0; i <= 0; i++) {
                exportador.loadSheet(i);
                exportador.markRows(exportador.sheet.getColumns());
            }

            exportador.finishAndNotify ( );
            exportador.shareFile ( );

            activity.estadoRelatorio.removeEventListener(activity.statusRelatorio);
        }
    }

    @Override

    public void onCancelled(DatabaseError databaseError) { }
}
