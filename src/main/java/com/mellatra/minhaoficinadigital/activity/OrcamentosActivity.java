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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.settings.AppSettings;

import app.payment.ui.OrcamentoAdapter;

import app.model.Budget;

import app.config.AppUtils;
import app.config.DatabasePaths;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class OrcamentosActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public Button fazerOrcamentoButton;
    public ListView orcamentosList;
    public RadioButton buscarPorPlacaRadio, buscarPorCodigoRadio, buscarPorClienteRadio;
    public EditText pesquisarField;

    public OrcamentoAdapter orcamentosAdapter;
    public ArrayList<Budget> orcamentos;

    public DatabaseReference orcamentosRef;
    public ValueEventListener orcamentosListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orcamentos);

        // Cast
        toolbar = findViewById(R.id.toolbar_orcamentos);
        fazerOrcamentoButton = findViewById(R.id.bt_fazer_orcamento);
        orcamentosList = findViewById(R.id.lv_orcamentos);
        buscarPorPlacaRadio = findViewById(R.id.rb_buscar_por_placa);
        buscarPorCodigoRadio = findViewById(R.id.rb_buscar_por_codigo);
        buscarPorClienteRadio = findViewById(R.id.rb_buscar_por_cliente);
        pesquisarField = findViewById(R.id.et_pesquisar_orcamento_por);

        // Configuração Toolbar
        toolbar.setTitle("Orçamentos");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);

        // Toolbar
        setSupportActionBar(toolbar);

        String codPromotor = DatabasePaths.establishmentId;

        // Se o id Estabelecimento estiver vazio, tenta recuperar novamente o id Estabelecimento antes de criar as referências
        if (codPromotor == null || codPromotor.isEmpty()) {

            AppUtils.loadEstablishmentId(getApplicationContext());

        }
        orcamentosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("orcamentos");

        // Cria a lista que será ligada ao adapter
        orcamentos = new ArrayList<>();

        // Listener de Value Event que leia a referência do Firebase e carrega os dados na activity
        orcamentosListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Limpa a lista para evitar duplicidade de dados
                orcamentos.clear();

                // Percorre cada filho do snapshot, convertendo-o em um orçamento
                for (DataSnapshot filho : snapshot.getChildren()) {

                    Budget orcamento = filho.getValue(Budget.class);

                    // Adiciona o objeto na lista
                    orcamentos.add(orcamento);

                }

                Collections.reverse(orcamentos);

                // notifica mudança nos dados
                orcamentosAdapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(OrcamentosActivity.this, "Erro ao carregar orçamentos", Toast.LENGTH_SHORT).show();
            }
        };

        // Cria o adapter da activity
        orcamentosAdapter = new OrcamentoAdapter(this, orcamentos, this);

        // Define o adapter criado para a ListView
        orcamentosList.setAdapter(orcamentosAdapter);

        // Adiciona o listener para a referência dos orcamentos
        orcamentosRef.orderByChild("dataOrdenacao").addValueEventListener(orcamentosListener);

        // Listener de clique do botão fazer orçamento
        fazerOrcamentoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Abre o cadastro no modo orçamento
                Intent intent = new Intent(OrcamentosActivity.this, CadastroActivity.class);
                intent.putExtra("orcamento", true);
                startActivity(intent);

            }
        });

        // Listener que observa a mudança de valor no campo "Pesquisar por..."
        pesquisarField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String pesquisa = pesquisarField.getText().toString();

                if (buscarPorClienteRadio.isChecked()) {

                    // Filtra a pesquisa por nome do cliente (busca por prefixo)
                    orcamentosRef.removeEventListener(orcamentosListener);
                    orcamentosRef.orderByChild("nomeCliente").startAt(pesquisa).endAt(pesquisa + "\uf8ff").addValueEventListener(orcamentosListener);

                } else if (buscarPorCodigoRadio.isChecked()) {

                    // Filtra a pesquisa por código do orçamento
                    orcamentosRef.removeEventListener(orcamentosListener);
                    orcamentosRef.orderByChild("id").startAt(pesquisa).endAt(pesquisa + "\uf8ff").addValueEventListener(orcamentosListener);

                } else if (buscarPorPlacaRadio.isChecked()) {

                    // Filtra a pesquisa por placa
                    orcamentosRef.removeEventListener(orcamentosListener);
                    orcamentosRef.orderByChild("placa").startAt(pesquisa).endAt(pesquisa + "\uf8ff").addValueEventListener(orcamentosListener);

                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Adiciona o listener para a referência dos orcamentos
        orcamentosRef.orderByChild("dataOrdenacao").addValueEventListener(orcamentosListener);

    }

    @Override
    public void onStop() {
        super.onStop();

        // Remove o listener da referência dos orçamentos
        orcamentosRef.removeEventListener(orcamentosListener);

    }
}
