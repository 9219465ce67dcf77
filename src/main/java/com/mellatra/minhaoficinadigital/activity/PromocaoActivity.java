/*
 * Lets the workshop edit its single promotion, stored under the establishment's "promocao" node.
 * onCreate builds promocaoRef from the establishment id and reads the stored promotion once to
 * fill the form. Both spinners share one adapter over servicos. From onStart to onStop, two
 * listeners built in other classes are attached: one on the services ordered by posicao and one on
 * the promotion's titulo child, and each is handed this activity. salvar checks the form and then
 * writes the Promotion over the node, followed by the description and title as separate children.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.config.AppUtils;
import app.config.DatabasePaths;
import app.listeners.PromocaoServicesCallback;
import app.listeners.PromocaoStateCallback;
import app.model.Promotion;
import app.settings.AppSettings;
import repository.DataRepository;

/**
 * The workshop's promotion (node "promocao"): after a number of visits with one service the client
 * gets another service free. Title and description are kept beside the promotion's fields. While
 * a titled promotion is stored, PromocaoStateCallback locks the form and shows the warning;
 * PromocaoServicesCallback fills both service lists and selects the stored services.
 */
public class PromocaoActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public Spinner spinnerServico, spinnerProduto;
    public EditText campoTitulo, campoDescricao, campoDataInicio, campoDataFim, campoNumeroAcessos;
    public Button botaoSalvar;
    public TextView avisoPromocaoExistente;

    /** The service names, after the prompt at position 0; both spinners show this list. */
    public ArrayList<String> servicos = new ArrayList<>();
    /**
     * This single adapter backs both spinners, so a refill of servicos followed by one notify
     * updates both lists at once.
     */
    public ArrayAdapter<String> adapter;

    /**
     * Set in onCreate and onStart and kept in fields, so onStop detaches listeners from the same
     * query and child they were added to.
     */
    public DatabaseReference promocaoRef;
    public Query servicosQuery;
    public ValueEventListener servicosListener, estadoListener;

    /** Position of a service name in the list, 0 (the prompt) when it is not there. */
    public static int getPosicao(PromocaoActivity activity, String nome) {
        // indexOf uses equals, so it returns the first matching name. The -1 for a missing name
        // becomes 0, which sends the spinner back to the prompt. For example, a name at index 3
        // gives 3, and an unknown name gives 0.
        int posicao = activity.servicos.indexOf(nome);
        return posicao < 0 ? 0 : posicao;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promocao);

        toolbar = findViewById(R.id.toolbar_promocao);
        spinnerServico = findViewById(R.id.sp_servico_promocao);
        spinnerProduto = findViewById(R.id.sp_servico_brinde);
        campoTitulo = findViewById(R.id.et_titulo_promocao);
        campoDescricao = findViewById(R.id.et_descricao_promocao);
        campoNumeroAcessos = findViewById(R.id.et_numero_acessos_promocao);
        campoDataInicio = findViewById(R.id.et_data_inicio_promocao);
        campoDataFim = findViewById(R.id.et_data_fim_promocao);
        botaoSalvar = findViewById(R.id.bt_salvar_promocao);
        avisoPromocaoExistente = findViewById(R.id.tv_aviso_promocao_existente);

        toolbar.setTitle("Promoção");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        // promocaoRef below is built from this id, so the id is loaded first when it is absent.
        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        promocaoRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("promocao");

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, servicos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerServico.setAdapter(adapter);
        spinnerProduto.setAdapter(adapter);

        // Both listeners are built once here, so onStart and onStop add and remove the same
        // instances on every start and stop.
        servicosListener = new PromocaoServicesCallback(this);
        estadoListener = new PromocaoStateCallback(this);

        // The stored promotion is shown in the form
        promocaoRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Title and description are read as separate children because salvar writes them
                // beside the Promotion's fields. With no title stored, the form is left empty.
                String titulo = null, descricao = null;
                for (DataSnapshot filho : snapshot.getChildren()) {
                    if ("titulo".equals(filho.getKey())) {
                        titulo = filho.getValue(String.class);
                    } else if ("descricao".equals(filho.getKey())) {
                        descricao = filho.getValue(String.class);
                    }
                }
                if (titulo == null) {
                    return;
                }
                // The promotion's own fields come from mapping the whole snapshot, the same node
                // that was just scanned for title and description.
                Promotion promocao = snapshot.getValue(Promotion.class);
                campoTitulo.setText(titulo);
                campoDescricao.setText(descricao);
                // The number is turned into text first, because TextView.setText with an int
                // treats it as a string resource id.
                campoNumeroAcessos.setText("" + promocao.getNumeroAcessos());
                campoDataInicio.setText(promocao.getDataCriacao());
                campoDataFim.setText(promocao.getDataEncerramento());
            }

            // A failed read is ignored, and the form stays as the user sees it.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        botaoSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
            }
        });
    }

    public void salvar() {
        String titulo = campoTitulo.getText().toString().trim();
        String numero = campoNumeroAcessos.getText().toString().trim();
        String inicio = campoDataInicio.getText().toString().trim();
        String fim = campoDataFim.getText().toString().trim();
        // Position 0 is the prompt and -1 means nothing is selected, so "<= 0" rejects both cases
        // for each spinner.
        if (titulo.isEmpty() || numero.isEmpty() || spinnerServico.getSelectedItemPosition() <= 0
                || spinnerProduto.getSelectedItemPosition() <= 0) {
            Toast.makeText(this, "Informe o título, o número de acessos e os serviços da promoção", Toast.LENGTH_LONG).show();
            return;
        }
        // Non-lenient parsing makes an impossible day, such as the 31st of a 30-day month, throw
        // instead of rolling into the next month. An empty date field also throws, so both dates
        // are in effect required.
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        formato.setLenient(false);
        int numeroAcessos;
        try {
            // The number is parsed before the dates, and any failure from either lands in the same
            // catch and shows one combined message.
            numeroAcessos = Integer.parseInt(numero);
            // The end may not come before the start
            if (formato.parse(fim).before(formato.parse(inicio))) {
                Toast.makeText(this, "A data final é anterior à inicial", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (NumberFormatException | ParseException e) {
            Toast.makeText(this, "Informe as datas como dd/mm/aaaa e o número de acessos em algarismos", Toast.LENGTH_LONG).show();
            return;
        }

        // Every save marks the promotion active.
        Promotion promocao = new Promotion();
        promocao.setServicoPromocao(spinnerServico.getSelectedItem().toString());
        promocao.setServicoBrinde(spinnerProduto.getSelectedItem().toString());
        promocao.setNumeroAcessos(numeroAcessos);
        promocao.setDataCriacao(inicio);
        promocao.setDataEncerramento(fim);
        promocao.setAtivo(true);

        // The promotion replaces the node, then title and description are added beside it
        promocaoRef.setValue(promocao);
        promocaoRef.child("descricao").setValue(campoDescricao.getText().toString().trim());
        promocaoRef.child("titulo").setValue(titulo);

        // The toast is shown right after the writes are issued, without waiting for them to
        // complete.
        Toast.makeText(this, "Promoção salva", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh query is built on each start and kept in the field, so onStop removes the
        // listener from this same object.
        servicosQuery = new DataRepository().reference.orderByChild("posicao");
        servicosQuery.addValueEventListener(servicosListener);
        // Only the titulo child is watched, so the state callback runs when a title appears,
        // changes or is removed.
        promocaoRef.child("titulo").addValueEventListener(estadoListener);
    }

    @Override
    public void onStop() {
        // Both listeners are detached while the screen is stopped, so their callbacks do not run
        // against a hidden activity.
        servicosQuery.removeEventListener(servicosListener);
        promocaoRef.child("titulo").removeEventListener(estadoListener);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation icon arrives as android.R.id.home and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
