/*
 * Builds the daily report from a database snapshot of vehicle records and sends it to
 * RelatorioActivity for display, an optional spreadsheet and optional text files. onDataChange
 * walks each child record once, adding per-vehicle lines to an on-screen text and an accent-free
 * text, adding to totals kept in the activity, and writing one spreadsheet row per vehicle when
 * the spreadsheet switch is on. After the loop it adds summary sections to both texts and, in the
 * spreadsheet, to separate tables: categories, agreements, employees, services, open agreements,
 * direct sales, products, expenses and a closing summary. The spreadsheet cursors, table counter,
 * money totals and lists all live in the activity and are read and moved through its static
 * accessors, so each write depends on the calls made before it. onCancelled only closes the
 * progress dialog and shows an error message.
 */
package app.listeners;

import android.widget.Toast;
import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.carro.dto.CarroDTO;
import app.config.AgreementTotal;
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
import app.model.DirectSale;
import app.model.Expense;
import app.settings.AppSettings;
import app.sheet.CellWriter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Listener tied to one RelatorioActivity. Apart from that reference it keeps no state, so every
 * counter, list and cursor it moves is held by the activity and is still there for the next run.
 */
public final class DailyReportWriter implements ValueEventListener {

    /**
     * The activity whose widgets, totals, lists, spreadsheet and row and column cursors both
     * callbacks read and change. It is set once in the constructor and is final.
     */
    public final RelatorioActivity activity;


    public DailyReportWriter(RelatorioActivity activity) {
        this.activity = activity;
    }

    /**
     * Works in a fixed order: clear somaParcial and start three buffers, write the header and the
     * spreadsheet's first table, loop over the vehicles, compute commissions, add the summary
     * sections, compute profit, finish and share the spreadsheet, show the dialog, write the
     * files, then zero the service counters. Only somaParcial and the service counters are reset
     * here. Payment totals, cost totals, lancamentos, comissoes and the product tally are only
     * added to, so they start from whatever values the activity holds when this runs.
     */
    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        // Cleared before anything else and set again from the day's totals after the expenses
        // section. Nothing between these two points reads it.
        RelatorioActivity.setSomaParcial(this.activity, 0);
        // e1String holds the on-screen body. printString holds the accent-free text given to
        // writeSummary. fileString holds only the header: it is put in front of e1String in the
        // dialog and is passed on its own to writeDetails.
        StringBuilder e1String = new StringBuilder();
        StringBuilder printString = new StringBuilder();
        StringBuilder fileString = new StringBuilder();


        // The progress dialog stays open with this message while the report is built. It is
        // dismissed just before the report dialog is shown, or in onCancelled on a database error.
        RelatorioActivity.getProgressDialog(activity).setMessage("Processando...");

        // Formatted with hyphens rather than colons. The same string goes into the text header,
        // the spreadsheet title and the first spreadsheet row. For example, 14:05:09 becomes
        // 14-05-09.
        String horaEnvio = DateUtils.formatDate("HH-mm-ss", new Date());


        //Inicia o cabeçalho
        fileString.append("\n*****************************");
        fileString.append("\n****** Relatorio Diario *****");
        // The date comes from the date button's label and not from the records, so the header
        // shows whatever text that button displays.
        fileString.append("\n***** Data: ")
                .append(RelatorioActivity.getBtnDataDiario(activity).getText().toString())
                .append(" *****");
        // fileString is complete after these four lines. Nothing further is appended to it
        // anywhere below.
        fileString.append("\n****** Hora: ")
                .append(horaEnvio)
                .append(" *******");

        // The spreadsheet is set up only when its switch is on. Each later spreadsheet write tests
        // the same switch, and the switch is turned off once the file has been shared, so one run
        // makes at most one spreadsheet.
        if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {

            // Inicia a planilha no cabeçalho
            String relatFinal = "Relatório diário- "
                    + RelatorioActivity.getBtnDataDiario(activity).getText().toString() + " - " + horaEnvio;

            // A new ReportExporter is stored in the activity for each run and replaces any earlier
            // one. Every later getPlanilha call in this method reaches this instance, with the
            // title as its name.
            RelatorioActivity.setPlanilha(activity, new ReportExporter(relatFinal, this.activity));

            // Cria nova aba
            RelatorioActivity.getPlanilha(activity).createWriter();

            // The first table takes the table counter as it stands, because it is not reset here.
            // Each later section raises the counter before it inserts its own table, and the
            // autosize loop at the end walks from 0 up to the final counter.
            RelatorioActivity.getPlanilha(activity).insertRow("Relatório diário", RelatorioActivity.getContadorTabelas(activity));
            // Configura a primeira linha
            RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), AppSettings.establishmentName);
            // The row cursor is not reset here either. The establishment name goes on the current
            // row, and the label row comes on the next.
            RelatorioActivity.nextLinhaAtual(activity);

            // Second row: fixed labels in columns 0 and 1, then the report date and the send time
            // in columns 2 and 3.
            RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Relatório");
            RelatorioActivity.getPlanilha(activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(activity), "Diário");
            RelatorioActivity.getPlanilha(activity).writeStyledCell(2, RelatorioActivity.getLinhaAtual(activity),
                    RelatorioActivity.getBtnDataDiario(activity).getText().toString());
            RelatorioActivity.getPlanilha(activity).writeStyledCell(3, RelatorioActivity.getLinhaAtual(activity), horaEnvio);

            // Configura a segunda linha
            RelatorioActivity.nextLinhaAtual(activity);
            // The column-title row starts at colunaAtual without a reset, so colunaAtual must be 0
            // for the titles to begin in the first column. From here on, each title is written at
            // colunaAtual and the column is advanced right after. The vehicle rows below repeat
            // this exact order under the same flags. A title added, removed or moved here must be
            // matched there, or the cells will sit under the wrong titles.
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "PLACA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "CLIENTE");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "NÚMERO ACESSOS");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "SERVIÇO(S)");
            RelatorioActivity.nextColunaAtual(activity);

            // Optional columns appear only when their flag is on. The data rows test the same
            // flags at the same positions, which keeps the columns aligned.
            if (AppState.usarProdutos) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "PRODUTOS");
                RelatorioActivity.nextColunaAtual(activity);
            }

            // The km and hours columns appear only when these flags are on, and the data rows add
            // the same two cells under the same flags.
            if (AppSettings.kmPercorridosAtivo) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "KM PERCORRIDOS");
                RelatorioActivity.nextColunaAtual(activity);
            }

            if (AppSettings.horasTrabalhadasAtivo) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "HORAS TRABALHADAS");
                RelatorioActivity.nextColunaAtual(activity);
            }

            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "DATA ENTRADA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "HORA ENTRADA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "DATA SAÍDA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "HORA SAÍDA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "PERMANÊNCIA");
            RelatorioActivity.nextColunaAtual(activity);
            // Titles from CANCELADO to FUNC SAÍDA are always written. Some data rows leave the
            // cancelled, discount or product-cost cells empty, but they still advance the column.
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "CANCELADO");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "TOTAL");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "DESCONTO");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "CUSTO SERVIÇOS");
            RelatorioActivity.nextColunaAtual(activity);

            // CUSTO PRODUTOS uses the same flag as PRODUTOS, so both columns appear or neither
            // does.
            if (AppState.usarProdutos) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "CUSTO PRODUTOS");
                RelatorioActivity.nextColunaAtual(activity);
            }

            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "FORMA PGTO");
            RelatorioActivity.nextColunaAtual(activity);

            // The observations column sits between FORMA PGTO and AGENDADO only when
            // exibirObservacoes is on.
            if (AppSettings.exibirObservacoes) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "OBSERVAÇÕES");
                RelatorioActivity.nextColunaAtual(activity);
            }

            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "AGENDADO");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "FUNC ENTRADA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "FUNC SAÍDA");
            RelatorioActivity.nextColunaAtual(activity);

            // The service-employee column is shown when showServiceEmployee is on. The same flag
            // turns on commissions and the employee section further down.
            if (AppSettings.showServiceEmployee) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "FUNC SERVIÇO");
                RelatorioActivity.nextColunaAtual(activity);
            }

            // One flag controls three columns: model, colour and size.
            if (AppSettings.showModel) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "MODELO");
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "COR");
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "TAMANHO");
                RelatorioActivity.nextColunaAtual(activity);
            }

            // Two columns under one flag: service start and service end.
            if (AppSettings.exibirTempoServico) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "INÍCIO SERVIÇO");
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "FIM SERVIÇO");
                RelatorioActivity.nextColunaAtual(activity);
            }

            // The agreement column is last. The data rows fill it from the record's stored
            // agreement value.
            if (AppState.agreementsEnabled) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "CONVÊNIO");
                RelatorioActivity.nextColunaAtual(activity);
            }
        }

        // Variaveis local
        int contMoto = 0;
        // Per-category counts and revenue. Only records that pass the not-cancelled test reach the
        // switch that fills them.
        int contPequeno = 0;
        int contIntermediario = 0;
        int contGrande = 0;
        int contPickup = 0;
        // countVeiculos counts the same not-cancelled records. It can be larger than the five
        // category counts added together when a record's size matches none of the cases.
        int countVeiculos = 0;
        // countDesconto and somaDesconto change only when mostrarDesconto is on. countAgenda
        // counts every scheduled record, cancelled ones included.
        int countDesconto = 0;
        int countAgenda = 0;
        // Revenue per category is the sum of received amounts, so discounts are already out of
        // these figures.
        double valorMotos = 0;
        double valorPequenos = 0;
        double valorIntermediarios = 0;
        double valorGrandes = 0;
        double valorPickups = 0;
        // Reported in the summary with countDesconto. It is not subtracted anywhere, because
        // received amounts already leave the discounts out.
        double somaDesconto = 0;

        //Recupera os veiculos
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            // Each child is mapped to a CarroDTO by the Firebase data mapper. The loop only reads
            // from the record and never writes back to the database.
            CarroDTO carroDados = child.getValue(CarroDTO.class);

            //Recupera as datas
            Date dataEntrada = DateUtils.parseDate(carroDados.getDataEntrada());
            // The entry time and date come from parsing dataEntrada and formatting it twice. The
            // same values feed the texts and the spreadsheet row.
            String horaEntrada = DateUtils.formatDate("HH:mm:ss", dataEntrada);
            String dataDia = DateUtils.formatDate("dd/MM/yyyy", dataEntrada);
            // The exit time and date are cut directly out of dataSaida: everything from index 13
            // to the end, and the first 10 characters. A dataSaida shorter than 13 characters
            // throws StringIndexOutOfBoundsException, which stops onDataChange before the dialog
            // is dismissed.
            String horaSaida = carroDados.getDataSaida().substring(13);
            String dataSD = carroDados.getDataSaida().substring(0, 10);

            // Adiciona o convênio, se houver
            RelatorioActivity.setFiltroAtual(activity, carroDados.getConvenio());

            // A null agreement becomes an empty string. This lets the isEmpty calls below, in
            // both texts, run without a null check.
            if (RelatorioActivity.getFiltroAtual(activity) == null) {
                RelatorioActivity.setFiltroAtual(activity, "");
            }

            // Products, scheduled vehicles and discounts are counted in both modes.
            if (AppState.usarProdutos && carroDados.getProdutosSelecionados() != null && !carroDados.getProdutosSelecionados().isEmpty()) {
                // agruparContagens receives this record's product text and the activity's tally
                // list. It is the only place in this method that adds to that list, and the
                // products section near the end prints it.
                RelatorioActivity.agruparContagens(activity, carroDados.getProdutosSelecionados(), RelatorioActivity.getHistoricoEntradas(activity));
            }

            // Counted before any cancellation test, so a scheduled record that was cancelled still
            // adds to the scheduled count.
            if (carroDados.isAgendado()) {
                countAgenda += 1;
            }

            // Only positive discounts count, so 0 or a negative value adds nothing. For example,
            // discounts of 5, 0 and 12.5 give a count of 2 and a sum of 17.50.
            if (AppSettings.mostrarDesconto && carroDados.getDesconto() > 0) {
                countDesconto += 1;
                somaDesconto += carroDados.getDesconto();
            }

            // Everything in this block runs only when the simplified report is off. That includes
            // both per-vehicle texts and the agreement totals. Vehicle counts, payment totals,
            // commissions, service counts and the spreadsheet rows further down are built in
            // either mode.
            if (!RelatorioActivity.getCheckSimplificado(activity).isChecked()) {
                // A dashed line opens each vehicle's block in the on-screen text. The accent-free
                // text opens its own block with a longer line.
                e1String.append("\n----------------------");
                // The size string shown here is the same one the category switch matches further
                // down.
                e1String.append("\nPlaca: ").append(carroDados.getPlaca());
                e1String.append("\nVeículo: ").append(carroDados.getTamanho());
                e1String.append("\nHora Entrada: ").append(horaEntrada);
                // The exit time is the substring taken from dataSaida, not a value parsed as a
                // date.
                e1String.append("\nHora Saída: ").append(horaSaida);
                e1String.append("\nPermanência: ").append(carroDados.getPermanencia());

                // Recupera os produtos, se tiver
                if (AppState.usarProdutos && carroDados.getProdutosSelecionados() != null && !carroDados.getProdutosSelecionados().isEmpty()) {
                    // Products are tallied before this block, in both modes. The products section
                    // later lists that tally. Cancelled vehicles are included, since no
                    // cancellation test is made at that point.
                    e1String.append("\nProdutos: ").append(carroDados.getProdutosSelecionados());
                    System.out.println("CARRO: " + carroDados.getPlaca());
                }

                // Km and hours are printed only when their option is on and the value is positive,
                // so a reading of zero leaves no line.
                if (AppSettings.kmPercorridosAtivo && carroDados.getKmPercorridos() > 0) {
                    e1String.append("\nKm percorridos: ").append(carroDados.getKmPercorridos());
                }

                if (AppSettings.horasTrabalhadasAtivo && carroDados.getHorasTrabalhadas() > 0) {
                    e1String.append("\nHoras trabalhadas: ").append(carroDados.getHorasTrabalhadas());
                }

                // Verifica se há horário de início e fim do serviço e adiciona ao relatório
                if (AppSettings.exibirTempoServico && carroDados.getInicioServico() != null
                        && !carroDados.getInicioServico().equals("")) {
                    // The end time is shown only inside the start-time test. A record with an end
                    // time but no start time shows neither line.
                    e1String.append("\nInício do serviço: ").append(carroDados.getInicioServico());
                    if (carroDados.getFimServico() != null && !carroDados.getFimServico().equals("")) {
                        e1String.append("\nConclusão do serviço: ").append(carroDados.getFimServico());
                    }
                }

                // Verifica se o serviço foi agendado e conta o total de serviços agendadas
                if (carroDados.isAgendado()) {
                    // The scheduled count is kept before this block, in both modes. The summary
                    // shows it only when it is above 0.
                    e1String.append("\nAgendado: Sim");
                }

                // Adiciona os serviços e o valor cobrado
                e1String.append("\nServiços: ").append(carroDados.getServicos());
                // Amounts are formatted with two decimals in the activity's locale, so the decimal
                // mark follows that locale. For example, 12.5 prints as 12,50 under a Brazilian
                // locale and 12.50 under an English one.
                e1String.append("\nValor cobrado: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getValorTotal()));

                // Verifica só se o usuário optou por mostrar os desconto no relatório
                if (AppSettings.mostrarDesconto && carroDados.getDesconto() > 0) {
                    // Discounts are counted and summed before this block when the option is on and
                    // the discount is positive. Otherwise only the received amount is printed.
                    e1String.append("\nValor desconto: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getDesconto()));
                    e1String.append("\nValor recebido: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getValorRecebido()));
                } else {
                    // Caso não tenha descontos o valor recebido é igual ao cobrado
                    e1String.append("\nValor recebido: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getValorRecebido()));
                }

                // Verifica se o veículo teve atendimento cancelado
                if (carroDados.getPermanencia().equals("00:00:00") && carroDados.getValorRecebido() == 0.0) {
                    // Cancellation is read from the data, not from a flag. A stay of exactly
                    // 00:00:00 with nothing received counts as cancelled, and the same stay with a
                    // positive amount counts as a manual write-off. Any other stay prints neither
                    // line.
                    e1String.append("\nVeículo cancelado");

                    // Verifica se o admin deu baixa manual em um veículo com atendimento não cancelado
                } else if (carroDados.getPermanencia().equals("00:00:00") && carroDados.getValorRecebido() > 0.0) {
                    // This branch needs a strictly positive amount, so a 00:00:00 stay with a
                    // negative amount gets no mark in the on-screen text.
                    e1String.append("\nBaixa por administrador");
                }

                // Adiciona o funcionário que recebeu o veículo na entrada e na saída
                if (carroDados.getFuncionarioEntrada() != null && carroDados.getFuncionarioSaida() != null) {
                    // Both names must be present. If either one is null, no employee line is
                    // written. Equal names are merged into a single Ent/Sai line.
                    if (carroDados.getFuncionarioEntrada().equals(carroDados.getFuncionarioSaida())) {
                        e1String.append("\nFunc Ent/Sai: ").append(carroDados.getFuncionarioEntrada());
                    } else {
                        e1String.append("\nFunc Ent: ").append(carroDados.getFuncionarioEntrada());
                        e1String.append("\nFunc Saí: ").append(carroDados.getFuncionarioSaida());
                    }
                }

                // Adiciona o funcionário que fez o serviço
                if (AppSettings.showServiceEmployee) {
                    // With the option on, the label is always written, and it is left empty when
                    // no service employee is recorded. This keeps the same lines in every vehicle
                    // block.
                    if (carroDados.getFuncionarioServico() != null) {
                        e1String.append("\nFunc Servico: ").append(carroDados.getFuncionarioServico());
                    } else {
                        e1String.append("\nFunc Servico: ");
                    }
                }

                // Agreement totals are gathered only in this branch. With the simplified report
                // on, this run adds no entries to the Convênios section.
                if (AppState.agreementsEnabled && !RelatorioActivity.getFiltroAtual(activity).isEmpty()) {
                    e1String.append("\nConvênio: ").append(RelatorioActivity.getFiltroAtual(activity));

                    // hasAgreement searches lancamentos for an exact name. When it returns true,
                    // the while loop below looks for the same name and stops at that entry, so it
                    // cannot run past the end of the list. The comparison is case-sensitive, so
                    // "Frota" and "frota" become two separate entries.
                    if (hasAgreement(RelatorioActivity.getFiltroAtual(activity))) {
                        // Procura o índice do convênio com o mesmo nome
                        int selectIndex = 0;
                        while (!RelatorioActivity.getLancamentos(activity).get(selectIndex).getName().equals(RelatorioActivity.getFiltroAtual(activity))) {
                            selectIndex += 1;
                        }

                        // Count and total are read through getters and written back through
                        // setters on the list element. For example, an entry at count 2 and total
                        // 150 becomes count 3 and total 190 after a vehicle that paid 40.
                        RelatorioActivity.getLancamentos(activity).get(selectIndex).setCount(RelatorioActivity.getLancamentos(activity).get(selectIndex).getCount() + 1);

                        // Soma ao total de receita desse convênio
                        RelatorioActivity.getLancamentos(activity).get(selectIndex).setTotal(RelatorioActivity.getLancamentos(activity).get(selectIndex).getTotal()
                                + carroDados.getValorRecebido());
                    } else {
                        // The first time a name is seen, an entry is created from the name and the
                        // received amount. Its starting count is whatever the AgreementTotal
                        // constructor sets.
                        RelatorioActivity.getLancamentos(activity).add(new AgreementTotal(RelatorioActivity.getFiltroAtual(activity), carroDados.getValorRecebido()));
                    }
                }

            // Texto sem acentos, para o arquivo
            printString.append("\n-----------------------------------------");
            // The accent-free text uses fixed label widths so the values line up. Plate and size
            // share one line, and so do entry and exit.
            printString.append("\nPlaca:       ").append(carroDados.getPlaca());
            printString.append("  Veiculo:   ").append(carroDados.getTamanho());
            // Formats dataEntrada again, which gives the same value as horaEntrada.
            printString.append("\nEntrada:     ").append(DateUtils.formatDate("HH:mm:ss", dataEntrada));
            printString.append("  Saida:     ").append(horaSaida);
            printString.append("\nPermanencia: ").append(carroDados.getPermanencia());

            // Recupera os produtos, se tiver
            if (AppState.usarProdutos && carroDados.getProdutosSelecionados() != null && !carroDados.getProdutosSelecionados().isEmpty()) {
                // removeAccents is applied to free-text fields such as products, services,
                // employee and agreement names. The plate, size, times and amounts are appended as
                // they are.
                printString.append("\nProdutos: ");
                printString.append(ReceiptPrinter.removeAccents(carroDados.getProdutosSelecionados()));
            }

            // Verifica se a pessoa habilitou o contador de quilometragem e faz a contagem
            if (AppSettings.kmPercorridosAtivo && carroDados.getKmPercorridos() > 0) {
                // Same rule as the on-screen text: the option must be on and the value must be
                // positive.
                printString.append("\nKm percorridos: ").append(carroDados.getKmPercorridos());
            }

            // Verifica se a pessoa habilitou a função e se há horas registradas
            if (AppSettings.horasTrabalhadasAtivo && carroDados.getHorasTrabalhadas() > 0) {
                printString.append("\nHoras trabalhadas: ").append(carroDados.getHorasTrabalhadas());
            }

            // Verifica se há horário de início e fim do serviço e adiciona ao relatório
            if (AppSettings.exibirTempoServico && carroDados.getInicioServico() != null
                    && !carroDados.getInicioServico().equals("")) {
                // Start and end of service share one line here, while the on-screen text puts each
                // on its own line.
                printString.append("\nIni servico: ").append(carroDados.getInicioServico());
                if (carroDados.getFimServico() != null && !carroDados.getFimServico().equals("")) {
                    printString.append("  Fim serv:  ").append(carroDados.getFimServico());
                }
            }

            // Verifica o metodo pagamento
            if (carroDados.getFormaPagamento() == null) {
                // A null payment form is shown as cash, the same as "Dinheiro". A value that
                // matches none of the strings in this chain adds no Pgto line.
                printString.append("\nPgto:        Em especie");
            } else if (carroDados.getFormaPagamento().equals("Dinheiro") || carroDados.getFormaPagamento().equals("Dinheiro")) {
                printString.append("\nPgto:        Em especie");
            } else if (carroDados.getFormaPagamento().equals("Cartão") || carroDados.getFormaPagamento().equals("Crédito")) {
                // "Cartão" and "Crédito" both print as Credito.
                printString.append("\nPgto:        Credito");
            } else if (carroDados.getFormaPagamento().equals("Débito")) {
                printString.append("\nPgto:        Debito");
            } else if (carroDados.getFormaPagamento().equals("PIX")) {
                printString.append("\nPgto:        PIX");
            } else if (carroDados.getFormaPagamento().equals("Em espécie + Crédito")) {
                printString.append("\nPgto:        Em especie + Credito");
            } else if (carroDados.getFormaPagamento().equals("Transferência")) {
                printString.append("\nPgto:        Transferencia");
            } else if (carroDados.getFormaPagamento().equals("Cheque")) {
                printString.append("\nPgto:        Cheque");
            } else if (carroDados.getFormaPagamento().equals("PicPay")) {
                printString.append("\nPgto:        PicPay");
            } else if (carroDados.getFormaPagamento().equals("Mercado Pago")) {
                printString.append("\nPgto:        Mercado Pago");
            } else if (carroDados.getFormaPagamento().equals("Outras opções de pagamento")) {
                printString.append("\nPgto: Outras opcoes de pagamento");
            }

            // Verifica se o veículo teve atendimento cancelado
            if (carroDados.getPermanencia().equals("00:00:00") && carroDados.getValorRecebido() == 0.0) {
                // Uses the same cancelled and write-off tests as the on-screen text, with arrow
                // marks so the line stands out.
                printString.append("\n  ->    Veiculo cancelado    <-");
            }
            // Verifica se o administrador deu baixa manual
            else if (carroDados.getPermanencia().equals("00:00:00") && carroDados.getValorRecebido() > 0.0) {
                printString.append("\n  -> Baixa por administrador <-");
            }

            // Verifica se foi agendado
            if (carroDados.isAgendado()) {
                // A scheduled record gets the line even when it was cancelled, since no
                // cancellation test is made here.
                printString.append("\nAgendado:    SIM");
            }

            // Adiciona os serviços e o valor cobrado
            printString.append("\nValor cob:   RS ");
            // The charged total (valorTotal) comes first. The received amount follows on the same
            // line, or on its own line when a discount is shown.
            printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getValorTotal()));

            // Verifica só se o usuário optou por mostrar os desconto no relatório
            if (AppSettings.mostrarDesconto && carroDados.getDesconto() > 0) {
                // Verifica se há espaços suficientes (ajustando o número de espaços)
                if (carroDados.getValorTotal() < 10) {
                    // The fewer integer digits the charged value has, the more spaces follow it,
                    // so the next label starts in the same column. 9.50 gets three spaces, 45.00
                    // two and 120.00 one, giving seven characters before "Valor" each time. Values
                    // of 1000 or more also get one space and push the label one column further.
                    printString.append("   Valor des: RS ");
                    printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getDesconto()));
                } else if (carroDados.getValorTotal() < 100) {
                    printString.append("  Valor des: RS ");
                    printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getDesconto()));
                } else {
                    // Sem espaços extras se o valor for grande
                    printString.append(" Valor des: RS ");
                    printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getDesconto()));
                }

                // Linha para "Valor rec:"
                printString.append("\nValor rec:   RS ");
                printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getValorRecebido()));

            } else {
                // Se não houver desconto, ajusta apenas o "Valor rec:"
                if (carroDados.getValorTotal() < 10) {
                    printString.append("   Valor rec: RS ");
                    printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getValorRecebido()));
                } else if (carroDados.getValorTotal() < 100) {
                    printString.append("  Valor rec: RS ");
                    printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getValorRecebido()));
                } else {
                    // Sem espaços extras para valores grandes
                    printString.append(" Valor rec: RS ");
                    printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getValorRecebido()));
                }
            }

            // Adiciona os serviços realizados
            printString.append("\nServico(s):  ");
            // The services text is written without accents. The on-screen text keeps the stored
            // spelling.
            printString.append(ReceiptPrinter.removeAccents(carroDados.getServicos()));

            // Adiciona o funcionário que recebeu o veículo
            if (carroDados.getFuncionarioEntrada() != null && carroDados.getFuncionarioSaida() != null) {
                if (carroDados.getFuncionarioEntrada().equals(carroDados.getFuncionarioSaida())) {
                    // The same pairing rule as on screen: both names are needed, and equal names
                    // merge into one Ent/Sai line, here without accents.
                    printString.append("\nFunc Ent/Sai: ");
                    printString.append(ReceiptPrinter.removeAccents(carroDados.getFuncionarioEntrada()));
                } else {
                    printString.append("\nFunc Ent: ");
                    printString.append(ReceiptPrinter.removeAccents(carroDados.getFuncionarioEntrada()));
                    printString.append("\nFunc Sai: ");
                    printString.append(ReceiptPrinter.removeAccents(carroDados.getFuncionarioSaida()));
                }
            }

            // Adiciona o funcionário que fez o serviço
            if (AppSettings.showServiceEmployee) {
                if (carroDados.getFuncionarioServico() != null) {
                    printString.append("\nFunc Servico: ");
                    printString.append(ReceiptPrinter.removeAccents(carroDados.getFuncionarioServico()));
                } else {
                    // A missing service employee still gets the label, so the line count matches
                    // the on-screen block.
                    printString.append("\nFunc Servico: ");
                }
            }

            // Adiciona o convênio, se houver
            if (AppState.agreementsEnabled && !RelatorioActivity.getFiltroAtual(activity).isEmpty()) {
                // This relies on filtroAtual, set above for this same vehicle.
                printString.append("\nConvenio: ");
                printString.append(ReceiptPrinter.removeAccents(RelatorioActivity.getFiltroAtual(activity)));
            }

            // Adiciona a promoção
            if (PromotionConfig.ativa) {
                // The test is strictly greater than minAccesses. With a minimum of 5, a record
                // with 6 accesses gets the promotion line and one with 5 does not. The line goes
                // into both texts, and PROMOTION_REWARD is appended as it is, without accent
                // removal.
                if (carroDados.getNumeroAcessos() > PromotionConfig.minAccesses) {
                    e1String.append("\nPromoção: ");
                    e1String.append(PromotionConfig.PROMOTION_REWARD);
                    e1String.append(" gratuito(a)");
                    printString.append("\nPromocao: ");
                    printString.append(PromotionConfig.PROMOTION_REWARD);
                    printString.append(" gratuito(a)");
                }
            }

            // Adiciona a forma de pagamento
            if (carroDados.getFormaPagamento() == null) {
                // The on-screen payment line closes the vehicle block. It tests the same strings
                // as the accent-free chain, and null is shown as cash.
                e1String.append("\nPagamento: Em espécie");
            } else if (carroDados.getFormaPagamento().equals("Dinheiro") || carroDados.getFormaPagamento().equals("Dinheiro")) {
                e1String.append("\nPagamento: Em espécie");
            } else if (carroDados.getFormaPagamento().equals("Cartão") || carroDados.getFormaPagamento().equals("Crédito")) {
                // "Cartão" and "Crédito" are both shown as credit card. The summary prints the
                // matching total under "Cartão de crédito".
                e1String.append("\nPagamento: Cartão de crédito");
            } else if (carroDados.getFormaPagamento().equals("Débito")) {
                e1String.append("\nPagamento: Débito");
            } else if (carroDados.getFormaPagamento().equals("PIX")) {
                e1String.append("\nPagamento: PIX");
            } else if (carroDados.getFormaPagamento().equals("Em espécie + Crédito")) {
                e1String.append("\nPagamento: Em espécie + Crédito");
            } else if (carroDados.getFormaPagamento().equals("Transferência")) {
                e1String.append("\nPagamento: Transferência");
            } else if (carroDados.getFormaPagamento().equals("Cheque")) {
                e1String.append("\nPagamento: Cheque");
            } else if (carroDados.getFormaPagamento().equals("PicPay")) {
                e1String.append("\nPagamento: PicPay");
            } else if (carroDados.getFormaPagamento().equals("Mercado Pago")) {
                e1String.append("\nPagamento: Mercado Pago");
            } else if (carroDados.getFormaPagamento().equals("Outras opções de pagamento")) {
                e1String.append("\nPagamento: Outras opções de pagamento");
            }

        }

            // Verifica os veiculos cancelados
            if (!carroDados.getPermanencia().equals("00:00:00") || carroDados.getPermanencia().equals("00:00:00") && carroDados.getValorRecebido() != 0) {
                // Adiciona a quantidade de veículos
                countVeiculos += 1;

                // Soma ao total do custo em produtos desse veículo
                RelatorioActivity.addTotalCustoProdutos(activity, carroDados.getCustoEmProdutos());

                // Soma ao total do custo em serviços desse veículo
                RelatorioActivity.addTotalAcumuladoCusto(activity, carroDados.getCustoEmServicos());

                // Verifica o metodo pagamento e soma
                if (carroDados.getFormaPagamento() == null) {
                    // Only records that passed the test above reach here. That test rejects just
                    // the cancelled case, a 00:00:00 stay with nothing received. For example, a
                    // 00:00:00 stay with 0 received is skipped, a 00:00:00 stay with 15 received
                    // counts as a write-off, and any other stay counts. Each counted record adds
                    // to countVeiculos, both cost totals, one payment total and one category. A
                    // null payment form is booked as cash.
                    RelatorioActivity.addTotalDinheiro(activity, carroDados.getValorRecebido());
                } else if (carroDados.getFormaPagamento().equals("Dinheiro") || carroDados.getFormaPagamento().equals("Dinheiro")) {
                    RelatorioActivity.addTotalDinheiro(activity, carroDados.getValorRecebido());
                } else if (carroDados.getFormaPagamento().equals("Cartão") || carroDados.getFormaPagamento().equals("Crédito")) {
                    // Both card spellings go to the credit total.
                    RelatorioActivity.addTotalCredito(activity, carroDados.getValorRecebido());
                } else if (carroDados.getFormaPagamento().equals("Débito")) {
                    RelatorioActivity.addTotalDebito(activity, carroDados.getValorRecebido());
                } else if (carroDados.getFormaPagamento().equals("Em espécie + Crédito")) {
                    RelatorioActivity.addTotalEspecieCredito(activity, carroDados.getValorRecebido());
                } else if (carroDados.getFormaPagamento().equals("Transferência")) {
                    RelatorioActivity.addTotalTransferencia(activity, carroDados.getValorRecebido());
                } else if (carroDados.getFormaPagamento().equals("PIX")) {
                    RelatorioActivity.addTotalPix(activity, carroDados.getValorRecebido());
                } else if (carroDados.getFormaPagamento().equals("Boleto")) {
                    // Boleto and Ticket Log have totals here. The summaries print these extra
                    // forms only when formasPagamentoExtrasAtivo is on and the total is positive.
                    RelatorioActivity.addTotalBoleto(activity, carroDados.getValorRecebido());
                } else if (carroDados.getFormaPagamento().equals("Cheque")) {
                    RelatorioActivity.addTotalCheque(activity, carroDados.getValorRecebido());
                } else if (carroDados.getFormaPagamento().equals("PicPay")) {
                    RelatorioActivity.addTotalPicPay(activity, carroDados.getValorRecebido());
                } else if (carroDados.getFormaPagamento().equals("Mercado Pago")) {
                    RelatorioActivity.addTotalMercadoPago(activity, carroDados.getValorRecebido());
                } else if (carroDados.getFormaPagamento().equals("Ticket Log")) {
                    RelatorioActivity.addTotalTicketLog(activity, carroDados.getValorRecebido());
                } else if (carroDados.getFormaPagamento().equals("Outras opções de pagamento")) {
                    // A form that matches none of these strings is still counted in countVeiculos
                    // and the costs, but it adds to no payment total. In that case the payment
                    // totals add up to less than the category revenue.
                    RelatorioActivity.addTotalOutras(activity, carroDados.getValorRecebido());
                }

                // Verifica o veículo selecionado
                switch (carroDados.getTamanho()) {
                    // Category strings must match exactly, including case and the unaccented
                    // "Intermediario". Any other size adds to no category. A null size throws
                    // NullPointerException, as any switch on a null String does.
                    case "Moto":
                        // Each category adds the received amount and raises its count by one.
                        // These sums open the profit formula after the loop.
                        valorMotos += carroDados.getValorRecebido();
                        contMoto += 1;
                        break;
                    case "Pequeno":
                        valorPequenos += carroDados.getValorRecebido();
                        contPequeno += 1;
                        break;
                    case "Intermediario":
                        valorIntermediarios += carroDados.getValorRecebido();
                        contIntermediario += 1;
                        break;
                    case "Grande":
                        valorGrandes += carroDados.getValorRecebido();
                        contGrande += 1;
                        break;
                    case "Pickup":
                        valorPickups += carroDados.getValorRecebido();
                        contPickup += 1;
                        break;
                }
            }

            // Se a opção for habilitada, adiciona ao totalizador do colaborador
            if (AppSettings.showServiceEmployee && (!carroDados.getPermanencia().equals("00:00:00") || carroDados.getPermanencia().equals("00:00:00") && carroDados.getValorRecebido() != 0)) {
                // Commissions use the same not-cancelled test as the totals, and they also need a
                // non-empty service employee name.
                if (carroDados.getFuncionarioServico() != null && !carroDados.getFuncionarioServico().isEmpty()) {
                    // Pega o indice do nome igual ao do funcionário
                    int indexCommission = RelatorioActivity.indexOfComissao(activity,  carroDados.getFuncionarioServico(), carroDados.getIdFuncionarioServico());

                    // Se não houver funcionário com esse nome cadastra um novo
                    if (indexCommission == -1) {
                        // An index of -1 means the employee has no entry yet. A new entry starts
                        // with count 1 and is marked active before its amount is added. An
                        // existing entry has its count raised by one, and addAmount is called with
                        // the entry's current amount plus the same net value.
                        EmployeeCommission newCommission = new EmployeeCommission(carroDados.getFuncionarioServico());
                        newCommission.setCount(1);

                        // Calcula a comissão
                        newCommission.calculateCommission();
                        newCommission.markActive();

                        // Adiciona o valor a soma da comissão
                        if (carroDados.getValorEmServicos() - carroDados.getDesconto() > 0) {
                            // The net value is the services value less the discount when that is
                            // positive, and the services value alone otherwise. For example,
                            // services of 80 with a discount of 10 add 70, while services of 20
                            // with a discount of 30 add 20.
                            newCommission.addAmount(carroDados.getValorEmServicos() - carroDados.getDesconto());
                        } else {
                            newCommission.addAmount(carroDados.getValorEmServicos());
                        }

                        ((ArrayList<EmployeeCommission>) RelatorioActivity.getComissoes(activity)).add(newCommission);
                    }

                    // Se possuir funcinário chamado "nome", adiciona ao contador de serviços
                    else {
                        // Adiciona um serviço ao contador
                        ((ArrayList<EmployeeCommission>) RelatorioActivity.getComissoes(activity)).get(indexCommission).setCount(((ArrayList<EmployeeCommission>) RelatorioActivity.getComissoes(activity)).get(indexCommission).getCount() + 1);

                        // Soma o valor ao total do comissionamento
                        if (carroDados.getValorEmServicos() - carroDados.getDesconto() > 0) {
                            ((ArrayList<EmployeeCommission>) RelatorioActivity.getComissoes(activity)).get(indexCommission).addAmount(((ArrayList<EmployeeCommission>) RelatorioActivity.getComissoes(activity)).get(indexCommission).getAmount() + (carroDados.getValorEmServicos()
                                    - carroDados.getDesconto()));
                        } else {
                            ((ArrayList<EmployeeCommission>) RelatorioActivity.getComissoes(activity)).get(indexCommission).addAmount(((ArrayList<EmployeeCommission>) RelatorioActivity.getComissoes(activity)).get(indexCommission).getAmount() + carroDados.getValorEmServicos());
                        }
                    }
                }
            }

            // Conta os serviços não cancelados
            if (!carroDados.getPermanencia().equals("00:00:00") || carroDados.getPermanencia().equals("00:00:00") && carroDados.getValorRecebido() != 0) {
                // Runs for every not-cancelled record, in both report modes. contains is a quick
                // substring filter, and ehOcorrenciaInteira then decides from the name and the
                // full services text whether the match counts. Each ServiceCount rises at most
                // once per record, however many times its name appears.
                for (ServiceCount contador : RelatorioActivity.getNomesFuncionarios(activity)) {
                    if (carroDados.getServicos().contains(contador.getName())) {
                        if (RelatorioActivity.ehOcorrenciaInteira(activity, contador.getName(), carroDados.getServicos())) {
                            contador.setCount(contador.getCount() + 1);
                        }
                    }
                }
            }

            // Se a opção planilha for marcada
            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                // Seta uma nova linha e reseta a coluna
                RelatorioActivity.nextLinhaAtual(activity);
                // Each vehicle gets a new row starting at column 0. The cells then follow the
                // title row written before the loop, one nextColunaAtual per title.
                RelatorioActivity.resetColunaAtual(activity);

                // Preenche a linha excel
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getPlaca());
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getNomeCliente());
                RelatorioActivity.nextColunaAtual(activity);
                // Joining the number to an empty string turns it into text for writeCell. For
                // example, 7 becomes "7".
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "" + carroDados.getTotalAcessos());
                RelatorioActivity.nextColunaAtual(activity);
                // The services text keeps its accents here, unlike the accent-free text.
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getServicos());
                RelatorioActivity.nextColunaAtual(activity);

                if (AppState.usarProdutos) {
                    // The product text is written raw, and it is written even when the record has
                    // no products.
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getProdutosSelecionados());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                if (AppSettings.kmPercorridosAtivo) {
                    // Km and hours are written with writeStyledCell, the same call the titles use.
                    // The other data cells use writeCell.
                    RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "" + carroDados.getKmPercorridos());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                if (AppSettings.horasTrabalhadasAtivo) {
                    RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "" + carroDados.getHorasTrabalhadas());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), dataDia);
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), horaEntrada);
                RelatorioActivity.nextColunaAtual(activity);
                // The exit date and time are the substrings taken from dataSaida at the top of the
                // loop.
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), dataSD);
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), horaSaida);
                RelatorioActivity.nextColunaAtual(activity);
                // The stay is written as stored. The cancelled column next to it is worked out
                // from this value.
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getPermanencia());
                RelatorioActivity.nextColunaAtual(activity);

                // Verifica se o veículo teve atendimento cancelado
                if (carroDados.getPermanencia().equals("00:00:00") && carroDados.getValorRecebido() == 0.0) {
                    // The cancelled column gets SIM, the write-off text, or nothing. Here the
                    // write-off test is != 0, so a 00:00:00 stay with a negative amount is also
                    // marked as a write-off. The column advances afterwards in every case, so the
                    // later cells stay under their titles.
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "SIM");

                    // Verifica se o administrador deu baixa manual
                } else if (carroDados.getPermanencia().equals("00:00:00") && carroDados.getValorRecebido() != 0.0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "Baixa por administrador");
                }

                RelatorioActivity.nextColunaAtual(activity);
                // The TOTAL column holds the received amount, not valorTotal.
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getValorRecebido()));
                RelatorioActivity.nextColunaAtual(activity);

                // The discount cell is filled for any positive discount, whatever mostrarDesconto
                // says, and is left empty otherwise. The column advances either way.
                if (carroDados.getDesconto() > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getDesconto()));
                }

                RelatorioActivity.nextColunaAtual(activity);

                // The service cost is written for every row, cancelled ones included. The
                // summary's service cost, by contrast, adds only counted records.
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getCustoEmServicos()));
                RelatorioActivity.nextColunaAtual(activity);

                // Somente imprime o valor de custo de produtos, se houver desse veículo e não for cancelado
                if (AppState.usarProdutos) {
                    // Product cost is written only when the stay is not 00:00:00 and something was
                    // received, so write-offs leave this cell blank as well as cancellations.
                    if (!carroDados.getPermanencia().equals("00:00:00") && carroDados.getValorRecebido() != 0) {
                        RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", carroDados.getCustoEmProdutos()));
                    }
                    // The column advances whether or not a cost was written, keeping FORMA PGTO
                    // under its title.
                    RelatorioActivity.nextColunaAtual(activity);
                }

                // The payment form goes in as stored, without the label mapping used in the texts.
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getFormaPagamento());
                RelatorioActivity.nextColunaAtual(activity);

                if (AppSettings.exibirObservacoes) {
                    // Observations are written raw, under the same flag as their title.
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getObservacoes());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                // Verifica se foi agendado
                if (carroDados.isAgendado()) {
                    // Always SIM or NÃO, so this column is never left empty.
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "SIM");
                    RelatorioActivity.nextColunaAtual(activity);
                } else {
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "NÃO");
                    RelatorioActivity.nextColunaAtual(activity);
                }

                // The entry and exit employees are written even when one of them is null. The
                // texts would skip both in that case.
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getFuncionarioEntrada());
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getFuncionarioSaida());
                RelatorioActivity.nextColunaAtual(activity);

                if (AppSettings.showServiceEmployee) {
                    // The service employee is written raw. The same flag added the FUNC SERVIÇO
                    // title.
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getFuncionarioServico());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                if (AppSettings.showModel) {
                    // Model, colour and size are written in the order of their three titles.
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getModelo());
                    RelatorioActivity.nextColunaAtual(activity);
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getCor());
                    RelatorioActivity.nextColunaAtual(activity);
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getTamanho());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                if (AppSettings.exibirTempoServico) {
                    // Start and end of service are written raw, even when empty.
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getInicioServico());
                    RelatorioActivity.nextColunaAtual(activity);
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getFimServico());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                if (AppState.agreementsEnabled) {
                    // This writes the record's stored agreement value, not filtroAtual, so a
                    // missing agreement is passed on as it is.
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), carroDados.getConvenio());
                    RelatorioActivity.nextColunaAtual(activity);
                }
            }
        }

        // Runs once, after the loop, so each employee's commission is worked out from the whole
        // day's amounts. somaLiquida then holds their sum, which the profit subtracts.
        if (AppSettings.showServiceEmployee) {
            // Calcula a comissão de todos os colaboradores
            RelatorioActivity.calcularComissoes(activity);

            // Soma todas as comissões
            RelatorioActivity.setSomaLiquida(activity, RelatorioActivity.totalComissoes(activity));
        }

        // Inicia o resumo do relatório
        e1String.append("\n\n=============================");
        // The accent-free text writes "RS" wherever the on-screen text writes "R$".
        printString.append("\n\n===============================");

        // Both texts always get the category heading, even when no vehicle was counted.
        e1String.append("\n=== Arrecadação por categoria ===\n");
        printString.append("\n== Arrecadacao por categoria ==\n");

        // Verifica se há alguém para criar um título
        if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked() && (contPequeno > 0 || contIntermediario > 0 || contGrande > 0 || contMoto > 0 || contPickup > 0)) {
            // Inicializa uma nova tabela para os veículos
            RelatorioActivity.setLinhaAtual(activity, 0);
            // The category table gets its own sheet: the row resets to 0 and the table counter
            // goes up before insertRow. With no counted vehicles, no table is added and no
            // category block writes any cells.
            RelatorioActivity.nextContadorTabelas(activity);
            RelatorioActivity.getPlanilha(activity).insertRow("Por categoria", RelatorioActivity.getContadorTabelas(activity));
        }

        // Verifica se há algum registro de motos
        if (contMoto > 0) {
            e1String.append("\n>> Motos");
            e1String.append("\nQuantidade: ").append(contMoto);
            // Each category block prints only when its count is positive.
            e1String.append("\nArrecadação: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", valorMotos));

            printString.append("\n>> Motos");
            printString.append("\nQuantidade: ").append(contMoto);
            printString.append("\nArrecadacao: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", valorMotos));

            // A separator follows only when the next category in the fixed order has entries. With
            // only motos and pickups, no dashes appear between them.
            if (contPequeno > 0) {
                e1String.append("\n-----------------------------");
                printString.append("\n-----------------------------");
            }

            // Each spreadsheet block is a subtitle row, a row of column names, and a row with the
            // count in column 0 and the amount in column 1, followed by one more row step.
            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                // Onde haverá o subtítulo da tabela
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Motos");

                // Vai para a próxima linha
                RelatorioActivity.nextLinhaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Quantidade");
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "Arrecadação");

                // Vai para a próxima linha
                RelatorioActivity.nextLinhaAtual(activity);
                // writeCount receives the count for column 0. escreverFormatado receives the
                // amount in two-decimal format with an "R$ " prefix for column 1.
                CellWriter.writeCount("", contMoto, RelatorioActivity.getPlanilha(activity), 0,
                        RelatorioActivity.getLinhaAtual(activity));
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{valorMotos}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));

                // Vai para a próxima linha inicial
                RelatorioActivity.nextLinhaAtual(activity);
            }
        }

        // Verifica o registro de veículos pequenos
        if (contPequeno > 0) {
            // Same layout as the motos block. A separator follows only when intermediários has
            // entries.
            e1String.append("\n>> Veículos pequenos");
            e1String.append("\nQuantidade: ").append(contPequeno);
            e1String.append("\nArrecadação: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", valorPequenos));

            printString.append("\n>> Veiculos pequenos");
            printString.append("\nQuantidade: ").append(contPequeno);
            printString.append("\nArrecadacao: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", valorPequenos));

            if (contIntermediario > 0) {
                e1String.append("\n-----------------------------");
                printString.append("\n-----------------------------");
            }

            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                // Onde haverá o subtítulo da tabela
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Veículos pequenos");

                // Vai para a próxima linha
                RelatorioActivity.nextLinhaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Quantidade");
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "Arrecadação");

                // Vai para a próxima linha
                RelatorioActivity.nextLinhaAtual(activity);
                CellWriter.writeCount("", contPequeno, RelatorioActivity.getPlanilha(activity), 0,
                        RelatorioActivity.getLinhaAtual(activity));
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{valorPequenos}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));

                // Vai para a próxima linha inicial
                RelatorioActivity.nextLinhaAtual(activity);
            }
        }

        // Verifica o registro dos veículos intermediarios
        if (contIntermediario > 0) {
            // Same layout again. A separator follows only when grandes has entries.
            e1String.append("\n>> Veículos intermediários");
            e1String.append("\nQuantidade: ").append(contIntermediario);
            e1String.append("\nArrecadação: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", valorIntermediarios));

            printString.append("\n>> Veiculos intermediarios");
            printString.append("\nQuantidade: ").append(contIntermediario);
            printString.append("\nArrecadacao: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", valorIntermediarios));

            if (contGrande > 0) {
                e1String.append("\n-----------------------------");
                printString.append("\n-----------------------------");
            }

            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                // Onde haverá o subtítulo da tabela
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Veículos intermediários");

                // Vai para a próxima linha
                RelatorioActivity.nextLinhaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Quantidade");
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "Arrecadação");

                // Vai para a próxima linha
                RelatorioActivity.nextLinhaAtual(activity);
                CellWriter.writeCount("", contIntermediario, RelatorioActivity.getPlanilha(activity), 0,
                        RelatorioActivity.getLinhaAtual(activity));
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{valorIntermediarios}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));

                // Vai para a próxima linha inicial
                RelatorioActivity.nextLinhaAtual(activity);
            }
        }

        // Verifica o registro de grandes
        if (contGrande > 0) {
            e1String.append("\n>> Veículos Grandes");
            e1String.append("\nQuantidade: ").append(contGrande);
            e1String.append("\nArrecadação: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", valorGrandes));

            printString.append("\n>> Veiculos Grandes");
            printString.append("\nQuantidade: ").append(contGrande);
            printString.append("\nArrecadacao: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", valorGrandes));

            if (contPickup > 0) {
                e1String.append("\n-----------------------------");
                printString.append("\n-----------------------------");
            }

            // Unlike the three blocks above, this block and the pickups block advance the row
            // before the subtitle, so a blank row comes before each of them in the sheet.
            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                // Vai para a próxima linha inicial
                RelatorioActivity.nextLinhaAtual(activity);

                // Onde haverá o subtítulo da tabela
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Veículos grandes");

                // Vai para a próxima linha
                RelatorioActivity.nextLinhaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Quantidade");
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "Arrecadação");

                // Vai para a próxima linha
                RelatorioActivity.nextLinhaAtual(activity);
                CellWriter.writeCount("", contGrande, RelatorioActivity.getPlanilha(activity), 0,
                        RelatorioActivity.getLinhaAtual(activity));
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{valorGrandes}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));

                // Vai para a próxima linha inicial
                RelatorioActivity.nextLinhaAtual(activity);
            }
        }

        // Verifica o registro de Pickups
        if (contPickup > 0) {
            // Last category, so no separator follows in either text.
            e1String.append("\n>> Pickups");
            e1String.append("\nQuantidade: ").append(contPickup);
            e1String.append("\nArrecadação: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", valorPickups));

            printString.append("\n>> Pickups");
            printString.append("\nQuantidade: ").append(contPickup);
            printString.append("\nArrecadacao: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", valorPickups));

            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                // Vai para a próxima linha inicial
                RelatorioActivity.nextLinhaAtual(activity);

                // Onde haverá o subtítulo da tabela
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Pickups");

                // Vai para a próxima linha
                RelatorioActivity.nextLinhaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Quantidade");
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "Arrecadação");

                // Vai para a próxima linha
                RelatorioActivity.nextLinhaAtual(activity);
                CellWriter.writeCount("", contPickup, RelatorioActivity.getPlanilha(activity), 0,
                        RelatorioActivity.getLinhaAtual(activity));
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{valorPickups}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));

                // Vai para a próxima linha inicial
                RelatorioActivity.nextLinhaAtual(activity);
            }
        }

        //Verifica se algum cliente está trazendo o veículo dentro do convênio
        if (AppState.agreementsEnabled && RelatorioActivity.getLancamentos(activity) != null && RelatorioActivity.getLancamentos(activity).size() > 0) {
            // Printed only when lancamentos has entries. New entries come only from non-simplified
            // runs, so with the simplified switch on, this section shows only entries the list
            // already held.
            e1String.append("\n\n=============================");
            printString.append("\n\n================================");

            e1String.append("\n========= Convênios ===========\n");
            printString.append("\n========== Convenios ==========\n");

            // Verifica se há alguém para criar um título
            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                // Inicializa uma nova tabela, para os convênios
                RelatorioActivity.setLinhaAtual(activity, 0);
                RelatorioActivity.nextContadorTabelas(activity);
                // The agreements get their own sheet, with the row reset to 0 and the counter
                // raised first.
                RelatorioActivity.getPlanilha(activity).insertRow("Convênios", RelatorioActivity.getContadorTabelas(activity));

                // Titulo da planilha
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Convênios");
                // skipRows is called with 2 between the title and the column names. The same call
                // separates blocks in the later tables and in the summary.
                ToStringHelper.skipRows(activity, 2, activity);
                // Nome da coluna
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "CONVÊNIO");
                RelatorioActivity.getPlanilha(activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(activity), "QTD VEÍCULOS");
                RelatorioActivity.getPlanilha(activity).writeStyledCell(2, RelatorioActivity.getLinhaAtual(activity), "TOTAL (R$)");
            }

            // Each entry prints its name, count and total. The order is the order in which names
            // were first seen in the loop.
            for (AgreementTotal nomes : RelatorioActivity.getLancamentos(activity)) {
                e1String.append("\n> ").append(nomes.getName());
                e1String.append("\nQtd veículo(s): ").append(nomes.getCount());
                e1String.append("\nTotal: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", nomes.getTotal()));

                // The name has its accents removed only in the accent-free text.
                printString.append("\n > ").append(ReceiptPrinter.removeAccents(nomes.getName()));
                printString.append("\nQtd veiculo(s): ").append(nomes.getCount());
                printString.append("\nTotal: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", nomes.getTotal()));

                if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                    // Vai para a próxima linha
                    RelatorioActivity.nextLinhaAtual(activity);
                    // The row moves before each entry, so the first entry lands just below the
                    // column names.
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), nomes.getName());
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "" + nomes.getCount());
                    // The total goes in with an empty prefix, because the column title already
                    // says R$. Other amount cells use an "R$ " prefix.
                    EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{nomes.getTotal()}, new StringBuilder(""), RelatorioActivity.getPlanilha(activity), 2, RelatorioActivity.getLinhaAtual(activity));
                }
            }
        }

        // Se habilitado na configuração, exibe total de comissão
        if (AppSettings.showServiceEmployee) {
            // The employee section appears whenever showServiceEmployee is on, even if no
            // commission entries exist.
            e1String.append("\n=============================");
            printString.append("\n================================");

            e1String.append("\n========= Funcionários =========");
            printString.append("\n======== Funcionarios ========");

            // The employees get their own sheet, laid out like the agreements sheet.
            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                // Inicializa uma nova tabela, para os funcionários
                RelatorioActivity.setLinhaAtual(activity, 0);
                RelatorioActivity.nextContadorTabelas(activity);
                RelatorioActivity.getPlanilha(activity).insertRow("Funcionários", RelatorioActivity.getContadorTabelas(activity));

                // Titulo da planilha
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Funcionários");
                ToStringHelper.skipRows(activity, 2, activity);
                // Nome da coluna
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "FUNCIONÁRIO");
                RelatorioActivity.getPlanilha(activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(activity), "QUANTIDADE SERVIÇOS");
                RelatorioActivity.getPlanilha(activity).writeStyledCell(2, RelatorioActivity.getLinhaAtual(activity), "COMISSÃO");
            }

            // Monta o texto do resumo
            for (EmployeeCommission funcionario : RelatorioActivity.getComissoes(activity)) {
                // Lists every commission entry in the activity's list. The commission shown is
                // read after calcularComissoes has run.
                e1String.append("\n\n >> ").append(funcionario.getName());
                e1String.append("\n > Qtd serviço(s): ").append(funcionario.getCount());
                e1String.append("\n > Comissão: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", funcionario.getCommission()));

                // The employee name has its accents removed in the accent-free text, and the count
                // and commission follow.
                printString.append("\n\n >> ").append(ReceiptPrinter.removeAccents(funcionario.getName()));
                printString.append("\n > Qtd servico(s): ").append(funcionario.getCount());
                printString.append("\n > Comissao: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", funcionario.getCommission()));

                if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                    // Vai para a próxima linha
                    RelatorioActivity.nextLinhaAtual(activity);
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), funcionario.getName());
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "" + funcionario.getCount());
                    // The commission is written as the plain text of a double, not in two-decimal
                    // format. For example, 12.5 goes in as "12.5" and 10 as "10.0".
                    RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getLinhaAtual(activity), "" + funcionario.getCommission());
                }
            }
        }

        // Resumo dos serviços realizados
        e1String.append("\n\n==============================");
        // The services heading is always printed, even when no service was counted.
        e1String.append("\n=========== Serviços ===========\n");

        printString.append("\n\n================================");
        printString.append("\n=========== Servicos ===========\n");

        if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
            // Inicializa uma nova tabela, para os serviços
            RelatorioActivity.setLinhaAtual(activity, 0);
            RelatorioActivity.nextContadorTabelas(activity);
            // The services get their own sheet. It has no title row or skipRows, so the column
            // names go on row 0.
            RelatorioActivity.getPlanilha(activity).insertRow("Serviços realizados", RelatorioActivity.getContadorTabelas(activity));

            RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "SERVIÇO");
            RelatorioActivity.getPlanilha(activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(activity), "QUANTIDADE");
        }

        //Monta o texto do resumo
        for (ServiceCount serv : RelatorioActivity.getNomesFuncionarios(activity)) {
            // Only services with a positive count are listed. A service configured but not done
            // today is left out.
            if (serv.getCount() > 0) {
                e1String.append("\n>> ").append(serv.getName());
                e1String.append("\nQuantidade: ").append(serv.getCount());

                printString.append("\n>>").append(ReceiptPrinter.removeAccents(serv.getName()));
                printString.append("\nQuantidade: ").append(serv.getCount());

                if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                    // Vai para a próxima linha
                    RelatorioActivity.nextLinhaAtual(activity);
                    // The row moves first, so the first service lands below the column names.
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), serv.getName());
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "" + serv.getCount());
                }
            }
        }

        // Se houver custo em serviços, adiciona ao texto do relatório
        if (RelatorioActivity.getTotalAcumuladoCusto(activity) > 0) {
            // Printed only when the total service cost is positive. The spreadsheet adds it under
            // the services list in the same sheet.
            e1String.append("\n\n>> Custo serviços: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(activity)));

            printString.append("\n\n>> Custo servicos: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(activity)));

            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                RelatorioActivity.nextLinhaAtual(activity);
                // One row below the last service: a styled label and the two-decimal cost.
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Custo em serviços R$");
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(activity)));

            }
        }

        // Verifica se há veículos no pátio
        if (RelatorioActivity.getContador(activity) > 0) {
            // The count and plate list come from the activity, which fills them outside this
            // method. This section goes into the texts only, with nothing in the spreadsheet.
            e1String.append("\n\n=============================");
            e1String.append("\n======= Veículos no pátio =======");
            e1String.append("\n - Quantidade: ");
            e1String.append(RelatorioActivity.getContador(activity));
            e1String.append("\n - Placa(s): ");
            e1String.append(RelatorioActivity.getTextoSaida(activity));
            e1String.append(".");

            printString.append("\n\n================================");
            printString.append("\n====== Veiculos no patio ======");
            printString.append("\n - Quantidade: ");
            printString.append(RelatorioActivity.getContador(activity));
            printString.append("\n - Placa(s): ");
            printString.append(RelatorioActivity.getTextoSaida(activity));
            printString.append(".");
        }

        // Inicia a tabela de lista de convênios em aberto
        if (RelatorioActivity.getCarrosConvenio(activity) != null && RelatorioActivity.getCarrosConvenio(activity).size() > 0 && RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
            // Inicializa uma nova tabela, para os convênios
            RelatorioActivity.setLinhaAtual(activity, 0);
            // This table moves colunaAtual as well as the row, so the column is reset together
            // with the row. It is built only when the spreadsheet is on and carrosConvenio has
            // items, and none of it goes into the texts.
            RelatorioActivity.resetColunaAtual(activity);
            RelatorioActivity.nextContadorTabelas(activity);
            RelatorioActivity.getPlanilha(activity).insertRow("Convênios em aberto", RelatorioActivity.getContadorTabelas(activity));

            //-------- Configura a primeira linha ---------//
            RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "CONVÊNIOS");
            // The first row spreads one title over columns 0 to 3.
            RelatorioActivity.getPlanilha(activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(activity), "COM");
            RelatorioActivity.getPlanilha(activity).writeStyledCell(2, RelatorioActivity.getLinhaAtual(activity), "PAGAMENTO");
            RelatorioActivity.getPlanilha(activity).writeStyledCell(3, RelatorioActivity.getLinhaAtual(activity), "EM ABERTO");

            //---------- Configura a segunda linha --------//

            // Vai para a próxima linha
            RelatorioActivity.nextLinhaAtual(activity);

            // The column titles follow the main vehicle table but leave out CLIENTE, NÚMERO
            // ACESSOS, FORMA PGTO and CONVÊNIO. The item rows below keep this order.
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "PLACA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "SERVIÇO(S)");
            RelatorioActivity.nextColunaAtual(activity);

            if (AppState.usarProdutos) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "PRODUTOS");
                RelatorioActivity.nextColunaAtual(activity);
            }

            if (AppSettings.kmPercorridosAtivo) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "KM PERCORRIDOS");
                RelatorioActivity.nextColunaAtual(activity);
            }

            if (AppSettings.horasTrabalhadasAtivo) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "HORAS TRABALHADAS");
                RelatorioActivity.nextColunaAtual(activity);
            }

            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "DATA ENTRADA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "HORA ENTRADA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "DATA SAÍDA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "HORA SAÍDA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "PERMANÊNCIA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "CANCELADO");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "TOTAL");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "DESCONTO");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "CUSTO SERVIÇOS");
            RelatorioActivity.nextColunaAtual(activity);

            if (AppState.usarProdutos) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "CUSTO PRODUTOS");
                RelatorioActivity.nextColunaAtual(activity);
            }

            if (AppSettings.exibirObservacoes) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "OBSERVAÇÕES");
                RelatorioActivity.nextColunaAtual(activity);
            }

            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "AGENDADO");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "FUNC ENTRADA");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "FUNC SAÍDA");
            RelatorioActivity.nextColunaAtual(activity);

            if (AppSettings.showServiceEmployee) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "FUNC SERVIÇO");
                RelatorioActivity.nextColunaAtual(activity);
            }

            if (AppSettings.showModel) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "MODELO");
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "COR");
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "TAMANHO");
                RelatorioActivity.nextColunaAtual(activity);
            }

            if (AppSettings.exibirTempoServico) {
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "INÍCIO SERVIÇO");
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "FIM SERVIÇO");
                RelatorioActivity.nextColunaAtual(activity);
            }

            // convenioAt holds the agreement of the current group. The first sum is the open
            // amount for that group and the second is the open amount across all groups.
            String convenioAt = "";
            double valoresAReceberConvenioAt = 0.0;
            double valoresAReceberConvenioTotal = 0.0;

            // Abaixo a lista de convênios em aberto
            for (CarroDTO item : RelatorioActivity.getCarrosConvenio(activity)) {
                //---------------------------Nova linha------------------------//
                RelatorioActivity.nextLinhaAtual(activity);
                // Each item starts a new row at column 0.
                RelatorioActivity.resetColunaAtual(activity);

                // Rows are grouped by runs of equal agreement names, so the list must be ordered
                // by agreement for each name to form a single group. A name that appears again
                // later starts a new group with its own total. The first item writes its agreement
                // name at the row returned by nextLinhaAtual, and the vehicle's own cells then go
                // on the current row.
                if (convenioAt.isEmpty()) {
                    // O nome do convênio fica numa linha própria
                    RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.nextLinhaAtual(activity), item.getConvenio());
                    convenioAt = item.getConvenio();

                    // Verifica se mudou o nome do convênio
                } else if (!convenioAt.equals(item.getConvenio())) {
                    // When the name changes, the previous group's total is written first: the
                    // label in column 0 and the amount in column 1. Then the new group's name is
                    // written, and the group sum starts again at 0.
                    RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "Total: R$ ");
                    RelatorioActivity.nextColunaAtual(activity);
                    RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.nextLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", valoresAReceberConvenioAt));
                    RelatorioActivity.nextLinhaAtual(activity);
                    RelatorioActivity.resetColunaAtual(activity);
                    String conv = item.getConvenio();

                    // Defino os valores
                    RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.nextLinhaAtual(activity), item.getConvenio());
                    convenioAt = conv;
                    valoresAReceberConvenioAt = 0.0;
                }

                // The open amount per vehicle is valorTotal less the discount, not the received
                // amount. For example, vehicles of 100 with 15 off and 60 with no discount give a
                // group total of 145.00. A second group of 50 brings the final total to 195.00.
                valoresAReceberConvenioAt = valoresAReceberConvenioAt + item.getValorTotal() - item.getDesconto();
                valoresAReceberConvenioTotal = valoresAReceberConvenioTotal + item.getValorTotal() - item.getDesconto();

                //Informa o horario que o veiculo entrou
                Date dataEntrada = DateUtils.parseDate(item.getDataEntrada());
                // Times and dates are worked out as in the main loop, including the substring cuts
                // of dataSaida.
                String horaEntrada = DateUtils.formatDate("HH:mm:ss", dataEntrada);
                String dataDia = DateUtils.formatDate("dd/MM/yyyy", dataEntrada);
                String horaSaida = item.getDataSaida().substring(13);
                String dataSD = item.getDataSaida().substring(0, 10);

                // Plate and services are written raw, as in the main table but without the client
                // columns.
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getPlaca());
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getServicos());
                RelatorioActivity.nextColunaAtual(activity);

                if (AppState.usarProdutos) {
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getProdutosSelecionados());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                if (AppSettings.kmPercorridosAtivo) {
                    RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "" + item.getKmPercorridos());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                if (AppSettings.horasTrabalhadasAtivo) {
                    RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "" + item.getHorasTrabalhadas());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), dataDia);
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), horaEntrada);
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), dataSD);
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), horaSaida);
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getPermanencia());
                RelatorioActivity.nextColunaAtual(activity);

                // Verifica se o veículo teve atendimento cancelado
                if (item.getPermanencia().equals("00:00:00") && item.getValorRecebido() == 0) {
                    // The same cancellation marks as the main table, and the column advances in
                    // every case.
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "SIM");

                    // Verifica se o administrador deu baixa manual
                } else if (item.getPermanencia().equals("00:00:00") && item.getValorRecebido() != 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "Baixa por administrador");
                }

                RelatorioActivity.nextColunaAtual(activity);
                // TOTAL here is valorTotal less the discount. The main table writes the received
                // amount in its TOTAL column.
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", item.getValorTotal() - item.getDesconto()));
                RelatorioActivity.nextColunaAtual(activity);

                if (item.getDesconto() > 0) {
                    // The discount is written only when positive. The column advances either way.
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", item.getDesconto()));
                }

                RelatorioActivity.nextColunaAtual(activity);

                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", item.getCustoEmServicos()));
                RelatorioActivity.nextColunaAtual(activity);

                // Custo em produtos do veículo
                if (AppState.usarProdutos) {
                    // Product cost is written for every item here, with no cancellation test.
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", item.getCustoEmProdutos()));

                    RelatorioActivity.nextColunaAtual(activity);
                }

                if (AppSettings.exibirObservacoes) {
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getObservacoes());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                // Verifica se foi agendado
                if (item.isAgendado()) {
                    // SIM or NÃO, as in the main table.
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "SIM");
                    RelatorioActivity.nextColunaAtual(activity);
                } else {
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "NÃO");
                    RelatorioActivity.nextColunaAtual(activity);
                }

                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getFuncionarioEntrada());
                RelatorioActivity.nextColunaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getFuncionarioSaida());
                RelatorioActivity.nextColunaAtual(activity);

                if (AppSettings.showServiceEmployee) {
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getFuncionarioServico());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                if (AppSettings.showModel) {
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getModelo());
                    RelatorioActivity.nextColunaAtual(activity);
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getCor());
                    RelatorioActivity.nextColunaAtual(activity);
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getTamanho());
                    RelatorioActivity.nextColunaAtual(activity);
                }

                if (AppSettings.exibirTempoServico) {
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getInicioServico());
                    RelatorioActivity.nextColunaAtual(activity);
                    RelatorioActivity.getPlanilha(activity).writeCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), item.getFimServico());
                    RelatorioActivity.nextColunaAtual(activity);
                }

            }

            // Pula uma linha para colocar o campo total em aberto
            RelatorioActivity.nextLinhaAtual(activity);
            RelatorioActivity.resetColunaAtual(activity);
            // Inside the loop, a group total is written only when the name changes, so the last
            // group's total is written here, after the loop. The grand total across all groups
            // follows.
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "Total: R$ ");
            RelatorioActivity.nextColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.nextLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", valoresAReceberConvenioAt));
            RelatorioActivity.nextLinhaAtual(activity);
            RelatorioActivity.resetColunaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.getLinhaAtual(activity), "Total a receber: R$ ");
            RelatorioActivity.nextColunaAtual(activity);
            // The last cell of this table is the open total across every group.
            RelatorioActivity.getPlanilha(activity).writeStyledCell(RelatorioActivity.getColunaAtual(activity), RelatorioActivity.nextLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", valoresAReceberConvenioTotal));
        }

        // Início das vendas diretas
        double somaVendas = 0.0;

        // listaAuxiliar holds the direct sales, which are loaded outside this method. These sales
        // add to somaVendas, which enters the profit, but they do not add to the payment-form
        // totals above.
        if (RelatorioActivity.getListaAuxiliar(activity).size() > 0) {
            e1String.append("\n\n=============================");
            printString.append("\n\n================================");

            // The notice says that sales made to vehicles in service are not counted here.
            e1String.append("\n======== Vendas diretas =======\n");
            e1String.append("Não considera as vendas aos veículos em serviço\n");
            printString.append("\n========= Vendas diretas ========\n");
            printString.append("Nao considera as vendas aos veiculos em servico\n");

            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked() && RelatorioActivity.getListaAuxiliar(activity).size() > 0) {
                // Inicializa uma nova tabela, para as vendas diretas
                RelatorioActivity.setLinhaAtual(activity, 0);
                RelatorioActivity.nextContadorTabelas(activity);
                // Direct sales get their own sheet, with the title, two skipped rows and four
                // column names.
                RelatorioActivity.getPlanilha(activity).insertRow("Vendas diretas", RelatorioActivity.getContadorTabelas(activity));

                // Titulo da planilha
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Vendas diretas");
                ToStringHelper.skipRows(activity, 2, activity);
                // Nome da coluna
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "PRODUTOS");
                RelatorioActivity.getPlanilha(activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(activity), "DESCONTO");
                RelatorioActivity.getPlanilha(activity).writeStyledCell(2, RelatorioActivity.getLinhaAtual(activity), "FORMA PGTO");
                RelatorioActivity.getPlanilha(activity).writeStyledCell(3, RelatorioActivity.getLinhaAtual(activity), "VALOR RECEBIDO");
            }

            // The sum of sale discounts, shown in the totals after the loop and subtracted in the
            // direct-sale profit.
            double descontoVendas = 0.0;

            for (DirectSale venda : RelatorioActivity.getListaAuxiliar(activity)) {
                // The products text and received amount come first, and the discount follows only
                // when positive.
                e1String.append("\n> ").append(venda.getProdutos());
                e1String.append("\nTotal recebido: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", venda.getValorRecebido()));

                printString.append("\n > ").append(ReceiptPrinter.removeAccents(venda.getProdutos()));
                printString.append("\nTotal recebido: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", venda.getValorRecebido()));

                if (venda.getValorDesconto() > 0) {
                    e1String.append("\nDesconto: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", venda.getValorDesconto()));
                    printString.append("\nDesconto: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", venda.getValorDesconto()));
                }

                // Verifica o metodo pagamento
                if (venda.getFormaPagamento() != null) {
                    // A null form is shown as cash. A value that matches none of these strings
                    // prints no payment line.
                    if (venda.getFormaPagamento().equals("Dinheiro") || venda.getFormaPagamento().equals("Dinheiro")) {
                        e1String.append("\nPagamento: Em espécie");
                        printString.append("\nPagamento: Em especie");
                    } else if (venda.getFormaPagamento().equals("Cartão") || venda.getFormaPagamento().equals("Crédito")) {
                        e1String.append("\nPagamento: Cartão de crédito");
                        printString.append("\nPagamento: Cartao de credito");
                    } else if (venda.getFormaPagamento().equals("Débito")) {
                        e1String.append("\nPagamento: Débito");
                        printString.append("\nPagamento: Debito");
                    } else if (venda.getFormaPagamento().equals("PIX")) {
                        e1String.append("\nPagamento: PIX");
                        printString.append("\nPagamento: PIX");
                    } else if (venda.getFormaPagamento().equals("Em espécie + Crédito")) {
                        e1String.append("\nPagamento: Em espécie + Crédito");
                        printString.append("\nPagamento: Em especie + Credito");
                    } else if (venda.getFormaPagamento().equals("Transferência")) {
                        e1String.append("\nPagamento: Transferência");
                        printString.append("\nPagamento: Transferencia");
                    } else if (venda.getFormaPagamento().equals("Cheque")) {
                        e1String.append("\nPagamento: Cheque");
                        printString.append("\nPagamento: Cheque");
                    } else if (venda.getFormaPagamento().equals("PicPay")) {
                        e1String.append("\nPagamento: PicPay");
                        printString.append("\nPagamento: PicPay");
                    } else if (venda.getFormaPagamento().equals("Mercado Pago")) {
                        e1String.append("\nPagamento: Mercado Pago");
                        printString.append("\nPagamento: Mercado Pago");
                    } else if (venda.getFormaPagamento().equals("Outras opções de pagamento")) {
                        e1String.append("\nPagamento: Outras opções de pagamento");
                        printString.append("\nPagamento: Outras opcoes de pagamento");
                    }
                } else {
                    e1String.append("\nPagamento: Em espécie");
                    printString.append("\nPagamento: Em especie");
                }

                if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                    // Vai para a próxima linha
                    RelatorioActivity.nextLinhaAtual(activity);
                    // The row moves before each sale, so the first sale lands just below the
                    // column names.
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), venda.getProdutos());
                    // The discount cell is always written with an "R$ " prefix, so a sale without
                    // a discount shows a zero amount.
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "R$ " + String.format(RelatorioActivity.getLocale(activity), "%.2f", venda.getValorDesconto()));
                    // The same mapping as the texts. A form that matches none of these strings
                    // leaves column 2 empty.
                    if (venda.getFormaPagamento() == null) {
                        RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getLinhaAtual(activity), "Em espécie");

                    } else if (venda.getFormaPagamento().equals("Dinheiro") || venda.getFormaPagamento().equals("Dinheiro")) {
                        RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getLinhaAtual(activity), "Em espécie");

                    } else if (venda.getFormaPagamento().equals("Cartão") || venda.getFormaPagamento().equals("Crédito")) {
                        RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getLinhaAtual(activity), "Cartão de crédito");

                    } else if (venda.getFormaPagamento().equals("Débito")) {
                        RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getLinhaAtual(activity), "Débito");

                    } else if (venda.getFormaPagamento().equals("Em espécie + Crédito")) {
                        RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getLinhaAtual(activity), "Em espécie + Crédito");

                    } else if (venda.getFormaPagamento().equals("Transferência")) {
                        RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getLinhaAtual(activity), "Transferência");

                    } else if (venda.getFormaPagamento().equals("Cheque")) {
                        RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getLinhaAtual(activity), "Cheque");

                    } else if (venda.getFormaPagamento().equals("PicPay")) {
                        RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getLinhaAtual(activity), "PicPay");

                    } else if (venda.getFormaPagamento().equals("Mercado Pago")) {
                        RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getLinhaAtual(activity), "Mercado Pago");

                    } else if (venda.getFormaPagamento().equals("Outras opções de pagamento")) {
                        RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getLinhaAtual(activity), "Outras opções de pagamento");

                    }

                    // The received amount goes in column 3 with an "R$ " prefix.
                    EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{venda.getValorRecebido()}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 3, RelatorioActivity.getLinhaAtual(activity));
                }

                e1String.append("\n---------------------------------------");
                printString.append("\n---------------------------------------");
                // The sums are taken after the sale's lines are appended. They are used in the
                // totals just below and, for somaVendas, in the overall profit.
                somaVendas += venda.getValorRecebido();
                descontoVendas += venda.getValorDesconto();
            }

            // The direct-sale totals come after the last sale's separator line.
            e1String.append("\n >> Total em vendas: R$ ");
            e1String.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", somaVendas));
            e1String.append("\n >> Tot desconto vendas: R$ ");
            e1String.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", descontoVendas));
            e1String.append("\n >> Tot custo produtos: R$ ");
            // totalAcumulado is shown as the product cost of direct sales. The product and overall
            // summaries add it on top of the vehicle product cost.
            e1String.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumulado(activity)));
            e1String.append("\n >> Lucro: R$ ");
            // Direct-sale profit takes the discounts off the received total and then subtracts
            // totalAcumulado. Received 200, discounts 20 and totalAcumulado 90 give 90.00.
            e1String.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", (somaVendas - descontoVendas) - RelatorioActivity.getTotalAcumulado(activity)));

            printString.append("\n >> Total em vendas: RS ");
            printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", somaVendas));
            printString.append("\n >> Tot desconto vendas: RS ");
            printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", descontoVendas));
            printString.append("\n >> Tot custo produtos: RS ");
            printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumulado(activity)));
            printString.append("\n >> Lucro: RS ");
            printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", (somaVendas - descontoVendas) - RelatorioActivity.getTotalAcumulado(activity)));

            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                // The totals sit below the last sale, in the same sheet, as four label and amount
                // rows.
                ToStringHelper.skipRows(activity, 2, activity);
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "TOTAL EM VENDAS (R$)");
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{somaVendas}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));
                RelatorioActivity.nextLinhaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "TOTAL DE DESCONTO EM VENDAS (R$)");
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{descontoVendas}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));
                RelatorioActivity.nextLinhaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "TOTAL DE CUSTO COM PRODUTOS (R$)");
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{RelatorioActivity.getTotalAcumulado(activity)}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));
                RelatorioActivity.nextLinhaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "LUCRO (R$)");
                // The same profit formula as the texts, written with an "R$ " prefix.
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{(somaVendas - descontoVendas) - RelatorioActivity.getTotalAcumulado(activity)}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));
            }
        }

        // A lista de produtos
        if (RelatorioActivity.getHistoricoEntradas(activity).size() > 0) {
            // Printed whenever the product tally has entries. In the spreadsheet it does not start
            // a new table, so it continues the table opened last: the direct-sales sheet if one
            // was made, and otherwise an earlier one.
            e1String.append("\n\n=============================");
            printString.append("\n\n==================================");

            e1String.append("\n=== Total de produtos vendidos ===\n");
            printString.append("\n=== Total de produtos vendidos ===\n");

            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                ToStringHelper.skipRows(activity, 2, activity);
                // A styled heading, then the column names on the next row.
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Relação: Produtos vendidos x Quantidade");
                RelatorioActivity.nextLinhaAtual(activity);
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Produto");
                RelatorioActivity.getPlanilha(activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(activity), "Quantidade");
            }

            for (ProductCount produto : RelatorioActivity.getHistoricoEntradas(activity)) {
                e1String.append("\n>> ").append(produto.getName());
                e1String.append("\nQuantidade: ").append(produto.getCount());

                printString.append("\n>> ").append(ReceiptPrinter.removeAccents(produto.getName()));
                printString.append("\nQuantidade: ").append(produto.getCount());

                if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                    // Vai para a próxima linha
                    RelatorioActivity.nextLinhaAtual(activity);
                    // One row per tallied product, with its name and count.
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), produto.getName());
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "" + produto.getCount());
                }
            }

            // The cost line comes after a blank line and a marker line.
            e1String.append("\n\n>> ");
            // The product cost shown here is the vehicle product cost plus totalAcumulado. The
            // final summary uses the same sum.
            e1String.append("\nCusto produtos: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCustoProdutos(activity) + RelatorioActivity.getTotalAcumulado(activity)));
            printString.append("\n\n>> ");
            printString.append("\nCusto produtos: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCustoProdutos(activity) + RelatorioActivity.getTotalAcumulado(activity)));

            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                ToStringHelper.skipRows(activity, 2, activity);
                // The combined product cost goes two rows below the last product.
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Custo produtos");
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{RelatorioActivity.getTotalCustoProdutos(activity) + RelatorioActivity.getTotalAcumulado(activity)}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));
            }
        }

        double despesasD = 0;

        // Verifica se possui alguma despesa lançada
        if (RelatorioActivity.getListaResultados(activity).size() > 0) {
            // Printed only when at least one expense exists. With none, despesasD stays 0 and the
            // profit is unchanged.
            e1String.append("\n\n=============================");
            printString.append("\n\n==================================");

            e1String.append("\n========== Despesas ==========");
            printString.append("\n================ Despesas ================");

            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked() && RelatorioActivity.getListaResultados(activity).size() > 0) {
                // Inicializa uma nova tabela, para as despesas
                RelatorioActivity.setLinhaAtual(activity, 0);
                RelatorioActivity.nextContadorTabelas(activity);
                // Expenses get their own sheet, laid out like the direct-sales sheet.
                RelatorioActivity.getPlanilha(activity).insertRow("Despesas", RelatorioActivity.getContadorTabelas(activity));

                // Titulo da planilha
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Despesas");
                ToStringHelper.skipRows(activity, 2, activity);
                // Nome da coluna
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "DESCRIÇÃO");
                RelatorioActivity.getPlanilha(activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(activity), "VALOR");
            }

            //Monta o texto do resumo
            for (Expense despesas : RelatorioActivity.getListaResultados(activity)) {

                // Each expense prints its description and amount, and the description has its
                // accents removed in the accent-free text.
                e1String.append("\n > ").append(despesas.getDescricao());
                e1String.append("\n > R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", despesas.getValor()));

                printString.append("\n > ").append(ReceiptPrinter.removeAccents(despesas.getDescricao()));
                printString.append("\n > RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", despesas.getValor()));

                if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                    // Vai para a próxima linha
                    RelatorioActivity.nextLinhaAtual(activity);
                    // The row moves before each expense, so the first one lands below the column
                    // names.
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), despesas.getDescricao());
                    EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{despesas.getValor()}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));
                }

                e1String.append("\n---------------------------------------");
                printString.append("\n---------------------------------------");

                // The sum of all expense values, subtracted in the profit below.
                despesasD += despesas.getValor();
            }

            e1String.append("\n >> Total despesas: R$ ");
            e1String.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", despesasD));
            printString.append("\n >> Total despesas: RS ");
            printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", despesasD));

            if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
                RelatorioActivity.nextLinhaAtual(activity);
                // The expense total goes on the row after the last expense.
                RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "TOTAL EM DESPESAS (R$)");
                EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{despesasD}, new StringBuilder("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));
            }
        }

        // Calcula o lucro: arrecadação menos despesas, comissões e custos
        RelatorioActivity.setSomaParcial(activity, (
                valorMotos +
                        valorPequenos +
                        valorIntermediarios +
                        valorGrandes +
                        valorPickups +
                        somaVendas -
                        despesasD -
                        RelatorioActivity.getSomaLiquida(activity) -
                        RelatorioActivity.getTotalCustoProdutos(activity) -
                        RelatorioActivity.getTotalAcumulado(activity) -
                        RelatorioActivity.getTotalAcumuladoCusto(activity)
        ));

        // somaParcial, set just above, is the profit. It is category revenue plus direct-sale
        // receipts, minus expenses, commissions, vehicle product cost, totalAcumulado and service
        // cost. With categories 500, sales 100, expenses 50, commissions 60, product costs 40 and
        // 30, and service cost 20, it comes to 400.
        e1String.append("\n\n=============================");
        // The on-screen summary prints the scheduled, discount and commission lines only when
        // their values are positive. The cash, debit, credit and PIX lines are always shown.
        e1String.append("\n========== RESUMO ===========");

        if (countAgenda > 0) {
            // Shown only for a positive count, followed by its own separator.
            e1String.append("\nQtd veículos agendados: ").append(countAgenda);
            e1String.append("\n=============================");
        }

        if (countDesconto > 0) {
            // The discount count and sum depend on mostrarDesconto having been on while the loop
            // ran.
            e1String.append("\nQuantidade descontos: ").append(countDesconto);
            e1String.append("\nTotal em descontos: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", somaDesconto));
            e1String.append("\n=============================");
        }

        if (AppSettings.showServiceEmployee) {
            // Shown only when the commission sum is positive.
            if (RelatorioActivity.getSomaLiquida(activity) > 0) {
                e1String.append("\nTotal em comissões: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getSomaLiquida(activity)));
                e1String.append("\n=============================");
            }
        }

        // The four main payment totals are read back from the activity.
        e1String.append("\nEm espécie: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalDinheiro(activity)));
        e1String.append("\nCartão de débito: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalDebito(activity)));
        e1String.append("\nCartão de crédito: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCartao(activity)));
        e1String.append("\nPIX: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalPix(activity)));

        // The extra forms are printed only when this option is on, and then only those with a
        // positive total.
        if (AppSettings.formasPagamentoExtrasAtivo) {
            if (RelatorioActivity.getTotalEspecieCredito(activity) > 0) {
                e1String.append("\nEm espécie + Crédito: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalEspecieCredito(activity)));
            }
            if (RelatorioActivity.getTotalTransferencia(activity) > 0) {
                e1String.append("\nTransferência: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTransferencia(activity)));
            }
            if (RelatorioActivity.getTotalBoleto(activity) > 0) {
                e1String.append("\nBoleto: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalBoleto(activity)));
            }
            if (RelatorioActivity.getTotalCheque(activity) > 0) {
                e1String.append("\nCheque: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCheque(activity)));
            }
            if (RelatorioActivity.getTotalPicPay(activity) > 0) {
                e1String.append("\nPicPay: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalPicPay(activity)));
            }
            if (RelatorioActivity.getTotalMercadoPago(activity) > 0) {
                e1String.append("\nMercado Pago: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalMercadoPago(activity)));
            }
            if (RelatorioActivity.getTotalTicketLog(activity) > 0) {
                e1String.append("\nTicket Log: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTicketLog(activity)));
            }
            if (RelatorioActivity.getTotalOutras(activity) > 0) {
                e1String.append("\nOutras opções pgmto: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalOutras(activity)));
            }
        }

        // Expenses are always shown, even when 0.
        e1String.append("\nDespesas: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", despesasD));
        // The on-screen summary always shows the service cost. The accent-free summary shows it
        // only when positive.
        e1String.append("\nCusto serviços: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(activity)));

        // The product cost line adds the vehicle product cost and totalAcumulado, shown only when
        // products are in use.
        if (AppState.usarProdutos) {
            e1String.append("\nCusto produtos: R$ ");
            e1String.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", (RelatorioActivity.getTotalCustoProdutos(activity) + RelatorioActivity.getTotalAcumulado(activity))));
        }
        // Total adds the subtracted costs back to the profit, which leaves revenue less expenses
        // and commissions. With the numbers in the profit note, 400 + 40 + 30 + 20 gives 490, the
        // same as 500 + 100 - 50 - 60.
        e1String.append("\nTotal: R$ ");
        e1String.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", (
                RelatorioActivity.getSomaParcial(activity) + RelatorioActivity.getTotalCustoProdutos(activity) +
                        RelatorioActivity.getTotalAcumulado(activity) +
                        RelatorioActivity.getTotalAcumuladoCusto(activity)
        )));
        // Lucro is somaParcial as computed above.
        e1String.append("\nLucro: R$ ");
        e1String.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getSomaParcial(activity)));

        e1String.append("\n=============================");
        // With no counted vehicle the ticket is 0.0, which avoids a division by zero.
        e1String.append("\nTicket médio serviços: R$ ");
        // Taking out direct sales and adding back vehicle product and service cost leaves category
        // revenue less expenses, commissions and totalAcumulado. That is divided by the counted
        // vehicles. With the numbers above and 4 vehicles, (400 - 100 + 40 + 20) / 4 = 90.00.
        e1String.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", countVeiculos > 0 ? (RelatorioActivity.getSomaParcial(activity) - somaVendas +
                // soma o custo dos produtos
                RelatorioActivity.getTotalCustoProdutos(activity) +
                // soma o custo dos serviços
                RelatorioActivity.getTotalAcumuladoCusto(activity)) / countVeiculos : 0.0));
        // The vehicle count leaves out cancelled records but includes write-offs.
        e1String.append("\nQtd total de veículos: ").append(countVeiculos);
        e1String.append("\n=============================");
        e1String.append("\n\n\n\n");

        // The Resumo sheet is always added when the spreadsheet is on. Unlike the on-screen
        // summary, it writes the discount count and total rows even when they are zero.
        if (RelatorioActivity.getSwitchPlanilhaDiario(activity).isChecked()) {
            // Inicializa uma nova tabela, para o resumo
            RelatorioActivity.setLinhaAtual(activity, 0);
            RelatorioActivity.nextContadorTabelas(activity);
            // The counter goes up once more, and this is the highest index the autosize loop
            // reaches.
            RelatorioActivity.getPlanilha(activity).insertRow("Resumo", RelatorioActivity.getContadorTabelas(activity));

            // Titulo da planilha
            RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Resumo");

            if (countAgenda > 0) {
                ToStringHelper.skipRows(activity, 2, activity);
                // The scheduled row and the two skipped rows before it appear only when
                // countAgenda is positive.
                RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Qtd veículos agendados");
                CellWriter.writeCount("", countAgenda, RelatorioActivity.getPlanilha(activity), 1,
                        RelatorioActivity.getLinhaAtual(activity));
            }

            ToStringHelper.skipRows(activity, 2, activity);
            // The discount count and total are written on two consecutive rows.
            RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Quantidade descontos");
            CellWriter.writeCount("", countDesconto, RelatorioActivity.getPlanilha(activity), 1,
                    RelatorioActivity.getLinhaAtual(activity));
            RelatorioActivity.nextLinhaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Total em descontos (R$)");
            RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", somaDesconto));

            ToStringHelper.skipRows(activity, 2, activity);
            if (AppSettings.showServiceEmployee) {
                if (RelatorioActivity.getSomaLiquida(activity) > 0) {
                    // The commission row, and the two rows skipped after it, appear only when the
                    // sum is positive.
                    RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Total em comissões");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getSomaLiquida(activity)));

                    ToStringHelper.skipRows(activity, 2, activity);
                }
            }

            // The four payment rows are always written, one row each.
            RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Em espécie (R$)");
            RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalDinheiro(activity)));
            RelatorioActivity.nextLinhaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Cartão de débito (R$)");
            RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalDebito(activity)));
            RelatorioActivity.nextLinhaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Cartão de crédito (R$)");
            RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCartao(activity)));
            RelatorioActivity.nextLinhaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "PIX (R$)");
            RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalPix(activity)));
            RelatorioActivity.nextLinhaAtual(activity);

            // The extra forms follow the same rule as the texts: option on and total positive, one
            // row each.
            if (AppSettings.formasPagamentoExtrasAtivo) {
                if (RelatorioActivity.getTotalEspecieCredito(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Em espécie + Crédito (R$)");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalEspecieCredito(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }

                if (RelatorioActivity.getTotalTransferencia(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Transferência (R$)");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTransferencia(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }

                if (RelatorioActivity.getTotalBoleto(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Boleto (R$)");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalBoleto(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }

                if (RelatorioActivity.getTotalCheque(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Cheque (R$)");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCheque(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }

                if (RelatorioActivity.getTotalPicPay(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "PicPay (R$)");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalPicPay(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }

                if (RelatorioActivity.getTotalMercadoPago(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Mercado Pago (R$)");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalMercadoPago(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }

                if (RelatorioActivity.getTotalTicketLog(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Ticket Log (R$)");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTicketLog(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }

                if (RelatorioActivity.getTotalOutras(activity) > 0) {
                    RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Outras opções pgmto (R$)");
                    RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalOutras(activity)));
                    RelatorioActivity.nextLinhaAtual(activity);
                }
            }
            // Expenses and service cost are always written.
            RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Despesas (R$)");
            RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", despesasD));
            RelatorioActivity.nextLinhaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Custo serviços (R$)");
            RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(activity)));
            RelatorioActivity.nextLinhaAtual(activity);

            if (AppState.usarProdutos) {
                RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Custo produtos (R$)");
                // The same combined product cost as the texts, written only when products are in
                // use.
                RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", (RelatorioActivity.getTotalCustoProdutos(activity) + RelatorioActivity.getTotalAcumulado(activity))));
                RelatorioActivity.nextLinhaAtual(activity);
            }
            RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Total (R$)");
            // The same Total formula as the texts, with its terms in a different order.
            RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", (
                    RelatorioActivity.getSomaParcial(activity) + RelatorioActivity.getTotalAcumulado(activity) +
                            RelatorioActivity.getTotalCustoProdutos(activity) +
                            RelatorioActivity.getTotalAcumuladoCusto(activity)
            )));
            RelatorioActivity.nextLinhaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Lucro (R$)");
            // Lucro is somaParcial.
            RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getSomaParcial(activity)));

            ToStringHelper.skipRows(activity, 2, activity);

            // The same ticket formula as the texts, with 0.0 when no vehicle was counted.
            RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Ticket Médio (R$)");
            RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", countVeiculos > 0 ? (RelatorioActivity.getSomaParcial(activity) - somaVendas +
                    // soma o custo dos produtos
                    RelatorioActivity.getTotalCustoProdutos(activity) +
                    // soma o custo dos serviços
                    RelatorioActivity.getTotalAcumuladoCusto(activity)) / countVeiculos : 0.0));
            RelatorioActivity.nextLinhaAtual(activity);
            RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Total de veículos");
            // The vehicle count goes in column 1 through writeCount.
            CellWriter.writeCount("", countVeiculos,
                    RelatorioActivity.getPlanilha(activity),
                    1,
                    RelatorioActivity.getLinhaAtual(activity));

            // Percorre todas as abas da planilha
            for (int lerTabela = 0; lerTabela <= RelatorioActivity.getContadorTabelas(activity); lerTabela++) {
                // Loads every table from index 0 up to and including contadorTabelas and sizes its
                // columns to its rows. These are the indexes handed to insertRow during this run.
                RelatorioActivity.getPlanilha(activity).loadSheet(lerTabela);
                RelatorioActivity.getPlanilha(activity).autoSizeColumns(RelatorioActivity.getPlanilha(activity).getSheet().getRows());
            }

            // The file is finished and shared only after every cell is written and every table
            // sized. The switch is then turned off, so the next run makes no spreadsheet unless it
            // is turned on again.
            RelatorioActivity.getPlanilha(activity).finishAndNotify();
            RelatorioActivity.getPlanilha(activity).shareFile();

            // Desmarca o switch da planilha
            RelatorioActivity.getSwitchPlanilhaDiario(activity).setChecked(false);
        }

        // In the accent-free summary, the separator comes before each optional block, while the
        // on-screen summary puts it after.
        printString.append("\n\n=========== RESUMO ==========");
        if (countAgenda > 0) {
            printString.append("\n=============================");
            printString.append("\nQtd veiculos agendados: ").append(countAgenda);
        }
        if (countDesconto > 0) {
            printString.append("\n=============================");
            printString.append("\nQuantidade desconto(s): ").append(countDesconto);
            printString.append("\nTotal em desconto(s): RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", somaDesconto));
        }
        if (AppSettings.showServiceEmployee) {
            if (RelatorioActivity.getSomaLiquida(activity) > 0) {
                printString.append("\nTotal em comissoes: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getSomaLiquida(activity)));
                printString.append("\n=============================");
            }
        }
        printString.append("\n=============================");
        // The same four payment totals as the on-screen summary, always printed.
        printString.append("\nEm especie: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalDinheiro(activity)));
        printString.append("\nCartao de debito: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalDebito(activity)));
        printString.append("\nCartao de credito: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCartao(activity)));
        printString.append("\nPIX: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalPix(activity)));

        if (AppSettings.formasPagamentoExtrasAtivo) {
            if (RelatorioActivity.getTotalEspecieCredito(activity) > 0) {
                printString.append("\nEm especie + Credito: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalEspecieCredito(activity)));
            }
            if (RelatorioActivity.getTotalTransferencia(activity) > 0) {
                printString.append("\nTransferencia: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTransferencia(activity)));
            }
            if (RelatorioActivity.getTotalBoleto(activity) > 0) {
                printString.append("\nBoleto: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalBoleto(activity)));
            }
            if (RelatorioActivity.getTotalCheque(activity) > 0) {
                printString.append("\nCheque: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCheque(activity)));
            }
            if (RelatorioActivity.getTotalPicPay(activity) > 0) {
                printString.append("\nPicPay: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalPicPay(activity)));
            }
            if (RelatorioActivity.getTotalMercadoPago(activity) > 0) {
                printString.append("\nMercado Pago: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalMercadoPago(activity)));
            }
            if (RelatorioActivity.getTotalTicketLog(activity) > 0) {
                printString.append("\nTicket Log: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTicketLog(activity)));
            }
            if (RelatorioActivity.getTotalOutras(activity) > 0) {
                printString.append("\nOutras opcoes pgmto: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalOutras(activity)));
            }
        }

        // Expenses are always printed, while the service cost line below is printed only when
        // positive.
        printString.append("\nDespesas: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", despesasD));

        if (RelatorioActivity.getTotalAcumuladoCusto(activity) > 0) {
            printString.append("\nCusto servicos: RS ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(activity)));
        }
        // The combined product cost, printed only when products are in use.
        if (AppState.usarProdutos) {
            printString.append("\nCusto produtos: RS ");
            printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", (RelatorioActivity.getTotalCustoProdutos(activity) + RelatorioActivity.getTotalAcumulado(activity))));
        }

        printString.append("\nTotal: RS ");
        printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", (
                RelatorioActivity.getSomaParcial(activity) + RelatorioActivity.getTotalCustoProdutos(activity) +
                        RelatorioActivity.getTotalAcumulado(activity) +
                        RelatorioActivity.getTotalAcumuladoCusto(activity)
        )));

        // The same profit as the on-screen summary.
        printString.append("\nLucro: RS ");
        printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getSomaParcial(activity)));

        printString.append("\n=============================");
        printString.append("\nTicket medio: RS ");
        // The same ticket formula, with 0.0 when no vehicle was counted.
        printString.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", countVeiculos > 0 ? (RelatorioActivity.getSomaParcial(activity) - somaVendas +
                // soma o custo dos produtos
                RelatorioActivity.getTotalCustoProdutos(activity) +
                // soma o custo dos serviços
                RelatorioActivity.getTotalAcumuladoCusto(activity)) / countVeiculos : 0.0));
        // The same vehicle count as the on-screen summary.
        printString.append("\nQtd total de veiculos: ").append(countVeiculos);
        printString.append("\n=============================");
        printString.append("\n\n\n\n");

        // Desabilita a barra carregando
        RelatorioActivity.getProgressDialog(activity).dismiss();

        // Imprime na tela
        RelatorioActivity.mostrarRelatorioDialog(activity, fileString.toString() + e1String.toString());

        // The dialog has already received the header and the on-screen text. The accent-free text
        // is used only for the files, which are written only when the print switch is on.
        if (RelatorioActivity.getSwitchImprimirDiario(activity).isChecked()) {
            // Gera o arquivo para o usuário
            try {
                // writeDetails receives only the header built in fileString. writeSummary receives
                // the whole accent-free report.
                FileExport.writeDetails(fileString.toString());
                FileExport.writeSummary(printString.toString());
                // The switch is turned off only after both writes succeed. On an IOException it
                // stays on and the user is told.
                RelatorioActivity.getSwitchImprimirDiario(activity).setChecked(false);
            } catch (IOException e) {
                // The stack trace is printed and a toast is shown. The report dialog is already
                // open, so only the file output is lost.
                e.printStackTrace();
                Toast.makeText(activity, "Não foi possível imprimir o relatório", Toast.LENGTH_LONG).show();
            }
        }

        // Por fim, zera o contador de serviços
        for (ServiceCount c : RelatorioActivity.getNomesFuncionarios(activity)) {
            // The service counters are kept in the activity's list and are raised during every
            // run. Zeroing them here stops the next run from adding to this run's counts. This
            // step is skipped if anything above throws an unchecked exception, for example on a
            // short dataSaida.
            c.setCount(0);
        }
    }

    /**
     * On a database error no report is built. The progress dialog is dismissed and a message is
     * shown.
     */
    @Override
    public final void onCancelled(DatabaseError dataError) {
        RelatorioActivity.getProgressDialog(activity).dismiss();
        Toast.makeText(activity, "Erro ao carregar os dados do relatório", Toast.LENGTH_LONG).show();
    }

    /**
     * A linear, case-sensitive search of lancamentos by name. Its true result is what allows the
     * caller's while loop to stop at a match instead of running past the end of the list.
     */
    private boolean hasAgreement(String name) {
        for (AgreementTotal total : RelatorioActivity.getLancamentos(activity)) {
            if (total.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
