/*
 * Lists scheduled reviews and turns each one into a printed receipt, a PDF or a WhatsApp message,
 * and lets the user approve, renew or delete it. A button click stores the tapped review in
 * revisaoSelecionada and calls prepareAndSend. That method splits the review's comma-separated
 * service names and prices them from AppState.listaServicos or a one-shot database read, then
 * hands over to loadProducts when the review lists products. loadProducts prices the products the
 * same way, and both paths end in buildAndSendMessage, which builds the text and, when enabled, a
 * PDF beside it. The servicos, produtos and revisaoSelecionada fields carry state between these
 * steps, so they must be set before pricing finishes.
 */
package app.payment.ui;

import app.format.DateUtils;
import app.format.WhatsAppSender;
import app.model.ScheduledService;
import app.model.Product;
import app.model.Service;
import app.carro.dto.CarroDTO;
import app.carro.dto.ProdutoImprimir;
import app.carro.dto.ServiceItem;
import app.config.AppState;
import app.config.DatabasePaths;
import app.config.PdfReportBuilder;
import app.config.ReceiptPrinter;
import app.settings.AppSettings;
import app.util.DatabaseRefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;
import com.mellatra.minhaoficinadigital.activity.PdfViewerActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter da lista de revisoes programadas.
 *
 * Ao marcar a revisao como "aprovada", abre o CadastroActivity com
 * `revisaoProgramadaAprovada=true` para converter a revisao em uma entrada
 * na oficina. Ao renovar ou excluir, pede confirmacao em um dialogo.
 * A cor do carro aparece como swatch.
 */
public final class RevisaoProgramadaAdapter extends ArrayAdapter<ScheduledService> {

    /**
     * Context used to inflate rows, read colors and build the confirmation dialogs.
     */
    public Context contexto;

    /**
     * Activity that starts the next screens and shows toasts; it is finished once a review is
     * approved.
     */
    public Activity activity;

    /**
     * Same list handed to the ArrayAdapter superclass; getView and every click handler read rows
     * from it by position.
     */
    public ArrayList<ScheduledService> revisoes;

    public DatabaseRefs utilitarios;

    /**
     * Brazilian locale used for every money value, so 12.5 is formatted as "12,50" with a comma.
     */
    public Locale localeBr;

    /**
     * Phone number assembled in buildAndSendMessage; it starts empty and is overwritten on each
     * WhatsApp send.
     */
    public String telefone = "";

    /**
     * Taken once in the constructor, so the due-date colors in getView compare against the moment
     * the adapter was created, not the moment a row is drawn.
     */
    public Date dataAtual;

    /**
     * Service lines of the review being sent, filled by prepareAndSend and priced before
     * buildAndSendMessage reads them.
     */
    public ArrayList<ServiceItem> servicos;

    /**
     * Product lines of the review being sent; prepareAndSend resets it to null so that
     * buildAndSendMessage leaves out the product block when the review has no products.
     */
    public ArrayList<ProdutoImprimir> produtos;

    /**
     * Row whose button was tapped last; printing and message building read the review from here,
     * not from the service argument passed to prepareAndSend.
     */
    public ScheduledService revisaoSelecionada;

    /**
     * Row most recently bound in getView; it is overwritten on every call, so the click handlers
     * read revisoes by position instead.
     */
    public ScheduledService itemAtual;

    /**
     * Recreated for each message that needs a PDF; kept as a field so the error handler in
     * buildAndSendMessage can close it.
     */
    public PdfReportBuilder pdfGenerator;

    /**
     * Rebuilt on every renew or delete click, so each dialog starts from a fresh builder.
     */
    public AlertDialog.Builder dialogoAlerta;

    /**
     * Listener for the one-shot services read that prepareAndSend starts when the service cache is
     * empty.
     */
    public ServicosListener listenerServicos;

    /**
     * Listener for the one-shot products read that loadProducts starts when the product cache is
     * empty.
     */
    public ValueEventListener listenerProdutos;

    /**
     * Entry built from the approved review and passed to CadastroActivity as an extra.
     */
    public CarroDTO carroDto;

    public RevisaoProgramadaAdapter(Context contexto, ArrayList<ScheduledService> revisoes, Activity activity) {
        // Passes 0 as the layout resource because getView inflates its own row layout and never
        // uses the superclass view.
        super(contexto, 0, revisoes);
        this.contexto = contexto;
        this.activity = activity;
        this.revisoes = revisoes;
        utilitarios = new DatabaseRefs();
        localeBr = new Locale("pt", "BR");
        dataAtual = new Date();
    }

    // Separa os servicos da revisao e preenche valores e descricoes com os servicos cadastrados.
    public static void prepareAndSend(RevisaoProgramadaAdapter adapter, ScheduledService service, boolean imprimir, boolean pdf) {
        String servicosStr = service.getServicos();
        ArrayList<ServiceItem> listaServicos = new ArrayList<>();
        // Services arrive as one string of names separated by ", ", e.g. "Alinhamento,
        // Balanceamento<<80.00>>". Each pass cuts the first name off and adds it, then repeats on
        // the rest; here that gives "Alinhamento" and then "Balanceamento<<80.00>>", the last name
        // being the one with no comma after it.
        while (!servicosStr.equals("")) {
            if (servicosStr.contains(",")) {
                String nomeServico = servicosStr.substring(0, servicosStr.indexOf(","));
                listaServicos.add(new ServiceItem(nomeServico));
                // This cuts by position. The ", " is kept and then dropped on the next line.
                servicosStr = servicosStr.substring(servicosStr.indexOf(","));
                if (servicosStr.startsWith(", ")) servicosStr = servicosStr.replaceFirst(", ", "");
            } else {
                listaServicos.add(new ServiceItem(servicosStr));
                servicosStr = "";
            }
        }
        // The new list replaces any list left over from an earlier click.
        adapter.servicos = listaServicos;
        // Null here means "no products"; loadProducts replaces it only when the review lists
        // products.
        adapter.produtos = null;

        // Cache created on demand so that the isEmpty check below never runs on null.
        if (AppState.listaServicos == null) {
            AppState.listaServicos = new ArrayList<>();
        }
        if (AppState.listaServicos.isEmpty()) {
            // With an empty cache the pricing is left to ServicosListener, which receives the same
            // flags; nothing else in this method runs on this path, so printing and sending wait
            // for the database read.
            adapter.listenerServicos = new ServicosListener(adapter, service, imprimir, pdf);
            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("servicosOficina").addListenerForSingleValueEvent(adapter.listenerServicos);
        } else {
            // Every cached service is compared with every parsed line, so a name listed twice in
            // the review gets priced twice.
            for (Service servico : AppState.listaServicos) {
                for (ServiceItem servicoImpressao : adapter.servicos) {
                    if (servicoImpressao.getNome().equals(servico.getNome())) {
                        // The price column is chosen by the review's vehicle size. For a size
                        // other than these five the value stays null, and buildAndSendMessage then
                        // stops with a "not registered" toast unless the name carries a
                        // "<<price>>" marker.
                        if (service.getTamanho().equals("Pequeno")) {
                            servicoImpressao.setValor(String.format(adapter.localeBr, "%.2f", servico.getValorCarroPequeno()));
                        } else if (service.getTamanho().equals("Intermediario")) {
                            servicoImpressao.setValor(String.format(adapter.localeBr, "%.2f", servico.getValorCarroIntermediario()));
                        } else if (service.getTamanho().equals("Grande")) {
                            servicoImpressao.setValor(String.format(adapter.localeBr, "%.2f", servico.getValorCarroGrande()));
                        } else if (service.getTamanho().equals("Pickup")) {
                            servicoImpressao.setValor(String.format(adapter.localeBr, "%.2f", servico.getValorPickup()));
                        } else if (service.getTamanho().equals("Moto")) {
                            servicoImpressao.setValor(String.format(adapter.localeBr, "%.2f", servico.getValorMoto()));
                        }
                        // The description is copied even when the size matched none of the five
                        // price columns.
                        servicoImpressao.setDescricao(servico.getDescricao());
                        // Skips the marker check below for a line already matched by its full
                        // name.
                        continue;
                    }
                    // Lines with a marker such as "Balanceamento<<80.00>>" are matched by the text
                    // before "<<" ("Balanceamento") and only receive the description; their price
                    // is read from the marker later in buildAndSendMessage.
                    if (servicoImpressao.getNome().contains("<<")) {
                        String nomeServico = servicoImpressao.getNome().substring(0, servicoImpressao.getNome().indexOf("<<"));
                        if (servico.getNome().equals(nomeServico)) {
                            servicoImpressao.setDescricao(servico.getDescricao());
                        }
                    }
                }
            }
            // Without products the service list is complete, so the receipt is printed when asked
            // and the message is built right away, with produtos still null.
            if (service.getProdutos() == null || service.getProdutos().isEmpty()) {
                if (imprimir) {
                    ReceiptPrinter.printScheduledReview(adapter.revisaoSelecionada, adapter.servicos, adapter.produtos, adapter.activity);
                }
                adapter.buildAndSendMessage(adapter.revisaoSelecionada, adapter.servicos, adapter.produtos, pdf);
            } else {
                // Os produtos precisam ter valores antes de imprimir ou enviar.
                adapter.loadProducts(service, imprimir, pdf);
            }
        }
    }

    // Separa os produtos da revisao e busca os valores cadastrados antes de imprimir/enviar.
    public final void loadProducts(ScheduledService service, boolean imprimir, boolean pdf) {
        // Returns without printing or sending when there are no products; prepareAndSend only
        // calls this after checking the same condition.
        if (service.getProdutos() == null || service.getProdutos().isEmpty()) {
            return;
        }
        String produtosStr = service.getProdutos();
        ArrayList<ProdutoImprimir> listaProdutos = new ArrayList<>();
        // Each entry has the form "name(quantity)" and entries are separated by ", ". For
        // "Filtro(2), Óleo(4)" the first pass takes "Filtro(2)", reads the text between "(" and
        // ")" as quantity "2" and the text before "(" as name "Filtro". The rest becomes
        // "Óleo(4)", which the else branch splits into "Óleo" and "4".
        while (!produtosStr.equals("")) {
            if (produtosStr.contains(",")) {
                int indexVirgula = produtosStr.indexOf(",");
                String nomeProduto = produtosStr.substring(0, produtosStr.indexOf(","));
                String quantidade = nomeProduto.substring(nomeProduto.indexOf("("));
                quantidade = quantidade.substring(1, quantidade.indexOf(")"));
                nomeProduto = nomeProduto.substring(0, nomeProduto.indexOf("("));
                listaProdutos.add(new ProdutoImprimir(nomeProduto, quantidade));
                // Cuts at the comma position saved before the name was trimmed, then drops the ",
                // " so the next pass starts at the next name.
                produtosStr = produtosStr.substring(indexVirgula);
                if (produtosStr.startsWith(", ")) produtosStr = produtosStr.replaceFirst(", ", "");
            } else {
                String quantidade = produtosStr.substring(produtosStr.indexOf("("));
                quantidade = quantidade.substring(1, quantidade.indexOf(")"));
                String nomeProduto = produtosStr.substring(0, produtosStr.indexOf("("));
                listaProdutos.add(new ProdutoImprimir(nomeProduto, quantidade));
                produtosStr = "";
            }
        }
        // Stored before any lookup so that the database callback below fills prices into the same
        // objects buildAndSendMessage will read.
        produtos = listaProdutos;

        // AppState.listaProdutos must be non-null here, because only AppState.listaServicos is
        // created on demand.
        if (AppState.listaProdutos.isEmpty()) {
            // Runs after the one-shot read of the "produtos" node completes; it prices the lines
            // and then prints and sends, so the result arrives after loadProducts has already
            // returned.
            listenerProdutos = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    for (DataSnapshot filho : snapshot.getChildren()) {
                        Product produto = filho.getValue(Product.class);
                        for (ProdutoImprimir p : produtos) {
                            if (p.getNome().equals(produto.getNome())) {
                                p.setValor(String.format(localeBr, "%.2f", produto.getValor()));
                                // The line total is unit price times the whole-number quantity:
                                // 35.5 with quantity "4" gives 142.0, formatted as "142,00". The
                                // quantity text has to parse as an int.
                                p.setTotal(String.format(localeBr, "%.2f", produto.getValor() * Integer.parseInt(p.getQuantidade())));
                            }
                        }
                    }
                    // Same finish as the cached branch below: an optional receipt, then the
                    // message.
                    if (imprimir) {
                        ReceiptPrinter.printScheduledReview(revisaoSelecionada, servicos, produtos, activity);
                    }
                    buildAndSendMessage(revisaoSelecionada, servicos, produtos, pdf);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos").addListenerForSingleValueEvent(listenerProdutos);
        } else {
            // Cached products are priced in place; a line with no matching name keeps a null
            // total, which buildAndSendMessage reports as an unregistered product.
            for (Product produto : AppState.listaProdutos) {
                for (ProdutoImprimir p : produtos) {
                    if (p.getNome().equals(produto.getNome())) {
                        p.setValor(String.format(localeBr, "%.2f", produto.getValor()));
                        p.setTotal(String.format(localeBr, "%.2f", produto.getValor() * Integer.parseInt(p.getQuantidade())));
                    }
                }
            }
            if (imprimir) {
                ReceiptPrinter.printScheduledReview(revisaoSelecionada, servicos, produtos, activity);
            }
            buildAndSendMessage(revisaoSelecionada, servicos, produtos, pdf);
        }
    }

    // Monta a mensagem de WhatsApp da revisao e, quando ativado, o PDF correspondente.
    public final void buildAndSendMessage(ScheduledService revisao, ArrayList<ServiceItem> servicos, ArrayList<ProdutoImprimir> produtos, boolean pdf) {
        try {
            // Work happens only when a PDF was asked for, or when WhatsApp is enabled and the
            // client has a phone; otherwise the method does nothing. The print button also reaches
            // here with pdf false, so with WhatsApp on it opens the message as well after
            // printing.
            if ((AppSettings.whatsappHabilitado && !revisao.getCelularCliente().isEmpty()) || pdf) {
                // A PDF is written when the global setting asks for one or this call comes from
                // the PDF button; the same test guards every pdfGenerator call below, because
                // pdfGenerator is only created here.
                if (AppSettings.gerarPdf || pdf) {
                    pdfGenerator = new PdfReportBuilder(activity);
                    pdfGenerator.buildFileName(revisao.getNomeCliente(), revisao.getPlaca(), revisao.getId(),"Revisão programada");
                    pdfGenerator.openOutputFile("Revisões programadas", true);
                    pdfGenerator.addHeader(true);
                }
                // Asterisks and underscores in the text are WhatsApp bold and italic markers.
                StringBuilder mensagem = new StringBuilder();
                mensagem.append("Olá" + ", *" + revisao.getNomeCliente() + "*! Tudo bem?");
                mensagem.append("\n\nEnviamos esta mensagem para lembrar da sua revisão programada:");

                mensagem.append("\n\n*>> " + AppSettings.establishmentName + " <<*");
                if (AppSettings.showHeaderText) {
                    mensagem.append("\n" + AppSettings.headerText);
                }
                if (AppSettings.showCnpj) {
                    mensagem.append("\nCNPJ: " + AppSettings.cnpj);
                }

                mensagem.append("\n\n-- Revisão programada - " + revisao.getDataAgendada() + " --");
                mensagem.append("\n\nNome: " + revisao.getNomeCliente());
                mensagem.append("\nPlaca: " + revisao.getPlaca());
                if (AppSettings.showModel) {
                    // Each optional vehicle field appears only when its setting is on and the
                    // value is both non-null and non-empty.
                    if (revisao.getModelo() != null && !revisao.getModelo().isEmpty()) {
                        mensagem.append("\nModelo: " + revisao.getModelo());
                    }
                }
                if (AppSettings.showManufactureYear) {
                    if (revisao.getAnoFabricacaoModelo() != null && !revisao.getAnoFabricacaoModelo().isEmpty()) {
                        mensagem.append("\nAno fabricação/Ano modelo: " + revisao.getAnoFabricacaoModelo());
                    }
                }
                if (AppSettings.showMileage) {
                    if (revisao.getQuilometragem() != null && !revisao.getQuilometragem().isEmpty()) {
                        mensagem.append("\nQuilometragem: " + revisao.getQuilometragem());
                    }
                }
                // Defect and notes are not tied to any setting and show whenever they have text.
                if (revisao.getDefeito() != null && !revisao.getDefeito().isEmpty()) {
                    mensagem.append("\n\nDefeito: " + revisao.getDefeito());
                }
                if (revisao.getObservacoes() != null && !revisao.getObservacoes().isEmpty()) {
                    mensagem.append("\n\nObservações: " + revisao.getObservacoes());
                }

                if (AppSettings.gerarPdf || pdf) {
                    pdfGenerator.addDarkSeparator();
                    pdfGenerator.addParagraph("-- Revisão programada --", 1, pdfGenerator.titleFont);
                    pdfGenerator.addDarkSeparator();
                    pdfGenerator.addReviewInfo(revisao);
                    pdfGenerator.addDarkSeparator();
                    if (revisao.getDefeito() != null && !revisao.getDefeito().isEmpty()) {
                        pdfGenerator.addParagraph("Defeito", 0, pdfGenerator.labelFont);
                        pdfGenerator.addParagraph(revisao.getDefeito(), 0, pdfGenerator.tableValueFont);
                        pdfGenerator.addDarkSeparator();
                    }
                    if (revisao.getObservacoes() != null && !revisao.getObservacoes().isEmpty()) {
                        pdfGenerator.addParagraph("Observações", 0, pdfGenerator.labelFont);
                        pdfGenerator.addParagraph(revisao.getObservacoes(), 0, pdfGenerator.tableValueFont);
                        pdfGenerator.addDarkSeparator();
                    }
                    // Header row of the PDF services table; its rows are added in the loop below,
                    // alongside the message lines.
                    pdfGenerator.addLabeledLine("Nome do serviço", pdfGenerator.headerFont, "Valor R$", pdfGenerator.headerFont);
                    pdfGenerator.addDarkSeparator();
                }

                mensagem.append("\n==========================");
                mensagem.append("\n*Nome do serviço" + "  --  " + "Valor(R$)*");
                mensagem.append("\n----------------------------------------------");
                for (ServiceItem item : servicos) {
                    // Unpriced line with a marker: for "Balanceamento<<80.00>>" the text from "<<"
                    // becomes "80.00>>", is cut at ">>" to "80.00", parsed to 80.0 and stored as
                    // "80,00". The regex then strips the marker, leaving "Balanceamento"; it only
                    // removes markers made of digits, a dot and digits.
                    if (item.getValor() == null && item.getNome().contains("<<")) {
                        String precoEncomenda = item.getNome().substring(item.getNome().indexOf("<<")).replace("<<", "");
                        precoEncomenda = precoEncomenda.substring(0, precoEncomenda.indexOf(">>"));
                        Double valorEncomenda = Double.parseDouble(precoEncomenda);
                        item.setValor(String.format(localeBr, "%.2f", valorEncomenda));
                        item.setNome(item.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
                    } else if (item.getValor() == null && !item.getNome().contains("<<")) {
                        Toast.makeText(activity, "O serviço " + item.getNome() + ", presente nesta revisão programada, não está cadastrado.", Toast.LENGTH_LONG).show();
                        Toast.makeText(activity, "Cadastre esse serviço entre os serviços oferecidos no estabelecimento.", Toast.LENGTH_LONG).show();
                        if (AppSettings.gerarPdf || pdf) {
                            pdfGenerator.closeDocument(false);
                        }
                        // Returns before the WhatsApp or viewer step, so the partial message text
                        // is dropped.
                        return;
                    }
                    mensagem.append("\n" + item.getNome() + "  --  " + item.getValor());
                    if (AppSettings.gerarPdf || pdf) {
                        pdfGenerator.addLabeledLine(item.getNome(),pdfGenerator.labelFont,item.getValor(),pdfGenerator.tableValueFont);
                        if (item.getDescricao() != null && !item.getDescricao().isEmpty()) {
                            pdfGenerator.addParagraph(item.getDescricao(), 0, pdfGenerator.tableSmallFont);
                        }
                    }
                }

                // The product block, with the services subtotal before it, appears only when
                // loadProducts filled produtos.
                if (produtos != null) {
                    mensagem.append("\n----------------------------------------------");
                    // Subtotals come from the review's stored values, not from adding up the
                    // priced lines above.
                    String totalServicos = String.format(localeBr, "%.2f", revisao.getValorEmServicos());
                    mensagem.append("\n_Total em serviços: " + "R$ " + totalServicos + "_");
                    mensagem.append("\n\n" + "==========================");
                    mensagem.append("\n*Nome do produto" + "  --  " + "Valor(R$)*");
                    mensagem.append("\n----------------------------------------------");
                    if (AppSettings.gerarPdf || pdf) {
                        pdfGenerator.addDarkSeparator();
                        pdfGenerator.addLabeledLine("Total em serviços", pdfGenerator.headerFont, totalServicos, pdfGenerator.valueFont);
                        pdfGenerator.addDarkSeparator();
                        pdfGenerator.addLabeledLine("Nome do produto", pdfGenerator.headerFont, "Valor R$", pdfGenerator.headerFont);
                        pdfGenerator.addDarkSeparator();
                    }
                    for (ProdutoImprimir pItem : produtos) {
                        // A null total means no registered product matched this name; the send is
                        // abandoned the same way as for services.
                        if (pItem.getTotal() == null) {
                            Toast.makeText(activity, "O produto " + pItem.getNome() + ", presente nesta revisão programada, não está cadastrado.", Toast.LENGTH_LONG).show();
                            Toast.makeText(activity, "Cadastre esse produto entre os produtos à venda na oficina.", Toast.LENGTH_LONG).show();
                            if (AppSettings.gerarPdf || pdf) {
                                pdfGenerator.closeDocument(false);
                            }
                            return;
                        }
                        // The message line shows quantity times unit price and then the line
                        // total, e.g. "Óleo -- (4 * 35,50) -- 142,00".
                        mensagem.append("\n" + pItem.getNome() + "  --  " + "(" + pItem.getQuantidade() + " * " + pItem.getValor() + ")" + "  --  " + pItem.getTotal());
                        if (AppSettings.gerarPdf || pdf) {
                            pdfGenerator.addLabeledLine(pItem.getNome(),pdfGenerator.labelFont,pItem.getTotal(),pdfGenerator.tableValueFont);
                            pdfGenerator.addParagraph("Quantidade: " + pItem.getQuantidade() + " -- Valor unitário: R$ " + pItem.getValor(), 0, pdfGenerator.tableSmallFont);
                        }
                    }
                    mensagem.append("\n----------------------------------------------");
                    String totalProdutos = String.format(localeBr, "%.2f", revisao.getValorEmProdutos());
                    mensagem.append("\n_Total em produtos: " + "R$ " + totalProdutos + "_");
                    if (AppSettings.gerarPdf || pdf) {
                        pdfGenerator.addDarkSeparator();
                        pdfGenerator.addLabeledLine("Total em produtos", pdfGenerator.headerFont, totalProdutos, pdfGenerator.valueFont);
                    }
                }

                // The km and hours blocks each need their feature switch plus a positive count or
                // value.
                if (AppSettings.kmPercorridosAtivo) {
                    if (revisao.getValorKmPercorridos() > 0 || revisao.getKmPercorridos() > 0) {
                        mensagem.append("\n==========================");
                        mensagem.append("\nKm percorridos: " + revisao.getKmPercorridos());
                        mensagem.append("\nValor km percorridos:  --  " + String.format(localeBr, "%.2f", revisao.getValorKmPercorridos()));
                        if (AppSettings.gerarPdf || pdf) {
                            pdfGenerator.addDarkSeparator();
                            pdfGenerator.addLabeledLine("Quilômetros percorridos", pdfGenerator.headerFont, revisao.getKmPercorridos() + "", pdfGenerator.valueFont);
                            pdfGenerator.addLabeledLine("Valor quilômetros percorridos", pdfGenerator.labelFont, "R$ " + String.format(localeBr, "%.2f", revisao.getValorKmPercorridos()), pdfGenerator.valueFont);
                        }
                    }
                }
                if (AppSettings.horasTrabalhadasAtivo) {
                    if (revisao.getValorHorasTrabalhadas() > 0 || revisao.getHorasTrabalhadas() > 0) {
                        mensagem.append("\n==========================");
                        mensagem.append("\nHoras trabalhadas: " + revisao.getHorasTrabalhadas());
                        mensagem.append("\nValor hs trabalhadas:  --  " + String.format(localeBr, "%.2f", revisao.getValorHorasTrabalhadas()));
                        if (AppSettings.gerarPdf || pdf) {
                            pdfGenerator.addDarkSeparator();
                            pdfGenerator.addLabeledLine("Horas trabalhadas", pdfGenerator.headerFont, revisao.getHorasTrabalhadas() + "", pdfGenerator.valueFont);
                            pdfGenerator.addLabeledLine("Valor horas trabalhadas", pdfGenerator.labelFont, "R$ " + String.format(localeBr, "%.2f", revisao.getValorHorasTrabalhadas()), pdfGenerator.valueFont);
                        }
                    }
                }

                mensagem.append("\n==========================");
                // The grand total adds the four stored amounts: 150.00 services + 80.00 products +
                // 0 hours + 20.00 km gives "250,00".
                mensagem.append("\n_TOTAL: " + "R$ " + String.format(localeBr, "%.2f", revisao.getValorEmServicos() + revisao.getValorEmProdutos() + revisao.getValorHorasTrabalhadas() + revisao.getValorKmPercorridos()) + "_");
                mensagem.append("\n----------------------------------------------");
                mensagem.append("\n\n- Revisão programada em " + revisao.getDataDoAgendamento() + " -");
                mensagem.append("\n\n*> Aguardamos por você! <*");

                // The PDF repeats the same total and footer, and is closed before its path is
                // handed to the viewer.
                if (AppSettings.gerarPdf || pdf) {
                    pdfGenerator.addDarkSeparator();
                    pdfGenerator.addLabeledLine("Total", pdfGenerator.totalFont,
                            "R$ " + String.format(localeBr, "%.2f", revisao.getValorEmServicos() + revisao.getValorEmProdutos() + revisao.getValorHorasTrabalhadas() + revisao.getValorKmPercorridos()), pdfGenerator.totalBoldFont);
                    pdfGenerator.addDarkSeparator();
                    pdfGenerator.addParagraph("Revisão programada em " + revisao.getDataDoAgendamento(), 1, pdfGenerator.footerFont);
                    pdfGenerator.addParagraph("Aguardamos por você!", 1, pdfGenerator.footerFont);
                    pdfGenerator.closeDocument(false);
                }

                // Not the PDF button: the text goes out through WhatsApp. PDF button: the viewer
                // opens instead, so a PDF-only request never sends a message.
                if (!pdf) {
                    telefone = revisao.getCelularCliente();
                    telefone = telefone.replace("(", "");
                    telefone = telefone.replace(")", "");
                    telefone = telefone.replace(" ", "");
                    telefone = telefone.replace("-", "");
                    // Parentheses, spaces and dashes are stripped and the "55" prefix added: "(11)
                    // 91234-5678" becomes "5511912345678".
                    telefone = "55" + telefone;
                    // WhatsAppSender.send reports success as a boolean, and the toast shown
                    // follows that result.
                    if (WhatsAppSender.send(telefone, mensagem.toString(), activity)) {
                        Toast.makeText(activity, "Preparando WhatsApp para envio da revisão programada...", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The viewer receives the file path, empty message and phone extras, and the
                    // entry type "RevisaoProgramada".
                    Intent visualizar = new Intent(activity, PdfViewerActivity.class);
                    visualizar.putExtra("file", pdfGenerator.getFilePath());
                    visualizar.putExtra("mensagem", "");
                    visualizar.putExtra("telefone", "");
                    visualizar.putExtra("tipoEntrada", "RevisaoProgramada");
                    activity.startActivity(visualizar);
                }
            }
        } catch (DocumentException | IOException e) {
            // Document or file errors from the PDF steps land here; a partly written PDF is closed
            // through closeAfterError when one was being built.
            e.printStackTrace();
            if (AppSettings.gerarPdf || pdf) {
                pdfGenerator.closeAfterError();
            }
            Toast.makeText(activity, "Problema ao gerar a revisão programada", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row and does not reuse convertView, so each bind also
        // rebuilds the holder and all click listeners.
        LayoutInflater layoutInflater = (LayoutInflater)
                contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemLista = layoutInflater.inflate(R.layout.lista_revisao_programada,parent,false);
        MethodToIndex holder = new MethodToIndex();

        holder.placa = itemLista.findViewById(R.id.tv_placa_revisao_programada);
        holder.numero = itemLista.findViewById(R.id.tv_numero_revisao_programada);
        holder.servicos = itemLista.findViewById(R.id.tv_servico_revisao_programada);
        holder.botaoAprovada = itemLista.findViewById(R.id.bt_revisao_programada_aprovada);
        holder.botaoExcluir = itemLista.findViewById(R.id.bt_excluir_revisao_programada);
        holder.botaoImprimir = itemLista.findViewById(R.id.bt_imprimir_revisao_programada);
        holder.botaoPdf = itemLista.findViewById(R.id.bt_gerar_pdf);
        holder.botaoWhatsapp = itemLista.findViewById(R.id.bt_enviar_whatsapp);
        holder.botaoRenovar = itemLista.findViewById(R.id.bt_renovar_revisao_programada);
        holder.modelo = itemLista.findViewById(R.id.tv_modelo_carro_revisao_programada);
        holder.nomeCliente = itemLista.findViewById(R.id.tv_nome_cliente_revisao_programada);
        holder.funcionario = itemLista.findViewById(R.id.tv_nome_funcionario_revisao_programada);
        holder.valor = itemLista.findViewById(R.id.tv_valor_revisao_programada);
        holder.dataAgendamento = itemLista.findViewById(R.id.tv_data_agendamento_revisao);
        holder.periodo = itemLista.findViewById(R.id.tv_periodo_revisao_programada);
        holder.telefone = itemLista.findViewById(R.id.tv_telefone_revisao_programada);
        holder.dataRevisao = itemLista.findViewById(R.id.tv_data_revisao_programada);
        holder.corCarro = itemLista.findViewById(R.id.iv_cor_do_carro_revisao_programada);

        // itemAtual only holds the row being drawn now; the handlers below read
        // revisoes.get(position) because itemAtual will have moved on by the time a button is
        // tapped.
        itemAtual = revisoes.get(position);
        // Price markers are hidden in the list, so "Balanceamento<<80.00>>" is shown as
        // "Balanceamento".
        if (itemAtual.getServicos().contains("<<")) {
            holder.servicos.setText(itemAtual.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
        } else {
            holder.servicos.setText(itemAtual.getServicos());
        }
        holder.numero.setText("" + itemAtual.getId());
        holder.placa.setText("" + itemAtual.getPlaca());
        holder.nomeCliente.setText("Cliente: " + itemAtual.getNomeCliente());
        holder.funcionario.setText("Funcionário: " + itemAtual.getFuncionarioRevisaoProgramada());
        holder.dataAgendamento.setText("Progr. em: " + itemAtual.getDataDoAgendamento());
        holder.periodo.setText(" - Período: "  + itemAtual.getPeriodoAgendamento());
        // The shown value adds services, products, km and hours, the same four amounts as the
        // message total.
        holder.valor.setText("R$ " + String.format(localeBr, "%.2f", (itemAtual.getValorEmServicos() + itemAtual.getValorEmProdutos() + itemAtual.getValorKmPercorridos() + itemAtual.getValorHorasTrabalhadas())) + "");
        holder.telefone.setText("Telefone: " + itemAtual.getCelularCliente());
        holder.dataRevisao.setText(itemAtual.getDataAgendada());

        // A missing model is hidden with INVISIBLE, which keeps its space in the layout.
        if (itemAtual.getModelo() != null && !itemAtual.getModelo().isEmpty()) {
            holder.modelo.setText(itemAtual.getModelo());
        } else {
            holder.modelo.setVisibility(View.INVISIBLE);
        }
        // Color names map to swatch drawables; a name outside the ten cases leaves idDaCor at 0
        // and hides the swatch, as a missing color does.
        if (itemAtual.getCor() != null && !itemAtual.getCor().isEmpty()){
            int idDaCor = 0;
            switch (itemAtual.getCor()) {
                case "Branco": idDaCor = R.drawable.branco; break;
                case "Vermelho": idDaCor = R.drawable.vermelho; break;
                case "Azul": idDaCor = R.drawable.azul; break;
                case "Preto": idDaCor = R.drawable.preto; break;
                case "Cinza": idDaCor = R.drawable.cinza; break;
                case "Cinza escuro": idDaCor = R.drawable.cinza_escuro; break;
                case "Verde": idDaCor = R.drawable.verde; break;
                case "Amarelo": idDaCor = R.drawable.amarelo; break;
                case "Laranja": idDaCor = R.drawable.laranja; break;
                case "Rosa": idDaCor = R.drawable.rosa; break;
            }
            if (idDaCor == 0) {
                holder.corCarro.setVisibility(View.INVISIBLE);
            } else {
                holder.corCarro.setImageResource(idDaCor);
            }
        } else {
            holder.corCarro.setVisibility(View.INVISIBLE);
        }

        // Destaca revisoes vencidas (vermelho) ou proximas (amarelo).
        int diasAlerta = DateUtils.daysBetween(dataAtual, itemAtual.getDataRevisao());
        // The day count from dataAtual to the review date picks the color: 0 or fewer days gives
        // red, 1 to 5 gives yellow, and 6 or more keeps the layout's color.
        if (diasAlerta <= 5) {
            if (diasAlerta < 1) {
                holder.dataRevisao.setTextColor(contexto.getResources().getColor(R.color.vermelhoAlvorada));
            } else {
                holder.dataRevisao.setTextColor(contexto.getResources().getColor(R.color.amareloBotaoComprar));
            }
        }

        holder.botaoAprovada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the permission check so that the DTO below reads the tapped row.
                revisaoSelecionada = revisoes.get(position);

                // Administrador, ou funcionario sem permissao definida ou com permissao de entrada.
                if (AppState.tipoUsuario.equals("administrador") ||
                        (AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario == null) ||
                        (AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.isEmpty()) ||
                        (AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("apenas entrada")) ||
                        (AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("entrada e saida"))) {
                    // The boolean extra and the DTO are the inputs CadastroActivity receives to
                    // turn the review into a new entry.
                    Intent cadastro = new Intent(activity, CadastroActivity.class);
                    cadastro.putExtra("revisaoProgramadaAprovada", true);
                    carroDto = new CarroDTO();
                    // The review's id becomes the entry number.
                    carroDto.setNumero(revisaoSelecionada.getId());
                    carroDto.setPlaca(revisaoSelecionada.getPlaca());
                    carroDto.setTamanho(revisaoSelecionada.getTamanho());
                    carroDto.setNomeCliente(revisaoSelecionada.getNomeCliente());
                    carroDto.setCelularCliente(revisaoSelecionada.getCelularCliente());
                    carroDto.setCpfCnpj(revisaoSelecionada.getCpfCliente());
                    carroDto.setServicos(revisaoSelecionada.getServicos());
                    carroDto.setValorEmServicos(revisaoSelecionada.getValorEmServicos());
                    carroDto.setCustoEmServicos(revisaoSelecionada.getCustoEmServicos());
                    carroDto.setProdutosSelecionados(revisaoSelecionada.getProdutos());
                    carroDto.setValorEmProdutos(revisaoSelecionada.getValorEmProdutos());
                    carroDto.setCustoEmProdutos(revisaoSelecionada.getCustoEmProdutos());
                    // The total is the same four-amount sum shown in the row.
                    carroDto.setValorTotal(revisaoSelecionada.getValorEmServicos() + revisaoSelecionada.getValorEmProdutos() + revisaoSelecionada.getValorKmPercorridos() + revisaoSelecionada.getValorHorasTrabalhadas());
                    carroDto.setModelo(revisaoSelecionada.getModelo());
                    carroDto.setCor(revisaoSelecionada.getCor());
                    carroDto.setDefeito(revisaoSelecionada.getDefeito());
                    carroDto.setAnoFabricacaoModelo(revisaoSelecionada.getAnoFabricacaoModelo());
                    carroDto.setQuilometragem(revisaoSelecionada.getQuilometragem());
                    carroDto.setObservacoes(revisaoSelecionada.getObservacoes());
                    carroDto.setAvarias(revisaoSelecionada.getAvarias());
                    carroDto.setValorKmPercorridos(revisaoSelecionada.getValorKmPercorridos());
                    carroDto.setKmPercorridos(revisaoSelecionada.getKmPercorridos());
                    carroDto.setValorHorasTrabalhadas(revisaoSelecionada.getValorHorasTrabalhadas());
                    carroDto.setHorasTrabalhadas(revisaoSelecionada.getHorasTrabalhadas());
                    carroDto.setEmail(revisaoSelecionada.getEmail());
                    carroDto.setEndereco(revisaoSelecionada.getEndereco());
                    carroDto.setPontoReferencia(revisaoSelecionada.getPontoReferencia());
                    // A new entry built from a review always starts with this status.
                    carroDto.setStatus("Aguardando mecânico");
                    cadastro.putExtra("carroDtoRevisaoProgramada", carroDto);
                    activity.startActivity(cadastro);
                    // The list screen closes once the entry form has been started.
                    activity.finish();

                } else {
                    Toast.makeText(activity, "Usuário sem permissão para registrar a entrada de veículos", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.botaoImprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revisaoSelecionada = revisoes.get(position);
                // Print button: the receipt is printed, then buildAndSendMessage runs with pdf
                // false.
                prepareAndSend(RevisaoProgramadaAdapter.this, revisaoSelecionada, true, false);
            }
        });

        holder.botaoPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revisaoSelecionada = revisoes.get(position);
                // PDF button: no receipt, and the result opens in the viewer instead of WhatsApp.
                prepareAndSend(RevisaoProgramadaAdapter.this, revisaoSelecionada, false, true);
            }
        });

        holder.botaoWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WhatsApp button only prepares a message when the setting is enabled;
                // otherwise it shows a toast explaining what to enable.
                if (AppSettings.whatsappHabilitado) {
                    revisaoSelecionada = revisoes.get(position);
                    prepareAndSend(RevisaoProgramadaAdapter.this, revisaoSelecionada, false, false);
                } else {
                    Toast.makeText(activity, "É preciso habilitar a opção para envio de mensagens via WhatsApp", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.botaoRenovar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revisaoSelecionada = revisoes.get(position);
                dialogoAlerta = new AlertDialog.Builder(contexto);
                dialogoAlerta.setTitle("Renovar revisão");
                // The period text loses its "em ", so "em 30 dias" reads "30 dias" in the
                // question.
                dialogoAlerta.setMessage("Deseja renovar a revisão programada por mais " + revisaoSelecionada.getPeriodoAgendamento().replace("em ", "") + "? ");
                dialogoAlerta.setIcon(android.R.drawable.ic_dialog_alert);
                // revisaoSelecionada was set just above, so the adapter passed here holds the
                // tapped row when "Sim" is pressed.
                dialogoAlerta.setPositiveButton("Sim", new RevisionDateListener(RevisaoProgramadaAdapter.this));
                dialogoAlerta.setNegativeButton("Não", new EmptyClickListener());
                dialogoAlerta.show();
            }
        });

        holder.botaoExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the dialog opens so that the adapter given to ExcluirListener holds
                // the tapped row.
                revisaoSelecionada = revisoes.get(position);
                dialogoAlerta = new AlertDialog.Builder(contexto);
                dialogoAlerta.setTitle("Excluir revisão");
                dialogoAlerta.setMessage("Deseja apagar esta revisão programada? ");
                dialogoAlerta.setIcon(android.R.drawable.ic_dialog_alert);
                dialogoAlerta.setPositiveButton("Sim", new ExcluirListener(RevisaoProgramadaAdapter.this));
                dialogoAlerta.setNegativeButton("Não", new EmptyClickListener());
                dialogoAlerta.show();
            }
        });


        itemLista.setTag(holder);
        return itemLista;
    }
}
