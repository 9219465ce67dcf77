package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.settings.AppSettings;

import app.payment.ui.ConvenioPaymentAdapter;

import app.carro.dto.CarroDTO;

import app.config.AppUtils;
import app.config.DatabasePaths;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class PagamentoConvenioPorCarroActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ListView carrosList;
    public TextView nomeConvenioView;

    public ArrayList<CarroDTO> carros;
    public ConvenioPaymentAdapter carrosAdapter;

    public String formaPagamento = "Dinheiro", nomeConvenio;

    public DatabaseReference cobrancasRef;
    public ValueEventListener cobrancasListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagamento_convenio_por_carro);

        // Cast
        toolbar = findViewById(R.id.toolbar_pagamento_convenio_por_carro);
        carrosList = findViewById(R.id.lv_carro_convenio_pagamento);
        nomeConvenioView = findViewById(R.id.tv_nome_convenio_pagamento_carro);

        // Configuração Toolbar
        toolbar.setTitle("Pagamento por carro");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);

        // Toolbar
        setSupportActionBar(toolbar);

        String codPromotor = DatabasePaths.establishmentId;

        // Se o id Estabelecimento estiver vazio, tenta recuperar novamente o id Estabelecimento antes de criar as referências
        if (codPromotor == null || codPromotor.isEmpty()) {

            AppUtils.loadEstablishmentId(getApplicationContext());

        }

        cobrancasRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("cobrancaConvenios");

        nomeConvenio = getIntent().getStringExtra("nomeConvenio");
        formaPagamento = getIntent().getStringExtra("formaPagamento");
        nomeConvenioView.setText(nomeConvenio);

        // Cria a lista que será ligada ao adapter
        carros = new ArrayList<>();

        // Listener de Value Event que leia a referência do Firebase e carrega os dados na activity
        cobrancasListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Limpa a lista para evitar duplicidade de dados
                carros.clear();

                // Percorre cada filho do snapshot, convertendo-o em um carro
                for (DataSnapshot filho : snapshot.getChildren()) {

                    CarroDTO carro = filho.getValue(CarroDTO.class);

                    // Adiciona o objeto na lista
                    carros.add(carro);

                }

                // notifica mudança nos dados
                carrosAdapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };

        // Cria o adapter da activity
        carrosAdapter = new ConvenioPaymentAdapter(this, carros, this);

        // Define o adapter criado para a ListView
        carrosList.setAdapter(carrosAdapter);

        cobrancasRef = cobrancasRef.child(nomeConvenio);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Adiciona o listener para a referência do convênio
        cobrancasRef.orderByChild("dataOrdenacao").addValueEventListener(cobrancasListener);

    }

    @Override
    public void onStop() {

        // Remove o listener da referência do convênio
        cobrancasRef.removeEventListener(cobrancasListener);

        super.onStop();

    }
}
