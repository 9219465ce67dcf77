/*
 * Shows each budget as a list row. From the row's buttons it either turns the budget into a
 * printed receipt plus a WhatsApp message or a PDF opened in a viewer, or hands it to
 * CadastroActivity as a CarroDTO. A print or PDF tap sets clickedOrcamento and calls
 * prepareOrcamento, which splits the service names and prices them from the AppState.listaServicos
 * cache. When the budget has products it then calls loadProdutos, which prices them from
 * AppState.listaProdutos or from a one-off database read. Each path that prices here ends in
 * ReceiptPrinter.printBudget followed by sendOrcamento. The parsed lists move between these steps
 * in the adapter's public fields, so clickedOrcamento must be set before any of them runs.
 */
package app.payment.ui;

import app.format.WhatsAppSender;
import app.format.DateUtils;
import app.model.Budget;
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
import app.util.ContadorRequisicoes;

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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;
import com.mellatra.minhaoficinadigital.activity.PdfViewerActivity;

import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public final class OrcamentoAdapter extends ArrayAdapter<Budget> {

    /**
     * Same list handed to the superclass; rows and click handlers index into it by position.
     */
    public ArrayList<Budget> orcamentos;
    /**
     * Context used to inflate each row and to build the delete confirmation dialog.
     */
    public Context ctx;
    /**
     * Brazilian Portuguese locale, so every "%.2f" in this class prints a comma as the decimal
     * separator: 12.5 becomes "12,50".
     */
    public Locale locale;
    /**
     * Activity that receives toasts and starts the next screen; the approve, schedule and edit
     * handlers finish it right after starting CadastroActivity.
     */
    public Activity activity;
    /**
     * Budget of whichever row getView bound last. Click handlers re-read orcamentos.get(position)
     * instead, because this field changes each time another row is bound.
     */
    public Budget selectedOrcamento;
    /**
     * A new builder is created on each delete tap, tied to ctx.
     */
    public AlertDialog.Builder alertDialogBuilder;
    /**
     * Digits-only phone with the 55 prefix, overwritten on each WhatsApp send.
     */
    public String telefoneCliente = "";
    /**
     * Services parsed from the budget being sent. prepareOrcamento writes it; the product step and
     * sendOrcamento read it, possibly after a database callback has fired.
     */
    public ArrayList<ServiceItem> servicosList;
    /**
     * Products parsed by loadProdutos. Null means the budget has none, which makes sendOrcamento
     * skip the whole products section.
     */
    public ArrayList<ProdutoImprimir> produtosList;
    /**
     * Budget of the last tapped row. The tail of prepareOrcamento, the products callback and
     * buildCarroDto all read this field rather than a parameter.
     */
    public Budget clickedOrcamento;
    public ContadorRequisicoes contadorRequisicoes;
    /**
     * PDF builder for the current send. It is created only when a PDF is wanted, and the error
     * handler in sendOrcamento reuses it.
     */
    public PdfReportBuilder pdfOrcamento;
    /**
     * DTO built by buildCarroDto and put into the CadastroActivity intent.
     */
    public CarroDTO carroDtoOrcamento;
    /**
     * Listener for the one-off read of the services catalogue started in prepareOrcamento.
     */
    public ServicosLoadListener servicosLoadListener;
    /**
     * Listener for the one-off read of the "produtos" node started in loadProdutos.
     */
    public ValueEventListener produtosLoadListener;

    /**
     * Passes 0 as the row layout id because getView inflates its own layout.
     */
    public OrcamentoAdapter(final Context context, final ArrayList<Budget> listaOrcamentos, final Activity activity1) {
        super(context, 0, listaOrcamentos);
        ctx = context;
        activity = activity1;
        orcamentos = listaOrcamentos;
        contadorRequisicoes = new ContadorRequisicoes(3);
        locale = new Locale("pt", "BR");
    }

    /**
     * Splits the budget's service names into ServiceItems and prices each by vehicle size. Then it
     * either loads products or prints and sends directly. When AppState.listaServicos is empty, this
     * method ends without printing or sending; ServicosLoadListener is given the adapter, the
     * budget and the flag. gerarPdf true leads to the PDF viewer, false to WhatsApp.
     */
    public static void prepareOrcamento(final OrcamentoAdapter adapter, final Budget budget, final boolean gerarPdf) {
        // Services are stored as a comma separated list of names
        String servicosNomes = budget.getServicos();
        // Built fresh on each call and then published in adapter.servicosList, replacing the
        // previous budget's items.
        final ArrayList<ServiceItem> servicos = new ArrayList<>();
        // Entries are expected to be separated by ", ". For "Lavagem, Polimento", "Lavagem" is
        // taken and "Lavagem, " is removed, leaving "Polimento" for the else branch. Only the
        // leading name is removed, so a repeated name yields one item per occurrence. An empty
        // string yields an empty list.
        while (!servicosNomes.equals("")) {
            if (servicosNomes.contains(",")) {
                String nome = servicosNomes.substring(0, servicosNomes.indexOf(","));
                ServiceItem servico = new ServiceItem(nome);
                servicos.add(servico);
                // Cuts exactly the taken name, leaving the comma and space at the front for the
                // check below to drop.
                servicosNomes = servicosNomes.substring(nome.length());
                if (servicosNomes.startsWith(", ")) {
                    servicosNomes = servicosNomes.replaceFirst(", ", "");
                }
            } else {
                // No comma left: the remainder is the last name, and clearing the string ends the
                // loop.
                ServiceItem servico = new ServiceItem(servicosNomes);
                servicos.add(servico);
                servicosNomes = "";
            }
        }
        adapter.servicosList = servicos;
        // Reset so that a budget without products reaches sendOrcamento with null, not with the
        // product list of an earlier budget.
        adapter.produtosList = null;

        // A null cache is replaced with an empty list, which the next check then treats as not yet
        // loaded.
        if (AppState.listaServicos == null) {
            AppState.listaServicos = new ArrayList<>();
        }
        if (AppState.listaServicos != null && AppState.listaServicos.isEmpty()) {
            adapter.servicosLoadListener = new ServicosLoadListener(adapter, budget, gerarPdf);
            // Reads the services catalogue under the establishment's id once. The result arrives
            // asynchronously, so nothing else runs for this call.
            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("servicosOficina").addListenerForSingleValueEvent(adapter.servicosLoadListener);
        } else {
            // Every cached service is compared with every parsed item. If two catalogue entries
            // share a name, the item ends up with the values of the later one.
            for (Service s : AppState.listaServicos) {
                for (final ServiceItem servico : adapter.servicosList) {
                    if (servico.getNome().equals(s.getNome())) {
                        // The price column follows the budget's vehicle size; for example, a
                        // "Pequeno" budget with a catalogue price of 40.0 gets "40,00". With a
                        // size outside these five, valor stays null, and sendOrcamento later
                        // reports the service as not registered.
                        if (budget.getTamanho().equals("Pequeno")) {
                            servico.setValor(String.format(adapter.locale, "%.2f", s.getValorCarroPequeno()));
                        } else if (budget.getTamanho().equals("Intermediario")) {
                            servico.setValor(String.format(adapter.locale, "%.2f", s.getValorCarroIntermediario()));
                        } else if (budget.getTamanho().equals("Grande")) {
                            servico.setValor(String.format(adapter.locale, "%.2f", s.getValorCarroGrande()));
                        } else if (budget.getTamanho().equals("Pickup")) {
                            servico.setValor(String.format(adapter.locale, "%.2f", s.getValorPickup()));
                        } else if (budget.getTamanho().equals("Moto")) {
                            servico.setValor(String.format(adapter.locale, "%.2f", s.getValorMoto()));
                        }
                        // The description is copied whether or not one of the sizes matched.
                        servico.setDescricao(s.getDescricao());
                    } else {
                        // A name like "Nome<<12.50>>" carries its own price
                        if (servico.getNome().contains("<<")) {
                            // Strips the "<<...>>" part so the bare name can be compared. Only the
                            // description is taken here; the price is read from the name later in
                            // sendOrcamento.
                            final String nome = servico.getNome().substring(0, servico.getNome().indexOf("<<"));
                            if (s.getNome().equals(nome)) {
                                servico.setDescricao(s.getDescricao());
                            }
                        }
                    }
                }
            }
            // With products, printing and sending move into loadProdutos. Without products they
            // happen here, with produtosList still null.
            if (budget.getProdutos() != null && !budget.getProdutos().isEmpty()) {
                adapter.loadProdutos(budget, gerarPdf);
            } else {
                // Uses clickedOrcamento, not the budget parameter; the row handlers set it to that
                // same budget just before calling.
                ReceiptPrinter.printBudget(adapter.clickedOrcamento, adapter.servicosList, adapter.produtosList,
                        adapter.activity);
                adapter.sendOrcamento(adapter.clickedOrcamento, adapter.servicosList, adapter.produtosList, gerarPdf);
            }
        }
    }

    /**
     * Parses the budget's products and prices them from AppState.listaProdutos, or from the
     * "produtos" path when that list is empty, then prints and sends. Nothing happens when the
     * budget has no products.
     */
    public final void loadProdutos(final Budget budget, final boolean gerarPdf) {
        if (budget.getProdutos() != null && !budget.getProdutos().isEmpty()) {
            // Products are stored as "Nome(quantidade), Nome(quantidade)"
            String produtosNomes = budget.getProdutos();
            final ArrayList<ProdutoImprimir> produtos = new ArrayList<>();
            while (!produtosNomes.equals("")) {
                if (produtosNomes.contains(",")) {
                    int i = produtosNomes.indexOf(",");
                    // Take "Oleo(2), Filtro(1)": the first piece is "Oleo(2)", giving quantity "2"
                    // and name "Oleo". The rest becomes "Filtro(1)", which the else branch reads
                    // as quantity "1" and name "Filtro". Each piece needs "(" before ")", since a
                    // -1 from indexOf makes substring throw.
                    String nomePlusQuantidade = produtosNomes.substring(0, produtosNomes.indexOf(","));
                    String quantidadeBruta = nomePlusQuantidade.substring(nomePlusQuantidade.indexOf("("));
                    String quantidade = quantidadeBruta.substring(1, quantidadeBruta.indexOf(")"));
                    String nome = nomePlusQuantidade.substring(0, nomePlusQuantidade.indexOf("("));
                    ProdutoImprimir produto = new ProdutoImprimir(nome, quantidade);
                    produtos.add(produto);

                    // Keeps the comma itself so that the ", " check below removes it together with
                    // the space.
                    produtosNomes = produtosNomes.substring(i);
                    if (produtosNomes.startsWith(", ")) {
                        produtosNomes = produtosNomes.replaceFirst(", ", "");
                    }
                } else {
                    // Last or only piece, with no comma after it.
                    String quantidadeBruta = produtosNomes.substring(produtosNomes.indexOf("("));
                    String quantidade = quantidadeBruta.substring(1, quantidadeBruta.indexOf(")"));
                    String nome = produtosNomes.substring(0, produtosNomes.indexOf("("));
                    ProdutoImprimir produto = new ProdutoImprimir(nome, quantidade);
                    produtos.add(produto);
                    produtosNomes = "";
                }
            }
            // Published before pricing, so the listener below and sendOrcamento work on the same
            // objects that get priced.
            produtosList = produtos;
            // An empty product cache triggers a one-off database read; otherwise pricing runs
            // synchronously from the cache.
            if (AppState.listaProdutos.isEmpty()) {
                produtosLoadListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        // Each stored child is mapped to Product and compared by exact name with
                        // every parsed entry.
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            Product product = dsp.getValue(Product.class);
                            for (ProdutoImprimir produto : produtosList) {
                                if (produto.getNome().equals(product.getNome())) {
                                    produto.setValor(String.format(locale, "%.2f",
                                            product.getValor()));
                                    // Total is the unit price times the integer quantity: 35.0 and
                                    // "2" give 70.0, stored as "70,00". Quantity text that is not
                                    // an integer makes parseInt throw.
                                    double total = product.getValor()
                                            * Integer.parseInt(produto.getQuantidade());
                                    produto.setTotal(String.format(locale,
                                            "%.2f", total));
                                }
                            }
                        }

                        // Printing and sending run here because the product data arrives only in
                        // this callback; gerarPdf is captured from the enclosing call.
                        ReceiptPrinter
                                .printBudget(clickedOrcamento, servicosList, produtosList, activity);
                        sendOrcamento(clickedOrcamento, servicosList, produtosList, gerarPdf);
                    }

                    @Override
                    public void onCancelled(final DatabaseError databaseError) {

                    }
                };
                // Reads the establishment's "produtos" node once; the result is delivered later to
                // the listener above.
                AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos").addListenerForSingleValueEvent(produtosLoadListener);
            } else {
                // Same matching as in the callback, done against the cached list. Entries that
                // match nothing keep a null total, which sendOrcamento turns into a "not
                // registered" message.
                for (Product product : AppState.listaProdutos) {
                    for (ProdutoImprimir produto : produtosList) {
                        if (produto.getNome().equals(product.getNome())) {
                            produto.setValor(String.format(locale, "%.2f", product.getValor()));
                            double total = product.getValor() * Integer
                                    .parseInt(produto.getQuantidade());
                            produto.setTotal(String.format(locale, "%.2f", total));
                        }
                    }
                }

                ReceiptPrinter.printBudget(clickedOrcamento, servicosList, produtosList, activity);
                sendOrcamento(clickedOrcamento, servicosList, produtosList, gerarPdf);
            }
        }
    }

    /**
     * Builds the WhatsApp text and, when AppSettings.gerarPdf or gerarPdf is set, a PDF with
     * matching sections in the same order: header, budget data, defect, notes, services, products,
     * km, hours, total and validity. A service without a price or a product without a total shows
     * two toasts, closes the PDF with false and returns before anything is sent. gerarPdf true
     * opens the PDF viewer; false opens WhatsApp.
     */
    public final void sendOrcamento(final Budget budget, final ArrayList<ServiceItem> servicos,
                               final ArrayList<ProdutoImprimir> produtos, final boolean gerarPdf) {
        try {
            // && binds tighter than ||, so this reads as (WhatsApp enabled and a non-empty phone)
            // or gerarPdf. When both sides are false the method does nothing and shows no toast.
            if (AppSettings.whatsappHabilitado && budget.getCelularCliente() != null
                    && !budget.getCelularCliente().isEmpty() || gerarPdf) {
                // With AppSettings.gerarPdf on, a PDF is written even on the WhatsApp route, but
                // only the PDF route opens it afterwards.
                if (AppSettings.gerarPdf || gerarPdf) {
                    pdfOrcamento = new PdfReportBuilder(activity);
                    pdfOrcamento.buildFileName(budget.getNomeCliente(), budget.getPlaca(),
                            budget.getId(), "Orçamento");
                    pdfOrcamento.openOutputFile("Orçamentos", true);
                    pdfOrcamento.addHeader(true);
                }

                // WhatsApp message text; single asterisks mark bold and underscores mark italic in
                // WhatsApp formatting.
                StringBuilder content = new StringBuilder();
                content.append("Olá, *").append(budget.getNomeCliente()).append("*! Tudo bem?");
                content.append("\n\nAbaixo, apresentamos o seu orçamento:");
                content.append("\n\n*>> ").append(AppSettings.establishmentName).append(" <<*");
                if (AppSettings.showHeaderText) {
                    content.append("\n").append(AppSettings.headerText);
                }
                if (AppSettings.showCnpj) {
                    content.append("\nCNPJ: ").append(AppSettings.cnpj);
                }
                content.append("\n\n-- Orçamento - ")
                        .append(DateUtils.format("dd/MM/yyyy", budget.getDataOrcamento())).append(" --");

                content.append("\n\nNome: ").append(budget.getNomeCliente());
                content.append("\nPlaca: ").append(budget.getPlaca());
                // The PDF gets its own date banner and addBudgetInfo block in place of the Nome
                // and Placa text lines.
                if (AppSettings.gerarPdf || gerarPdf) {
                    pdfOrcamento.addDarkSeparator();
                    pdfOrcamento.addParagraph("-- Orçamento - " + DateUtils
                            .format("dd/MM/yyyy", budget.getDataOrcamento()) + " --", 1,
                            pdfOrcamento.headerFont);
                    pdfOrcamento.addDarkSeparator();
                    pdfOrcamento.addBudgetInfo(budget);
                    pdfOrcamento.addDarkSeparator();
                }

                // Model, year and mileage appear only when their setting is on and the value is
                // non-empty, and they are written to the text only, not to the PDF.
                if (AppSettings.showModel) {
                    if (budget.getModelo() != null && !budget.getModelo().equals("")) {
                        content.append("\nModelo: ").append(budget.getModelo());
                    }
                }
                if (AppSettings.showManufactureYear) {
                    if (budget.getAnoFabricacaoModelo() != null && !budget.getAnoFabricacaoModelo().isEmpty()) {
                        content.append("\nAno fabricação/Ano modelo: ").append(budget.getAnoFabricacaoModelo());
                    }
                }
                if (AppSettings.showMileage) {
                    if (budget.getQuilometragem() != null && !budget.getQuilometragem().isEmpty()) {
                        content.append("\nQuilometragem: ").append(budget.getQuilometragem());
                    }
                }
                // Defect and notes go to both outputs, each under its own heading followed by a
                // separator, and only when present.
                if (budget.getDefeito() != null && !budget.getDefeito().isEmpty()) {
                    content.append("\n\nDefeito: ").append(budget.getDefeito());
                    if (AppSettings.gerarPdf || gerarPdf) {
                        pdfOrcamento.addParagraph("Defeito", 0,
                                pdfOrcamento.tableHeaderFont);
                        pdfOrcamento.addParagraph(budget.getDefeito(), 0,
                                pdfOrcamento.tableValueFont);
                        pdfOrcamento.addDarkSeparator();
                    }
                }
                if (budget.getObservacoes() != null && !budget.getObservacoes().isEmpty()) {
                    content.append("\n\nObservações: ").append(budget.getObservacoes());
                    if (AppSettings.gerarPdf || gerarPdf) {
                        pdfOrcamento.addParagraph("Observações", 0,
                                pdfOrcamento.tableHeaderFont);
                        pdfOrcamento.addParagraph(budget.getObservacoes(), 0,
                                pdfOrcamento.tableValueFont);
                        pdfOrcamento.addDarkSeparator();
                    }
                }

                // Column header row for the services table in the PDF.
                if (AppSettings.gerarPdf || gerarPdf) {
                    pdfOrcamento.addLabeledLine("Nome do serviço",
                            pdfOrcamento.labelFont, "Valor R$", pdfOrcamento.labelFont);
                    pdfOrcamento.addDarkSeparator();
                }

                content.append("\n==========================");
                content.append("\n*Nome do serviço  --  Valor(R$)*");
                content.append("\n----------------------------------------------");

                for (ServiceItem servico : servicos) {
                    if (servico.getValor() == null && servico.getNome().contains("<<")) {
                        // Take the price written between "<<" and ">>" in the name
                        String stringTemp = servico.getNome().substring(servico.getNome().indexOf("<<")).replace("<<", "");
                        // For "Lavagem<<12.50>>", the tail after "<<" is "12.50>>". It is parsed
                        // up to ">>" as 12.5 and stored as "12,50", and the displayed name becomes
                        // "Lavagem".
                        Double valorTemp = Double.parseDouble(stringTemp.substring(0,
                                stringTemp.indexOf(">>")));
                        servico.setValor(String.format(locale, "%.2f", valorTemp));
                        servico.setNome(servico.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
                    } else if (servico.getValor() == null && !servico.getNome().contains("<<")) {
                        // A service with no price, either from the catalogue or in its name, stops
                        // the whole send, so a partly built message is never sent.
                        Toast.makeText(activity, "O serviço " + servico.getNome()
                                + ", presente neste orçamento, não está cadastrado.", Toast.LENGTH_LONG).show();
                        Toast.makeText(activity, "Cadastre esse serviço entre os serviços oferecidos " +
                                "no estabelecimento.", Toast.LENGTH_LONG).show();
                        if (AppSettings.gerarPdf || gerarPdf) {
                            pdfOrcamento.closeDocument(false);
                        }
                        // Returns after closing the PDF, so neither WhatsApp nor the viewer opens.
                        return;
                    }
                    content.append("\n").append(servico.getNome()).append("  --  ")
                            .append(servico.getValor());
                    if (AppSettings.gerarPdf || gerarPdf) {
                        pdfOrcamento.addLabeledLine(servico.getNome(),
                                pdfOrcamento.tableHeaderFont,
                                servico.getValor(),
                                pdfOrcamento.tableValueFont);
                        if (servico.getDescricao() != null && !servico.getDescricao().isEmpty()) {
                            pdfOrcamento.addParagraph(servico.getDescricao(),
                                    0,
                                    pdfOrcamento.tableSmallFont);
                        }
                    }
                }
                // The products section appears only when loadProdutos set a list, and the services
                // subtotal is printed only in that case too.
                if (produtos != null) {
                    content.append("\n----------------------------------------------");
                    // Subtotals come from the budget's stored values, not from adding up the
                    // priced lines above.
                    double valorServicos = budget.getValorEmServicos();
                    final String valorEmServicosFormatado = String.format(locale, "%.2f",
                            valorServicos);
                    content.append("\n_Total em serviços: ").append("R$ ")
                            .append(valorEmServicosFormatado).append("_");

                    content.append("\n\n==========================");
                    content.append("\n*Nome do produto  --  Valor(R$)*");
                    content.append("\n----------------------------------------------");

                    if (AppSettings.gerarPdf || gerarPdf) {
                        pdfOrcamento.addDarkSeparator();
                        pdfOrcamento.addLabeledLine("Total em serviços",
                                pdfOrcamento.labelFont,
                                valorEmServicosFormatado,
                                pdfOrcamento.valueFont);
                        pdfOrcamento.addDarkSeparator();
                        pdfOrcamento.addLabeledLine("Nome do produto",
                                pdfOrcamento.labelFont,
                                "Valor R$",
                                pdfOrcamento.labelFont);
                        pdfOrcamento.addDarkSeparator();
                    }

                    for (ProdutoImprimir produto : produtos) {
                        // A null total means no catalogue product matched this entry's name.
                        if (produto.getTotal() == null) {
                            Toast.makeText(activity, "O produto " + produto.getNome()
                                    + ", presente neste orçamento, não está cadastrado.",
                                    Toast.LENGTH_LONG).show();
                            Toast.makeText(activity, "Cadastre esse produto entre os produtos à venda na oficina.",
                                    Toast.LENGTH_LONG).show();
                            if (AppSettings.gerarPdf || gerarPdf) {
                                pdfOrcamento.closeDocument(false);
                            }
                            return;
                        }
                        // The text line reads name, (quantity * unit) and total, for example "Oleo
                        // --  (2 * 35,00)  --  70,00".
                        content.append("\n").append(produto.getNome()).append("  --  ")
                                .append("(").append(produto.getQuantidade()).append(" * ")
                                .append(produto.getValor()).append(")").append("  --  ")
                                .append(produto.getTotal());
                        if (AppSettings.gerarPdf || gerarPdf) {
                            pdfOrcamento.addLabeledLine(produto.getNome(),
                                    pdfOrcamento.tableHeaderFont,
                                    produto.getTotal(),
                                    pdfOrcamento.tableValueFont);
                            pdfOrcamento.addParagraph("Quantidade: " + produto.getQuantidade()
                                            + " -- Valor unitário: R$ " + produto.getValor(),
                                    0,
                                    pdfOrcamento.tableSmallFont);
                        }
                    }

                    content.append("\n----------------------------------------------");

                    double valorProdutos = budget.getValorEmProdutos();
                    final String valorEmProdutosFormatado = String.format(locale, "%.2f",
                            valorProdutos);
                    content.append("\n_Total em produtos: ").append("R$ ")
                            .append(valorEmProdutosFormatado).append("_");
                    if (AppSettings.gerarPdf || gerarPdf) {
                        pdfOrcamento.addDarkSeparator();
                        pdfOrcamento.addLabeledLine("Total em produtos",
                                pdfOrcamento.labelFont,
                                valorEmProdutosFormatado,
                                pdfOrcamento.valueFont);
                    }
                }

                // Shown when either the km count or its value is positive, so 12 km with a value
                // of 0 still prints "0,00".
                if (AppSettings.kmPercorridosAtivo) {
                    if (budget.getValorKmPercorridos() > 0 || budget.getKmPercorridos() > 0) {
                        content.append("\n==========================");
                        content.append("\nKm percorridos: ").append(budget.getKmPercorridos());
                        content.append("\nValor km percorridos:  --  ")
                                .append(String.format(locale, "%.2f",
                                        budget.getValorKmPercorridos()));
                        if (AppSettings.gerarPdf || gerarPdf) {
                            pdfOrcamento.addDarkSeparator();
                            pdfOrcamento.addLabeledLine("Quilômetros percorridos",
                                    pdfOrcamento.labelFont,
                                    budget.getKmPercorridos() + "",
                                    pdfOrcamento.valueFont);
                            pdfOrcamento.addLabeledLine("Valor quilômetros percorridos",
                                    pdfOrcamento.tableHeaderFont,
                                    "R$ " + String
                                            .format(locale, "%.2f",
                                                    budget.getValorKmPercorridos()),
                                    pdfOrcamento.valueFont);
                        }
                    }
                }

                // Same rule as the km block: either the hours or their value being positive shows
                // both lines.
                if (AppSettings.horasTrabalhadasAtivo) {
                    if (budget.getValorHorasTrabalhadas() > 0 || budget.getHorasTrabalhadas() > 0) {
                        content.append("\n==========================");
                        content.append("\nHoras trabalhadas: ").append(budget.getHorasTrabalhadas());
                        content.append("\nValor hs trabalhadas:  --  ")
                                .append(String.format(locale, "%.2f", budget.getValorHorasTrabalhadas()));
                        if (AppSettings.gerarPdf || gerarPdf) {
                            pdfOrcamento.addDarkSeparator();
                            pdfOrcamento.addLabeledLine("Horas trabalhadas",
                                    pdfOrcamento.labelFont,
                                    budget.getHorasTrabalhadas() + "",
                                    pdfOrcamento.valueFont);
                            pdfOrcamento.addLabeledLine("Valor horas trabalhadas",
                                    pdfOrcamento.tableHeaderFont,
                                    "R$ " + String
                                            .format(locale, "%.2f",
                                                    budget.getValorHorasTrabalhadas()),
                                    pdfOrcamento.valueFont);
                        }
                    }
                }

                content.append("\n==========================");
                // The grand total adds the four stored values: 100 + 35 + 20 + 0 prints "R$
                // 155,00".
                content.append("\n_TOTAL: ").append("R$ ").append(String.format(locale, "%.2f",
                        (budget.getValorEmServicos() + budget.getValorEmProdutos()
                                + budget.getValorKmPercorridos() + budget.getValorHorasTrabalhadas()))).append("_");
                content.append("\n----------------------------------------------");
                content.append("\n\n- Válido até: ").append(budget.getValidoAte()).append(" -");
                content.append("\n\n*> Volte sempre! <*");
                if (AppSettings.gerarPdf || gerarPdf) {
                    pdfOrcamento.addDarkSeparator();
                    pdfOrcamento.addLabeledLine("Total",
                            pdfOrcamento.totalFont,
                            "R$ " + String.format(locale, "%.2f",
                                    budget.getValorEmServicos() + budget.getValorEmProdutos()
                                            + budget.getValorKmPercorridos() + budget.getValorHorasTrabalhadas()),
                            pdfOrcamento.totalBoldFont);
                    pdfOrcamento.addDarkSeparator();
                    pdfOrcamento.addParagraph("Válido até " + budget.getValidoAte(),
                            1, pdfOrcamento.footerFont);
                    pdfOrcamento.addDarkSeparator();
                    // The signature line and its caption exist only in the PDF, after two blank
                    // spacers.
                    if (AppSettings.imprimirAssinatura) {
                        pdfOrcamento.addWhiteSpacer();
                        pdfOrcamento.addWhiteSpacer();
                        pdfOrcamento.addParagraph("________________________________________",
                                1, pdfOrcamento.smallFont);
                        pdfOrcamento.addParagraph("Assinatura do cliente", 1,
                                pdfOrcamento.smallFont);
                    }
                    pdfOrcamento.addWhiteSpacer();
                    pdfOrcamento.addParagraph("Volte sempre!",
                            1, pdfOrcamento.footerFont);
                    // Closes the finished PDF; the viewer intent below reads getFilePath from this
                    // same builder.
                    pdfOrcamento.closeDocument(true);
                }

                // With gerarPdf false, execution only gets here when WhatsApp is enabled and a
                // phone is present, because of the outer condition.
                if (!gerarPdf) {
                    telefoneCliente = budget.getCelularCliente();
                    // Strips mask characters and prefixes 55: "(11) 91234-5678" becomes
                    // "5511912345678".
                    telefoneCliente = telefoneCliente.replace("(", "");
                    telefoneCliente = telefoneCliente.replace(")", "");
                    telefoneCliente = telefoneCliente.replace(" ", "");
                    telefoneCliente = telefoneCliente.replace("-", "");
                    telefoneCliente = "55" + telefoneCliente;
                    // The boolean result of send only picks which toast is shown.
                    if (WhatsAppSender.send(telefoneCliente, content.toString(), activity)) {
                        Toast.makeText(activity, "Preparando WhatsApp para envio do orçamento...",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The PDF route passes the file path, an empty message and an empty phone to
                    // the viewer, tagged as a budget.
                    final Intent intent = new Intent(activity, PdfViewerActivity.class);
                    intent.putExtra("file", pdfOrcamento.getFilePath());
                    intent.putExtra("mensagem", "");
                    intent.putExtra("telefone", "");
                    intent.putExtra("tipoEntrada", "Orcamento");
                    activity.startActivity(intent);
                }
            }
        } catch (DocumentException | IOException e) {
            // On a failure while building, the PDF builder is closed only when the PDF route was
            // active, and a short toast reports the problem.
            e.printStackTrace();
            if (AppSettings.gerarPdf || gerarPdf) {
                pdfOrcamento.closeAfterError();
            }
            Toast.makeText(activity, "Problema ao gerar o orçamento", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates a new row on every call and fills it from the budget at position. It then attaches
     * six button handlers, each of which re-reads the budget by position when tapped.
     */
    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listView = inflater.inflate(R.layout.lista_orcamento, parent, false);

        // The holder is filled here and stored as the row's tag at the end.
        OrcamentoViewHolder orcamentoViewHolder = new OrcamentoViewHolder();
        orcamentoViewHolder.numero = listView.findViewById(R.id.tv_numero_orcamento);
        orcamentoViewHolder.placa = listView.findViewById(R.id.tv_placa_orcamento);
        orcamentoViewHolder.servico = listView.findViewById(R.id.tv_servico_orcamento);
        orcamentoViewHolder.editar = listView.findViewById(R.id.bt_editar_orcamento);
        orcamentoViewHolder.aprovado = listView.findViewById(R.id.bt_orcamento_aprovado);
        orcamentoViewHolder.agendar = listView.findViewById(R.id.iv_agendar_orcamento);
        orcamentoViewHolder.excluir = listView.findViewById(R.id.bt_excluir_orcamento);
        orcamentoViewHolder.imprimir = listView.findViewById(R.id.bt_imprimir_orcamento);
        orcamentoViewHolder.gerarPdf = listView.findViewById(R.id.bt_gerar_pdf);
        orcamentoViewHolder.modelo = listView.findViewById(R.id.tv_modelo_carro_orcamento);
        orcamentoViewHolder.corCarro = listView.findViewById(R.id.iv_cor_do_carro_orcamento);
        orcamentoViewHolder.nomeCliente = listView.findViewById(R.id.tv_nome_cliente_orcamento);
        orcamentoViewHolder.nomeFuncionario = listView.findViewById(R.id.tv_nome_funcionario_orcamento);
        orcamentoViewHolder.valor = listView.findViewById(R.id.tv_valor_orcamento);
        orcamentoViewHolder.data = listView.findViewById(R.id.tv_data_orcamento);
        orcamentoViewHolder.validade = listView.findViewById(R.id.tv_validade_orcamento);
        orcamentoViewHolder.telefone = listView.findViewById(R.id.tv_telefone_orcamento);

        selectedOrcamento = orcamentos.get(position);
        orcamentoViewHolder.placa.setText(selectedOrcamento.getPlaca());
        // Inline prices are hidden from the row text: "Lavagem<<12.50>>, Polimento" shows as
        // "Lavagem, Polimento".
        if (selectedOrcamento.getServicos().contains("<<")) {
            orcamentoViewHolder.servico.setText(selectedOrcamento.getServicos()
                    .replaceAll("<<[0-9]+[.][0-9]+>>", ""));
        } else {
            orcamentoViewHolder.servico.setText(selectedOrcamento.getServicos());
        }
        orcamentoViewHolder.numero.setText(selectedOrcamento.getId() + "");
        orcamentoViewHolder.nomeCliente.setText("Cliente: " + selectedOrcamento.getNomeCliente());
        orcamentoViewHolder.nomeFuncionario.setText("Funcionário: " + selectedOrcamento.getFuncionarioOrcamento());
        orcamentoViewHolder.data.setText("Data: " + DateUtils
                .format("dd/MM/yyyy", selectedOrcamento.getDataOrcamento()));
        orcamentoViewHolder.validade.setText("Válido até: " + selectedOrcamento.getValidoAte());
        // Row total is the same four-part sum used in the message: services + products + km +
        // hours.
        orcamentoViewHolder.valor.setText("R$ " + String.format(locale, "%.2f",
                (selectedOrcamento.getValorEmServicos() + selectedOrcamento.getValorEmProdutos() +
                        selectedOrcamento.getValorKmPercorridos() + selectedOrcamento.getValorHorasTrabalhadas())));

        orcamentoViewHolder.telefone.setText("Telefone: " + selectedOrcamento.getCelularCliente());
        // The delete button is made visible only for administrators; for others it keeps the
        // layout's visibility, and its handler below checks the role again.
        if (AppState.tipoUsuario.equals("administrador")) {
            orcamentoViewHolder.excluir.setVisibility(View.VISIBLE);
        }
        if (selectedOrcamento.getModelo() != null && !selectedOrcamento.getModelo().isEmpty()) {
            orcamentoViewHolder.modelo.setText(selectedOrcamento.getModelo());
        } else {
            // INVISIBLE rather than GONE, so the model slot keeps its space in the row.
            orcamentoViewHolder.modelo.setVisibility(View.INVISIBLE);
        }

        // The null and empty check must come before the switch, because switching on a null string
        // throws. Colours outside the ten cases leave drawable at 0 and hide the swatch.
        if (selectedOrcamento.getCor() != null && !selectedOrcamento.getCor().isEmpty()) {
            int drawable = 0;
            switch (selectedOrcamento.getCor()) {
                case "Vermelho":
                    drawable = R.drawable.vermelho;
                    break;
                case "Azul":
                    drawable = R.drawable.azul;
                    break;
                case "Verde":
                    drawable = R.drawable.verde;
                    break;
                case "Rosa":
                    drawable = R.drawable.rosa;
                    break;
                case "Preto":
                    drawable = R.drawable.preto;
                    break;
                case "Cinza":
                    drawable = R.drawable.cinza;
                    break;
                case "Laranja":
                    drawable = R.drawable.laranja;
                    break;
                case "Amarelo":
                    drawable = R.drawable.amarelo;
                    break;
                case "Cinza escuro":
                    drawable = R.drawable.cinza_escuro;
                    break;
                case "Branco":
                    drawable = R.drawable.branco;
                    break;
            }
            if (drawable == 0) {
                orcamentoViewHolder.corCarro.setVisibility(View.INVISIBLE);
            } else {
                orcamentoViewHolder.corCarro.setImageResource(drawable);
            }
        } else {
            orcamentoViewHolder.corCarro.setVisibility(View.INVISIBLE);
        }

        orcamentoViewHolder.aprovado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The captured position picks the budget, and buildCarroDto then reads the
                // clickedOrcamento set here.
                clickedOrcamento = orcamentos.get(position);
                // Administrators and employees allowed to register vehicle entries
                if (AppState.tipoUsuario.equals("administrador")
                        || (AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario == null)
                        || (AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.isEmpty())
                        || (AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("apenas entrada"))
                        || (AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("entrada e saida"))) {
                    // Opens the registration screen in approved mode with the budget as a DTO,
                    // then finishes this activity.
                    final Intent intent = new Intent(activity, CadastroActivity.class);
                    intent.putExtra("orcamentoAprovado", true);
                    intent.putExtra("carroDtoOrcamento", buildCarroDto(OrcamentoAdapter.this));
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Toast.makeText(activity, "Usuário sem permissão para registrar a entrada de veículos",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        orcamentoViewHolder.agendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                clickedOrcamento = orcamentos.get(position);
                // Same permission rule as approval. For an employee with a null permission the
                // first employee clause is already true, so the isEmpty and equals calls after it
                // are never reached.
                if (AppState.tipoUsuario.equals("administrador")
                        || (AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario == null)
                        || (AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.isEmpty())
                        || (AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("apenas entrada"))
                        || (AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("entrada e saida"))) {
                    final Intent intent = new Intent(activity, CadastroActivity.class);
                    intent.putExtra("orcamentoAprovado", true);
                    // The extra agendarOrcamento flag is what separates scheduling from plain
                    // approval in the intent.
                    intent.putExtra("agendarOrcamento", true);
                    intent.putExtra("carroDtoOrcamento", buildCarroDto(OrcamentoAdapter.this));
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Toast.makeText(activity, "Usuário sem permissão para registrar a entrada de veículos",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        orcamentoViewHolder.editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                clickedOrcamento = orcamentos.get(position);
                // Editing has no role check; any user can open the budget in edit mode.
                final Intent intent = new Intent(activity, CadastroActivity.class);
                intent.putExtra("editarOrcamento", true);
                intent.putExtra("carroDtoOrcamento", buildCarroDto(OrcamentoAdapter.this));
                activity.startActivity(intent);
                activity.finish();
            }
        });

        orcamentoViewHolder.imprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                clickedOrcamento = orcamentos.get(position);
                // false sends through WhatsApp; the PDF button below passes true to the same
                // method.
                prepareOrcamento(OrcamentoAdapter.this, clickedOrcamento, false);
            }
        });

        orcamentoViewHolder.gerarPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                clickedOrcamento = orcamentos.get(position);
                prepareOrcamento(OrcamentoAdapter.this, clickedOrcamento, true);
            }
        });

        orcamentoViewHolder.excluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Taps from users who are not administrators do nothing.
                if (AppState.tipoUsuario.equals("administrador")) {
                    clickedOrcamento = orcamentos.get(position);
                    alertDialogBuilder = new AlertDialog.Builder(ctx);
                    alertDialogBuilder.setTitle("Excluir orçamento");
                    alertDialogBuilder.setMessage("Deseja apagar este orçamento? ");
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    // The confirmation listener is handed this adapter, whose clickedOrcamento was
                    // set to the tapped row just above.
                    alertDialogBuilder.setPositiveButton("Sim", new VehicleDeleteListener(OrcamentoAdapter.this));
                    alertDialogBuilder.setNegativeButton("Não", new EmptyClickListener());
                    alertDialogBuilder.show();
                }
            }
        });

        // Stores the holder on the row view.
        listView.setTag(orcamentoViewHolder);
        return listView;
    }

    /**
     * Copies the tapped budget, clickedOrcamento, which must already be set, field by field into a
     * new CarroDTO, stores it on the adapter and returns it. The budget id becomes the DTO number,
     * getCpfCliente feeds setCpfCnpj and getProdutos feeds setProdutosSelecionados.
     */
    public static CarroDTO buildCarroDto(final OrcamentoAdapter adapter) {
        adapter.carroDtoOrcamento = new CarroDTO();
        adapter.carroDtoOrcamento.setNumero(adapter.clickedOrcamento.getId());
        adapter.carroDtoOrcamento.setPlaca(adapter.clickedOrcamento.getPlaca());
        adapter.carroDtoOrcamento.setTamanho(adapter.clickedOrcamento.getTamanho());
        adapter.carroDtoOrcamento.setNomeCliente(adapter.clickedOrcamento.getNomeCliente());
        adapter.carroDtoOrcamento.setCelularCliente(adapter.clickedOrcamento.getCelularCliente());
        adapter.carroDtoOrcamento.setCpfCnpj(adapter.clickedOrcamento.getCpfCliente());
        adapter.carroDtoOrcamento.setServicos(adapter.clickedOrcamento.getServicos());
        adapter.carroDtoOrcamento.setValorEmServicos(adapter.clickedOrcamento.getValorEmServicos());
        adapter.carroDtoOrcamento.setCustoEmServicos(adapter.clickedOrcamento.getCustoEmServicos());
        adapter.carroDtoOrcamento.setProdutosSelecionados(adapter.clickedOrcamento.getProdutos());
        adapter.carroDtoOrcamento.setValorEmProdutos(adapter.clickedOrcamento.getValorEmProdutos());
        adapter.carroDtoOrcamento.setCustoEmProdutos(adapter.clickedOrcamento.getCustoEmProdutos());
        // Total uses the same four-part sum as the row and message totals: 100 + 35 + 20 + 0 gives
        // 155.0.
        adapter.carroDtoOrcamento.setValorTotal((adapter.clickedOrcamento.getValorEmServicos()
                + adapter.clickedOrcamento.getValorEmProdutos())
                + adapter.clickedOrcamento.getValorKmPercorridos() +
                adapter.clickedOrcamento.getValorHorasTrabalhadas());
        adapter.carroDtoOrcamento.setModelo(adapter.clickedOrcamento.getModelo());
        adapter.carroDtoOrcamento.setCor(adapter.clickedOrcamento.getCor());
        adapter.carroDtoOrcamento.setDefeito(adapter.clickedOrcamento.getDefeito());
        adapter.carroDtoOrcamento.setQuilometragem(adapter.clickedOrcamento.getQuilometragem());
        adapter.carroDtoOrcamento.setAnoFabricacaoModelo(adapter.clickedOrcamento.getAnoFabricacaoModelo());
        adapter.carroDtoOrcamento.setObservacoes(adapter.clickedOrcamento.getObservacoes());
        adapter.carroDtoOrcamento.setAvarias(adapter.clickedOrcamento.getAvarias());
        adapter.carroDtoOrcamento.setValorKmPercorridos(adapter.clickedOrcamento.getValorKmPercorridos());
        adapter.carroDtoOrcamento.setKmPercorridos(adapter.clickedOrcamento.getKmPercorridos());
        adapter.carroDtoOrcamento.setValorHorasTrabalhadas(adapter.clickedOrcamento.getValorHorasTrabalhadas());
        adapter.carroDtoOrcamento.setHorasTrabalhadas(adapter.clickedOrcamento.getHorasTrabalhadas());
        adapter.carroDtoOrcamento.setEmail(adapter.clickedOrcamento.getEmail());
        adapter.carroDtoOrcamento.setEndereco(adapter.clickedOrcamento.getEndereco());
        adapter.carroDtoOrcamento.setPontoReferencia(adapter.clickedOrcamento.getPontoReferencia());
        // Every DTO built here starts with the status "Aguardando mecânico", whichever button
        // built it.
        adapter.carroDtoOrcamento.setStatus("Aguardando mecânico");
        return adapter.carroDtoOrcamento;
    }
}
