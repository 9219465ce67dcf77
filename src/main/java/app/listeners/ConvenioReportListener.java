/*
 * Builds a spreadsheet of open convênio payments from a Firebase snapshot, then finishes and
 * shares the file. The snapshot is read two levels deep: each child groups records, and each
 * grandchild is read as a CarroDTO. Whenever the convênio differs from the previous record's, a
 * new sheet is opened through exporter.insertRow and ControleConveniosActivity.exportarRelatorio,
 * and the row counter and running total restart. Each record becomes one row whose columns depend
 * on AppState and AppSettings flags. A styled total row follows each outer child, and afterwards
 * every created sheet is revisited with markRows.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.ControleConveniosActivity;

import java.util.Date;

import app.carro.dto.CarroDTO;
import app.config.AppState;
import app.config.ReportExporter;
import app.format.DateUtils;
import app.settings.AppSettings;

public final class ConvenioReportListener implements ValueEventListener {
    /**
     * Supplies localePtBr for number formatting and is the context passed to ReportExporter and
     * exportarRelatorio.
     */
    public final ControleConveniosActivity activity;

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        Date agora = new Date();
        // Date and time are both written with dashes, as dd-MM-yyyy and HH-mm-ss, so the file name
        // holds no slashes or colons.
        String nomeArquivo = "Convênios - Pagamentos em aberto - " + DateUtils.format("dd-MM-yyyy", agora) + " - "
                + DateUtils.format("HH-mm-ss", agora);
        ReportExporter exporter = new ReportExporter(nomeArquivo, this.activity);
        // createWriter is called once, before any sheet, row or cell is written.
        exporter.createWriter();
        // The empty string means no convênio seen yet, so the first record always opens a sheet. A
        // record whose convênio is itself empty leaves this empty, so the next record opens
        // another sheet.
        String ultimoConvenio = "";
        // Counts sheets created so far; it serves as the index given to insertRow and as the bound
        // of the final markRows loop.
        int contadorPlanilhas = 0;
        double valorTotal = 0.0d;
        // Incremented before each record is written, so records start at row 1 of each sheet.
        int linha = 0;
        for (DataSnapshot filhoCarros : snapshot.getChildren()) {
            for (DataSnapshot filhoRegistro : filhoCarros.getChildren()) {
                CarroDTO carro = filhoRegistro.getValue(CarroDTO.class);
                // A new sheet is started whenever the convenio changes
                if (ultimoConvenio.isEmpty()) {
                    String convenio = carro.getConvenio();
                    // insertRow gets the count before the increment as the new sheet's zero-based
                    // index: the first convênio uses index 0 and leaves the count at 1.
                    int proximaPlanilha = contadorPlanilhas + 1;
                    exporter.insertRow(convenio, contadorPlanilhas);
                    ControleConveniosActivity.exportarRelatorio(this.activity, exporter);
                    ultimoConvenio = carro.getConvenio();
                    contadorPlanilhas = proximaPlanilha;
                    valorTotal = 0.0d;
                    // Resetting here puts the next record at row 1 of the new sheet and starts
                    // valorTotal from zero for this convênio.
                    linha = 0;
                } else if (!ultimoConvenio.equals(carro.getConvenio())) {
                    String convenio2 = carro.getConvenio();
                    int proximaPlanilha = contadorPlanilhas + 1;
                    exporter.insertRow(convenio2, contadorPlanilhas);
                    ControleConveniosActivity.exportarRelatorio(this.activity, exporter);
                    ultimoConvenio = carro.getConvenio();
                    contadorPlanilhas = proximaPlanilha;
                    valorTotal = 0.0d;
                    linha = 0;
                }
                linha++;
                // Adds each charge net of its discount: a running 100 plus a record with
                // valorTotal 50 and desconto 5 gives 145.
                valorTotal = carro.getValorTotal() + valorTotal - carro.getDesconto();
                Date entrada = DateUtils.parse(carro.getDataEntrada());
                String horaEntrada = DateUtils.format("HH:mm:ss", entrada);
                String diaEntrada = DateUtils.format("dd/MM/yyyy", entrada);
                // Reads dataSaida by position: the date is the first ten characters and the time
                // runs from index 13, as in "dd/MM/yyyy - HH:mm:ss". A missing or shorter
                // dataSaida leaves both exit cells blank; the charge is still listed and totalled.
                boolean semSaida = carro.getDataSaida() == null || carro.getDataSaida().length() < 13;
                String horaSaida = semSaida ? "" : carro.getDataSaida().substring(13);
                String diaSaida = semSaida ? "" : carro.getDataSaida().substring(0, 10);
                exporter.writeCell(0, linha, carro.getPlaca());
                exporter.writeCell(1, linha, carro.getServicos());
                // Produtos takes column 2 only when AppState.usarProdutos is set, and every
                // later column then shifts right by one.
                int coluna = 2;
                if (AppState.usarProdutos) {
                    exporter.writeCell(2, linha, carro.getProdutosSelecionados());
                    coluna = 3;
                }
                // Columns 2 to 6, or 3 to 7 when produtos is shown, hold entry date, entry time,
                // exit date, exit time and permanência.
                exporter.writeCell(coluna, linha, diaEntrada);
                coluna++;
                exporter.writeCell(coluna, linha, horaEntrada);
                coluna++;
                exporter.writeCell(coluna, linha, diaSaida);
                coluna++;
                exporter.writeCell(coluna, linha, horaSaida);
                coluna++;
                exporter.writeCell(coluna, linha, carro.getPermanencia());
                coluna++;
                // Only a permanência of exactly "00:00:00" fills this cell: "SIM" when
                // valorRecebido is zero, "Baixa por administrador" otherwise. Any other
                // permanência leaves it blank, and coluna still advances so later columns stay
                // aligned.
                if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() == 0.0d) {
                    exporter.writeCell(coluna, linha, "SIM");
                } else if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() != 0.0d) {
                    exporter.writeCell(coluna, linha, "Baixa por administrador");
                }
                coluna++;
                // Net charge formatted with two decimals in activity.localePtBr: valorTotal 100
                // with desconto 5 gives 95.00 in that locale's decimal style.
                exporter.writeCell(coluna, linha, String.format(this.activity.localePtBr, "%.2f", Double.valueOf(carro.getValorTotal() - carro.getDesconto())));
                coluna++;
                // The discount cell is filled only when positive, but its column is consumed
                // either way.
                if (carro.getDesconto() > 0.0d) {
                    exporter.writeCell(coluna, linha, String.format(this.activity.localePtBr, "%.2f", Double.valueOf(carro.getDesconto())));
                }
                coluna++;
                // Optional columns follow the workshop's settings
                if (AppSettings.exibirObservacoes) {
                    exporter.writeCell(coluna, linha, carro.getObservacoes());
                    coluna++;
                }
                // The agendado column is always written, as "SIM" or "NÃO".
                if (carro.isAgendado()) {
                    exporter.writeCell(coluna, linha, "SIM");
                } else {
                    exporter.writeCell(coluna, linha, "NÃO");
                }
                coluna++;
                exporter.writeCell(coluna, linha, carro.getFuncionarioEntrada());
                coluna++;
                exporter.writeCell(coluna, linha, carro.getFuncionarioSaida());
                coluna++;
                // The trailing optional groups keep the order funcionário de serviço, then
                // modelo/cor/tamanho, then início/fim de serviço, each only when its flag is set;
                // the nested branches spell out every combination. With showServiceEmployee and
                // showModel off but exibirTempoServico on, início and fim land right after
                // funcionarioSaida.
                if (AppSettings.showServiceEmployee) {
                    exporter.writeCell(coluna, linha, carro.getFuncionarioServico());
                    coluna++;
                    if (AppSettings.showModel) {
                        exporter.writeCell(coluna, linha, carro.getModelo());
                        coluna++;
                        exporter.writeCell(coluna, linha, carro.getCor());
                        coluna++;
                        exporter.writeCell(coluna, linha, carro.getTamanho());
                        coluna++;
                        if (AppSettings.exibirTempoServico) {
                            exporter.writeCell(coluna, linha, carro.getInicioServico());
                            // coluna is not advanced after this last pair because nothing follows
                            // it in the row.
                            exporter.writeCell(coluna + 1, linha, carro.getFimServico());
                        }
                    } else if (AppSettings.exibirTempoServico) {
                        exporter.writeCell(coluna, linha, carro.getInicioServico());
                        coluna++;
                        exporter.writeCell(coluna, linha, carro.getFimServico());
                    }
                } else if (AppSettings.showModel) {
                    exporter.writeCell(coluna, linha, carro.getModelo());
                    coluna++;
                    exporter.writeCell(coluna, linha, carro.getCor());
                    coluna++;
                    exporter.writeCell(coluna, linha, carro.getTamanho());
                    coluna++;
                    if (AppSettings.exibirTempoServico) {
                        exporter.writeCell(coluna, linha, carro.getInicioServico());
                        exporter.writeCell(coluna + 1, linha, carro.getFimServico());
                    }
                } else if (AppSettings.exibirTempoServico) {
                    exporter.writeCell(coluna, linha, carro.getInicioServico());
                    coluna++;
                    exporter.writeCell(coluna, linha, carro.getFimServico());
                }
            }
            // The total row goes directly below the last record, and this increment plus the
            // per-record one leave a blank row before the next group: records at rows 1 to 3 put
            // the total at 4 and the next record at 6. valorTotal covers only records since the
            // last convênio change.
            linha++;
            exporter.writeStyledCell(0, linha, "Total: R$ ");
            exporter.writeStyledCell(1, linha, String.format(this.activity.localePtBr, "%.2f", Double.valueOf(valorTotal)));
            linha++;
        }
        // Every sheet opened above is reloaded by index and passed its column count for markRows,
        // before finishAndNotify and shareFile close out the export.
        for (int planilha = 0; planilha < contadorPlanilhas; planilha++) {
            exporter.loadSheet(planilha);
            exporter.markRows(exporter.sheet.getColumns());
        }
        exporter.finishAndNotify();
        exporter.shareFile();
    }

    public ConvenioReportListener(ControleConveniosActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancelled read produces no file and shows no message.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
    }
}
