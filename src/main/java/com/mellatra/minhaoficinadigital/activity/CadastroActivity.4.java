package com.mellatra.minhaoficinadigital.activity;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import base.BaseActivity;
import app.settings.AppSettings;
import app.carro.dto.CarroDTO;
import app.carro.dto.ProdutoImprimir;
import app.carro.dto.ServiceItem;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import app.model.ScheduledService;
import app.config.PdfReportBuilder;
import pdfcore.PdfException;
import app.format.WhatsAppSender;

public class CadastroActivity extends BaseActivity {

    public ArrayAdapter<CharSequence> spinnerAdapter;
    public ImageView imageViewFoto;
    public ImageView imageViewIcone;
    public PdfReportBuilder pdfBuilder;
    public CarroDTO carroAgendar;
    public String celularCliente;
    public Locale locale;
    public boolean avisarEdicao;

    /**
     * Builds a scheduled-revision reminder as WhatsApp text and, if enabled, as a PDF. With a PDF,
     * the viewer gets the file, text and phone. Without one, the text goes straight to WhatsApp.
     * servicosRealizados must not be null. produtosImprimir may be null or empty.
     */
    public final void sendRevisionReminder(ScheduledService scheduledService,
                                     ArrayList<ServiceItem> servicosRealizados, ArrayList<ProdutoImprimir> produtosImprimir) {
        try {

            // Everything, PDF included, happens only when WhatsApp is enabled and the client has a
            // phone. getCelularCliente() must not be null, because that exception is not caught
            // below.
            if (AppSettings.whatsAppAtivo && !scheduledService.getCelularCliente().isEmpty()) {
                if (AppSettings.gerarPdf) {
                    // A new builder per call. The field keeps the latest one so closeDocument and
                    // getFilePath below act on this document.
                    pdfBuilder = new PdfReportBuilder(this);

                    // The file name must be built before the output file is opened, and the header
                    // must be added before any content.
                    pdfBuilder.buildFileName(scheduledService.getNomeCliente(), scheduledService.getPlaca(), scheduledService.getId(), "Revisão programada");
                    pdfBuilder.openOutputFile("Revisões programadas", true);
                    pdfBuilder.addHeader(true);
                }

                StringBuilder mensagem = new StringBuilder();

                mensagem.append("Olá, *" + scheduledService.getNomeCliente() + "*! Tudo bem?");
                mensagem.append("\n\nEnviamos esta mensagem para lembrar da sua revisão programada:");

                mensagem.append("\n\n*>> " + AppSettings.nomeOficina + " <<*");
                if (AppSettings.exibirDetalhesOficina) mensagem.append("\n" + AppSettings.detalhesOficina);
                if (AppSettings.exibirCnpj)
                    mensagem.append("\nCNPJ: " + AppSettings.cnpj);
                mensagem.append("\n\n-- Revisão programada - " + scheduledService.getDataAgendada() + " --");
                mensagem.append("\n\nNome: " + scheduledService.getNomeCliente()
                        + "\nPlaca: " + scheduledService.getPlaca());
                // getModelo() must not be null when exibirModelo is on. Unlike the year and
                // mileage fields, it is not null-checked.
                if (AppSettings.exibirModelo && !scheduledService.getModelo().isEmpty()) {
                    mensagem.append("\nModelo: " + scheduledService.getModelo());
                }
                if (AppSettings.exibirAnoFabricacaoModelo && scheduledService.getAnoFabricacaoModelo() != null && !scheduledService.getAnoFabricacaoModelo().isEmpty()) {
                    mensagem.append("\nAno fabricação/Ano modelo: " + scheduledService.getAnoFabricacaoModelo());
                }
                if (AppSettings.exibirQuilometragem && scheduledService.getQuilometragem() != null && !scheduledService.getQuilometragem().isEmpty()) {
                    mensagem.append("\nQuilometragem: " + scheduledService.getQuilometragem());
                }
                if (AppSettings.gerarPdf) {
                    pdfBuilder.addEmptyLine();
                    pdfBuilder.addParagraph("-- Revisão programada --", 1, pdfBuilder.headerFont);
                    pdfBuilder.addEmptyLine();
                    pdfBuilder.addReviewInfo(scheduledService);
                    pdfBuilder.addEmptyLine();
                    if (scheduledService.getDefeito() != null && !scheduledService.getDefeito().isEmpty()) {
                        mensagem.append("\n\nDefeito: " + scheduledService.getDefeito());
                        if (AppSettings.gerarPdf) {
                            pdfBuilder.addParagraph("Defeito", 0, pdfBuilder.tableHeaderFont);
                            pdfBuilder.addParagraph(scheduledService.getDefeito(), 0, pdfBuilder.tableValueFont);
                            pdfBuilder.addEmptyLine();
                        }
                    }
                    if (scheduledService.getObservacoes() != null && !scheduledService.getObservacoes().isEmpty()) {
                        mensagem.append("\n\nObservações: " + scheduledService.getObservacoes());
                        if (AppSettings.gerarPdf) {
                            pdfBuilder.addParagraph("Observações", 0, pdfBuilder.tableHeaderFont);
                            pdfBuilder.addParagraph(scheduledService.getObservacoes(), 0, pdfBuilder.tableValueFont);
                            pdfBuilder.addEmptyLine();
                        }
                    }
                    pdfBuilder.addLabeledLine("Nome do serviço", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                    pdfBuilder.addEmptyLine();
                }
                mensagem.append("\n==========================");
                mensagem.append("\n*Nome do serviço  --  Valor(R$)*");
                mensagem.append("\n----------------------------------------------");
                for (ServiceItem serv : servicosRealizados) {

                    // Without a value, it is embedded in the name as <<valor>>
                    if (serv.getValor() == null) {
                        // A service with no value carries its price inside the name as
                        // "<<valor>>". For "Alinhamento<<80.50>>", the text from "<<" is
                        // "<<80.50>>", then "80.50>>", then "80.50". The name must contain "<<"
                        // and ">>" here, and the number must use a dot, since Double.parseDouble
                        // reads it.
                        String nome = serv.getNome().substring(serv.getNome().indexOf("<<"));
                        nome = nome.replace("<<", "");
                        Double valor = Double.parseDouble(nome.substring(0, nome.indexOf(">>")));
                        // The value is stored back on the item already formatted with the
                        // activity's locale, and the message and PDF show that text.
                        serv.setValor(String.format(locale, "%.2f", valor));
                        // Only a tag of the form digits, dot, digits is removed, so
                        // "Alinhamento<<80.50>>" becomes "Alinhamento". Once the value is set on
                        // the item, a later pass over the same item skips this parsing.
                        serv.setNome(serv.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
                    }
                    mensagem.append("\n" + serv.getNome() + "  --  " + serv.getValor());
                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addLabeledLine(serv.getNome(), pdfBuilder.tableHeaderFont, serv.getValor(), pdfBuilder.tableValueFont);
                        if (serv.getDescricao() != null && !serv.getDescricao().isEmpty())
                            pdfBuilder.addParagraph(serv.getDescricao(), 0, pdfBuilder.tableSmallFont);
                    }
                }
                // The services subtotal and the whole product block appear only when there is at
                // least one product. With no products, only the grand total is shown.
                if (produtosImprimir != null && !produtosImprimir.isEmpty()) {
                    mensagem.append("\n----------------------------------------------");
                    String valorEmServicos = String.format(locale, "%.2f", scheduledService.getValorEmServicos());

                    mensagem.append("\n_Total em serviços: " + "R$ " + valorEmServicos + "_");
                    mensagem.append("\n\n==========================");
                    mensagem.append("\n*Nome do produto  --  Valor(R$)*");
                    mensagem.append("\n----------------------------------------------");
                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addLabeledLine("Total em serviços", pdfBuilder.labelFont, valorEmServicos, pdfBuilder.valueFont);
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addLabeledLine("Nome do produto", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                        pdfBuilder.addEmptyLine();
                    }
                    for (ProdutoImprimir prod : produtosImprimir) {

                        mensagem.append("\n" + prod.getNome() + "  --  ("
                                + prod.getQuantidade() + " * " + prod.getValor() + ")" + "  --  " + prod.getTotal());
                        if (AppSettings.gerarPdf) {
                            pdfBuilder.addLabeledLine(prod.getNome(), pdfBuilder.tableHeaderFont, prod.getTotal(), pdfBuilder.tableValueFont);
                            pdfBuilder.addParagraph("Quantidade: " + prod.getQuantidade() + " * " + prod.getValor(), 0, pdfBuilder.tableSmallFont);
                        }
                    }
                    mensagem.append("\n----------------------------------------------");
                    String valorEmProdutos = String.format(locale, "%.2f", scheduledService.getValorEmProdutos());

                    mensagem.append("\n_Total em produtos: " + "R$ " + valorEmProdutos + "_");
                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addLabeledLine("Total em produtos", pdfBuilder.labelFont, valorEmProdutos, pdfBuilder.valueFont);
                    }
                }
                // The section shows if either the kilometers or their value is positive, so a zero
                // in one still prints.
                if (AppSettings.exibirKmPercorridos && (scheduledService.getValorKmPercorridos() > 0 || scheduledService.getKmPercorridos() > 0)) {
                    mensagem.append("\n==========================");
                    mensagem.append("\nKm percorridos" + ": " + scheduledService.getKmPercorridos());
                    String valorKmPercorridos = String.format(locale, "%.2f", scheduledService.getValorKmPercorridos());

                    mensagem.append("\nValor km percorridos:  --  " + valorKmPercorridos);
                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addLabeledLine("Quilômetros percorridos", pdfBuilder.labelFont, "" + scheduledService.getKmPercorridos(), pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor quilômetros percorridos", pdfBuilder.tableHeaderFont, "R$ " + valorKmPercorridos, pdfBuilder.valueFont);
                    }
                }
                if (AppSettings.exibirHorasTrabalhadas && (scheduledService.getValorHorasTrabalhadas() > 0 || scheduledService.getHorasTrabalhadas() > 0)) {
                    mensagem.append("\n==========================");
                    mensagem.append("\nHoras trabalhadas" + ": " + scheduledService.getHorasTrabalhadas());
                    String valorHorasTrabalhadas = String.format(locale, "%.2f", scheduledService.getValorHorasTrabalhadas());

                    mensagem.append("\nValor hs trabalhadas:  --  " + valorHorasTrabalhadas);
                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addLabeledLine("Horas trabalhadas", pdfBuilder.labelFont, "" + scheduledService.getHorasTrabalhadas(), pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor horas trabalhadas", pdfBuilder.tableHeaderFont, "R$ " + valorHorasTrabalhadas, pdfBuilder.valueFont);
                    }
                }
                mensagem.append("\n==========================");
                // The grand total sums services, products, kilometers and hours. For example, 200
                // + 150.5 + 30 + 0 gives "380.50", formatted with the locale.
                String total = String.format(locale, "%.2f", (scheduledService.getValorEmServicos() + scheduledService.getValorEmProdutos() + scheduledService.getValorKmPercorridos() + scheduledService.getValorHorasTrabalhadas()));

                mensagem.append("\n_TOTAL: " + "R$ " + total + "_");
                mensagem.append("\n----------------------------------------------");
                mensagem.append("\n\n- Revisão programada em " + scheduledService.getDataDoAgendamento() + " -");
                mensagem.append("\n\n*> Aguardamos por você! <*");
                if (AppSettings.gerarPdf) {
                    pdfBuilder.addEmptyLine();
                    // Recomputed with the "R$ " prefix for the PDF. The message line above adds
                    // the prefix itself.
                    total = "R$ " + String.format(locale, "%.2f", (scheduledService.getValorEmServicos() + scheduledService.getValorEmProdutos() + scheduledService.getValorKmPercorridos() + scheduledService.getValorHorasTrabalhadas()));
                    pdfBuilder.addLabeledLine("Total", pdfBuilder.totalFont, total, pdfBuilder.totalBoldFont);
                    pdfBuilder.addEmptyLine();
                    pdfBuilder.addParagraph("Revisão programada em " + scheduledService.getDataDoAgendamento(), 1, pdfBuilder.footerFont);
                    pdfBuilder.addParagraph("Aguardamos por você!", 1, pdfBuilder.footerFont);
                }
                if (AppSettings.whatsAppAtivo && !scheduledService.getCelularCliente().isEmpty()) {
                    celularCliente = scheduledService.getCelularCliente();
                    celularCliente = celularCliente.replace("(", "");
                    celularCliente = celularCliente.replace(")", "");
                    celularCliente = celularCliente.replace(" ", "");
                    celularCliente = celularCliente.replace("-", "");
                    // The phone is stripped of mask characters, then prefixed. For example, "(11)
                    // 98765-4321" becomes "11987654321" and then "5511987654321".
                    celularCliente = "55" + celularCliente;
                    if (AppSettings.gerarPdf) {
                        // The document is closed before its path is passed on, so the viewer opens
                        // a complete file.
                        pdfBuilder.closeDocument(true);
                        Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                        intent.putExtra("file", pdfBuilder.getFilePath());
                        intent.putExtra("mensagem", mensagem.toString());
                        intent.putExtra("telefone", celularCliente);
                        // PdfViewerActivity uses this tag to know the file came from a scheduled
                        // revision.
                        intent.putExtra("tipoEntrada", "RevisaoProgramada");

                        startActivity(intent);
                    } else {
                        // send returns whether WhatsApp could be prepared, and that decides which
                        // toast appears.
                        if (WhatsAppSender.send(celularCliente,
                                mensagem.toString(), this)) {
                            Toast.makeText(this, "Preparando WhatsApp para envio da revisão programada...", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (AppSettings.gerarPdf) {
                    pdfBuilder.closeDocument(true);
                    Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                    intent.putExtra("file", pdfBuilder.getFilePath());
                    intent.putExtra("mensagem", "");
                    intent.putExtra("telefone", "");
                    intent.putExtra("tipoEntrada", "RevisaoProgramada");

                    startActivity(intent);
                }
            }
        } catch (PdfException | IOException e) {
            // PDF and I/O failures are only printed. No toast is shown, and neither the viewer nor
            // WhatsApp is opened.
            e.printStackTrace();
        }
    }

}
