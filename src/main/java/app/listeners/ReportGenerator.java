/*
 * Builds the daily report for one selected convênio from a database snapshot of vehicle records,
 * and answers a cancelled read with a toast. The snapshot's children are walked once, in order.
 * Records whose convênio differs from the selection are skipped. For each kept record, totals are
 * added up by payment form and by vehicle size, commissions per service employee, and counts per
 * service and product. Per-vehicle text blocks are appended unless the simplified box is checked,
 * and a spreadsheet row is written when the spreadsheet switch is on. Afterwards, summary sections
 * go into a display text (header plus detailed text), a print text (header plus accent-stripped
 * table), and extra spreadsheet tables, which are then finished and shared. All state that
 * outlives the call sits on RelatorioActivity and is reached through its static accessors: costs,
 * the row and column cursor, the table counter, the exporter, the commission list, the product
 * history and the service counts.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.carro.dto.CarroDTO;
import app.config.AppState;
import app.config.EmployeeCommission;
import app.config.FileExport;
import app.config.ProductCount;
import app.config.ReceiptPrinter;
import app.config.ReportExporter;
import app.config.ServiceCount;
import app.format.DateUtils;
import app.format.PromotionConfig;
import app.format.ToStringHelper;
import app.settings.AppSettings;
import app.sheet.CellWriter;

import android.widget.Toast;
import java.io.IOException;
import java.util.Date;

/**
 * Listener que monta o relatório diário a partir dos registros recebidos:
 * texto detalhado, texto para impressão (sem acentos) e, opcionalmente, a planilha.
 */
public final class ReportGenerator implements ValueEventListener {
    /**
     * The only state the listener holds. Every counter, cursor, list and widget used by the report
     * is read and written through static RelatorioActivity accessors that take this instance, so
     * whatever those accessors keep stays on the activity between calls.
     */
    public final RelatorioActivity activity;

    /**
     * Ties the listener to one activity for its whole life. The reference is final, so a second
     * report for a different activity needs a new listener.
     */
    public ReportGenerator(RelatorioActivity activity) {
        this.activity = activity;
    }

    /**
     * On cancellation the progress dialog is closed and the user is told: no reset of switches or
     * selections, and the activity keeps whatever state it had.
     */
    @Override
    public final void onCancelled(DatabaseError databaseError) {
        // Dismisses the dialog returned by getProgressDialog, the same accessor onDataChange uses
        // to relabel and dismiss it. On this path no text, spreadsheet or print output is
        // produced.
        RelatorioActivity.getProgressDialog(this.activity).dismiss();
        Toast.makeText(this.activity, "Erro ao carregar os dados do relatório", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs in three phases: reset and header, one loop over the records, then section and summary
     * output. Payment and category totals are locals that live only for this call. Costs, the cell
     * cursor, the exporter, commissions, product history and service counts live on the activity.
     * The spreadsheet is finished, shared and its switch cleared before the print-text summary is
     * built. The report dialog opens before printing is attempted, so a print failure still leaves
     * the report on screen.
     */
    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // Only somaParcial, the two cost totals and the column cursor are cleared at entry. The
        // row cursor, the table counter, the commission list and the product history are read and
        // extended below without being cleared in this method, so whatever they hold on entry
        // carries into this report.
        RelatorioActivity.setSomaParcial(this.activity, 0.0);
        RelatorioActivity.resetTotalCustoProdutos(this.activity);
        RelatorioActivity.resetTotalAcumuladoCusto(this.activity);
        // The header row below places its first heading at the column nextColunaAtual gives back,
        // so the cursor must be at its starting point first. Each per-record row resets it again
        // before writing.
        RelatorioActivity.resetColunaAtual(this.activity);
        // textoDetalhado is shown in the dialog after the header. textoTabela is used only as the
        // printed body. textoSemAcento is the header that both of them follow. In textoTabela,
        // names, products and services pass through removeAccents, while its fixed labels are
        // typed without accents.
        StringBuilder textoDetalhado = new StringBuilder();
        StringBuilder textoTabela = new StringBuilder();
        StringBuilder textoSemAcento = new StringBuilder();
        // The same dialog stays up through the whole pass and is dismissed just before the report
        // dialog opens at the end.
        RelatorioActivity.getProgressDialog(this.activity).setMessage("Processando...");
        // Uses hyphens instead of colons, so 14:05:09 becomes "14-05-09". The value goes into the
        // header text, the exporter title and the spreadsheet's first rows.
        String hora_atual = DateUtils.format("HH-mm-ss", new Date());
        // The header is built once and prefixes both the displayed report and the printed output,
        // so any line added here shows in both.
        textoSemAcento.append("\n*****************************");
        textoSemAcento.append("\n****** Relatorio Diario *****");
        textoSemAcento.append("\n** Convênio: ");
        textoSemAcento.append(RelatorioActivity.getConvenioSelecionado(this.activity));
        textoSemAcento.append(" **");
        textoSemAcento.append("\n***** Data: ");
        // The report date is the text the date button currently shows. This method never parses
        // it; it is copied into the header, the exporter title and the spreadsheet title row.
        textoSemAcento.append(RelatorioActivity.getBtnDataDiario(this.activity).getText().toString());
        textoSemAcento.append(" *****");
        textoSemAcento.append("\n****** Hora: ");
        textoSemAcento.append(hora_atual);
        textoSemAcento.append(" *******");
        // The exporter is created only in this branch. Every later getPlanilha use is behind the
        // same isChecked test, so the switch state decides at each write whether a spreadsheet
        // call is made.
        if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            // The exporter title joins the fixed prefix, the convênio, the date button's text and
            // the hyphenated time, separated by " - ". The exporter is stored on the activity so
            // later writes reach it through getPlanilha.
            RelatorioActivity.setPlanilha(this.activity, new ReportExporter("Relatório diário-Convênio " + RelatorioActivity.getConvenioSelecionado(this.activity) + " - " + RelatorioActivity.getBtnDataDiario(this.activity).getText().toString() + " - " + hora_atual, this.activity));
            // Must run before any insertRow or cell write on this exporter. Every spreadsheet call
            // below assumes it already happened.
            RelatorioActivity.getPlanilha(this.activity).createWriter();
            // insertRow takes a title and the current table counter. This first table uses the
            // counter as it stands on entry. Each later section increments the counter before its
            // own insertRow. The closing loop then calls loadSheet on every index from 0 up to the
            // final counter.
            RelatorioActivity.getPlanilha(this.activity).insertRow("Relatório diário-Convênio " + RelatorioActivity.getConvenioSelecionado(this.activity), RelatorioActivity.getContadorTabelas(this.activity));
            // Cell writes take the column first, then the row, as the fixed indexes 0 to 5 across
            // one row below show. The row cursor here is whatever the activity held on entry.
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), AppSettings.establishmentName);
            RelatorioActivity.nextLinhaAtual(this.activity);
            // This row spreads the title over columns 0 to 5: report label, kind, convênio label,
            // convênio name, date and hyphenated time.
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Relatório");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Diário");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(2, RelatorioActivity.getLinhaAtual(this.activity), "convênio");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(3, RelatorioActivity.getLinhaAtual(this.activity), RelatorioActivity.getConvenioSelecionado(this.activity));
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(4, RelatorioActivity.getLinhaAtual(this.activity), RelatorioActivity.getBtnDataDiario(this.activity).getText().toString());
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(5, RelatorioActivity.getLinhaAtual(this.activity), hora_atual);
            RelatorioActivity.nextLinhaAtual(this.activity);
            // From here on, headings are placed by the column cursor rather than fixed indexes, so
            // an optional column shifts everything after it. The per-record row at the end of the
            // loop writes its cells in the same order and under the same flags. A heading added or
            // moved here needs its matching cell moved there as well.
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "PLACA");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "NÚMERO ACESSOS");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "SERVIÇO(S)");
            if (AppState.usarProdutos) {
                // Optional headings write at getColunaAtual and then call nextColunaAtual, while
                // fixed ones write at the value nextColunaAtual returns. The two forms are mixed
                // here and in the rows below, which lines up only if nextColunaAtual returns the
                // column it held before advancing.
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
            // These fixed headings appear whatever the settings are. The row fills them from the
            // parsed entry date and from substrings of getDataSaida.
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "DATA ENTRADA");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "HORA ENTRADA");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "DATA SAÍDA");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "HORA SAÍDA");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "PERMANÊNCIA");
            // The row fills the CANCELADO cell only for records with stay "00:00:00": SIM when
            // nothing was received, the administrator write-off text otherwise. All other records
            // leave it empty.
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "CANCELADO");
            // The row writes getValorRecebido under TOTAL, not getValorTotal. DESCONTO is filled
            // only when the discount is positive, whatever mostrarDesconto says.
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "TOTAL");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "DESCONTO");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "FORMA PGTO");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "AGENDADO");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "FUNC ENTRADA");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "FUNC SAÍDA");
            // The trailing optional groups come after all fixed columns, so turning one off only
            // shortens the row and leaves every earlier column where it was.
            if (AppSettings.showServiceEmployee) {
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "FUNC SERVIÇO");
            }
            if (AppSettings.showModel) {
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "MODELO");
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "COR");
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "TAMANHO");
            }
            if (AppSettings.exibirTempoServico) {
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "INÍCIO SERVIÇO");
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "FIM SERVIÇO");
            }
        }
        // Each payment total sums getValorRecebido for records whose payment text matches exactly.
        // Each category pair counts vehicles and sums their received amounts by size text. These
        // locals reach the activity only through the somaParcial value set after the loop.
        int qtd_descontos = 0;
        double totalTicketLog = 0.0d;
        double totalOutras = 0.0d;
        double totalMercadoPago = 0.0d;
        double totalPicPay = 0.0d;
        double totalCheque = 0.0d;
        double totalBoleto = 0.0d;
        double Totalpix = 0.0d;
        double totalTransferencia = 0.0d;
        double totalEspecieCredito = 0.0d;
        double totalCredito = 0.0d;
        double totalDebito = 0.0d;
        double totalEspecie = 0.0d;
        double totalDescontos = 0.0d;
        double arrecadacao_pickups = 0.0d;
        double arrecadacao_grandes = 0.0d;
        int carros_pickups = 0;
        int carros_grandes = 0;
        double arrecadacao_intermediarios = 0.0d;
        int carros_intermediarios = 0;
        double arrecadacao_pequenos = 0.0d;
        int carros_pequenos = 0;
        double arrecadacao_motos = 0.0d;
        int carros_motos = 0;
        // carros_agendados counts every matching scheduled record, cancelled ones included, while
        // qtd_carros skips cancelled records.
        int carros_agendados = 0;
        int qtd_carros = 0;
        // Children are visited in snapshot order. That order sets the order of the vehicle blocks
        // in both texts and of the rows in the spreadsheet.
        for (DataSnapshot registro : snapshot.getChildren()) {
            // Matching records are read without null checks on getDataSaida, getPermanencia,
            // getTamanho and getServicos. A null in any of them stops the pass with a
            // NullPointerException before the dialog is dismissed.
            CarroDTO carroDTO = registro.getValue(CarroDTO.class);
            // The record's convênio becomes the activity's current filter, and null is turned into
            // "" so the equals below never calls a method on null.
            RelatorioActivity.setFiltroAtual(this.activity, carroDTO.getConvenio());
            if (RelatorioActivity.getFiltroAtual(this.activity) == null) {
                RelatorioActivity.setFiltroAtual(this.activity, "");
            }
            // A record is kept only when its convênio equals the selection exactly, case included.
            // A record with no convênio therefore matches only when the selection itself is "".
            // For example, selection "Alpha" keeps a record with "Alpha" and skips one with
            // "alpha" or none.
            if (RelatorioActivity.getFiltroAtual(this.activity).equals(RelatorioActivity.getConvenioSelecionado(this.activity))) {
                // Entry time and entry date both come from one parse of getDataEntrada, formatted
                // as HH:mm:ss and dd/MM/yyyy. Both texts and the spreadsheet use these values.
                Date dataEntrada = DateUtils.parse(carroDTO.getDataEntrada());
                String horaEntrada = DateUtils.format("HH:mm:ss", dataEntrada);
                String dataEntradaFormatada = DateUtils.format("dd/MM/yyyy", dataEntrada);
                // The exit string is cut by position: the first ten characters are the date and
                // everything from index 13 is the time, so indexes 10 to 12 are dropped. A string
                // shorter than 13 characters throws StringIndexOutOfBoundsException.
                String horaSaida = carroDTO.getDataSaida().substring(13);
                String dataSaida = carroDTO.getDataSaida().substring(0, 10);
                // Products, scheduled vehicles and discounts are counted in both modes.
                if (carroDTO.getProdutosSelecionados() != null && !carroDTO.getProdutosSelecionados().isEmpty()) {
                    // The record's raw product text and the activity's product history list go to
                    // agruparContagens. That list is read after the loop to decide whether the
                    // products section appears and what it lists.
                    RelatorioActivity.agruparContagens(this.activity, carroDTO.getProdutosSelecionados(), RelatorioActivity.getHistoricoEntradas(this.activity));
                }
                if (carroDTO.isAgendado()) {
                    carros_agendados++;
                }
                // Counted only while mostrarDesconto is on and the amount is positive. With the
                // setting off, both values stay 0, yet the spreadsheet summary still writes the
                // two discount rows, showing 0 and 0.00.
                if (AppSettings.mostrarDesconto && carroDTO.getDesconto() > 0.0d) {
                    qtd_descontos++;
                    totalDescontos += carroDTO.getDesconto();
                }
                // Per-vehicle text blocks are written only when the simplified box is unchecked.
                // Everything after this block runs for each matching record in either mode:
                // payment totals, size counts, costs, spreadsheet rows, commissions and service
                // counts.
                if (!RelatorioActivity.getCheckSimplificado(this.activity).isChecked()) {
                    textoDetalhado.append("\n----------------------");
                    textoDetalhado.append("\nPlaca: ");
                    textoDetalhado.append(carroDTO.getPlaca());
                    textoDetalhado.append("\nVeículo: ");
                    textoDetalhado.append(carroDTO.getTamanho());
                    textoDetalhado.append("\nHora Entrada: ");
                    textoDetalhado.append(horaEntrada);
                    textoDetalhado.append("\nHora Saída: ");
                    // The exit time is the raw substring of getDataSaida, while the entry time is
                    // reformatted from the parsed date.
                    textoDetalhado.append(horaSaida);
                    textoDetalhado.append("\nPermanência: ");
                    textoDetalhado.append(carroDTO.getPermanencia());
                    // Products go into the detailed text as stored, accents included. The print
                    // text below gets the same list through removeAccents.
                    if (carroDTO.getProdutosSelecionados() != null && !carroDTO.getProdutosSelecionados().isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("\nProdutos: ");
                        sb.append(carroDTO.getProdutosSelecionados());
                        textoDetalhado.append(sb.toString());
                    }
                    // The km and hours lines need both the setting and a positive value, so a zero
                    // prints nothing here. The spreadsheet row writes the value even when it is
                    // zero.
                    if (AppSettings.kmPercorridosAtivo && carroDTO.getKmPercorridos() > 0.0d) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("\nKm percorridos: ");
                        sb2.append(carroDTO.getKmPercorridos());
                        textoDetalhado.append(sb2.toString());
                    }
                    if (AppSettings.horasTrabalhadasAtivo && carroDTO.getHorasTrabalhadas() > 0) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("\nHoras trabalhadas: ");
                        sb3.append(carroDTO.getHorasTrabalhadas());
                        textoDetalhado.append(sb3.toString());
                    }
                    // The end time is nested under the start time, so a record with only an end
                    // time shows neither. The same nesting is used in the print text.
                    if (AppSettings.exibirTempoServico && carroDTO.getInicioServico() != null && !carroDTO.getInicioServico().equals("")) {
                        textoDetalhado.append("\nInício do serviço: ");
                        textoDetalhado.append(carroDTO.getInicioServico());
                        if (carroDTO.getFimServico() != null && !carroDTO.getFimServico().equals("")) {
                            textoDetalhado.append("\nConclusão do serviço: ");
                            textoDetalhado.append(carroDTO.getFimServico());
                        }
                    }
                    if (carroDTO.isAgendado()) {
                        textoDetalhado.append("\nAgendado: Sim");
                    }
                    textoDetalhado.append("\nServiços: ");
                    textoDetalhado.append(carroDTO.getServicos());
                    textoDetalhado.append("\nValor cobrado: R$ ");
                    // "%.2f" with the activity's locale always gives two decimals and takes the
                    // decimal separator from that locale. For example, 12.5 becomes 12,50 under a
                    // comma locale and 12.50 under a point locale.
                    textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getValorTotal())));
                    // With a shown discount, the discount comes before the received amount.
                    // Without one, only the received amount follows the charged value. Both
                    // branches end with the same received-amount line.
                    if (AppSettings.mostrarDesconto && carroDTO.getDesconto() > 0.0d) {
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("\nValor desconto: R$ ");
                        sb4.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getDesconto())));
                        textoDetalhado.append(sb4.toString());
                        textoDetalhado.append("\nValor recebido: R$ " + String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getValorRecebido())));
                    } else {
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append("\nValor recebido: R$ ");
                        sb5.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getValorRecebido())));
                        textoDetalhado.append(sb5.toString());
                    }
                    // A zero stay labels the record: nothing received means a cancellation, a
                    // positive amount means an administrator write-off. Any other stay gets no
                    // label here.
                    if (carroDTO.getPermanencia().equals("00:00:00") && carroDTO.getValorRecebido() == 0.0d) {
                        textoDetalhado.append("\nVeículo cancelado");
                    } else if (carroDTO.getPermanencia().equals("00:00:00") && carroDTO.getValorRecebido() > 0.0d) {
                        textoDetalhado.append("\nBaixa por administrador");
                    }
                    // Employee lines need both names present. Equal names collapse into one
                    // combined line. If either name is null, no employee line is written at all.
                    if (carroDTO.getFuncionarioEntrada() != null && carroDTO.getFuncionarioSaida() != null) {
                        if (carroDTO.getFuncionarioEntrada().equals(carroDTO.getFuncionarioSaida())) {
                            textoDetalhado.append("\nFunc Ent/Sai: ");
                            textoDetalhado.append(carroDTO.getFuncionarioEntrada());
                        } else {
                            textoDetalhado.append("\nFunc Ent: ");
                            textoDetalhado.append(carroDTO.getFuncionarioEntrada());
                            textoDetalhado.append("\nFunc Saí: ");
                            textoDetalhado.append(carroDTO.getFuncionarioSaida());
                        }
                    }
                    // With the setting on, the label is written even when no service employee is
                    // set, leaving the value blank.
                    if (AppSettings.showServiceEmployee) {
                        if (carroDTO.getFuncionarioServico() != null) {
                            StringBuilder sb6 = new StringBuilder();
                            sb6.append("\nFunc Servico: ");
                            sb6.append(carroDTO.getFuncionarioServico());
                            textoDetalhado.append(sb6.toString());
                        } else {
                            textoDetalhado.append("\nFunc Servico: ");
                        }
                    }
                    // The print block pads its labels with spaces so that values line up in fixed
                    // columns on the printer. Vehicle size shares the plate line, and exit time
                    // shares the entry line.
                    textoTabela.append("\n-----------------------------------------");
                    textoTabela.append("\nPlaca:       ");
                    textoTabela.append(carroDTO.getPlaca());
                    textoTabela.append("  Veiculo:   ");
                    textoTabela.append(carroDTO.getTamanho());
                    textoTabela.append("\nEntrada:     ");
                    // Formats the already parsed entry date again; the result equals horaEntrada.
                    textoTabela.append(DateUtils.format("HH:mm:ss", dataEntrada));
                    textoTabela.append("  Saida:     ");
                    textoTabela.append(horaSaida);
                    textoTabela.append("\nPermanencia: ");
                    textoTabela.append(carroDTO.getPermanencia());
                    if (carroDTO.getProdutosSelecionados() != null && !carroDTO.getProdutosSelecionados().isEmpty()) {
                        StringBuilder sb7 = new StringBuilder();
                        sb7.append("\nProdutos: ");
                        sb7.append(ReceiptPrinter.removeAccents(carroDTO.getProdutosSelecionados()));
                        textoTabela.append(sb7.toString());
                    }
                    if (AppSettings.kmPercorridosAtivo && carroDTO.getKmPercorridos() > 0.0d) {
                        StringBuilder sb8 = new StringBuilder();
                        sb8.append("\nKm percorridos: ");
                        sb8.append(carroDTO.getKmPercorridos());
                        textoTabela.append(sb8.toString());
                    }
                    if (AppSettings.horasTrabalhadasAtivo && carroDTO.getHorasTrabalhadas() > 0) {
                        StringBuilder sb9 = new StringBuilder();
                        sb9.append("\nHoras trabalhadas: ");
                        sb9.append(carroDTO.getHorasTrabalhadas());
                        textoTabela.append(sb9.toString());
                    }
                    // Where the payment goes in the print text depends on this setting. With
                    // service times on, it gets its own "Pgto:" line after the time lines. With
                    // them off, it is appended to the Permanencia line.
                    if (AppSettings.exibirTempoServico) {
                        if (carroDTO.getInicioServico() != null && !carroDTO.getInicioServico().equals("")) {
                            textoTabela.append("\nIni servico: ");
                            textoTabela.append(carroDTO.getInicioServico());
                            if (carroDTO.getFimServico() != null && !carroDTO.getFimServico().equals("")) {
                                textoTabela.append("  Fim serv:  ");
                                textoTabela.append(carroDTO.getFimServico());
                            }
                        }
                        // A null payment form prints as cash in both layouts, the same way the
                        // payment totals treat null.
                        if (carroDTO.getFormaPagamento() == null) {
                            textoTabela.append("\nPgto:        Em especie");
                        } else {
                            // "Dinheiro" prints as cash, and "Cartão" and "Crédito" both print as
                            // Credito. A payment text that matches none of these exact strings,
                            // for example "Boleto" or "Ticket Log", adds no payment line to the
                            // printed block.
                            if (carroDTO.getFormaPagamento().equals("Dinheiro") || carroDTO.getFormaPagamento().equals("Dinheiro")) {
                                textoTabela.append("\nPgto:        Em especie");
                            } else if (carroDTO.getFormaPagamento().equals("Cartão") || carroDTO.getFormaPagamento().equals("Crédito")) {
                                textoTabela.append("\nPgto:        Credito");
                            } else if (carroDTO.getFormaPagamento().equals("Débito")) {
                                textoTabela.append("\nPgto:        Debito");
                            } else if (carroDTO.getFormaPagamento().equals("PIX")) {
                                textoTabela.append("\nPgto:        PIX");
                            } else if (carroDTO.getFormaPagamento().equals("Em espécie + Crédito")) {
                                textoTabela.append("\nPgto:        Em especie + Credito");
                            } else if (carroDTO.getFormaPagamento().equals("Transferência")) {
                                textoTabela.append("\nPgto:        Transferencia");
                            } else if (carroDTO.getFormaPagamento().equals("Cheque")) {
                                textoTabela.append("\nPgto:        Cheque");
                            } else if (carroDTO.getFormaPagamento().equals("PicPay")) {
                                textoTabela.append("\nPgto:        PicPay");
                            } else if (carroDTO.getFormaPagamento().equals("Mercado Pago")) {
                                textoTabela.append("\nPgto:        Mercado Pago");
                            } else if (carroDTO.getFormaPagamento().equals("Outras opções de pagamento")) {
                                textoTabela.append("\nPgto:        Outras opcoes de pagamento");
                            }
                        }
                    } else if (carroDTO.getFormaPagamento() == null) {
                        // With service times off, the payment is appended two spaces after the
                        // stay on the same line. Only "Outras opções de pagamento" starts a new
                        // line of its own.
                        textoTabela.append("  Pgto:    Em especie");
                    } else if (carroDTO.getFormaPagamento().equals("Dinheiro") || carroDTO.getFormaPagamento().equals("Dinheiro")) {
                        textoTabela.append("  Pgto:    Em especie");
                    } else if (carroDTO.getFormaPagamento().equals("Cartão") || carroDTO.getFormaPagamento().equals("Crédito")) {
                        textoTabela.append("  Pgto:    Credito");
                    } else if (carroDTO.getFormaPagamento().equals("Débito")) {
                        textoTabela.append("  Pgto:    Debito");
                    } else if (carroDTO.getFormaPagamento().equals("PIX")) {
                        textoTabela.append("  Pgto:    PIX");
                    } else if (carroDTO.getFormaPagamento().equals("Em espécie + Crédito")) {
                        textoTabela.append("  Pgto:    Em especie + Credito");
                    } else if (carroDTO.getFormaPagamento().equals("Transferência")) {
                        textoTabela.append("  Pgto:    Transferencia");
                    } else if (carroDTO.getFormaPagamento().equals("Cheque")) {
                        textoTabela.append("  Pgto:    Cheque");
                    } else if (carroDTO.getFormaPagamento().equals("PicPay")) {
                        textoTabela.append("  Pgto:    PicPay");
                    } else if (carroDTO.getFormaPagamento().equals("Mercado Pago")) {
                        textoTabela.append("  Pgto:    Mercado Pago");
                    } else if (carroDTO.getFormaPagamento().equals("Outras opções de pagamento")) {
                        textoTabela.append("\nPgto: Outras opcoes de pagamento");
                    }
                    // Uses the same zero-stay rule as the detailed text, framed by arrows so the
                    // label stands out in the printed block.
                    if (carroDTO.getPermanencia().equals("00:00:00") && carroDTO.getValorRecebido() == 0.0d) {
                        textoTabela.append("\n  ->    Veiculo cancelado    <-");
                    } else if (carroDTO.getPermanencia().equals("00:00:00") && carroDTO.getValorRecebido() > 0.0d) {
                        textoTabela.append("\n  -> Baixa por administrador <-");
                    }
                    if (carroDTO.isAgendado()) {
                        textoTabela.append("\nAgendado:    SIM");
                    }
                    // Charged value, shown with "RS" in the print text where the detailed text
                    // shows "R$".
                    textoTabela.append("\nValor cob:   RS ");
                    textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getValorTotal())));
                    if (AppSettings.mostrarDesconto && carroDTO.getDesconto() > 0.0d) {
                        // The spaces before the second value shrink as the charged value grows, so
                        // the second column keeps its place. For example, "9.50" plus three
                        // spaces, "45.00" plus two and "120.00" plus one are each seven
                        // characters. Values of 1000.00 or more push the second column one place
                        // right.
                        if (carroDTO.getValorTotal() < 10.0d) {
                            textoTabela.append("   Valor des: RS ");
                            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getDesconto())));
                        } else if (carroDTO.getValorTotal() < 100.0d) {
                            textoTabela.append("  Valor des: RS ");
                            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getDesconto())));
                        } else {
                            textoTabela.append(" Valor des: RS ");
                            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getDesconto())));
                        }
                        // When a discount is shown, the discount takes the padded spot and the
                        // received amount moves to its own line, which uses fixed padding.
                        textoTabela.append("\nValor rec:   RS ");
                        textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getValorRecebido())));
                    } else if (carroDTO.getValorTotal() < 10.0d) {
                        textoTabela.append("   Valor rec: RS ");
                        textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getValorRecebido())));
                    } else if (carroDTO.getValorTotal() < 100.0d) {
                        textoTabela.append("  Valor rec: RS ");
                        textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getValorRecebido())));
                    } else {
                        textoTabela.append(" Valor rec: RS ");
                        textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getValorRecebido())));
                    }
                    textoTabela.append("\nServico(s):  ");
                    // Services are stripped of accents for the printer. The detailed text keeps
                    // them as stored.
                    textoTabela.append(ReceiptPrinter.removeAccents(carroDTO.getServicos()));
                    if (carroDTO.getFuncionarioEntrada() != null && carroDTO.getFuncionarioSaida() != null) {
                        if (carroDTO.getFuncionarioEntrada().equals(carroDTO.getFuncionarioSaida())) {
                            textoTabela.append("\nFunc Ent/Sai: ");
                            textoTabela.append(ReceiptPrinter.removeAccents(carroDTO.getFuncionarioEntrada()));
                        } else {
                            textoTabela.append("\nFunc Ent: ");
                            textoTabela.append(ReceiptPrinter.removeAccents(carroDTO.getFuncionarioEntrada()));
                            textoTabela.append("\nFunc Sai: ");
                            textoTabela.append(ReceiptPrinter.removeAccents(carroDTO.getFuncionarioSaida()));
                        }
                    }
                    if (AppSettings.showServiceEmployee) {
                        if (carroDTO.getFuncionarioServico() != null) {
                            textoTabela.append("\nFunc Servico: ");
                            textoTabela.append(ReceiptPrinter.removeAccents(carroDTO.getFuncionarioServico()));
                        } else {
                            textoTabela.append("\nFunc Servico: ");
                        }
                    }
                    // The promotion line is added to both texts, and only in detailed mode. It
                    // appears when the promotion is on and getNumeroAcessos is strictly greater
                    // than the threshold, so with a threshold of 5 the sixth access qualifies. The
                    // spreadsheet's access column uses getTotalAcessos instead.
                    if (PromotionConfig.ativa && carroDTO.getNumeroAcessos() > PromotionConfig.minAccesses) {
                        textoDetalhado.append("\nPromoção: ");
                        textoDetalhado.append(PromotionConfig.PROMOTION_REWARD);
                        textoDetalhado.append(" gratuito(a)");
                        textoTabela.append("\nPromocao: ");
                        textoTabela.append(PromotionConfig.PROMOTION_REWARD);
                        textoTabela.append(" gratuito(a)");
                    }
                    // The payment line closes each detailed block, after the promotion line. A
                    // text matching none of these exact strings, for example "Boleto" or "Ticket
                    // Log", adds no payment line.
                    if (carroDTO.getFormaPagamento() == null) {
                        textoDetalhado.append("\nPagamento: Em espécie");
                    } else if (carroDTO.getFormaPagamento().equals("Dinheiro") || carroDTO.getFormaPagamento().equals("Dinheiro")) {
                        textoDetalhado.append("\nPagamento: Em espécie");
                    } else if (carroDTO.getFormaPagamento().equals("Cartão") || carroDTO.getFormaPagamento().equals("Crédito")) {
                        textoDetalhado.append("\nPagamento: Cartão de crédito");
                    } else if (carroDTO.getFormaPagamento().equals("Débito")) {
                        textoDetalhado.append("\nPagamento: Débito");
                    } else if (carroDTO.getFormaPagamento().equals("PIX")) {
                        textoDetalhado.append("\nPagamento: PIX");
                    } else if (carroDTO.getFormaPagamento().equals("Em espécie + Crédito")) {
                        textoDetalhado.append("\nPagamento: Em espécie + Crédito");
                    } else if (carroDTO.getFormaPagamento().equals("Transferência")) {
                        textoDetalhado.append("\nPagamento: Transferência");
                    } else if (carroDTO.getFormaPagamento().equals("Cheque")) {
                        textoDetalhado.append("\nPagamento: Cheque");
                    } else if (carroDTO.getFormaPagamento().equals("PicPay")) {
                        textoDetalhado.append("\nPagamento: PicPay");
                    } else if (carroDTO.getFormaPagamento().equals("Mercado Pago")) {
                        textoDetalhado.append("\nPagamento: Mercado Pago");
                    } else if (carroDTO.getFormaPagamento().equals("Outras opções de pagamento")) {
                        textoDetalhado.append("\nPagamento: Outras opções de pagamento");
                    }
                }
                // Runs in both modes for each matching record. Cancelled records add 0 because
                // nothing was received, and administrator write-offs add their amount. A payment
                // text matching none of these exact strings is added to no total, so the payment
                // lines can sum to less than the Total line.
                String formaPagamento = carroDTO.getFormaPagamento();
                if (formaPagamento == null) {
                    totalEspecie += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("Dinheiro")) {
                    totalEspecie += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("Dinheiro")) {
                    totalEspecie += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("Cartão") || formaPagamento.equals("Crédito")) {
                    totalCredito += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("Débito")) {
                    totalDebito += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("Em espécie + Crédito")) {
                    totalEspecieCredito += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("Transferência")) {
                    totalTransferencia += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("PIX")) {
                    Totalpix += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("Boleto")) {
                    totalBoleto += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("Cheque")) {
                    totalCheque += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("PicPay")) {
                    totalPicPay += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("Mercado Pago")) {
                    totalMercadoPago += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("Ticket Log")) {
                    totalTicketLog += carroDTO.getValorRecebido();
                } else if (formaPagamento.equals("Outras opções de pagamento")) {
                    totalOutras += carroDTO.getValorRecebido();
                }
                // Veículos cancelados (permanência zerada e nada recebido) não entram nas contagens
                if (!carroDTO.getPermanencia().equals("00:00:00") || (carroDTO.getPermanencia().equals("00:00:00") && carroDTO.getValorRecebido() != 0.0d)) {
                    qtd_carros++;
                    // Matches exact size strings. Any other size text still counts in qtd_carros
                    // but joins no category, so its amount is missing from the category sums that
                    // the Total, Lucro and ticket médio are built from. A null size throws
                    // NullPointerException.
                    switch (carroDTO.getTamanho()) {
                        case "Pickup":
                            carros_pickups++;
                            arrecadacao_pickups += carroDTO.getValorRecebido();
                            break;
                        case "Intermediario":
                            arrecadacao_intermediarios += carroDTO.getValorRecebido();
                            carros_intermediarios++;
                            break;
                        case "Moto":
                            arrecadacao_motos += carroDTO.getValorRecebido();
                            carros_motos++;
                            break;
                        case "Pequeno":
                            carros_pequenos++;
                            arrecadacao_pequenos += carroDTO.getValorRecebido();
                            break;
                        case "Grande":
                            carros_grandes++;
                            arrecadacao_grandes += carroDTO.getValorRecebido();
                            break;
                        default:
                            break;
                    }
                    // Service and product costs are added only for counted records, so a cancelled
                    // record's costs never reach the cost lines or the profit.
                    RelatorioActivity.addTotalAcumuladoCusto(this.activity, carroDTO.getCustoEmServicos());
                    RelatorioActivity.addTotalCustoProdutos(this.activity, carroDTO.getCustoEmProdutos());
                }
                // One row per matching record, in both modes and including cancelled records,
                // unlike the counts above.
                if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                    // The row advances before the column reset, so each record starts a fresh row
                    // at the first column, below the header row or the previous record.
                    RelatorioActivity.nextLinhaAtual(this.activity);
                    RelatorioActivity.resetColunaAtual(this.activity);
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getPlaca());
                    // The access count is turned into text with "" + value, so it is stored as a
                    // string rather than a number.
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "" + carroDTO.getTotalAcessos());
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getServicos());
                    if (AppState.usarProdutos) {
                        RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getProdutosSelecionados());
                    }
                    if (AppSettings.kmPercorridosAtivo) {
                        // Km and hours are written even when zero, and with the styled writer,
                        // unlike the plain cells around them.
                        RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "" + carroDTO.getKmPercorridos());
                    }
                    if (AppSettings.horasTrabalhadasAtivo) {
                        RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "" + carroDTO.getHorasTrabalhadas());
                    }
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), dataEntradaFormatada);
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), horaEntrada);
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), dataSaida);
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), horaSaida);
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getPermanencia());
                    // The CANCELADO cell is filled in place at the current column and only for
                    // zero-stay records. The advance that follows runs either way, so the column
                    // stays reserved even when left empty.
                    if (carroDTO.getPermanencia().equals("00:00:00") && carroDTO.getValorRecebido() == 0.0d) {
                        RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "SIM");
                    } else if (carroDTO.getPermanencia().equals("00:00:00") && carroDTO.getValorRecebido() != 0.0d) {
                        RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "Baixa por administrador");
                    }
                    RelatorioActivity.nextColunaAtual(this.activity);
                    // The TOTAL slot gets the received amount, formatted with the activity's
                    // locale and two decimals.
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getValorRecebido())));
                    // The discount cell is filled in place only when the discount is positive. Its
                    // advance runs either way, keeping FORMA PGTO in its column.
                    if (carroDTO.getDesconto() > 0.0d) {
                        RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carroDTO.getDesconto())));
                    }
                    RelatorioActivity.nextColunaAtual(this.activity);
                    // The payment text is written as stored. Unlike the texts and totals, a null
                    // here is passed straight to writeCell and not turned into cash.
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getFormaPagamento());
                    if (carroDTO.isAgendado()) {
                        RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "SIM");
                    } else {
                        RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "NÃO");
                    }
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getFuncionarioEntrada());
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getFuncionarioSaida());
                    if (AppSettings.showServiceEmployee) {
                        RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getFuncionarioServico());
                    }
                    if (AppSettings.showModel) {
                        RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getModelo());
                        RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getCor());
                        RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getTamanho());
                    }
                    if (AppSettings.exibirTempoServico) {
                        RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getInicioServico());
                        RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.nextColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carroDTO.getFimServico());
                    }
                }
                // A record earns commission only when service employees are shown, the record is
                // counted by the same cancellation rule as above, and a non-empty service employee
                // name is set.
                if (AppSettings.showServiceEmployee && ((!carroDTO.getPermanencia().equals("00:00:00") || (carroDTO.getPermanencia().equals("00:00:00") && carroDTO.getValorRecebido() != 0.0d)) && carroDTO.getFuncionarioServico() != null && !carroDTO.getFuncionarioServico().equals(""))) {
                    // Entries are looked up by both employee name and employee id. A return of -1
                    // means a new entry is appended to the activity's commission list.
                    int indice = RelatorioActivity.indexOfComissao(this.activity, carroDTO.getFuncionarioServico(), carroDTO.getIdFuncionarioServico());
                    if (indice == -1) {
                        // For a new entry, the count is set to 1 and the two initializers run
                        // before the service value is set. calcularComissoes after the loop works
                        // from the accumulated values.
                        EmployeeCommission comissaoFuncionario = new EmployeeCommission(carroDTO.getFuncionarioServico());
                        comissaoFuncionario.setQuantidadeServicos(1);
                        comissaoFuncionario.inicializarComissao();
                        comissaoFuncionario.inicializarTotais();
                        // Discount is taken off only while the result stays positive; otherwise
                        // the full service value is used. For example, services 50 with discount
                        // 10 give 40, while services 30 with discount 40 would give -10 and so
                        // give 30 instead.
                        if (carroDTO.getValorEmServicos() - carroDTO.getDesconto() > 0.0d) {
                            comissaoFuncionario.setValorServicos(carroDTO.getValorEmServicos() - carroDTO.getDesconto());
                        } else {
                            comissaoFuncionario.setValorServicos(carroDTO.getValorEmServicos());
                        }
                        RelatorioActivity.getComissoes(this.activity).add(comissaoFuncionario);
                    } else {
                        // An existing entry gets one more service and adds the value under the
                        // same rule: for example, 25 already stored plus services 50 with discount
                        // 10 gives 65.
                        RelatorioActivity.getComissoes(this.activity).get(indice).setQuantidadeServicos(RelatorioActivity.getComissoes(this.activity).get(indice).getQuantidadeServicos() + 1);
                        if (carroDTO.getValorEmServicos() - carroDTO.getDesconto() > 0.0d) {
                            EmployeeCommission comConsulta = RelatorioActivity.getComissoes(this.activity).get(indice);
                            double valorAtual = RelatorioActivity.getComissoes(this.activity).get(indice).getValorServicos();
                            comConsulta.setValorServicos(carroDTO.getValorEmServicos() - carroDTO.getDesconto() + valorAtual);
                        } else {
                            EmployeeCommission comConsulta2 = RelatorioActivity.getComissoes(this.activity).get(indice);
                            double valorAtual2 = RelatorioActivity.getComissoes(this.activity).get(indice).getValorServicos();
                            comConsulta2.setValorServicos(carroDTO.getValorEmServicos() + valorAtual2);
                        }
                    }
                }
                // Service counts use the same cancellation rule, so cancelled records add to no
                // service count.
                if (!carroDTO.getPermanencia().equals("00:00:00") || (carroDTO.getPermanencia().equals("00:00:00") && carroDTO.getValorRecebido() != 0.0d)) {
                    for (ServiceCount nome_atual : RelatorioActivity.getNomesFuncionarios(this.activity)) {
                        // Both checks must hold. A service count goes up at most once per record,
                        // however often its name appears in the record's service text. getServicos
                        // must not be null here.
                        if (carroDTO.getServicos().contains(nome_atual.getNome()) && RelatorioActivity.ehOcorrenciaInteira(this.activity, nome_atual.getNome(), carroDTO.getServicos())) {
                            nome_atual.setQuantidade(nome_atual.getQuantidade() + 1);
                        }
                    }
                }
            }
        }
        // Commissions are worked out once, after every record is in the list. With the setting
        // off, comissoes stays 0, so the profit below subtracts nothing for commissions.
        double comissoes = 0.0d;
        if (AppSettings.showServiceEmployee) {
            RelatorioActivity.calcularComissoes(this.activity);
            comissoes = RelatorioActivity.totalComissoes(this.activity);
        }
        // The category heading goes into both texts in every run, even when no vehicle fell into a
        // named category.
        textoDetalhado.append("\n\n=============================");
        textoTabela.append("\n\n===============================");
        textoDetalhado.append("\n=== Arrecadação por categoria ===");
        textoTabela.append("\n== Arrecadacao por categoria ==");
        // The category table is opened only when at least one of the five counts is positive. Each
        // block below writes to it only inside its own positive-count branch, so no write reaches
        // a table that was never opened.
        if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked() && (carros_pequenos > 0 || carros_intermediarios > 0 || carros_grandes > 0 || carros_motos > 0 || carros_pickups > 0)) {
            RelatorioActivity.setLinhaAtual(this.activity, 0);
            RelatorioActivity.nextContadorTabelas(this.activity);
            RelatorioActivity.getPlanilha(this.activity).insertRow("Por categoria", RelatorioActivity.getContadorTabelas(this.activity));
        }
        // Categories appear in this fixed order: motos, small, intermediate, large, pickups. Each
        // block appears only when its count is positive.
        if (carros_motos > 0) {
            textoDetalhado.append("\n-----------------------------");
            textoDetalhado.append("\n>> Motos");
            textoDetalhado.append("\nQuantidade: ");
            textoDetalhado.append(carros_motos);
            textoDetalhado.append("\nArrecadação: R$ ");
            textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(arrecadacao_motos)));
            textoTabela.append("\n-----------------------------");
            textoTabela.append("\n>> Motos");
            textoTabela.append("\nQuantidade: ");
            textoTabela.append(carros_motos);
            textoTabela.append("\nArrecadacao: RS ");
            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(arrecadacao_motos)));
            // Each block takes three rows: the title, the labels "Quantidade" and "Arrecadação",
            // then the values. The last advance leaves the cursor on the row after the values.
            if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Motos");
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
                RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Arrecadação");
                RelatorioActivity.nextLinhaAtual(this.activity);
                // The count goes to column 0, and the revenue is passed with "%.2f", the
                // activity's locale and an "R$ " prefix builder to EscritorCelulaFormatada for
                // column 1.
                CellWriter.writeNumber("", carros_motos, RelatorioActivity.getPlanilha(this.activity), 0, RelatorioActivity.getLinhaAtual(this.activity));
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{arrecadacao_motos}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
                RelatorioActivity.nextLinhaAtual(this.activity);
            }
        }
        // Follows motos directly, with no empty row between the two blocks.
        if (carros_pequenos > 0) {
            textoDetalhado.append("\n-----------------------------");
            textoDetalhado.append("\n>> Veículos pequenos");
            textoDetalhado.append("\nQuantidade: ");
            textoDetalhado.append(carros_pequenos);
            textoDetalhado.append("\nArrecadação: R$ ");
            textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(arrecadacao_pequenos)));
            textoTabela.append("\n-----------------------------");
            textoTabela.append("\n>> Veiculos pequenos");
            textoTabela.append("\nQuantidade: ");
            textoTabela.append(carros_pequenos);
            textoTabela.append("\nArrecadacao: RS ");
            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(arrecadacao_pequenos)));
            if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Veículos pequenos");
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
                RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Arrecadação");
                RelatorioActivity.nextLinhaAtual(this.activity);
                CellWriter.writeNumber("", carros_pequenos, RelatorioActivity.getPlanilha(this.activity), 0, RelatorioActivity.getLinhaAtual(this.activity));
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{arrecadacao_pequenos}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
                RelatorioActivity.nextLinhaAtual(this.activity);
            }
        }
        if (carros_intermediarios > 0) {
            textoDetalhado.append("\n-----------------------------");
            textoDetalhado.append("\nVeículos intermediários");
            textoDetalhado.append("\nQuantidade: ");
            textoDetalhado.append(carros_intermediarios);
            textoDetalhado.append("\nArrecadação: R$ ");
            textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(arrecadacao_intermediarios)));
            textoTabela.append("\n-----------------------------");
            textoTabela.append("\n>> Veiculos intermediarios");
            textoTabela.append("\nQuantidade: ");
            textoTabela.append(carros_intermediarios);
            textoTabela.append("\nArrecadacao: RS ");
            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(arrecadacao_intermediarios)));
            if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Veículos intermediários");
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
                RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Arrecadação");
                RelatorioActivity.nextLinhaAtual(this.activity);
                CellWriter.writeNumber("", carros_intermediarios, RelatorioActivity.getPlanilha(this.activity), 0, RelatorioActivity.getLinhaAtual(this.activity));
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{arrecadacao_intermediarios}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
                RelatorioActivity.nextLinhaAtual(this.activity);
            }
        }
        if (carros_grandes > 0) {
            textoDetalhado.append("\n-----------------------------");
            textoDetalhado.append("\nVeículos Grandes");
            textoDetalhado.append("\nQuantidade: ");
            textoDetalhado.append(carros_grandes);
            textoDetalhado.append("\nArrecadação: R$ ");
            textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(arrecadacao_grandes)));
            textoTabela.append("\n-----------------------------");
            textoTabela.append("\n>> Veiculos Grandes");
            textoTabela.append("\nQuantidade: ");
            textoTabela.append(carros_grandes);
            textoTabela.append("\nArrecadacao: RS ");
            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(arrecadacao_grandes)));
            if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                // Unlike the three blocks above, this block advances a row before its title,
                // leaving one empty row above the large-vehicle block. The pickup block does the
                // same.
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Veículos grandes");
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
                RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Arrecadação");
                RelatorioActivity.nextLinhaAtual(this.activity);
                CellWriter.writeNumber("", carros_grandes, RelatorioActivity.getPlanilha(this.activity), 0, RelatorioActivity.getLinhaAtual(this.activity));
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{arrecadacao_grandes}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
                RelatorioActivity.nextLinhaAtual(this.activity);
            }
        }
        if (carros_pickups > 0) {
            textoDetalhado.append("\n-----------------------------");
            textoDetalhado.append("\n>> Pickups");
            textoDetalhado.append("\nQuantidade: ");
            textoDetalhado.append(carros_pickups);
            textoDetalhado.append("\nArrecadação: R$ ");
            textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(arrecadacao_pickups)));
            textoTabela.append("\n-----------------------------");
            textoTabela.append("\n>> Pickups");
            textoTabela.append("\nQuantidade: ");
            textoTabela.append(carros_pickups);
            textoTabela.append("\nArrecadacao: RS ");
            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(arrecadacao_pickups)));
            if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Pickups");
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
                RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Arrecadação");
                RelatorioActivity.nextLinhaAtual(this.activity);
                CellWriter.writeNumber("", carros_pickups, RelatorioActivity.getPlanilha(this.activity), 0, RelatorioActivity.getLinhaAtual(this.activity));
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{arrecadacao_pickups}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
                RelatorioActivity.nextLinhaAtual(this.activity);
            }
        }
        // The count and plate text come from the activity as they stand; this method only reads
        // them. This section goes to both texts and never to the spreadsheet.
        if (RelatorioActivity.getContador(this.activity) > 0) {
            textoDetalhado.append("\n=============================");
            textoDetalhado.append("\n        << Veículos no pátio >>");
            textoDetalhado.append("\n - Quantidade: ");
            textoDetalhado.append(RelatorioActivity.getContador(this.activity));
            textoDetalhado.append("\n - Placa(s): ");
            textoDetalhado.append(RelatorioActivity.getTextoSaida(this.activity));
            textoDetalhado.append(".");
            textoTabela.append("\n================================");
            textoTabela.append("\n    << Veiculos no patio >>");
            textoTabela.append("\n - Quantidade: ");
            textoTabela.append(RelatorioActivity.getContador(this.activity));
            textoTabela.append("\n - Placa(s): ");
            textoTabela.append(RelatorioActivity.getTextoSaida(this.activity));
            textoTabela.append(".");
        }
        // The whole employee section, in text and spreadsheet, depends on showServiceEmployee, the
        // same setting that controls whether commissions are collected.
        if (AppSettings.showServiceEmployee) {
            textoDetalhado.append("\n\n=============================");
            textoDetalhado.append("\n========= Funcionários =========");
            textoTabela.append("\n\n================================");
            textoTabela.append("\n======== Funcionarios ========");
            if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                RelatorioActivity.setLinhaAtual(this.activity, 0);
                RelatorioActivity.nextContadorTabelas(this.activity);
                // Opens the next table with the row cursor at 0, so its title lands on that
                // table's first row.
                RelatorioActivity.getPlanilha(this.activity).insertRow("Funcionários", RelatorioActivity.getContadorTabelas(this.activity));
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Funcionários");
                // Called with a count of 2 between the title and the column headings, which are
                // then written at whatever row the cursor holds.
                ToStringHelper.skipRows(this.activity, 2, this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "FUNCIONÁRIO");
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(this.activity), "QUANTIDADE SERVIÇOS");
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(2, RelatorioActivity.getLinhaAtual(this.activity), "COMISSÃO");
            }
            // Lists every entry in the activity's commission list in list order, which is the
            // order in which each employee first appeared.
            for (EmployeeCommission c3 : RelatorioActivity.getComissoes(this.activity)) {
                textoDetalhado.append("\n\n >> ");
                textoDetalhado.append(c3.getNome());
                textoDetalhado.append("\n > Qtd serviço(s): ");
                textoDetalhado.append(c3.getQuantidadeServicos());
                textoDetalhado.append("\n > Comissão: R$ ");
                textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(c3.getComissao())));
                textoTabela.append("\n\n >> ");
                textoTabela.append(ReceiptPrinter.removeAccents(c3.getNome()));
                textoTabela.append("\n > Qtd servico(s): ");
                textoTabela.append(c3.getQuantidadeServicos());
                textoTabela.append("\n > Comissao: RS ");
                textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(c3.getComissao())));
                if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                    RelatorioActivity.nextLinhaAtual(this.activity);
                    RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), c3.getNome());
                    // Quantity and commission reach the spreadsheet through "" + value. The
                    // commission becomes Java's default double text, for example 12.5 as "12.5",
                    // not the two-decimal locale text used in the report texts.
                    RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "" + c3.getQuantidadeServicos());
                    RelatorioActivity.getPlanilha(this.activity).writeCell(2, RelatorioActivity.getLinhaAtual(this.activity), "" + c3.getComissao());
                }
            }
        }
        // The services heading is appended in every run. When no service was counted, it stands
        // with nothing under it.
        textoDetalhado.append("\n\n==============================");
        textoDetalhado.append("\n=========== Serviços ===========\n");
        textoTabela.append("\n\n================================");
        textoTabela.append("\n=========== Servicos ===========\n");
        if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            RelatorioActivity.setLinhaAtual(this.activity, 0);
            RelatorioActivity.nextContadorTabelas(this.activity);
            // The services table gets its headings on row 0. Each listed service advances the row
            // before it is written, so entries start on row 1.
            RelatorioActivity.getPlanilha(this.activity).insertRow("Serviços realizados", RelatorioActivity.getContadorTabelas(this.activity));
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "SERVIÇO");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(this.activity), "QUANTIDADE");
        }
        // Only services counted at least once are listed, in the activity's list order. The print
        // text omits the space after ">>" that the detailed text has.
        for (ServiceCount serviceCount : RelatorioActivity.getNomesFuncionarios(this.activity)) {
            if (serviceCount.getQuantidade() > 0) {
                textoDetalhado.append("\n>> ");
                textoDetalhado.append(serviceCount.getNome());
                textoDetalhado.append("\nQuantidade: ");
                textoDetalhado.append(serviceCount.getQuantidade());
                textoTabela.append("\n>>");
                textoTabela.append(ReceiptPrinter.removeAccents(serviceCount.getNome()));
                textoTabela.append("\nQuantidade: ");
                textoTabela.append(serviceCount.getQuantidade());
                if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                    RelatorioActivity.nextLinhaAtual(this.activity);
                    RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), serviceCount.getNome());
                    RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "" + serviceCount.getQuantidade());
                }
            }
        }
        // Service cost appears only when positive. In the spreadsheet it goes one row below the
        // last service, in the services table.
        if (RelatorioActivity.getTotalAcumuladoCusto(this.activity) > 0.0d) {
            textoDetalhado.append("\n\n>> Custo serviços: R$ ");
            textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getTotalAcumuladoCusto(this.activity))));
            textoTabela.append("\n\n>> Custo servicos: RS ");
            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getTotalAcumuladoCusto(this.activity))));
            if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Custo serviços");
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getTotalAcumuladoCusto(this.activity)}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
            }
        }
        // The products section depends on itensRelatorio, which is filled in both modes. When it
        // does appear, product cost is printed even if it is 0.00.
        if (RelatorioActivity.getHistoricoEntradas(this.activity).size() > 0) {
            textoDetalhado.append("\n\n=============================");
            textoTabela.append("\n\n================================");
            textoDetalhado.append("\n=== Total de produtos vendidos ===\n");
            textoTabela.append("\n== Total de produtos vendidos ==\n");
            // Opens the products table with a title row, then headings on the next row. Each
            // product below advances one row before writing.
            if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                RelatorioActivity.setLinhaAtual(this.activity, 0);
                RelatorioActivity.nextContadorTabelas(this.activity);
                RelatorioActivity.getPlanilha(this.activity).insertRow("Produtos vendidos", RelatorioActivity.getContadorTabelas(this.activity));
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Relação: Produtos vendidos x Quantidade");
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Produto");
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade");
            }
            // Lists each entry of the activity's product history with its name and quantity. The
            // print text strips accents from the name.
            for (ProductCount produto : RelatorioActivity.getHistoricoEntradas(this.activity)) {
                textoDetalhado.append("\n>> ");
                textoDetalhado.append(produto.getNome());
                textoDetalhado.append("\nQuantidade: ");
                textoDetalhado.append(produto.getQuantidade());
                textoTabela.append("\n>> ");
                textoTabela.append(ReceiptPrinter.removeAccents(produto.getNome()));
                textoTabela.append("\nQuantidade: ");
                textoTabela.append(produto.getQuantidade());
                if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                    RelatorioActivity.nextLinhaAtual(this.activity);
                    RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), produto.getNome());
                    RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), "" + produto.getQuantidade());
                }
            }
            textoDetalhado.append("\n\n>> Custo produtos: R$ ");
            textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getTotalCustoProdutos(this.activity))));
            textoTabela.append("\n\n>> Custo produtos: RS");
            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getTotalCustoProdutos(this.activity))));
            // Product cost goes one row below the last product, in the same table, with its label
            // styled.
            if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Custo produtos");
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(this.activity), "%.2f", new Object[]{RelatorioActivity.getTotalCustoProdutos(this.activity)}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
            }
        }
        // This table lists the activity's convênio vehicle list, not the snapshot records above.
        // It is built only when that list has entries and the spreadsheet switch is on, and it
        // never appears in either text.
        if (RelatorioActivity.getCarrosConvenio(this.activity) != null && RelatorioActivity.getCarrosConvenio(this.activity).size() > 0 && RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            RelatorioActivity.setLinhaAtual(this.activity, 0);
            RelatorioActivity.resetColunaAtual(this.activity);
            RelatorioActivity.nextContadorTabelas(this.activity);
            // Row 0 spreads the title over four cells, then the cursor moves to row 1 for the
            // column headings.
            RelatorioActivity.getPlanilha(this.activity).insertRow("Convênio", RelatorioActivity.getContadorTabelas(this.activity));
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "CONVÊNIO");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(this.activity), "COM");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(2, RelatorioActivity.getLinhaAtual(this.activity), "PAGAMENTO");
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(3, RelatorioActivity.getLinhaAtual(this.activity), "EM ABERTO");
            RelatorioActivity.nextLinhaAtual(this.activity);
            // Compared with the daily table, this one has no access or payment column and adds
            // service cost, product cost when products are used, and observations when enabled.
            // Each heading is written at getColunaAtual and then advanced.
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "PLACA");
            RelatorioActivity.nextColunaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "SERVIÇO(S)");
            RelatorioActivity.nextColunaAtual(this.activity);
            if (AppState.usarProdutos) {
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
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "DATA ENTRADA");
            RelatorioActivity.nextColunaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "HORA ENTRADA");
            RelatorioActivity.nextColunaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "DATA SAÍDA");
            RelatorioActivity.nextColunaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "HORA SAÍDA");
            RelatorioActivity.nextColunaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "PERMANÊNCIA");
            RelatorioActivity.nextColunaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "CANCELADO");
            RelatorioActivity.nextColunaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "TOTAL");
            RelatorioActivity.nextColunaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "DESCONTO");
            RelatorioActivity.nextColunaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "CUSTO SERVIÇOS");
            RelatorioActivity.nextColunaAtual(this.activity);
            if (AppState.usarProdutos) {
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "CUSTO PRODUTOS");
                RelatorioActivity.nextColunaAtual(this.activity);
            }
            if (AppSettings.exibirObservacoes) {
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "OBSERVAÇÕES");
                RelatorioActivity.nextColunaAtual(this.activity);
            }
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "AGENDADO");
            RelatorioActivity.nextColunaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "FUNC ENTRADA");
            RelatorioActivity.nextColunaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "FUNC SAÍDA");
            RelatorioActivity.nextColunaAtual(this.activity);
            if (AppSettings.showServiceEmployee) {
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "FUNC SERVIÇO");
                RelatorioActivity.nextColunaAtual(this.activity);
            }
            if (AppSettings.showModel) {
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "MODELO");
                RelatorioActivity.nextColunaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "COR");
                RelatorioActivity.nextColunaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "TAMANHO");
                RelatorioActivity.nextColunaAtual(this.activity);
            }
            if (AppSettings.exibirTempoServico) {
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "INÍCIO SERVIÇO");
                RelatorioActivity.nextColunaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "FIM SERVIÇO");
                RelatorioActivity.nextColunaAtual(this.activity);
            }
            // Running sum for "Total a receber". Each vehicle adds its charged value minus its
            // discount, with cancelled vehicles included.
            double totalReceber = 0.0d;
            for (CarroDTO carro : RelatorioActivity.getCarrosConvenio(this.activity)) {
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.resetColunaAtual(this.activity);
                // For example, a first vehicle charged 100 with discount 10 makes the sum 90, and
                // a second charged 50 with no discount makes it 140. The new value is stored only
                // at the end of the iteration.
                double totalReceber2 = (carro.getValorTotal() + totalReceber) - carro.getDesconto();
                Date dataEntrada2 = DateUtils.parse(carro.getDataEntrada());
                String horaEntrada2 = DateUtils.format("HH:mm:ss", dataEntrada2);
                String dataEntradaFormatada2 = DateUtils.format("dd/MM/yyyy", dataEntrada2);
                // Exit time and date are cut with the same fixed positions as in the main loop, so
                // the same length rule applies to these records.
                String horaSaida2 = carro.getDataSaida().substring(13);
                String dataSaida2 = carro.getDataSaida().substring(0, 10);
                RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getPlaca());
                RelatorioActivity.nextColunaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getServicos());
                RelatorioActivity.nextColunaAtual(this.activity);
                if (AppState.usarProdutos) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getProdutosSelecionados());
                    RelatorioActivity.nextColunaAtual(this.activity);
                }
                if (AppSettings.kmPercorridosAtivo) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "" + carro.getKmPercorridos());
                    RelatorioActivity.nextColunaAtual(this.activity);
                }
                if (AppSettings.horasTrabalhadasAtivo) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "" + carro.getHorasTrabalhadas());
                    RelatorioActivity.nextColunaAtual(this.activity);
                }
                RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), dataEntradaFormatada2);
                RelatorioActivity.nextColunaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), horaEntrada2);
                RelatorioActivity.nextColunaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), dataSaida2);
                RelatorioActivity.nextColunaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), horaSaida2);
                RelatorioActivity.nextColunaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getPermanencia());
                RelatorioActivity.nextColunaAtual(this.activity);
                // Same zero-stay rule as the daily table: SIM for a cancellation, the write-off
                // text for a received amount, and empty otherwise. The advance after it runs in
                // every case.
                if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() == 0.0d) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "SIM");
                } else if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() != 0.0d) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "Baixa por administrador");
                }
                RelatorioActivity.nextColunaAtual(this.activity);
                // Here TOTAL is the charged value minus the discount. In the daily table it is the
                // received amount.
                RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carro.getValorTotal() - carro.getDesconto())));
                RelatorioActivity.nextColunaAtual(this.activity);
                if (carro.getDesconto() > 0.0d) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carro.getDesconto())));
                }
                RelatorioActivity.nextColunaAtual(this.activity);
                // Service cost is written for every vehicle, zero included, with two decimals in
                // the activity's locale.
                RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carro.getCustoEmServicos())));
                RelatorioActivity.nextColunaAtual(this.activity);
                if (AppState.usarProdutos) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(carro.getCustoEmProdutos())));
                    RelatorioActivity.nextColunaAtual(this.activity);
                }
                if (AppSettings.exibirObservacoes) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getObservacoes());
                    RelatorioActivity.nextColunaAtual(this.activity);
                }
                if (carro.isAgendado()) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "SIM");
                    RelatorioActivity.nextColunaAtual(this.activity);
                } else {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "NÃO");
                    RelatorioActivity.nextColunaAtual(this.activity);
                }
                RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getFuncionarioEntrada());
                RelatorioActivity.nextColunaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getFuncionarioSaida());
                RelatorioActivity.nextColunaAtual(this.activity);
                if (AppSettings.showServiceEmployee) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getFuncionarioServico());
                    RelatorioActivity.nextColunaAtual(this.activity);
                }
                if (AppSettings.showModel) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getModelo());
                    RelatorioActivity.nextColunaAtual(this.activity);
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getCor());
                    RelatorioActivity.nextColunaAtual(this.activity);
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getTamanho());
                    RelatorioActivity.nextColunaAtual(this.activity);
                }
                if (AppSettings.exibirTempoServico) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getInicioServico());
                    RelatorioActivity.nextColunaAtual(this.activity);
                    RelatorioActivity.getPlanilha(this.activity).writeCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), carro.getFimServico());
                    RelatorioActivity.nextColunaAtual(this.activity);
                }
                // Carries this vehicle's running sum into the next iteration. After the last
                // vehicle it holds the sum over the whole list.
                totalReceber = totalReceber2;
            }
            // After the rows, the footer label goes to the first column at whatever row skipRows
            // leaves.
            ToStringHelper.skipRows(this.activity, 2, this.activity);
            RelatorioActivity.resetColunaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.getLinhaAtual(this.activity), "Total a receber: R$ ");
            RelatorioActivity.nextColunaAtual(this.activity);
            // The value's row is whatever nextLinhaAtual returns. It shares the label's row only
            // if that call returns the row before advancing.
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(RelatorioActivity.getColunaAtual(this.activity), RelatorioActivity.nextLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalReceber)));
        }
        // Lucro: arrecadação total menos comissões e custos
        RelatorioActivity.setSomaParcial(this.activity, arrecadacao_motos + arrecadacao_pequenos + arrecadacao_intermediarios + arrecadacao_grandes + arrecadacao_pickups - comissoes - RelatorioActivity.getTotalCustoProdutos(this.activity) - RelatorioActivity.getTotalAcumuladoCusto(this.activity));
        textoDetalhado.append("\n\n=============================");
        textoDetalhado.append("\n========== RESUMO ==========");
        // Scheduled vehicles and discounts get summary lines only when positive, each followed by
        // its own separator.
        if (carros_agendados > 0) {
            textoDetalhado.append("\nQtd veículos agendados: ");
            textoDetalhado.append(carros_agendados);
            textoDetalhado.append("\n=============================");
        }
        if (qtd_descontos > 0) {
            textoDetalhado.append("\nQuantidade desconto(s): ");
            textoDetalhado.append(qtd_descontos);
            textoDetalhado.append("\nTotal em desconto(s): R$ ");
            textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalDescontos)));
            textoDetalhado.append("\n=============================");
        }
        // The commission line needs both the setting and a positive total.
        if (AppSettings.showServiceEmployee && comissoes > 0.0d) {
            textoDetalhado.append("\nTotal em comissões: R$ ");
            textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(comissoes)));
            textoDetalhado.append("\n=============================");
        }
        // Cash, debit, credit and PIX are always listed, even at 0.00.
        textoDetalhado.append("\nEm espécie: R$ ");
        textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalEspecie)));
        textoDetalhado.append("\nCartão de débito: R$ ");
        textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalDebito)));
        textoDetalhado.append("\nCartão de crédito: R$ ");
        textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalCredito)));
        textoDetalhado.append("\nPIX: R$ ");
        textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(Totalpix)));
        // The other payment forms appear only when extra payment forms are enabled and their total
        // is positive. With the setting off, their amounts are still inside the Total but have no
        // line of their own.
        if (AppSettings.formasPagamentoExtrasAtivo) {
            if (totalEspecieCredito > 0.0d) {
                textoDetalhado.append("\nEm espécie + Crédito: R$ ");
                textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalEspecieCredito)));
            }
            if (totalTransferencia > 0.0d) {
                textoDetalhado.append("\nTransferência: R$ ");
                textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalTransferencia)));
            }
            if (totalBoleto > 0.0d) {
                textoDetalhado.append("\nBoleto: R$ ");
                textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalBoleto)));
            }
            if (totalCheque > 0.0d) {
                textoDetalhado.append("\nCheque: R$ ");
                textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalCheque)));
            }
            if (totalPicPay > 0.0d) {
                textoDetalhado.append("\nPicPay: R$ ");
                textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalPicPay)));
            }
            if (totalMercadoPago > 0.0d) {
                textoDetalhado.append("\nMercado Pago: R$ ");
                textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalMercadoPago)));
            }
            if (totalTicketLog > 0.0d) {
                textoDetalhado.append("\nTicket Log: R$ ");
                textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalTicketLog)));
            }
            if (totalOutras > 0.0d) {
                textoDetalhado.append("\nOutras opções pgmto: R$ ");
                textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalOutras)));
            }
        }
        textoDetalhado.append("\nTotal: R$ ");
        // Adding the two costs back onto somaParcial leaves category revenue minus commissions.
        // With revenue 500, commissions 50 and costs 30 and 20, somaParcial is 400 and Total shows
        // 450.
        textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf((RelatorioActivity.getSomaParcial(this.activity) + RelatorioActivity.getTotalCustoProdutos(this.activity)) + RelatorioActivity.getTotalAcumuladoCusto(this.activity))));
        textoDetalhado.append("\nCusto serviços: R$ ");
        textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getTotalAcumuladoCusto(this.activity))));
        // Product cost and Lucro are shown only when product cost is positive. Lucro is
        // somaParcial itself, so in the example above it would show 400.
        if (RelatorioActivity.getTotalCustoProdutos(this.activity) > 0.0d) {
            textoDetalhado.append("\nCusto produtos: R$ ");
            textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getTotalCustoProdutos(this.activity))));
            textoDetalhado.append("\nLucro: R$ ");
            textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getSomaParcial(this.activity))));
        }
        textoDetalhado.append("\n=============================");
        textoDetalhado.append("\nTicket médio: R$ ");
        // Divides the same Total by the counted vehicles and falls back to 0 when none were
        // counted. For example, 450 over 9 vehicles gives 50.00.
        textoDetalhado.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(qtd_carros > 0 ? ((RelatorioActivity.getSomaParcial(this.activity) + RelatorioActivity.getTotalCustoProdutos(this.activity)) + RelatorioActivity.getTotalAcumuladoCusto(this.activity)) / qtd_carros : 0.0d)));
        textoDetalhado.append("\nQtd total de veículos: ");
        textoDetalhado.append(qtd_carros);
        textoDetalhado.append("\n=============================");
        textoDetalhado.append("\n\n\n\n");
        // The summary table is opened last. It is completed and the whole file closed before the
        // print-text summary below is built.
        if (RelatorioActivity.getSwitchPlanilhaDiario(this.activity).isChecked()) {
            RelatorioActivity.setLinhaAtual(this.activity, 0);
            RelatorioActivity.nextContadorTabelas(this.activity);
            RelatorioActivity.getPlanilha(this.activity).insertRow("Resumo", RelatorioActivity.getContadorTabelas(this.activity));
            RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Resumo");
            RelatorioActivity.nextLinhaAtual(this.activity);
            if (carros_agendados > 0) {
                RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Qtd veículos agendados");
                CellWriter.writeNumber("", carros_agendados, RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
                RelatorioActivity.nextLinhaAtual(this.activity);
            }
            // Advances once more whatever the scheduled count was, leaving an empty row before the
            // discount rows.
            RelatorioActivity.nextLinhaAtual(this.activity);
            // Discount rows are written even when they are zero, unlike the text summaries, which
            // skip them.
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Quantidade descontos");
            CellWriter.writeNumber("", qtd_descontos, RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Total em descontos (R$)");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalDescontos)));
            // Called with a count of 2 after the discount rows. The commission rows that follow
            // are styled and optional.
            ToStringHelper.skipRows(this.activity, 2, this.activity);
            if (AppSettings.showServiceEmployee && comissoes > 0.0d) {
                RelatorioActivity.getPlanilha(this.activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Total em comissões");
                RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(comissoes)));
                ToStringHelper.skipRows(this.activity, 2, this.activity);
            }
            // The four main payment forms follow, one row each and always present.
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Em espécie (R$)");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalEspecie)));
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Cartão de débito (R$)");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalDebito)));
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Cartão de crédito (R$)");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalCredito)));
            RelatorioActivity.nextLinhaAtual(this.activity);
            // PIX is always listed in the spreadsheet, as in both text summaries.
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "PIX (R$)");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(Totalpix)));
            RelatorioActivity.nextLinhaAtual(this.activity);
            // Extra payment forms follow the same rule as the text: setting on and total positive.
            // Each one that is written takes one row.
            if (AppSettings.formasPagamentoExtrasAtivo) {
                if (totalEspecieCredito > 0.0d) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Em espécie + Crédito (R$)");
                    RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalEspecieCredito)));
                    RelatorioActivity.nextLinhaAtual(this.activity);
                }
                if (totalTransferencia > 0.0d) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Transferência (R$)");
                    RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalTransferencia)));
                    RelatorioActivity.nextLinhaAtual(this.activity);
                }
                if (totalBoleto > 0.0d) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Boleto (R$)");
                    RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalBoleto)));
                    RelatorioActivity.nextLinhaAtual(this.activity);
                }
                if (totalCheque > 0.0d) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Cheque (R$)");
                    RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalCheque)));
                    RelatorioActivity.nextLinhaAtual(this.activity);
                }
                if (totalPicPay > 0.0d) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "PicPay (R$)");
                    RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalPicPay)));
                    RelatorioActivity.nextLinhaAtual(this.activity);
                }
                if (totalMercadoPago > 0.0d) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Mercado Pago (R$)");
                    RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalMercadoPago)));
                    RelatorioActivity.nextLinhaAtual(this.activity);
                }
                if (totalTicketLog > 0.0d) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Ticket Log (R$)");
                    RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalTicketLog)));
                    RelatorioActivity.nextLinhaAtual(this.activity);
                }
                if (totalOutras > 0.0d) {
                    RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Outras opções pgmto (R$)");
                    RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalOutras)));
                    RelatorioActivity.nextLinhaAtual(this.activity);
                }
            }
            // One more row before the ticket médio, computed exactly as in the detailed text.
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Ticket médio");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(qtd_carros > 0 ? ((RelatorioActivity.getSomaParcial(this.activity) + RelatorioActivity.getTotalCustoProdutos(this.activity)) + RelatorioActivity.getTotalAcumuladoCusto(this.activity)) / qtd_carros : 0.0d)));
            ToStringHelper.skipRows(this.activity, 2, this.activity);
            // Vehicle count and Total follow on consecutive rows, with the Total using the same
            // formula as both texts.
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Total de veículos");
            CellWriter.writeNumber("", qtd_carros, RelatorioActivity.getPlanilha(this.activity), 1, RelatorioActivity.getLinhaAtual(this.activity));
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Total (R$)");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf((RelatorioActivity.getSomaParcial(this.activity) + RelatorioActivity.getTotalCustoProdutos(this.activity)) + RelatorioActivity.getTotalAcumuladoCusto(this.activity))));
            RelatorioActivity.nextLinhaAtual(this.activity);
            RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Custo serviços (R$)");
            RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getTotalAcumuladoCusto(this.activity))));
            // Product cost and Lucro rows are added only when product cost is positive, as in the
            // texts.
            if (RelatorioActivity.getTotalCustoProdutos(this.activity) > 0.0d) {
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Custo produtos (R$)");
                RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getTotalCustoProdutos(this.activity))));
                RelatorioActivity.nextLinhaAtual(this.activity);
                RelatorioActivity.getPlanilha(this.activity).writeCell(0, RelatorioActivity.getLinhaAtual(this.activity), "Lucro (R$)");
                RelatorioActivity.getPlanilha(this.activity).writeCell(1, RelatorioActivity.getLinhaAtual(this.activity), String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getSomaParcial(this.activity))));
            }
            // Visits every table index from 0 up to the final counter, inclusive. For example, a
            // counter of 0 on entry with category, services and summary tables gives 3, so indexes
            // 0 to 3 are resized.
            for (int i = 0; i <= RelatorioActivity.getContadorTabelas(this.activity); i++) {
                RelatorioActivity.getPlanilha(this.activity).loadSheet(i);
                RelatorioActivity.getPlanilha(this.activity).autoSizeColumns(RelatorioActivity.getPlanilha(this.activity).getSheet().getRows());
            }
            // The file is finished and shared before the report dialog opens and before any
            // printing.
            RelatorioActivity.getPlanilha(this.activity).finishAndNotify();
            RelatorioActivity.getPlanilha(this.activity).shareFile();
            // Clearing the switch means the next report skips the spreadsheet unless the user
            // turns it on again.
            RelatorioActivity.getSwitchPlanilhaDiario(this.activity).setChecked(false);
        }
        // The print summary is built only now. Its content depends on the same locals and activity
        // totals as the detailed summary, which is why they must not change in between.
        textoTabela.append("\n\n=============================");
        textoTabela.append("\n========== RESUMO ===========");
        if (carros_agendados > 0) {
            textoTabela.append("\nQtd veiculos agendados: ");
            textoTabela.append(carros_agendados);
            textoTabela.append("\n=============================");
        }
        if (qtd_descontos > 0) {
            textoTabela.append("\nQuantidade desconto(s): ");
            textoTabela.append(qtd_descontos);
            textoTabela.append("\nTotal em desconto(s): RS ");
            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalDescontos)));
            textoTabela.append("\n=============================");
        }
        if (AppSettings.showServiceEmployee && comissoes > 0.0d) {
            textoTabela.append("\nTotal em comissoes: RS ");
            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(comissoes)));
            textoTabela.append("\n=============================");
        }
        textoTabela.append("\nEm especie: RS ");
        textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalEspecie)));
        textoTabela.append("\nCartao de debito: RS ");
        textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalDebito)));
        textoTabela.append("\nCartao de credito: RS ");
        textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalCredito)));
        textoTabela.append("\nPIX: RS ");
        textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(Totalpix)));
        if (AppSettings.formasPagamentoExtrasAtivo) {
            if (totalEspecieCredito > 0.0d) {
                textoTabela.append("\nEm especie + Credito: RS ");
                textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalEspecieCredito)));
            }
            if (totalTransferencia > 0.0d) {
                textoTabela.append("\nTransferencia: RS ");
                textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalTransferencia)));
            }
            if (totalBoleto > 0.0d) {
                textoTabela.append("\nBoleto: RS ");
                textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalBoleto)));
            }
            if (totalCheque > 0.0d) {
                textoTabela.append("\nCheque: RS ");
                textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalCheque)));
            }
            if (totalPicPay > 0.0d) {
                textoTabela.append("\nPicPay: RS ");
                textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalPicPay)));
            }
            if (totalMercadoPago > 0.0d) {
                textoTabela.append("\nMercado Pago: RS ");
                textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalMercadoPago)));
            }
            if (totalTicketLog > 0.0d) {
                textoTabela.append("\nTicket Log: RS ");
                textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalTicketLog)));
            }
            if (totalOutras > 0.0d) {
                textoTabela.append("\nOutras opcoes pgmto: RS ");
                textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(totalOutras)));
            }
        }
        textoTabela.append("\nTotal: RS ");
        textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf((RelatorioActivity.getSomaParcial(this.activity) + RelatorioActivity.getTotalCustoProdutos(this.activity)) + RelatorioActivity.getTotalAcumuladoCusto(this.activity))));
        // Service cost is printed only when positive, whereas the detailed summary always lists
        // it.
        if (RelatorioActivity.getTotalAcumuladoCusto(this.activity) > 0.0d) {
            textoTabela.append("\nCusto servicos: RS ");
            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getTotalAcumuladoCusto(this.activity))));
        }
        if (RelatorioActivity.getTotalCustoProdutos(this.activity) > 0.0d) {
            textoTabela.append("\nCusto produtos: RS ");
            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getTotalCustoProdutos(this.activity))));
            textoTabela.append("\nLucro: RS ");
            textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(RelatorioActivity.getSomaParcial(this.activity))));
        }
        textoTabela.append("\n=============================");
        textoTabela.append("\nTicket medio: RS ");
        textoTabela.append(String.format(RelatorioActivity.getLocale(this.activity), "%.2f", Double.valueOf(qtd_carros > 0 ? ((RelatorioActivity.getSomaParcial(this.activity) + RelatorioActivity.getTotalCustoProdutos(this.activity)) + RelatorioActivity.getTotalAcumuladoCusto(this.activity)) / qtd_carros : 0.0d)));
        textoTabela.append("\nQtd total de veiculos: ");
        textoTabela.append(qtd_carros);
        textoTabela.append("\n=============================");
        textoTabela.append("\n\n\n\n");
        // The progress dialog closes first, then the report dialog opens with the header followed
        // by the detailed text. The print text never reaches the screen.
        RelatorioActivity.getProgressDialog(this.activity).dismiss();
        RelatorioActivity.mostrarRelatorioDialog(this.activity, textoSemAcento.toString() + textoDetalhado.toString());
        // Both selectors go back to their first entry and both selections are cleared. Printing
        // below reads texts that were already built, so the printed header still shows the
        // convênio that was chosen.
        RelatorioActivity.getSpinnerConveniosDiario(this.activity).setSelection(0);
        RelatorioActivity.getSpinnerFuncionariosDiario(this.activity).setSelection(0);
        RelatorioActivity.limparConvenioSelecionado(this.activity);
        RelatorioActivity.limparFuncionarioSelecionado(this.activity);
        // Printing sends the header text and the print-table text. The detailed text is never
        // printed. If either call throws IOException, the trace is logged, the user is told and the
        // switch stays on, because it is cleared only after both calls succeed.
        if (RelatorioActivity.getSwitchImprimirDiario(this.activity).isChecked()) {
            try {
                FileExport.printHeader(textoSemAcento.toString());
                FileExport.printBody(textoTabela.toString());
                RelatorioActivity.getSwitchImprimirDiario(this.activity).setChecked(false);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this.activity, "Não foi possível imprimir o relatório", Toast.LENGTH_LONG).show();
            }
        }
        // Resets every service count on the activity's list to 0 after display and printing.
        // Without this, the next run would add its counts on top of these.
        for (ServiceCount servCount : RelatorioActivity.getNomesFuncionarios(this.activity)) {
            servCount.setQuantidade(0);
        }
    }

}
