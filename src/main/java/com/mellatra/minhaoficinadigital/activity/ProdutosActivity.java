/*
 * Lists the workshop's products in the order of their posicao field and opens
 * CadastrarProdutoActivity to create or edit one. A value listener on ProductRepository's
 * reference fills listaProdutos and linhas in parallel, so a tap at position p sends
 * listaProdutos[p] as the produtoEmEdicao extra. That listener is attached in onStart and removed
 * in onStop. The report menu item sets gerarRelatorio and attaches a new RelatorioEstoqueCallback,
 * given this activity, on a second query. onStop removes that one too if it was ever attached.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.Locale;

import app.config.AppUtils;
import app.config.DatabasePaths;
import app.format.ProductRepository;
import app.listeners.RelatorioEstoqueCallback;
import app.model.Product;

/**
 * The workshop's products with their stock. A tap opens the product for editing; the menu adds a
 * product or writes the stock report (.xls), which RelatorioEstoqueCallback builds from one read
 * of the products and then detaches itself.
 */
public class ProdutosActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ListView produtosList;

    /** The products on screen and their lines, at the same positions. */
    public ArrayList<Product> listaProdutos = new ArrayList<>();
    public ArrayList<String> linhas = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    public Query produtosQuery;
    public ValueEventListener produtosListener;

    // Filled by RelatorioEstoqueCallback for the stock report
    public ArrayList<Product> produtos = new ArrayList<>();
    public int quantidadeItens;
    public int quantidadeTotalItens;
    public double valorTotalEstoque;
    public boolean gerarRelatorio;
    /**
     * pt-BR formatting gives prices a decimal comma: a value of 12.5 shows as "12,50".
     */
    public Locale localeBrasil = new Locale("pt", "BR");
    /**
     * The query and listener of the latest report request, kept so a new request or onStop can
     * detach them.
     */
    public Query estadoRelatorio;
    public ValueEventListener statusRelatorio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produtos);

        toolbar = findViewById(R.id.toolbar_produtos);
        produtosList = findViewById(R.id.lv_produtos);

        toolbar.setTitle("Produtos");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        // Loaded from stored data when missing, before onStart builds the product query.
        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
        }

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas);
        produtosList.setAdapter(adapter);

        produtosListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Both lists are cleared on every snapshot because each one carries all products.
                listaProdutos.clear();
                linhas.clear();
                for (DataSnapshot filho : snapshot.getChildren()) {
                    Product produto = filho.getValue(Product.class);
                    listaProdutos.add(produto);
                    // A product named Filtro with quantity 3 and value 25.9 shows as "Filtro -
                    // Qtd: 3 - R$ 25,90".
                    linhas.add(produto.getNome() + " - Qtd: " + produto.getQuantidade()
                            + " - R$ " + String.format(localeBrasil, "%.2f", produto.getValor()));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        produtosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProdutosActivity.this, CadastrarProdutoActivity.class);
                // The record at the tapped position goes out as the produtoEmEdicao extra. Its
                // index is valid because listaProdutos and the adapter's rows are filled together.
                intent.putExtra("produtoEmEdicao", listaProdutos.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new query object is built on every start, and onStop removes the listener from that
        // same object.
        produtosQuery = new ProductRepository().reference.orderByChild("posicao");
        produtosQuery.addValueEventListener(produtosListener);
    }

    @Override
    public void onStop() {
        produtosQuery.removeEventListener(produtosListener);
        // statusRelatorio stays null until a report is first requested, and estadoRelatorio is set
        // together with it, so this check covers both.
        if (statusRelatorio != null) {
            estadoRelatorio.removeEventListener(statusRelatorio);
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 1 and 2 are the values matched in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, "Novo produto");
        menu.add(Menu.NONE, 2, Menu.NONE, "Relatório de estoque");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                startActivity(new Intent(this, CadastrarProdutoActivity.class));
                return true;
            case 2:
                gerarRelatorio = true;
                // Any earlier report listener is detached first, so repeated taps leave only one
                // attached.
                if (statusRelatorio != null) {
                    estadoRelatorio.removeEventListener(statusRelatorio);
                }
                estadoRelatorio = new ProductRepository().reference.orderByChild("posicao");
                statusRelatorio = new RelatorioEstoqueCallback(this);
                estadoRelatorio.addValueEventListener(statusRelatorio);
                return true;
            // With setSupportActionBar and no navigation listener, the toolbar arrow arrives here
            // as home and closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
