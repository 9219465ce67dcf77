/*
 * Shows the workshop's history of vehicle records as list rows and runs the actions offered on
 * each row. getView inflates a fresh row for each position and fills it from the record's
 * CarroDTO. It then attaches click listeners that change the payment method in Firebase, send a
 * WhatsApp satisfaction survey, reprint or share the receipt, delete the record after a typed
 * confirmation code, or show registered damages. Every listener first re-reads listaHistorico at
 * its captured position into the shared field carroItemHistorico, so that field always holds the
 * record of the last icon tapped. printReceipt builds the receipt as a WhatsApp text and, when
 * AppSettings.gerarPdf is on, writes the same sections into a PdfReportBuilder.
 */
package app.payment.ui;

import app.carro.dto.CarroDTO;
import app.config.AppState;
import app.config.AppUtils;
import app.config.DatabasePaths;
import app.config.PdfReportBuilder;
import app.config.ReceiptPrinter;
import app.format.DateUtils;
import app.format.WhatsAppSender;
import app.model.CashRecord;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.PdfViewerActivity;

import com.google.firebase.database.DatabaseReference;
import com.lowagie.text.DocumentException;
import app.settings.AppSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class VehicleHistoryAdapter extends ArrayAdapter<CarroDTO> {

    /**
     * Used only to reach the layout inflater service in getView.
     */
    public Context context;
    /**
     * Host for every dialog, toast, WhatsApp send, PDF builder and viewer Intent started from the
     * rows.
     */
    public Activity activity;

    /**
     * The same list handed to the ArrayAdapter constructor, so the adapter's remove() in the
     * delete dialog shrinks this list as well; listeners index it by row position.
     */
    public ArrayList<CarroDTO> listaHistorico;
    /**
     * Overwritten by each getView call with the record being bound; the click listeners do not
     * read it and fetch their record again by position.
     */
    public CarroDTO carro;
    /**
     * Set by every row listener just before it acts; printReceipt and the dialogs read their
     * record from here.
     */
    public CarroDTO carroItemHistorico;
    /**
     * Regenerated each time a delete dialog opens, so a Sim click is checked against the code
     * shown most recently.
     */
    public String codigoConfirmacao;
    /**
     * Builder of the receipt being produced; it is kept as a field so the catch block in
     * printReceipt can close it when writing fails.
     */
    public PdfReportBuilder pdf;
    /**
     * Shared builder reused by the reprint and damages dialogs; the payment-edit and delete
     * listeners declare local builders that shadow it.
     */
    public AlertDialog.Builder dialogo;
    /**
     * Period key given at construction; the payment-edit dialog uses it as the history node under
     * which the record is rewritten.
     */
    public String data;
    public String descricao;
    /**
     * The code last typed in a removal dialog (HistoryRecordDeleteListener).
     */
    public String enteredCode;

    /**
     * Layout resource 0 is passed because getView inflates its own row layouts and never uses the
     * adapter's default one.
     */
    public VehicleHistoryAdapter(Context contexto, ArrayList<CarroDTO> listaHistorico, Activity atividade, String data) {
        super(contexto, 0, listaHistorico);
        this.context = contexto;
        this.activity = atividade;
        this.listaHistorico = listaHistorico;
        this.data = data;
    }

    /**
     * Builds the vehicle's receipt as a WhatsApp message and, when PDF generation is enabled, as a PDF file
     *
     * @param carroItemHistorico vehicle record of the history
     * @param compartilhado      true to open the generated PDF instead of sending the WhatsApp message
     */
    public final void printReceipt(CarroDTO carroItemHistorico, boolean compartilhado) {
        // Only PDF writing throws DocumentException or IOException here; any such failure skips
        // every later step, including the WhatsApp send.
        try {
            // Reduces to: proceed when gerarPdf is on, or when WhatsApp is enabled and the phone
            // is non-empty. If gerarPdf is off, the first half needs a non-null phone and the
            // second needs WhatsApp plus a non-empty phone; otherwise the method does nothing and
            // shows no message.
            if (((carroItemHistorico.getCelularCliente() != null) || (AppSettings.gerarPdf))
                    && ((AppSettings.whatsappHabilitado && carroItemHistorico.getCelularCliente() != null && !carroItemHistorico.getCelularCliente().isEmpty()) || (AppSettings.gerarPdf))) {
                // The pt-BR locale makes every "%.2f" below use a decimal comma, e.g. 12.5 becomes
                // "12,50".
                Locale locale = new Locale("pt", "BR");
                if (AppSettings.gerarPdf) {
                    // A new builder replaces the field on each call; file name, output file and
                    // header are set up before any section is added.
                    pdf = new PdfReportBuilder(activity);
                    // Build the name of the output file
                    pdf.buildFileName(carroItemHistorico.getNomeCliente(), carroItemHistorico.getPlaca(), carroItemHistorico.getNumero(), "Comprovante-Segunda via");
                    // Open the output file in the device
                    pdf.openOutputFile("Comprovantes", true);
                    // Report header
                    pdf.addHeader(true);
                }

                // Country code 55 is prefixed to the stored number; the result is only used by the
                // later send, which requires a non-empty phone, so a null phone never produces a
                // sent "55null".
                String numeroFormatado = "55" + carroItemHistorico.getCelularCliente();
                StringBuilder mensagem = new StringBuilder();

                // A null agreement becomes "" so the later isEmpty() test works; any non-empty
                // agreement suppresses the payment-method line.
                String convenio = carroItemHistorico.getConvenio() == null ? "" : carroItemHistorico.getConvenio();
                // Example: payment method null and permanence "00:00:00" gives "Comprovante de
                // cancelamento"; any payment method, or any other permanence, gives "Comprovante
                // de pagamento".
                String tituloComprovante = carroItemHistorico.getFormaPagamento() == null &&
                        carroItemHistorico.getPermanencia().equals("00:00:00") ? "Comprovante de cancelamento"
                        : "Comprovante de pagamento";

                // Asterisks around the title are WhatsApp bold markup; the PDF receives the plain
                // title as a centered paragraph.
                mensagem.append("*- ").append(tituloComprovante).append(" -*\n");

                if (AppSettings.gerarPdf) {
                    pdf.addDarkSeparator();
                    pdf.addParagraph(tituloComprovante, 1, pdf.headerFont);
                    pdf.addDarkSeparator();
                }

                // Parsed once here and formatted the same way for both the message and the PDF.
                Date dataEntrada = DateUtils.parseDate(carroItemHistorico.getDataEntrada());

                // The message shows the name when either the name or the CPF/CNPJ setting is on;
                // the PDF block below adds the name whenever one is stored, whatever these
                // settings say.
                if (AppSettings.showClientName || AppSettings.mostrarCpfCnpj) {
                    if ((carroItemHistorico.getNomeCliente() != null) && (!carroItemHistorico.getNomeCliente().isEmpty())) {
                        mensagem.append("\nNome: ").append(carroItemHistorico.getNomeCliente());
                    }
                }
                if (AppSettings.mostrarCpfCnpj) {
                    if ((carroItemHistorico.getCpfCnpj() != null) && (!carroItemHistorico.getCpfCnpj().isEmpty())) {
                        mensagem.append("\nCPF/CNPJ: ").append(carroItemHistorico.getCpfCnpj());
                    }
                }
                // The plate is always sent; the model is added only when present.
                mensagem.append("\nPlaca: ").append(carroItemHistorico.getPlaca());
                if ((carroItemHistorico.getModelo() != null) && (!carroItemHistorico.getModelo().isEmpty())) {
                    mensagem.append("\nModelo: ").append(carroItemHistorico.getModelo());
                }

                mensagem.append("\nData entrada: ").append(DateUtils.formatDate("dd/MM/yyyy - HH:mm:ss", dataEntrada));
                // The exit date is sent as stored, while the entry date was reparsed and
                // reformatted.
                mensagem.append("\nData saída: ").append(carroItemHistorico.getDataSaida());
                mensagem.append("\nPermanência: ").append(carroItemHistorico.getPermanencia());
                if (AppSettings.showManufactureYear) {
                    if ((carroItemHistorico.getAnoFabricacaoModelo() != null) && (!carroItemHistorico.getAnoFabricacaoModelo().isEmpty())) {
                        mensagem.append("\nAno fabricação/Ano modelo: ").append(carroItemHistorico.getAnoFabricacaoModelo());
                    }
                }
                if (AppSettings.showMileage) {
                    if ((carroItemHistorico.getQuilometragem() != null) && (!carroItemHistorico.getQuilometragem().isEmpty())) {
                        mensagem.append("\nQuilometragem: ").append(carroItemHistorico.getQuilometragem());
                    }
                }
                if (AppSettings.showWarranty) {
                    if ((carroItemHistorico.getGarantia() != null) && (!carroItemHistorico.getGarantia().isEmpty())) {
                        mensagem.append("\nGarantia: ").append(carroItemHistorico.getGarantia());
                    }
                }
                // The PDF repeats the message fields in its own layout, putting model and plate on
                // one "Veículo/Placa" line when a model exists.
                if (AppSettings.gerarPdf) {
                    if ((carroItemHistorico.getNomeCliente() != null) && (!carroItemHistorico.getNomeCliente().isEmpty())) {
                        pdf.addLabeledLine("Nome:", pdf.labelFont, carroItemHistorico.getNomeCliente(), pdf.valueFont);
                    }
                    if (AppSettings.mostrarCpfCnpj && (carroItemHistorico.getCpfCnpj() != null) && (!carroItemHistorico.getCpfCnpj().isEmpty())) {
                        pdf.addLabeledLine("CPF/CNPJ:", pdf.labelFont, carroItemHistorico.getCpfCnpj(), pdf.valueFont);
                    }
                    if ((carroItemHistorico.getModelo() != null) && (!carroItemHistorico.getModelo().isEmpty())) {
                        pdf.addLabeledLine("Veículo/Placa:", pdf.labelFont, carroItemHistorico.getModelo() + " / " + carroItemHistorico.getPlaca(), pdf.valueFont);
                    } else {
                        pdf.addLabeledLine("Placa:", pdf.labelFont, carroItemHistorico.getPlaca(), pdf.valueFont);
                    }
                    pdf.addLabeledLine("Data entrada:", pdf.labelFont, DateUtils.formatDate("dd/MM/yyyy - HH:mm:ss", dataEntrada), pdf.valueFont);
                    pdf.addLabeledLine("Data saída:", pdf.labelFont, carroItemHistorico.getDataSaida(), pdf.valueFont);
                    pdf.addLabeledLine("Permanência:", pdf.labelFont, carroItemHistorico.getPermanencia(), pdf.valueFont);
                    if (AppSettings.showManufactureYear && (carroItemHistorico.getAnoFabricacaoModelo() != null) && (!carroItemHistorico.getAnoFabricacaoModelo().isEmpty())) {
                        pdf.addLabeledLine("Ano fabricação/Ano modelo:", pdf.labelFont, carroItemHistorico.getAnoFabricacaoModelo(), pdf.valueFont);
                    }
                    if (AppSettings.showMileage) {
                        if ((carroItemHistorico.getQuilometragem() != null) && (!carroItemHistorico.getQuilometragem().isEmpty())) {
                            pdf.addLabeledLine("Quilometragem:", pdf.labelFont, carroItemHistorico.getQuilometragem(), pdf.valueFont);
                        }
                    }
                    if (AppSettings.showWarranty && (carroItemHistorico.getGarantia() != null) && (!carroItemHistorico.getGarantia().isEmpty())) {
                        pdf.addLabeledLine("Garantia:", pdf.labelFont, carroItemHistorico.getGarantia(), pdf.valueFont);
                    }
                }
                // The payment method appears only when there is no agreement and a method is
                // recorded, so cancellation receipts carry no method line.
                if (convenio.isEmpty() && (carroItemHistorico.getFormaPagamento() != null)) {
                    mensagem.append("\nForma de pagamento: ").append(carroItemHistorico.getFormaPagamento());
                    if (AppSettings.gerarPdf) {
                        pdf.addLabeledLine("Forma de pagamento:", pdf.labelFont, carroItemHistorico.getFormaPagamento(), pdf.valueFont);
                    }
                }
                // Defect and technical report are appended to the message in both branches; with
                // PDF on they also become headed paragraphs, each followed by a separator.
                if (AppSettings.gerarPdf) {
                    pdf.addDarkSeparator();
                    if ((carroItemHistorico.getDefeito() != null) && (!carroItemHistorico.getDefeito().isEmpty())) {
                        mensagem.append("\n\nDefeito: ").append(carroItemHistorico.getDefeito());
                        pdf.addParagraph("Defeito", 0, pdf.tableHeaderFont);
                        pdf.addParagraph(carroItemHistorico.getDefeito(), 0, pdf.tableValueFont);
                        pdf.addDarkSeparator();
                    }

                    if ((carroItemHistorico.getLaudoTecnico() != null) && (!carroItemHistorico.getLaudoTecnico().isEmpty())) {
                        mensagem.append("\n\nLaudo técnico: ").append(carroItemHistorico.getLaudoTecnico());
                        pdf.addParagraph("Laudo técnico", 0, pdf.tableHeaderFont);
                        pdf.addParagraph(carroItemHistorico.getLaudoTecnico(), 0, pdf.tableValueFont);
                        pdf.addDarkSeparator();
                    }
                } else {
                    if ((carroItemHistorico.getDefeito() != null) && (!carroItemHistorico.getDefeito().isEmpty())) {
                        mensagem.append("\n\nDefeito: ").append(carroItemHistorico.getDefeito());
                    }
                    if ((carroItemHistorico.getLaudoTecnico() != null) && (!carroItemHistorico.getLaudoTecnico().isEmpty())) {
                        mensagem.append("\n\nLaudo técnico: ").append(carroItemHistorico.getLaudoTecnico());
                    }
                }
                // The trailing newline leaves a blank line before the services divider in the
                // message.
                if ((carroItemHistorico.getObservacoes() != null) && (!carroItemHistorico.getObservacoes().isEmpty())) {
                    mensagem.append("\n\nObservações: ").append(carroItemHistorico.getObservacoes()).append("\n");
                    if (AppSettings.gerarPdf) {
                        pdf.addParagraph("Observações", 0, pdf.tableHeaderFont);
                        pdf.addParagraph(carroItemHistorico.getObservacoes(), 0, pdf.tableValueFont);
                        pdf.addDarkSeparator();
                    }
                }
                // Removes price tokens such as "<<30.00>>" from the services text; for example
                // "Lavagem<<30.00>>, Polimento<<80.50>>" becomes "Lavagem, Polimento". setServicos
                // writes the result back into the DTO, so the list item keeps the stripped text
                // afterwards.
                if (carroItemHistorico.getServicos().contains("<<")) {
                    carroItemHistorico.setServicos(
                            carroItemHistorico.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
                }
                mensagem.append("\n========================");
                mensagem.append("\nServiço(s) realizado(s): ");
                mensagem.append("\n").append(carroItemHistorico.getServicos());
                mensagem.append("\n------------------------");
                mensagem.append("\nTotal em serviços: R$ ").append(String.format(locale, "%.2f", carroItemHistorico.getValorEmServicos()));
                if (AppSettings.gerarPdf) {
                    // The PDF gets a "Valor R$" header row, then a single row holding the whole
                    // services text with the services total beside it.
                    pdf.addLabeledLine("Serviço(s) realizado(s)", pdf.labelFont, "Valor R$", pdf.labelFont);
                    pdf.addDarkSeparator();
                    pdf.addLabeledLine(carroItemHistorico.getServicos(), pdf.tableHeaderFont,
                            String.format(locale, "%.2f", carroItemHistorico.getValorEmServicos()), pdf.tableValueFont);
                }

                // The products section is written to the message and the PDF only when products
                // were selected.
                if ((carroItemHistorico.getProdutosSelecionados() != null) && (!carroItemHistorico.getProdutosSelecionados().isEmpty())) {
                    mensagem.append("\n========================");
                    mensagem.append("\nProduto(s) comprado(s): ");
                    mensagem.append("\n").append(carroItemHistorico.getProdutosSelecionados());
                    mensagem.append("\n------------------------");
                    mensagem.append("\nTotal em produtos: R$ ").append(String.format(locale, "%.2f", carroItemHistorico.getValorEmProdutos()));
                    if (AppSettings.gerarPdf) {
                        pdf.addDarkSeparator();
                        pdf.addLabeledLine("Produto(s) comprado(s)", pdf.labelFont, "Valor R$", pdf.labelFont);
                        pdf.addDarkSeparator();
                        pdf.addLabeledLine(carroItemHistorico.getProdutosSelecionados(), pdf.tableHeaderFont,
                                String.format(locale, "%.2f", carroItemHistorico.getValorEmProdutos()), pdf.tableValueFont);
                    }
                }
                // The km section needs the feature flag and a positive value; a zero value omits
                // it entirely.
                if (AppSettings.kmPercorridosAtivo) {
                    if (carroItemHistorico.getValorKmPercorridos() > 0) {
                        mensagem.append("\n========================");
                        mensagem.append("\nKm percorridos: ").append(carroItemHistorico.getKmPercorridos());
                        mensagem.append("\nValor km percorridos: R$ ").append(String.format(locale, "%.2f", carroItemHistorico.getValorKmPercorridos()));
                        if (AppSettings.gerarPdf) {
                            pdf.addDarkSeparator();
                            pdf.addLabeledLine("Quilômetros percorridos", pdf.labelFont, carroItemHistorico.getKmPercorridos() + "", pdf.valueFont);
                            pdf.addLabeledLine("Valor quilômetros percorridos", pdf.tableHeaderFont,
                                    "R$ " + String.format(locale, "%.2f", carroItemHistorico.getValorKmPercorridos()), pdf.valueFont);
                        }
                    }
                }
                // Same rule as the km section: flag on and value above zero.
                if (AppSettings.horasTrabalhadasAtivo) {
                    if (carroItemHistorico.getValorHorasTrabalhadas() > 0) {
                        mensagem.append("\n========================");
                        mensagem.append("\nHoras trabalhadas: ").append(carroItemHistorico.getHorasTrabalhadas());
                        mensagem.append("\nValor hs trabalhadas: R$ ").append(String.format(locale, "%.2f", carroItemHistorico.getValorHorasTrabalhadas()));
                        if (AppSettings.gerarPdf) {
                            pdf.addDarkSeparator();
                            pdf.addLabeledLine("Horas trabalhadas", pdf.labelFont, carroItemHistorico.getHorasTrabalhadas() + "", pdf.valueFont);
                            pdf.addLabeledLine("Valor horas trabalhadas", pdf.tableHeaderFont,
                                    "R$ " + String.format(locale, "%.2f", carroItemHistorico.getValorHorasTrabalhadas()), pdf.valueFont);
                        }
                    }
                }
                mensagem.append("\n========================");
                // The total sums services, products, km and hours directly, regardless of the
                // display flags, e.g. 100 + 50 + 0 + 20 = "170,00".
                mensagem.append("\nTotal: R$ ").append(String.format(locale, "%.2f", (carroItemHistorico.getValorEmServicos() + carroItemHistorico.getValorEmProdutos() + carroItemHistorico.getValorKmPercorridos() + carroItemHistorico.getValorHorasTrabalhadas())));
                if (AppSettings.gerarPdf) {
                    pdf.addDarkSeparator();
                    pdf.addLabeledLine("Total", pdf.totalFont,
                            "R$ " + String.format(locale, "%.2f", carroItemHistorico.getValorEmServicos() + carroItemHistorico.getValorEmProdutos() + carroItemHistorico.getValorKmPercorridos() + carroItemHistorico.getValorHorasTrabalhadas()), pdf.totalBoldFont);
                }
                // The final value uses getValorTotal minus the discount, not the sum printed
                // above; for example valorTotal 170 and discount 20 give "150,00". With no
                // discount, only the total line is shown.
                if (carroItemHistorico.getDesconto() > 0) {
                    mensagem.append("\nDesconto: R$ -").append(String.format(locale, "%.2f", carroItemHistorico.getDesconto()));
                    mensagem.append("\nValor final: R$ ").append(String.format(locale, "%.2f", carroItemHistorico.getValorTotal() - carroItemHistorico.getDesconto()));
                    if (AppSettings.gerarPdf) {
                        pdf.addLabeledLine("Desconto", pdf.tableHeaderFont, "R$ -" + String.format(locale, "%.2f", carroItemHistorico.getDesconto()), pdf.tableValueFont);
                        pdf.addDarkSeparator();
                        pdf.addLabeledLine("Valor final", pdf.totalFont,
                                "R$ " + String.format(locale, "%.2f", carroItemHistorico.getValorTotal() - carroItemHistorico.getDesconto()), pdf.totalBoldFont);
                    }
                }
                // The signature line exists only in the PDF; the document is closed here, before
                // it is shared or opened.
                if (AppSettings.gerarPdf) {
                    if (AppSettings.imprimirAssinatura) {
                        pdf.addDarkSeparator();
                        pdf.addWhiteSpacer();
                        pdf.addParagraph("________________________________________", 1, pdf.smallFont);
                        pdf.addParagraph("Assinatura do cliente", 1, pdf.smallFont);
                    }
                    pdf.addDarkSeparator();
                    pdf.closeDocument(true);
                    // Reprint (false) hands the closed PDF to sharePdf; share (true) instead opens
                    // it in PdfViewerActivity below.
                    if (!compartilhado) {
                        pdf.sharePdf();
                    }
                }
                // The farewell, establishment name, header text and CNPJ go only into the message,
                // because the PDF was already closed above.
                mensagem.append("\n\nVolte sempre!\n");
                mensagem.append("*").append(AppSettings.establishmentName).append("*");
                if (AppSettings.showHeaderText) {
                    mensagem.append("\n").append(AppSettings.headerText);
                }
                if (AppSettings.showCnpj) {
                    mensagem.append("\nCNPJ: ").append(AppSettings.cnpj);
                }

                // The WhatsApp message is sent only on reprint and only with a non-empty phone;
                // the share action never sends it.
                if (AppSettings.whatsappHabilitado && carroItemHistorico.getCelularCliente() != null
                        && !carroItemHistorico.getCelularCliente().isEmpty() && !compartilhado) {
                    if (WhatsAppSender.sendMessage(numeroFormatado, mensagem.toString(),activity)) {
                        Toast.makeText(activity, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
                    }
                }
                // The viewer receives the generated file's path under the "file" extra.
                if (AppSettings.gerarPdf && compartilhado) {
                    Intent intent = new Intent(activity, PdfViewerActivity.class);
                    intent.putExtra("file", pdf.getFilePath());
                    activity.startActivity(intent);
                }
            }
        } catch (DocumentException | IOException e) {
            e.printStackTrace();
            // pdf is null when no PDF was ever started, so closeAfterError runs only when a
            // builder exists.
            if (AppSettings.gerarPdf && pdf != null) {
                pdf.closeAfterError();
            }
            Toast.makeText(activity, "Problema ao gerar o comprovante", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Inflates a new row on every call and ignores the recycled view, so each row's views and
     * listeners are always built from scratch for this position.
     */
    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder = new ViewHolder();

        View recordView;
        // The products layout has an extra products TextView; with the plain layout, txt_produtos
        // stays null and is read only when usarProdutos is true.
        if (!AppState.usarProdutos) {
            recordView = inflater.inflate(R.layout.lista_carro_historico, parent, false);

        } else {
            recordView = inflater.inflate(R.layout.lista_carro_historico_com_produto, parent, false);
            holder.txt_produtos = recordView.findViewById(R.id.tv_produtos_historico);
        }

        holder.txt_placa = recordView.findViewById(R.id.tv_placa_historico);
        holder.txt_nome_cliente = recordView.findViewById(R.id.tv_nome_cliente_historico);
        holder.txt_numero_celular_cliente = recordView.findViewById(R.id.tv_telefone_cliente_historico);
        holder.txt_data_entrada = recordView.findViewById(R.id.tv_hora_entrada_historico);
        holder.txt_data_saida = recordView.findViewById(R.id.tv_hora_saida_historico);
        holder.txt_permanencia = recordView.findViewById(R.id.tv_permanencia_historico);
        holder.txt_valor = recordView.findViewById(R.id.tv_valor_historico);
        holder.txt_servicos = recordView.findViewById(R.id.tv_servicos_historico);
        holder.txt_modelo = recordView.findViewById(R.id.tv_modelo_historico);

        holder.imgForma = recordView.findViewById(R.id.iv_forma_pagamento);
        holder.iv_imprimir_novamente = recordView.findViewById(R.id.iv_segunda_via);
        holder.iv_remover_veiculo = recordView.findViewById(R.id.iv_remover_veiculo);
        holder.iv_editar_forma_pagamento = recordView.findViewById(R.id.iv_editar_forma_pagamento);
        holder.tv_quilometragem = recordView.findViewById(R.id.tv_quilometragem);
        holder.iv_pesquisa_opiniao = recordView.findViewById(R.id.iv_pesquisa_opiniao);
        holder.iv_avarias = recordView.findViewById(R.id.iv_avarias);
        holder.iv_compartilhar_pdf = recordView.findViewById(R.id.iv_compartilhar_pdf);

        // This field changes with every row bound, which is why the listeners below fetch their
        // record again by position instead of using it.
        carro = listaHistorico.get(position);

        holder.txt_placa.setText(carro.getPlaca());

        // Administrators see the edit icon, but a record without a payment method hides it again
        // just below.
        if (AppState.tipoUsuario.equals("administrador")) {
            holder.iv_editar_forma_pagamento.setVisibility(View.VISIBLE);
        }

        // Without a payment method, neither the method icon nor the edit action can be used on the
        // row.
        if (carro.getFormaPagamento() == null) {
            holder.iv_editar_forma_pagamento.setVisibility(View.INVISIBLE);
            holder.imgForma.setVisibility(View.INVISIBLE);
        } else {
            // Maps each stored method name to its icon; "Em espécie" and "Dinheiro" share one icon
            // because the edit dialog saves "Em espécie" as "Dinheiro". Unknown names pass 0,
            // which clears the image.
            switch (carro.getFormaPagamento()) {
                case "PIX":
                    holder.imgForma.setImageResource(R.drawable.pix_icon);
                    break;
                case "Boleto":
                    holder.imgForma.setImageResource(R.drawable.boleto_icon);
                    break;
                case "Em espécie":
                case "Dinheiro":
                    holder.imgForma.setImageResource(R.drawable.dinheiro_icon);
                    break;
                case "Crédito":
                    holder.imgForma.setImageResource(R.drawable.cartao_credito_icon);
                    break;
                case "Débito":
                    holder.imgForma.setImageResource(R.drawable.cartao_debito_icon);
                    break;
                case "Cheque":
                    holder.imgForma.setImageResource(R.drawable.cheque_icon);
                    break;
                case "Transferência":
                    holder.imgForma.setImageResource(R.drawable.transferencia_icon);
                    break;
                case "Em espécie + Crédito":
                    holder.imgForma.setImageResource(R.drawable.em_especie_credito_icon);
                    break;
                case "Ticket Log":
                    holder.imgForma.setImageResource(R.drawable.ticket_log_icon);
                    break;
                case "Outras opções de pagamento":
                    holder.imgForma.setImageResource(R.drawable.outras_opcoes_pagamento_icon);
                    break;
                case "PicPay":
                    holder.imgForma.setImageResource(R.drawable.picpay_icon);
                    break;
                case "Mercado Pago":
                    holder.imgForma.setImageResource(R.drawable.mercado_pago_icon);
                    break;
                default:
                    holder.imgForma.setImageResource(0);
                    break;
            }
        }

        // Dashes are shown in place of a missing or empty name.
        if (carro.getNomeCliente() != null && !(carro.getNomeCliente().equals(""))) {
            holder.txt_nome_cliente.setText(carro.getNomeCliente());
        } else {
            holder.txt_nome_cliente.setText("--------");
        }

        if ((carro.getModelo() != null) && (!carro.getModelo().isEmpty())) {
            holder.txt_modelo.setText(carro.getModelo());
        } else {
            holder.txt_modelo.setText("");
        }

        // The mileage text is set only when a value exists; otherwise the view keeps what the
        // layout defines.
        if ((carro.getQuilometragem() != null) && (!carro.getQuilometragem().isEmpty())) {
            holder.tv_quilometragem.setText("Km: " + carro.getQuilometragem());
        }

        // The survey needs both a name and a phone, since its message greets the client by name
        // and is sent to that number.
        if (((carro.getNomeCliente() != null) && (!carro.getNomeCliente().isEmpty())) && ((carro.getCelularCliente() != null) && (!carro.getCelularCliente().isEmpty()))) {
            holder.iv_pesquisa_opiniao.setVisibility(View.VISIBLE);
        }

        // The damages icon needs the damages feature on and a non-empty damages text.
        if (AppSettings.usaAvarias) {
            if ((carro.getAvarias() != null) && (!carro.getAvarias().isEmpty())) {
                holder.iv_avarias.setVisibility(View.VISIBLE);
            }
        }

        // Phone formatting before showing it to user
        holder.txt_numero_celular_cliente.setText(AppUtils.formatPhone(carro.getCelularCliente()));

        // Date parsing and formatting before showing it to user
        Date dataEntrada = DateUtils.parseDate(carro.getDataEntrada());
        // Only the time of day is shown for entry; the date part is dropped.
        String horaEntrada = DateUtils.formatDate("HH:mm:ss", dataEntrada);
        holder.txt_data_entrada.setText("Entrada: " + horaEntrada);

        // Skips the 13 characters "dd/MM/yyyy - " of the exit string, e.g. "05/03/2024 - 14:22:10"
        // gives "14:22:10".
        String horaSaida = (carro.getDataSaida()).substring(13);
        holder.txt_data_saida.setText("Saída: "+ horaSaida);

        holder.txt_permanencia.setText("Permanência: " + carro.getPermanencia());

        Locale locale = new Locale("pt", "BR");
        // The row shows the amount received, not the computed receipt total.
        holder.txt_valor.setText("R$ " + String.format(locale, "%.2f", carro.getValorRecebido()));
        holder.txt_servicos.setText("Serviço(s): " + carro.getServicos());

        if (AppState.usarProdutos) {
            if ((carro.getProdutosSelecionados() != null) && (!carro.getProdutosSelecionados().isEmpty())) {
                holder.txt_produtos.setText("Produto(s): " + carro.getProdutosSelecionados());
            } else {
                holder.txt_produtos.setText("Sem produtos");
            }
        }

        // The service employee is appended to whichever text view the layout has: products when
        // they are used, otherwise services, after that text was set above.
        if (AppSettings.showServiceEmployee) {
            if (AppState.usarProdutos && (carro.getFuncionarioServico() != null) && (!carro.getFuncionarioServico().isEmpty())) {
                String texto = holder.txt_produtos.getText().toString().concat("\nFunc. serv.: ").concat(carro.getFuncionarioServico());
                holder.txt_produtos.setText(texto);
            } else if (!AppState.usarProdutos && (carro.getFuncionarioServico() != null) && (!carro.getFuncionarioServico().isEmpty())) {
                String texto = holder.txt_servicos.getText().toString().concat("\nFunc. serv.: ").concat(carro.getFuncionarioServico());
                holder.txt_servicos.setText(texto);
            }
        }
        // Removal is offered only to administrators, and the owner and non-owner cases each have
        // their own setting that must allow it.
        if (((AppState.tipoUsuario.equals("administrador")) && (AppSettings.administradorProprietarioPodeExcluir) && (AppState.proprietario)) ||
                ((AppState.tipoUsuario.equals("administrador")) && (AppSettings.administradorComumPodeExcluir) && (!AppState.proprietario))) {
            holder.iv_remover_veiculo.setVisibility(View.VISIBLE);
        }

        // Click listener on the 'Edit payment method' icon
        holder.iv_editar_forma_pagamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The record is read by the position captured when the row was bound.
                carroItemHistorico = listaHistorico.get(position);

                AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);

                View view_modal = activity.getLayoutInflater().inflate(R.layout.dialog_spinner_forma_pagamento, null);

                dialogo.setTitle("Alterar forma de pagamento");
                Spinner spinner = view_modal.findViewById(R.id.sp_forma_pagamento);
                ArrayAdapter<String> adapter_modal;
                // The extra-methods setting chooses between the full and the standard option
                // arrays.
                if (AppSettings.formasPagamentoExtrasAtivo) {
                    adapter_modal = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, activity.getResources().getStringArray(R.array.opcoesCompleto));
                } else {
                    adapter_modal = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, activity.getResources().getStringArray(R.array.opcoesPadrao));
                }
                adapter_modal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter_modal);
                dialogo.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // "Em espécie" is saved as "Dinheiro", the name the icon switch also
                        // accepts.
                        String formaPagamentoAlterada = spinner.getSelectedItem().toString();
                        if (formaPagamentoAlterada.equals("Em espécie")) {
                            formaPagamentoAlterada = "Dinheiro";
                        }
                        // The placeholder entry is rejected with a toast and nothing is written.
                        if (formaPagamentoAlterada.equals("Escolha a forma de pagamento")) {
                            Toast.makeText(activity, "Escolha a forma de pagamento", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else {
                            // Writes happen only when the chosen method differs from the stored
                            // one.
                            if (!formaPagamentoAlterada.equals(carroItemHistorico.getFormaPagamento())) {

                                DatabaseReference db = AppSettings.getDatabase().child(DatabasePaths.establishmentId);
                                CarroDTO carro = carroItemHistorico;
                                String periodo = data;

                                // The first ten characters of the exit date become the day key,
                                // e.g. "05/03/2024 - 14:22:10" gives "05-03-2024"; the vehicle key
                                // is "<numero>-<placa>".
                                String dataParaDatabase = carro.getDataSaida().substring(0, 10).replace("/", "-");
                                String codigoVeiculo = carro.getNumero() + "-" + carro.getPlaca();
                                int ano;
                                try {
                                    // Chars 6 to 10 hold the year in "dd/MM/yyyy"; if parsing
                                    // fails, the last four characters are tried instead.
                                    ano = Integer.parseInt(carro.getDataSaida().substring(6, 10));
                                } catch (Exception e) {
                                    ano = Integer.parseInt(carro.getDataSaida().substring(carro.getDataSaida().length() - 4));
                                }
                                // Years after 2023 get their own folder, e.g. 2024 gives
                                // "historico2024", while 2023 or earlier use plain "historico".
                                String pastaHistoricoAno = "historico" + (ano > 2023 ? ano : "");
                                // Both branches write under the adapter's period, since the first
                                // runs only when that period equals the exit-date key.
                                if (periodo.equals(dataParaDatabase)) {
                                    db.child(pastaHistoricoAno).child(dataParaDatabase).
                                            child(codigoVeiculo).child("formaPagamento").setValue(formaPagamentoAlterada);
                                } else {
                                    db.child(pastaHistoricoAno).child(periodo).
                                            child(codigoVeiculo).child("formaPagamento").setValue(formaPagamentoAlterada);
                                }
                                // Updating historicoCarros
                                AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("historicoCarros")
                                        .child(carroItemHistorico.getPlaca()).
                                        child(carroItemHistorico.getDataOrdenacao()).
                                        child("formaPagamento").setValue(formaPagamentoAlterada);
                                // The per-plate history node is updated as well, so both copies of
                                // the record show the new method.
                                Toast.makeText(activity, "Forma de pagamento atualizada!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // Cancel has no action; the dialog simply closes.
                dialogo.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialogo.setView(view_modal);

                AlertDialog alerta = dialogo.create();
                alerta.show();
            }
        });

        holder.iv_pesquisa_opiniao.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                carroItemHistorico = listaHistorico.get(position);
                // Same 55 prefix as the receipt; the message uses WhatsApp markup, asterisks for
                // bold and underscores for italics.
                String numero = "55" + carroItemHistorico.getCelularCliente();
                StringBuilder msg = new StringBuilder();

                msg.append("Olá, *").append(carroItemHistorico.getNomeCliente()).append("*! Tudo bem?");
                msg.append("\n\nGostaríamos de saber a sua opinião sobre o nosso atendimento.");
                msg.append("\n\nEm uma escala de *1* a *5*, sendo *1* para _Insatisfeito_ e *5* para _Totalmente satisfeito_, qual avaliação você nos daria?");
                msg.append("\n\nPodemos melhorar em algo?");
                msg.append("\n\nAgradecemos desde já pela atenção e opinião!");
                msg.append("\n\nAté breve!");
                msg.append("\n*").append(AppSettings.establishmentName).append("*");

                String mensagem = msg.toString();

                if (WhatsAppSender.sendMessage(numero, mensagem, activity)) {
                    Toast.makeText(activity, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Click listener on the 'Reprint receipt" icon
        holder.iv_imprimir_novamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Without a printer or PDF only a toast is shown, but printReceipt still runs at
                // the end and can still send the WhatsApp message.
                carroItemHistorico = listaHistorico.get(position);
                if (!AppSettings.printerEnabled && !AppSettings.gerarPdf) {
                    Toast.makeText(activity, "Impressora não configurada", Toast.LENGTH_SHORT).show();
                } else if (AppSettings.printerEnabled) {
                    String modelo = carroItemHistorico.getModelo() == null ? "" : carroItemHistorico.getModelo();
                    if (AppSettings.imprimirAssinatura) {
                        // The shared builder field is reused; it is replaced each time this
                        // listener runs.
                        dialogo = new AlertDialog.Builder(activity);
                        dialogo.setTitle("Assinatura do cliente");
                        dialogo.setMessage("Imprimir espaço para assinatura do cliente?");
                        dialogo.setIcon(android.R.drawable.ic_dialog_alert);
                        dialogo.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The two button handlers differ only in the eighth argument, true
                                // when the client signature space is wanted.
                                ReceiptPrinter.printVehicleReceipt(carroItemHistorico, modelo, carroItemHistorico.getServicos(),
                                        null, carroItemHistorico.getProdutosSelecionados(), null, true, true, false);
                            }
                        });

                        dialogo.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ReceiptPrinter.printVehicleReceipt(carroItemHistorico, modelo, carroItemHistorico.getServicos(),
                                        null, carroItemHistorico.getProdutosSelecionados(), null, true, false, false);
                            }
                        });
                        // The dialog cannot be cancelled, so one of the two print variants is
                        // always chosen.
                        dialogo.setCancelable(false);
                        dialogo.show();

                    } else {
                        ReceiptPrinter.printVehicleReceipt(carroItemHistorico, modelo, carroItemHistorico.getServicos(),
                                null, carroItemHistorico.getProdutosSelecionados(), null, true, false, false);
                    }
                }
                // Runs right after the dialog is shown, without waiting for the answer, so the
                // WhatsApp message and PDF share happen whatever the printer path does.
                printReceipt(carroItemHistorico, false);
            }
        });

        // Click listener on the 'Share receipt" icon
        holder.iv_compartilhar_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                carroItemHistorico = listaHistorico.get(position);
                // Sharing works only through the PDF, so with PDF off the user is told which
                // setting to enable.
                if (AppSettings.gerarPdf) {
                    printReceipt(carroItemHistorico, true);
                } else {
                    Toast.makeText(activity, "Habilite a opção que permite gerar PDF em 'Outras configurações'", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Click listener on the "Remove vehicle" icon
        holder.iv_remover_veiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                carroItemHistorico = listaHistorico.get(position);

                final CarroDTO carroParaExclusao = carroItemHistorico;
                // A fresh code is drawn each time the dialog opens and kept as a string for an
                // exact text comparison.
                codigoConfirmacao = "" + AppUtils.randomThreeDigits();

                AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);
                dialogo.setTitle("Exclusão de veículo");
                String message = "Confirma a exclusão do veículo de placa " + carroParaExclusao.getPlaca() + "?\n\nPara confirmar a exclusão, informe o número "
                        + codigoConfirmacao + " no espaço abaixo e clique em 'Sim'.";
                dialogo.setMessage(message);

                // The EditText is the dialog's only custom view; its text is read when Sim is
                // clicked.
                final EditText code = new EditText(activity);
                code.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                dialogo.setView(code);

                dialogo.setIcon(android.R.drawable.ic_dialog_alert);
                dialogo.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String codigo = code.getText().toString();
                        // Any mismatch, including empty input, only shows a toast; the dialog
                        // closes and must be reopened, which draws a new code.
                        if (codigo.equals(codigoConfirmacao)) {
                            // The record leaves the list first; the per-plate history node, the
                            // dated history entry and the cash entry are then removed from the
                            // database.
                            remove(carroParaExclusao);
                            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("historicoCarros")
                                    .child(carroParaExclusao.getPlaca()).child(carroParaExclusao.getDataOrdenacao()).removeValue();

                            // Same date key and year-folder rule as the payment edit, e.g. exit
                            // "05/03/2024" deletes under
                            // historico2024/05-03-2024/<numero>-<placa>.
                            String dataParaDatabase = carroParaExclusao.getDataSaida().substring(0, 10).replace("/", "-");
                            int ano;
                            try {
                                ano = Integer.parseInt(carroParaExclusao.getDataSaida().substring(6, 10));
                            } catch (Exception e) {
                                ano = Integer.parseInt(carroParaExclusao.getDataSaida().substring(carroParaExclusao.getDataSaida().length() - 4));
                            }
                            String pastaHistoricoAno = "historico" + (ano > 2023 ? ano : "");
                            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child(pastaHistoricoAno)
                                    .child(dataParaDatabase).child(carroParaExclusao.getNumero() + "-" + carroParaExclusao.getPlaca()).
                                    removeValue();
                            // The exit's cash entry (caixa/<ano>/<mes>/<placa>-<numero>) is removed
                            // too, so the month's cash no longer counts the removed record.
                            // It is filed under the exit date's year and month, read from data.
                            carroParaExclusao.setData(Integer.parseInt(dataParaDatabase.substring(6) + dataParaDatabase.substring(3, 5) + dataParaDatabase.substring(0, 2)));
                            // For exit key "05-03-2024", setData received 20240305 (year, month,
                            // day); CashRecord derives its year, month and id from the DTO to
                            // locate the cash entry.
                            CashRecord caixaDTO = new CashRecord(carroParaExclusao);
                            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("caixa").child(caixaDTO.getAno())
                                    .child(caixaDTO.getMes()).child(caixaDTO.getId()).removeValue();

                            // Redraws the list so the removed row disappears.
                            notifyDataSetChanged();
                            Toast.makeText(activity, "Veículo removido do sistema", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "Código incorreto", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                dialogo.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dialogo.show();
            }
        });

        // Shows the stored damages text in a dialog that can only be closed with Ok.
        holder.iv_avarias.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                carroItemHistorico = listaHistorico.get(position);
                String avarias = carroItemHistorico.getAvarias();
                dialogo = new AlertDialog.Builder(activity);
                dialogo.setTitle("Avarias registradas");
                dialogo.setMessage(avarias);
                dialogo.setIcon(android.R.drawable.ic_dialog_alert);
                dialogo.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialogo.setCancelable(false);
                dialogo.show();
            }
        });

        // The holder is attached as the row's tag, though getView never reads it back because it
        // always inflates a new row.
        recordView.setTag(holder);
        return recordView;
    }

    /**
     * The views of one history row, kept as the row's tag. txt_produtos is looked up only for the
     * layout with products and stays null otherwise.
     */
    public static final class ViewHolder {
        public TextView txt_placa;
        public TextView txt_nome_cliente;
        public TextView txt_numero_celular_cliente;
        public TextView txt_data_entrada;
        public TextView txt_data_saida;
        public TextView txt_permanencia;
        public TextView txt_valor;
        public TextView txt_servicos;
        public TextView txt_produtos;
        public TextView txt_modelo;
        /**
         * Set only when the record has a mileage value.
         */
        public TextView tv_quilometragem;
        public ImageView imgForma;
        public ImageView iv_imprimir_novamente;
        public ImageView iv_remover_veiculo;
        public ImageView iv_editar_forma_pagamento;
        /**
         * Made visible only when the record has both a client name and a phone.
         */
        public ImageView iv_pesquisa_opiniao;
        public ImageView iv_avarias;
        public ImageView iv_compartilhar_pdf;
    }
}
