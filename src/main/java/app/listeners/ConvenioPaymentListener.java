/*
 * Settles every pending vehicle record of the selected convênio when the payment dialog is
 * confirmed. onClick clears the form and, when AppSettings.gerarPdf is on, starts a PDF receipt.
 * It then walks activity.registros. Each CarroDTO gets the payment form, the received value, the
 * exit employee and an ordering key that is unique within the batch. Each record is saved locally
 * as a DTO and as a CarRecord, and written under historicoCarros and under caixa for the current
 * year and month. After the loop it finishes and shares the receipt, deletes the convênio's
 * pending entry, optionally prints, and reloads the list if a search filter was set. It reads
 * activity.formaPagamento, registros, convenioSelecionado, valorTotal and relatorioBuilder, so the
 * activity must have filled these before the dialog is confirmed.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.lowagie.text.DocumentException;
import com.mellatra.minhaoficinadigital.activity.ControleConveniosActivity;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.settings.AppSettings;
import app.carro.dto.CarroDTO;
import app.config.AppState;
import app.config.DatabasePaths;
import app.config.FileExport;
import app.config.PdfReportBuilder;
import app.config.ReceiptPrinter;
import app.model.CarRecord;
import app.model.CashRecord;
import app.repository.CarroRepository;
import app.format.DateUtils;

public final class ConvenioPaymentListener implements DialogInterface.OnClickListener {
    /**
     * Screen whose fields are both read, for the selection, payment form and records, and reset by
     * the payment.
     */
    public final ControleConveniosActivity activity;

    public ConvenioPaymentListener(ControleConveniosActivity activity) {
        this.activity = activity;
    }

    /**
     * The which argument is not checked, so any dialog button wired to this listener runs the
     * payment.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ControleConveniosActivity activity = this.activity;
        // "Nome convênio" is the placeholder label for no selection. The same text is written back
        // at the start of a payment, so confirming again right away is refused with a toast.
        if (activity.tvNomeConvenio.getText().toString().equals("Nome convênio")) {
            Toast.makeText(activity, "Selecione o convênio", Toast.LENGTH_SHORT).show();
        } else {
            PdfReportBuilder pdfBuilder = null;
            try {
                // This toast is shown before any record is written, so it appears even if a later
                // step throws.
                Toast.makeText(activity, "Pagamento efetuado", Toast.LENGTH_SHORT).show();
                
                // The name is captured before the label is reset, because the receipt file name
                // and title still need it after the form is cleared.
                final String nomeConvenioSelecionado = activity.tvNomeConvenio.getText().toString();
                
                activity.tvNomeConvenio.setText("Nome convênio");
                activity.tvNomeContato.setText("Contato");
                activity.tvTelefone.setText("Celular");
                activity.tvValor.setText("R$");
                activity.tvDataCriacao.setText("");
                // The action buttons are disabled along with the cleared form, so the emptied
                // screen cannot start a second payment or report.
                activity.btEfetuarPagamento.setEnabled(false);
                activity.btPagamentoPorCarro.setEnabled(false);
                activity.btLimparPagamento.setEnabled(false);
                activity.btRelatorio.setEnabled(false);
                
                activity.rgFormaPgto.setVisibility(View.INVISIBLE);
                
                // One timestamp serves the whole batch. The receipt footer, the cash year and
                // month, and the fallback exit time all come from nowDate, so they agree even if
                // the loop runs past a second or a month boundary.
                final Date nowDate = new Date();
                final String currentDate = DateUtils.format("dd-MM-yyyy", nowDate);
                final String currentTime = DateUtils.format("HH:mm:ss", nowDate);
                
                // pdfBuilder stays null when gerarPdf is off, or when the receipt can't be
                // written: every later use is guarded by it. A receipt that fails doesn't stop
                // the payment; the user is told and the batch is settled without it.
                if (AppSettings.gerarPdf) {
                    pdfBuilder = new PdfReportBuilder(activity);
                    try {
                        pdfBuilder.buildFileName("Pagamento", "", ReceiptPrinter.removeAccents(nomeConvenioSelecionado), "Comprovante");
                        pdfBuilder.openOutputFile("Comprovantes", false);
                        pdfBuilder.addHeader(false);
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addParagraph("Comprovante de pagamento - " + nomeConvenioSelecionado, 1, pdfBuilder.headerFont);
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.initTable();
                    } catch (DocumentException | IOException e) {
                        e.printStackTrace();
                        // The half-built document is closed here because, once pdfBuilder is null,
                        // the finally block can no longer close it.
                        pdfBuilder.closeAfterError();
                        pdfBuilder = null;
                        Toast.makeText(activity, "Problema ao gerar comprovante", Toast.LENGTH_SHORT).show();
                    }
                }
                
                // A new repository replaces the activity's one and is the one used for every local
                // save in this batch.
                activity.carroRepository = new CarroRepository();
                
                // Both references sit under the establishment's node,
                // DatabasePaths.establishmentId, so records and cash entries land under the same
                // establishment.
                DatabaseReference historicoCarrosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("historicoCarros");
                DatabaseReference caixaRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("caixa");
                double valorTotalPagamento = 0.0d;
                int qtdVeiculos = 0;
                // Holds the plate plus yyyyMMddHHmmss keys already used in this batch, so no two
                // records of one plate share a key.
                Set<String> chavesOrdenacao = new HashSet<>();
                
                Iterator iterator = activity.registros.iterator();
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    if (!hasNext) {
                        break;
                    }
                    CarroDTO next = (CarroDTO) iterator.next();
                    next.setFormaPagamento(activity.formaPagamento);
                    // The record is settled at its full valorTotal. The discount is subtracted
                    // separately, in the running total and in the receipt's last column.
                    next.setValorRecebido(next.getValorTotal());
                    next.setFuncionarioSaida(AppState.nomeUsuario);
                    next.setIdFuncionarioServico(next.getIdFuncionarioServico());
                    Date dataSaidaFormatada = null;
                    // A stored exit date longer than 22 characters goes through DateUtils.parse;
                    // shorter text is parsed with the pattern "dd/MM/yyyy - HH:mm:ss". That
                    // pattern's own output is 21 characters long, so text it produced takes the
                    // second path. A missing exit date uses nowDate.
                    if (next.getDataSaida() != null) {
                        if (next.getDataSaida().length() > 22) {
                            dataSaidaFormatada = DateUtils.parse(next.getDataSaida());
                        } else {
                            dataSaidaFormatada = DateUtils.parseWithPattern("dd/MM/yyyy - HH:mm:ss", next.getDataSaida());
                        }
                    } else {
                        dataSaidaFormatada = nowDate;
                    }
  
                    if (pdfBuilder != null) {
                        // The entry date is always reparsed and reformatted for the receipt, while
                        // the exit column prints the stored string as it is.
                        final Date dataEntradaFormatada = DateUtils.parse(next.getDataEntrada());
                        final String produtosSelecionados = next.getProdutosSelecionados();
                        // When products were chosen, they are appended to the services column
                        // after " / "; otherwise only the services are printed.
                        if (produtosSelecionados == null) {
                            // Price markers matching <<digits.digits>> are stripped from the
                            // services text, e.g. "Lavagem<<1.5>>" prints as "Lavagem". The last
                            // column is the received value minus the discount, with two decimals
                            // in activity.localePtBr.
                            pdfBuilder.addTableRow(
                                next.getPlaca(),
                                DateUtils.format("dd/MM/yyyy - HH:mm:ss", dataEntradaFormatada),
                                next.getDataSaida(),
                                next.getFuncionarioEntrada(),
                                next.getFuncionarioSaida(),
                                next.getFuncionarioServico(),
                                next.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", ""),
                                next.getModelo(),
                                String.format(activity.localePtBr, "%.2f", next.getDesconto()),
                                String.format(activity.localePtBr, "%.2f", next.getValorRecebido() - next.getDesconto()));
                        } else {
                            pdfBuilder.addTableRow(
                                next.getPlaca(),
                                DateUtils.format("dd/MM/yyyy - HH:mm:ss", dataEntradaFormatada),
                                next.getDataSaida(),
                                next.getFuncionarioEntrada(),
                                next.getFuncionarioSaida(),
                                next.getFuncionarioServico(),
                                next.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", "") + " / " + produtosSelecionados,
                                next.getModelo(),
                                String.format(activity.localePtBr, "%.2f", next.getDesconto()),
                                String.format(activity.localePtBr, "%.2f", next.getValorRecebido() - next.getDesconto()));
                        }
                    }
                    
                    // Running total of received value minus discount; e.g. records of 100 and 50
                    // with discounts 10 and 0 add up to 140.
                    valorTotalPagamento = (valorTotalPagamento + next.getValorRecebido()) - next.getDesconto();
                    
                    qtdVeiculos++;
                    
                    // Set.add returns false for a key already taken, so the exit time moves
                    // forward one second until the key is new. E.g. a second record of the same
                    // plate with the same exit second is stored one second later.
                    while (!chavesOrdenacao.add(next.getPlaca() + DateUtils.format("yyyyMMddHHmmss", dataSaidaFormatada))) {
                        dataSaidaFormatada = new Date(dataSaidaFormatada.getTime() + 1000L);
                    }
                    // Both the ordering key and the displayed exit date are rewritten from the
                    // possibly shifted date, so they stay consistent with the key that was
                    // reserved.
                    next.setDataOrdenacao(DateUtils.format("yyyyMMddHHmmss", dataSaidaFormatada));
                    next.setDataSaida(DateUtils.format("dd/MM/yyyy - HH:mm:ss", dataSaidaFormatada));
                    // The received value is recomputed as services plus products minus discount,
                    // e.g. 80 + 20 − 10 = 90. This happens after the total and the receipt row
                    // have used valorTotal, so the saved records carry this second figure.
                    next.setValorRecebido((next.getValorEmServicos() + next.getValorEmProdutos()) - next.getDesconto());
                    
                    activity.carroRepository.saveDto(next);
                    
                    // The conversion runs after every field above has been set, so the CarRecord
                    // and both remote writes carry the settled values.
                    CarRecord carroDB = activity.converterParaDto(next);
                    activity.carroRepository.saveRecord(carroDB);

                    // Path is historicoCarros/placa/dataOrdenacao. Within this batch one plate's
                    // records are kept a second apart above, so each gets its own key.
                    historicoCarrosRef.child(carroDB.getPlaca()).child(carroDB.getDataOrdenacao()).setValue(carroDB);
                    

                    // The cash entry is filed under the year and month of nowDate, not of the
                    // record's exit date, keyed by its own id.
                    CashRecord itemCaixa = new CashRecord(carroDB, DateUtils.format("yyyy", nowDate), DateUtils.format("MM", nowDate));
                    caixaRef.child(itemCaixa.getAno()).child(itemCaixa.getMes()).child(itemCaixa.getId()).setValue(itemCaixa);
                }
                
                // The table is added to the document only here, after every row, and is followed
                // by the vehicle count and the total computed in the loop.
                if (pdfBuilder != null) {
                    try {
                        pdfBuilder.addWhiteSpacer();
                        pdfBuilder.document.add(pdfBuilder.table);
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addLabeledLine("Quantidade de veículos atendidos", pdfBuilder.labelFont, "" + qtdVeiculos, pdfBuilder.valueFont);
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addLabeledLine("Total", pdfBuilder.labelFont, "R$ " + String.format(activity.localePtBr, "%.2f", valorTotalPagamento), pdfBuilder.valueFont);
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addParagraph(currentDate + " - " + currentTime, 1, pdfBuilder.footerFont);
                        pdfBuilder.addParagraph("Obrigado!",1, pdfBuilder.footerFont);
                        pdfBuilder.closeDocument(false);

                        // The receipt is shared only after closeDocument, so the file that is
                        // shared is the finished one.
                        pdfBuilder.sharePdf();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Problema ao gerar comprovante", Toast.LENGTH_SHORT).show();
                    }
                }
                
                // Runs after the loop, so the convênio's pending entry is removed only once every
                // record has been passed to its writes.
                ControleConveniosActivity.getDataManager(activity).b.child(activity.convenioSelecionado.getNome()).setValue(null);
                
                // printing failures are logged and do not stop the rest of the flow
                if (AppSettings.printerEnabled) {
                    try {
                        if (!FileExport.exists()) {
                            FileExport.create();
                        }
                        
                        Toast.makeText(activity, "Pagamento efetuado", Toast.LENGTH_SHORT).show();
                        
                        Toast.makeText(activity, "Imprimindo comprovante...", Toast.LENGTH_SHORT).show();
                        
                        // Printing uses activity.valorTotal, not the valorTotalPagamento summed in
                        // the loop.
                        ReceiptPrinter.printPaymentReceipt(activity.convenioSelecionado, activity.valorTotal, currentDate, currentTime, activity.formaPagamento);
                        

                        // The second-copy dialog is offered only on the printing path and only
                        // when AppSettings.secondCopyEnabled is also on.
                        if(AppSettings.secondCopyEnabled) {
                            activity.showSegundaViaDialog(currentDate, currentTime, activity.formaPagamento);
                        }
                        
                        // The report dialog is shown only when printing is enabled, using the text
                        // held in activity.relatorioBuilder.
                        activity.showRelatorioDialog(activity.relatorioBuilder.toString());
                        
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                
                // When a search filter was typed, the field is cleared and the convênio query
                // listener is attached again, so the list reloads without the filter.
                if (!activity.etProcurarConvenio.getText().toString().isEmpty()) {
                    activity.etProcurarConvenio.setText("");
                    ControleConveniosActivity.getConveniosQuery(activity).addValueEventListener(ControleConveniosActivity.getConveniosListener(activity));
                }
                
            } catch (DocumentException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit while a builder is still held, including after a normal
                // closeDocument.
                if (pdfBuilder != null) {
                    pdfBuilder.closeAfterError();
                }
            }
        }
    }
}
