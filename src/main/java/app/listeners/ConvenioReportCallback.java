/*
 * Firebase value listener that rebuilds the open-payment summary for the selected convenio each
 * time its records arrive. It resets the activity's record list, text builder, pending count and
 * total, then walks each child record once. For each record it appends to a plain-text report and
 * adds to the count and the charged sum; when withReport is set it also writes a spreadsheet row,
 * and when PDF output is allowed a PDF table row. After the loop it shows the total, closes the
 * text and files, and then shows either the text report or, in silent mode, the payment
 * confirmation dialog.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.ControleConveniosActivity;

import app.carro.dto.CarroDTO;
import app.config.AppState;
import app.config.PdfReportBuilder;
import app.config.ReceiptPrinter;
import app.config.ReportExporter;
import app.format.DateUtils;
import app.settings.AppSettings;

import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.lowagie.text.DocumentException;

public final class ConvenioReportCallback implements ValueEventListener {

    /**
     * Screen whose static accessors hold the record list, text builder, pending count, total and
     * locale that this callback fills and reads.
     */
    public final ControleConveniosActivity activity;
    /**
     * When true, a spreadsheet is written through ReportExporter; it is also one of the three
     * conditions for producing the PDF.
     */
    public final boolean withReport;
    /**
     * When true, no PDF is produced, and at the end the payment confirmation dialog opens instead
     * of the text report.
     */
    public final boolean silent;

    public ConvenioReportCallback(ControleConveniosActivity activity, boolean withReport, boolean silent) {
        this.activity  = activity;
        this.withReport = withReport;
        this.silent     = silent;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // Declared outside the try so the finally block can reach a builder that was created
        // before an exception.
        PdfReportBuilder pdf = null;
        try {
            // Each delivery starts from an empty list, empty text, zero count and zero total, so a
            // later callback on the same listener replaces the figures instead of adding to them.
            ControleConveniosActivity.setRegistros(activity, new ArrayList<>());
            ControleConveniosActivity.setRelatorioBuilder(activity, new StringBuilder());
            ControleConveniosActivity.zerarQuantidadePendentes(activity);
            ControleConveniosActivity.setValorTotal(activity, 0.0);
            // One instant feeds the text header, the spreadsheet title and the PDF footer, so all
            // three show the same time.
            Date agora = new Date();
            String hora =  DateUtils.format("HH-mm-ss", agora);
            String data = DateUtils.format("dd-MM-yy", agora);

            // The text header and the names, services, products and employees in the text body
            // pass through removeAccents. Spreadsheet cells and PDF table cells keep the original
            // spelling.
            ControleConveniosActivity.getRelatorioBuilder(activity).append("\n>> Convenio ").append(ReceiptPrinter.removeAccents(ControleConveniosActivity.getConvenioSelecionado(activity).getNome())).append(" <<")
                    .append("\n** Data: ").append(data).append(" - ").append(hora).append(" **");

            ReportExporter exportador = null;
            // Spreadsheet row cursor. The header uses rows 0 and 1, so it is set to 1 and
            // incremented before each record, which puts the first record on row 2.
            int linha = 0;

            // Monta o workbook apenas se o usuário pediu relatório
            if (withReport) {
                String tituloRelatorio = "Relatório convênio " + ControleConveniosActivity.getConvenioSelecionado(activity).getNome() + " - " + data + " - " + hora;
                // The exporter is built with a title holding the convenio name, date and time, and
                // its writer is opened before any cell is written.
                exportador = new ReportExporter(tituloRelatorio, activity);
                exportador.createWriter();
                exportador.insertRow("Relatório convênio " + ControleConveniosActivity.getConvenioSelecionado(activity).getNome(), 0);
                // Row 0 holds the title block in columns 0 to 4: label, "Convênio", the convenio
                // name, the date and the time.
                exportador.writeStyledCell(0, 0, "Relatório");
                exportador.writeStyledCell(1, 0, "Convênio");
                exportador.writeStyledCell(2, 0, ControleConveniosActivity.getConvenioSelecionado(activity).getNome());
                exportador.writeStyledCell(3, 0, data);
                exportador.writeStyledCell(4, 0, hora);
                exportador.writeStyledCell(0, 1, "PLACA");
                exportador.writeStyledCell(1, 1, "SERVIÇO(S)");
                // Next column after PLACA (0) and SERVIÇO(S) (1). Every optional header moves it
                // on by one, so the data loop must write the same columns in the same order to
                // stay aligned.
                int indiceCell = 2;
                if (AppState.usarProdutos) {
                    exportador.writeStyledCell(indiceCell++, 1, "PRODUTO(S)");
                }
                exportador.writeStyledCell(indiceCell++, 1, "DATA ENTRADA");
                exportador.writeStyledCell(indiceCell++, 1, "HORA ENTRADA");
                exportador.writeStyledCell(indiceCell++, 1, "DATA SAÍDA");
                exportador.writeStyledCell(indiceCell++, 1, "HORA SAÍDA");
                exportador.writeStyledCell(indiceCell++, 1, "PERMANÊNCIA");
                exportador.writeStyledCell(indiceCell++, 1, "CANCELADO");
                exportador.writeStyledCell(indiceCell++, 1, "DESCONTO");
                exportador.writeStyledCell(indiceCell++, 1, "TOTAL");
                exportador.writeStyledCell(indiceCell++, 1, "FUNC ENTRADA");
                exportador.writeStyledCell(indiceCell++, 1, "FUNC SAÍDA");
                // The four branches reduce to one order: FUNC SERVIÇO if showServiceEmployee, then
                // MODELO and COR if showModel, then the two service-time columns if
                // exibirTempoServico. With products and every flag on, the header spans 18 columns
                // (0 to 17); with none of them, it spans 12 (0 to 11).
                if (AppSettings.showServiceEmployee) {
                    exportador.writeStyledCell(indiceCell++, 1, "FUNC SERVIÇO");
                    if (AppSettings.showModel) {
                        exportador.writeStyledCell(indiceCell++, 1, "MODELO");
                        exportador.writeStyledCell(indiceCell++, 1, "COR");
                        if (AppSettings.exibirTempoServico) {
                            exportador.writeStyledCell(indiceCell++, 1, "INÍCIO SERVIÇO");
                            exportador.writeStyledCell(indiceCell++, 1, "FIM SERVIÇO");
                        }
                    } else {
                        if (AppSettings.exibirTempoServico) {
                            exportador.writeStyledCell(indiceCell++, 1, "INÍCIO SERVIÇO");
                            exportador.writeStyledCell(indiceCell++, 1, "FIM SERVIÇO");
                        }
                    }
                } else {
                    if (AppSettings.showModel) {
                        exportador.writeStyledCell(indiceCell++, 1, "MODELO");
                        exportador.writeStyledCell(indiceCell++, 1, "COR");
                        if (AppSettings.exibirTempoServico) {
                            exportador.writeStyledCell(indiceCell++, 1, "INÍCIO SERVIÇO");
                            exportador.writeStyledCell(indiceCell++, 1, "FIM SERVIÇO");
                        }
                    } else {
                        if (AppSettings.exibirTempoServico) {
                            exportador.writeStyledCell(indiceCell++, 1, "INÍCIO SERVIÇO");
                            exportador.writeStyledCell(indiceCell++, 1, "FIM SERVIÇO");
                        }
                    }
                }
                linha = 1;
            }

            // Monta o PdfBuilder apenas se o usuário pediu PDF
            // The same three-part condition guards every pdf call, because pdf is null whenever
            // any part is false.
            if (!silent && AppSettings.gerarPdf && withReport) {
                // The table is opened here, filled by addTableRow inside the loop, and placed into
                // the document by addTable after the loop.
                pdf = new PdfReportBuilder(activity);
                // Only the file name uses the accent-free convenio name; the heading paragraph
                // below keeps the accents.
                pdf.buildFileName("Relatório", "", ReceiptPrinter.removeAccents(ControleConveniosActivity.getConvenioSelecionado(activity).getNome()), "");
                pdf.openOutputFile("Relatórios PDF", false);
                pdf.addHeader(false);
                pdf.addDarkSeparator();
                pdf.addParagraph("Relatório do convênio " + ControleConveniosActivity.getConvenioSelecionado(activity).getNome() + " - Pagamentos em aberto", 1, pdf.headerFont);
                pdf.addDarkSeparator();
                pdf.initTable();
            }

            // Each child is one record. It is deserialized to CarroDTO, kept in the activity's
            // list and counted, even when parts of the report skip it.
            Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
            while (iterator.hasNext()) {
                DataSnapshot fb = iterator.next();
                CarroDTO carrinho = fb.getValue(CarroDTO.class);
                ControleConveniosActivity.getRegistros(activity).add(carrinho);
                // The entry date is parsed once and split into date and time strings below; the
                // exit date is handled as text instead.
                Date dataEntradaDate = DateUtils.parse(carrinho.getDataEntrada());

                // Exit dates longer than 22 characters are parsed and rewritten in the
                // 21-character form dd/MM/yyyy - HH:mm:ss, which the substring calls below rely
                // on.
                if (carrinho.getDataSaida().length() > 22) {
                    carrinho.setDataSaida(DateUtils.format("dd/MM/yyyy - HH:mm:ss", DateUtils.parse(carrinho.getDataSaida())));
                }

                String horaEntrada = DateUtils.format("HH:mm:ss", dataEntradaDate);
                // In that form the date fills indexes 0 to 9 and the " - " separator fills 10 to
                // 12, so the time starts at index 13 and substring(0, 10) takes the date.
                String horaSaida = carrinho.getDataSaida().substring(13);
                String dataEntrada = DateUtils.format("dd/MM/yyyy", dataEntradaDate);
                String dataSaida = carrinho.getDataSaida().substring(0, 10);

                // Texto — sempre constrói
                ControleConveniosActivity.getRelatorioBuilder(activity).append("\n-----------------------------------------")
                        .append("\nPlaca:   ").append(carrinho.getPlaca())
                        .append("\nVeiculo: ").append(carrinho.getTamanho())
                        .append("\nEntrada: ").append(dataEntrada + " - " + horaEntrada)
                        .append("\nSaida:   ").append(carrinho.getDataSaida())
                        .append("\nPermanencia: ").append(carrinho.getPermanencia());

                // The service start is shown only when it is present and non-empty, and the end is
                // shown only together with a start.
                if (AppSettings.exibirTempoServico) {
                    if (!(carrinho.getInicioServico() == null || carrinho.getInicioServico().equals(""))) {
                        ControleConveniosActivity.getRelatorioBuilder(activity).append("\nIni servico: ").append(carrinho.getInicioServico());
                        if (!(carrinho.getFimServico() == null || carrinho.getFimServico().equals(""))) {
                            ControleConveniosActivity.getRelatorioBuilder(activity).append("  Fim serv: ").append(carrinho.getFimServico());
                        }
                    }
                }

                // The discount line appears only for a positive discount, but the charged value
                // below always subtracts it. For example, a total of 50.00 with a 5.00 discount
                // prints "Desconto: RS -5.00" and "Valor cob: RS 45.00", using the activity's
                // locale for the decimal separator.
                if (carrinho.getDesconto() > 0) {
                    ControleConveniosActivity.getRelatorioBuilder(activity).append("\nDesconto: RS -").append(String.format(ControleConveniosActivity.getLocale(activity), "%.2f", carrinho.getDesconto()));
                }
                ControleConveniosActivity.getRelatorioBuilder(activity).append("\nValor cob: RS ").append(String.format(ControleConveniosActivity.getLocale(activity), "%.2f", (carrinho.getValorTotal() - carrinho.getDesconto())));
                ControleConveniosActivity.getRelatorioBuilder(activity).append("\nServico(s): ").append(ReceiptPrinter.removeAccents(carrinho.getServicos()));
                // Products appear in the text only when the string is non-null and non-empty.
                if (!(carrinho.getProdutosSelecionados() == null) && !carrinho.getProdutosSelecionados().isEmpty()) {
                    ControleConveniosActivity.getRelatorioBuilder(activity).append("\nProduto(s): ").append(ReceiptPrinter.removeAccents(carrinho.getProdutosSelecionados()));
                }

                // The employee block, the service-employee line and the PDF row all need both the
                // entry and the exit employee to be non-null. Records missing either one still
                // reach the totals and the spreadsheet.
                if (!(carrinho.getFuncionarioEntrada() == null)) {
                    if (!(carrinho.getFuncionarioSaida() == null)) {
                        // When the entry and exit employees are identical, the name is printed
                        // once under "Func Ent/Sai".
                        if (carrinho.getFuncionarioEntrada().equals(carrinho.getFuncionarioSaida())) {
                            ControleConveniosActivity.getRelatorioBuilder(activity).append("\nFunc Ent/Sai: ").append(ReceiptPrinter.removeAccents(carrinho.getFuncionarioEntrada()));
                        } else {
                            ControleConveniosActivity.getRelatorioBuilder(activity).append("\nFunc Ent: ").append(ReceiptPrinter.removeAccents(carrinho.getFuncionarioEntrada()))
                                    .append("\nFunc Sai: ").append(ReceiptPrinter.removeAccents(carrinho.getFuncionarioSaida()));
                        }
                        if (AppSettings.showServiceEmployee) {
                            // With no service employee on record, the label is printed blank. Only
                            // when the entry and exit employees differ is the field set to "", and
                            // the later PDF and spreadsheet cells then receive that instead of
                            // null.
                            if (carrinho.getFuncionarioServico() == null) {
                                if (carrinho.getFuncionarioEntrada().equals(carrinho.getFuncionarioSaida())) {
                                    ControleConveniosActivity.getRelatorioBuilder(activity).append("\nFunc Servico: ");
                                } else {
                                    carrinho.setFuncionarioServico("");
                                    ControleConveniosActivity.getRelatorioBuilder(activity).append("\nFunc Servico: ").append(ReceiptPrinter.removeAccents(carrinho.getFuncionarioServico()));
                                }
                            } else {
                                if (carrinho.getFuncionarioEntrada().equals(carrinho.getFuncionarioSaida())) {
                                    ControleConveniosActivity.getRelatorioBuilder(activity).append("\nFunc Servico: ").append(ReceiptPrinter.removeAccents(carrinho.getFuncionarioServico()));
                                } else {
                                    ControleConveniosActivity.getRelatorioBuilder(activity).append("\nFunc Servico: ").append(ReceiptPrinter.removeAccents(carrinho.getFuncionarioServico()));
                                }
                            }
                        }

                        // Linha da tabela do PDF
                        if (!silent && AppSettings.gerarPdf && withReport) {
                            // Without products, the PDF service cell holds the service text alone;
                            // with products, even an empty string, it becomes services + " / " +
                            // products. In both cases tags matching <<digits.digits>> are
                            // stripped, so "Wash<<30.00>>" shows as "Wash".
                            String produtosSelecionados = carrinho.getProdutosSelecionados();
                            if (produtosSelecionados == null) {
                                pdf.addTableRow(
                                        carrinho.getPlaca(),
                                        dataEntrada + " - " + horaEntrada,
                                        carrinho.getDataSaida(),
                                        carrinho.getFuncionarioEntrada(),
                                        carrinho.getFuncionarioSaida(),
                                        carrinho.getFuncionarioServico(),
                                        carrinho.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", ""),
                                        carrinho.getModelo(),
                                        String.format(ControleConveniosActivity.getLocale(activity), "%.2f", carrinho.getDesconto()),
                                        String.format(ControleConveniosActivity.getLocale(activity), "%.2f", (carrinho.getValorTotal() - carrinho.getDesconto()))
                                );
                            } else {
                                pdf.addTableRow(
                                        carrinho.getPlaca(),
                                        dataEntrada + " - " + horaEntrada,
                                        carrinho.getDataSaida(),
                                        carrinho.getFuncionarioEntrada(),
                                        carrinho.getFuncionarioSaida(),
                                        carrinho.getFuncionarioServico(),
                                        carrinho.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", "") + " / " + produtosSelecionados,
                                        carrinho.getModelo(),
                                        String.format(ControleConveniosActivity.getLocale(activity), "%.2f", carrinho.getDesconto()),
                                        String.format(ControleConveniosActivity.getLocale(activity), "%.2f", (carrinho.getValorTotal() - carrinho.getDesconto()))
                                );
                            }
                        }
                    }
                }

                // Every record raises the count and adds its charged value, whatever its employee
                // fields or cancellation state. For example, 30.00 plus 50.00 less a 5.00 discount
                // gives a total of 75.00 over 2 records.
                ControleConveniosActivity.incrementarQuantidadePendentes(activity);
                ControleConveniosActivity.setValorTotal(activity, ControleConveniosActivity.getValorTotal(activity) + carrinho.getValorTotal() - carrinho.getDesconto());

                if (withReport) {
                    // Incremented before writing, so three records land on rows 2, 3 and 4.
                    linha++;
                    int coluna = 0;
                    // Cells follow the header order built above and use the same flags, so each
                    // value sits under its own heading.
                    exportador.writeCell(coluna++, linha, carrinho.getPlaca());
                    exportador.writeCell(coluna++, linha, carrinho.getServicos());
                    if (AppState.usarProdutos) {
                        exportador.writeCell(coluna++, linha, carrinho.getProdutosSelecionados());
                    }
                    exportador.writeCell(coluna++, linha, dataEntrada);
                    exportador.writeCell(coluna++, linha, horaEntrada);
                    exportador.writeCell(coluna++, linha, dataSaida);
                    exportador.writeCell(coluna++, linha, horaSaida);
                    exportador.writeCell(coluna++, linha, carrinho.getPermanencia());
                    // A coluna CANCELADO ocupa sempre uma posição, preenchida ou não
                    if (carrinho.getPermanencia().equals("00:00:00")) {
                        // A permanence of exactly 00:00:00 marks the record as cancelled with
                        // "SIM"; any other value leaves the cell empty.
                        exportador.writeCell(coluna, linha, "SIM");
                    }
                    coluna++;
                    // Discount and charged value are passed as text with two decimals, formatted
                    // in the activity's locale.
                    exportador.writeCell(coluna++, linha, String.format(ControleConveniosActivity.getLocale(activity), "%.2f", carrinho.getDesconto()));
                    exportador.writeCell(coluna++, linha, String.format(ControleConveniosActivity.getLocale(activity), "%.2f", (carrinho.getValorTotal() - carrinho.getDesconto())));
                    exportador.writeCell(coluna++, linha, carrinho.getFuncionarioEntrada());
                    exportador.writeCell(coluna++, linha, carrinho.getFuncionarioSaida());
                    if (AppSettings.showServiceEmployee) {
                        exportador.writeCell(coluna++, linha, carrinho.getFuncionarioServico());
                        if (AppSettings.showModel) {
                            exportador.writeCell(coluna++, linha, carrinho.getModelo());
                            exportador.writeCell(coluna++, linha, carrinho.getCor());
                            if (AppSettings.exibirTempoServico) {
                                exportador.writeCell(coluna++, linha, carrinho.getInicioServico());
                                exportador.writeCell(coluna++, linha, carrinho.getFimServico());
                            }
                        } else {
                            if (AppSettings.exibirTempoServico) {
                                exportador.writeCell(coluna++, linha, carrinho.getInicioServico());
                                exportador.writeCell(coluna++, linha, carrinho.getFimServico());
                            }
                        }
                    } else {
                        if (AppSettings.showModel) {
                            exportador.writeCell(coluna++, linha, carrinho.getModelo());
                            exportador.writeCell(coluna++, linha, carrinho.getCor());
                            if (AppSettings.exibirTempoServico) {
                                exportador.writeCell(coluna++, linha, carrinho.getInicioServico());
                                exportador.writeCell(coluna++, linha, carrinho.getFimServico());
                            }
                        } else {
                            if (AppSettings.exibirTempoServico) {
                                exportador.writeCell(coluna++, linha, carrinho.getInicioServico());
                                exportador.writeCell(coluna++, linha, carrinho.getFimServico());
                            }
                        }
                    }
                }
            }

            // The on-screen total uses the same sum and the same formatting as the text and file
            // summaries.
            ControleConveniosActivity.getTvValor(activity).setText("R$ " + String.format(ControleConveniosActivity.getLocale(activity), "%.2f", ControleConveniosActivity.getValorTotal(activity)));
            ControleConveniosActivity.getRelatorioBuilder(activity).append("\n\n=============================")
                    .append("\nQtd de carros: ").append(ControleConveniosActivity.getQuantidadePendentes(activity))
                    .append("\nTotal: RS ").append(String.format(ControleConveniosActivity.getLocale(activity), "%.2f", ControleConveniosActivity.getValorTotal(activity)))
                    .append("\n=============================")
                    .append("\n\n\n\n");

            if (withReport) {
                // Leaves one blank row after the last record. With records on rows 2 to 4, "Qtd de
                // carros" goes to row 6 and "Total (R$)" to row 7; with no records they go to rows
                // 3 and 4.
                linha = linha + 2;
                exportador.writeStyledCell(0, linha, "Qtd de carros");
                exportador.writeCell(1, linha, "" + ControleConveniosActivity.getQuantidadePendentes(activity));
                linha++;
                exportador.writeStyledCell(0, linha, "Total (R$)");
                exportador.writeCell(1, linha, String.format(ControleConveniosActivity.getLocale(activity), "%.2f", ControleConveniosActivity.getValorTotal(activity)));

                // The loop runs once, for sheet 0, loading it and passing its column count to
                // markRows before finishAndNotify ends the spreadsheet.
                for (int i = 0; i <= 0; i++) {
                    exportador.loadSheet(i);
                    exportador.markRows(exportador.getSheet().getColumns());
                }
                exportador.finishAndNotify();
            }

            if (!silent && AppSettings.gerarPdf && withReport) {
                pdf.addWhiteSpacer();
                // The collected rows are placed after a spacer. The count and total lines follow,
                // and the footer carries a four-digit-year timestamp of the same instant used in
                // the header.
                pdf.addTable();
                pdf.addDarkSeparator();
                pdf.addLabeledLine("Quantidade de veículos atendidos", pdf.labelFont, "" + ControleConveniosActivity.getQuantidadePendentes(activity), pdf.valueFont);
                pdf.addDarkSeparator();
                pdf.addLabeledLine("Total", pdf.labelFont, "R$ " + String.format(ControleConveniosActivity.getLocale(activity), "%.2f", ControleConveniosActivity.getValorTotal(activity)), pdf.valueFont);
                pdf.addDarkSeparator();
                pdf.addParagraph(DateUtils.format("dd-MM-yyyy - HH:mm:ss", agora), 1, pdf.footerFont);
                pdf.addParagraph("Obrigado!", 1, pdf.footerFont);
                pdf.closeDocument(true);
                pdf.sharePdf();
            }

            // In silent mode the spreadsheet may still have been written, but the text report is
            // not shown; the payment confirmation dialog opens instead.
            if (silent) {
                ControleConveniosActivity.showConfirmarPagamentoDialog(activity);
            } else {
                ControleConveniosActivity.mostrarRelatorio(activity, ControleConveniosActivity.getRelatorioBuilder(activity).toString());
            }

        } catch (DocumentException e) {
            // Only these two exception types are caught, and both log the trace and show the same
            // toast. Neither path reaches the final dialog or the text display, and other runtime
            // exceptions propagate after the finally block runs.
            e.printStackTrace();
            Toast.makeText(activity, "Erro ao gerar o relatório", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Erro ao gerar o relatório", Toast.LENGTH_LONG).show();
        } finally {
            // The finally block also runs on success, so closeAfterError is called after
            // closeDocument and sharePdf whenever a PDF was started.
            if (pdf != null) {
                pdf.closeAfterError();
            }
        }
    }

    /**
     * Read errors are not handled: the activity's earlier figures and views stay as they were.
     */
    @Override
    public final void onCancelled(DatabaseError error) {}
}
