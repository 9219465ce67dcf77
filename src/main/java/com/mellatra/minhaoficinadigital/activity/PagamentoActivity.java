/*
 * Runs the checkout screen for one vehicle at the shop. onCreate reads a CarroDTO from the
 * launching Intent, splits its comma-separated services and products into line items, and prices
 * them from the cached catalog in AppState, or through Firebase single-value callbacks when that
 * cache is empty. It then shows the total, the discount and the change. The buttons lead to three
 * exits: a convênio car is filed under cobrancaConvenios for later billing, a normal payment
 * writes the exit record, cash-flow entry and history, and "pay later" stores the car under
 * pagamentoPendente. Each exit calls enviarComprovante for the WhatsApp text and optional PDF,
 * then confirmAssinatura or printRecibo, which print, may offer a second copy, broadcast
 * "meuFiltro" and finish.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.format.DateUtils;
import app.format.PromotionConfig;
import app.format.WhatsAppSender;
import com.google.zxing.MultiFormatWriter;
import app.carro.dto.CarroDTO;
import app.carro.dto.ProdutoImprimir;
import app.carro.dto.ServiceItem;
import app.config.AppState;
import app.config.AppUtils;
import app.config.DatabasePaths;
import app.config.FileExport;
import app.config.PdfReportBuilder;
import app.config.PermissionUtils;
import app.config.ReceiptPrinter;
import app.config.AppState;
import app.listeners.DismissDialogListener;
import app.listeners.EnviarChavePixListener;
import app.listeners.PagamentoConfirmListener;
import app.listeners.PagamentoPricesCallback;
import app.listeners.PagamentoRejectListener;
import app.listeners.PagamentoTotalsCallback;
import app.listeners.SkipDialogClickListener;
import app.model.CarRecord;
import app.model.CashRecord;
import app.model.Product;
import app.model.Service;
import app.repository.CarroRepository;
import app.settings.AppSettings;
import app.util.FieldValidator;
import com.google.firebase.database.DatabaseReference;
import com.lowagie.text.DocumentException;
import androidx.appcompat.app.AppCompatActivity;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellatra.minhaoficinadigital.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * All fields are public because the static helpers below (removePatio, buildCarRecord,
 * confirmAssinatura, printRecibo) get the activity as a parameter and reach its state through it,
 * so onCreate must have filled carro, serviceItems and produtos before any of them runs.
 */
@SuppressWarnings("deprecation")
public class PagamentoActivity extends AppCompatActivity {

    /**
     * Replaced every time a dialog is built (PIX QR code, signature question, second copy), so it
     * only ever holds the builder of the most recent dialog.
     */
    public AlertDialog.Builder alertBuilder;
    public Toolbar toolbar;
    public Button btSaida;
    /**
     * Its checked state decides, in confirmAssinatura and printRecibo, whether a receipt is
     * printed or the activity just broadcasts and finishes; onCreate unchecks and disables it when
     * AppSettings.printerEnabled is off.
     */
    public Switch stImprimirRecibo;

    public TextView tvNumero;
    public TextView tvPlaca;

    /**
     * Boxed values read from the Intent extras; they are unboxed in onCreate and in the click
     * handlers, so they must have been assigned from the bundle before those run.
     */
    public Boolean pagamentoEmAberto;
    /**
     * True when a car under a convênio is now being paid for real (its discount is preloaded and
     * its cobrancaConvenios entry is cleared on payment); false with a non-empty convênio means
     * the car leaves without payment and is billed later.
     */
    public Boolean carroConvenio;

    /**
     * Starts as "Dinheiro", is changed by definirFormaPagamento from the radio group, and is
     * overwritten from the spinner at payment time when extra payment forms are enabled.
     */
    public String formaPagamento = "Dinheiro";

    /**
     * Discount in reais, copied into carro through setDesconto by the discount watcher and by
     * automatic change; it is subtracted from the total before the received value is compared
     * against it.
     */
    public double desconto = 0;

    /**
     * pt-BR makes String.format use a comma as decimal separator, so 12.5 formatted with "%.2f"
     * becomes "12,50" on screen, in the message and in the PDF.
     */
    public Locale locale = new Locale("pt", "BR");

    public TextView tvTotalCalculado;

    public TextView tvTroco;

    public TextView tvSifraoDesconto;
    public TextView tvDescricaoDesconto;

    public TextView tvDescricaoTroco;
    public EditText etValorRecebido;
    public TextView tvSifraoValorRecebido;
    public TextView tvDescricaoValorRecebido;

    /**
     * Made visible only when AppSettings.mostrarDesconto is on; for a convênio car being paid it
     * is prefilled with the convênio discount and locked when that discount is not zero.
     */
    public EditText etValorDesconto;

    public RadioGroup rgFormaPgto;

    public Button btPagarDepois;

    public Spinner spOpcoesPagamento;
    /**
     * Backing list of the spinner adapter; created only when
     * AppSettings.formasPagamentoExtrasAtivo is on, with the entries added in onCreate.
     */
    public ArrayList<String> opcoesPagamento;

    /**
     * Parcelable taken from the "carroRegistro" extra; every value on screen and every record
     * written comes from it, and its discount, exit employee, payment form and received value are
     * changed in place before it is saved.
     */
    public CarroDTO carro;

    /**
     * Requested through PermissionUtils only on API levels 23 to 32; onCreate skips the check on
     * 33 and above.
     */
    public String[] permissoes = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public LinearLayout parentLayout;

    /**
     * Built in onCreate from carro.getServicos(); prices are filled from the catalog there, and
     * enviarComprovante may later set missing prices and strip markers from names before
     * ReceiptPrinter reads the same objects.
     */
    public ArrayList<ServiceItem> serviceItems;

    /**
     * Stays null when the car has no selected products; printRecibo and showSegundaViaDialog pass
     * it to ReceiptPrinter as it is.
     */
    public ArrayList<ProdutoImprimir> produtos;

    public static final int DEFAULT_ID = 0;

    /**
     * The service reference and callback are set only when the catalog cache is empty, and onStop
     * detaches the callback only when it was created.
     */
    public DatabaseReference servicosRef;
    public PagamentoPricesCallback servicosListener;
    /**
     * Same arrangement as the service pair, for the product catalog read from the "produtos" node.
     */
    public DatabaseReference produtosRef;
    public PagamentoTotalsCallback produtosListener;

    public CarroRepository carroRepository;

    /**
     * Created in enviarComprovante only when PDF generation is on, and kept as a field so that the
     * catch block there can close the document after a failure.
     */
    public PdfReportBuilder pdfBuilder;

    /**
     * The QR dialog views are looked up again from a freshly inflated layout each time the QR menu
     * item is chosen.
     */
    public ImageView ivQrCode;
    public TextView tvQrChave;
    public TextView tvQrDetalhe;

    /**
     * Sends a local broadcast with the action "meuFiltro" inside this app process; each exit path
     * calls it right before finish() so receivers registered for that action are told that the
     * checkout ended.
     */
    public void sendFiltroBroadcast() {

        Intent intent = new Intent("meuFiltro");

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(PagamentoActivity.this);

        bm.sendBroadcast(intent);
    }

    // Apaga do armazenamento a foto de entrada do carro
    public static void removePatio(PagamentoActivity activity, String numero, String placa) {

        // Storage key is numero and placa joined by a hyphen, e.g. numero "12" and placa "ABC1D23"
        // give "12-ABC1D23"; the same key format is used under cobrancaConvenios and
        // pagamentoPendente.
        String chaveCarro = numero + "-" + placa;

        // The result of delete() is not used, so the checkout goes on without waiting for the
        // photo to be removed.
        AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child(chaveCarro).delete();
    }

    // Apaga do armazenamento as fotos de avarias marcadas em fotosAvarias ("1;2;...")
    public static void removeAvarias(PagamentoActivity activity, String numero, String placa, String fotosAvarias) {

        String chaveCarro = numero + "-" + placa;

        // Each of the slots 1 to 6 is tested on its own by looking for the digit followed by ";",
        // so "1;3;" deletes the files named with suffix 1 and suffix 3 under avarias and leaves
        // the rest.
        if (fotosAvarias.contains("1;")) {

            AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias").child(chaveCarro+"1").delete();
        }

        if (fotosAvarias.contains("2;")) {

            AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias").child(chaveCarro+"2").delete();
        }

        if (fotosAvarias.contains("3;")) {

            AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias").child(chaveCarro+"3").delete();
        }

        if (fotosAvarias.contains("4;")) {

            AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias").child(chaveCarro+"4").delete();
        }

        if (fotosAvarias.contains("5;")) {

            AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias").child(chaveCarro+"5").delete();
        }

        if (fotosAvarias.contains("6;")) {

            AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias").child(chaveCarro+"6").delete();
        }
    }

    /**
     * Copies carro into a new CarRecord for the exit history; optional fields are copied only when
     * their setting flag is on and otherwise keep CarRecord's defaults. The payment path calls it
     * after setting the exit employee, payment form and received value on carro, so those values
     * end up in the record.
     */
    public static CarRecord buildCarRecord(PagamentoActivity activity) {

        CarRecord registro = new CarRecord();

        registro.setPlaca(activity.carro.getPlaca());
        registro.setNoEstacionamento(activity.carro.getNoEstacionamento());

        registro.setNumeroAcessos(activity.carro.getNumeroAcessos());
        registro.setTotalAcessos(activity.carro.getTotalAcessos());
        registro.setTamanho(activity.carro.getTamanho());

        registro.setFuncionarioEntrada(activity.carro.getFuncionarioEntrada());
        registro.setFuncionarioSaida(activity.carro.getFuncionarioSaida());

        registro.setDataOrdenacao(activity.carro.getDataOrdenacao());

        registro.setAgendado(activity.carro.isAgendado());

        registro.setValorKmPercorridos(activity.carro.getValorKmPercorridos());
        registro.setKmPercorridos(activity.carro.getKmPercorridos());
        registro.setValorHorasTrabalhadas(activity.carro.getValorHorasTrabalhadas());
        registro.setHorasTrabalhadas(activity.carro.getHorasTrabalhadas());

        registro.setEmail(activity.carro.getEmail());
        registro.setEndereco(activity.carro.getEndereco());
        registro.setPontoReferencia(activity.carro.getPontoReferencia());

        registro.setStatus(activity.carro.getStatus());

        registro.setFotoEntrada(activity.carro.isFotoEntrada());
        registro.setFotosAvarias(activity.carro.getFotosAvarias());

        // Product names and totals are copied only when the car has a product string; otherwise
        // the record keeps its defaults for all three fields.
        if (activity.carro.getProdutosSelecionados() != null) {

            registro.setProdutosSelecionados(activity.carro.getProdutosSelecionados());

            registro.setValorEmProdutos(activity.carro.getValorEmProdutos());
            registro.setCustoEmProdutos(activity.carro.getCustoEmProdutos());
        }

        if (AppSettings.showServiceEmployee) {

            registro.setFuncionarioServico(activity.carro.getFuncionarioServico());
            registro.setIdFuncionarioServico(activity.carro.getIdFuncionarioServico());
        }

        if (AppSettings.usaAvarias) {

            registro.setAvarias(activity.carro.getAvarias());
        }

        if (AppSettings.exibirObservacoes) {

            registro.setObservacoes(activity.carro.getObservacoes());
        }

        if(AppSettings.showPrisma) {

            registro.setPrisma(activity.carro.getPrisma());
        }

        if(AppSettings.showManufactureYear) {

            registro.setAnoFabricacaoModelo(activity.carro.getAnoFabricacaoModelo());
        }

        if(AppSettings.showMileage) {

            registro.setQuilometragem(activity.carro.getQuilometragem());
        }

        if(AppSettings.showTechnicalReport) {

            registro.setLaudoTecnico(activity.carro.getLaudoTecnico());
        }

        if(AppSettings.usaDefeito) {

            registro.setDefeito(activity.carro.getDefeito());
        }

        if(AppSettings.showWarranty) {

            registro.setGarantia(activity.carro.getGarantia());
        }

        if(AppState.agreementsEnabled) {

            registro.setConvenio(activity.carro.getConvenio());
        }

        if (AppSettings.showForecast) {

            registro.setDataPrevisaoEntrega(activity.carro.getDataPrevisaoEntrega());
            registro.setHoraPrevisaoEntrega(activity.carro.getHoraPrevisaoEntrega());
            registro.setPrevisaoEntrega(activity.carro.getPrevisaoEntrega());
        }

        registro.setId(activity.carro.getNumero());
        registro.setNomeCliente(activity.carro.getNomeCliente());
        registro.setCelularCliente(activity.carro.getCelularCliente());
        registro.setCpfCnpj(activity.carro.getCpfCnpj());
        // The entry time is stored as a parsed Date, while the exit date is copied as the string
        // carro already holds.
        registro.setHoraEntrada(DateUtils.parseDate(activity.carro.getDataEntrada()));
        registro.setFormaPagamento(activity.carro.getFormaPagamento());
        registro.setValorEmServicos(activity.carro.getValorEmServicos());
        registro.setCustoEmServicos(activity.carro.getCustoEmServicos());
        registro.setValorRecebido(activity.carro.getValorRecebido());
        registro.setServicos(activity.carro.getServicos());
        registro.setTotalAcessos(activity.carro.getTotalAcessos());

        registro.setDataSaida(activity.carro.getDataSaida());

        // Loyalty reset: when the reward service is in the services string and the count is above
        // the threshold, the count drops by threshold plus one; with minAccesses 9 and
        // numeroAcessos 12 the record gets 12 - 10 = 2.
        if (registro.getNumeroAcessos() > PromotionConfig.minAccesses &&
                activity.carro.getServicos().contains(PromotionConfig.PROMOTION_REWARD)) {

            registro.setNumeroAcessos(registro.getNumeroAcessos() - (PromotionConfig.minAccesses + 1));
        }

        if(AppSettings.showModel){

            registro.setModelo(activity.carro.getModelo());
            registro.setCor(activity.carro.getCor());
        }

        if(AppSettings.exibirTempoServico){

            registro.setInicioServico(activity.carro.getInicioServico());
            registro.setFimServico(activity.carro.getFimServico());
        }

        return registro;
    }

    /**
     * Receives the clicked view and casts it to RadioButton, so only the four payment radio
     * buttons may be wired to it; the payment form changes only when the button ends up checked.
     */
    public void definirFormaPagamento(View view) {

        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {

            case R.id.rb_em_especie_saida:
                if (checked)
                    formaPagamento = "Dinheiro";
                break;
            case R.id.rb_cartao_debito_saida:
                if (checked)
                    formaPagamento = "Débito";
                break;
            case R.id.rb_cartao_credito_saida:
                if (checked)
                    formaPagamento = "Crédito";
                break;
            case R.id.rb_pix_saida:
                if (checked)
                    formaPagamento = "PIX";
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pagamento);

        toolbar = (Toolbar) findViewById(R.id.toolbar_pagamento);

        this.btSaida = (Button) findViewById(R.id.bt_saida);

        this.stImprimirRecibo = (Switch) findViewById(R.id.st_imprimir_recibo);

        this.tvNumero = (TextView) findViewById(R.id.tv_numero);
        this.tvPlaca = (TextView) findViewById(R.id.tv_placa);

        this.tvTotalCalculado =(TextView) findViewById(R.id.tv_total_calculado);

        this.tvTroco = (TextView) findViewById(R.id.tv_troco);

        this.tvSifraoDesconto = (TextView) findViewById(R.id.tv_sifrao_desconto);
        this.tvDescricaoDesconto = (TextView) findViewById(R.id.tv_descricao_desconto);
        this.etValorRecebido = (EditText) findViewById(R.id.et_valor_recebido);
        this.etValorDesconto = (EditText) findViewById(R.id.et_valor_desconto);

        this.rgFormaPgto = (RadioGroup) findViewById(R.id.rg_forma_pgto_saida);
        RadioButton rbEmEspecie = (RadioButton) findViewById(R.id.rb_em_especie_saida);
        RadioButton rbCartaoDebito = (RadioButton) findViewById(R.id.rb_cartao_debito_saida);
        RadioButton rbCartaoCredito = (RadioButton) findViewById(R.id.rb_cartao_credito_saida);
        RadioButton rbPix = (RadioButton) findViewById(R.id.rb_pix_saida);

        this.btPagarDepois = (Button) findViewById(R.id.bt_pagar_depois);

        this.spOpcoesPagamento = (Spinner) findViewById(R.id.sp_opcoes_pagamento);

        this.parentLayout = (LinearLayout) findViewById(R.id.parent_linear_layout);

        this.tvDescricaoTroco = (TextView) findViewById(R.id.tv_descricao_troco);
        this.tvDescricaoValorRecebido = (TextView) findViewById(R.id.tv_descricao_valor_recebido);
        this.tvSifraoValorRecebido = (TextView) findViewById(R.id.tv_sifrao_valor_recebido);

        toolbar.setTitle("Pagamento");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        AppUtils.loadEstablishmentId(getApplicationContext());

        carroRepository = new CarroRepository();

        int currentapiVersion = Build.VERSION.SDK_INT;

        // Storage permission is checked only from Marshmallow up to API 32; below 23 permissions
        // come from the manifest and 33 and above are skipped here.
        if (currentapiVersion >=  Build.VERSION_CODES.M && currentapiVersion < 33) {

            PermissionUtils.checkPermissions(permissoes, PagamentoActivity.this);
        }

        // With extra payment forms on, the twelve-option spinner replaces the radio group; its "Em
        // espécie" entry is mapped to "Dinheiro" at payment time so both inputs store the same
        // word.
        if (AppSettings.formasPagamentoExtrasAtivo) {

            spOpcoesPagamento.setVisibility(View.VISIBLE);

            rgFormaPgto.setVisibility(View.INVISIBLE);

            opcoesPagamento = new ArrayList<>();

            // The adapter keeps the same list object, so the options added on the lines below
            // appear in the spinner once the adapter is set.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(PagamentoActivity.this, android.R.layout.simple_spinner_item, opcoesPagamento);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            opcoesPagamento.add("Em espécie");
            opcoesPagamento.add("Débito");
            opcoesPagamento.add("Crédito");
            opcoesPagamento.add("Em espécie + Crédito");
            opcoesPagamento.add("Transferência");
            opcoesPagamento.add("PIX");
            opcoesPagamento.add("Boleto");
            opcoesPagamento.add("Cheque");
            opcoesPagamento.add("PicPay");
            opcoesPagamento.add("Mercado Pago");
            opcoesPagamento.add("Ticket Log");
            opcoesPagamento.add("Outras opções de pagamento");

            spOpcoesPagamento.setAdapter(adapter);
        }
        else {

            spOpcoesPagamento.setVisibility(View.INVISIBLE);

            rgFormaPgto.setVisibility(View.VISIBLE);
        }

        // The screen depends on these extras: carro is dereferenced right after this block, and
        // the two flags are unboxed further down.
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {

            carro = bundle.getParcelable("carroRegistro");

            bundle.getBoolean("gratuito");

            pagamentoEmAberto = bundle.getBoolean("pagamentoEmAberto");

            carroConvenio = bundle.getBoolean("carroConvenioParaPagamento");
        }

        // The pay-later button is shown only when paying later is enabled and this car has no
        // convênio.
        if (AppSettings.habilitarPagamentoPosterior && (carro.getConvenio() == null || carro.getConvenio().isEmpty())) {

            btPagarDepois.setVisibility(View.VISIBLE);
        }

        // Pay-later is hidden again for a car whose payment is already pending or for a convênio
        // car being paid, even when the previous check showed it.
        if (pagamentoEmAberto || carroConvenio) {

            btPagarDepois.setVisibility(View.INVISIBLE);
        }

        // Os serviços chegam numa única string separada por ", "
        String servicos = carro.getServicos();

        ArrayList<ServiceItem> listaServicos = new ArrayList<>();

        // Splits at each comma: "Lavagem, Polimento<<50.0>>, Cera" gives "Lavagem", then the rest
        // ", Polimento<<50.0>>, Cera" loses its leading ", ", and so on until the last piece has
        // no comma; an empty string gives no items.
        while (!servicos.equals("")) {

            if (servicos.contains(",")) {

                String servico = servicos.substring(0, servicos.indexOf(","));

                listaServicos.add(new ServiceItem(servico));

                servicos = servicos.substring(servico.length());

                if (servicos.startsWith(", ")) {

                    servicos = servicos.replaceFirst(", ", "");
                }
            }
            else {

                listaServicos.add(new ServiceItem(servicos));

                servicos = "";
            }
        }

        this.serviceItems = listaServicos;

        // When the cached catalog is empty, prices come in later through PagamentoPricesCallback;
        // otherwise they are filled right here, before anything is shown or sent.
        if (AppState.listaServicos.isEmpty()) {

            servicosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("servicosOficina");

            servicosListener = new PagamentoPricesCallback(PagamentoActivity.this);

            servicosRef.addListenerForSingleValueEvent(servicosListener);
        }
        else {

            // Every catalog entry is compared with every item. On an exact name match the price is
            // chosen by vehicle size (a size other than the five listed leaves the price null).
            // Items carrying a "<<" marker only get the description, so their price is still null
            // and enviarComprovante takes it from the marker.
            for (Service servicoAPP : AppState.listaServicos) {

                for (ServiceItem serv : this.serviceItems) {

                    if (serv.getNome().equals(servicoAPP.getNome())) {

                        // The price goes in as a pt-BR string, e.g. a small-car price of 35.0
                        // becomes "35,00".
                        if (carro.getTamanho().equals("Pequeno")) {

                            serv.setValor(String.format(locale,"%.2f",servicoAPP.getValorCarroPequeno()));
                        } else if (carro.getTamanho().equals("Intermediario")) {

                            serv.setValor(String.format(locale,"%.2f",servicoAPP.getValorCarroIntermediario()));
                        } else if (carro.getTamanho().equals("Grande")) {

                            serv.setValor(String.format(locale,"%.2f",servicoAPP.getValorCarroGrande()));
                        } else if (carro.getTamanho().equals("Pickup")) {

                            serv.setValor(String.format(locale,"%.2f",servicoAPP.getValorPickup()));
                        } else if(carro.getTamanho().equals("Moto")) {

                            serv.setValor(String.format(locale,"%.2f",servicoAPP.getValorMoto()));
                        }

                        serv.setDescricao(servicoAPP.getDescricao());

                        continue;
                    }
                    else {

                        // The catalog name is the part before the marker: "Polimento<<50.0>>" is
                        // compared as "Polimento".
                        if (serv.getNome().contains("<<")) {

                            String nomeServico = serv.getNome().substring(0, serv.getNome().indexOf("<<"));

                            if (servicoAPP.getNome().equals(nomeServico)) {

                                serv.setDescricao(servicoAPP.getDescricao());
                            }
                        }
                    }
                }
            }
        }

        // Produtos no formato "nome(quantidade)", separados por ", "
        String produtos = carro.getProdutosSelecionados();

        if (produtos != null && !produtos.isEmpty()) {

            ArrayList<ProdutoImprimir> listaProdutos = new ArrayList<>();

            // Each entry must have the form name(quantity): "Óleo(2), Filtro(1)" gives ("Óleo",
            // "2") and ("Filtro", "1"); an entry without both parentheses throws from substring.
            while (!produtos.equals("")) {

                if (produtos.contains(",")) {

                    int posicao = produtos.indexOf(",");

                    String produto = produtos.substring(0, produtos.indexOf(","));

                    // Takes the text from "(" on and then keeps what lies between the parentheses,
                    // so "Óleo(2)" gives the quantity "2".
                    String quantidade = produto.substring(produto.indexOf("("));

                    quantidade = quantidade.substring(1, quantidade.indexOf(")"));

                    String nome = produto.substring(0, produto.indexOf("("));

                    listaProdutos.add(new ProdutoImprimir(nome, quantidade));

                    // posicao is the index of the first comma, so what is left starts with ",
                    // Filtro(1)" and loses that leading separator on the next lines.
                    produtos = produtos.substring(posicao);

                    if (produtos.startsWith(", ")){

                        produtos = produtos.replaceFirst(", ", "");
                    }
                }
                else {

                    String quantidade = produtos.substring(produtos.indexOf("("));

                    quantidade = quantidade.substring(1, quantidade.indexOf(")"));

                    String nome = produtos.substring(0, produtos.indexOf("("));

                    listaProdutos.add(new ProdutoImprimir(nome, quantidade));

                    produtos = "";
                }
            }

            this.produtos = listaProdutos;

            // The product catalog is read from AppState.listaProdutos. When it is empty,
            // PagamentoTotalsCallback fills the prices instead.
            if (AppState.listaProdutos != null && AppState.listaProdutos.isEmpty()) {

                produtosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos");

                produtosListener = new PagamentoTotalsCallback(PagamentoActivity.this);

                produtosRef.addListenerForSingleValueEvent(produtosListener);
            }
            else {

                // Unit price and line total are set as pt-BR strings; the quantity must parse as
                // an integer, so a unit price of 25.0 with quantity "2" gives "25,00" and "50,00".
                for (Product produto : AppState.listaProdutos) {

                    for (ProdutoImprimir prod : this.produtos) {

                        if (prod.getNome().equals(produto.getNome())) {

                            prod.setValor(String.format(locale,"%.2f",produto.getValor()));

                            prod.setTotal(String.format(locale,"%.2f",produto.getValor() * Integer.parseInt(prod.getQuantidade())));
                        }
                    }
                }
            }
        }

        // The CPF/CNPJ field is inserted just before the last child of parentLayout and filled
        // from carro.
        if (AppSettings.mostrarCpfCnpj) {

            getApplicationContext();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            @SuppressLint("InflateParams") View mView = inflater.inflate(R.layout.layout_cpf_cnpj, null);

            parentLayout.addView(mView, parentLayout.getChildCount() - 1);

            EditText etCpfCnpj = (EditText) findViewById(R.id.et_cpf_cnpj);

            etCpfCnpj.setText(carro.getCpfCnpj());
        }

        // With no printer configured, the print switch is forced off and locked, which makes every
        // exit path skip printing and finish.
        if (!AppSettings.printerEnabled) {

            stImprimirRecibo.setChecked(false);

            stImprimirRecibo.setEnabled(false);
        }
        else {

            stImprimirRecibo.setEnabled(true);
        }

        if (AppSettings.mostrarDesconto){

            tvSifraoDesconto.setVisibility(View.VISIBLE);
            tvDescricaoDesconto.setVisibility(View.VISIBLE);
            etValorDesconto.setVisibility(View.VISIBLE);
        }

        // A non-empty convênio with carroConvenio false means the car leaves without payment: the
        // payment inputs are hidden and the change line shows the convênio name instead.
        if (AppState.agreementsEnabled && carro.getConvenio() != null) {

            if (!carro.getConvenio().isEmpty() && !carroConvenio) {

                rgFormaPgto.setVisibility(View.INVISIBLE);
                spOpcoesPagamento.setVisibility(View.INVISIBLE);
                tvTroco.setText(carro.getConvenio());
                etValorRecebido.setVisibility(View.INVISIBLE);
                tvSifraoValorRecebido.setVisibility(View.INVISIBLE);
                tvDescricaoTroco.setText("Convênio");
                tvDescricaoValorRecebido.setVisibility(View.INVISIBLE);
            }
            else {

                if (!carro.getConvenio().isEmpty() && carroConvenio) {

                    tvDescricaoTroco.setText("Troco - Convênio " + carro.getConvenio());
                    // The text watchers are registered further down, so this setText does not run
                    // the discount watcher; desconto is assigned directly on the next line.
                    etValorDesconto.setText("" + carro.getDesconto());
                    desconto = carro.getDesconto();

                    if (carro.getDesconto() != 0.0) {

                        etValorDesconto.setEnabled(false);
                    }
                }
            }
        }

        // Focus goes to the received-value field so the operator can type the amount paid right
        // away.
        etValorRecebido.requestFocus();

        tvNumero.setText("" + carro.getNumero());

        tvPlaca.setText(carro.getPlaca());

        // Shows services + products + km + hours minus carro's discount, e.g. 100 + 50 + 0 + 0 -
        // 10 is shown as "R$ 140,00".
        tvTotalCalculado.setText(("R$ ").concat(String.format(locale, "%.2f", (carro.getValorEmServicos()
                + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas())-carro.getDesconto())));

        // Handles the exit itself; the permission test is the same one used by the pay-later
        // button and is explained there.
        btSaida.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Administrador, ou funcionário sem restrição ou com permissão de saída
                if (AppState.tipoUsuario.equals("administrador") || (AppState.tipoUsuario.equals("funcionario") && (AppState.permissaoFuncionario == null || AppState.permissaoFuncionario.isEmpty())) ||
                        AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("apenas saida") || AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("entrada e saida")) {

                    // Convênio exit without payment: the exit employee is set, photos are deleted,
                    // the whole car is stored for billing, the car is removed from the yard and an
                    // exit record is saved, all without looking at the payment fields.
                    if (((carro.getConvenio() != null && !carro.getConvenio().isEmpty()) && !carroConvenio)) {

                        carro.setFuncionarioSaida(AppState.nomeUsuario);

                        if (carro.isFotoEntrada()) {

                            removePatio(PagamentoActivity.this, carro.getNumero(), carro.getPlaca());
                        }

                        if (carro.getFotosAvarias() != null) {

                            removeAvarias(PagamentoActivity.this, carro.getNumero(), carro.getPlaca(), carro.getFotosAvarias());
                        }

                        // Inside this branch carroConvenio is already false, so the prisma is
                        // freed whenever the car is not already pending payment.
                        if (AppSettings.showPrisma) {

                            if (!pagamentoEmAberto && !carroConvenio) {

                                if (carro.getPrisma() != null && !carro.getPrisma().isEmpty()) {

                                    AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("prismas").child(carro.getPrisma()).child("disponivel").setValue(Boolean.TRUE);
                                }
                            }
                        }

                        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("convenios");

                        DatabaseReference cobrancaConvenios = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("cobrancaConvenios");

                        String chaveCarro = carro.getNumero() + "-" + carro.getPlaca();

                        // The whole car object is written under the convênio name and the
                        // numero-placa key; the payment branch later clears this entry when the
                        // same car comes back with carroConvenio true.
                        cobrancaConvenios.child(carro.getConvenio()).child(chaveCarro).setValue(carro);

                        // The car is removed from the yard before the record is built, which is
                        // fine because buildCarRecord reads only the in-memory carro.
                        carroRepository.removeCarro(carro.getPlaca());

                        CarRecord registro = buildCarRecord(PagamentoActivity.this);

                        carroRepository.saveSaidaRecord(registro);

                        Toast.makeText(PagamentoActivity.this, "Convênio: Carro registrado para pagamento posterior", Toast.LENGTH_LONG).show();

                        // The comprovante is built before printing in all three exit paths, so the
                        // prices and names it sets on serviceItems are already there when the
                        // receipt is printed.
                        enviarComprovante(true);

                        if (AppSettings.imprimirAssinatura) {

                            confirmAssinatura(PagamentoActivity.this, true, true);
                        }
                        else {

                            printRecibo(PagamentoActivity.this, true, true, false);
                        }
                    }
                    else {

                        // Normal payment path, also used to settle a pending payment or a convênio
                        // car that is now paying.
                        double valorTotal = carro.getValorTotal();

                        double valorRecebido = 0;

                        try {

                            // Double.parseDouble accepts only a dot, so text such as "12,50" fails
                            // and valorRecebido stays 0.
                            valorRecebido = Double.parseDouble(etValorRecebido.getText().toString());
                        }
                        catch (Exception e) {

                            //Nada a fazer
                        }

                        // With automatic change, an empty received field counts as full payment of
                        // the total.
                        if (AppSettings.trocoAutomatico && FieldValidator.isEmpty(etValorRecebido)) {

                            valorRecebido = valorTotal;
                        }

                        // With automatic change, underpaying turns the shortfall into a discount:
                        // total 100 and received 80 give desconto 20. Both setText calls run the
                        // text watchers at once, which refresh the shown total and change.
                        if (AppSettings.trocoAutomatico && valorRecebido >= 0 && valorRecebido < valorTotal) {

                            etValorRecebido.setText("" + valorRecebido);

                            desconto = valorTotal - valorRecebido;

                            etValorDesconto.setText("" + desconto);

                            carro.setDesconto(desconto);
                        }

                        // Without automatic change, the amount received must cover total minus
                        // discount; with total 100, discount 10 and 85 received, only the toast is
                        // shown and nothing is saved.
                        if (!AppSettings.trocoAutomatico && (valorRecebido < valorTotal - desconto)) {

                            Toast.makeText(PagamentoActivity.this, "Valor recebido precisa ser maior ou igual ao valor cobrado", Toast.LENGTH_LONG).show();
                        }
                        else {

                            carro.setFuncionarioSaida(AppState.nomeUsuario);

                            if (AppSettings.formasPagamentoExtrasAtivo) {

                                // The spinner selection wins over the radio group whenever the
                                // extra payment forms are on.
                                formaPagamento = spOpcoesPagamento.getSelectedItem().toString();

                                if (formaPagamento.equals("Em espécie")) {

                                    formaPagamento = "Dinheiro";
                                }
                            }

                            carro.setFormaPagamento(formaPagamento);

                            // The stored received value is capped at what is due: 150 handed over
                            // for 90 due stores 90, and the change is not recorded.
                            if (valorRecebido >= valorTotal - desconto) {

                                carro.setValorRecebido(valorTotal - desconto);
                            }
                            else {

                                carro.setValorRecebido(valorRecebido);
                            }

                            if (AppSettings.showPrisma) {

                                if (!pagamentoEmAberto && !carroConvenio) {

                                    if (carro.getPrisma() != null && !carro.getPrisma().isEmpty()) {

                                        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("prismas").child(carro.getPrisma()).child("disponivel").setValue(Boolean.TRUE);
                                    }
                                }
                            }

                            // The changed car is saved before it is taken out of the yard or off
                            // the pending list, so its node carries the final payment data.
                            carroRepository.updateCarro(carro);

                            // A normal exit removes the car from the yard by placa; a car coming
                            // from pay-later was already removed from the yard, so only its
                            // pagamentoPendente entry is cleared.
                            if (!pagamentoEmAberto) {

                                carroRepository.removeCarro(carro.getPlaca());
                            }
                            else {

                                String chaveCarro = carro.getNumero() + "-" + carro.getPlaca();

                                // Writing null to the numero-placa key deletes the entry that the
                                // pay-later button created.
                                AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("pagamentoPendente").child(chaveCarro).setValue(null);
                            }

                            // Built after the setters above, so the record includes the payment
                            // form, received value and exit employee.
                            CarRecord registro = buildCarRecord(PagamentoActivity.this);

                            if (registro.isFotoEntrada()) {

                                removePatio(PagamentoActivity.this, registro.getId(), registro.getPlaca());
                            }

                            if (carro.getFotosAvarias() != null) {

                                removeAvarias(PagamentoActivity.this, carro.getNumero(), carro.getPlaca(), carro.getFotosAvarias());
                            }

                            carroRepository.saveSaidaRecord(registro);

                            Toast.makeText(PagamentoActivity.this, "Pagamento efetuado", Toast.LENGTH_SHORT).show();

                            CashRecord fluxoCaixa;

                            DatabaseReference caixa = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("caixa");

                            // Pending and convênio payments are booked in the current year and
                            // month, so they land in the month the money comes in rather than the
                            // month the car left.
                            if (pagamentoEmAberto || carroConvenio) {

                                Date data = new Date();

                                String ano = DateUtils.formatDate("yyyy", data);
                                String mes = DateUtils.formatDate("MM", data);

                                // DateUtils.formatDate with "yyyy" and "MM" gives the four-digit
                                // year and two-digit month used as the cash-book path segments.
                                fluxoCaixa = new CashRecord(registro, ano, mes);
                            }
                            else {

                                // Data de saída no formato dd/MM/yyyy...
                                String ano = registro.getDataSaida().substring(6, 10);
                                // Positions 6 to 9 hold the year and 3 to 4 the month, so
                                // dataSaida must start with that day/month/year layout or
                                // substring throws.
                                String mes = registro.getDataSaida().substring(3, 5);

                                fluxoCaixa = new CashRecord(registro, ano, mes);
                            }

                            // Cash-flow entries are grouped by year, then month, then the entry
                            // id.
                            caixa.child(fluxoCaixa.getAno()).child(fluxoCaixa.getMes()).child(fluxoCaixa.getId()).setValue(fluxoCaixa);

                            // The history keeps one entry per vehicle placa and per ordering date,
                            // so a later exit of the same car adds a new child instead of
                            // replacing the old one.
                            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("historicoCarros").child(registro.getPlaca()).child(registro.getDataOrdenacao()).setValue(registro);

                            if (carroConvenio) {

                                AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("convenios");

                                DatabaseReference cobrancaConvenios = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("cobrancaConvenios");

                                String chaveCarro = carro.getNumero() + "-" + carro.getPlaca();

                                // A convênio car that has now paid is removed from the billing
                                // list it was placed on at its exit.
                                cobrancaConvenios.child(carro.getConvenio()).child(chaveCarro).setValue(null);
                            }

                            // The comprovante may open the PDF viewer or WhatsApp while this
                            // activity goes on to printing and finishing.
                            enviarComprovante(true);

                            if (AppSettings.imprimirAssinatura) {

                                confirmAssinatura(PagamentoActivity.this, true, false);
                            }
                            else {

                                printRecibo(PagamentoActivity.this, true, false, false);
                            }
                        }
                    }
                }
                else

                    Toast.makeText(PagamentoActivity.this, "Usuário sem permissão para registrar a saída de veículos", Toast.LENGTH_SHORT).show();
            }
        });

        // Recomputes the discount, the shown total and the change whenever the discount text
        // changes, including when the automatic change code sets it.
        etValorDesconto.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                double valorRecebido = 0;

                try {

                    valorRecebido = Double.parseDouble(etValorRecebido.getText().toString());
                }
                catch (Exception e) {

                    //Nada a fazer
                }

                // Empty text resets the discount to zero; a lone "." leaves everything as it was
                // until a digit follows.
                if (FieldValidator.matchesText(etValorDesconto, "") || FieldValidator.matchesText(etValorDesconto, ".")) {

                    if (FieldValidator.matchesText(etValorDesconto, "")) {

                        desconto = 0;

                        carro.setDesconto(desconto);

                        tvTotalCalculado.setText(("R$ ").concat(String.format(locale, "%.2f", (carro.getValorEmServicos()
                                + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas()) - desconto)));

                        if (valorRecebido > 0) {

                            // With desconto at 0 here, this is received minus services,
                            // products, km and hours. Change never shows below zero.
                            double troco = valorRecebido + desconto - carro.getValorEmServicos() - carro.getValorEmProdutos()
                                    - carro.getValorKmPercorridos() - carro.getValorHorasTrabalhadas();

                            if (troco < 0.0) {

                                tvTroco.setText("R$ 0,00");
                            }
                            else {

                                tvTroco.setText("R$ ".concat(String.format(locale, "%.2f", (troco))));
                            }
                        }
                    }
                }
                else {

                    // Unlike the received-value parse above, this parse has no try block around
                    // it.
                    desconto = Double.parseDouble(etValorDesconto.getText().toString());

                    // A discount above the total is refused: desconto goes back to carro's stored
                    // discount while the field keeps the typed text and the total is not redrawn.
                    if (desconto > carro.getValorTotal()) {

                        Toast.makeText(PagamentoActivity.this, "O desconto não pode ser maior do que o valor cobrado", Toast.LENGTH_LONG).show();

                        desconto = carro.getDesconto();
                    }
                    else {

                        carro.setDesconto(desconto);

                        tvTotalCalculado.setText(("R$ ").concat(String.format(locale, "%.2f", (carro.getValorEmServicos()
                                + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas()) - desconto)));

                        if (valorRecebido > 0) {

                            // Change is received plus discount minus total, e.g. 100 received, 10
                            // discount and a total of 100 give 10, shown as "R$ 10,00"; negatives
                            // show "R$ 0,00".
                            double troco = valorRecebido + desconto - carro.getValorTotal();

                            if (troco < 0.0) {

                                tvTroco.setText("R$ 0,00");
                            }
                            else {

                                tvTroco.setText("R$ ".concat(String.format(locale, "%.2f", (troco))));
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Redraws the change each time the received amount is edited, using carro's stored
        // discount rather than the field.
        etValorRecebido.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // The label is reset first, so empty or "." input leaves only "R$" shown.
                tvTroco.setText("R$");

                double troco;

                if (FieldValidator.matchesText(etValorRecebido, "")) {

                } else if (FieldValidator.matchesText(etValorRecebido, ".")) {

                } else {

                    // Change is received minus (sum of the four amounts minus carro's discount):
                    // received 50 with a sum of 60 and a discount of 20 gives 10.
                    troco = Double.parseDouble(etValorRecebido.getText().toString()) - (carro.getValorEmServicos() +
                            carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas() - carro.getDesconto());

                    if (troco >= 0.0) {

                        tvTroco.setText("R$ ".concat(String.format(locale, "%.2f", troco)));
                    }
                    else {

                        tvTroco.setText("R$ 0,00");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Pay later: the car leaves the yard unpaid and is stored under pagamentoPendente until it
        // is settled through the payment path.
        btPagarDepois.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // && binds tighter than ||, so the test passes for an administrador, or for a
                // funcionario whose permission is null, empty, "apenas saida" or "entrada e
                // saida"; the null check comes first, so equals is never called on null.
                if (AppState.tipoUsuario.equals("administrador") || (AppState.tipoUsuario.equals("funcionario") && (AppState.permissaoFuncionario == null || AppState.permissaoFuncionario.isEmpty())) ||
                        AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("apenas saida") || AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("entrada e saida")) {

                    // Unlike the payment path, the prisma is freed here without looking at
                    // pagamentoEmAberto or carroConvenio.
                    if (AppSettings.showPrisma) {

                        if (carro.getPrisma() != null && !carro.getPrisma().isEmpty()) {

                            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("prismas").child(carro.getPrisma()).child("disponivel").setValue(Boolean.TRUE);
                        }
                    }

                    carro.setFuncionarioSaida(AppState.nomeUsuario);

                    DatabaseReference pagamentoPendente = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("pagamentoPendente");

                    String chaveCarro = carro.getNumero() + "-" + carro.getPlaca();

                    // The whole car, with the exit employee just set, is stored under the
                    // numero-placa key that the payment path later clears.
                    pagamentoPendente.child(chaveCarro).setValue(carro);

                    carroRepository.removeCarro(carro.getPlaca());

                    String placa = carro.getPlaca();

                    int totalAcessos = carro.getTotalAcessos();

                    int numeroAcessos = carro.getNumeroAcessos();

                    // The access counters are written back and noEstacionamento is set to 0
                    // directly through the repository's databaseRef, under carros and the vehicle
                    // placa.
                    carroRepository.databaseRef.child("carros").child(placa).child("totalAcessos").setValue(totalAcessos);
                    carroRepository.databaseRef.child("carros").child(placa).child("numeroAcessos").setValue(numeroAcessos);
                    carroRepository.databaseRef.child("carros").child(placa).child("noEstacionamento").setValue(0);

                    Toast.makeText(PagamentoActivity.this, "Pagamento em aberto", Toast.LENGTH_SHORT).show();

                    // Passing false selects the "Pagamento em aberto" header and leaves out the
                    // payment form.
                    enviarComprovante(false);

                    if (AppSettings.imprimirAssinatura) {

                        confirmAssinatura(PagamentoActivity.this, false, false);
                    }
                    else {

                        printRecibo(PagamentoActivity.this,false, false, false);
                    }
                }
                else {

                    Toast.makeText(PagamentoActivity.this, "Usuário sem permissão para registrar a saída de veículos", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pagamento, menu);

        // The QR menu item is shown when either the PIX key or the key value is set; the dialog
        // shows whichever of them exists.
        if (!(AppSettings.chavePix == null || AppSettings.chavePix.isEmpty()) ||
                !(AppSettings.valorChavePix == null || AppSettings.valorChavePix.isEmpty())) {

            menu.findItem(R.id.item_qr_code).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        // Builds the PIX dialog from a new layout each time; it is not cancelable and closes only
        // through its buttons.
        if (item.getItemId() == R.id.item_qr_code) {

            LayoutInflater layoutInflaterAndroid = getLayoutInflater();

            @SuppressLint("InflateParams") View dialogView = layoutInflaterAndroid.inflate(R.layout.layout_exibir_qr_code, null);

            ivQrCode = (ImageView) dialogView.findViewById(R.id.iv);
            tvQrChave = (TextView) dialogView.findViewById(R.id.tv);
            tvQrDetalhe = (TextView) dialogView.findViewById(R.id.tv2);

            if (!(AppSettings.chavePix == null || AppSettings.chavePix.isEmpty())) {

                Bitmap bitmap = null;

                try {

                    // Only qrCodePagamento is encoded, into a 600x600 matrix. chavePIX is only shown
                    // as text.
                    BitMatrix bitMatrix = new MultiFormatWriter().encode(AppSettings.chavePix, com.google.zxing.BarcodeFormat.QR_CODE, 600, 600);

                    // Turns the 600x600 BitMatrix into row-major ARGB pixels: set modules become
                    // opaque black, the rest opaque white, in an array of 360000 ints.
                    int h = bitMatrix.getHeight();
                    int w = bitMatrix.getWidth();
                    int[] pixels = new int[w * h];

                    for (int y = 0; y < h; y++) {

                        int offset = y * w;

                        for (int x = 0; x < w; x++) {

                            // offset + x is the row start plus the column, the layout that
                            // setPixels expects with a stride of w.
                            pixels[offset + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;

                        }
                    }

                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                    bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

                } catch (WriterException e) {

                    // On an encoding failure the bitmap stays null, and setImageBitmap(null)
                    // leaves the image view empty.
                    e.printStackTrace();
                }

                ivQrCode.setImageBitmap(bitmap);
            }
            else {

                // With no key to encode, only the caption is set and no QR image is shown.
                tvQrChave.setText("\nChave PIX");
            }

            // Shows the key type and value, e.g. type "E-mail" gives "E-mail: " followed by the
            // stored key value.
            if (!(AppSettings.valorChavePix == null || AppSettings.valorChavePix.isEmpty())) {

                tvQrChave.setVisibility(View.VISIBLE);
                tvQrDetalhe.setVisibility(View.VISIBLE);

                String tipoChave = "";

                // tipoChavePIX must not be null here, or the switch throws NullPointerException.
                // Any value other than the three listed is shown as "Telefone".
                switch (AppSettings.tipoChavePIX) {

                    case "Chave aleatória":

                        tipoChave = "Chave aleatória";

                        break;

                    case "CPF/CNPJ":

                        tipoChave = "CPF/CNPJ";

                        break;

                    case "E-mail":

                        tipoChave = "E-mail";

                        break;

                    default:

                        tipoChave = "Telefone";

                        break;
                }

                // The type label and the value are joined with ": " to make the detail line.
                tipoChave = tipoChave.concat(": ");

                tipoChave = tipoChave.concat(AppSettings.valorChavePix);

                tvQrDetalhe.setText(tipoChave);
            }

            // The WhatsApp button is offered only when both the customer's phone and the key value
            // are present; EnviarChavePixListener receives this activity.
            if (carro.getCelularCliente() != null && !carro.getCelularCliente().isEmpty() &&
                    AppSettings.valorChavePix != null && !AppSettings.valorChavePix.isEmpty()) {

                // Both branches build the same dialog and differ only in the buttons and in the
                // listener behind "Ok".
                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Pagamento via PIX");
                alertBuilder.setView(dialogView);
                EnviarChavePixListener listener = new EnviarChavePixListener(PagamentoActivity.this);
                alertBuilder.setNeutralButton("Enviar por WhatsApp", listener);
                alertBuilder.setPositiveButton("Ok", new SkipDialogClickListener());
                alertBuilder.setCancelable(false);
                alertBuilder.show();
            }
            else {

                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Pagamento via PIX");
                alertBuilder.setView(dialogView);
                alertBuilder.setPositiveButton("Ok", new DismissDialogListener());
                alertBuilder.setCancelable(false);
                alertBuilder.show();
            }

            return true;
        }

        return false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaches the catalog callbacks registered in onCreate; each is removed only when it was
        // created, because its reference is null otherwise.
        if (servicosListener != null) {

            servicosRef.removeEventListener(servicosListener);
        }
        if (produtosListener != null) {

            produtosRef.removeEventListener(produtosListener);
        }
    }

    /**
     * Asks whether to print a space for the customer's signature when printing is on;
     * PagamentoConfirmListener and PagamentoRejectListener receive the same convenio and
     * consumidorExigeNota flags. With printing off it just broadcasts and finishes.
     */
    public static void confirmAssinatura(PagamentoActivity activity, boolean convenio, boolean consumidorExigeNota) {

        // No print wanted means no question to ask, so the activity ends right away in the else
        // branch.
        if (activity.stImprimirRecibo.isChecked()) {

            activity.alertBuilder = new AlertDialog.Builder(activity);
            activity.alertBuilder.setTitle("Assinatura do cliente");
            activity.alertBuilder.setMessage("Imprimir espaço para assinatura do cliente?");
            activity.alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            activity.alertBuilder.setPositiveButton("Sim", new PagamentoConfirmListener(activity, convenio, consumidorExigeNota));
            activity.alertBuilder.setNegativeButton("Não", new PagamentoRejectListener(activity, convenio, consumidorExigeNota));
            activity.alertBuilder.setCancelable(false);
            activity.alertBuilder.show();
        }
        else {

            activity.sendFiltroBroadcast();

            activity.finish();
        }
    }

    /**
     * Prints the exit receipt when the switch is on, then offers a second copy when that or
     * CPF/CNPJ is enabled; the dialog's buttons then finish the activity. With printing off it
     * broadcasts and finishes.
     */
    public static void printRecibo(PagamentoActivity activity, boolean convenio, boolean consumidorExigeNota, boolean assinarServicoPrestado) {

        if (activity.stImprimirRecibo.isChecked()) {

            try {

                // Access is requested when FileExport reports it unavailable, and printing is
                // still tried in the same call.
                if(!FileExport.isAvailable()){

                    FileExport.requestAccess();
                }

                Toast.makeText(activity, "Imprimindo recibo...", Toast.LENGTH_SHORT).show();

                String modelo = activity.carro.getModelo();

                if (modelo == null) {

                    modelo = "";
                }

                // A null model is passed as an empty string; the two "" arguments are passed as
                // fixed empty values.
                ReceiptPrinter.printVehicleReceipt(activity.carro,
                        modelo, "",
                        activity.serviceItems, "", activity.produtos, convenio, consumidorExigeNota, assinarServicoPrestado);

                // When this dialog is shown, the block at the end of the method does not run, so
                // the activity stays open until the operator answers.
                if (AppSettings.secondCopyEnabled || AppSettings.mostrarCpfCnpj) {

                    activity.showSegundaViaDialog(convenio, consumidorExigeNota,assinarServicoPrestado);
                }
            }
            catch (Exception e) {

                e.printStackTrace();
            }
        }
        else {

            activity.sendFiltroBroadcast();

            activity.finish();
        }

        // Ends the activity when no second-copy dialog can be shown; exceptions caught above also
        // end up here.
        if (!AppSettings.secondCopyEnabled && !AppSettings.mostrarCpfCnpj) {

            activity.sendFiltroBroadcast();

            activity.finish();
        }
    }

    /**
     * The three flags are forwarded in the order printRecibo received them, so they take the
     * convenio, consumidorExigeNota and assinarServicoPrestado positions of printVehicleReceipt;
     * both answers end the activity.
     */
    public void showSegundaViaDialog(boolean sendTicket, boolean sendReceipt, boolean obrigaNota) {

        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Imprimir 2ª via");
        alertBuilder.setMessage("Deseja imprimir a 2ª do recibo de saída?");
        alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Toast.makeText(PagamentoActivity.this, "Imprimindo 2ª via...", Toast.LENGTH_SHORT).show();

                String modelo = carro.getModelo();

                if (modelo == null) {

                    modelo = "";
                }

                // Prints the same receipt again from the current carro, serviceItems and produtos.
                ReceiptPrinter.printVehicleReceipt(carro,
                        modelo,"",
                        serviceItems, "", produtos, sendTicket, sendReceipt, obrigaNota);

                PagamentoActivity.this.sendFiltroBroadcast();

                PagamentoActivity.this.finish();
            }
        });
        alertBuilder.setNegativeButton("Não", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                sendFiltroBroadcast();

                finish();
            }
        });
        alertBuilder.show();
    }

    /**
     * Builds a WhatsApp text and, when enabled, a PDF with the same content side by side, then
     * opens the PDF viewer or sends the text.
     */
    @SuppressLint("DefaultLocale")
    public void enviarComprovante(boolean finalizado) {

        try {

            // Runs when PDF generation is on, or when WhatsApp is enabled and the phone is
            // non-empty; with PDF off and no phone nothing is built.
            if ((carro.getCelularCliente() != null || AppSettings.gerarPdf) &&
                    (AppSettings.whatsappHabilitado && (carro.getCelularCliente() != null && !carro.getCelularCliente().isEmpty()) || AppSettings.gerarPdf)) {

                // A local pt-BR locale hides the field of the same value for the rest of the
                // method.
                Locale locale = new Locale("pt", "BR");

                if(AppSettings.gerarPdf){

                    // The builder names the file from client, placa, numero and "Comprovante",
                    // opens it in "Comprovantes" and writes the header, before any content is
                    // added.
                    pdfBuilder = new PdfReportBuilder(PagamentoActivity.this);
                    pdfBuilder.buildFileName(carro.getNomeCliente(), carro.getPlaca(), carro.getNumero(), "Comprovante");
                    pdfBuilder.openOutputFile("Comprovantes", true);
                    pdfBuilder.addHeader(true);
                }

                // The phone number is sent with "55" prepended. An empty or missing phone makes
                // cliente exactly "55", and that case passes an empty phone to the PDF viewer.
                String cliente = "55" + (carro.getCelularCliente() == null ? "" : carro.getCelularCliente());

                StringBuilder msg = new StringBuilder();

                String convenio = carro.getConvenio();

                if (convenio == null) {

                    convenio = "";
                }

                // finalizado true picks cancellation, service or payment wording; false, used by
                // pay-later, always shows "Pagamento em aberto".
                if (finalizado) {

                    // No payment form together with a stay of exactly "00:00:00" is treated as a
                    // cancellation; getPermanencia must not be null when the payment form is null.
                    if (carro.getFormaPagamento() == null && carro.getPermanencia().equals("00:00:00")) {

                        msg.append("*- Comprovante de cancelamento -*\n");

                        if (AppSettings.gerarPdf) {

                            pdfBuilder.addDarkSeparator();
                            pdfBuilder.addParagraph("Comprovante de cancelamento", 1, pdfBuilder.headerFont);
                            pdfBuilder.addDarkSeparator();
                        }
                    }
                    else {

                        // A convênio car that is not being paid gets a service comprovante instead
                        // of a payment one.
                        if (!convenio.isEmpty() && !carroConvenio) {

                            msg.append("*- Comprovante de serviço -*\n");

                            if (AppSettings.gerarPdf) {

                                pdfBuilder.addDarkSeparator();
                                pdfBuilder.addParagraph("Comprovante de serviço", 1, pdfBuilder.headerFont);
                                pdfBuilder.addDarkSeparator();
                            }
                        }
                        else {

                            msg.append("*- Comprovante de pagamento -*\n");

                            if (AppSettings.gerarPdf) {

                                pdfBuilder.addDarkSeparator();
                                pdfBuilder.addParagraph("Comprovante de pagamento", 1, pdfBuilder.headerFont);
                                pdfBuilder.addDarkSeparator();
                            }
                        }
                    }
                }
                else {

                    msg.append("*-> Pagamento em aberto <-*\n");

                    if (AppSettings.gerarPdf) {

                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addParagraph("Pagamento em aberto", 1, pdfBuilder.headerFont);
                        pdfBuilder.addDarkSeparator();
                    }
                }

                // The entry date string is parsed and reformatted as "dd/MM/yyyy - HH:mm:ss" for
                // both outputs.
                Date dataEntrada = DateUtils.parseDate(carro.getDataEntrada());

                // The message shows the name when either setting is on, while the PDF block below
                // shows it whenever it is present.
                if (AppSettings.showClientName || AppSettings.mostrarCpfCnpj) {

                    if (carro.getNomeCliente() != null && !carro.getNomeCliente().isEmpty()) {

                        msg.append("\n");
                        msg.append("Nome: ").append(carro.getNomeCliente());
                    }
                }

                if (AppSettings.mostrarCpfCnpj) {

                    if (carro.getCpfCnpj() != null && !carro.getCpfCnpj().isEmpty()) {

                        msg.append("\n");
                        msg.append("CPF/CNPJ: ").append(carro.getCpfCnpj());
                    }
                }

                msg.append("\n");
                msg.append("Placa: ").append(carro.getPlaca());

                if (carro.getModelo() != null && !carro.getModelo().isEmpty()) {

                    msg.append("\n");
                    msg.append("Modelo: ").append(carro.getModelo());
                }

                msg.append("\n");
                msg.append("Data entrada: ").append(DateUtils.formatDate("dd/MM/yyyy - HH:mm:ss", dataEntrada));

                msg.append("\n");
                msg.append("Data saída: ").append(carro.getDataSaida());

                msg.append("\n");
                msg.append("Permanência: ").append(carro.getPermanencia());

                if (AppSettings.showMileage) {

                    if (carro.getQuilometragem() != null && !carro.getQuilometragem().isEmpty()) {

                        msg.append("\n");
                        msg.append("Quilometragem: ").append(carro.getQuilometragem());
                    }
                }

                if (AppSettings.showWarranty) {

                    if (carro.getGarantia() != null && !carro.getGarantia().isEmpty()) {

                        msg.append("\n");
                        msg.append("Garantia: ").append(carro.getGarantia());
                    }
                }

                // PDF lines are added only here, so the message and the PDF can differ: the PDF
                // joins model and placa in one line.
                if (AppSettings.gerarPdf) {

                    if (carro.getNomeCliente() != null && !carro.getNomeCliente().isEmpty()) {

                        pdfBuilder.addLabeledLine("Nome:", pdfBuilder.labelFont, carro.getNomeCliente(), pdfBuilder.valueFont);
                    }

                    if (AppSettings.gerarPdf && AppSettings.mostrarCpfCnpj) {

                        if (carro.getCpfCnpj() != null && !carro.getCpfCnpj().isEmpty()) {

                            pdfBuilder.addLabeledLine("CPF/CNPJ:", pdfBuilder.labelFont, carro.getCpfCnpj(), pdfBuilder.valueFont);
                        }
                    }

                    if (carro.getModelo() != null && !carro.getModelo().isEmpty()) {

                        pdfBuilder.addLabeledLine("Veículo/Placa:", pdfBuilder.labelFont, carro.getModelo() + " / " + carro.getPlaca(), pdfBuilder.valueFont);
                    }
                    else {

                        pdfBuilder.addLabeledLine("Placa:", pdfBuilder.labelFont, carro.getPlaca(), pdfBuilder.valueFont);
                    }

                    pdfBuilder.addLabeledLine("Data entrada:", pdfBuilder.labelFont, DateUtils.formatDate("dd/MM/yyyy - HH:mm:ss", dataEntrada), pdfBuilder.valueFont);
                    pdfBuilder.addLabeledLine("Data saída:", pdfBuilder.labelFont, carro.getDataSaida(), pdfBuilder.valueFont);
                    pdfBuilder.addLabeledLine("Permanência:", pdfBuilder.labelFont, carro.getPermanencia(), pdfBuilder.valueFont);

                    if (AppSettings.showMileage) {

                        if (carro.getQuilometragem() != null && !carro.getQuilometragem().isEmpty()) {

                            pdfBuilder.addLabeledLine("Quilometragem:", pdfBuilder.labelFont, carro.getQuilometragem(), pdfBuilder.valueFont);
                        }
                    }

                    if (AppSettings.showWarranty) {

                        if (carro.getGarantia() != null && !carro.getGarantia().isEmpty()) {

                            pdfBuilder.addLabeledLine("Garantia:", pdfBuilder.labelFont, carro.getGarantia(), pdfBuilder.valueFont);
                        }
                    }
                }

                // The payment form is listed only for finished payments without a convênio.
                if (convenio.isEmpty() && finalizado) {

                    if (carro.getFormaPagamento() != null) {

                        msg.append("\n");
                        msg.append("Forma de pagamento: ").append(carro.getFormaPagamento());

                        if (AppSettings.gerarPdf) {

                            pdfBuilder.addLabeledLine("Forma de pagamento:", pdfBuilder.labelFont, carro.getFormaPagamento(), pdfBuilder.valueFont);
                        }
                    }
                }

                if (AppSettings.gerarPdf) {

                    pdfBuilder.addDarkSeparator();
                }

                // Defect, technical report and notes are included whenever they hold text, without
                // checking the setting flags that buildCarRecord uses.
                if (carro.getDefeito() != null && !carro.getDefeito().isEmpty()) {

                    msg.append("\n\n");
                    msg.append("Defeito: ").append(carro.getDefeito());

                    if (AppSettings.gerarPdf) {

                        pdfBuilder.addParagraph("Defeito", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(carro.getDefeito(), 0, pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();
                    }
                }

                if (carro.getLaudoTecnico() != null && !carro.getLaudoTecnico().isEmpty()) {

                    msg.append("\n\n");
                    msg.append("Laudo técnico: ").append(carro.getLaudoTecnico());

                    if (AppSettings.gerarPdf) {

                        pdfBuilder.addParagraph("Laudo técnico", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(carro.getLaudoTecnico(), 0, pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();
                    }
                }

                if (carro.getObservacoes() != null && !carro.getObservacoes().isEmpty()) {

                    msg.append("\n\n");
                    msg.append("Observações: ").append(carro.getObservacoes());

                    if (AppSettings.gerarPdf) {

                        pdfBuilder.addParagraph("Observações", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(carro.getObservacoes(), 0, pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();
                    }
                }

                // Service lines are listed from serviceItems, whose prices came from the catalog
                // or are taken from the name marker below.
                msg.append("\n========================");

                msg.append("\nServiço(s) realizado(s): ");

                if (AppSettings.gerarPdf) {

                    pdfBuilder.addLabeledLine("Serviço(s) realizado(s)", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                    pdfBuilder.addDarkSeparator();
                }

                // Changes made here stay on the shared ServiceItem objects, so the printed receipt
                // that follows sees the extracted prices and cleaned names.
                for (ServiceItem serv : serviceItems) {

                    // Serviço avulso: o valor vem embutido no nome como "<<valor>>"
                    if (serv.getValor() == null && serv.getNome().contains("<<")) {

                        // This branch only runs when no catalog price was found for the item and
                        // its name carries a marker. The price is taken from the "<<...>>" marker in the name. For
                        // "Alinhamento<<80.0>>" the text after "<<" is "80.0>>", the value becomes
                        // "80,00" (pt-BR), and the name becomes "Alinhamento".
                        String valor = serv.getNome().substring(serv.getNome().indexOf("<<"));
                        valor = valor.replace("<<", "");

                        // Only the text before ">>" is parsed, e.g. "80.0>>" gives 80.0 and the
                        // price "80,00".
                        serv.setValor(String.format(locale, "%.2f", Double.parseDouble(valor.substring(0, valor.indexOf(">>")))));

                        // The pattern needs digits, a dot and digits, so "Alinhamento<<80.0>>"
                        // becomes "Alinhamento", while a marker without a dot such as "<<80>>"
                        // stays in the name even though its price was parsed.
                        serv.setNome(serv.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
                    }
                    else if (serv.getValor() == null) {

                        // Not in the catalog and no marker: the item is listed without a price.
                        serv.setValor("");
                    }

                    msg.append("\n> ").append(serv.getNome()).append(" - R$ ").append(serv.getValor());

                    if (AppSettings.gerarPdf) {

                        pdfBuilder.addLabeledLine(serv.getNome(), pdfBuilder.tableHeaderFont, serv.getValor(), pdfBuilder.tableValueFont);

                        if (serv.getDescricao() != null && !serv.getDescricao().isEmpty()) {

                            pdfBuilder.addParagraph(serv.getDescricao(), 0, pdfBuilder.tableSmallFont);
                        }
                    }
                }

                // The service subtotal and the product section appear only when the car has
                // products; without products the services go straight to the total.
                if (carro.getProdutosSelecionados() != null && !carro.getProdutosSelecionados().isEmpty()) {

                    msg.append("\n------------------------");
                    msg.append("\nTotal em serviços: R$ ").append(String.format(locale, "%.2f", carro.getValorEmServicos()));
                    msg.append("\n========================");

                    msg.append("\nProduto(s) comprado(s): ");

                    if (AppSettings.gerarPdf) {

                        pdfBuilder.addDarkSeparator();

                        pdfBuilder.addLabeledLine("Total em serviços", pdfBuilder.labelFont, String.format(locale, "%.2f", carro.getValorEmServicos()), pdfBuilder.valueFont);

                        pdfBuilder.addDarkSeparator();

                        pdfBuilder.addLabeledLine("Produto(s) comprado(s)", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                        pdfBuilder.addDarkSeparator();
                    }

                    if (produtos != null && !produtos.isEmpty()) {

                        for (ProdutoImprimir prod : produtos) {

                            // Each product line reads like "Óleo(2 * 25,00) - R$ 50,00", using the
                            // strings set in onCreate or by PagamentoTotalsCallback.
                            msg.append("\n> ").append(prod.getNome()).append("(").append(prod.getQuantidade()).append(" * ").append(prod.getValor()).append(")").append(" - R$ ").append(prod.getTotal());

                            if (AppSettings.gerarPdf) {

                                pdfBuilder.addLabeledLine(prod.getNome(), pdfBuilder.tableHeaderFont, prod.getTotal(), pdfBuilder.tableValueFont);

                                pdfBuilder.addParagraph("Quantidade: " + prod.getQuantidade() + " -- Valor unitário: R$ " + prod.getValor(), 0, pdfBuilder.tableSmallFont);
                            }
                        }
                    }

                    msg.append("\n------------------------");

                    msg.append("\nTotal em produtos: R$ ").append(String.format(locale, "%.2f", carro.getValorEmProdutos()));

                    if (AppSettings.gerarPdf) {

                        pdfBuilder.addDarkSeparator();

                        pdfBuilder.addLabeledLine("Total em produtos", pdfBuilder.labelFont,"R$ " + String.format(locale, "%.2f", carro.getValorEmProdutos()), pdfBuilder.valueFont);
                    }
                }

                // Km and worked hours are listed only when their feature is on and their value is
                // above zero.
                if (AppSettings.kmPercorridosAtivo && carro.getValorKmPercorridos() > 0.0) {

                    msg.append("\n------------------------");
                    msg.append("\nKm percorridos: ").append(carro.getKmPercorridos());

                    msg.append("\nValor km percorridos: R$ ").append(String.format(locale, "%.2f", carro.getValorKmPercorridos()));

                    if (AppSettings.gerarPdf) {

                        pdfBuilder.addDarkSeparator();

                        pdfBuilder.addLabeledLine("Quilômetros percorridos", pdfBuilder.labelFont, carro.getKmPercorridos() + "", pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor quilômetros percorridos", pdfBuilder.tableHeaderFont, "R$ " + String.format(locale, "%.2f", carro.getValorKmPercorridos()), pdfBuilder.valueFont);
                    }
                }

                if (AppSettings.horasTrabalhadasAtivo && carro.getValorHorasTrabalhadas() > 0.0) {

                    msg.append("\n------------------------");
                    msg.append("\nHoras trabalhadas: ").append(carro.getHorasTrabalhadas());

                    msg.append("\nValor hs trabalhadas: R$ ").append(String.format(locale, "%.2f", carro.getValorHorasTrabalhadas()));

                    if (AppSettings.gerarPdf) {

                        pdfBuilder.addDarkSeparator();

                        pdfBuilder.addLabeledLine("Horas trabalhadas", pdfBuilder.labelFont, carro.getHorasTrabalhadas() + "", pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor horas trabalhadas", pdfBuilder.tableHeaderFont, "R$ " + String.format(locale, "%.2f", carro.getValorHorasTrabalhadas()), pdfBuilder.valueFont);
                    }
                }

                msg.append("\n========================");

                // The total here is the gross sum before discount: 100 in services and 50 in
                // products give "Total: R$ 150,00".
                msg.append("\nTotal: R$ ").append(String.format(locale, "%.2f", carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas()));

                if (AppSettings.gerarPdf) {

                    pdfBuilder.addDarkSeparator();

                    pdfBuilder.addLabeledLine("Total", pdfBuilder.totalFont, "R$ " + String.format(locale, "%.2f", carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas()), pdfBuilder.totalBoldFont);
                }

                // Discount lines appear only for a positive discount; the final value is
                // getValorTotal minus the discount, e.g. 150 - 15 gives "Valor final: R$ 135,00".
                if (carro.getDesconto() > 0.0) {

                    msg.append("\nDesconto: R$ -").append(String.format(locale, "%.2f", carro.getDesconto()));

                    msg.append("\nValor final: R$ ").append(String.format(locale, "%.2f", (carro.getValorTotal() - carro.getDesconto())));

                    if (AppSettings.gerarPdf) {

                        pdfBuilder.addLabeledLine("Desconto", pdfBuilder.tableHeaderFont, "R$ -" + String.format(locale, "%.2f", carro.getDesconto()), pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addLabeledLine("Valor final", pdfBuilder.totalFont, "R$ " + String.format(locale, "%.2f", (carro.getValorTotal() - carro.getDesconto())), pdfBuilder.totalBoldFont);
                    }
                }

                if (AppSettings.gerarPdf) {

                    // A signature line is added to the PDF when imprimirAssinatura is on, matching
                    // the signature option offered when printing.
                    if (AppSettings.imprimirAssinatura) {

                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addWhiteSpacer();
                        pdfBuilder.addParagraph("________________________________________", 1, pdfBuilder.smallFont);
                        pdfBuilder.addParagraph("Assinatura do cliente", 1, pdfBuilder.smallFont);
                    }

                    pdfBuilder.addDarkSeparator();
                }

                // The footer adds the shop name in WhatsApp bold and, when enabled and set, the
                // header text and CNPJ.
                msg.append("\n\n");
                msg.append("Volte sempre!\n");

                if (AppSettings.establishmentName != null) {

                    msg.append("*");
                    msg.append(AppSettings.establishmentName);
                    msg.append("*");
                }

                if (AppSettings.showHeaderText && AppSettings.headerText != null) {

                    msg.append("\n");
                    msg.append(AppSettings.headerText);
                }

                if (AppSettings.showCnpj && AppSettings.cnpj != null) {

                    msg.append("\n");
                    msg.append("CNPJ: ");
                    msg.append(AppSettings.cnpj);
                }

                // With WhatsApp and a phone, a PDF goes to PdfViewerActivity together with the
                // message and phone; without a PDF the text is sent through WhatsAppSender and the
                // toast reports its result.
                if (AppSettings.whatsappHabilitado && carro.getCelularCliente() != null && !carro.getCelularCliente().isEmpty()) {

                    if(AppSettings.gerarPdf){

                        pdfBuilder.closeDocument(true);

                        Intent it = new Intent(PagamentoActivity.this, PdfViewerActivity.class);

                        it.putExtra("file", pdfBuilder.getFilePath());
                        it.putExtra("mensagem", msg.toString());
                        it.putExtra("telefone", cliente.equals("55") ? "" : cliente);

                        startActivity(it);

                    }
                    else {

                        // WhatsAppSender.send returns whether the send could be started, and the
                        // toast shows one of the two outcomes.
                        if (WhatsAppSender.send(cliente, msg.toString(), PagamentoActivity.this)) {

                            Toast.makeText(PagamentoActivity.this, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
                        }
                        else {

                            Toast.makeText(PagamentoActivity.this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {

                    // Without WhatsApp or a phone, the entry condition means PDF generation must
                    // be on here, so only the viewer is opened, with an empty phone.
                    if(AppSettings.gerarPdf){

                        pdfBuilder.closeDocument(true);

                        Intent it = new Intent(PagamentoActivity.this, PdfViewerActivity.class);

                        it.putExtra("file", pdfBuilder.getFilePath());
                        it.putExtra("mensagem", msg.toString());
                        it.putExtra("telefone", cliente.equals("55") ? "" : cliente);

                        startActivity(it);
                    }
                }
            }
        }
        catch (DocumentException | IOException e) {

            // Only PDF and file errors are caught; the open document is closed through
            // closeAfterError and a toast is shown, while other exceptions reach the calling click
            // handler.
            e.printStackTrace();

            if (AppSettings.gerarPdf && pdfBuilder != null) {

                pdfBuilder.closeAfterError();
            }

            Toast.makeText(PagamentoActivity.this, "Problema ao gerar o comprovante", Toast.LENGTH_SHORT).show();
        }
    }
}
