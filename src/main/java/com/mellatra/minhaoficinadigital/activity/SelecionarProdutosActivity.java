/*
 * Lets the user pick products and quantities, then returns the chosen list and its totals to the
 * caller. The caller's selection, in the form "Nome(qtd), Nome(qtd)", arrives as an extra along
 * with the sale and cost totals and two flags. One ValueEventListener fills the shared produtos
 * list from the establishment's produtos node, and SelectableProductAdapter receives the text
 * views and totals to work on. Confirm reads the views back into RESULT_OK extras. Cancel and
 * clear parse the listed text and pass each product to ProductRepository.restoreQuantity, and
 * cancel then subtracts the original quantities again.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.format.ProductRepository;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

import app.settings.AppSettings;
import app.config.AppState;
import app.config.AppUtils;
import app.config.DatabasePaths;
import app.listeners.InstallationsComponentHolder;
import app.model.Product;
import app.payment.ui.SelectableProductAdapter;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Locale;

public class SelecionarProdutosActivity extends AppCompatActivity {

    /**
     *  Atributos
     */
    public Toolbar                                  toolbar;
    public Button                                   bt_confirmar;
    public Button                                   bt_limpar;
    public Button                                   bt_cancelar;

    public ImageButton                              ib_codigo_barra;

    public ListView                                 lv_produtos;

    public TextView                                 tv_produtos_selecionados;
    public TextView                                 tv_valor;
    public TextView                                 tv_custo;

    public EditText                                 et_busca_produto;

    public ArrayAdapter                             adapter;
    public  ValueEventListener                      valueEventListenerProdutos;
    public  DatabaseReference                       firebase;
    /**
     * Shared with the adapter and refilled in place by the listener, so the adapter sees each new
     * result without being rebuilt.
     */
    public  ArrayList<Product>                      produtos        = new ArrayList<>();
    /**
     * Restores stock in applySelection, and its databaseReference is the node the cancel button
     * writes quantities to.
     */
    public  ProductRepository                       invertLogic;

    /**
     * Null when the caller passed no selection extra; confirm replaces it with the text of
     * tv_produtos_selecionados.
     */
    public  String                                  produtosSelecionados = "";
    /**
     * Never null after onCreate; cancel compares it with the current text and then consumes it
     * entry by entry.
     */
    public  String                                  produtosSelecionadosOriginal = "";

    public boolean                                  podeEditarProdutos;
    public double                                   valorProdutos;
    public double                                   custoProdutos;
    public boolean                                  orcamentoRevisao;

    /**
     * Client-side name filter read by the listener; an empty value shows every product.
     */
    public String                                   busca           = "";
    /**
     * Formats the totals with a decimal comma, e.g. 12.5 becomes "12,50"; confirm turns the comma
     * back into a dot before parsing.
     */
    public Locale                                   locale          = new Locale("pt", "BR");

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecionar_produtos);

        // Inicializa os componentes
        toolbar                     = findViewById(R.id.toolbar_selecionar_produtos);
        bt_confirmar                = findViewById(R.id.bt_confirmar_produtos);
        bt_limpar                   = findViewById(R.id.bt_limpar_produtos);
        bt_cancelar                 = findViewById(R.id.bt_cancelar_produtos);

        ib_codigo_barra             = findViewById(R.id.ib_selecionar_produto_codigo_barra);

        lv_produtos                 = findViewById(R.id.lv_selecionar_produtos);

        tv_produtos_selecionados    = findViewById(R.id.tv_produtos_selecionados);
        tv_valor                    = findViewById(R.id.tv_valor_produtos);
        tv_custo                    = findViewById(R.id.tv_custo_produtos);

        et_busca_produto            = findViewById(R.id.et_busca_produto);

        // Configura a toolbar
        toolbar.setTitle("Selecione o(s) produto(s)");
        setSupportActionBar(toolbar);

        // The id may not be loaded yet, so it is loaded before the reference is built.
        if(DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        firebase = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos");

        // INVISIBLE hides the clear button from employees but keeps its space in the layout;
        // tipoUsuario must be set, or equals throws.
        if(AppState.tipoUsuario.equals("funcionario"))
            bt_limpar.setVisibility(View.INVISIBLE);

        produtosSelecionados = getIntent().getStringExtra("produtosSelecionados");

        podeEditarProdutos  = getIntent().getBooleanExtra("funcionarioPodeEditarProdutos", false);
        // Totals default to 0.0 and flags to false when the caller omits them.
        valorProdutos       = getIntent().getDoubleExtra("valorEmProdutos", 0.0);
        custoProdutos       = getIntent().getDoubleExtra("custoEmProdutos", 0.0);
        orcamentoRevisao    = getIntent().getBooleanExtra("orcamentoRevisaoProgramada", false);

        if(produtosSelecionados != null)
            produtosSelecionadosOriginal = produtosSelecionados;
        else
            produtosSelecionadosOriginal = "";

        // A null selection leaves the text view empty.
        tv_produtos_selecionados.setText(produtosSelecionados);
        tv_produtos_selecionados.setTextSize(AppUtils.getTextScale(produtosSelecionados));

        tv_valor.setText(String.format(locale, "%.2f", valorProdutos));
        tv_custo.setText(String.format(locale, "%.2f", custoProdutos));

        invertLogic = new ProductRepository();

        /**
         * Configuracao inicial do ListView de produtos
         */
        valueEventListenerProdutos = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot replaces the whole list.
                produtos.clear();

                for (DataSnapshot dados : dataSnapshot.getChildren()) {

                    Product produto = dados.getValue(Product.class);

                    // Case-insensitive substring test on the name, e.g. busca "filtro" keeps
                    // "Filtro de Ar"; every product needs a non-null name.
                    if(!busca.isEmpty()){
                        if(produto.getNome().toLowerCase().contains(busca.toLowerCase()))
                            produtos.add(produto);
                    } else {
                        produtos.add(produto);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };

        // The adapter receives the list, the three views that show the selection and totals, the
        // starting totals and both flags.
        adapter = new SelectableProductAdapter(this,
                produtos, SelecionarProdutosActivity.this,
                tv_produtos_selecionados, tv_valor, valorProdutos, tv_custo, custoProdutos, podeEditarProdutos, orcamentoRevisao);
        lv_produtos.setAdapter(adapter);

        /**
         *  Eventos de clique
         */
        bt_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                if(produtosSelecionados == null)
                    produtosSelecionados = "";

                // The returned list is whatever the selection view shows, not the extra received
                // in onCreate.
                produtosSelecionados = tv_produtos_selecionados.getText().toString();

                // An empty sale total, as the clear button leaves it, returns zero for both
                // totals. Otherwise both views must hold numbers, e.g. "12,50" parses as 12.5, or
                // parseDouble throws.
                String recebeVerificaVazio = tv_valor.getText().toString().replace(",", ".");

                if(recebeVerificaVazio.isEmpty()){
                    valorProdutos   = 0.0;
                    custoProdutos   = 0.0;
                } else {
                    String recebeTextoCusto = tv_custo.getText().toString().replace(",", ".");
                    custoProdutos = Double.parseDouble(recebeTextoCusto);
                    valorProdutos = Double.parseDouble(recebeVerificaVazio);
                }

                // Same keys as the incoming extras, so the caller reads the result under the names
                // it sent.
                intent.putExtra("produtosSelecionados", produtosSelecionados);
                intent.putExtra("valorEmProdutos", valorProdutos);
                intent.putExtra("custoEmProdutos", custoProdutos);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        bt_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stock changes only if the selection changed. Every listed product is restored,
                // then the original quantities are subtracted again. For an original "Filtro(2)"
                // and a current "Filtro(3)", restoreQuantity gets 3 and the loop then takes 2 off
                // the product's stored quantity.
                String produtosAtuais = tv_produtos_selecionados.getText().toString();

                if(!produtosAtuais.equals(produtosSelecionadosOriginal)) {

                    applySelection(produtosAtuais);

                    if (!produtosSelecionadosOriginal.isEmpty()) {

                        while (!produtosSelecionadosOriginal.isEmpty()) {

                            // Takes everything up to the first ")": from "Filtro(2), Vela(4)" the
                            // entry is "Filtro(2)" and the rest is ", Vela(4)". Each entry must
                            // contain "(" and ")".
                            String produtoSelecionado = produtosSelecionadosOriginal.substring(
                                    0, produtosSelecionadosOriginal.indexOf(")") + 1);

                            produtosSelecionadosOriginal = produtosSelecionadosOriginal.substring(produtoSelecionado.length());

                            // replace removes every ", " in the rest, not only the leading one, so
                            // "A(1), B(2), C(3)" continues as "B(2)C(3)"; the next entry still
                            // ends at ")", so parsing goes on.
                            if (produtosSelecionadosOriginal.indexOf(",") == 0)
                                produtosSelecionadosOriginal = produtosSelecionadosOriginal.replace(", ", "");

                            // The number between the parentheses, e.g. 2 for "Filtro(2)"; a
                            // non-integer throws NumberFormatException.
                            int quantidadeSelecionada = Integer.parseInt(produtoSelecionado.substring(produtoSelecionado.indexOf("(") + 1, produtoSelecionado.indexOf(")")));
                            // Name before "(", matched exactly, case included, against
                            // AppState.listaProdutos.
                            String nomeProduto = produtoSelecionado.substring(0, produtoSelecionado.indexOf("("));

                            // This assumes the name is present in AppState.listaProdutos; otherwise
                            // get() runs past the end and throws IndexOutOfBoundsException.
                            int iterar = 0;
                            while (!AppState.listaProdutos.get(iterar).getNome().equals(nomeProduto)) iterar++;

                            Product produtoFirebase = AppState.listaProdutos.get(iterar);

                            // Retira novamente do estoque a quantidade da seleção original
                            String chaveProduto = produtoFirebase.getNome().toLowerCase().replaceAll(" ", "");
                            // The child key is the lower-cased name with spaces removed, e.g.
                            // "Filtro de Ar" becomes "filtrodear". The in-memory product is
                            // updated first and its new quantity is written under that key's
                            // quantidade. invertLogic.databaseReference must be a
                            // DatabaseReference for the cast to succeed.
                            produtoFirebase.setQuantidade(produtoFirebase.getQuantidade() - quantidadeSelecionada);
                            ((DatabaseReference) invertLogic.databaseReference).child(chaveProduto).child("quantidade")
                                    .setValue(produtoFirebase.getQuantidade());
                        }
                    }
                }

                // Returns no data, so the caller keeps its own selection and totals.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        bt_limpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores stock for everything listed; an empty text skips the loop in
                // applySelection.
                String produtosSelecionadosParaLimpar = tv_produtos_selecionados.getText().toString();

                applySelection(produtosSelecionadosParaLimpar);

                produtosSelecionados = "";
                tv_valor.setText("");
                tv_custo.setText("");

                valorProdutos = 0.0;
                custoProdutos = 0.0;

                tv_produtos_selecionados.setText(produtosSelecionados);
                tv_produtos_selecionados.setTextSize(AppUtils.getTextScale(produtosSelecionados));

                // Rebuilt so its starting totals are the zeros set above rather than the values
                // given in onCreate.
                adapter  = new SelectableProductAdapter(SelecionarProdutosActivity.this,
                        produtos, SelecionarProdutosActivity.this,
                        tv_produtos_selecionados, tv_valor, valorProdutos, tv_custo, custoProdutos, podeEditarProdutos, orcamentoRevisao);
                lv_produtos.setAdapter(adapter);
            }
        });

        et_busca_produto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detached from the current reference before a new one is built, so only one query
                // feeds the list.
                if(valueEventListenerProdutos != null)
                    firebase.removeEventListener(valueEventListenerProdutos);

                // Both branches read the whole node; the typed text filters in onDataChange, and
                // nomeEmMinusculo only sets the order.
                if(!InstallationsComponentHolder.isEmpty2(et_busca_produto)) {
                    firebase    = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos");
                    busca       = et_busca_produto.getText().toString();
                    firebase.orderByChild("nomeEmMinusculo").addValueEventListener(valueEventListenerProdutos);
                } else {
                    // An empty box means no filter and the same posicao order that onStart uses.
                    busca       = "";
                    firebase    = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos");
                    firebase.orderByChild("posicao").addValueEventListener(valueEventListenerProdutos);
                }
            }
        });

        // The scan result arrives in onActivityResult below.
        ib_codigo_barra.setOnClickListener(new EscanearCodigoBarrasListener(SelecionarProdutosActivity.this));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is treated as a scan result; every other code goes to super.
        if(requestCode == 49374){
            IntentResult result = IntentIntegrator.parseActivityResult(
                    requestCode, resultCode, data);

            // parseActivityResult can return null, and getContents is null when the scan ends
            // without a code, which shows the cancel toast.
            if(result != null) {
                if(result.getContents() != null) {

                    DatabaseReference referenciaFirebase;
                    referenciaFirebase = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos");

                    // Single read of the products whose codigoDeBarra equals the scanned text
                    // exactly.
                    referenciaFirebase.orderByChild("/codigoDeBarra").equalTo(result.getContents()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            Product produto = null;

                            // If several products share the code, the last child read wins.
                            for(DataSnapshot dados : snapshot.getChildren()) {
                                produto = dados.getValue(Product.class);
                            }

                            if (produtosSelecionados == null)
                                produtosSelecionados = "";

                            if(produto != null){
                                // Setting the name fires the search watcher, which narrows the
                                // list to names containing it.
                                et_busca_produto.setText(produto.getNome());
                            } else {
                                Toast.makeText(SelecionarProdutosActivity.this, "Produto não encontrado", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                }else {
                    Toast.makeText(this, "Leitura de QR Code cancelada", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onStart() {
        // Attached with posicao order each time the screen starts, on the reference the search
        // watcher may have replaced. busca is left unchanged, so a typed filter still applies.
        super.onStart();

        // Configura a consulta ao Firebase
        firebase.orderByChild("posicao").addValueEventListener(valueEventListenerProdutos);
    }

    @Override
    public final void onStop() {
        // Pairs with onStart so no updates arrive while the screen is stopped.
        super.onStop();

        // Remove a consulta ao Firebase
        firebase.removeEventListener(valueEventListenerProdutos);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored. Only id 1, which onPrepareOptionsMenu adds for
        // administrators, is handled here, and any other item returns false.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case 1:
                // voltarParaTelaCadastro is passed as true to CadastrarProdutoActivity.
                Intent intent = new Intent(this, CadastrarProdutoActivity.class);
                intent.putExtra("voltarParaTelaCadastro", true);
                startActivity(intent);
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Parses a "Nome(qtd), Nome(qtd)" list and passes each product with its quantity to
     * invertLogic.restoreQuantity. Each name must exist in AppState.listaProdutos and each quantity
     * must be an integer, or parseInt/get throw.
     */
    public void applySelection(String listaProdutosSelecionados) {

         // Consumes the text one "Nome(qtd)" entry per pass, as the cancel button does; each entry
         // must end with ")" for the text to shrink.
         while (!listaProdutosSelecionados.isEmpty()) {

        String produtoSelecionado = listaProdutosSelecionados.substring(
                0, listaProdutosSelecionados.indexOf(")") + 1);

        listaProdutosSelecionados = listaProdutosSelecionados.substring(produtoSelecionado.length());

         // Same separator removal as in the cancel loop, dropping every ", " left in the text.
         if (listaProdutosSelecionados.indexOf(",") == 0)
        listaProdutosSelecionados = listaProdutosSelecionados.replace(", ", "");

        int quantidadeSelecionada = Integer.parseInt(produtoSelecionado.substring(produtoSelecionado.indexOf("(") + 1, produtoSelecionado.indexOf(")")));
        String nomeProduto = produtoSelecionado.substring(0, produtoSelecionado.indexOf("("));

        int iterar = 0;
        while (!AppState.listaProdutos.get(iterar).getNome().equals(nomeProduto)) iterar++;

        Product produtoFirebase = AppState.listaProdutos.get(iterar);
        // restoreQuantity receives the in-memory product object and the parsed quantity.
        invertLogic.restoreQuantity(produtoFirebase, quantidadeSelecionada);
    }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared before adding, so repeated calls never stack duplicate items.
        menu.clear();

        // Only administrators get item 1, which onOptionsItemSelected handles.
        if(AppState.tipoUsuario.equals("administrador"))
            menu.add(0, 1, 0, "Cadastrar novo produto");

        return super.onPrepareOptionsMenu(menu);
    }
}
