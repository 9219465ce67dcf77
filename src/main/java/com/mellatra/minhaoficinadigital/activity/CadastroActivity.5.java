package com.mellatra.minhaoficinadigital.activity;

import static app.settings.AppSettings.AUTO_SEND_WHATSAPP;
import static app.settings.AppSettings.CONTROL_TIME_FUNCTION;
import static app.settings.AppSettings.GOODBYE_MESSAGE;
import static app.settings.AppSettings.KM_FUNCTION;
import static app.settings.AppSettings.LEAD_FINAL;
import static app.settings.AppSettings.MAIN_SWITCH;
import static app.settings.AppSettings.PHOTO_FUNCTION;
import static app.settings.AppSettings.PRISMA_FUNCTION;
import static app.settings.AppSettings.QUICK_BUDGET;
import static app.settings.AppSettings.SHOW_MODELO;
import static app.settings.AppSettings.SHOW_QUILOMETRAGEM;
import static app.settings.AppSettings.YEAR_FAB_MODEL_FUNCTION;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import binding.FormBinding;
import app.config.AppUtils;
import app.config.ColorItem;
import app.config.PdfReportBuilder;
import app.carro.dto.CarroDTO;
import app.carro.dto.ProdutoImprimir;
import app.carro.dto.ServiceItem;
import e.f_2;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import app.model.CarRecord;
import app.qr.QrCodeFactory;
import app.format.DateUtils;
import app.format.PromotionConfig;
import app.format.WhatsAppSender;
import x8.k_2;

public class CadastroActivity extends f_2 {


    public FormBinding binding;

    public ProgressDialog progressDialog;

    public ColorItem cadastroService;
    /**
     * Replaced on each sendReceipt call while MAIN_SWITCH is on.
     */
    public PdfReportBuilder pdfBuilder;

    /**
     * Read only for the promotion count, through getNumeroAcessos; null counts as zero previous
     * visits.
     */
    public CarRecord carroDto2;

    /**
     * Source of every printed and sent field. Its name, phone, services and, with SHOW_MODELO,
     * model are read without null checks.
     */
    public CarRecord clienteDto;

    /**
     * When true, the entry receipt is neither built nor sent.
     */
    public boolean editarOrcamento = false;


    public ImageView photoView1;

    public ImageView photoShowView;


    public String avariasSelecionadas;


    /**
     * Selects the scheduling receipt over the entry receipt.
     */
    public boolean agendarCliente;

    public String agendamentoTime;

    public ImageView indicadorFotoDois, indicadorFotoTres;



    /**
     * A non-null value turns on the photo section of the entry PDF. The arrays below are passed
     * along with it, null or not.
     */
    public byte[] fotoAvaria2Bytes;
    public byte[] fotoAvaria3Bytes;

    public byte[] fotoAvaria4Bytes;

    public byte[] fotoAvaria5Bytes;

    public byte[] fotoAvaria6Bytes;

    public byte[] fotoAvariaExtraBytes;



    /**
     * A true active2 skips the entry receipt, the same as editarOrcamento.
     */
    public boolean active, active2;



    public boolean emPromocao = false;

    public CarroDTO carroAgendar;

    public ArrayAdapter<CharSequence> spinnerAdapter;

    /**
     * Items without a valor are rewritten in place by sendReceipt, which stores the parsed value
     * and strips the tag from the name.
     */
    public ArrayList<ServiceItem> serviceItems;

    public ArrayList<ProdutoImprimir> productItems;



    // Monta o PDF e a mensagem do WhatsApp da entrada ou do agendamento
    public final boolean sendReceipt() {

        // Returns true only when the text went straight to WhatsAppSender and it reported success,
        // which can only happen with MAIN_SWITCH off. When the PDF viewer is opened instead, when
        // no branch runs, or when an exception is caught, the result stays false.
        boolean okEnvio = false;

        try {

            // A new builder is created only under MAIN_SWITCH, so every pdfBuilder call below sits
            // behind the same flag. With the flag off, the field keeps whatever it held before.
            if (MAIN_SWITCH) {

                // tratar informações PDF Report Builder
                this.pdfBuilder = new PdfReportBuilder(this);

                // Called before the branches below read serviceItems and productItems.
                loadServicePrices();

                if(clienteDto.getProdutosSelecionados() != null && !clienteDto.getProdutosSelecionados().isEmpty()) {

                    loadSelectedProducts();

                }

            }


        // Because && binds tighter than ||, this reads as agendarCliente && (name and phone filled
        // || MAIN_SWITCH). The scheduling branch runs only when agendarCliente is set, and then
        // either a contact or the PDF switch is enough. getNomeCliente and getCelularCliente must
        // be non-null, since isEmpty is called on them without a null test.
        if(this.agendarCliente && (!clienteDto.getNomeCliente().isEmpty() && !clienteDto.getCelularCliente().isEmpty()) || (this.agendarCliente && MAIN_SWITCH)) {


                StringBuilder sb = new StringBuilder();
                Locale meuLocal = new Locale("pt", "BR");

                // The stored celular gets "55" in front, e.g. "11987654321" becomes
                // "5511987654321", so celular is expected without that prefix.
                String phone = "55"+clienteDto.getCelularCliente();

                // The asterisks around the name make it bold in WhatsApp.
                sb.append("Olá, *");

                sb.append(clienteDto.getNomeCliente());

                sb.append("*! Tudo bem?");

                sb.append("\n\n");

                sb.append("O atendimento ao seu veículo de placa ");

                sb.append(clienteDto.getPlaca());

                sb.append(" está agendado para o dia ");

                sb.append( DateUtils.format("dd/MM", clienteDto.getHoraEntrada()));

                sb.append(" às ");

                sb.append( DateUtils.format("HH:mm", clienteDto.getHoraEntrada()));

                sb.append("hs.");


                if(MAIN_SWITCH) {

                    // The file name is set before openOutputFile and the header, and all content
                    // is added after. Scheduling passes "Agendamentos" and "Agendamento" here,
                    // while entries pass "Tickets de entrada" and "Ordem de servico".
                    pdfBuilder.buildFileName(clienteDto.getNomeCliente(), clienteDto.getPlaca(), clienteDto.getId(), "Agendamento");
                    pdfBuilder.openOutputFile("Agendamentos", true);

                    pdfBuilder.addHeader(true);

                    //Single line separator

                    pdfBuilder.addDarkSeparator();

                    // alinhamento: 0 = esquerda, 1 = centro
                    pdfBuilder.addParagraph("Agendamento de veículo", 1, pdfBuilder.headerFont);

                    pdfBuilder.addDarkSeparator();

                    pdfBuilder.addEntryInfo(clienteDto);

                    //Single line separator

                    pdfBuilder.addDarkSeparator();


                    // Avarias, defeito and observações each appear in the PDF only when non-null
                    // and non-empty. The message adds the same fields further below.
                    if(clienteDto.getAvarias() != null && !clienteDto.getAvarias().isEmpty()) {

                        pdfBuilder.addParagraph("Avarias", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(clienteDto.getAvarias(), 0, pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();

                    }


                    if(clienteDto.getDefeito() != null && !clienteDto.getDefeito().isEmpty()) {

                        pdfBuilder.addParagraph("Defeito", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(clienteDto.getDefeito(), 0, pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();

                    }


                    if(clienteDto.getObservacoes() != null && !clienteDto.getObservacoes().isEmpty()) {

                        pdfBuilder.addParagraph("Observações", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(clienteDto.getObservacoes(), 0, pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();
                    }

                }

                // retirar os valores embutidos entre << e >>

                String firstName = "";

                if (clienteDto.getServicos().contains("<<")) {


                    // Removes every tag of the form <<digits.digits>>, e.g. "Troca de
                    // óleo<<80.00>>, Alinhamento<<45.50>>" becomes "Troca de óleo, Alinhamento". A
                    // tag without a decimal point is left in the text. getServicos must be
                    // non-null here.
                    firstName = clienteDto.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", "");


                } else {

                    firstName = clienteDto.getServicos();

                }


                sb.append("\n\nServiço(s) solicitado(s): ");

                sb.append(firstName);

                sb.append(".");

                sb.append("\nValor em serviços: R$ ");

                // pt-BR formatting with "%.2f" uses a comma and no grouping, e.g. 1234.5 prints
                // "1234,50".
                sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos()));

                // Same text as the message value, kept for the "Total em serviços" line, which
                // only the detailed product table prints.
                String servicosPDF = String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos());

                if (MAIN_SWITCH) {

                    // A null or empty serviceItems falls back to the cleaned servicos text and one
                    // total. Otherwise each item gets its own line.
                    if (serviceItems == null || serviceItems.isEmpty()) { //ServiceItems

                        pdfBuilder.addParagraph("Serviço(s) solicitado(s)", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(firstName, 0, pdfBuilder.tableValueFont);

                        pdfBuilder.addDarkSeparator();

                        pdfBuilder.addLabeledLine("Valor em serviço(s)", pdfBuilder.tableHeaderFont,
                                String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos()), pdfBuilder.tableValueFont);

                        pdfBuilder.addDarkSeparator();

                    } else if (MAIN_SWITCH) {

                        pdfBuilder.addLabeledLine("Nome do serviço", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                        pdfBuilder.addDarkSeparator();

                        for (ServiceItem servico : serviceItems) {

                            // sem valor: o valor vem no nome, entre << e >>

                            if (servico.getValor() == null) {

                                // Items without a valor carry it in the name, e.g.
                                // "Alinhamento<<45.5>>". Cutting from the first "<<" and dropping
                                // it leaves "45.5>>", the cut at ">>" gives "45.5", and setValor
                                // stores "45,50" in pt-BR. Such a name must contain both "<<" and
                                // ">>", or substring throws StringIndexOutOfBoundsException. The
                                // text between them must parse as a double, or
                                // NumberFormatException leaves this method, since the catch below
                                // handles neither.
                                String rS = servico.getNome().substring(servico.getNome().indexOf("<<")).replace("<<", "");

                                int posicaoPlus = rS.indexOf(">>");

                                String newValor = rS.substring(0, posicaoPlus);

                                servico.setValor(String.format(meuLocal, "%.2f", Double.parseDouble(newValor)));

                                // The item is changed in place, so on a later call its valor is no
                                // longer null and the name is not parsed again. Only tags with a
                                // dot, such as "<<45.5>>", are removed; "<<45>>" stays in the
                                // name.
                                servico.setNome(servico.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));

                            }

                            if (MAIN_SWITCH) {

                                pdfBuilder.addLabeledLine(servico.getNome(), pdfBuilder.tableHeaderFont, servico.getValor(), pdfBuilder.tableValueFont);

                                if (servico.getDescricao() != null && !servico.getDescricao().isEmpty()) {

                                    pdfBuilder.addParagraph(servico.getDescricao(), 0, pdfBuilder.tableSmallFont);

                                }

                            }
                        }

                        pdfBuilder.addDarkSeparator();

                    }
                }



                // The message always lists products from the produtosSelecionados text, while the
                // PDF may use productItems instead.
                if(clienteDto.getProdutosSelecionados() != null && !clienteDto.getProdutosSelecionados().isEmpty()) {

                    sb.append("\n\nProdutos(s) solicitado(s): ");

                    sb.append(clienteDto.getProdutosSelecionados());

                    sb.append(".");

                    sb.append("\nValor em produtos: R$ ");

                    sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorEmProdutos()));

                }

                String produtosPDF = String.format(meuLocal, "%.2f", clienteDto.getValorEmProdutos());

                // The product table, with subtotals for services and products, is used only when
                // productItems has entries. Otherwise the PDF falls back to the
                // produtosSelecionados text, and prints nothing for products when that is empty
                // too.
                if (productItems != null && !productItems.isEmpty() && MAIN_SWITCH) {


                    pdfBuilder.addLabeledLine("Total em serviços", pdfBuilder.labelFont, servicosPDF, pdfBuilder.valueFont);


                    pdfBuilder.addDarkSeparator();

                    pdfBuilder.addLabeledLine("Nome do produto", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                    pdfBuilder.addDarkSeparator();



                    for (ProdutoImprimir produto : productItems) {

                        pdfBuilder.addLabeledLine(produto.getNome(), pdfBuilder.tableHeaderFont, produto.getTotal(), pdfBuilder.tableValueFont);
                        // Quantity and unit value as the item holds them; the line above carries
                        // the item total.
                        pdfBuilder.addParagraph("Quantidade: " + produto.getQuantidade() + " * " + produto.getValor(), 0, pdfBuilder.tableSmallFont);

                    }


                    pdfBuilder.addDarkSeparator();


                    pdfBuilder.addLabeledLine("Total em produtos", pdfBuilder.labelFont, produtosPDF, pdfBuilder.valueFont);


                    pdfBuilder.addDarkSeparator();


                } else if (MAIN_SWITCH) {

                    if (clienteDto.getProdutosSelecionados() != null && !clienteDto.getProdutosSelecionados().isEmpty()) {

                        pdfBuilder.addParagraph("Produto(s) solicitado(s)", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(clienteDto.getProdutosSelecionados(), 0, pdfBuilder.tableValueFont);

                        pdfBuilder.addDarkSeparator();

                        pdfBuilder.addLabeledLine("Valor em produto(s)", pdfBuilder.tableHeaderFont,
                               String.format(meuLocal, "%.2f", clienteDto.getValorEmProdutos()), pdfBuilder.tableValueFont);

                        pdfBuilder.addDarkSeparator();

                    }

                }

                // add KM
                if (KM_FUNCTION && (clienteDto.getValorKmPercorridos() > 0 || clienteDto.getKmPercorridos() > 0)) {

                    sb.append("\n\nKm percorridos: ");

                    sb.append(clienteDto.getKmPercorridos());

                    sb.append("\n");

                    sb.append("Valor km percorridos: R$ ");

                    sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorKmPercorridos()));

                    if (MAIN_SWITCH) {

                        pdfBuilder.addLabeledLine("Quilômetros percorridos", pdfBuilder.labelFont, clienteDto.getKmPercorridos() + "", pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor quilômetros percorridos", pdfBuilder.tableHeaderFont, "R$ " + String.format(meuLocal, "%.2f", clienteDto.getValorKmPercorridos()), pdfBuilder.valueFont);

                        pdfBuilder.addDarkSeparator();

                    }

                }


                //add tempo
                if (CONTROL_TIME_FUNCTION && (clienteDto.getValorHorasTrabalhadas() > 0 || clienteDto.getHorasTrabalhadas() > 0)) {

                    sb.append("\n\nHoras trabalhadas: ");

                    sb.append(clienteDto.getHorasTrabalhadas());

                    sb.append("\n");

                    sb.append("Valor hs trabalhadas: R$ ");

                    sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorHorasTrabalhadas()));

                    if (MAIN_SWITCH) {


                        pdfBuilder.addLabeledLine("Horas trabalhadas", pdfBuilder.labelFont, clienteDto.getHorasTrabalhadas() + "", pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor horas trabalhadas", pdfBuilder.tableHeaderFont, "R$ " + String.format(meuLocal, "%.2f", clienteDto.getValorHorasTrabalhadas()), pdfBuilder.valueFont);

                        pdfBuilder.addDarkSeparator();

                    }

                }



                // The message shows a total only when something besides services was charged;
                // otherwise the services value already stands for it. The PDF always prints the
                // total. Example: 100 + 50 + 20 + 30 gives "Total: R$ 200,00".
                if (clienteDto.getValorEmProdutos() > 0 || clienteDto.getValorKmPercorridos() > 0 || clienteDto.getValorHorasTrabalhadas() > 0) {


                    sb.append("\n\nTotal: R$ ");

                    sb.append(String.format(meuLocal, "%.2f",

                            clienteDto.getValorEmServicos() +
                                    clienteDto.getValorEmProdutos() + clienteDto.getValorKmPercorridos() + clienteDto.getValorHorasTrabalhadas()));

                }


                if (MAIN_SWITCH) {

                    pdfBuilder.addLabeledLine("Total", pdfBuilder.totalFont, "R$ " + String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos() +
                            clienteDto.getValorEmProdutos() + clienteDto.getValorKmPercorridos() + clienteDto.getValorHorasTrabalhadas()), pdfBuilder.tableValueFont);

                    pdfBuilder.addDarkSeparator();

                }


                // getModelo must be non-null while SHOW_MODELO is on. Either way, the id closes
                // this block as "Código".
                if (SHOW_MODELO && !clienteDto.getModelo().isEmpty()) {

                    sb.append("\n\nModelo: ");

                    sb.append(clienteDto.getModelo());

                    sb.append("\n");

                    sb.append("Código: ");

                    sb.append(clienteDto.getId());

                } else {


                    sb.append("\n\nCódigo: ");

                    sb.append(clienteDto.getId());


                }


                if (PRISMA_FUNCTION && clienteDto.getPrisma() != null && !clienteDto.getPrisma().isEmpty()) {

                    sb.append("\n");

                    sb.append("Prisma: ");

                    sb.append(clienteDto.getPrisma());

                }


                if (PHOTO_FUNCTION && clienteDto.getFotosAvarias() != null && !clienteDto.getFotosAvarias().isEmpty()) {

                    // The count decides: zero adds nothing even when the photo field is non-empty.
                    int qtdeFotos = AppUtils.countPhotos(clienteDto.getFotosAvarias());

                    if (qtdeFotos > 0) {
                        sb.append("\n");
                        sb.append("Foto(s) registrada(s): ");
                        sb.append(qtdeFotos);
                    }

                }


                if (YEAR_FAB_MODEL_FUNCTION && clienteDto.getAnoFabricacaoModelo() != null && !clienteDto.getAnoFabricacaoModelo().isEmpty()) {

                    sb.append("\n");
                    sb.append("Ano fabricação/Ano modelo: ");
                    sb.append(clienteDto.getAnoFabricacaoModelo());

                }

                if (SHOW_QUILOMETRAGEM && clienteDto.getQuilometragem() != null && !clienteDto.getQuilometragem().isEmpty()) {

                    sb.append("\n");
                    sb.append("Quilometragem: ");
                    sb.append(clienteDto.getQuilometragem());

                }


                if (clienteDto.getAvarias() != null && !clienteDto.getAvarias().isEmpty()) {

                    sb.append("\n");

                    sb.append("Avaria(s): ");

                    sb.append(clienteDto.getAvarias());

                }


                if (clienteDto.getDefeito() != null && !clienteDto.getDefeito().isEmpty()) {

                    sb.append("\n");

                    sb.append("Defeito: ");

                    sb.append(clienteDto.getDefeito());

                }


                if (clienteDto.getObservacoes() != null && !clienteDto.getObservacoes().isEmpty()) {

                    sb.append("\n");

                    sb.append("Observações: ");

                    sb.append(clienteDto.getObservacoes());

                }


                // LEAD_FINAL must be non-null.
                if (!LEAD_FINAL.isEmpty()) {

                    sb.append("\n\n");
                    sb.append(LEAD_FINAL);

                    if (MAIN_SWITCH) {

                        pdfBuilder.addParagraph(LEAD_FINAL, 0, pdfBuilder.smallFont);
                        pdfBuilder.addDarkSeparator();

                    }


                }


                sb.append("\n\n");

                sb.append("Obrigado!");

                sb.append("\n*");

                sb.append(GOODBYE_MESSAGE);

                sb.append("*");


                // Abrir Pdf

                if (this.agendarCliente && !clienteDto.getNomeCliente().isEmpty() && !clienteDto.getCelularCliente().isEmpty()) {


                    if (MAIN_SWITCH) {

                        // The document is closed before its path goes to PdfViewerActivity, so the
                        // viewer receives a finished file. With a contact, the viewer also gets
                        // the WhatsApp text and the phone.
                        pdfBuilder.closeDocument(true);

                        Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                        intent.putExtra("file", pdfBuilder.getFilePath());
                        intent.putExtra("mensagem", sb.toString());
                        intent.putExtra("telefone", phone);
                        intent.putExtra("tipoEntrada", "Agendamento");

                        startActivity(intent);

                    } else {

                        okEnvio =  WhatsAppSender.send(phone, sb.toString(), CadastroActivity.this);

                        if (okEnvio) {

                            Toast.makeText(CadastroActivity.this, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();

                        } else {

                            Toast.makeText(CadastroActivity.this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();

                        }

                    }


                } else {

                    // Without a name or phone, only the PDF is shown, with empty message and phone
                    // extras. With MAIN_SWITCH also off, the built text is dropped and nothing
                    // opens.
                    if (MAIN_SWITCH) {

                        pdfBuilder.closeDocument(true);

                        Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                        intent.putExtra("file", pdfBuilder.getFilePath());
                        intent.putExtra("mensagem", "");
                        intent.putExtra("telefone", "");
                        intent.putExtra("tipoEntrada", "Agendamento");

                        startActivity(intent);

                    }

                }

        }else if ((AUTO_SEND_WHATSAPP && !active2 && !editarOrcamento && !clienteDto.getNomeCliente().isEmpty() && !clienteDto.getCelularCliente().isEmpty()) || (!active2 && !editarOrcamento && MAIN_SWITCH)) {

            StringBuilder sb = new StringBuilder();

            Locale meuLocal = new Locale("pt","BR");

            // The QR code is generated and saved for every entry, even with MAIN_SWITCH off, when
            // it is not added to any PDF.
            Bitmap qrCode = QrCodeFactory.createQrCode(clienteDto.getId(), clienteDto.getPlaca());

            AppUtils.saveQrCode(qrCode, clienteDto.getId(), clienteDto.getPlaca(), CadastroActivity.this);

            if (MAIN_SWITCH) {

                pdfBuilder.buildFileName(clienteDto.getNomeCliente(), clienteDto.getPlaca(), clienteDto.getId(), "Ordem de servico");
                pdfBuilder.openOutputFile("Tickets de entrada", true);

                pdfBuilder.addHeader(true);

                pdfBuilder.addDarkSeparator();

                pdfBuilder.addParagraph("Ordem de serviço", 1, pdfBuilder.headerFont);

                pdfBuilder.addDarkSeparator();

                pdfBuilder.addImage(qrCode);

                pdfBuilder.addEntryInfo(clienteDto);

                pdfBuilder.addDarkSeparator();


                // The photo section depends only on fotoAvaria2Bytes. The other five arrays are
                // passed as they are and may be null.
                if (fotoAvaria2Bytes != null) {

                    pdfBuilder.addParagraph("Imagens", 1, pdfBuilder.labelFont);
                    pdfBuilder.addPhotos(fotoAvaria2Bytes, fotoAvaria3Bytes, fotoAvaria4Bytes, fotoAvaria5Bytes, fotoAvaria6Bytes, fotoAvariaExtraBytes);
                    pdfBuilder.addDarkSeparator();

                }


                if(clienteDto.getAvarias() != null && !clienteDto.getAvarias().isEmpty()) {

                    pdfBuilder.addParagraph("Avarias", 0, pdfBuilder.tableHeaderFont);
                    pdfBuilder.addParagraph(clienteDto.getAvarias(), 0, pdfBuilder.tableValueFont);
                    pdfBuilder.addDarkSeparator();

                }


                if(clienteDto.getDefeito() != null && !clienteDto.getDefeito().isEmpty()) {

                    pdfBuilder.addParagraph("Defeito", 0, pdfBuilder.tableHeaderFont);
                    pdfBuilder.addParagraph(clienteDto.getDefeito(), 0, pdfBuilder.tableValueFont);
                    pdfBuilder.addDarkSeparator();

                }


                if(clienteDto.getObservacoes() != null && !clienteDto.getObservacoes().isEmpty()) {

                    pdfBuilder.addParagraph("Observações", 0, pdfBuilder.tableHeaderFont);
                    pdfBuilder.addParagraph(clienteDto.getObservacoes(), 0, pdfBuilder.tableValueFont);
                    pdfBuilder.addDarkSeparator();
                }

            }

            // Built the same way as in the scheduling branch.
            String phone = "55"+ clienteDto.getCelularCliente();


            // Receipt

            sb.append("Olá, *");

            sb.append(clienteDto.getNomeCliente());

            sb.append("*! Tudo bem?");

            sb.append("\n\n");

            sb.append("Atendimento ao veículo de placa ");

            sb.append(clienteDto.getPlaca());

            sb.append(" registrado com sucesso.");

            // Only the time is tested for emptiness, yet both date and time are cut with
            // substring(0,5). Each must therefore be non-null with at least five characters: a
            // dd/MM/yyyy date gives dd/MM, and an HH:mm:ss time gives HH:mm.
            if (QUICK_BUDGET && !clienteDto.getHoraPrevisaoEntrega().isEmpty()) {

                sb.append("\n\n");

                sb.append("Previsão de entrega: ");

                sb.append(clienteDto.getDataPrevisaoEntrega().substring(0,5));

                sb.append(" - ");

                sb.append(clienteDto.getHoraPrevisaoEntrega().substring(0,5));

                if (MAIN_SWITCH) {

                    pdfBuilder.addLabeledLine("Previsão de entrega", pdfBuilder.tableHeaderFont,

                                    clienteDto.getDataPrevisaoEntrega().substring(0,5) + " - " +

                            clienteDto.getHoraPrevisaoEntrega().substring(0,5), pdfBuilder.valueFont);

                    pdfBuilder.addDarkSeparator();

                }

            }


            // retirar os valores embutidos entre << e >>

            String firstName = "";

            if (clienteDto.getServicos().contains("<<")) {


                // Same tag removal as in the scheduling branch; a tag without a dot stays in the
                // text.
                firstName = clienteDto.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", "");


            } else {

                firstName = clienteDto.getServicos();

            }


            sb.append("\n\n");

            sb.append("Serviço(s) solicitado(s): ");

            sb.append(firstName);

            sb.append(".");

            sb.append("\n");

            sb.append("Valor em serviços: R$ ");

            sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos()));

            String servicosPDF = String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos());


            if (MAIN_SWITCH) {

                if (serviceItems == null || serviceItems.isEmpty()) {

                    pdfBuilder.addParagraph("Serviço(s) solicitado(s)", 0, pdfBuilder.tableHeaderFont);
                    pdfBuilder.addParagraph(firstName, 0, pdfBuilder.tableValueFont);

                    pdfBuilder.addDarkSeparator();

                    pdfBuilder.addLabeledLine("Valor em serviço(s)", pdfBuilder.tableHeaderFont,
                            String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos()), pdfBuilder.tableValueFont);

                    pdfBuilder.addDarkSeparator();

                } else if (MAIN_SWITCH) {

                    pdfBuilder.addLabeledLine("Nome do serviço", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                    pdfBuilder.addDarkSeparator();

                    for (ServiceItem servico : serviceItems) {

                        // sem valor: o valor vem no nome, entre << e >>

                        if (servico.getValor() == null) {

                            // Same parsing as in the scheduling branch: the name must hold
                            // "<<value>>" with a value Double.parseDouble accepts. The item keeps
                            // the parsed valor and the cleaned name afterwards.
                            String rS = servico.getNome().substring(servico.getNome().indexOf("<<")).replace("<<", "");

                            int posicaoPlus = rS.indexOf(">>");

                            String newValor = rS.substring(0, posicaoPlus);

                            servico.setValor(String.format(meuLocal, "%.2f", Double.parseDouble(newValor)));

                            servico.setNome(servico.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));

                        }

                        if (MAIN_SWITCH) {

                            pdfBuilder.addLabeledLine(servico.getNome(), pdfBuilder.tableHeaderFont, servico.getValor(), pdfBuilder.tableValueFont);

                            if (servico.getDescricao() != null && !servico.getDescricao().isEmpty()) {

                                pdfBuilder.addParagraph(servico.getDescricao(), 0, pdfBuilder.tableSmallFont);

                            }

                        }
                    }

                    pdfBuilder.addDarkSeparator();

                }
            }



            if(clienteDto.getProdutosSelecionados() != null && !clienteDto.getProdutosSelecionados().isEmpty()) {

                sb.append("\n\nProdutos(s) solicitado(s): ");

                sb.append(clienteDto.getProdutosSelecionados());

                sb.append(".");

                sb.append("\nValor em produtos: R$ ");

                sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorEmProdutos()));

            }

            String produtosPDF = String.format(meuLocal, "%.2f", clienteDto.getValorEmProdutos());

            if (productItems != null && !productItems.isEmpty() && MAIN_SWITCH) {


                pdfBuilder.addLabeledLine("Total em serviços", pdfBuilder.labelFont, servicosPDF, pdfBuilder.valueFont);


                pdfBuilder.addDarkSeparator();

                pdfBuilder.addLabeledLine("Nome do produto", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                pdfBuilder.addDarkSeparator();



                for (ProdutoImprimir produto : productItems) {

                    pdfBuilder.addLabeledLine(produto.getNome(), pdfBuilder.tableHeaderFont, produto.getTotal(), pdfBuilder.tableValueFont);
                    pdfBuilder.addParagraph("Quantidade: " + produto.getQuantidade() + " * " + produto.getValor(), 0, pdfBuilder.tableSmallFont);

                }


                pdfBuilder.addDarkSeparator();


                pdfBuilder.addLabeledLine("Total em produtos", pdfBuilder.labelFont, produtosPDF, pdfBuilder.valueFont);


                pdfBuilder.addDarkSeparator();


            } else if (MAIN_SWITCH) {

                if (clienteDto.getProdutosSelecionados() != null && !clienteDto.getProdutosSelecionados().isEmpty()) {

                    pdfBuilder.addParagraph("Produto(s) solicitado(s)", 0, pdfBuilder.tableHeaderFont);
                    pdfBuilder.addParagraph(clienteDto.getProdutosSelecionados(), 0, pdfBuilder.tableValueFont);

                    pdfBuilder.addDarkSeparator();

                    pdfBuilder.addLabeledLine("Valor em produto(s)", pdfBuilder.tableHeaderFont,
                            String.format(meuLocal, "%.2f", clienteDto.getValorEmProdutos()), pdfBuilder.tableValueFont);

                    pdfBuilder.addDarkSeparator();

                }

            }

            // add KM
            if (KM_FUNCTION && (clienteDto.getValorKmPercorridos() > 0 || clienteDto.getKmPercorridos() > 0)) {

                sb.append("\n\nKm percorridos: ");

                sb.append(clienteDto.getKmPercorridos());

                sb.append("\n");

                sb.append("Valor km percorridos: R$ ");

                sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorKmPercorridos()));

                if (MAIN_SWITCH) {

                    pdfBuilder.addLabeledLine("Quilômetros percorridos", pdfBuilder.labelFont, clienteDto.getKmPercorridos() + "", pdfBuilder.valueFont);
                    pdfBuilder.addLabeledLine("Valor quilômetros percorridos", pdfBuilder.tableHeaderFont, "R$ " + String.format(meuLocal, "%.2f", clienteDto.getValorKmPercorridos()), pdfBuilder.valueFont);

                    pdfBuilder.addDarkSeparator();

                }

            }


            //add tempo
            if (CONTROL_TIME_FUNCTION && (clienteDto.getValorHorasTrabalhadas() > 0 || clienteDto.getHorasTrabalhadas() > 0)) {

                sb.append("\n\nHoras trabalhadas: ");

                sb.append(clienteDto.getHorasTrabalhadas());

                sb.append("\n");

                sb.append("Valor hs trabalhadas: R$ ");

                sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorHorasTrabalhadas()));

                if (MAIN_SWITCH) {


                    pdfBuilder.addLabeledLine("Horas trabalhadas", pdfBuilder.labelFont, clienteDto.getHorasTrabalhadas() + "", pdfBuilder.valueFont);
                    pdfBuilder.addLabeledLine("Valor horas trabalhadas", pdfBuilder.tableHeaderFont, "R$ " + String.format(meuLocal, "%.2f", clienteDto.getValorHorasTrabalhadas()), pdfBuilder.valueFont);

                    pdfBuilder.addDarkSeparator();

                }

            }



            if (clienteDto.getValorEmProdutos() > 0 || clienteDto.getValorKmPercorridos() > 0 || clienteDto.getValorHorasTrabalhadas() > 0) {


                sb.append("\n\nTotal: R$ ");

                sb.append(String.format(meuLocal, "%.2f",

                        clienteDto.getValorEmServicos() +
                                clienteDto.getValorEmProdutos() + clienteDto.getValorKmPercorridos() + clienteDto.getValorHorasTrabalhadas()));

            }


            if (MAIN_SWITCH) {

                pdfBuilder.addLabeledLine("Total", pdfBuilder.totalFont, "R$ " + String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos() +
                        clienteDto.getValorEmProdutos() + clienteDto.getValorKmPercorridos() + clienteDto.getValorHorasTrabalhadas()), pdfBuilder.tableValueFont);

                pdfBuilder.addDarkSeparator();

            }



            if (SHOW_MODELO && !clienteDto.getModelo().isEmpty()) {

                sb.append("\n\nModelo: ");

                sb.append(clienteDto.getModelo());

                sb.append("\n");

                sb.append("Código: ");

                sb.append(clienteDto.getId());

            } else {


                sb.append("\n\nCódigo: ");

                sb.append(clienteDto.getId());


            }

            if (PRISMA_FUNCTION && clienteDto.getPrisma() != null && !clienteDto.getPrisma().isEmpty()) {

                sb.append("\n");

                sb.append("Prisma: ");

                sb.append(clienteDto.getPrisma());

            }


            if (PHOTO_FUNCTION && clienteDto.getFotosAvarias() != null && !clienteDto.getFotosAvarias().isEmpty()) {

                int qtdeFotos = AppUtils.countPhotos(clienteDto.getFotosAvarias());

                if(qtdeFotos > 0) {
                    sb.append("\n");
                    sb.append("Foto(s) registrada(s): ");
                    sb.append(qtdeFotos);
                }

            }

            if (YEAR_FAB_MODEL_FUNCTION && clienteDto.getAnoFabricacaoModelo() != null && !clienteDto.getAnoFabricacaoModelo().isEmpty()) {

                sb.append("\n");
                sb.append("Ano fabricação/Ano modelo: ");
                sb.append(clienteDto.getAnoFabricacaoModelo());

            }

            if (SHOW_QUILOMETRAGEM && clienteDto.getQuilometragem() != null && !clienteDto.getQuilometragem().isEmpty()) {

                sb.append("\n");
                sb.append("Quilometragem: ");
                sb.append(clienteDto.getQuilometragem());

            }


            if (clienteDto.getAvarias() != null && !clienteDto.getAvarias().isEmpty()) {

                sb.append("\n");

                sb.append("Avaria(s): ");

                sb.append(clienteDto.getAvarias());

            }


            if (clienteDto.getDefeito() != null && !clienteDto.getDefeito().isEmpty()) {

                sb.append("\n");

                sb.append("Defeito: ");

                sb.append(clienteDto.getDefeito());

            }


            if (clienteDto.getObservacoes() != null && !clienteDto.getObservacoes().isEmpty()) {

                sb.append("\n");

                sb.append("Observações: ");

                sb.append(clienteDto.getObservacoes());

            }


            if(PromotionConfig.PROMOTION_FUNCTION) {


                // testar se tem o serviço promocional
                int countNumber = this.carroDto2 != null ? this.carroDto2.getNumeroAcessos() : 0;

                // The count is the stored number of visits from carroDto2, or 0 when it is null,
                // plus one when this order's services contain PROMOTION_SERVICE. contains is a
                // substring test, so any service text including that name counts.
                if(clienteDto.getServicos().contains(PromotionConfig.PROMOTION_SERVICE) ) {

                    countNumber += 1;

                }


                sb.append("\n\n");
                sb.append("  *>> Promoção <<*  ");

                String mensagemPromo = "\nA cada *" + PromotionConfig.PROMOTION_QUANTITY + "* serviço(s) do tipo: "+ PromotionConfig.PROMOTION_SERVICE +
                        ", você ganha *01* " + PromotionConfig.PROMOTION_REWARD + "!";

                sb.append(mensagemPromo);

                if (MAIN_SWITCH) {

                    pdfBuilder.addParagraph("Promoção", 1, pdfBuilder.headerFont);
                    // Asterisks mark bold in the WhatsApp text, so they are stripped for the PDF
                    // paragraph.
                    pdfBuilder.addParagraph(mensagemPromo.replaceAll("\\*",""), 0, pdfBuilder.tableValueFont);

                }

                // Up to PROMOTION_QUANTITY the count is shown, and reaching it exactly earns the
                // reward. Example with quantity 5: four stored visits plus the promotional service
                // now give 5, which announces the next reward as free.
                if(countNumber <= PromotionConfig.PROMOTION_QUANTITY) {  //Na quantidade promocional

                    sb.append("\n");
                    sb.append("Número de serviços: ");
                    sb.append(countNumber);

                    if (MAIN_SWITCH) {

                        pdfBuilder.addParagraph("Número de serviços: " + countNumber, 0, pdfBuilder.tableHeaderFont);

                    }


                    if(countNumber == PromotionConfig.PROMOTION_QUANTITY) {

                        // At the limit, an order that added the promotional service announces the
                        // next reward. An order that reached the limit without it is told the
                        // reward is already due.
                        if (clienteDto.getServicos().contains(PromotionConfig.PROMOTION_SERVICE)) {

                            sb.append("\n");
                            sb.append("** Parabéns! Próximo(a) ");
                            sb.append(PromotionConfig.PROMOTION_REWARD);
                            sb.append(" será por nossa conta! **");

                            if (MAIN_SWITCH) {

                                pdfBuilder.addParagraph("Parabéns! Próximo(a) " + PromotionConfig.PROMOTION_REWARD + " será por nossa conta!", 1, pdfBuilder.tableHeaderFont);

                            }


                        } else {

                            sb.append("\n");
                            sb.append("** Você tem direito a 01 ");
                            sb.append(PromotionConfig.PROMOTION_REWARD);
                            sb.append(" de graça. **");

                            if (MAIN_SWITCH) {

                                pdfBuilder.addParagraph("Você tem direito a 01 " + PromotionConfig.PROMOTION_REWARD + "  de graça.", 1, pdfBuilder.tableHeaderFont);

                            }

                        }


                    }

                } else {

                    // Past the limit, an order whose services contain PROMOTION_REWARD is told it
                    // is free this time; otherwise the reward is still due.
                    sb.append("\n");
                    sb.append("Número de serviços: ");
                    sb.append(countNumber);

                    if (MAIN_SWITCH) {

                        pdfBuilder.addParagraph("Número de serviços: " + countNumber, 0, pdfBuilder.tableHeaderFont);

                    }


                    if(clienteDto.getServicos().contains(PromotionConfig.PROMOTION_REWARD)) {

                        sb.append("\n");
                        sb.append("** Desta vez o(a) ");
                        sb.append(PromotionConfig.PROMOTION_REWARD);
                        sb.append(" é por nossa conta! **");

                        if (MAIN_SWITCH) {

                            pdfBuilder.addParagraph("Desta vez o(a) " + PromotionConfig.PROMOTION_REWARD + " é por nossa conta!", 1, pdfBuilder.tableHeaderFont);

                        }


                    }else{

                        sb.append("\n");
                        sb.append("** Você tem direito a 01 ");
                        sb.append(PromotionConfig.PROMOTION_REWARD);
                        sb.append(" de graça. **");

                        if (MAIN_SWITCH) {

                            pdfBuilder.addParagraph("Você tem direito a 01 " + PromotionConfig.PROMOTION_REWARD + " de graça.", 1, pdfBuilder.tableHeaderFont);

                        }

                    }


                }



            }



            if (!LEAD_FINAL.isEmpty() ) {

                sb.append("\n\n");
                sb.append(LEAD_FINAL);

                if (MAIN_SWITCH) {

                    // Unlike the scheduling receipt, a separator also goes before the closing text
                    // here.
                    pdfBuilder.addDarkSeparator();
                    pdfBuilder.addParagraph(LEAD_FINAL, 0, pdfBuilder.smallFont);
                    pdfBuilder.addDarkSeparator();

                }



            }

            sb.append("\n\n");

            sb.append("Obrigado!");

            sb.append("\n*");

            sb.append(GOODBYE_MESSAGE);

            sb.append("*");


            // Both active2 and editarOrcamento are already false whenever this branch runs. The
            // deciding parts are the contact and AUTO_SEND_WHATSAPP.
            if (!clienteDto.getNomeCliente().isEmpty() && !clienteDto.getCelularCliente().isEmpty() && AUTO_SEND_WHATSAPP && !active2 && !editarOrcamento) {

                if (MAIN_SWITCH) {
                    pdfBuilder.closeDocument(true);

                    Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                    intent.putExtra("file", pdfBuilder.getFilePath());
                    intent.putExtra("mensagem", sb.toString());
                    intent.putExtra("telefone", phone);
                    intent.putExtra("tipoEntrada", "Entrada");

                    startActivity(intent);
                } else {

                    okEnvio = WhatsAppSender.send(phone, sb.toString(), CadastroActivity.this);

                    if (okEnvio) {

                        Toast.makeText(CadastroActivity.this, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
                        // The text built here holds no image, so the QR code has to be added to
                        // the message by hand.
                        Toast.makeText(CadastroActivity.this, "Lembre-se de adicionar o código QR à mensagem", Toast.LENGTH_SHORT).show();

                    } else {

                        Toast.makeText(CadastroActivity.this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();

                    }

                }

            } else {

                // Reached when the contact is missing or AUTO_SEND_WHATSAPP is off. The PDF opens
                // without message or phone, and with MAIN_SWITCH off nothing is shown.
                if (MAIN_SWITCH) {

                    pdfBuilder.closeDocument(true);

                    Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                    intent.putExtra("file", pdfBuilder.getFilePath());
                    intent.putExtra("mensagem", "");
                    intent.putExtra("telefone", "");
                    intent.putExtra("tipoEntrada", "Entrada");

                    startActivity(intent);

                }

            }

        }

        }catch (k_2 | IOException error) {
            // Only k_2 and IOException are caught; the trace is printed and okEnvio keeps the
            // value it had.
            error.printStackTrace();
        }

        return okEnvio;
    }

}
