/*
 * Firebase value listener that closes the period report once the expense query returns. The
 * snapshot is walked as a tree of users, each holding expense records, and only expenses whose ids
 * fall in the inclusive range minId to maxId are counted. It then subtracts those expenses and the
 * activity's earlier cost and commission totals from somaParcial to get net profit. Summary blocks
 * are appended to the text report and, when the period switch is on, mirrored into the
 * spreadsheet. Every sheet row is placed through the shared activity.linhaAtual, so the order of
 * the writes fixes the sheet layout; the method ends by dismissing the progress dialog, showing
 * the report and optionally exporting it.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import java.io.IOException;

import android.widget.Toast;

import app.config.AppState;
import app.config.FileExport;
import app.config.ReceiptPrinter;
import app.format.ToStringHelper;
import app.model.Expense;
import app.settings.AppSettings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Finishes the period report: appends expenses and totals to activity.relatorioTexto, optionally
 * writes the same figures to the spreadsheet, then shows the text and optionally exports it. It
 * relies on totals already held in activity fields and computes only valorAuxiliar itself.
 */
public final class ReportBuilder implements ValueEventListener {
    /**
     * Shared mutable state: this listener reads totals the activity filled earlier and writes
     * valorAuxiliar, linhaAtual, relatorioTexto and the spreadsheet back into it.
     */
    public final RelatorioActivity activity;
    /**
     * Upper bound of the expense id range, inclusive; the check also passes when minId equals
     * maxId.
     */
    public final long maxId;
    /**
     * Lower bound of the expense id range, inclusive; if minId exceeds maxId, no expense passes
     * and the expense total stays 0.
     */
    public final long minId;

    public ReportBuilder(RelatorioActivity activity, long maxId, long minId) {
        this.activity = activity;
        this.maxId = maxId;
        this.minId = minId;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        RelatorioActivity activity = this.activity;
        // valorAuxiliar is reused here as the expense accumulator, so it is zeroed first.
        // Otherwise a value left from earlier work would be added into the expense total and into
        // the net-profit subtraction.
        activity.valorAuxiliar = 0d;
        activity.relatorioTexto.append("\n").append("\n********  Despesas  *********").append("\n-----------------------------");
        
        // The section heading is written with a blank row before it and another after it, so the
        // first expense lands two rows below the heading.
        if (activity.switchPlanilhaPeriodo.isChecked()) {
            activity.linhaAtual += 2;
            activity.planilha.writeStyledCell(0, activity.linhaAtual, "Despesas");
            activity.linhaAtual += 2;
        }

        // The root's children are treated as users and each user's children as expense records.
        // Expenses from every user are therefore counted together, and only the id range filters
        // them.
        for (DataSnapshot usuario : dataSnapshot.getChildren()) {
            for (DataSnapshot despesa : usuario.getChildren()) {
                // Each record is mapped onto Expense by Firebase, and its id, descricao and valor
                // are then read directly from the result.
                Expense expense = despesa.getValue(Expense.class);
                // only expenses whose id lies within the selected range
                if (expense.getId() <= maxId && expense.getId() >= minId) {
                    // Append Texto Relatorio
                    activity.relatorioTexto.append("\nDescricao: ")
                            .append(ReceiptPrinter.removeAccents(expense.getDescricao()))
                            .append("\nValor: R$ ")
                            .append(String.format(activity.localeBrasil, "%.2f", expense.getValor()))
                            .append("\n-----------------------------");
                    
                    if (activity.switchPlanilhaPeriodo.isChecked()) {
                        // Sheet 0 is reselected before each expense pair, so the rows always go to
                        // the first sheet whatever sheet was loaded before.
                        activity.planilha.loadSheet(0);
                        activity.planilha.writeStyledCell(0, activity.linhaAtual, "Descrição");
                        activity.planilha.writeCell(1, activity.linhaAtual, expense.getDescricao());
                        // Each expense takes two rows, a label row and a value row, and linhaAtual
                        // is advanced after each of them.
                        RelatorioActivity.nextLinhaAtual(activity);
                        activity.planilha.writeStyledCell(0, activity.linhaAtual, "Valor: R$");
                        activity.planilha.writeCell(1, activity.linhaAtual, 
                                String.format(activity.localeBrasil, "%.2f", expense.getValor()));
                        RelatorioActivity.nextLinhaAtual(activity);
                    }
                    // Only expenses inside the id range add to the total; for example, values
                    // 120.50 and 79.50 give a total of 200.00.
                    activity.valorAuxiliar += expense.getValor();
                }
            }
        }

        // The net profit subtracts all four deductions whether or not they are printed later. For
        // example, somaParcial 1000 with expenses 200, commissions 100, product cost 50 and
        // service cost 150 gives 500.00.
        double lucroLiquido = activity.somaParcial
                - activity.valorAuxiliar
                - activity.somaLiquida
                - activity.totalCustoProdutos
                - activity.totalAcumuladoCusto;

        // The service access count is always printed, even when it is 0, while the two sale counts
        // below appear only when they are positive.
        activity.relatorioTexto
                .append("\n\n=======================")
                .append("\nTotal acessos p servico(s): ").append(activity.contadorLinhasA);
        
        if (activity.contadorLinhasB > 0)
            activity.relatorioTexto.append("\nQtd vendas diretas: ").append(activity.contadorLinhasB);
        if (activity.contadorLinhasC > 0)
            activity.relatorioTexto.append("\nQtd vendas em servicos: ").append(activity.contadorLinhasC);
        
        // The expense total prints with two decimals in localeBrasil, so 200 appears as 200,00.
        activity.relatorioTexto.append("\nTotal despesas: R$ ")
                .append(String.format(activity.localeBrasil, "%.2f", activity.valorAuxiliar))
                .append("\n=======================");
        
        // Formas de Pagamento
        activity.relatorioTexto.append("\nTotal por forma de pagamento");
        // The four basic payment methods are always listed, even at zero.
        activity.relatorioTexto.append("\nEm especie:        R$ ")
                .append(String.format(activity.localeBrasil, "%.2f", activity.totalDinheiro));
        activity.relatorioTexto.append("\nDebito:            R$ ")
                .append(String.format(activity.localeBrasil, "%.2f", activity.totalDebito));
        activity.relatorioTexto.append("\nCartao de credito: R$ ")
                .append(String.format(activity.localeBrasil, "%.2f", activity.totalCredito));
        activity.relatorioTexto.append("\nPIX:               R$ ")
                .append(String.format(activity.localeBrasil, "%.2f", activity.totalPix));
        
        // The extra payment methods are listed only when the setting is on, and then each one only
        // when its total is positive.
        if (AppSettings.formasPagamentoExtrasAtivo) {
            if (activity.totalEspecieCredito > 0) {
                activity.relatorioTexto.append("\nEm espec. + Cred.: R$ ")
                        .append(String.format(activity.localeBrasil, "%.2f", activity.totalEspecieCredito));
            }
            if (activity.totalTransferencia > 0) {
                activity.relatorioTexto.append("\nTransferencia:     R$ ")
                        .append(String.format(activity.localeBrasil, "%.2f", activity.totalTransferencia));
            }
            if (activity.totalBoleto > 0) {
                activity.relatorioTexto.append("\nBoleto:            R$ ")
                        .append(String.format(activity.localeBrasil, "%.2f", activity.totalBoleto));
            }
            if (activity.totalCheque > 0) {
                activity.relatorioTexto.append("\nCheque:            R$ ")
                        .append(String.format(activity.localeBrasil, "%.2f", activity.totalCheque));
            }
            if (activity.totalPicPay > 0) {
                activity.relatorioTexto.append("\nPicPay:            R$ ")
                        .append(String.format(activity.localeBrasil, "%.2f", activity.totalPicPay));
            }
            if (activity.totalMercadoPago > 0) {
                activity.relatorioTexto.append("\nMercado Pago:      R$ ")
                        .append(String.format(activity.localeBrasil, "%.2f", activity.totalMercadoPago));
            }
            if (activity.totalTicketLog > 0) {
                // This line and the next block read the amount and the locale through
                // RelatorioActivity's static accessors rather than the fields used above.
                activity.relatorioTexto.append("\nTicket Log:        R$ ")
                        .append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTicketLog(activity)));
            }
            if (RelatorioActivity.getTotalOutras(activity) > 0) {
                activity.relatorioTexto.append("\nOutras opcoes pgmt:R$ ")
                        .append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalOutras(activity)));
            }
        }

        // This separator closes the payment-method block whether or not any extra method was
        // printed.
        activity.relatorioTexto.append("\n=======================");

        // Shown only when enabled and positive, but somaLiquida is deducted from lucroLiquido
        // either way; the same holds for product cost below.
        if (AppSettings.showServiceEmployee && activity.somaLiquida > 0) {
            activity.relatorioTexto
                    .append("\nTotal em comissoes: R$ ")
                    .append(String.format(activity.localeBrasil, "%.2f", activity.somaLiquida))
                    .append("\n=============================");
        }

        // Service cost is always printed, unlike commissions and product cost, which depend on
        // settings.
        activity.relatorioTexto
                .append("\nCusto com servicos: R$ ")
                .append(String.format(activity.localeBrasil, "%.2f", activity.totalAcumuladoCusto))
                .append("\n=============================");

        // The product cost line is printed only when AppState.usarProdutos is set.
        if (AppState.usarProdutos) {
            activity.relatorioTexto
                    .append("\nCusto com produtos: R$ ")
                    .append(String.format(activity.localeBrasil, "%.2f", activity.totalCustoProdutos))
                    .append("\n=============================");
        }

        // The guard keeps a zero count out of the division; e.g. somaDescontos 300 over 4 accesses
        // prints 75.00.
        if (activity.contadorLinhasA > 0) {
            activity.relatorioTexto.append("\nTicket medio atend. lava rapido\nR$ ")
                    .append(String.format(activity.localeBrasil, "%.2f", (activity.somaDescontos / activity.contadorLinhasA)));
        }

        if (activity.contadorLinhasB > 0) {
            // The guard keeps a zero sale count out of the division; for example,
            // totalRecebimentos 500 over 5 direct sales prints 100.00.
            activity.relatorioTexto.append("\nTicket medio apenas vendas\nR$ ")
                    .append(String.format(activity.localeBrasil, "%.2f", (activity.totalRecebimentos / activity.contadorLinhasB)));
        }

        // This separator appears only when at least one of the two average-ticket lines above was
        // printed.
        if (activity.contadorLinhasA > 0 || activity.contadorLinhasB > 0)
            activity.relatorioTexto.append("\n=======================");

        // Lucro Liquido Box
        activity.relatorioTexto
                .append("\n\n*****************************")
                .append("\n******* Lucro liquido *******")
                .append("\nTotal: R$ ")
                .append(String.format(activity.localeBrasil, "%.2f", lucroLiquido))
                .append("\n*****************************");

        // The spreadsheet mirror runs only when the period switch is on; the text report has
        // already been fully built by this point.
        if (activity.switchPlanilhaPeriodo.isChecked()) {
            // Sheet 0 is reselected and linhaAtual is moved one row down, so a blank row separates
            // the last expense from the expense total.
            activity.planilha.loadSheet(0);
            RelatorioActivity.nextLinhaAtual(activity);
            activity.planilha.writeStyledCell(0, activity.linhaAtual, "Total em despesas");
            activity.planilha.writeCell(1, activity.linhaAtual, String.format(activity.localeBrasil, "%.2f", activity.valorAuxiliar));
            
            // Two rows are skipped here, leaving a blank row before the payment-method heading.
            activity.linhaAtual += 2;
            activity.planilha.writeStyledCell(0, activity.linhaAtual, "Total por forma de pagamento");
            RelatorioActivity.nextLinhaAtual(activity);

            activity.planilha.writeStyledCell(0, activity.linhaAtual, "Em espécie");
            activity.planilha.writeCell(1, activity.linhaAtual, String.format(activity.localeBrasil, "%.2f", activity.totalDinheiro));
            RelatorioActivity.nextLinhaAtual(activity);

            activity.planilha.writeStyledCell(0, activity.linhaAtual, "Débito");
            activity.planilha.writeCell(1, activity.linhaAtual, String.format(activity.localeBrasil, "%.2f", activity.totalDebito));
            RelatorioActivity.nextLinhaAtual(activity);

            activity.planilha.writeStyledCell(0, activity.linhaAtual, "Cartão de crédito");
            // The credit value is read from getTotalCartao here, while the text report prints
            // totalCredito.
            activity.planilha.writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCartao(activity)));
            RelatorioActivity.nextLinhaAtual(activity);

            activity.planilha.writeStyledCell(0, activity.linhaAtual, "PIX");
            activity.planilha.writeCell(1, activity.linhaAtual, String.format(activity.localeBrasil, "%.2f", activity.totalPix));
            RelatorioActivity.nextLinhaAtual(activity);

            // The extra methods follow the same shown-only-when-positive rule as the text report,
            // but their labels are written with writeCell instead of writeStyledCell.
            if (AppSettings.formasPagamentoExtrasAtivo) {
                if (RelatorioActivity.getTotalEspecieCredito(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Em espécie + Crédito");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                            String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalEspecieCredito(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }
                if (RelatorioActivity.getTotalTransferencia(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Transferência");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                            String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTransferencia(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }
                if (RelatorioActivity.getTotalBoleto(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Boleto");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                            String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalBoleto(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }
                if (RelatorioActivity.getTotalCheque(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Cheque");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                            String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCheque(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }
                if (RelatorioActivity.getTotalPicPay(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "PicPay");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                            String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalPicPay(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }
                if (RelatorioActivity.getTotalMercadoPago(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Mercado Pago");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                            String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalMercadoPago(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }
                if (RelatorioActivity.getTotalTicketLog(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Ticket Log");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                            String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTicketLog(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }
                if (RelatorioActivity.getTotalOutras(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Outras opções pgmto");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                            String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalOutras(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }
            }

            // Advances one row past the payment list to leave a blank row before the commission
            // and cost figures.
            RelatorioActivity.nextLinhaAtual(activity);
            if (AppSettings.showServiceEmployee && RelatorioActivity.getSomaLiquida(activity) > 0) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Total em comissões");
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                        String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getSomaLiquida(activity)));
                // After the commission row, ToStringHelper.skipRows is called with the activity
                // and a count of 2.
                ToStringHelper.skipRows(activity, 2, activity);
            }

            // linhaAtual is moved forward before the service-cost row, so this row never
            // overwrites the one written before it.
            RelatorioActivity.nextLinhaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Custo em serviços");
            RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                    String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(activity)));
            ToStringHelper.skipRows(activity, 2, activity);

            // The product cost row follows the same AppState.usarProdutos condition as the text
            // report.
            if (AppState.usarProdutos) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Custo em produtos");
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                        String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCustoProdutos(activity)));
                ToStringHelper.skipRows(activity, 2, activity);
            }

            // Service-related rows are written only when there were service accesses. The count of
            // sales inside services sits in this block too, so unlike the text report it is left
            // out of the sheet when contadorLinhasA is 0.
            if (RelatorioActivity.getContadorLinhasA(activity) > 0) {
                if (RelatorioActivity.getContadorLinhasC(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Qtd de vendas em serviços");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), ""+RelatorioActivity.getContadorLinhasC(activity));
                    RelatorioActivity.nextLinhaAtual(activity);
                }
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Total de acessos para serviço(s)");
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), ""+RelatorioActivity.getContadorLinhasA(activity));
                RelatorioActivity.nextLinhaAtual(activity);

                // Same average as the text report; for example, somaDescontos 300 over 4 accesses
                // writes 75.00.
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Ticket médio em serviços");
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                        String.format(RelatorioActivity.getLocale(activity), "%.2f", (RelatorioActivity.getSomaDescontos(activity) / RelatorioActivity.getContadorLinhasA(activity))));
                RelatorioActivity.nextLinhaAtual(activity);
            }

            // Direct-sale rows appear only with a positive count, which also keeps the
            // average-ticket division off a zero count.
            if (RelatorioActivity.getContadorLinhasB(activity) > 0) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Qtd de vendas diretas");
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), ""+RelatorioActivity.getContadorLinhasB(activity));
                RelatorioActivity.nextLinhaAtual(activity);

                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Ticket médio em vendas");
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                        String.format(RelatorioActivity.getLocale(activity), "%.2f", (RelatorioActivity.getTotalRecebimentos(activity) / RelatorioActivity.getContadorLinhasB(activity))));
                RelatorioActivity.nextLinhaAtual(activity);
            }

            // A blank row is left before net profit, which is the last row this listener writes to
            // sheet 0.
            RelatorioActivity.nextLinhaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Lucro líquido");
            RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), 
                    String.format(RelatorioActivity.getLocale(activity), "%.2f", lucroLiquido));
            
            // escreverPlanilhaConvenios is called only after the profit row, so anything it writes
            // comes after the figures above.
            RelatorioActivity.escreverPlanilhaConvenios(activity);

            // The loop bound is inclusive, so each sheet from 0 up to getContadorTabelas is
            // autosized; for example, a count of 2 resizes sheets 0, 1 and 2.
            for (int i = 0; i <= RelatorioActivity.getContadorTabelas(activity); i++) {
                RelatorioActivity.getPlanilha(activity).loadSheet(i);
                RelatorioActivity.getPlanilha(activity).autoSizeColumns(RelatorioActivity.getPlanilha(activity).getSheet().getRows());
            }
            // The file is finished before it is shared, so the shared file holds every row written
            // above.
            RelatorioActivity.getPlanilha(activity).finishAndNotify();
            RelatorioActivity.getPlanilha(activity).shareFile();
            // Both switches are cleared after the export, so a later report will not build a
            // spreadsheet again unless the user checks them again.
            RelatorioActivity.getCheckDetalhado(activity).setChecked(false);
            RelatorioActivity.getSwitchPlanilhaPeriodo(activity).setChecked(false);
        }

        // The progress dialog is dismissed before the report dialog opens, on both the spreadsheet
        // path and the text-only path.
        activity.progressDialog.dismiss();
        RelatorioActivity.mostrarRelatorioDialog(activity, activity.relatorioTexto.toString());

        // Export runs after the dialog is shown. The switch is cleared only when export succeeds,
        // so after an IOException it stays checked and the user is told the print failed.
        if (activity.switchImprimirSemanal.isChecked()) {
            try {
                FileExport.export(activity.relatorioTexto.toString());
                RelatorioActivity.getSwitchImprimirSemanal(activity).setChecked(false);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Não foi possível imprimir o relatório", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * No text is appended; progressDialog is dismissed and the user is told the query failed.
     */
    @Override
    public final void onCancelled(DatabaseError databaseError) {
        activity.progressDialog.dismiss();
        Toast.makeText(activity, "Erro ao carregar os dados do relatório", Toast.LENGTH_LONG).show();
    }
}
