/*
 * Builds a period report for the employee chosen on RelatorioActivity, one day at a time. Each
 * instance is a Firebase ValueEventListener tied to one day's date and to the period's last date.
 * For its day it filters the car records and adds each match to counters, cost totals, service and
 * product counts and a commission base, all held on the activity. It then appends a day line to
 * relatorioTexto and, when the period spreadsheet switch is on, adds a row to sheet 0. Only the
 * instance whose date equals lastDate works out commission and profit, writes every summary
 * section, shows the report and resets the filters and service counts. Since all totals live on
 * the activity, the summary covers only the days whose callbacks ran before the last day's
 * callback.
 */
package app.listeners;

import android.widget.Toast;
import app.carro.dto.CarroDTO;
import app.config.EmployeeCommission;
import app.config.FileExport;
import app.config.ProductCount;
import app.config.ReceiptPrinter;
import app.config.ServiceCount;
import app.format.DateUtils;
import app.format.FormatAppender;
import app.format.ToStringHelper;
import app.settings.AppSettings;
import app.util.StringBuilderUtils;
import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

/**
 * Besides the three final fields, this class keeps no state of its own. Every running total it
 * touches is read and written through RelatorioActivity's static accessors, so the instances made
 * for the days of one period all share those totals.
 */
public final class ReportWriter implements ValueEventListener {
   /**
    * The screen whose report text, spreadsheet, dialogs, spinners and switches are written, and
    * the argument passed to every RelatorioActivity accessor.
    */
   public final RelatorioActivity activity;
   /**
    * The day this listener handles. It is printed through DateUtils.formatDate, parsed with its
    * dashes turned into slashes to get the weekday, and written raw to column 0 of the
    * spreadsheet.
    */
   public final String date;
   /**
    * When it equals date, this callback also writes the period summary. The test uses equals, so
    * both strings must be spelled the same way.
    */
   public final String lastDate;

   /**
    * Runs once for one day's snapshot. The first loop adds matching records to the shared totals,
    * the next block prints the day line, and the last block runs only on the final day. A day with
    * no matching record prints nothing and adds nothing, but it still writes the summary if it is
    * the last day.
    */
   @Override
   public void onDataChange(DataSnapshot snapshot) {
      // Set once any record passes the filter. A day whose matches sum to zero still gets a line,
      // because the test is on matches and not on the total.
      boolean encontrou = false;
      Iterator iterator = snapshot.getChildren().iterator();
      // Sum of getValorRecebido over this day's matching records only, reset for each snapshot.
      double total = 0.0;

      while(iterator.hasNext()) {
         CarroDTO carro = ((DataSnapshot)iterator.next()).getValue(CarroDTO.class);
         String funcionario;
         // A missing employee name becomes an empty string, so the equals test on it never sees
         // null.
         if (carro.getFuncionarioServico() == null) {
            funcionario = "";
         } else {
            funcionario = carro.getFuncionarioServico();
         }

         String idFuncionario;
         // A missing id becomes an empty string. That empty value is what lets a record matched by
         // name alone pass the filter below.
         if (carro.getIdFuncionarioServico() == null) {
            idFuncionario = "";
         } else {
            idFuncionario = carro.getIdFuncionarioServico();
         }

         // Only records of the selected employee count; a zero stay counts only if something was received
         if ((funcionario.equals(RelatorioActivity.getFuncionarioPeriodo(this.activity)) && (idFuncionario.equals(RelatorioActivity.getComissaoSelecionada(this.activity).getId()) || idFuncionario.isEmpty()) || idFuncionario.equals(RelatorioActivity.getComissaoSelecionada(this.activity).getId())) && (!carro.getPermanencia().equals("00:00:00") || carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() != 0.0)) {
            // The received amount goes into the day total, while product and service costs go
            // straight into the period totals on the activity.
            total += carro.getValorRecebido();
            // Counted once per matching record. The summary divides by this count for the ticket
            // medio and prints it as Total acessos.
            RelatorioActivity.incrementarContadorLinhasA(this.activity);
            RelatorioActivity.addTotalCustoProdutos(this.activity, carro.getCustoEmProdutos());
            RelatorioActivity.addTotalAcumuladoCusto(this.activity, carro.getCustoEmServicos());
            // Walks the ServiceCount list returned by getNomesFuncionarios. Each entry gains at
            // most 1 per record, even if its name appears more than once in that record.
            Iterator servicos = RelatorioActivity.getNomesFuncionarios(this.activity).iterator();

            while(servicos.hasNext()) {
               ServiceCount servico = (ServiceCount)servicos.next();
               // contains is the cheap first test. ehOcorrenciaInteira, given the name and the
               // whole services value, must also agree before the count moves.
               if (carro.getServicos().contains(servico.getName()) && RelatorioActivity.ehOcorrenciaInteira(this.activity, servico.getName(), carro.getServicos())) {
                  servico.setCount(servico.getCount() + 1);
               }
            }

            // Records with a null or empty product selection are skipped. The value read by
            // getContadorLinhasC grows by one per record with products, not per unit, and the
            // summary prints it as Qtd vendas.
            if (carro.getProdutosSelecionados() != null && !carro.getProdutosSelecionados().isEmpty()) {
               RelatorioActivity.agruparContagens(this.activity, carro.getProdutosSelecionados(), RelatorioActivity.getHistoricoEntradas(this.activity));
               RelatorioActivity.incrementarContadorLinhasC(this.activity);
            }

            // Uses the raw getter rather than the empty-string default above, so records without a
            // service employee name add nothing to the commission base or the service count.
            if (AppSettings.showServiceEmployee && carro.getFuncionarioServico() != null && !carro.getFuncionarioServico().equals("")) {
               // The commission base takes services minus discount only when that result is
               // positive. Otherwise the full service value is added and the discount is ignored.
               // Example: 100.00 services with a 20.00 discount adds 80.00, while 30.00 with a
               // 50.00 discount adds 30.00.
               if (carro.getValorEmServicos() - carro.getDesconto() > 0.0) {
                  EmployeeCommission comissao = RelatorioActivity.getComissaoSelecionada(this.activity);
                  double totalServicos = RelatorioActivity.getComissaoSelecionada(this.activity).getServicesTotal();
                  comissao.setServicesTotal(carro.getValorEmServicos() - carro.getDesconto() + totalServicos);
               } else {
                  EmployeeCommission comissao = RelatorioActivity.getComissaoSelecionada(this.activity);
                  double totalServicos = RelatorioActivity.getComissaoSelecionada(this.activity).getServicesTotal();
                  comissao.setServicesTotal(carro.getValorEmServicos() + totalServicos);
               }

               // One service per qualifying record, whatever its value. This count drives the
               // fixed-value commission.
               RelatorioActivity.getComissaoSelecionada(this.activity).setServiceCount(RelatorioActivity.getComissaoSelecionada(this.activity).getServiceCount() + 1);
            }

            // Each matching record is handed to the activity here, after the counters above are
            // updated. No payment-method total is added anywhere in this class; the summary only
            // reads those totals back.
            RelatorioActivity.preencherLinhaDetalhada(this.activity, carro);
            RelatorioActivity.acumularTotalPorForma(this.activity, carro);
            encontrou = true;
         }
      }

      if (encontrou) {
         // The day total goes into two accumulators. The one read by getSomaDescontos stays as
         // received and feeds the ticket medio. The one read by getSomaParcial is later turned
         // into the profit.
         RelatorioActivity.addSomaDescontos(this.activity, total);
         String data = this.date;
         String dataFormatada = DateUtils.formatDate(data);
         // The weekday comes from the date with dashes replaced by slashes, while the date shown
         // in the text goes to formatDate as it is.
         String diaSemana = DateUtils.dayOfWeekName(DateUtils.parseDate(data.replaceAll("-", "/")));
         RelatorioActivity.addSomaParcial(this.activity, total);
         // Day line: newline and space, the formatted date, " - ", the accent-free weekday, ": R$
         // " and the total with two decimals in the activity locale.
         this.activity.relatorioTexto.append("\n ").append(dataFormatada).append(" - ").append(ReceiptPrinter.removeAccents(diaSemana)).append(": R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", total));
         if (RelatorioActivity.getSwitchPlanilhaPeriodo(this.activity).isChecked()) {
            // Sheet 0 is selected explicitly so these cells land on the first sheet whatever sheet
            // was current. The row moves before writing, so date, weekday and total fill columns 0
            // to 2 of a fresh row.
            RelatorioActivity.getPlanilha(this.activity).selectSheet(0);
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getLinhaAtual(this.activity), data);
            RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), diaSemana);
            RelatorioActivity.getPlanilha(this.activity).setCell(2, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", total));
         }
      }

      // The summary is written once the last day of the period has been read
      if (this.date.equals(this.lastDate)) {
         // Commission is computed once, from the base and count built over all days. The type must
         // equal "valor fixo" exactly to pay count times rate; any other type pays rate percent of
         // the services total. Example: 8 services at 15.00 fixed gives 120.00, and rate 10 on
         // 1200.00 also gives 120.00.
         if (AppSettings.showServiceEmployee) {
            EmployeeCommission comissao;
            if (RelatorioActivity.getComissaoSelecionada(this.activity).getCommissionType().equals("valor fixo")) {
               comissao = RelatorioActivity.getComissaoSelecionada(this.activity);
               double quantidade = (double)RelatorioActivity.getComissaoSelecionada(this.activity).getServiceCount();
               double valor = RelatorioActivity.getComissaoSelecionada(this.activity).getCommissionRate();
               comissao.setCommission(quantidade * valor);
            } else {
               comissao = RelatorioActivity.getComissaoSelecionada(this.activity);
               double totalServicos = RelatorioActivity.getComissaoSelecionada(this.activity).getServicesTotal();
               comissao.setCommission(RelatorioActivity.getComissaoSelecionada(this.activity).getCommissionRate() / 100.0 * totalServicos);
            }
         }

         // Closes the day list on sheet 0 with the Serviços realizados heading and a SERVIÇO /
         // QUANTIDADE header row. The service rows written later continue from getLinhaAtual under
         // these headers.
         if (RelatorioActivity.getSwitchPlanilhaPeriodo(this.activity).isChecked()) {
            RelatorioActivity.getPlanilha(this.activity).selectSheet(0);
            RelatorioActivity atividade = this.activity;
            ToStringHelper.skipRows(atividade, 2, atividade);
            RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Serviços realizados");
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "SERVIÇO");
            RelatorioActivity.getPlanilha(this.activity).setHeaderCell(1, RelatorioActivity.getLinhaAtual(this.activity), "QUANTIDADE");
         }

         if (AppSettings.showServiceEmployee) {
            // The employee section is only written when showServiceEmployee is on, both in the
            // text and on its own sheet.
            StringBuilderUtils.appendAll(this.activity.relatorioTexto, "\n", "\n******  Funcionarios  *******", "\n-----------------------------");
            // A separate Funcionários sheet is created at the index given by getContadorTabelas
            // after that counter is advanced. Its rows use getContadorAuxiliar, reset to 0,
            // instead of the main row counter: the title goes on row 0 and the headers two rows
            // down.
            if (RelatorioActivity.getSwitchPlanilhaPeriodo(this.activity).isChecked()) {
               RelatorioActivity.setContadorAuxiliar(this.activity, 0);
               RelatorioActivity.nextContadorTabelas(this.activity);
               RelatorioActivity.getPlanilha(this.activity).createSheet("Funcionários", RelatorioActivity.getContadorTabelas(this.activity));
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getContadorAuxiliar(this.activity), "Funcionários");
               RelatorioActivity atividade = this.activity;
               RelatorioActivity.setContadorAuxiliar(atividade, RelatorioActivity.getContadorAuxiliar(atividade) + 2);
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getContadorAuxiliar(this.activity), "FUNCIONÁRIO");
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(1, RelatorioActivity.getContadorAuxiliar(this.activity), "QUANTIDADE SERVIÇOS");
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(2, RelatorioActivity.getContadorAuxiliar(this.activity), "COMISSÃO");
            }

            // With no commission selected this throws NullPointerException, after the heading
            // above has already been appended but before any employee line is added.
            Objects.requireNonNull(RelatorioActivity.getComissaoSelecionada(this.activity));
            this.activity.relatorioTexto.append("\n\n >> ").append(ReceiptPrinter.removeAccents(RelatorioActivity.getComissaoSelecionada(this.activity).getName())).append("\n > Qtd servico(s): ").append(RelatorioActivity.getComissaoSelecionada(this.activity).getServiceCount());
            // Formatted once so the text and the spreadsheet show the same two-decimal string.
            String comissaoTexto = String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getComissaoSelecionada(this.activity).getCommission());
            this.activity.relatorioTexto.append("\n > Comissao: R$ " + comissaoTexto);
            if (RelatorioActivity.getSwitchPlanilhaPeriodo(this.activity).isChecked()) {
               // The single employee row goes one step below the header row on the Funcionários
               // sheet.
               RelatorioActivity.incrementarContadorAuxiliar(this.activity);
               RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getContadorAuxiliar(this.activity), RelatorioActivity.getComissaoSelecionada(this.activity).getName());
               RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getContadorAuxiliar(this.activity), (new StringBuilder()).append("").append(RelatorioActivity.getComissaoSelecionada(this.activity).getServiceCount()).toString());
               RelatorioActivity.getPlanilha(this.activity).setCell(2, RelatorioActivity.getContadorAuxiliar(this.activity), comissaoTexto);
            }
         }

         // The services heading is always printed, even when every count is zero. Services with a
         // zero count are left out of both text and sheet.
         StringBuilderUtils.appendAll(this.activity.relatorioTexto, "\n", "\n********  Servicos  *********", "\n-----------------------------");
         Iterator servicos = RelatorioActivity.getNomesFuncionarios(this.activity).iterator();

         while(servicos.hasNext()) {
            ServiceCount servico = (ServiceCount)servicos.next();
            if (servico.getCount() > 0) {
               this.activity.relatorioTexto.append("\n>> ").append(ReceiptPrinter.removeAccents(servico.getName())).append("\nQuantidade: ").append(servico.getCount());
               if (RelatorioActivity.getSwitchPlanilhaPeriodo(this.activity).isChecked()) {
                  // Back on sheet 0, service rows continue under the SERVIÇO header, one advance
                  // per listed service.
                  RelatorioActivity.getPlanilha(this.activity).selectSheet(0);
                  RelatorioActivity.nextLinhaAtual(this.activity);
                  RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getLinhaAtual(this.activity), servico.getName());
                  RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), (new StringBuilder()).append("").append(servico.getCount()).toString());
               }
            }
         }

         // Service cost is shown only when positive.
         if (RelatorioActivity.getTotalAcumuladoCusto(this.activity) > 0.0) {
            this.activity.relatorioTexto.append("\n\n>> Custo servicos: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(this.activity)));
            if (RelatorioActivity.getSwitchPlanilhaPeriodo(this.activity).isChecked()) {
               RelatorioActivity.getPlanilha(this.activity).selectSheet(0);
               RelatorioActivity.nextLinhaAtual(this.activity);
               RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Custo serviços R$");
               RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(this.activity)));
            }
         }

         // The Vendas section appears only when getHistoricoEntradas holds at least one entry.
         // Within it, the product cost line is printed even when that cost is zero.
         if (RelatorioActivity.getHistoricoEntradas(this.activity).size() > 0) {
            StringBuilderUtils.appendAll(this.activity.relatorioTexto, "\n", "\n*********  Vendas  **********", "\n-----------------------------");
            if (RelatorioActivity.getSwitchPlanilhaPeriodo(this.activity).isChecked()) {
               RelatorioActivity.getPlanilha(this.activity).selectSheet(0);
               RelatorioActivity atividade = this.activity;
               ToStringHelper.skipRows(atividade, 2, atividade);
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Vendas");
               RelatorioActivity.nextLinhaAtual(this.activity);
            }

            this.activity.relatorioTexto.append("\n> Relacao Produto x Quantidade <");
            if (RelatorioActivity.getSwitchPlanilhaPeriodo(this.activity).isChecked()) {
               RelatorioActivity.getPlanilha(this.activity).selectSheet(0);
               RelatorioActivity.nextLinhaAtual(this.activity);
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Relação: Produto x Quantidade");
               RelatorioActivity.nextLinhaAtual(this.activity);
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Produto");
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
            }

            // Each entry prints its name and quantity as stored. Unlike service and employee
            // names, product names are not passed through removeAccents.
            Iterator produtos = RelatorioActivity.getHistoricoEntradas(this.activity).iterator();

            while(produtos.hasNext()) {
               ProductCount produto = (ProductCount)produtos.next();
               this.activity.relatorioTexto.append("\n>> ").append(produto.getName()).append("\nQuantidade: ").append(produto.getQuantity());
               // The row moves both before and after each product, so on the sheet every product
               // row is followed by an empty row.
               if (RelatorioActivity.getSwitchPlanilhaPeriodo(this.activity).isChecked()) {
                  RelatorioActivity.getPlanilha(this.activity).selectSheet(0);
                  RelatorioActivity.nextLinhaAtual(this.activity);
                  RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getLinhaAtual(this.activity), produto.getName());
                  RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), (new StringBuilder()).append("").append(produto.getQuantity()).toString());
                  RelatorioActivity.nextLinhaAtual(this.activity);
               }
            }

            this.activity.relatorioTexto.append("\n\n>> Custo produtos: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalCustoProdutos(this.activity)));
            if (RelatorioActivity.getSwitchPlanilhaPeriodo(this.activity).isChecked()) {
               RelatorioActivity.getPlanilha(this.activity).selectSheet(0);
               RelatorioActivity.nextLinhaAtual(this.activity);
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Custo produtos");
               // This cell is built from a StringBuilder that starts with "R$ " plus the same
               // two-decimal format, and then the row moves on.
               EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getTotalCustoProdutos(this.activity)}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
               RelatorioActivity.nextLinhaAtual(this.activity);
            }
         }

         // The partial sum becomes the profit: commissions and costs are taken off
         RelatorioActivity atividade = this.activity;
         // Example: getSomaParcial 500.00, commission 40.00, product cost 60.00 and service cost
         // 30.00 leave 370.00, later printed as Lucro. The subtraction runs whether or not
         // showServiceEmployee is on, using whatever getCommission returns.
         RelatorioActivity.setSomaParcial(atividade, RelatorioActivity.getSomaParcial(atividade) - RelatorioActivity.getComissaoSelecionada(this.activity).getCommission() - RelatorioActivity.getTotalCustoProdutos(this.activity) - RelatorioActivity.getTotalAcumuladoCusto(this.activity));
         this.activity.relatorioTexto.append("\n-----------------------------");
         StringBuilder texto = this.activity.relatorioTexto;
         // The four main payment lines are always printed. Each appendFormatted call gets an
         // amount and then the label of the next line, so the PIX amount, which has no line after
         // it, is appended separately.
         StringBuilderUtils.appendAll(texto, "\n\n=======================", "\nTotal por forma de pagamento", "\nEm especie:        R$ ");
         FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getTotalDinheiro(this.activity)}, texto, "\nDebito:            R$ ");
         FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getTotalDebito(this.activity)}, texto, "\nCartao de credito: R$ ");
         FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getTotalCartao(this.activity)}, texto, "\nPIX:               R$ ");
         texto.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalPix(this.activity)));
         // An extra payment method is listed only when the AppSettings switch is on and that
         // method's total is above zero.
         if (AppSettings.formasPagamentoExtrasAtivo) {
            if (RelatorioActivity.getTotalEspecieCredito(this.activity) > 0.0) {
               this.activity.relatorioTexto.append("\nEm espec. + Cred.: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalEspecieCredito(this.activity)));
            }

            if (RelatorioActivity.getTotalTransferencia(this.activity) > 0.0) {
               this.activity.relatorioTexto.append("\nTransferencia:     R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalTransferencia(this.activity)));
            }

            if (RelatorioActivity.getTotalBoleto(this.activity) > 0.0) {
               this.activity.relatorioTexto.append("\nBoleto:            R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalBoleto(this.activity)));
            }

            if (RelatorioActivity.getTotalCheque(this.activity) > 0.0) {
               this.activity.relatorioTexto.append("\nCheque:            R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalCheque(this.activity)));
            }

            if (RelatorioActivity.getTotalPicPay(this.activity) > 0.0) {
               this.activity.relatorioTexto.append("\nPicPay:            R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalPicPay(this.activity)));
            }

            if (RelatorioActivity.getTotalMercadoPago(this.activity) > 0.0) {
               this.activity.relatorioTexto.append("\nMercado Pago:      R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalMercadoPago(this.activity)));
            }

            if (RelatorioActivity.getTotalTicketLog(this.activity) > 0.0) {
               this.activity.relatorioTexto.append("\nTicket Log:        R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalTicketLog(this.activity)));
            }

            if (RelatorioActivity.getTotalOutras(this.activity) > 0.0) {
               this.activity.relatorioTexto.append("\nOutras opcoes pgmt:R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalOutras(this.activity)));
            }
         }

         // The commission line appears only when the commission is above zero.
         if (AppSettings.showServiceEmployee && RelatorioActivity.getComissaoSelecionada(this.activity).getCommission() > 0.0) {
            this.activity.relatorioTexto.append("\n=======================").append("\nTotal em comissoes: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getComissaoSelecionada(this.activity).getCommission()));
         }

         // Qtd vendas counts the records that had products, as set up in the first loop.
         if (RelatorioActivity.getContadorLinhasC(this.activity) > 0) {
            this.activity.relatorioTexto.append("\n=======================").append("\nQtd vendas: ").append(RelatorioActivity.getContadorLinhasC(this.activity));
         }

         StringBuilder resumo = this.activity.relatorioTexto;
         resumo.append("\n=======================");
         resumo.append("\nTicket medio: R$ ");
         // Ticket medio divides the getSomaDescontos total by getContadorLinhasA. With no records
         // the guard gives 0.00 instead of dividing by zero. Example: 460.00 over 4 records gives
         // 115.00.
         FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getContadorLinhasA(this.activity) > 0 ? RelatorioActivity.getSomaDescontos(this.activity) / (double)RelatorioActivity.getContadorLinhasA(this.activity) : 0.0}, resumo, "\nTotal acessos: ");
         resumo.append(RelatorioActivity.getContadorLinhasA(this.activity));
         resumo.append("\n=======================");
         resumo.append("\nTotal: R$ ");
         // Total adds both costs back to the profit, so it equals the received sum less the
         // commission. With the numbers above: 370.00 + 60.00 + 30.00 = 460.00.
         FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getSomaParcial(this.activity) + RelatorioActivity.getTotalCustoProdutos(this.activity) + RelatorioActivity.getTotalAcumuladoCusto(this.activity)}, resumo, "\nCusto serviços: R$ ");
         resumo.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(this.activity)));
         // Product cost and Lucro appear only when product cost is positive. With service costs
         // alone, the profit line is not printed.
         if (RelatorioActivity.getTotalCustoProdutos(this.activity) > 0.0) {
            StringBuilder custos = this.activity.relatorioTexto;
            custos.append("\nCusto produtos: R$ ");
            FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getTotalCustoProdutos(this.activity)}, custos, "\nLucro: R$ ");
            custos.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getSomaParcial(this.activity)));
         }

         this.activity.relatorioTexto.append("\n=======================");
         // Two advances leave one empty row before the payment heading. From here on, each label
         // goes in column 0 and its value in column 1.
         if (RelatorioActivity.getSwitchPlanilhaPeriodo(this.activity).isChecked()) {
            RelatorioActivity.getPlanilha(this.activity).selectSheet(0);
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Total por forma de pagamento");
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Em espécie");
            RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalDinheiro(this.activity)));
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Débito");
            RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalDebito(this.activity)));
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Cartão de crédito");
            RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalCartao(this.activity)));
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "PIX");
            RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalPix(this.activity)));
            // The row moves after PIX, so each extra method below writes on the current row and
            // then advances. Elsewhere the order is advance first, then write.
            RelatorioActivity.nextLinhaAtual(this.activity);
            if (AppSettings.formasPagamentoExtrasAtivo) {
               if (RelatorioActivity.getTotalEspecieCredito(this.activity) > 0.0) {
                  RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Em espécie + Crédito");
                  RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalEspecieCredito(this.activity)));
                  RelatorioActivity.nextLinhaAtual(this.activity);
               }

               if (RelatorioActivity.getTotalTransferencia(this.activity) > 0.0) {
                  RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Transferência");
                  RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalTransferencia(this.activity)));
                  RelatorioActivity.nextLinhaAtual(this.activity);
               }

               if (RelatorioActivity.getTotalBoleto(this.activity) > 0.0) {
                  RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Boleto");
                  RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalBoleto(this.activity)));
                  RelatorioActivity.nextLinhaAtual(this.activity);
               }

               if (RelatorioActivity.getTotalCheque(this.activity) > 0.0) {
                  RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Cheque");
                  RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalCheque(this.activity)));
                  RelatorioActivity.nextLinhaAtual(this.activity);
               }

               if (RelatorioActivity.getTotalPicPay(this.activity) > 0.0) {
                  RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getLinhaAtual(this.activity), "PicPay");
                  RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalPicPay(this.activity)));
                  RelatorioActivity.nextLinhaAtual(this.activity);
               }

               if (RelatorioActivity.getTotalMercadoPago(this.activity) > 0.0) {
                  RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Mercado Pago");
                  RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalMercadoPago(this.activity)));
                  RelatorioActivity.nextLinhaAtual(this.activity);
               }

               if (RelatorioActivity.getTotalTicketLog(this.activity) > 0.0) {
                  RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Ticket Log");
                  RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalTicketLog(this.activity)));
                  RelatorioActivity.nextLinhaAtual(this.activity);
               }

               if (RelatorioActivity.getTotalOutras(this.activity) > 0.0) {
                  RelatorioActivity.getPlanilha(this.activity).setCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Outras opções pgmto");
                  RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalOutras(this.activity)));
                  RelatorioActivity.nextLinhaAtual(this.activity);
               }
            }

            // One more advance leaves a gap before the commission, sales and ticket rows, each of
            // which advances before writing.
            RelatorioActivity.nextLinhaAtual(this.activity);
            if (AppSettings.showServiceEmployee && RelatorioActivity.getComissaoSelecionada(this.activity).getCommission() > 0.0) {
               RelatorioActivity.nextLinhaAtual(this.activity);
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Total em comissões");
               RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getComissaoSelecionada(this.activity).getCommission()));
            }

            if (RelatorioActivity.getContadorLinhasC(this.activity) > 0) {
               RelatorioActivity.nextLinhaAtual(this.activity);
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Qtd vendas");
               RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), (new StringBuilder()).append("").append(RelatorioActivity.getContadorLinhasC(this.activity)).toString());
            }

            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Ticket médio");
            RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getContadorLinhasA(this.activity) > 0 ? RelatorioActivity.getSomaDescontos(this.activity) / (double)RelatorioActivity.getContadorLinhasA(this.activity) : 0.0));
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Total acessos");
            RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), (new StringBuilder()).append("").append(RelatorioActivity.getContadorLinhasA(this.activity)).toString());
            RelatorioActivity atividadeTotais = this.activity;
            ToStringHelper.skipRows(atividadeTotais, 2, atividadeTotais);
            // Total R$ matches the text Total: the profit plus both costs.
            RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Total R$");
            RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getSomaParcial(this.activity) + RelatorioActivity.getTotalCustoProdutos(this.activity) + RelatorioActivity.getTotalAcumuladoCusto(this.activity)));
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Custo serviços R$");
            RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(this.activity)));
            // Product cost and Lucro rows appear only when product cost is positive, matching the
            // text.
            if (RelatorioActivity.getTotalCustoProdutos(this.activity) > 0.0) {
               RelatorioActivity.nextLinhaAtual(this.activity);
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Custo produtos R$");
               RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalCustoProdutos(this.activity)));
               RelatorioActivity.nextLinhaAtual(this.activity);
               RelatorioActivity.getPlanilha(this.activity).setHeaderCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Lucro R$");
               RelatorioActivity.getPlanilha(this.activity).setCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getSomaParcial(this.activity)));
            }

            // Every sheet, including the last one created, gets its columns sized
            for (int indiceTabela = 0; indiceTabela <= RelatorioActivity.getContadorTabelas(this.activity); indiceTabela++) {
               RelatorioActivity.getPlanilha(this.activity).selectSheet(indiceTabela);
               // Each sheet is sized by the column count its own getSheet reports, after that
               // sheet is selected.
               RelatorioActivity.getPlanilha(this.activity).autoSizeColumns(RelatorioActivity.getPlanilha(this.activity).getSheet().getColumns());
            }

            // The spreadsheet is written and closed only after every sheet is filled and sized.
            // Both switches are then unchecked, so the next report starts without a spreadsheet or
            // detailed mode unless they are set again.
            RelatorioActivity.getPlanilha(this.activity).write();
            RelatorioActivity.getPlanilha(this.activity).close();
            RelatorioActivity.getCheckDetalhado(this.activity).setChecked(false);
            RelatorioActivity.getSwitchPlanilhaPeriodo(this.activity).setChecked(false);
         }

         // Runs whether or not a spreadsheet was made. The progress dialog closes, the full text
         // is shown, both period spinners go back to position 0, and the period employee and
         // convenio filters are cleared.
         RelatorioActivity.getProgressDialog(this.activity).dismiss();
         RelatorioActivity atividadeFinal = this.activity;
         RelatorioActivity.mostrarRelatorioDialog(atividadeFinal, atividadeFinal.relatorioTexto.toString());
         RelatorioActivity.getSpinnerFuncionariosSemanal(this.activity).setSelection(0);
         RelatorioActivity.getSpinnerConveniosSemanal(this.activity).setSelection(0);
         RelatorioActivity.limparFuncionarioPeriodo(this.activity);
         RelatorioActivity.limparConvenioPeriodo(this.activity);
         if (RelatorioActivity.getSwitchImprimirSemanal(this.activity).isChecked()) {
            try {
               // The print switch is cleared only when the export succeeds. On IOException it
               // stays checked, the stack trace is printed and the user is told.
               FileExport.exportText(this.activity.relatorioTexto.toString());
               RelatorioActivity.getSwitchImprimirSemanal(this.activity).setChecked(false);
            } catch (IOException e) {
               e.printStackTrace();
               Toast.makeText(this.activity, "Não foi possível imprimir o relatório", Toast.LENGTH_LONG).show();
            }
         }

         // Service counters are reset for the next report
         Iterator servicosReset = RelatorioActivity.getNomesFuncionarios(this.activity).iterator();

         while(servicosReset.hasNext()) {
            // Only the service counts are zeroed. The other totals this method reads are not reset
            // anywhere in this class.
            ServiceCount servico = (ServiceCount)servicosReset.next();
            servico.setCount(0);
         }
      }
   }

   /**
    * On a cancelled or failed read, the dialog is closed and a toast is shown. No day line or
    * summary is written, so if this was the last day, the report dialog is not opened from this
    * listener.
    */
   @Override
   public void onCancelled(DatabaseError error) {
      RelatorioActivity.getProgressDialog(this.activity).dismiss();
      Toast.makeText(this.activity, "Erro ao carregar os dados do relatório", Toast.LENGTH_LONG).show();
   }

   /**
    * Stores the screen and both dates. Nothing is read or written until Firebase delivers the
    * snapshot.
    */
   public ReportWriter(RelatorioActivity activity, String date, String lastDate) {
      this.activity = activity;
      this.date = date;
      this.lastDate = lastDate;
   }
}
