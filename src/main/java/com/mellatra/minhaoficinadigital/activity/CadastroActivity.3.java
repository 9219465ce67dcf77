package com.mellatra.minhaoficinadigital.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.config.AppState;
import app.config.DatabasePaths;
import app.config.PdfReportBuilder;
import app.carro.dto.CarroDTO;
import app.carro.dto.ProdutoImprimir;
import app.carro.dto.ServiceItem;
import e.f_2;
import app.model.Budget;
import app.model.CarRecord;
import app.model.Service;
import app.settings.AppSettings;
import app.format.DateUtils;
import app.format.ToStringHelper;
import app.format.WhatsAppSender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen that prices a client's services, uploads the car photos and sends the budget by WhatsApp
 * or opens it as a PDF.
 */
public class CadastroActivity extends f_2 {

    public CarroDTO carroAgendar;
    public CarRecord clienteDto;
    public PdfReportBuilder pdfBuilder;

    public String celularCliente;

    public boolean active;
    public boolean active2;

    public Locale locale;

    public ProgressDialog progressDialog;

    public int count;

    public ArrayList<ServiceItem> serviceItems;
    public DatabaseReference servicesRef;
    public ValueEventListener recognizerOne;

    public ImageView imageViewFoto1;
    public ImageView imageViewFoto2;
    public ImageView imageViewFoto3;
    public ImageView imageViewFoto4;
    public ImageView imageViewFoto5;
    public ArrayAdapter<CharSequence> charSequenceAdapter;
    public ArrayAdapter<String> stringAdapter;
    public ArrayList listaItens;

    /**
     * Rebuilds serviceItems from the client's services and fills in each item's price and
     * description by exact name match. The field locale must be set first because it decides the
     * decimal separator. If the cached AppState.productList is empty, the catalogue is read from
     * the workshop's servicosOficina node. Otherwise the cached list is used.
     */
    public final void loadServicePrices() {
        serviceItems = parseProdutos(clienteDto.getServicos());

        if (AppState.productList.isEmpty()) {
            servicesRef = AppSettings.getFirebase().child(DatabasePaths.idOficina)
                    .child("servicosOficina");

            // Items are only updated inside onDataChange. The listener is kept in recognizerOne so
            // it can be referenced later.
            servicesRef.b(recognizerOne = new ValueEventListener() {
                @Override
                public final void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        Service service = dataSnapshot1.getValue(Service.class);
                        for (ServiceItem serviceItem : serviceItems) {
                            if (serviceItem.getNome().equals(service.getNome())) {
                                // The price depends on the vehicle size
                                if (clienteDto.getTamanho().equals("Pequeno")) {
                                    serviceItem.setValor(String.format(locale, "%.2f", service.getValorCarroPequeno()));
                                } else if (clienteDto.getTamanho().equals("Intermediario")) {
                                    serviceItem.setValor(String.format(locale, "%.2f", service.getValorCarroIntermediario()));
                                } else if (clienteDto.getTamanho().equals("Grande")) {
                                    serviceItem.setValor(String.format(locale, "%.2f", service.getValorCarroGrande()));
                                } else if (clienteDto.getTamanho().equals("Pickup")) {
                                    serviceItem.setValor(String.format(locale, "%.2f", service.getValorPickup()));
                                } else if (clienteDto.getTamanho().equals("Moto")) {
                                    serviceItem.setValor(String.format(locale, "%.2f", service.getValorMoto()));
                                }

                                // The description is copied even when no size label matched.
                                serviceItem.setDescricao(service.getDescricao());

                            } else if (serviceItem.getNome().contains("<<")) {
                                String nome = serviceItem.getNome().substring(0,
                                        serviceItem.getNome().indexOf("<<"));
                                if (service.getNome().equals(nome)) {
                                    serviceItem.setDescricao(service.getDescricao());
                                }
                            }
                        }
                    }
                }

                @Override
                public final void onCancelled(DatabaseError databaseError) {

                }

            });
        } else {
            // Same matching rules as the database path, but here the work finishes before the
            // method returns.
            for (Service service : AppState.productList) {
                for (ServiceItem serviceItem : serviceItems) {
                    if (serviceItem.getNome().equals(service.getNome())) {
                        if (clienteDto.getTamanho().equals("Pequeno")) {
                            serviceItem.setValor(String.format(locale, "%.2f", service.getValorCarroPequeno()));
                        } else if (clienteDto.getTamanho().equals("Intermediario")) {
                            serviceItem.setValor(String.format(locale, "%.2f", service.getValorCarroIntermediario()));
                        } else if (clienteDto.getTamanho().equals("Grande")) {
                            serviceItem.setValor(String.format(locale, "%.2f", service.getValorCarroGrande()));
                        } else if (clienteDto.getTamanho().equals("Pickup")) {
                            serviceItem.setValor(String.format(locale, "%.2f", service.getValorPickup()));
                        } else if (clienteDto.getTamanho().equals("Moto")) {
                            serviceItem.setValor(String.format(locale, "%.2f", service.getValorMoto()));
                        }

                        serviceItem.setDescricao(service.getDescricao());

                    } else if (serviceItem.getNome().contains("<<")) {
                        String nome = serviceItem.getNome().substring(0,
                                serviceItem.getNome().indexOf("<<"));
                        if (service.getNome().equals(nome)) {
                            serviceItem.setDescricao(service.getDescricao());
                        }
                    }
                }
            }
        }
    }

    public final void uploadPhotos(String placaCarro, String nomeCliente, byte[] bytes, int count, int position) {
        String nomeArquivo = d.c_2.a(placaCarro, "-", nomeCliente);
        // Resetting on every call means only the call with count == position leaves a dialog in
        // the field. The listeners below check the same condition before touching it.
        progressDialog = null;

        // Only the last upload of the batch shows the progress dialog
        if (count == position) {
            progressDialog = new ProgressDialog(CadastroActivity.this);
            progressDialog.setTitle("Enviando fotos...");
            progressDialog.show();
        }

        StorageReference storageReference;
        // Count 0 is the main photo, stored under patio. Any other count is a damage photo, stored
        // under patio/avarias with count added to the name so each gets its own path.
        if (count == 0) {
            storageReference = AppSettings.getFirebaseStorage().child("oficinas").child(DatabasePaths.idOficina).child("patio")
                    .child(nomeArquivo);

        } else {
            String nomeArquivoAvaria = ToStringHelper.concat(nomeArquivo, count);
            storageReference = AppSettings.getFirebaseStorage().child("oficinas").child(DatabasePaths.idOficina).child("patio")
                    .child("avarias").child(nomeArquivoAvaria);
        }

        UploadTask tarefaUpload = storageReference
                .putBytes(bytes);

        // These listeners are bound to the activity, so Firebase drops them when the activity
        // stops. They read the progressDialog field when they fire, not when they were added. Only
        // the call with count == position creates the dialog, so it must be the last uploadPhotos
        // call while its upload runs.
        tarefaUpload.addOnFailureListener(CadastroActivity.this, new OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
                if (count == position) {
                    progressDialog.dismiss();
                }
                Toast.makeText(CadastroActivity.this,
                        "Erro ao fazer o upload da imagem", Toast.LENGTH_LONG).show();
            }
        });

        tarefaUpload.addOnSuccessListener(CadastroActivity.this, new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public final void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                if (count == position) {
                    progressDialog.dismiss();
                }
            }
        });

        tarefaUpload.addOnProgressListener(CadastroActivity.this, new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public final void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (count == position) {
                    // For 512 of 2048 bytes this gives 25.0, shown as "25%". The int cast
                    // truncates, so 99.9 shows as 99.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    progressDialog.setMessage("Enviando fotos... " + (int) progress + "%");
                }
            }
        });
    }

    /**
     * Builds the WhatsApp text and, when enabled, the PDF in one pass. Each PDF call is placed
     * beside the matching text section, so the call order is the page layout.
     */
    public final void sendBudget(Budget budgetDto, ArrayList<ServiceItem> serviceItems, ArrayList<ProdutoImprimir> listaProdutos) {
        try {
            if (AppSettings.sendBudgetEnabled) {
                // This local pt-BR locale hides the field of the same name, so all amounts in the
                // budget use a comma decimal. %.2f has no grouping flag, so 1234.5 becomes
                // "1234,50".
                Locale locale = new Locale("pt", "BR");

                if (AppSettings.pdfEnabled) {
                    pdfBuilder = new PdfReportBuilder(CadastroActivity.this);
                    pdfBuilder.buildFileName(budgetDto.getNomeCliente(), budgetDto.getPlaca(),
                            budgetDto.getId(), "Orçamento");

                    // The builder must have its file name and open output file before any content
                    // is added.
                    pdfBuilder.openOutputFile("Orçamentos", true);
                    pdfBuilder.addHeader(true);
                }

                StringBuilder mensagemTexto = new StringBuilder();
                mensagemTexto.append("Olá, ")
                        .append("*")
                        .append(budgetDto.getNomeCliente())
                        .append("*! Tudo bem?");

                mensagemTexto.append("\n\nAbaixo, apresentamos o seu orçamento:");

                mensagemTexto.append("\n\n*>> ").append(AppSettings.shopName).append(" <<*");
                if (AppSettings.showShopDetails) {
                    mensagemTexto.append("\n").append(AppSettings.shopDetails);
                }

                if (AppSettings.showCnpj) {
                    mensagemTexto.append("\nCNPJ: ").append(AppSettings.cnpj);
                }

                mensagemTexto.append("\n\n-- Orçamento - ").append(DateUtils.format("dd/MM/yyyy",
                                budgetDto.getDataOrcamento()))
                        .append(" --");

                mensagemTexto.append("\n\nNome: ").append(budgetDto.getNomeCliente());
                mensagemTexto.append("\nPlaca: ").append(budgetDto.getPlaca());

                if (AppSettings.pdfEnabled) {
                    pdfBuilder.addDarkSeparator();
                    pdfBuilder.addParagraph("-- Orçamento - "
                                    + DateUtils.format("dd/MM/yyyy",
                                    budgetDto.getDataOrcamento()) + " --", 1,
                            pdfBuilder.headerFont);
                    pdfBuilder.addDarkSeparator();
                    pdfBuilder.addBudgetInfo(budgetDto);
                }

                // The model line is skipped when the model text is empty.
                if (AppSettings.showModel
                        && !(budgetDto.getModelo().isEmpty())) {
                    mensagemTexto.append("\nModelo: ").append(budgetDto.getModelo());
                }

                if (AppSettings.showManufactureYear
                        && budgetDto.getAnoFabricacaoModelo() != null
                        && !(budgetDto.getAnoFabricacaoModelo().isEmpty())) {
                    mensagemTexto.append("\nAno fabricação/Ano modelo: ").append(budgetDto.getAnoFabricacaoModelo());
                }

                if (AppSettings.showMileage
                        && budgetDto.getQuilometragem() != null
                        && !(budgetDto.getQuilometragem().isEmpty())) {
                    mensagemTexto.append("\nQuilometragem: ").append(budgetDto.getQuilometragem());
                }

                if (AppSettings.pdfEnabled) {
                    pdfBuilder.addDarkSeparator();
                }

                // Defeito and Observações appear only when they are non-null and non-empty, in
                // both the text and the PDF.
                if (budgetDto.getDefeito() != null && !(budgetDto.getDefeito().isEmpty())) {
                    mensagemTexto.append("\n\nDefeito: ").append(budgetDto.getDefeito());

                    if (AppSettings.pdfEnabled) {
                        pdfBuilder.addParagraph("Defeito", 0,
                                pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(budgetDto.getDefeito(), 0,
                                pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();
                    }
                }

                if (budgetDto.getObservacoes() != null && !(budgetDto.getObservacoes().isEmpty())) {
                    mensagemTexto.append("\n\nObservações: ").append(budgetDto.getObservacoes());

                    if (AppSettings.pdfEnabled) {
                        pdfBuilder.addParagraph("Observações", 0,
                                pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(budgetDto.getObservacoes(), 0,
                                pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();
                    }
                }

                if (AppSettings.pdfEnabled) {
                    pdfBuilder.addLabeledLine("Nome do serviço",
                            pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                    pdfBuilder.addDarkSeparator();
                }

                mensagemTexto.append("\n==========================");
                mensagemTexto.append("\n*Nome do serviço  --  Valor(R$)*");
                mensagemTexto.append("\n----------------------------------------------");

                for (ServiceItem serviceItem : serviceItems) {

                    // Items without a stored price carry it in the name as <<value>>
                    if (serviceItem.getValor() == null) {
                        // Items whose price is not stored carry it in the name as a tag. For
                        // "Alinhamento<<120.50>>" the substring from "<<" is "<<120.50>>",
                        // dropping "<<" gives "120.50>>", and cutting at ">>" leaves "120.50".
                        // Double.valueOf reads it with a dot in any locale, and the pt-BR format
                        // below writes "120,50".
                        String valor =  serviceItem.getNome().substring(serviceItem.getNome().indexOf("<<"));
                        valor = valor.replace("<<", "");
                        valor = valor.substring(0, valor.indexOf(">>"));
                        serviceItem.setValor(String.format(locale, "%.2f", Double.valueOf(valor)));
                        // The regex removes only tags with digits, a dot and digits, such as
                        // "<<120.50>>", so the name becomes "Alinhamento" before it is printed.
                        serviceItem.setNome(serviceItem.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
                    }

                    mensagemTexto.append("\n").append(serviceItem.getNome()).append("  --  ").append(serviceItem.getValor());

                    if (AppSettings.pdfEnabled) {
                        pdfBuilder.addLabeledLine(serviceItem.getNome(),
                                pdfBuilder.tableHeaderFont, serviceItem.getValor(),
                                pdfBuilder.tableValueFont);

                        if (serviceItem.getDescricao() != null
                                && !(serviceItem.getDescricao().isEmpty())) {
                            pdfBuilder.addParagraph(serviceItem.getDescricao(), 0,
                                    pdfBuilder.tableSmallFont);
                        }
                    }
                }

                // The services subtotal and the whole products block appear only when there is at
                // least one product.
                if (!(listaProdutos.isEmpty())) {
                    mensagemTexto.append("\n----------------------------------------------");

                    String valorEmServicosFormatado = String.format(locale, "%.2f", budgetDto.getValorEmServicos());
                    mensagemTexto.append("\n_Total em serviços: ").append("R$ ").append(valorEmServicosFormatado).append("_");

                    mensagemTexto.append("\n\n==========================");
                    mensagemTexto.append("\n*Nome do produto  --  Valor(R$)*");
                    mensagemTexto.append("\n----------------------------------------------");

                    if (AppSettings.pdfEnabled) {
                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addLabeledLine("Total em serviços", pdfBuilder.labelFont,
                                valorEmServicosFormatado, pdfBuilder.valueFont);
                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addLabeledLine("Nome do produto",
                                pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                        pdfBuilder.addDarkSeparator();
                    }

                    for (ProdutoImprimir produto : listaProdutos) {

                        // Each product line reads as "name -- (quantity * unit value) -- total".
                        mensagemTexto.append("\n")
                                .append(produto.getNome())
                                .append("  --  ")
                                .append("(")
                                .append(produto.getQuantidade())
                                .append(" * ")
                                .append(produto.getValor())
                                .append(")")
                                .append("  --  ")
                                .append(produto.getTotal());

                        if (AppSettings.pdfEnabled) {
                            pdfBuilder.addLabeledLine(produto.getNome(),
                                    pdfBuilder.tableHeaderFont,
                                    produto.getTotal(), pdfBuilder.tableValueFont);
                            pdfBuilder.addParagraph("Quantidade: "
                                            + produto.getQuantidade()
                                            + " * "
                                            + produto.getValor(), 0,
                                    pdfBuilder.tableSmallFont);
                        }
                    }

                    mensagemTexto.append("\n----------------------------------------------");

                    String valorEmProdutosFormatado = String.format(locale, "%.2f", budgetDto.getValorEmProdutos());
                    mensagemTexto.append("\n_Total em produtos: ").append("R$ ").append(valorEmProdutosFormatado).append("_");

                    if (AppSettings.pdfEnabled) {
                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addLabeledLine("Total em produtos", pdfBuilder.labelFont,
                                valorEmProdutosFormatado, pdfBuilder.valueFont);
                    }
                }

                // The km section appears when either the distance or its value is above zero, so a
                // zero fee with a distance still shows.
                if (AppSettings.showKmTraveled
                        && (budgetDto.getValorKmPercorridos() > 0 || budgetDto.getKmPercorridos() > 0)) {
                    mensagemTexto.append("\n==========================");
                    mensagemTexto.append("\nKm percorridos: ").append(budgetDto.getKmPercorridos());
                    mensagemTexto.append("\nValor km percorridos:  --  ")
                            .append(String.format(locale, "%.2f", budgetDto.getValorKmPercorridos()));

                    if (AppSettings.pdfEnabled) {
                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addLabeledLine("Quilômetros percorridos",
                                pdfBuilder.labelFont, budgetDto.getKmPercorridos() + "",
                                pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor quilômetros percorridos",
                                pdfBuilder.tableHeaderFont, "R$ "
                                        + String.format(locale, "%.2f", budgetDto.getValorKmPercorridos()),
                                pdfBuilder.valueFont);
                    }
                }

                if (AppSettings.showHoursWorked
                        && (budgetDto.getValorHorasTrabalhadas() > 0 || budgetDto.getHorasTrabalhadas() > 0)) {
                    mensagemTexto.append("\n==========================");
                    mensagemTexto.append("\nHoras trabalhadas: ").append(budgetDto.getHorasTrabalhadas());
                    mensagemTexto.append("\nValor hs trabalhadas:  --  ")
                            .append(String.format(locale, "%.2f", budgetDto.getValorHorasTrabalhadas()));

                    if (AppSettings.pdfEnabled) {
                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addLabeledLine("Horas trabalhadas",
                                pdfBuilder.labelFont, budgetDto.getHorasTrabalhadas() + "",
                                pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor horas trabalhadas",
                                pdfBuilder.tableHeaderFont, "R$ "
                                        + String.format(locale, "%.2f", budgetDto.getValorHorasTrabalhadas()),
                                pdfBuilder.valueFont);
                    }
                }

                mensagemTexto.append("\n==========================");
                // The total is the sum of the four budget amounts, not of the listed item values.
                // For 150 + 80 + 20 + 0 it prints "R$ 250,00".
                mensagemTexto.append("\n_TOTAL: ").append("R$ ")
                        .append(String.format(locale, "%.2f", budgetDto.getValorEmServicos()
                                + budgetDto.getValorEmProdutos() + budgetDto.getValorKmPercorridos() + budgetDto.getValorHorasTrabalhadas()))
                        .append("_");
                mensagemTexto.append("\n----------------------------------------------");

                mensagemTexto.append("\n\n- Válido até: ").append(budgetDto.getValidoAte()).append(" -");

                mensagemTexto.append("\n\n*> Volte sempre! <*");

                if (AppSettings.pdfEnabled) {
                    pdfBuilder.addDarkSeparator();

                    // Same sum as the text total, so the PDF and the message always match.
                    pdfBuilder.addLabeledLine("Total", pdfBuilder.totalFont,
                            "R$ " + String.format(locale, "%.2f",
                                    budgetDto.getValorEmServicos() + budgetDto.getValorEmProdutos()
                                            + budgetDto.getValorKmPercorridos() + budgetDto.getValorHorasTrabalhadas()),
                            pdfBuilder.totalBoldFont);

                    pdfBuilder.addDarkSeparator();
                    pdfBuilder.addParagraph("Válido até " + budgetDto.getValidoAte(), 1,
                            pdfBuilder.footerFont);
                    pdfBuilder.addDarkSeparator();

                    // Two spacers leave room above the client's signature line.
                    if (AppSettings.showSignature) {
                        pdfBuilder.addWhiteSpacer();
                        pdfBuilder.addWhiteSpacer();
                        pdfBuilder.addParagraph("________________________________________", 1,
                                pdfBuilder.smallFont);
                        pdfBuilder.addParagraph("Assinatura do cliente", 1,
                                pdfBuilder.smallFont);
                    }

                    pdfBuilder.addWhiteSpacer();
                    pdfBuilder.addParagraph("Volte sempre!", 1, pdfBuilder.footerFont);
                }

                // Phone number with the country code and digits only
                celularCliente = budgetDto.getCelularCliente();
                // Strips the mask and adds the country code, so "(11) 98765-4321" becomes
                // "5511987654321". An empty number still becomes "55". The check below reads the
                // original getter, so that case is still treated as having no phone.
                celularCliente = "55" + celularCliente
                        .replace("(", "").replace(")", "")
                        .replace(" ", "").replace("-", "");

                // The first condition already held to enter this block, so which branch runs
                // depends on whether the client phone is empty.
                if (AppSettings.sendBudgetEnabled && !(budgetDto.getCelularCliente().isEmpty())) {

                    if (AppSettings.pdfEnabled) {
                        // The document is closed before its path is handed to the viewer, so the
                        // viewer gets a finished file.
                        pdfBuilder.closeDocument(true);

                        Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                        intent.putExtra("file", pdfBuilder.getFilePath());
                        // These extra keys and the "Orcamento" value must match what
                        // PdfViewerActivity reads.
                        intent.putExtra("mensagem", mensagemTexto.toString());
                        intent.putExtra("telefone", celularCliente);
                        intent.putExtra("tipoEntrada", "Orcamento");
                        startActivity(intent);
                    } else {
                        if (WhatsAppSender.send(celularCliente, mensagemTexto.toString(),
                                CadastroActivity.this)) {
                            Toast.makeText(CadastroActivity.this, "Preparando WhatsApp " +
                                    "para envio do orçamento...", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(CadastroActivity.this, "Problema ao enviar "
                                    + "mensagem", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // With no phone, the PDF still opens with an empty message and phone. Without
                    // PDF output, nothing is sent or shown.
                    if (AppSettings.pdfEnabled) {
                        pdfBuilder.closeDocument(true);

                        Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                        intent.putExtra("file", pdfBuilder.getFilePath());
                        intent.putExtra("mensagem", "");
                        intent.putExtra("telefone", "");
                        intent.putExtra("tipoEntrada", "Orcamento");
                        startActivity(intent);
                    }
                }
            }
        } catch (x8.k_2 | IOException e) {
            // On failure the method stops where it is, so no message is sent and no viewer is
            // opened. The user sees no notice.
            e.printStackTrace();
        }
    }

}
