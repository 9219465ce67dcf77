/*
 * Lists the establishment's scheduled services from the Firebase node revisaoProgramada and lets
 * the user search them. One ValueEventListener fills the shared revisoes list and refreshes the
 * adapter. The search box detaches it and reattaches it to a query chosen by the checked radio
 * button, a prefix match on customer name, id or plate. Clicking a radio button empties the box,
 * which fires the same requery. The listener is attached in onCreate and onResume ordered by
 * dataOrdenacao and detached in onStop.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

import app.config.AppUtils;
import app.config.DatabasePaths;
import app.model.ScheduledService;
import app.payment.ui.RevisaoProgramadaAdapter;
import app.listeners.InstallationsComponentHolder;
import app.settings.AppSettings;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class RevisaoProgramadaActivity extends AppCompatActivity {

    public Toolbar                      toolbar;
    public Button                       bt_cadastrar_revisao_programada;
    public ListView                     lv_revisoes_programadas;
    public RadioButton                  rb_placa;
    public RadioButton                  rb_codigo_barra;
    public RadioButton                  rb_pesquisar_cliente;
    public EditText                     et_pesquisar;

    public RevisaoProgramadaAdapter     adapter;
    /**
     * Built in onCreate, after establishmentId has been loaded if it was still null or empty.
     */
    public DatabaseReference            firebase;
    /**
     * Shared with the adapter; the listener clears and refills this same instance, so
     * notifyDataSetChanged shows new contents without a new adapter.
     */
    public ArrayList<ScheduledService>  revisoes;
    /**
     * Kept in a field so the same instance can be detached before it is attached to another query,
     * and again in onStop.
     */
    public ValueEventListener           valueEventListenerRevisoes;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revisao_programada);

        // Inicializa os componentes
        toolbar                             = findViewById(R.id.toolbar_revisoes_programadas);
        bt_cadastrar_revisao_programada     = findViewById(R.id.bt_cadastrar_revisao_programada);
        lv_revisoes_programadas             = findViewById(R.id.lv_revisoes_programadas);

        rb_placa                            = findViewById(R.id.rb_buscar_por_placa);
        rb_codigo_barra                     = findViewById(R.id.rb_buscar_por_codigo);
        rb_pesquisar_cliente                = findViewById(R.id.rb_buscar_por_cliente);

        et_pesquisar                        = findViewById(R.id.et_pesquisar_revisao_por);

        //Configura a toolbar
        toolbar.setTitle("Revisões programadas");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        if(DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()){
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        // Every query on this screen is built on this reference.
        firebase    = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("revisaoProgramada");

        // Configura o ListView
        revisoes = new ArrayList<>();

        // Listener
        valueEventListenerRevisoes = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot replaces the whole list, so rows from an earlier query do not
                // linger.
                revisoes.clear();

                for (DataSnapshot dados: dataSnapshot.getChildren()){
                    // Children arrive in the query's order, by dataOrdenacao or by the searched
                    // field, and are kept in that order.
                    ScheduledService revisao = dados.getValue(ScheduledService.class);
                    revisoes.add(revisao);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };

        // Configura o adapter
        adapter         = new RevisaoProgramadaAdapter(this, revisoes, this);
        // The adapter is assigned before the listener is attached below, so onDataChange never
        // finds it null.
        lv_revisoes_programadas.setAdapter(adapter);

        // Configura a consulta ao Firebase
        firebase.orderByChild("dataOrdenacao").addValueEventListener(valueEventListenerRevisoes);

        /**
         * Eventos
         */
        bt_cadastrar_revisao_programada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CadastroActivity opens with revisaoProgramada set to true, and this screen stays
                // in the back stack.
                Intent intent = new Intent(RevisaoProgramadaActivity.this, CadastroActivity.class);
                intent.putExtra("revisaoProgramada", true);
                startActivity(intent);
            }
        });

        rb_pesquisar_cliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box fires afterTextChanged, which reissues the query for the newly
                // checked mode with an empty term.
                if(rb_pesquisar_cliente.isChecked())
                    et_pesquisar.setText("");
            }
        });

        rb_codigo_barra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as for the customer radio button: clearing the text requeries by id.
                if(rb_codigo_barra.isChecked())
                    et_pesquisar.setText("");
            }
        });

        rb_placa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as for the customer radio button: clearing the text requeries by plate.
                if(rb_placa.isChecked())
                    et_pesquisar.setText("");
            }
        });

        et_pesquisar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Named for the plate but used as the term for every mode.
                String termoPlaca = et_pesquisar.getText().toString();
                // Detached first so only one query feeds the list.
                firebase.removeEventListener(valueEventListenerRevisoes);

                if(rb_pesquisar_cliente.isChecked())
                    firebase.orderByChild("nomeCliente").startAt(termoPlaca)
                            .endAt(termoPlaca + "\uf8ff").addValueEventListener(valueEventListenerRevisoes);

                else if(rb_codigo_barra.isChecked())
                    firebase.orderByChild("id").startAt(termoPlaca)
                            .endAt(termoPlaca + "\uf8ff").addValueEventListener(valueEventListenerRevisoes);

                else if(rb_placa.isChecked())
                    firebase.orderByChild("placa").startAt(termoPlaca)
                            .endAt(termoPlaca + "\uf8ff").addValueEventListener(valueEventListenerRevisoes);

                else if(InstallationsComponentHolder.isEmpty2(et_pesquisar))
                    firebase.orderByChild("dataOrdenacao").addValueEventListener(valueEventListenerRevisoes);

                else
                    firebase.orderByChild("nomeCliente").startAt(termoPlaca)
                            .endAt(termoPlaca + "\uf8ff").addValueEventListener(valueEventListenerRevisoes);

            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs after onCreate and after every return from onStop, reattaching with the
        // dataOrdenacao order whatever the search box holds.
        firebase.orderByChild("dataOrdenacao").addValueEventListener(valueEventListenerRevisoes);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pairs with onResume so the list gets no updates while the screen is stopped.
        firebase.removeEventListener(valueEventListenerRevisoes);
    }
}
