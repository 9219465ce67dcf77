package app.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.carro.dto.CarroDTO;
import app.config.AppState;
import app.config.AppUtils;
import app.config.PdfReportBuilder;
import app.config.ReceiptPrinter;
import app.format.DateUtils;
import app.format.WhatsAppSender;
import app.settings.AppSettings;

import com.mellatra.minhaoficinadigital.R;

import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for convênio orders awaiting payment, with pay, reprint and remove actions per row. The
 * chosen order and the dialog builder are kept in shared fields, so each action reads whatever the
 * most recent tap left there.
 */
public final class ConvenioPaymentAdapter extends ArrayAdapter<CarroDTO> {

    public Activity activity;
    public Context context;
    public ArrayList<CarroDTO> orders;
    public AlertDialog.Builder dialogBuilder;

    public PdfReportBuilder pdfReceipt;

    /**
     * Holds the number shown in the most recent removal dialog; every tap on a remove icon
     * replaces it.
     */
    public String deleteCode;

    /**
     * Overwritten on every getView call, so after the list is bound it holds whichever row was
     * bound last, not the row the user taps.
     */
    public CarroDTO currentOrder;

    /**
     * Set by each row action before its dialog is shown; PaymentStartListener and printReceipt
     * read it after the user answers, so it must be assigned first.
     */
    public CarroDTO pendingOrder;

    public String receiptCode;

    /**
     * Resource id 0 is enough because getView inflates its own layout; the same list instance
     * backs both the superclass and the orders field.
     */
    public ConvenioPaymentAdapter(Context context, ArrayList orders, Activity activity) {
        super(context, 0, orders);

        this.activity = activity;
        this.context = context;
        this.orders = orders;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        // Estancia o objeto para a formatação de moeda e data
        Locale locale = new Locale("pt", "BR");

        // Infla a view que representa o veículo na lista
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call, so the INVISIBLE swatch and VISIBLE icons set
        // below never carry over from a previously used row.
        convertView = inflater.inflate(R.layout.lista_pagamento_convenio_por_carro, parent, false);

        // Cria o ViewHolder com as views de cada veículo da lista
        ViewHolder viewHolder = new ViewHolder();

        // Captura o <code>TextView</code>: Número do ordem de serviÇo pagamento convenio
        viewHolder.numero = (TextView) convertView.findViewById(R.id.tv_numero_convenio_pagamento);
        // Captura o <code>TextView</code>: Placa do veículo para o pagamento convenio
        viewHolder.placa = (TextView) convertView.findViewById(R.id.tv_placa_convenio_pagamento);
        // Captura o <code>TextView</code>: Modelo do veículo para o pagamento convenio
        viewHolder.modelo = (TextView) convertView.findViewById(R.id.tv_modelo_carro_convenio_pagamento);
        // Captura o <code>TextView</code>: Serviços realizados para o pagamento convenio
        viewHolder.servico = (TextView) convertView.findViewById(R.id.tv_servico_carro_convenio_pagamento);
        // Captura o <code>TextView</code>: Data de entrada para o pagamento convenio
        viewHolder.entrada = (TextView) convertView.findViewById(R.id.tv_data_entrada_convenio_pagamento);
        // Captura o <code>TextView</code>: Data de saída para o pagamento convenio
        viewHolder.saida = (TextView) convertView.findViewById(R.id.tv_data_saida_convenio_pagamento);
        // Captura o <code>TextView</code>: Valor para o pagamento convenio
        viewHolder.valor = (TextView) convertView.findViewById(R.id.tv_valor_convenio_pagamento);
        // Captura o <code>TextView</code>: Quilometragem do veículo para o pagamento convenio
        viewHolder.quilometragem = (TextView) convertView.findViewById(R.id.tv_quilometragem);
        // Captura o <code>ImageView</code>: Cor do veículo para o pagamento convenio
        viewHolder.corCarro = (ImageView) convertView.findViewById(R.id.iv_cor_do_carro_convenio_pagamento);
        // Captura o <code>ImageView</code>: Botão para iniciar o pagamento convenio
        viewHolder.btPagamento = (ImageView) convertView.findViewById(R.id.bt_pagamento_convenio_por_carro);
        // Captura o <code>ImageView</code>: Botão para imprimir via adicional conveio
        viewHolder.ivImprimir = (ImageView) convertView.findViewById(R.id.iv_imprimir_segunda_via);
        // Captura o <code>ImageView</code>: Botão para remover o veículo conveio
        viewHolder.ivRemover = (ImageView) convertView.findViewById(R.id.iv_remover_veiculo);

        // Recupera o veículo da posição atual da lista
        currentOrder = orders.get(position);

        //Atualiza os dados de:
        // 1. O campo <code>numero</code> que armazena o número do convenio
        viewHolder.numero.setText(currentOrder.getNumero());
        // 2. O campo <code>placa</code> que armazena a placa do convenio
        viewHolder.placa.setText(currentOrder.getPlaca());
        // 3. O campo <code>modelo</code> que armazena o modelo do convenio
        viewHolder.modelo.setText(currentOrder.getModelo());
        // 4. O campo <code>servico</code> que armazena o serviÇo do convenio
        viewHolder.servico.setText("Serviço(s): " + currentOrder.getServicos());
        // 5. O campo <code>entrada</code> que armazena a data e hora de entrada do convenio
        Date dataEntrada = DateUtils.parseDate(currentOrder.getDataEntrada());
        viewHolder.entrada.setText("Entrada: " + DateUtils.formatDate("dd/MM/yyyy - HH:mm:ss", dataEntrada));
        // 6. O campo <code>saida</code> que armazena a data e hora de saida do convenio
        viewHolder.saida.setText("Saída: " + currentOrder.getDataSaida());
        // 7. O campo <code>valor</code> que armazena o valor total do convenio
        viewHolder.valor.setText("R$ " + String.format(locale, "%.2f", currentOrder.getValorTotal() - currentOrder.getDesconto()));

        // 8. O campo <code>corCarro</code> que armazena a cor do veículo com o convenio
        if (currentOrder.getCor() != null && !currentOrder.getCor().isEmpty()) {
            // Only the exact, case-sensitive names below map to a drawable; any other text gives 0
            // and hides the swatch, as does a null or empty colour.
            int corId;

            switch (currentOrder.getCor()) {
                case "Branco":
                    corId = R.drawable.branco;
                    break;
                case "Preto":
                    corId = R.drawable.preto;
                    break;

                case "Cinza":
                    corId = R.drawable.cinza;
                    break;

                case "Cinza escuro":
                    corId = R.drawable.cinza_escuro;
                    break;

                case "Vermelho":
                    corId = R.drawable.vermelho;
                    break;

                case "Laranja":
                    corId = R.drawable.laranja;
                    break;

                case "Amarelo":
                    corId = R.drawable.amarelo;
                    break;

                case "Rosa":
                    corId = R.drawable.rosa;
                    break;

                case "Azul":
                    corId = R.drawable.azul;
                    break;

                case "Verde":
                    corId = R.drawable.verde;
                    break;

                default:
                    corId = 0;
            }

            if (corId == 0) {
                viewHolder.corCarro.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.corCarro.setImageResource(corId);
            }
        } else {
            viewHolder.corCarro.setVisibility(View.INVISIBLE);
        }

        // 9. O campo <code>quilometragem</code> que armazena a quilometragem do veículo com o convenio
        if (currentOrder.getQuilometragem() != null && !currentOrder.getQuilometragem().isEmpty()) {
            // A null or empty mileage leaves the label with its layout text.
            viewHolder.quilometragem.setText("Km: " + currentOrder.getQuilometragem());
        }

        // Habilita o ícone para remover o veículo
        if ((AppState.tipoUsuario.equals("administrador")
                && AppSettings.administradorProprietarioPodeExcluir && AppState.proprietario) || (AppState.tipoUsuario.equals("administrador") && AppSettings.administradorComumPodeExcluir && !AppState.proprietario)) {
            // The remove icon appears only for the "administrador" profile: owner accounts also
            // need allowOwnerRemoval, other accounts need allowAdminRemoval.
            viewHolder.ivRemover.setVisibility(View.VISIBLE);
        }

        // Habilita o ícone para imprimir
        if (AppSettings.printerEnabled || (currentOrder.getNomeCliente() != null
                && !currentOrder.getNomeCliente().isEmpty()
                && currentOrder.getCelularCliente() != null
                && !currentOrder.getCelularCliente().isEmpty())) {
            // Shown without a printer when the client has both name and phone, because
            // printReceipt can still produce a PDF or WhatsApp message.
            viewHolder.ivImprimir.setVisibility(View.VISIBLE);
        }

        // Registra o evento de clique no botão "Pagamento do convênio"
        viewHolder.btPagamento.setOnClickListener(new View.OnClickListener() {
            // Reads orders.get(position) instead of currentOrder, which by click time belongs to
            // the last bound row.
            @Override
            public void onClick(View v) {
                // Captura o veículo da lista
                pendingOrder = orders.get(position);

                // Monta a mensagem a ser exibida ao usuário, solicitando a confirmação da operação
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Registrar o pagamento do veículo de placa ");
                stringBuilder.append(pendingOrder.getPlaca());
                stringBuilder.append("?");

                //Monta a caixa de diálogo para solicitar ao usuário a confirmação da operação
                dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle("Confirmar pagamento");
                dialogBuilder.setMessage(stringBuilder.toString());
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                // Define as opções de resposta a serem exibidas ao usuário
                dialogBuilder.setPositiveButton("SIM", new PaymentStartListener(ConvenioPaymentAdapter.this));
                dialogBuilder.setNegativeButton("NÃO", new EmptyClickListener());
                // Not cancelable, so the dialog closes only through SIM or NÃO.
                dialogBuilder.setCancelable(false);
                dialogBuilder.show();
            }
        });

        // Registra o evento de clique no botão "Imprimir segunda via"
        viewHolder.ivImprimir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captura o veículo clicado
                pendingOrder = (CarroDTO) orders.get(position);

                // With neither printer nor PDF enabled only a toast is shown, yet printReceipt
                // below still runs and may open WhatsApp.
                if (AppSettings.printerEnabled || AppSettings.gerarPdf) {
                    // Captura o modelo do veículo com pendência de pagamento
                    String modelo = pendingOrder.getModelo();

                    // Trata o valor do campo <code>modelo</code>
                    if (modelo == null) {
                        // A null model is passed on as an empty string to the receipt printer and
                        // both signature listeners.
                        modelo = "";
                    }

                    // Imprime a partir da impressora configurada
                    if (AppSettings.printerEnabled) {

                        if (AppSettings.imprimirAssinatura) {
                            // Printing moves into the dialog listeners here; show() returns at
                            // once, so printReceipt below runs before the user answers.
                            dialogBuilder = new AlertDialog.Builder(activity);
                            // Define o título da caixa de diálogo
                            dialogBuilder.setTitle("Assinatura do cliente");
                            // Define o conteúdo da caixa de diálogo
                            dialogBuilder.setMessage("Imprimir espaço para assinatura do cliente?");
                            // Exibe o ícone padrão de alerta
                            dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                            // Define as opções a serem exibidas ao usuário
                            dialogBuilder.setPositiveButton("Sim", new ConfirmPrintListener(ConvenioPaymentAdapter.this, modelo));
                            dialogBuilder.setNegativeButton("Não", new ConfirmNoPrintListener(ConvenioPaymentAdapter.this, modelo));
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.show();
                        } else {
                            ReceiptPrinter.printVehicleReceipt(
                                    pendingOrder,
                                    modelo,
                                    pendingOrder.getServicos(),
                                    null,
                                    pendingOrder.getProdutosSelecionados(),
                                    null,
                                    true,
                                    true,
                                    false);
                        }
                    }

                } else {
                    Toast.makeText(activity, "Impressora não configurada", Toast.LENGTH_SHORT).show();
                }

                // Runs on every tap, whichever branch ran above; printReceipt decides from the
                // settings and the phone whether to build a PDF or a message.
                printReceipt(pendingOrder);
            }
        });

        // Registra o evento de clique no ícone "Remover veículo conveio"
        viewHolder.ivRemover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captura o veículo clicado
                pendingOrder = (CarroDTO) orders.get(position);
                // Local copy keeps this dialog tied to its own record even if another row's tap
                // later replaces pendingOrder.
                CarroDTO carroRegistro = pendingOrder;

                // Gera o número para autorizar a exclusão do veículo conveio
                deleteCode = "" + AppUtils.randomThreeDigits();

                // Define a caixa de diálogo que solicita a confirmação da exclusão do veículo conveio
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle("Exclusão de veículo");
                dialogBuilder.setMessage("Confirma a exclusão do veículo de placa " + carroRegistro.getPlaca() + "?\n\nPara confirmar a exclusão, informe o número " + deleteCode + " no espaço abaixo e clique em 'Sim'.");

                // Captura o código para proteção contra a remoção indevida do veículo conveio
                EditText codigoProtecao = new EditText(activity);
                codigoProtecao.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                dialogBuilder.setView(codigoProtecao);
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                // Define as opções a serem exibidas ao usuário
                dialogBuilder.setPositiveButton("Sim", new VehicleDeleteConfirmListener(ConvenioPaymentAdapter.this, codigoProtecao, carroRegistro));
                dialogBuilder.setNegativeButton("Não", new EmptyClickListener());
                // Unlike the payment dialog this one stays cancelable, so Back or an outside tap
                // dismisses it with nothing deleted.
                dialogBuilder.show();
            }
        });

        // Vincula o objeto <code>ViewHolder</code> com a view que representa cada veículo da lista
        convertView.setTag(viewHolder);

        // Retorna a view que representa cada veículo da lista
        return convertView;
    }

    // Exibe ao usuário a caixa de diálogo que solicita a impressão da segunda via adicional do recibo de pagamento
    public static void showSecondCopyDialog(ConvenioPaymentAdapter adaptador, boolean imprimir) {
        // Replaces the adapter's shared dialogBuilder; imprimir is passed unchanged to
        // SecondCopyPrintListener, and "Não" does nothing.
        adaptador.dialogBuilder = new AlertDialog.Builder(adaptador.activity);
        // Define o título da caixa de diálogo
        adaptador.dialogBuilder.setTitle("Imprimir 2ª via");
        // Define o conteúdo da caixa de diálogo
        adaptador.dialogBuilder.setMessage("Deseja imprimir a 2ª do recibo de saída?");
        // Seta o ícone padrão de alerta
        adaptador.dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        // Define as opções a serem exibidas ao usuário
        adaptador.dialogBuilder.setPositiveButton("Sim", new SecondCopyPrintListener(adaptador, imprimir));
        adaptador.dialogBuilder.setNegativeButton("Não", new EmptyClickListener());
        adaptador.dialogBuilder.show();
    }

    /**
     * Builds the receipt text and, when enabled, the PDF in a single pass over the order, then
     * hands the text to WhatsApp.
     */
    public final void printReceipt(CarroDTO carroRegistro) {
        // Continues only when pdfEnabled, or when whatsAppEnabled and the phone is non-empty; in
        // every other case it returns with no output.
        if (carroRegistro.getCelularCliente() != null || AppSettings.gerarPdf) {
            if (!AppSettings.whatsappHabilitado || carroRegistro.getCelularCliente() == null || carroRegistro.getCelularCliente().isEmpty()) {
                if(!AppSettings.gerarPdf) {
                    return;
                }
            }

            // Define o padrão BR para facilitar na formatação da moeda brasileira
            Locale localeBR = new Locale("pt", "BR");

            try {
                // Cria o gerador de PDF para impressão do recibo
                if(AppSettings.gerarPdf) {
                    // A new builder is created on each call and replaces the previous pdfReceipt.
                    pdfReceipt = new PdfReportBuilder(activity);
                    pdfReceipt.buildFileName(carroRegistro.getNomeCliente(),
                            carroRegistro.getPlaca(),
                            carroRegistro.getNumero(),
                            "Comprovante");

                    pdfReceipt.openOutputFile("Comprovantes", true);

                    pdfReceipt.addHeader(true);
                }


                // Monta o texto da mensagem a ser enviada ao cliente via WhatsApp
                String celularCliente = "55" + carroRegistro.getCelularCliente();
                // celularCliente above prefixes Brazil's calling code 55 to the stored phone; a
                // null phone would give "55null", but it is only sent when the phone is non-empty.
                StringBuilder message = new StringBuilder();

                // Garante que o valor de convenio não seja null
                String convenio = carroRegistro.getConvenio();
                if (convenio == null) {
                    convenio = "";
                }

                // Text between asterisks shows as bold in WhatsApp.
                message.append("*- Comprovante de serviço -*\n");

                if(AppSettings.gerarPdf) {
                    pdfReceipt.addEmptyLine();
                    pdfReceipt.addParagraph("Comprovante de serviço", 1, pdfReceipt.headerFont);
                    pdfReceipt.addEmptyLine();
                }

                // Parsed once; the message and the PDF both format this same entry date.
                Date date = DateUtils.parseDate(carroRegistro.getDataEntrada());

                // Client name and order number go into the message only; the PDF receives them
                // through buildFileName.
                if (carroRegistro.getNomeCliente() != null && !carroRegistro.getNomeCliente().isEmpty()) {
                    message.append("\nNome: ");
                    message.append(carroRegistro.getNomeCliente());


                }
                message.append("\nPlaca: ");
                message.append(carroRegistro.getPlaca());

                if (AppSettings.showModel && carroRegistro.getModelo() != null && !carroRegistro.getModelo().isEmpty()) {
                    message.append("\nModelo: ");
                    message.append(carroRegistro.getModelo());


                }
                message.append("\nNúmero: ");
                message.append(carroRegistro.getNumero());
                message.append("\nData entrada: ");
                message.append(DateUtils.formatDate("dd/MM/yyyy - HH:mm:ss", date));
                message.append("\nData saída: ");
                message.append(carroRegistro.getDataSaida());
                message.append("\nPermanência: ");
                message.append(carroRegistro.getPermanencia());

                if (AppSettings.showManufactureYear && carroRegistro.getAnoFabricacaoModelo() != null && !carroRegistro.getAnoFabricacaoModelo().isEmpty()) {
                    message.append("\nAno fabricação/Ano modelo: ");
                    message.append(carroRegistro.getAnoFabricacaoModelo());

                }

                if (AppSettings.showMileage && carroRegistro.getQuilometragem() != null && !carroRegistro.getQuilometragem().isEmpty()) {
                    message.append("\nQuilometragem: ");
                    message.append(carroRegistro.getQuilometragem());

                }



                if(AppSettings.gerarPdf) {
                    pdfReceipt.addLabeledLine("Placa:", pdfReceipt.labelFont, carroRegistro.getPlaca(), pdfReceipt.valueFont);

                    if (AppSettings.showModel && carroRegistro.getModelo() != null && !carroRegistro.getModelo().isEmpty()) {
                        pdfReceipt.addLabeledLine("Modelo:", pdfReceipt.labelFont, carroRegistro.getModelo(), pdfReceipt.valueFont);
                    }

                    pdfReceipt.addLabeledLine("Data entrada:", pdfReceipt.labelFont, DateUtils.formatDate("dd/MM/yyyy - HH:mm:ss", date), pdfReceipt.valueFont);
                    pdfReceipt.addLabeledLine("Data saída:", pdfReceipt.labelFont, carroRegistro.getDataSaida(), pdfReceipt.valueFont);
                    pdfReceipt.addLabeledLine("Permanência:", pdfReceipt.labelFont, carroRegistro.getPermanencia(), pdfReceipt.valueFont);

                    // The PDF lists year and mileage whenever they are present, without the
                    // showYearOfManufacture and showMileage switches that gate the message.
                    if (carroRegistro.getAnoFabricacaoModelo() != null && !carroRegistro.getAnoFabricacaoModelo().isEmpty()) {
                        pdfReceipt.addLabeledLine("Ano fabricação/Ano modelo:", pdfReceipt.labelFont, carroRegistro.getAnoFabricacaoModelo(), pdfReceipt.valueFont);
                    }

                    if (carroRegistro.getQuilometragem() != null && !carroRegistro.getQuilometragem().isEmpty()) {
                        pdfReceipt.addLabeledLine("Quilometragem:", pdfReceipt.labelFont, carroRegistro.getQuilometragem(), pdfReceipt.valueFont);
                    }
                }

                // Payment form appears only for orders with no convênio; convênio orders omit it
                // from both outputs.
                if (convenio.isEmpty()) {
                    if (carroRegistro.getFormaPagamento() != null) {
                        message.append("\nForma de pagamento: ");
                        message.append(carroRegistro.getFormaPagamento());

                        if(AppSettings.gerarPdf) {
                            pdfReceipt.addLabeledLine("Forma de pagamento:", pdfReceipt.labelFont, carroRegistro.getFormaPagamento(), pdfReceipt.valueFont);
                        }
                    }
                }

                if (carroRegistro.getObservacoes() != null && !carroRegistro.getObservacoes().isEmpty()) {
                    if (AppSettings.gerarPdf) {
                        pdfReceipt.addEmptyLine();
                        pdfReceipt.addParagraph("Observações", 0, pdfReceipt.tableValueFont);
                        pdfReceipt.addParagraph(carroRegistro.getObservacoes(), 0, pdfReceipt.valueFont);
                        pdfReceipt.addEmptyLine();
                    }

                    message.append("\n\nObservações: ");
                    message.append(carroRegistro.getObservacoes());
                    message.append("\n");
                }

                message.append("\n========================");

                message.append("\nServiço(s) realizado(s): ");
                message.append("\n");
                message.append(carroRegistro.getServicos());
                message.append("\n------------------------");
                message.append("\nTotal em serviços: R$ ");
                message.append(String.format(localeBR, "%.2f", carroRegistro.getValorEmServicos()));

                if(AppSettings.gerarPdf) {
                    pdfReceipt.addEmptyLine();
                    pdfReceipt.addLabeledLine("Serviço(s) realizado(s)", pdfReceipt.labelFont, "Valor R$", pdfReceipt.labelFont);
                    pdfReceipt.addEmptyLine();
                    pdfReceipt.addLabeledLine(carroRegistro.getServicos(), pdfReceipt.tableValueFont, String.format(localeBR, "%.2f", carroRegistro.getValorEmServicos()), pdfReceipt.valueFont);
                }

                if (carroRegistro.getProdutosSelecionados() != null && !carroRegistro.getProdutosSelecionados().isEmpty()) {
                    message.append("\n========================");

                    message.append("\nProduto(s) comprado(s): ");
                    message.append("\n");
                    message.append(carroRegistro.getProdutosSelecionados());
                    message.append("\n------------------------");
                    message.append("\nTotal em produtos: R$ ");
                    message.append(String.format(localeBR, "%.2f", carroRegistro.getValorEmProdutos()));

                    if(AppSettings.gerarPdf) {
                        pdfReceipt.addEmptyLine();
                        pdfReceipt.addLabeledLine("Produto(s) comprado(s)", pdfReceipt.labelFont, "Valor R$", pdfReceipt.labelFont);
                        pdfReceipt.addEmptyLine();
                        pdfReceipt.addLabeledLine(carroRegistro.getProdutosSelecionados(), pdfReceipt.tableValueFont, String.format(localeBR, "%.2f", carroRegistro.getValorEmProdutos()), pdfReceipt.valueFont);
                    }

                }
                message.append("\n========================");

                message.append("\nTotal: R$ ");
                // Sum of the two parts, e.g. services 120.00 plus products 30.00 prints "150,00",
                // using a comma under pt-BR.
                message.append(String.format(localeBR, "%.2f", carroRegistro.getValorEmServicos() + carroRegistro.getValorEmProdutos()));

                if(AppSettings.gerarPdf) {
                    pdfReceipt.addEmptyLine();
                    pdfReceipt.addLabeledLine("Total", pdfReceipt.totalFont, "R$ " + String.format(localeBR, "%.2f", carroRegistro.getValorEmServicos() + carroRegistro.getValorEmProdutos()), pdfReceipt.totalBoldFont);
                }
                // Shown only for a positive discount. The final value uses getValorTotal, not the
                // sum above: valorTotal 150.00 with desconto 20.00 gives "R$ 130,00", the same
                // figure as the row's valor field.
                if (carroRegistro.getDesconto() > 0) {
                    message.append("\nDesconto: R$ -");
                    message.append(String.format(localeBR, "%.2f", carroRegistro.getDesconto()));
                    message.append("\nValor final: R$ ");
                    message.append(String.format(localeBR, "%.2f", carroRegistro.getValorTotal() - carroRegistro.getDesconto()));

                    if(AppSettings.gerarPdf) {
                        pdfReceipt.addLabeledLine("Desconto", pdfReceipt.tableValueFont, "R$ -" + String.format(localeBR, "%.2f", carroRegistro.getDesconto()), pdfReceipt.valueFont);

                        pdfReceipt.addEmptyLine();
                        pdfReceipt.addLabeledLine("Valor final", pdfReceipt.totalFont, "R$ " + String.format(localeBR, "%.2f", carroRegistro.getValorTotal() - carroRegistro.getDesconto()), pdfReceipt.totalBoldFont);
                    }
                }
                if(AppSettings.gerarPdf) {

                    if (AppSettings.imprimirAssinatura) {
                        pdfReceipt.addEmptyLine();
                        pdfReceipt.addWhiteSpacer();

                        pdfReceipt.addParagraph("________________________________________", 1, pdfReceipt.smallFont);
                        pdfReceipt.addParagraph("Assinatura do cliente", 1, pdfReceipt.smallFont);
                    }

                    pdfReceipt.addEmptyLine();
                    // The PDF is closed and announced before the message is finished, so a
                    // WhatsApp failure later does not affect the saved file.
                    pdfReceipt.closeDocument(true);
                    Toast.makeText(activity, "PDF gerado", Toast.LENGTH_SHORT).show();
                }
                message.append("\n\nVolte sempre!\n");

                // Exibe o nome da oficina para o cliente
                if (AppSettings.establishmentName != null) {
                    message.append("*");
                    message.append(AppSettings.establishmentName);
                    message.append("*");
                }

                // Exibe o endereço do estabelecimento para o cliente
                if (AppSettings.showHeaderText && AppSettings.headerText != null) {
                    message.append("\n");
                    message.append(AppSettings.headerText);
                }

                // Exibe o CPNJ do estabelecimento para o cliente
                if (AppSettings.showCnpj && AppSettings.cnpj != null) {
                    message.append("\nCNPJ: ");
                    message.append(AppSettings.cnpj);

                }


                // Envia a mensagem ao cliente se a opção estiver presente nas configurações e possuir número de celular válido
                if (AppSettings.whatsappHabilitado && carroRegistro.getCelularCliente() != null && !carroRegistro.getCelularCliente().isEmpty()) {

                    //Abre o WhatsApp com a mensagem preenchida
                    boolean enviado = WhatsAppSender.sendMessage(celularCliente, message.toString(), activity);

                    // A failed send only shows a toast; the PDF, if any, is already written.
                    if (enviado) {

                        Toast.makeText(activity, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();

                    } else {
                        // Exibe mensagem ao usuário informando que houve problema ao enviar a mensagem

                        Toast.makeText(activity, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();

                    }

                }

            } catch (DocumentException | IOException e) {
                // The PDF is closed and the user is told. Everything after the failing call is
                // skipped, including the "PDF gerado" toast and the WhatsApp send.
                e.printStackTrace();
                if (AppSettings.gerarPdf && pdfReceipt != null) {
                    pdfReceipt.closeAfterError();
                }
                Toast.makeText(activity, "Problema ao gerar comprovante", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * The views of one row of the list.
     */
    public static final class ViewHolder {
        public TextView numero, placa, modelo, servico, entrada, saida, valor, quilometragem;
        public ImageView corCarro, btPagamento, ivImprimir, ivRemover;
    }

}
