/*
 * Turns a database snapshot of vehicle records into one employee's daily report. onDataChange
 * keeps only the records that match the selected employee name or commission id. In one pass it
 * adds up totals per payment form and per vehicle size, the commission base, the service counts
 * and the costs, and writes one spreadsheet row per kept record when the spreadsheet switch is on.
 * After the loop it builds the category, employee, service, product and summary sections three
 * times over: in the on-screen text, in the accent-free summary text and, optionally, in extra
 * sheets. Row, column, sheet index, cost totals, somaParcial, the selected commission and the
 * service counters live on the activity and change only through its static accessors, so the order
 * of those calls decides where every cell lands. It ends by showing the text, resetting the
 * selectors, optionally writing header and summary through FileExport, and zeroing the service
 * counters.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.carro.dto.CarroDTO;
import app.config.AppState;
import app.config.FileExport;
import app.config.ProductCount;
import app.config.ReceiptPrinter;
import app.config.ReportExporter;
import app.config.ServiceCount;
import app.format.DateUtils;
import app.format.FormatAppender;
import app.format.PromotionConfig;
import app.util.StringBuilderUtils;
import app.format.ToStringHelper;
import app.settings.AppSettings;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import android.widget.Toast;
import app.sheet.CellWriter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Builds the daily report for the selected employee from a snapshot of vehicle records. It
 * produces on-screen text and, depending on the switches, a spreadsheet and a summary file.
 * Running state such as row, column, sheet index and cost totals lives on the activity.
 */
public final class EmployeeDailyReportGenerator implements ValueEventListener {
   /**
    * Set once by the constructor. Every widget, switch, counter and the spreadsheet exporter used
    * below is reached through RelatorioActivity's static accessors with this reference, so the
    * generator itself holds no report state between runs.
    */
   public final RelatorioActivity activity;

   /**
    * On cancellation no report is built: the progress dialog is closed and the error is shown.
    */
   @Override
   public final void onCancelled(DatabaseError error) {
      // No accumulator, row, column or sheet counter is touched on this path, so they keep
      // whatever values the previous run left. The next successful run clears the cost totals and
      // the column itself.
      RelatorioActivity.getProgressDialog(this.activity).dismiss();
      Toast.makeText(this.activity, "Erro ao carregar os dados do relatório", Toast.LENGTH_LONG).show();
   }

   /**
    * Builds the whole report synchronously from the snapshot. The per-payment and per-size totals
    * are locals and start at zero on every call. Costs, positions and commission data are activity
    * state. The phases must keep their order: reset, header, per-record loop, category, employee,
    * service and product sections, somaParcial, resumo, sheet export, display, selector reset,
    * file output and counter reset. Later phases read values that earlier phases leave on the
    * activity.
    */
   @Override
   public final void onDataChange(DataSnapshot snapshot) {
      // Per-size revenue sums. Each one adds getValorRecebido, not getValorTotal, of kept records
      // whose size text matches exactly. Together with the pickup, intermediate and moto sums they
      // are the only revenue that reaches somaParcial and the printed total.
      double totalServicoPequenoDouble = 0.0D;
      double totalServicoGrandeDouble = 0.0D;
      // Grows only when mostrarDesconto is on and the discount is positive. With the setting off
      // it stays 0.0, even though the DESCONTO sheet column still shows each discount.
      double totalDescontoDouble = 0.0D;
      // One running double per payment form. All are filled by the payment branch after the text
      // blocks, from getValorRecebido, and read only in the two resumo sections and the summary
      // sheet.
      double totalPixInt = 0.0D;
      double totalEspecieInt = 0.0D;
      double totalDebitoInt = 0.0D;
      double totalCreditoInt = 0.0D;
      double totalEspecieCreditoInt = 0.0D;
      double totalTransferenciaInt = 0.0D;
      double totalBoletoInt = 0.0D;
      double totalChequeInt = 0.0D;
      double totalPicPayInt = 0.0D;
      double totalMercadoPagoInt = 0.0D;
      double totalTicketLogInt = 0.0D;
      double totalOutrasInt = 0.0D;
      double totalPickupDouble = 0.0D;
      double totalIntermediarioDouble = 0.0D;
      double totalMotoDouble = 0.0D;
      // These activity-held accumulators are cleared before each run because the add* calls in the
      // loop add onto their current values.
      RelatorioActivity.setSomaParcial(this.activity, 0.0D);
      RelatorioActivity.resetTotalCustoProdutos(this.activity);
      RelatorioActivity.resetTotalAcumuladoCusto(this.activity);
      // The column is cleared before the header so the first nextColunaAtual call starts from the
      // same column as the per-row reset in the loop. Row and sheet index are not reset here. The
      // first sheet therefore uses getLinhaAtual and getContadorTabelas as they stand on entry.
      RelatorioActivity.resetColunaAtual(this.activity);
      // The header is shared. The detailed text is shown on screen, and the summary text, without
      // accents, is written to the file.
      StringBuilder detalhesRelatorioDiario = new StringBuilder();
      StringBuilder detalhesRelatorioResumido = new StringBuilder();
      StringBuilder cabecalhoRelatorio = new StringBuilder();
      // The same dialog stays open through the whole computation. It is closed only just before
      // the report dialog is shown.
      RelatorioActivity.getProgressDialog(this.activity).setMessage("Processando...");
      // Per-size vehicle counts, paired one to one with the size revenue sums. A positive count is
      // the only thing that prints a category block and, together with the others, creates the
      // category sheet.
      int qtdMoto = 0;
      int qtdPickup = 0;
      int qtdIntermediario = 0;
      int qtdServicoPequeno = 0;
      int qtdServicoGrande = 0;
      // Counts every kept record, whatever its size, and serves as the divisor of the ticket médio
      // in the detailed text, the summary text and the summary sheet.
      int qtdVeiculoSaido = 0;
      // Counted in both text modes. It only controls the "agendados" lines of the resumo and the
      // matching sheet row.
      int qtdAgendado = 0;
      int qtdDescontoConcedido = 0;
      // The time uses dashes and feeds both the header text and the spreadsheet file name.
      String horaAtual = DateUtils.formatarData("HH-mm-ss", new Date());
      // The header is built once. It is shown in front of the detailed text on screen and is also
      // written to file on its own, separately from the summary text.
      cabecalhoRelatorio.append("\n*****************************");
      cabecalhoRelatorio.append("\n****** Relatorio Diario *****");
      // getFuncionarioSelecionado is read here and again in the filter and the file name. It stays
      // valid until limparFuncionarioSelecionado near the end.
      cabecalhoRelatorio.append("\n** Funcionario: ").append(RelatorioActivity.getFuncionarioSelecionado(this.activity)).append(" **");
      // The date in the header, file name and sheet is the button's label text as shown, not a
      // parsed date, so it reads exactly as the user sees it.
      cabecalhoRelatorio.append("\n***** Data: ").append(RelatorioActivity.getBtnDataDiario(this.activity).getText().toString()).append(" *****");
      cabecalhoRelatorio.append("\n****** Hora: ").append(horaAtual).append(" *******");
      // The spreadsheet starts with a title row, then a row with the report name, employee, date
      // and time, then the column headers.
      if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
         // The file name joins the employee, the date button text and the dash-separated time with
         // " - ", so two runs within the same second for the same employee and date produce the
         // same name.
         String fileNamePlanilhaDiario = new StringBuilder("Relatório diário-Funcionario ").append(RelatorioActivity.getFuncionarioSelecionado(this.activity)).append(" - ").append(RelatorioActivity.getBtnDataDiario(this.activity).getText().toString()).append(" - ").append(horaAtual).toString();
         // A new exporter replaces any previous one on the activity, so each export run writes its
         // own file. Every later getPlanilha call in this run returns this instance.
         RelatorioActivity.setPlanilha(this.activity, new ReportExporter(fileNamePlanilhaDiario, this.activity));
         RelatorioActivity.getPlanilha(this.activity).createWriter();
         // The first sheet is named with the accented "Funcionário", while the file name uses
         // "Funcionario". Its index is the current getContadorTabelas value, with no increment,
         // unlike every later sheet.
         RelatorioActivity.getPlanilha(this.activity).createSheet(new StringBuilder("Relatório diário-Funcionário ").append(RelatorioActivity.getFuncionarioSelecionado(this.activity)).toString(), RelatorioActivity.getContadorTabelas(this.activity));
         // Layout example with getLinhaAtual at L on entry: establishment name at row L, report
         // details at L+1, column headers at L+2, and the first vehicle row at L+3.
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), AppSettings.establishmentName);
         RelatorioActivity.nextLinhaAtual(this.activity);
         // The details row uses fixed columns 0 to 5 rather than the column counter, so the
         // counter is still at its reset value when the column headers start.
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Relatório");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Diário");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(2, RelatorioActivity.getLinhaAtual(this.activity), "funcionário");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(3, RelatorioActivity.getLinhaAtual(this.activity), RelatorioActivity.getFuncionarioSelecionado(this.activity));
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(4, RelatorioActivity.getLinhaAtual(this.activity), RelatorioActivity.getBtnDataDiario(this.activity).getText().toString());
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(5, RelatorioActivity.getLinhaAtual(this.activity), horaAtual);
         RelatorioActivity.nextLinhaAtual(this.activity);
         // With every optional setting off the header has 14 columns: PLACA, NÚMERO ACESSOS and
         // SERVIÇO(S), then the 11 fixed ones from DATA ENTRADA to FUNC SERVIÇO. Turning on all
         // optional settings (produtos, km, horas, the three model columns and the two
         // service-time columns) brings it to 22.
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "PLACA");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "NÚMERO ACESSOS");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "SERVIÇO(S)");
         // Conditional headers are written at getColunaAtual and then advanced, which consumes
         // exactly one column, the same as the unconditional headers.
         if (AppState.usarProdutos) {
            // This flag comes from AppState, while the other column switches come from
            // AppSettings. The row side checks the same AppState flag, and the two must stay in
            // step.
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "PRODUTOS");
            RelatorioActivity.nextColunaAtual(this.activity);
         }

         if (AppSettings.kmPercorridosAtivo) {
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "KM PERCORRIDOS");
            RelatorioActivity.nextColunaAtual(this.activity);
         }

         if (AppSettings.horasTrabalhadasAtivo) {
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "HORAS TRABALHADAS");
            RelatorioActivity.nextColunaAtual(this.activity);
         }

         // These eleven columns are always present and sit between the optional km/hours columns
         // and the optional model columns. The row writer fills them in the same order.
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "DATA ENTRADA");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "HORA ENTRADA");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "DATA SAÍDA");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "HORA SAÍDA");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "PERMANÊNCIA");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "CANCELADO");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "TOTAL");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "DESCONTO");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "FORMA PGTO");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "AGENDADO");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "FUNC SERVIÇO");
         // Model, colour and size take three columns. Size also appears in the text, but in the
         // sheet it appears only in this optional column.
         if (AppSettings.showModel) {
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "MODELO");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "COR");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "TAMANHO");
         }

         // Start and end take two columns and come last in the header. The row side writes them
         // last as well.
         if (AppSettings.exibirTempoServico) {
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "INÍCIO SERVIÇO");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "FIM SERVIÇO");
         }
      }

      // Records are processed in snapshot order, which is also the row order in the spreadsheet.
      Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();

      // Each pass either skips a record entirely through the filter or runs every block below for
      // it: texts, totals, costs, sheet row, commission and service counts.
      while (iterator.hasNext()) {
         DataSnapshot carroSnapshot = iterator.next();
         // Every later read in this iteration goes through this mapped object. Nothing else from
         // the child snapshot is used.
         CarroDTO carro = carroSnapshot.getValue(CarroDTO.class);
         String funcionarioServico = carro.getFuncionarioServico();
         // Null employee name and id become "" so the equals calls in the filter cannot throw. An
         // empty id then acts as a wildcard: the record is kept when the name matches the selected
         // employee, whatever id the selection holds.
         if (funcionarioServico == null) {
            funcionarioServico = "";
         }

         String idFuncionarioServico = carro.getIdFuncionarioServico();
         if (idFuncionarioServico == null) {
            idFuncionarioServico = "";
         }

         // Only vehicles handled by the selected employee that were not cancelled
         if (!((funcionarioServico.equals(RelatorioActivity.getFuncionarioSelecionado(this.activity)) && (idFuncionarioServico.equals(RelatorioActivity.getComissaoSelecionada(this.activity).getId()) || idFuncionarioServico.isEmpty()) || idFuncionarioServico.equals(RelatorioActivity.getComissaoSelecionada(this.activity).getId())) && (!carro.getPermanencia().equals("00:00:00") || carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() != 0.0D))) {
            // The record is kept if its id equals the selected id, or if the name matches and the
            // id matches or is empty. It must also have non-zero permanence or a non-zero received
            // value. Skipped records add nothing to any total, count, sheet row or commission. A
            // null permanência makes the filter throw.
            continue;
         }

         // Both the entry time (diaEntrada) and the entry date (dataEntradaFormatada) come from
         // this one parsed Date, so the text and the sheet always agree on them.
         Date dataEntrada = DateUtils.parseData(carro.getDataEntrada());
         String diaEntrada = DateUtils.formatarData("HH:mm:ss", dataEntrada);
         String dataEntradaFormatada = DateUtils.formatarData("dd/MM/yyyy", dataEntrada);
         // The exit string is sliced by position: characters 0–9 are taken as the date and
         // everything from index 13 as the time, leaving three separator characters between. A
         // value shorter than 13 characters throws StringIndexOutOfBoundsException, and a null one
         // throws NullPointerException.
         String diaSaida = carro.getDataSaida().substring(13);
         String dataSaida = carro.getDataSaida().substring(0, 10);
         // The simplified box suppresses all per-vehicle text, but the payment totals, size
         // counts, costs, sheet rows, commission and service counts after this block are still
         // computed.
         // Products, scheduled vehicles and discounts are counted in both modes.
         if (carro.getProdutosSelecionados() != null && !carro.getProdutosSelecionados().isEmpty()) {
            // Null and empty product strings are skipped, so agruparContagens only ever receives
            // non-empty text.
            RelatorioActivity.agruparContagens(this.activity, carro.getProdutosSelecionados(), RelatorioActivity.getHistoricoEntradas(this.activity));
         }

         if (carro.isAgendado()) {
            ++qtdAgendado;
         }

         // Example with the setting on and discounts 5.00 and 2.50 on two kept records:
         // qtdDescontoConcedido is 2 and totalDescontoDouble is 7.50. These feed the resumo lines
         // of both texts and the summary sheet rows.
         if (AppSettings.mostrarDesconto && carro.getDesconto() > 0.0D) {
            ++qtdDescontoConcedido;
            totalDescontoDouble += carro.getDesconto();
         }

         // Each vehicle's summary-file lines are also built only inside this block. With the
         // simplified box checked, the file text therefore has no per-vehicle lines either, and
         // only the sections after the loop reach it.
         if (!RelatorioActivity.getCheckSimplificado(this.activity).isChecked()) {
            detalhesRelatorioDiario.append("\n----------------------");
            detalhesRelatorioDiario.append("\nPlaca: ").append(carro.getPlaca());
            detalhesRelatorioDiario.append("\nVeículo: ").append(carro.getTamanho());
            // The four pieces are appended in order, so entry and exit times sit on consecutive
            // lines. The exit time is the sliced text, not a reformatted date.
            StringBuilderUtils.appendAll(detalhesRelatorioDiario, "\nHora Entrada: ", diaEntrada, "\nHora Saída: ", diaSaida);
            detalhesRelatorioDiario.append("\nPermanência: ").append(carro.getPermanencia());
            if (carro.getProdutosSelecionados() != null && !carro.getProdutosSelecionados().isEmpty()) {
               // Products are grouped into getHistoricoEntradas before this block, in both modes. The
               // product section near the end lists whatever that list holds, and it is not cleared
               // in this method.
               detalhesRelatorioDiario.append("\nProdutos: " + carro.getProdutosSelecionados());
            }

            // The text shows km only when positive, but the sheet column is written for every row
            // while the setting is on.
            if (AppSettings.kmPercorridosAtivo && carro.getKmPercorridos() > 0.0D) {
               detalhesRelatorioDiario.append(new StringBuilder("\nKm percorridos: ").append(carro.getKmPercorridos()).toString());
            }

            if (AppSettings.horasTrabalhadasAtivo && carro.getHorasTrabalhadas() > 0) {
               detalhesRelatorioDiario.append(new StringBuilder("\nHoras trabalhadas: ").append(carro.getHorasTrabalhadas()).toString());
            }

            // The end time is printed only together with a non-empty start time.
            if (AppSettings.exibirTempoServico && carro.getInicioServico() != null && !carro.getInicioServico().equals("")) {
               // The start time is printed with its label. The end time follows on its own line
               // only when it is also non-empty.
               detalhesRelatorioDiario.append("\nInício do serviço: ").append(carro.getInicioServico());
               if (carro.getFimServico() != null && !carro.getFimServico().equals("")) {
                  detalhesRelatorioDiario.append("\nConclusão do serviço: ").append(carro.getFimServico());
               }
            }

            // qtdAgendado is incremented before this block, in both modes; only this text line is
            // limited to detailed mode.
            if (carro.isAgendado()) {
               detalhesRelatorioDiario.append("\nAgendado: Sim");
            }

            // The services string is printed unchanged. The service counters after the loop are
            // matched against this same string.
            detalhesRelatorioDiario.append("\nServiços: ").append(carro.getServicos());
            // Amounts are formatted with getLocale, so the decimal separator follows that locale
            // in every text line and sheet cell.
            detalhesRelatorioDiario.append("\nValor cobrado: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getValorTotal()));
            if (AppSettings.mostrarDesconto && carro.getDesconto() > 0.0D) {
               detalhesRelatorioDiario.append("\nValor desconto: R$ ");
               // appendFormatted receives the discount and the label that follows it together. The
               // next statement then completes that label with the received value, so discount and
               // received value end up on consecutive lines.
               FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{carro.getDesconto()}, detalhesRelatorioDiario, "\nValor recebido: R$ ");
               detalhesRelatorioDiario.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getValorRecebido()));
               // The discount count and total are updated before this block, in both modes, with
               // the discount setting on and a positive discount.
            } else {
               detalhesRelatorioDiario.append("\nValor recebido: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getValorRecebido()));
            }

            // Permanence is compared as the exact text "00:00:00". Any other spelling of a zero
            // stay is treated as a normal visit in these labels, in the filter and in the sheet.
            if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() == 0.0D) {
               detalhesRelatorioDiario.append("\nVeículo cancelado");
            } else if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() > 0.0D) {
               detalhesRelatorioDiario.append("\nBaixa por administrador");
            }

            // Employee names are printed only when both entry and exit names are present. Equal
            // names collapse into one line.
            if (carro.getFuncionarioEntrada() != null && carro.getFuncionarioSaida() != null) {
               // The names are compared exactly, so names that differ only in case or spacing
               // print as separate entry and exit lines.
               if (carro.getFuncionarioEntrada().equals(carro.getFuncionarioSaida())) {
                  detalhesRelatorioDiario.append("\nFunc Ent/Sai: ").append(carro.getFuncionarioEntrada());
               } else {
                  detalhesRelatorioDiario.append("\nFunc Ent: ").append(carro.getFuncionarioEntrada());
                  detalhesRelatorioDiario.append("\nFunc Saí: ").append(carro.getFuncionarioSaida());
               }
            }

            // When the setting is on, a null service employee still prints the bare label, so the
            // field appears for every vehicle.
            if (AppSettings.showServiceEmployee) {
               if (carro.getFuncionarioServico() != null) {
                  detalhesRelatorioDiario.append("\nFunc Servico: ").append(carro.getFuncionarioServico());
               } else {
                  detalhesRelatorioDiario.append("\nFunc Servico: ");
               }
            }

            detalhesRelatorioResumido.append("\n-----------------------------------------");
            // Summary labels are padded to 13 characters before the value: "Placa:" plus 7 spaces,
            // "Entrada:" plus 5, "Permanencia:" plus 1, "Servico(s):" plus 2. Values therefore
            // start in the same column. New labels should keep that width.
            detalhesRelatorioResumido.append("\nPlaca:       ").append(carro.getPlaca());
            detalhesRelatorioResumido.append("  Veiculo:   ").append(carro.getTamanho());
            // The entry time is formatted again from the same Date, so it matches diaEntrada in
            // the detailed text.
            detalhesRelatorioResumido.append("\nEntrada:     ").append(DateUtils.formatarData("HH:mm:ss", dataEntrada)).append("  Saida:     ").append(diaSaida);
            detalhesRelatorioResumido.append("\nPermanencia: ").append(carro.getPermanencia());
            // The summary text is written without accents and with "RS" instead of "R$": fixed
            // labels are typed that way and free text goes through removeAccents. New summary
            // lines should follow the same rule.
            if (carro.getProdutosSelecionados() != null && !carro.getProdutosSelecionados().isEmpty()) {
               // removeAccents is applied to every free-text value in the summary: products,
               // services, names and the commission holder.
               detalhesRelatorioResumido.append(new StringBuilder("\nProdutos: ").append(ReceiptPrinter.removeAccents(carro.getProdutosSelecionados())).toString());
            }

            if (AppSettings.kmPercorridosAtivo && carro.getKmPercorridos() > 0.0D) {
               detalhesRelatorioResumido.append(new StringBuilder("\nKm percorridos: ").append(carro.getKmPercorridos()).toString());
            }

            if (AppSettings.horasTrabalhadasAtivo && carro.getHorasTrabalhadas() > 0) {
               detalhesRelatorioResumido.append(new StringBuilder("\nHoras trabalhadas: ").append(carro.getHorasTrabalhadas()).toString());
            }

            // With the service setting on, the payment goes on its own line after the service
            // times. Otherwise it is appended to the permanence line with shorter padding. An
            // unmatched payment form writes nothing in either layout.
            if (AppSettings.exibirTempoServico) {
               if (carro.getInicioServico() != null && !carro.getInicioServico().equals("")) {
                  detalhesRelatorioResumido.append("\nIni servico: ").append(carro.getInicioServico());
                  if (carro.getFimServico() != null && !carro.getFimServico().equals("")) {
                     detalhesRelatorioResumido.append("  Fim serv:  ").append(carro.getFimServico());
                  }
               }

               // A null payment form prints as cash, which matches the payment totals, where null
               // is also added to the cash total.
               if (carro.getFormaPagamento() == null) {
                  detalhesRelatorioResumido.append("\nPgto:        Em especie");
               } else if (!carro.getFormaPagamento().equals("Dinheiro") && !carro.getFormaPagamento().equals("Dinheiro")) {
                  // The negated test sends both "Cartão" and "Crédito" to the else branch, which
                  // prints Credito. Every other form falls through the chain of exact matches.
                  if (!carro.getFormaPagamento().equals("Cartão") && !carro.getFormaPagamento().equals("Crédito")) {
                     if (carro.getFormaPagamento().equals("Débito")) {
                        detalhesRelatorioResumido.append("\nPgto:        Debito");
                     } else if (carro.getFormaPagamento().equals("PIX")) {
                        detalhesRelatorioResumido.append("\nPgto:        PIX");
                     } else if (carro.getFormaPagamento().equals("Em espécie + Crédito")) {
                        detalhesRelatorioResumido.append("\nPgto:        Em especie + Credito");
                     } else if (carro.getFormaPagamento().equals("Transferência")) {
                        detalhesRelatorioResumido.append("\nPgto:        Transferencia");
                     } else if (carro.getFormaPagamento().equals("Cheque")) {
                        detalhesRelatorioResumido.append("\nPgto:        Cheque");
                     } else if (carro.getFormaPagamento().equals("PicPay")) {
                        detalhesRelatorioResumido.append("\nPgto:        PicPay");
                     } else if (carro.getFormaPagamento().equals("Mercado Pago")) {
                        detalhesRelatorioResumido.append("\nPgto:        Mercado Pago");
                     } else if (carro.getFormaPagamento().equals("Outras opções de pagamento")) {
                        detalhesRelatorioResumido.append("\nPgto: Outras opçoes de pagamento");
                     }
                  } else {
                     detalhesRelatorioResumido.append("\nPgto:        Credito");
                  }
               } else {
                  detalhesRelatorioResumido.append("\nPgto:        Em especie");
               }
            } else if (carro.getFormaPagamento() == null) {
               detalhesRelatorioResumido.append("  Pgto:    Em especie");
            } else if (!carro.getFormaPagamento().equals("Dinheiro") && !carro.getFormaPagamento().equals("Dinheiro")) {
               if (!carro.getFormaPagamento().equals("Cartão") && !carro.getFormaPagamento().equals("Crédito")) {
                  if (carro.getFormaPagamento().equals("Débito")) {
                     detalhesRelatorioResumido.append("  Pgto:    Debito");
                  } else if (carro.getFormaPagamento().equals("PIX")) {
                     detalhesRelatorioResumido.append("  Pgto:    PIX");
                  } else if (carro.getFormaPagamento().equals("Em espécie + Crédito")) {
                     detalhesRelatorioResumido.append("  Pgto:    Em especie + Credito");
                  } else if (carro.getFormaPagamento().equals("Transferência")) {
                     detalhesRelatorioResumido.append("  Pgto:    Transferencia");
                  } else if (carro.getFormaPagamento().equals("Cheque")) {
                     detalhesRelatorioResumido.append("  Pgto:    Cheque");
                  } else if (carro.getFormaPagamento().equals("PicPay")) {
                     detalhesRelatorioResumido.append("  Pgto:    PicPay");
                  } else if (carro.getFormaPagamento().equals("Mercado Pago")) {
                     detalhesRelatorioResumido.append("  Pgto:    Mercado Pago");
                  } else if (carro.getFormaPagamento().equals("Outras opções de pagamento")) {
                     // In this layout "Outras opções de pagamento" is the one form that starts its
                     // own line, so it does not continue the permanence line.
                     detalhesRelatorioResumido.append("\nPgto: Outras opcoes de pagamento");
                  }
               } else {
                  detalhesRelatorioResumido.append("  Pgto:    Credito");
               }
            } else {
               detalhesRelatorioResumido.append("  Pgto:    Em especie");
            }

            // These labels use plain text with arrows so they stand out in the unaccented summary.
            // The conditions are the same ones the detailed text uses.
            if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() == 0.0D) {
               detalhesRelatorioResumido.append("\n  ->    Veiculo cancelado    <-");
            } else if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() > 0.0D) {
               detalhesRelatorioResumido.append("\n  -> Baixa por administrador <-");
            }

            if (carro.isAgendado()) {
               detalhesRelatorioResumido.append("\nAgendado:    SIM");
            }

            // "Valor cob:" plus 3 spaces keeps the same 13-character label width as the lines
            // above. The received value that follows shares the padding rule described below.
            detalhesRelatorioResumido.append("\nValor cob:   RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getValorTotal()));
            if (AppSettings.mostrarDesconto && carro.getDesconto() > 0.0D) {
               // The padding keeps the second column aligned by the width of the charged value:
               // under 10 gets three spaces, under 100 two, otherwise one. Example: "9.50" + 3 =
               // 7, "45.00" + 2 = 7, "150.00" + 1 = 7 characters. Values of 1000 or more push the
               // column one place right.
               if (carro.getValorTotal() < 10.0D) {
                  detalhesRelatorioResumido.append("   Valor des: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getDesconto()));
               } else if (carro.getValorTotal() < 100.0D) {
                  detalhesRelatorioResumido.append("  Valor des: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getDesconto()));
               } else {
                  detalhesRelatorioResumido.append(" Valor des: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getDesconto()));
               }

               // With a discount, the received value moves to its own line under the charged value
               // and uses the same 13-character label width.
               detalhesRelatorioResumido.append("\nValor rec:   RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getValorRecebido()));
            } else if (carro.getValorTotal() < 10.0D) {
               detalhesRelatorioResumido.append("   Valor rec: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getValorRecebido()));
            } else if (carro.getValorTotal() < 100.0D) {
               detalhesRelatorioResumido.append("  Valor rec: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getValorRecebido()));
            } else {
               detalhesRelatorioResumido.append(" Valor rec: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getValorRecebido()));
            }

            // Services are printed without accents here, while the service counters after the loop
            // compare against the original accented string.
            detalhesRelatorioResumido.append("\nServico(s):  ").append(ReceiptPrinter.removeAccents(carro.getServicos()));
            // Same rule as the detailed text: both names must be present, and equal names collapse
            // into one line. Only accents are removed.
            if (carro.getFuncionarioEntrada() != null && carro.getFuncionarioSaida() != null) {
               if (carro.getFuncionarioEntrada().equals(carro.getFuncionarioSaida())) {
                  detalhesRelatorioResumido.append("\nFunc Ent/Sai: ").append(ReceiptPrinter.removeAccents(carro.getFuncionarioEntrada()));
               } else {
                  detalhesRelatorioResumido.append("\nFunc Ent: ").append(ReceiptPrinter.removeAccents(carro.getFuncionarioEntrada()));
                  detalhesRelatorioResumido.append("\nFunc Sai: ").append(ReceiptPrinter.removeAccents(carro.getFuncionarioSaida()));
               }
            }

            // Mirrors the detailed text. With the setting on and a null service employee, only the
            // bare label is written.
            if (AppSettings.showServiceEmployee) {
               if (carro.getFuncionarioServico() != null) {
                  detalhesRelatorioResumido.append("\nFunc Servico: ").append(ReceiptPrinter.removeAccents(carro.getFuncionarioServico()));
               } else {
                  detalhesRelatorioResumido.append("\nFunc Servico: ");
               }
            }

            // The promotion applies from the access after the minimum, since the test is strictly
            // greater. With a minimum of 5, the 6th access onward shows it. It only adds text and
            // changes no amount.
            if (PromotionConfig.ativa && carro.getNumeroAcessos() > PromotionConfig.minAccesses) {
               detalhesRelatorioDiario.append("\nPromoção: ").append(PromotionConfig.PROMOTION_REWARD).append(" gratuito(a)");
               detalhesRelatorioResumido.append("\nPromocao: ").append(PromotionConfig.PROMOTION_REWARD).append(" gratuito(a)");
            }

            // In the on-screen text the payment line comes last in each vehicle's block, after the
            // promotion line. In the summary it comes earlier, with the permanence or service-time
            // lines.
            if (carro.getFormaPagamento() == null) {
               detalhesRelatorioDiario.append("\nPagamento: Em espécie");
            } else if (!carro.getFormaPagamento().equals("Dinheiro") && !carro.getFormaPagamento().equals("Dinheiro")) {
               if (!carro.getFormaPagamento().equals("Cartão") && !carro.getFormaPagamento().equals("Crédito")) {
                  if (carro.getFormaPagamento().equals("Débito")) {
                     detalhesRelatorioDiario.append("\nPagamento: Débito");
                  } else if (carro.getFormaPagamento().equals("PIX")) {
                     detalhesRelatorioDiario.append("\nPagamento: PIX");
                  } else if (carro.getFormaPagamento().equals("Em espécie + Crédito")) {
                     detalhesRelatorioDiario.append("\nPagamento: Em espécie + Crédito");
                  } else if (carro.getFormaPagamento().equals("Transferência")) {
                     detalhesRelatorioDiario.append("\nPagamento: Transferência");
                  } else if (carro.getFormaPagamento().equals("Cheque")) {
                     detalhesRelatorioDiario.append("\nPagamento: Cheque");
                  } else if (carro.getFormaPagamento().equals("PicPay")) {
                     detalhesRelatorioDiario.append("\nPagamento: PicPay");
                  } else if (carro.getFormaPagamento().equals("Mercado Pago")) {
                     detalhesRelatorioDiario.append("\nPagamento: Mercado Pago");
                  } else if (carro.getFormaPagamento().equals("Outras opções de pagamento")) {
                     detalhesRelatorioDiario.append("\nPagamento: Outras opções de pagamento");
                  }
               } else {
                  // Both "Cartão" and "Crédito" print "Cartão de crédito" here, matching the
                  // single credit total they feed.
                  detalhesRelatorioDiario.append("\nPagamento: Cartão de crédito");
               }
            } else {
               detalhesRelatorioDiario.append("\nPagamento: Em espécie");
            }
         }

         // Null and "Dinheiro" both go to cash, and "Cartão" and "Crédito" both go to credit. A
         // payment form matching none of the strings adds to no total, so the payment totals can
         // sum to less than the received values.
         if (carro.getFormaPagamento() == null) {
            totalEspecieInt += carro.getValorRecebido();
         } else if (!carro.getFormaPagamento().equals("Dinheiro") && !carro.getFormaPagamento().equals("Dinheiro")) {
            if (!carro.getFormaPagamento().equals("Cartão") && !carro.getFormaPagamento().equals("Crédito")) {
               if (carro.getFormaPagamento().equals("Débito")) {
                  totalDebitoInt += carro.getValorRecebido();
               } else if (carro.getFormaPagamento().equals("Em espécie + Crédito")) {
                  totalEspecieCreditoInt += carro.getValorRecebido();
               } else if (carro.getFormaPagamento().equals("Transferência")) {
                  totalTransferenciaInt += carro.getValorRecebido();
               } else if (carro.getFormaPagamento().equals("PIX")) {
                  totalPixInt += carro.getValorRecebido();
               } else if (carro.getFormaPagamento().equals("Boleto")) {
                  totalBoletoInt += carro.getValorRecebido();
               } else if (carro.getFormaPagamento().equals("Cheque")) {
                  totalChequeInt += carro.getValorRecebido();
               } else if (carro.getFormaPagamento().equals("PicPay")) {
                  totalPicPayInt += carro.getValorRecebido();
               } else if (carro.getFormaPagamento().equals("Mercado Pago")) {
                  totalMercadoPagoInt += carro.getValorRecebido();
               } else if (carro.getFormaPagamento().equals("Ticket Log")) {
                  totalTicketLogInt += carro.getValorRecebido();
               } else if (carro.getFormaPagamento().equals("Outras opções de pagamento")) {
                  totalOutrasInt += carro.getValorRecebido();
               }
            } else {
               totalCreditoInt += carro.getValorRecebido();
            }
         } else {
            totalEspecieInt += carro.getValorRecebido();
         }

         // Every record reaching this point already passed the same permanence/value test in the
         // filter, so every vehicle kept by the filter is counted here and its costs are added.
         if (!carro.getPermanencia().equals("00:00:00") || carro.getValorRecebido() != 0.0D) {
            ++qtdVeiculoSaido;
            // Sizes are matched exactly and case-sensitively. Any other value goes to default: it
            // is counted in qtdVeiculoSaido and in the costs below, but in no category and
            // therefore not in somaParcial. A null size throws, because switch on a null String
            // raises NullPointerException.
            switch (carro.getTamanho()) {
            case "Pickup":
               ++qtdPickup;
               // Example: two kept records sized "Pickup" with 40.00 and 55.00 received give
               // qtdPickup 2 and totalPickupDouble 95.00. "pickup" in lower case would fall to
               // default.
               totalPickupDouble += carro.getValorRecebido();
               break;
            case "Intermediario":
               totalIntermediarioDouble += carro.getValorRecebido();
               ++qtdIntermediario;
               break;
            case "Moto":
               ++qtdMoto;
               totalMotoDouble += carro.getValorRecebido();
               break;
            case "Pequeno":
               ++qtdServicoPequeno;
               totalServicoPequenoDouble += carro.getValorRecebido();
               break;
            case "Grande":
               totalServicoGrandeDouble += carro.getValorRecebido();
               ++qtdServicoGrande;
               break;
            default:
               break;
            }

            // These add onto the activity totals cleared at the start of the run. Example: three
            // kept vehicles with service costs 10.00, 15.00 and 25.00 leave getTotalAcumuladoCusto
            // at 50.00, the figure used in the somaParcial example.
            RelatorioActivity.addTotalAcumuladoCusto(this.activity, carro.getCustoEmServicos());
            RelatorioActivity.addTotalCustoProdutos(this.activity, carro.getCustoEmProdutos());
         }

         if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            // The row is advanced before writing, so the first vehicle lands on the row after the
            // column headers, and each later vehicle goes one row further down.
            RelatorioActivity.nextLinhaAtual(this.activity);
            // Clearing the column before each row makes the first nextColunaAtual call return the
            // same column PLACA was written in.
            RelatorioActivity.resetColunaAtual(this.activity);
            // Row cells must be written in the same order, and under the same settings, as the
            // header cells above. Adding or removing a conditional column on one side only shifts
            // every later column.
            RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getPlaca());
            // The accesses column uses getTotalAcessos, turned into text by appending to an empty
            // builder. The promotion test reads getNumeroAcessos instead.
            RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), new StringBuilder("").append(carro.getTotalAcessos()).toString());
            RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getServicos());
            if (AppState.usarProdutos) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getProdutosSelecionados());
            }

            if (AppSettings.kmPercorridosAtivo) {
               // The km and hours cells use writeStyledCell, like the headers, while the
               // surrounding data cells use writeCell. They are written for every row while the
               // settings are on, including zero values.
               RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), new StringBuilder("").append(carro.getKmPercorridos()).toString());
            }

            if (AppSettings.horasTrabalhadasAtivo) {
               RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), new StringBuilder("").append(carro.getHorasTrabalhadas()).toString());
            }

            // The sheet uses the formatted entry date and time. The exit date and time are the two
            // slices of the stored exit text.
            RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), dataEntradaFormatada);
            RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), diaEntrada);
            RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), dataSaida);
            RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), diaSaida);
            RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getPermanencia());
            // This writes at getColunaAtual without advancing. The unconditional nextColunaAtual
            // below then consumes the CANCELADO column whether or not a label was written, so the
            // later cells stay under their headers.
            if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() == 0.0D) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "SIM");
            } else if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() != 0.0D) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "Baixa por administrador");
            }

            RelatorioActivity.nextColunaAtual(this.activity);
            // The TOTAL column holds the received value, not getValorTotal().
            RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getValorRecebido()));
            // The discount follows the same pattern: it is written at the current column, and the
            // unconditional advance after it keeps FORMA PGTO aligned even when there is no
            // discount.
            if (carro.getDesconto() > 0.0D) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", carro.getDesconto()));
            }

            RelatorioActivity.nextColunaAtual(this.activity);
            // The sheet gets the stored payment string unchanged, without the relabelling and
            // merging used in the texts and totals.
            RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getFormaPagamento());
            // The AGENDADO column always gets a value, so it never relies on the
            // write-then-advance pattern.
            if (carro.isAgendado()) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "SIM");
            } else {
               RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "NÃO");
            }

            // The stored service employee is written as is, with accents kept, in both modes.
            RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getFuncionarioServico());
            if (AppSettings.showModel) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getModelo());
               RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getCor());
               RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getTamanho());
            }

            if (AppSettings.exibirTempoServico) {
               // Start and end are written raw for every row while the setting is on, including
               // null or empty values. The text, by contrast, skips empty ones.
               RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getInicioServico());
               RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getFimServico());
            }
         }

         // Commission accrues only when the employee-service setting is on and the record names a
         // non-empty service employee. Each such record adds one to the quantity, whatever the
         // number of services in it.
         if (AppSettings.showServiceEmployee && (!carro.getPermanencia().equals("00:00:00") || carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() != 0.0D) && carro.getFuncionarioServico() != null && !carro.getFuncionarioServico().equals("")) {
            // The discount is subtracted only while the result stays positive. Example: services
            // 80.00, discount 10.00, current base 100.00 passes 170.00. Services 20.00 with
            // discount 30.00 ignores the discount and passes 120.00.
            if (carro.getValorEmServicos() - carro.getDesconto() > 0.0D) {
               // The argument already includes getComissaoAtual(), so what is passed is the
               // running base plus this vehicle's share.
               RelatorioActivity.getComissaoSelecionada(this.activity).acumularComissao(carro.getValorEmServicos() - carro.getDesconto() + RelatorioActivity.getComissaoSelecionada(this.activity).getComissaoAtual());
            } else {
               RelatorioActivity.getComissaoSelecionada(this.activity).acumularComissao(carro.getValorEmServicos() + RelatorioActivity.getComissaoSelecionada(this.activity).getComissaoAtual());
            }

            // Example: 12 records that qualify for commission leave the quantity 12 higher than
            // before the run. Fixed mode then multiplies its value by that quantity.
            RelatorioActivity.getComissaoSelecionada(this.activity).setQuantidade(RelatorioActivity.getComissaoSelecionada(this.activity).getQuantidade() + 1);
         }

         if (!carro.getPermanencia().equals("00:00:00") || carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() != 0.0D) {
            // The ServiceCount entries from getNomesFuncionarios are shared with the services
            // section and the final reset. Their counters therefore grow only here, and only for
            // kept records.
            for (ServiceCount servico : RelatorioActivity.getNomesFuncionarios(this.activity)) {
               // Each service in the list is counted at most once per vehicle, even if its name
               // occurs several times in getServicos(). Both checks must pass.
               if (carro.getServicos().contains(servico.getNome()) && RelatorioActivity.ehOcorrenciaInteira(this.activity, servico.getNome(), carro.getServicos())) {
                  // Example: a vehicle whose services text names two listed services adds one to
                  // each of those two counters and leaves every other entry unchanged.
                  servico.setQuantidade(servico.getQuantidade() + 1);
               }
            }
         }
      }

      // When the setting is off, nothing here sets the commission. getComissao() then returns
      // whatever the selected commission already holds, and that value is still subtracted into
      // somaParcial and printed below.
      if (AppSettings.showServiceEmployee) {
         // Only the exact string "valor fixo" selects the fixed mode; any other type is treated as
         // a percentage. A null type throws.
         if (RelatorioActivity.getComissaoSelecionada(this.activity).getTipo().equals("valor fixo")) {
            // The quantity is widened to double before the multiplication, so fractional fixed
            // values are kept. Example: 2.50 and 4 give 10.00.
            double quantidade = RelatorioActivity.getComissaoSelecionada(this.activity).getQuantidade();
            // Fixed mode pays the value once per counted vehicle. Example: value 5.00 and quantity
            // 12 give 60.00.
            RelatorioActivity.getComissaoSelecionada(this.activity).setComissao(RelatorioActivity.getComissaoSelecionada(this.activity).getValor() * quantidade);
         } else {
            // Percentage mode takes valor as a percent of the accumulated base. Example: value 10
            // and base 500.00 give 50.00.
            RelatorioActivity.getComissaoSelecionada(this.activity).setComissao(RelatorioActivity.getComissaoSelecionada(this.activity).getValor() / 100.0D * RelatorioActivity.getComissaoSelecionada(this.activity).getComissaoAtual());
         }
      }

      // Both texts open the category section even when no size has vehicles. In that case only the
      // heading is printed.
      detalhesRelatorioDiario.append("\n\n=============================");
      detalhesRelatorioResumido.append("\n\n===============================");
      detalhesRelatorioDiario.append("\n=== Arrecadação por categoria ===");
      detalhesRelatorioResumido.append("\n== Arrecadacao por categoria ==");
      // The category sheet is created only when at least one size has vehicles. Every category
      // block below writes only when its own count is positive, so nothing is written without this
      // sheet.
      if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked() && (qtdServicoPequeno > 0 || qtdIntermediario > 0 || qtdServicoGrande > 0 || qtdMoto > 0 || qtdPickup > 0)) {
         // Each new sheet restarts at row 0 and takes the next sheet index, which the autosize
         // loop at the end relies on.
         RelatorioActivity.setLinhaAtual(this.activity, 0);
         RelatorioActivity.nextContadorTabelas(this.activity);
         RelatorioActivity.getPlanilha(this.activity).createSheet("Por categoria", RelatorioActivity.getContadorTabelas(this.activity));
      }

      // Example: qtdMoto 2 and totalMotoDouble 30.00 print "Quantidade: 2" and "Arrecadação: R$
      // 30.00", with the decimal separator set by getLocale, in the detailed text, and the same
      // values with "RS" in the summary.
      if (qtdMoto > 0) {
         detalhesRelatorioDiario.append("\n-----------------------------");
         detalhesRelatorioDiario.append("\n>> Motos");
         detalhesRelatorioDiario.append("\nQuantidade: ").append(qtdMoto);
         detalhesRelatorioDiario.append("\nArrecadação: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalMotoDouble));
         detalhesRelatorioResumido.append("\n-----------------------------");
         detalhesRelatorioResumido.append("\n>> Motos");
         detalhesRelatorioResumido.append("\nQuantidade: ").append(qtdMoto);
         detalhesRelatorioResumido.append("\nArrecadacao: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalMotoDouble));
         if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            // Each category uses three sheet rows: title, labels, values. Starting at row 0: moto
            // title 0, labels 1, values 2, and the next category's title at 3.
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Motos");
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Arrecadação");
            RelatorioActivity.nextLinhaAtual(this.activity);
            // The count goes to column 0 through CellWriter. The revenue, formatted with %.2f and
            // passed along with an "R$ " builder, goes to column 1 of the same row.
            CellWriter.writeNumber("", qtdMoto, RelatorioActivity.getPlanilha(this.activity), 0, RelatorioActivity.getLinhaAtual(this.activity));
            EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalMotoDouble}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
            RelatorioActivity.nextLinhaAtual(this.activity);
         }
      }

      // Same structure as the moto block. Only a positive count prints text or sheet rows, so
      // empty sizes leave no trace.
      if (qtdServicoPequeno > 0) {
         detalhesRelatorioDiario.append("\n-----------------------------");
         detalhesRelatorioDiario.append("\n>> Veículos pequenos");
         detalhesRelatorioDiario.append("\nQuantidade: ").append(qtdServicoPequeno);
         detalhesRelatorioDiario.append("\nArrecadação: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalServicoPequenoDouble));
         detalhesRelatorioResumido.append("\n-----------------------------");
         detalhesRelatorioResumido.append("\n>> Veiculos pequenos");
         detalhesRelatorioResumido.append("\nQuantidade: ").append(qtdServicoPequeno);
         detalhesRelatorioResumido.append("\nArrecadacao: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalServicoPequenoDouble));
         if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Veículos pequenos");
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Arrecadação");
            RelatorioActivity.nextLinhaAtual(this.activity);
            CellWriter.writeNumber("", qtdServicoPequeno, RelatorioActivity.getPlanilha(this.activity), 0, RelatorioActivity.getLinhaAtual(this.activity));
            EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalServicoPequenoDouble}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
            RelatorioActivity.nextLinhaAtual(this.activity);
         }
      }

      // The intermediate block follows the same layout as the small-vehicle block, and it is also
      // written right after the previous block with no blank row.
      if (qtdIntermediario > 0) {
         detalhesRelatorioDiario.append("\n-----------------------------");
         detalhesRelatorioDiario.append("\nVeículos intermediários");
         detalhesRelatorioDiario.append("\nQuantidade: ").append(qtdIntermediario);
         detalhesRelatorioDiario.append("\nArrecadação: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalIntermediarioDouble));
         detalhesRelatorioResumido.append("\n-----------------------------");
         detalhesRelatorioResumido.append("\n>> Veiculos intermediarios");
         detalhesRelatorioResumido.append("\nQuantidade: ").append(qtdIntermediario);
         detalhesRelatorioResumido.append("\nArrecadacao: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalIntermediarioDouble));
         if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Veículos intermediários");
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Arrecadação");
            RelatorioActivity.nextLinhaAtual(this.activity);
            CellWriter.writeNumber("", qtdIntermediario, RelatorioActivity.getPlanilha(this.activity), 0, RelatorioActivity.getLinhaAtual(this.activity));
            EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalIntermediarioDouble}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
            RelatorioActivity.nextLinhaAtual(this.activity);
         }
      }

      if (qtdServicoGrande > 0) {
         detalhesRelatorioDiario.append("\n-----------------------------");
         detalhesRelatorioDiario.append("\nVeículos Grandes");
         detalhesRelatorioDiario.append("\nQuantidade: ").append(qtdServicoGrande);
         detalhesRelatorioDiario.append("\nArrecadação: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalServicoGrandeDouble));
         detalhesRelatorioResumido.append("\n-----------------------------");
         detalhesRelatorioResumido.append("\n>> Veiculos Grandes");
         detalhesRelatorioResumido.append("\nQuantidade: ").append(qtdServicoGrande);
         detalhesRelatorioResumido.append("\nArrecadacao: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalServicoGrandeDouble));
         if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            // This block advances one row before its title, leaving a blank row above it. The
            // moto, small and intermediate blocks do not.
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Veículos grandes");
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Arrecadação");
            RelatorioActivity.nextLinhaAtual(this.activity);
            CellWriter.writeNumber("", qtdServicoGrande, RelatorioActivity.getPlanilha(this.activity), 0, RelatorioActivity.getLinhaAtual(this.activity));
            EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalServicoGrandeDouble}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
            RelatorioActivity.nextLinhaAtual(this.activity);
         }
      }

      // The pickup block is the last category. Its revenue is the final term of the category sum
      // that starts somaParcial.
      if (qtdPickup > 0) {
         detalhesRelatorioDiario.append("\n-----------------------------");
         detalhesRelatorioDiario.append("\n>> Pickups");
         detalhesRelatorioDiario.append("\nQuantidade: ").append(qtdPickup);
         detalhesRelatorioDiario.append("\nArrecadação: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalPickupDouble));
         detalhesRelatorioResumido.append("\n-----------------------------");
         detalhesRelatorioResumido.append("\n>> Pickups");
         detalhesRelatorioResumido.append("\nQuantidade: ").append(qtdPickup);
         detalhesRelatorioResumido.append("\nArrecadacao: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalPickupDouble));
         if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            // Like the large-vehicle block, this advances first and leaves a blank row before the
            // title.
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Pickups");
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Arrecadação");
            RelatorioActivity.nextLinhaAtual(this.activity);
            CellWriter.writeNumber("", qtdPickup, RelatorioActivity.getPlanilha(this.activity), 0, RelatorioActivity.getLinhaAtual(this.activity));
            EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalPickupDouble}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
            RelatorioActivity.nextLinhaAtual(this.activity);
         }
      }

      // The whole employee section, in text and sheet, depends only on this setting, not on
      // whether any record qualified for commission.
      if (AppSettings.showServiceEmployee) {
         detalhesRelatorioDiario.append("\n\n=============================");
         detalhesRelatorioDiario.append("\n========= Funcionário =========");
         detalhesRelatorioResumido.append("\n\n================================");
         detalhesRelatorioResumido.append("\n======== Funcionario ========");
         if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            RelatorioActivity.setLinhaAtual(this.activity, 0);
            RelatorioActivity.nextContadorTabelas(this.activity);
            RelatorioActivity.getPlanilha(this.activity).createSheet("Funcionários", RelatorioActivity.getContadorTabelas(this.activity));
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Funcionários");
            // skipRows is called with 2 between the sheet title and the column headers. The
            // headers are then written at whatever row getLinhaAtual returns.
            ToStringHelper.skipRows(this.activity, 2, this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "FUNCIONÁRIO");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(this.activity), "QUANTIDADE SERVIÇOS");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(2, RelatorioActivity.getLinhaAtual(this.activity), "COMISSÃO");
         }

         // Only the selected commission is listed. Its name and quantity come straight from the
         // commission object, including any quantity left by earlier runs.
         detalhesRelatorioDiario.append("\n\n >> ").append(RelatorioActivity.getComissaoSelecionada(this.activity).getNome());
         detalhesRelatorioDiario.append("\n > Qtd serviço(s): ").append(RelatorioActivity.getComissaoSelecionada(this.activity).getQuantidade());
         detalhesRelatorioResumido.append("\n\n >> ").append(ReceiptPrinter.removeAccents(RelatorioActivity.getComissaoSelecionada(this.activity).getNome()));
         detalhesRelatorioResumido.append("\n > Qtd servico(s): ").append(RelatorioActivity.getComissaoSelecionada(this.activity).getQuantidade());
         // Formatted once so the text, summary and sheet show the same commission string.
         String valorComissao = String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getComissaoSelecionada(this.activity).getComissao());
         detalhesRelatorioDiario.append("\n > Comissão: R$ ").append(valorComissao);
         detalhesRelatorioResumido.append("\n > Comissao: RS " + valorComissao);
         if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            // The single data row goes one row below the column headers. Name, quantity and the
            // pre-formatted commission fill columns 0 to 2.
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), RelatorioActivity.getComissaoSelecionada(this.activity).getNome());
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), new StringBuilder("").append(RelatorioActivity.getComissaoSelecionada(this.activity).getQuantidade()).toString());
            RelatorioActivity.getPlanilha(this.activity).writeCell(2, RelatorioActivity.getLinhaAtual(this.activity), valorComissao);
         }
      }

      // The services section is always printed and, with the switch on, always gets its own sheet,
      // even when no counter is positive.
      detalhesRelatorioDiario.append("\n\n==============================");
      detalhesRelatorioDiario.append("\n=========== Serviços ===========\n");
      detalhesRelatorioResumido.append("\n\n================================");
      detalhesRelatorioResumido.append("\n=========== Servicos ===========\n");
      if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
         RelatorioActivity.setLinhaAtual(this.activity, 0);
         RelatorioActivity.nextContadorTabelas(this.activity);
         // The sheet index is incremented before createSheet, so the autosize loop at the end
         // covers this sheet.
         RelatorioActivity.getPlanilha(this.activity).createSheet("Serviços realizados", RelatorioActivity.getContadorTabelas(this.activity));
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "SERVIÇO");
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(this.activity), "QUANTIDADE");
      }

      // Only services with a positive count are listed.
      for (ServiceCount servico : RelatorioActivity.getNomesFuncionarios(this.activity)) {
         if (servico.getQuantidade() > 0) {
            detalhesRelatorioDiario.append("\n>> ").append(servico.getNome());
            detalhesRelatorioDiario.append("\nQuantidade: ").append(servico.getQuantidade());
            detalhesRelatorioResumido.append("\n>>").append(ReceiptPrinter.removeAccents(servico.getNome()));
            detalhesRelatorioResumido.append("\nQuantidade: ").append(servico.getQuantidade());
            if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
               // Each listed service moves one row down before writing, so the first service lands
               // right below the SERVIÇO/QUANTIDADE header row.
               RelatorioActivity.nextLinhaAtual(this.activity);
               RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), servico.getNome());
               RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), new StringBuilder("").append(servico.getQuantidade()).toString());
            }
         }
      }

      // Service cost is listed in the services section only when positive. With the switch on, it
      // takes the row after the last service on the same sheet.
      if (RelatorioActivity.getTotalAcumuladoCusto(this.activity) > 0.0D) {
         detalhesRelatorioDiario.append("\n\n>> Custo serviços: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(this.activity)));
         detalhesRelatorioResumido.append("\n\n>> Custo servicos: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(this.activity)));
         if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Custo em serviços R$");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(this.activity)));
         }
      }

      // The product section appears only when the grouped list is non-empty. The product cost
      // below is printed with it.
      if (RelatorioActivity.getHistoricoEntradas(this.activity).size() > 0) {
         detalhesRelatorioDiario.append("\n\n=============================");
         detalhesRelatorioResumido.append("\n\n================================");
         detalhesRelatorioDiario.append("\n=== Total de produtos vendidos ===\n");
         detalhesRelatorioResumido.append("\n== Total de produtos vendidos ==\n");
         if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            // The products sheet restarts at row 0 and takes the next index. The title row is
            // followed by a Produto/Quantidade header row.
            RelatorioActivity.setLinhaAtual(this.activity, 0);
            RelatorioActivity.nextContadorTabelas(this.activity);
            RelatorioActivity.getPlanilha(this.activity).createSheet("Produtos vendidos", RelatorioActivity.getContadorTabelas(this.activity));
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Relação: Produtos vendidos x Quantidade");
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Produto");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
         }

         // Every grouped entry is listed, with no positive-quantity filter, in the same order as
         // getHistoricoEntradas.
         for (ProductCount produto : RelatorioActivity.getHistoricoEntradas(this.activity)) {
            detalhesRelatorioDiario.append("\n>> ").append(produto.getNome());
            detalhesRelatorioDiario.append("\nQuantidade: ").append(produto.getQuantidade());
            detalhesRelatorioResumido.append("\n>> ").append(ReceiptPrinter.removeAccents(produto.getNome()));
            detalhesRelatorioResumido.append("\nQuantidade: ").append(produto.getQuantidade());
            if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
               RelatorioActivity.nextLinhaAtual(this.activity);
               RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), produto.getNome());
               RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), new StringBuilder("").append(produto.getQuantidade()).toString());
            }
         }

         detalhesRelatorioDiario.append("\n\n>> ");
         // The product cost printed here is the same activity total subtracted from somaParcial
         // and shown again in the resumo when positive.
         detalhesRelatorioDiario.append("\nCusto produtos: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalCustoProdutos(this.activity)));
         detalhesRelatorioResumido.append("\n\n>> ");
         detalhesRelatorioResumido.append("\nCusto produtos: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalCustoProdutos(this.activity)));
         if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            // skipRows is called with 2 before the cost row, which is then written at the row
            // getLinhaAtual returns, below the product list.
            ToStringHelper.skipRows(this.activity, 2, this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Custo produtos");
            EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getTotalCustoProdutos(this.activity)}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
         }
      }

      // somaParcial is category revenue minus commission, product cost and service cost. Only the
      // five recognised sizes feed the category totals, so vehicles of any other size count toward
      // the payment totals but not here. Example: categories 300.00, commission 30.00, products
      // 20.00, services 50.00 give 300 − 30 − 20 − 50 = 200.00.
      RelatorioActivity.setSomaParcial(this.activity, totalMotoDouble + totalServicoPequenoDouble + totalIntermediarioDouble + totalServicoGrandeDouble + totalPickupDouble - RelatorioActivity.getComissaoSelecionada(this.activity).getComissao() - RelatorioActivity.getTotalCustoProdutos(this.activity) - RelatorioActivity.getTotalAcumuladoCusto(this.activity));
      // The detailed resumo is fully built before the spreadsheet export starts. The summary-text
      // resumo is built after it, from the same totals.
      detalhesRelatorioDiario.append("\n\n=============================");
      detalhesRelatorioDiario.append("\n========== RESUMO ==========");
      if (qtdAgendado > 0) {
         detalhesRelatorioDiario.append("\nQtd veículos agendados: ").append(qtdAgendado);
         detalhesRelatorioDiario.append("\n=============================");
      }

      if (qtdDescontoConcedido > 0) {
         detalhesRelatorioDiario.append("\nQuantidade desconto(s): ").append(qtdDescontoConcedido);
         detalhesRelatorioDiario.append("\nTotal em desconto(s): R$ ");
         // appendFormatted writes the formatted discount total and then the separator line, so the
         // discount lines close with their own separator.
         FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalDescontoDouble}, detalhesRelatorioDiario, "\n=============================");
      }

      // Cash, debit, credit and PIX are always printed, even at 0.00. Each appendFormatted call
      // writes one amount followed by the next label, and the PIX amount is appended on its own.
      detalhesRelatorioDiario.append("\nEm espécie: R$ ");
      FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalEspecieInt}, detalhesRelatorioDiario, "\nCartão de débito: R$ ");
      FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalDebitoInt}, detalhesRelatorioDiario, "\nCartão de crédito: R$ ");
      FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalCreditoInt}, detalhesRelatorioDiario, "\nPIX: R$ ");
      detalhesRelatorioDiario.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalPixInt));
      // Extra forms are printed only with the setting on and only when their total is positive.
      // With the setting off, their amounts still count in the category sums and the total, but no
      // line names them.
      if (AppSettings.formasPagamentoExtrasAtivo) {
         if (totalEspecieCreditoInt > 0.0D) {
            detalhesRelatorioDiario.append("\nEm espécie + Crédito: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalEspecieCreditoInt));
         }

         if (totalTransferenciaInt > 0.0D) {
            detalhesRelatorioDiario.append("\nTransferência: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalTransferenciaInt));
         }

         if (totalBoletoInt > 0.0D) {
            detalhesRelatorioDiario.append("\nBoleto: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalBoletoInt));
         }

         if (totalChequeInt > 0.0D) {
            detalhesRelatorioDiario.append("\nCheque: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalChequeInt));
         }

         if (totalPicPayInt > 0.0D) {
            detalhesRelatorioDiario.append("\nPicPay: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalPicPayInt));
         }

         if (totalMercadoPagoInt > 0.0D) {
            detalhesRelatorioDiario.append("\nMercado Pago: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalMercadoPagoInt));
         }

         if (totalTicketLogInt > 0.0D) {
            detalhesRelatorioDiario.append("\nTicket Log: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalTicketLogInt));
         }

         if (totalOutrasInt > 0.0D) {
            detalhesRelatorioDiario.append("\nOutras opções pgmto: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalOutrasInt));
         }
      }

      detalhesRelatorioDiario.append("\nTotal: R$ ");
      // This adds the two costs back onto somaParcial, so the printed total is category revenue
      // minus commission. With the numbers above: 50 + 20 + 200 = 270.00. The same expression is
      // repeated for the ticket, the sheet and the summary, so all of them must change together.
      FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getTotalAcumuladoCusto(this.activity) + (RelatorioActivity.getTotalCustoProdutos(this.activity) + RelatorioActivity.getSomaParcial(this.activity))}, detalhesRelatorioDiario, "\nCusto serviços: R$ ");
      // Continues the label appended by the previous call, so service cost always follows the
      // total line in the detailed text.
      detalhesRelatorioDiario.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(this.activity)));
      // Product cost and profit are printed only when product cost is positive. The service cost
      // line above is always printed in the detailed text.
      if (RelatorioActivity.getTotalCustoProdutos(this.activity) > 0.0D) {
         detalhesRelatorioDiario.append("\nCusto Produtos: R$ ");
         FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getTotalCustoProdutos(this.activity)}, detalhesRelatorioDiario, "\nLucro: R$ ");
         // Profit is somaParcial itself, revenue minus commission and both costs. Example: 300.00
         // − 30.00 − 20.00 − 50.00 = 200.00.
         detalhesRelatorioDiario.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getSomaParcial(this.activity)));
      }

      detalhesRelatorioDiario.append("\n=============================");
      detalhesRelatorioDiario.append("\nTicket médio: R$ ");
      // The ticket is the total above divided by qtdVeiculoSaido, e.g. 270.00 / 3 = 90.00. With no
      // counted vehicles the ticket is shown as 0.00.
      detalhesRelatorioDiario.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", qtdVeiculoSaido > 0 ? (RelatorioActivity.getTotalAcumuladoCusto(this.activity) + (RelatorioActivity.getTotalCustoProdutos(this.activity) + RelatorioActivity.getSomaParcial(this.activity))) / (double) qtdVeiculoSaido : 0.0D));
      // qtdVeiculoSaido is printed as a plain integer, the same count used as the ticket divisor
      // above.
      detalhesRelatorioDiario.append("\nQtd total de veículos: ").append(qtdVeiculoSaido);
      detalhesRelatorioDiario.append("\n=============================");
      // The commission holder and value are printed in every run, whatever the employee-service
      // setting says.
      detalhesRelatorioDiario.append("\nComissão para: ").append(RelatorioActivity.getComissaoSelecionada(this.activity).getNome());
      detalhesRelatorioDiario.append("\nValor: R$ ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getComissaoSelecionada(this.activity).getComissao()));
      detalhesRelatorioDiario.append("\n=============================");
      detalhesRelatorioDiario.append("\n\n\n\n");
      // The summary sheet mirrors the detailed resumo with label/value pairs in columns 0 and 1.
      // Creating it and the export that follows both depend on the switch.
      if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
         RelatorioActivity.setLinhaAtual(this.activity, 0);
         RelatorioActivity.nextContadorTabelas(this.activity);
         RelatorioActivity.getPlanilha(this.activity).createSheet("Resumo", RelatorioActivity.getContadorTabelas(this.activity));
         RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Resumo");
         RelatorioActivity.nextLinhaAtual(this.activity);
         // Example: with scheduled vehicles, the title is on row 0, the scheduled row on 1, and
         // the discount rows on 3 and 4. Without them, row 1 stays empty and the discount rows
         // land on 2 and 3.
         if (qtdAgendado > 0) {
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Qtd veículos agendados");
            CellWriter.writeNumber("", qtdAgendado, RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
            RelatorioActivity.nextLinhaAtual(this.activity);
         }

         // This skips a row so the discount rows sit apart from the title. In the sheet the
         // discount rows are written even when the count is zero.
         RelatorioActivity.nextLinhaAtual(this.activity);
         RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade descontos");
         CellWriter.writeNumber("", qtdDescontoConcedido, RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
         RelatorioActivity.nextLinhaAtual(this.activity);
         RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Total em descontos (R$)");
         RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalDescontoDouble));
         ToStringHelper.skipRows(this.activity, 2, this.activity);
         // The four main payment forms always get a row each, even at 0.00, and each write is
         // followed by a row advance.
         RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Em espécie (R$)");
         RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalEspecieInt));
         RelatorioActivity.nextLinhaAtual(this.activity);
         RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Cartão de débito (R$)");
         RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalDebitoInt));
         RelatorioActivity.nextLinhaAtual(this.activity);
         RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Cartão de crédito (R$)");
         RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalCreditoInt));
         RelatorioActivity.nextLinhaAtual(this.activity);
         RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "PIX (R$)");
         RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalPixInt));
         RelatorioActivity.nextLinhaAtual(this.activity);
         // Same gating as the text: extra forms need the setting on and a positive total, and each
         // printed row advances one line.
         if (AppSettings.formasPagamentoExtrasAtivo) {
            if (totalEspecieCreditoInt > 0.0D) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Em espécie + Crédito (R$)");
               RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalEspecieCreditoInt));
               RelatorioActivity.nextLinhaAtual(this.activity);
            }

            if (totalTransferenciaInt > 0.0D) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Transferência (R$)");
               RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalTransferenciaInt));
               RelatorioActivity.nextLinhaAtual(this.activity);
            }

            if (totalBoletoInt > 0.0D) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Boleto (R$)");
               RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalBoletoInt));
               RelatorioActivity.nextLinhaAtual(this.activity);
            }

            if (totalChequeInt > 0.0D) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Cheque (R$)");
               RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalChequeInt));
               RelatorioActivity.nextLinhaAtual(this.activity);
            }

            if (totalPicPayInt > 0.0D) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "PicPay (R$)");
               RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalPicPayInt));
               RelatorioActivity.nextLinhaAtual(this.activity);
            }

            if (totalMercadoPagoInt > 0.0D) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Mercado Pago (R$)");
               RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalMercadoPagoInt));
               RelatorioActivity.nextLinhaAtual(this.activity);
            }

            if (totalTicketLogInt > 0.0D) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Ticket Log (R$)");
               RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalTicketLogInt));
               RelatorioActivity.nextLinhaAtual(this.activity);
            }

            if (totalOutrasInt > 0.0D) {
               RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Outras opções pgmto (R$)");
               RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalOutrasInt));
               RelatorioActivity.nextLinhaAtual(this.activity);
            }
         }

         // One empty row separates the payment rows from the commission rows.
         RelatorioActivity.nextLinhaAtual(this.activity);
         RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Comissão para");
         RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), RelatorioActivity.getComissaoSelecionada(this.activity).getNome());
         RelatorioActivity.nextLinhaAtual(this.activity);
         RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Valor da comissão");
         RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getComissaoSelecionada(this.activity).getComissao()));
         // skipRows is called with 2 before the vehicle count row, which is written at the row
         // getLinhaAtual returns.
         ToStringHelper.skipRows(this.activity, 2, this.activity);
         RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Total de veículos");
         CellWriter.writeNumber("", qtdVeiculoSaido, RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
         RelatorioActivity.nextLinhaAtual(this.activity);
         RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Ticket médio");
         // Uses the same ticket expression as the texts, so sheet and texts show the same figure.
         // With no counted vehicles it writes 0.00.
         RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", qtdVeiculoSaido > 0 ? (RelatorioActivity.getTotalAcumuladoCusto(this.activity) + (RelatorioActivity.getTotalCustoProdutos(this.activity) + RelatorioActivity.getSomaParcial(this.activity))) / (double) qtdVeiculoSaido : 0.0D));
         RelatorioActivity.nextLinhaAtual(this.activity);
         RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Total (R$)");
         // Same total expression as the texts: category revenue minus commission, with the two
         // costs added back.
         RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(this.activity) + (RelatorioActivity.getTotalCustoProdutos(this.activity) + RelatorioActivity.getSomaParcial(this.activity))));
         RelatorioActivity.nextLinhaAtual(this.activity);
         RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Custo serviços (R$)");
         RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(this.activity)));
         // As in the detailed text, product cost and profit rows appear only when product cost is
         // positive.
         if (RelatorioActivity.getTotalCustoProdutos(this.activity) > 0.0D) {
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Custo produtos (R$)");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalCustoProdutos(this.activity)));
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Lucro (R$)");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getSomaParcial(this.activity)));
         }

         // This walks every sheet index from 0 up to and including the last one created, so every
         // createSheet call must go through nextContadorTabelas.
         for (int indiceTabela = 0; indiceTabela <= RelatorioActivity.getContadorTabelas(this.activity); indiceTabela++) {
            // selectSheet comes before autoSizeColumns, so getSheet returns the sheet just
            // selected and its columns are sized.
            RelatorioActivity.getPlanilha(this.activity).selectSheet(indiceTabela);
            RelatorioActivity.getPlanilha(this.activity).autoSizeColumns(RelatorioActivity.getPlanilha(this.activity).getSheet().getColumns());
         }

         // The file is written and closed only after all sheets are filled. Unchecking the switch
         // means the next run exports again only if the user re-enables it.
         RelatorioActivity.getPlanilha(this.activity).write();
         RelatorioActivity.getPlanilha(this.activity).close();
         // Unchecking happens only after write and close return, so an exception in them leaves
         // the switch as it was.
         RelatorioActivity.getSwitchPlanilhaDiario(this.activity).setChecked(false);
      }

      // The summary-text resumo repeats the detailed one without accents and with "RS". The two
      // blocks must change together to keep screen and file in agreement.
      detalhesRelatorioResumido.append("\n\n=============================");
      detalhesRelatorioResumido.append("\n========== RESUMO ===========");
      if (qtdAgendado > 0) {
         detalhesRelatorioResumido.append("\nQtd veiculos agendados: ").append(qtdAgendado);
         detalhesRelatorioResumido.append("\n=============================");
      }

      if (qtdDescontoConcedido > 0) {
         detalhesRelatorioResumido.append("\nQuantidade desconto(s): ").append(qtdDescontoConcedido);
         detalhesRelatorioResumido.append("\nTotal em desconto(s): RS ");
         FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalDescontoDouble}, detalhesRelatorioResumido, "\n=============================");
      }

      // The same four payment forms are always printed, with the same chain of appendFormatted
      // calls as the detailed text.
      detalhesRelatorioResumido.append("\nEm especie: RS ");
      FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalEspecieInt}, detalhesRelatorioResumido, "\nCartao de debito: RS ");
      FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalDebitoInt}, detalhesRelatorioResumido, "\nCartao de credito: RS ");
      FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{totalCreditoInt}, detalhesRelatorioResumido, "\nPIX: RS ");
      detalhesRelatorioResumido.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalPixInt));
      if (AppSettings.formasPagamentoExtrasAtivo) {
         if (totalEspecieCreditoInt > 0.0D) {
            detalhesRelatorioResumido.append("\nEm especie + Credito: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalEspecieCreditoInt));
         }

         if (totalTransferenciaInt > 0.0D) {
            detalhesRelatorioResumido.append("\nTransferencia: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalTransferenciaInt));
         }

         if (totalBoletoInt > 0.0D) {
            detalhesRelatorioResumido.append("\nBoleto: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalBoletoInt));
         }

         if (totalChequeInt > 0.0D) {
            detalhesRelatorioResumido.append("\nCheque: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalChequeInt));
         }

         if (totalPicPayInt > 0.0D) {
            detalhesRelatorioResumido.append("\nPicPay: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalPicPayInt));
         }

         if (totalMercadoPagoInt > 0.0D) {
            detalhesRelatorioResumido.append("\nMercado Pago: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalMercadoPagoInt));
         }

         if (totalTicketLogInt > 0.0D) {
            detalhesRelatorioResumido.append("\nTicket Log: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalTicketLogInt));
         }

         if (totalOutrasInt > 0.0D) {
            detalhesRelatorioResumido.append("\nOutras opcoes pgmto: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", totalOutrasInt));
         }
      }

      detalhesRelatorioResumido.append("\nTotal: RS ");
      // Same total expression as the detailed text and the sheet, computed again from the activity
      // totals.
      detalhesRelatorioResumido.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(this.activity) + (RelatorioActivity.getTotalCustoProdutos(this.activity) + RelatorioActivity.getSomaParcial(this.activity))));
      // In the summary, service cost appears only when positive, unlike the detailed text, which
      // always prints it.
      if (RelatorioActivity.getTotalAcumuladoCusto(this.activity) > 0.0D) {
         detalhesRelatorioResumido.append("\nCusto servicos: RS ").append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(this.activity)));
      }

      if (RelatorioActivity.getTotalCustoProdutos(this.activity) > 0.0D) {
         // The summary labels product cost as "Custo:" and profit as "Lucro:", and, like the
         // detailed text, prints them only when product cost is positive.
         detalhesRelatorioResumido.append("\nCusto: RS ");
         FormatAppender.appendFormatted(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getTotalCustoProdutos(this.activity)}, detalhesRelatorioResumido, "\nLucro: RS ");
         detalhesRelatorioResumido.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getSomaParcial(this.activity)));
      }

      // The chain ends the summary with the ticket, the vehicle count and the commission holder
      // and value, in the same order as the detailed text.
      detalhesRelatorioResumido.append("\n=============================").append("\nTicket medio: RS ");
      detalhesRelatorioResumido.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", qtdVeiculoSaido > 0 ? (RelatorioActivity.getTotalAcumuladoCusto(this.activity) + (RelatorioActivity.getTotalCustoProdutos(this.activity) + RelatorioActivity.getSomaParcial(this.activity))) / (double) qtdVeiculoSaido : 0.0D))
            .append("\nQtd total de veiculos: ").append(qtdVeiculoSaido).append("\n=============================")
            .append("\nComissao para: ").append(ReceiptPrinter.removeAccents(RelatorioActivity.getComissaoSelecionada(this.activity).getNome())).append("\nValor: RS ")
            .append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", RelatorioActivity.getComissaoSelecionada(this.activity).getComissao())).append("\n=============================")
            .append("\n\n\n\n");
      // The on-screen report is the header plus the detailed text. The summary text is used only
      // for the file.
      RelatorioActivity.getProgressDialog(this.activity).dismiss();
      // The dialog is shown before the file is written, so the user sees the report even if
      // writing the file fails afterwards.
      RelatorioActivity.mostrarRelatorioDialog(this.activity, cabecalhoRelatorio.toString() + detalhesRelatorioDiario.toString());
      // The selectors and fields are reset only after every read of the selected employee, date
      // and commission above. Moving this earlier would change the values the report uses.
      RelatorioActivity.getSpinnerFuncionariosDiario(this.activity).setSelection(0);
      RelatorioActivity.getSpinnerConveniosDiario(this.activity).setSelection(0);
      // After these calls the commission and employee selections are cleared, so nothing after
      // this point may read getComissaoSelecionada or getFuncionarioSelecionado.
      RelatorioActivity.limparConvenioSelecionado(this.activity);
      RelatorioActivity.limparFuncionarioSelecionado(this.activity);
      // The save box is unchecked only after both writes succeed. On IOException it stays checked,
      // the trace is printed and the user is told.
      if (RelatorioActivity.getSwitchImprimirDiario(this.activity).isChecked()) {
         try {
            // The header is written first and the summary second. An IOException in either skips
            // the switch reset in this try block.
            FileExport.writeHeader(cabecalhoRelatorio.toString());
            FileExport.writeSummary(detalhesRelatorioResumido.toString());
            RelatorioActivity.getSwitchImprimirDiario(this.activity).setChecked(false);
         } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this.activity, "Não foi possível imprimir o relatório", Toast.LENGTH_LONG).show();
         }
      }

      // Service counts are zeroed after the services section and the file output have read them,
      // so the next run starts from zero. This method never resets the selected commission's
      // quantity or base.
      for (ServiceCount servico : RelatorioActivity.getNomesFuncionarios(this.activity)) {
         // Each ServiceCount entry returns to 0, so the next run counts from zero instead of
         // adding to this run's values.
         servico.setQuantidade(0);
      }
   }

   /**
    * The activity supplies all state and widgets read during onDataChange.
    */
   public EmployeeDailyReportGenerator(RelatorioActivity activity) {
      // Only the reference is kept. Each onDataChange reads the activity's current widgets and
      // counters at that moment, not values captured here.
      this.activity = activity;
   }
}
