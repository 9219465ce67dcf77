/*
 * Shows the workshop's services as a list that stays live between onStart and onStop. Each change
 * in the data clears and rebuilds two lists, the Service objects and their display lines, at
 * matching positions. A tap uses the tapped position to pick the Service and passes
 * CadastrarServicoActivity.chave of its name as the "chaveServico" extra. Menu item 1 opens the
 * same screen with no extra.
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
import app.model.Service;
import repository.DataRepository;

/**
 * The workshop's services (servicosOficina), in the order of their posicao. A tap opens the
 * service for editing; the menu opens an empty form for a new one.
 */
public class ServicosActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ListView servicosList;

    /** The services as read, and the line shown for each, at the same positions. */
    public ArrayList<Service> servicos = new ArrayList<>();
    /**
     * linhas is the list the adapter draws, and servicos holds the Service at the same index.
     */
    public ArrayList<String> linhas = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    /**
     * The pt-BR locale prints prices with a decimal comma, so 45.5 is shown as "45,50".
     */
    public Locale locale = new Locale("pt", "BR");

    public Query servicosQuery;
    public ValueEventListener servicosListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicos);

        toolbar = findViewById(R.id.toolbar_servicos);
        servicosList = findViewById(R.id.lv_servicos);

        toolbar.setTitle("Serviços");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        // The establishment id is loaded here when absent, before onStart builds the services
        // query.
        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
        }

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas);
        servicosList.setAdapter(adapter);

        // Children arrive in the query's posicao order. Both lists are cleared before the refill,
        // so every change replaces the whole list instead of appending to it. For example, posicao
        // 2, "Polimento" and 80.0 give the line "2 - Polimento (R$ 80,00)".
        servicosListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                servicos.clear();
                linhas.clear();
                for (DataSnapshot filho : snapshot.getChildren()) {
                    Service servico = filho.getValue(Service.class);
                    servicos.add(servico);
                    linhas.add(servico.getPosicao() + " - " + servico.getNome() + " (R$ "
                            + String.format(locale, "%.2f", servico.getValorCarroPequeno()) + ")");
                }
                // The adapter is notified once, after both lists are fully rebuilt.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        // The tapped position indexes servicos directly, which works because linhas was built in
        // step with it.
        servicosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ServicosActivity.this, CadastrarServicoActivity.class);
                intent.putExtra("chaveServico", CadastrarServicoActivity.chave(servicos.get(position).getNome()));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The query is rebuilt and kept in the field on each start, so onStop removes the listener
        // from this same query.
        servicosQuery = new DataRepository().reference.orderByChild("posicao");
        servicosQuery.addValueEventListener(servicosListener);
    }

    @Override
    public void onStop() {
        servicosQuery.removeEventListener(servicosListener);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value that onOptionsItemSelected matches to open an empty form.
        menu.add(Menu.NONE, 1, Menu.NONE, "Novo serviço");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            startActivity(new Intent(this, CadastrarServicoActivity.class));
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
