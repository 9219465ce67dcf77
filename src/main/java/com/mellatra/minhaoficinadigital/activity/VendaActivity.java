/*
 * Runs a direct product sale from picking items to closing. A live listener from onStart to onStop
 * keeps produtos, keyed by name, and the spinner's names current. That map supplies stock, price
 * and cost for every check and total. adicionarItem adds an item with its quantity as text and
 * then reads the products once, so VendaPricesCallback can price it before the list is redrawn.
 * finalizarVenda refuses to close until the newest item is priced, then writes the sale and cash
 * record, lowers stock and outputs the receipt. Closing ends the screen unless a second-copy
 * dialog takes over.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.carro.dto.ProdutoImprimir;
import app.config.AppState;
import app.config.AppUtils;
import app.config.DatabasePaths;
import app.config.FileExport;
import app.config.PdfReportBuilder;
import app.config.ReceiptPrinter;
import app.format.DateUtils;
import app.format.ProductRepository;
import app.listeners.VendaCloseListener;
import app.listeners.VendaPricesCallback;
import app.listeners.VendaReprintListener;
import app.model.CashRecord;
import app.model.DirectSale;
import app.model.Product;
import app.settings.AppSettings;

/**
 * Direct sale of products without a car. Items are priced from the products node through
 * VendaPricesCallback; closing the sale writes it to vendas/<dd-MM-yyyy>/<yyyyMMddHHmmss> and to
 * caixa as a DirectSale, takes the units out of stock and gives the receipt (PDF and printer,
 * with the offer of a second copy).
 */
public class VendaActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public Spinner produtoSpinner, formaPagamentoSpinner;
    public EditText quantidadeEditText, clienteEditText;
    public Button adicionarButton, finalizarButton;
    public ListView itensList;
    public TextView totalText;

    /**
     * The pt-BR locale formats the total with a decimal comma, so 25.0 is shown as "25,00".
     */
    public Locale locale = new Locale("pt", "BR");

    /** The products by name, as last read; the spinner shows their names. */
    public LinkedHashMap<String, Product> produtos = new LinkedHashMap<>();
    /**
     * nomesProdutos backs the product spinner and is refilled in the same loop as the map.
     */
    public ArrayList<String> nomesProdutos = new ArrayList<>();
    public ArrayAdapter<String> produtosAdapter;

    /** The sale's items with their prices, and the lines shown for them. */
    public ArrayList<ProdutoImprimir> itens = new ArrayList<>();
    public ArrayList<String> linhas = new ArrayList<>();
    public ArrayAdapter<String> itensAdapter;

    /**
     * Set by finalizarVenda before the receipt steps. The second-copy dialog listeners receive
     * this activity.
     */
    public DirectSale venda;

    public ProductRepository produtoRepository;
    public DatabaseReference produtosRef;
    public ValueEventListener produtosListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venda);

        toolbar = findViewById(R.id.toolbar_venda);
        produtoSpinner = findViewById(R.id.sp_produto_venda);
        formaPagamentoSpinner = findViewById(R.id.sp_forma_pagamento_venda);
        quantidadeEditText = findViewById(R.id.et_quantidade_venda);
        clienteEditText = findViewById(R.id.et_cliente_venda);
        adicionarButton = findViewById(R.id.bt_adicionar_produto_venda);
        finalizarButton = findViewById(R.id.bt_finalizar_venda);
        itensList = findViewById(R.id.lv_itens_venda);
        totalText = findViewById(R.id.tv_total_venda);

        toolbar.setTitle("Venda");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        // The establishment id is loaded when absent, before the database paths used on closing
        // are built from it.
        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        produtoRepository = new ProductRepository();
        produtosRef = produtoRepository.reference;

        produtosAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, nomesProdutos);
        produtosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        produtoSpinner.setAdapter(produtosAdapter);

        // Four fixed payment forms are offered, and the selected text is stored as the sale's
        // formaPagamento.
        ArrayAdapter<String> formasAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{"Dinheiro", "Débito", "Crédito", "PIX"});
        formasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formaPagamentoSpinner.setAdapter(formasAdapter);

        itensAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas);
        itensList.setAdapter(itensAdapter);

        produtosListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                produtos.clear();
                nomesProdutos.clear();
                for (DataSnapshot filho : snapshot.getChildren()) {
                    Product produto = filho.getValue(Product.class);
                    produtos.put(produto.getNome(), produto);
                    nomesProdutos.add(produto.getNome());
                }
                produtosAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        adicionarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adicionarItem();
            }
        });

        finalizarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalizarVenda();
            }
        });
    }

    /** Units of a product already in the sale. */
    public int quantidadeNaVenda(String nome) {
        // Quantities are kept as text in ProdutoImprimir and parsed here. For example, two lines
        // of one product with "2" and "3" give 5.
        int quantidade = 0;
        for (ProdutoImprimir item : itens) {
            if (item.getNome().equals(nome)) {
                quantidade += Integer.parseInt(item.getQuantidade());
            }
        }
        return quantidade;
    }

    public void adicionarItem() {
        if (produtoSpinner.getSelectedItem() == null) {
            Toast.makeText(this, "Não há produtos cadastrados", Toast.LENGTH_SHORT).show();
            return;
        }
        String nome = produtoSpinner.getSelectedItem().toString();
        int quantidade;
        try {
            // Empty or non-numeric input becomes 0, so it is rejected by the check just below.
            quantidade = Integer.parseInt(quantidadeEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            quantidade = 0;
        }
        if (quantidade <= 0) {
            Toast.makeText(this, "Informe a quantidade", Toast.LENGTH_SHORT).show();
            return;
        }
        // Units already in the sale count against the stock
        if (quantidade + quantidadeNaVenda(nome) > produtos.get(nome).getQuantidade()) {
            Toast.makeText(this, "Quantidade maior que o estoque (" + produtos.get(nome).getQuantidade() + ")", Toast.LENGTH_LONG).show();
            return;
        }
        // The item is stored without a price, and that price is filled in only when the product
        // read below returns.
        itens.add(new ProdutoImprimir(nome, "" + quantidade));
        quantidadeEditText.setText("");

        // The prices come from the products as stored now; the list is redrawn once they are in
        produtosRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The callback gets this one snapshot directly, and the list is redrawn only after
                // it has run.
                new VendaPricesCallback(VendaActivity.this).onDataChange(snapshot);
                atualizarItens();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    public void atualizarItens() {
        linhas.clear();
        for (ProdutoImprimir item : itens) {
            // Each line shows the price and total that VendaPricesCallback set on the item.
            linhas.add(item.getQuantidade() + " x " + item.getNome() + " (R$ " + item.getValor() + ") = R$ " + item.getTotal());
        }
        itensAdapter.notifyDataSetChanged();
        // The total is recomputed from the product map rather than from item totals. For example,
        // 2 units at 10.5 plus 1 unit at 4.0 gives "Total: R$ 25,00".
        totalText.setText("Total: R$ " + String.format(locale, "%.2f", valorTotal()));
    }

    /** Sum of price times quantity of the items. */
    public double valorTotal() {
        double total = 0.0;
        for (ProdutoImprimir item : itens) {
            total += produtos.get(item.getNome()).getValor() * Integer.parseInt(item.getQuantidade());
        }
        return total;
    }

    /** Sum of cost times quantity of the items. */
    public double custoTotal() {
        double custo = 0.0;
        for (ProdutoImprimir item : itens) {
            custo += produtos.get(item.getNome()).getCusto() * Integer.parseInt(item.getQuantidade());
        }
        return custo;
    }

    public void finalizarVenda() {
        // A null total on the newest item means its price read has not returned yet, so the sale
        // cannot be closed until it does.
        if (itens.isEmpty() || itens.get(itens.size() - 1).getTotal() == null) {
            Toast.makeText(this, "Adicione os produtos da venda", Toast.LENGTH_SHORT).show();
            return;
        }
        Date agora = new Date();
        // The description joins name and quantity pairs, for example "Filtro(2), Vela(4)".
        StringBuilder descricaoProdutos = new StringBuilder();
        for (ProdutoImprimir item : itens) {
            if (descricaoProdutos.length() > 0) {
                descricaoProdutos.append(", ");
            }
            descricaoProdutos.append(item.getNome()).append("(").append(item.getQuantidade()).append(")");
        }

        venda = new DirectSale();
        venda.setNomeCliente(clienteEditText.getText().toString().trim());
        venda.setVendedor(AppState.nomeUsuario);
        venda.setProdutos(descricaoProdutos.toString());
        venda.setFormaPagamento(formaPagamentoSpinner.getSelectedItem().toString());
        venda.setDataVenda(DateUtils.format("dd/MM/yyyy", agora));
        venda.setHoraVenda(DateUtils.format("HH:mm:ss", agora));
        // The yyyyMMddHHmmss digits become a 14-digit number that serves as the sort value and as
        // the sale's key under its day.
        venda.setOrdenacaoDataNumero(Long.parseLong(DateUtils.format("yyyyMMddHHmmss", agora)));
        venda.setValorTotal(valorTotal());
        // The discount is always 0 here, so the amount received equals the total.
        venda.setValorDesconto(0.0);
        venda.setValorRecebido(venda.getValorTotal() - venda.getValorDesconto());
        venda.setCustoTotal(custoTotal());

        DatabaseReference oficina = AppSettings.getDatabase().child(DatabasePaths.establishmentId);
        oficina.child("vendas").child(DateUtils.format("dd-MM-yyyy", agora)).child("" + venda.getOrdenacaoDataNumero()).setValue(venda);
        // The CashRecord built from the sale supplies its own year, month and id for its path
        // under caixa.
        CashRecord caixa = new CashRecord(venda);
        oficina.child("caixa").child(caixa.getAno()).child(caixa.getMes()).child(caixa.getId()).setValue(caixa);

        // The sold units leave the stock
        for (ProdutoImprimir item : itens) {
            Product produto = produtos.get(item.getNome());
            produto.setQuantidade(produto.getQuantidade() - Integer.parseInt(item.getQuantidade()));
            // The stock key is the product name lowercased with spaces removed, so "Filtro de Ar"
            // is written at "filtrodear". The new quantity is computed from the map's last-read
            // value.
            produtosRef.child(produto.getNome().toLowerCase().replaceAll(" ", "")).child("quantidade").setValue(produto.getQuantidade());
        }

        Toast.makeText(this, "Venda registrada", Toast.LENGTH_SHORT).show();

        // The PDF is produced only when the gerarPdf setting is on.
        if (AppSettings.gerarPdf) {
            new PdfReportBuilder(this).generateSaleReport(venda, itens);
        }

        if (AppSettings.printerEnabled) {
            try {
                // The export target is prepared on demand. A printing failure is only logged,
                // since the sale is already written.
                if (!FileExport.isReady()) {
                    FileExport.prepare();
                }
                ReceiptPrinter.printSaleReceipt(venda, itens);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When a second copy is offered, the method returns without finishing. The dialog
            // cannot be cancelled, so one of its two listeners must handle what follows.
            if (AppSettings.secondCopyEnabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Imprimir 2ª via");
                builder.setMessage("Deseja imprimir a 2ª via do comprovante de venda?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Sim", new VendaReprintListener(this));
                builder.setNegativeButton("Não", new VendaCloseListener(this));
                builder.setCancelable(false);
                builder.show();
                return;
            }
        }
        // Without a printer, or with the second-copy offer turned off, the screen closes right
        // after the sale.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Products are listened to, in posicao order, only while the screen is started.
        produtosRef.orderByChild("posicao").addValueEventListener(produtosListener);
    }

    @Override
    public void onStop() {
        produtosRef.orderByChild("posicao").removeEventListener(produtosListener);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
