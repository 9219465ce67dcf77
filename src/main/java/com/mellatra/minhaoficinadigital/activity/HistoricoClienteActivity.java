/*
 * Shows one vehicle's client details and its list of recorded visits, kept live from the Firebase
 * Realtime Database. The vehicle arrives as the "carroDto" parcelable. onCreate fills the header
 * from it, builds the listener and adapter, and prepares a query on historicoCarros/<placa> under
 * the establishment id, ordered by dataOrdenacao. The listener is attached in onStart and removed
 * in onStop. Each snapshot rebuilds the visit list and recounts paid visits, and writes the count
 * back to the vehicle's record when it differs from the stored total.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

import app.carro.dto.CarroDTO;
import app.config.AppUtils;
import app.config.DatabasePaths;
import app.model.CarRecord;
import app.payment.ui.ClientHistoryAdapter;

import app.settings.AppSettings;
import app.repository.CarroRepository;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class HistoricoClienteActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView nameText, plateText, accessCountText, modelText, phoneText, cpfCnpjText;
    /**
     * Recounted from zero on each snapshot; only records with a payment form set are counted.
     */
    public int accessCount = 0;
    public ImageView colorImage;
    public ListView historyListView;

    public CarroDTO vehicle;
    /**
     * Created only when the stored visit total needs correcting.
     */
    public CarroRepository carWriter;
    public ArrayList<CarRecord> accessList;
    public ClientHistoryAdapter historyAdapter;

    /**
     * This is built in onCreate, once rootKey is initialized.
     */
    public DatabaseReference historyQuery;
    public Query orderedHistoryQuery;

    public ValueEventListener historyListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_cliente);

        toolbar                 = findViewById( R.id.toolbar_historico_cliente );
        nameText                = findViewById( R.id.tv_historico_cliente_nome );
        plateText               = findViewById( R.id.tv_historico_cliente_placa );
        accessCountText         = findViewById( R.id.tv_historico_cliente_numero_acessos );
        phoneText               = findViewById( R.id.tv_historico_cliente_telefone );
        cpfCnpjText             = findViewById( R.id.tv_historico_cliente_cpf_cnpj );
        modelText               = findViewById( R.id.tv_historico_cliente_modelo );
        colorImage              = findViewById( R.id.iv_historico_cliente_cor );
        historyListView         = findViewById( R.id.lv_historico_cliente );

        toolbar.setTitle("Histórico do cliente");
        toolbar.setNavigationIcon( R.drawable.ic_action_arrow_left );
        setSupportActionBar( toolbar );

        Bundle extra = getIntent().getExtras();
        if ( null != extra ) vehicle = extra.getParcelable("carroDto");

        // The id is loaded only when it is missing, since the path on the next line is built from
        // it right away.
        if ( DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty() ){
            AppUtils.loadEstablishmentId( getApplicationContext() );
        }
        historyQuery = AppSettings.getDatabase().child( DatabasePaths.establishmentId ).child( "historicoCarros" );

        plateText.setText(vehicle.getPlaca());
        accessCountText.setText("Acessos: " + vehicle.getTotalAcessos());

        // Empty name, model and phone show placeholder text, while a missing CPF/CNPJ leaves its
        // line blank.
        if(vehicle.getNomeCliente().isEmpty()) nameText.setText("Sem nome");
        else nameText.setText(vehicle.getNomeCliente());

        if( vehicle.getModelo() == null || vehicle.getModelo().isEmpty() ) modelText.setText("Sem modelo");
        else modelText.setText(vehicle.getModelo());

        if( vehicle.getCelularCliente().isEmpty() ) phoneText.setText("Sem telefone");
        else phoneText.setText(vehicle.getCelularCliente());

        if( vehicle.getCpfCnpj() == null || vehicle.getCpfCnpj().isEmpty() ) cpfCnpjText.setText("");
        else cpfCnpjText.setText("CPF/CNPJ: " + vehicle.getCpfCnpj());

        if( vehicle.getCor() != null && !vehicle.getCor().isEmpty() ){

            // 0 means no drawable matched. A color name outside the listed cases, including one
            // with different capitals, leaves it at 0 and the swatch is hidden.
            int codColor = 0;

            switch (vehicle.getCor()){
                case "Amarelo":
                    codColor = R.drawable.amarelo;
                    break;
                case "Azul":
                    codColor = R.drawable.azul;
                    break;
                case "Branco":
                    codColor = R.drawable.branco;
                    break;
                case "Cinza":
                    codColor = R.drawable.cinza;
                    break;
                case "Cinza escuro":
                    codColor = R.drawable.cinza_escuro;
                    break;
                case "Laranja":
                    codColor = R.drawable.laranja;
                    break;
                case "Preto":
                    codColor = R.drawable.preto;
                    break;
                case "Rosa":
                    codColor = R.drawable.rosa;
                    break;
                case "Verde":
                    codColor = R.drawable.verde;
                    break;
                case "Vermelho":
                    codColor = R.drawable.vermelho;
                    break;
            }

            if(codColor == 0){
                colorImage.setVisibility(View.INVISIBLE);
            }else{
                colorImage.setImageResource(codColor);
            }

        }else{
            colorImage.setVisibility(View.INVISIBLE);
        }

        accessList = new ArrayList<>();
        historyListener = new ValueEventListener(){
            @Override
            public void onDataChange( DataSnapshot dataSnapshot ) {
                accessList.clear();
                // Reset so that a repeated snapshot does not add to the previous count.
                accessCount = 0;

                for( DataSnapshot dados: dataSnapshot.getChildren() ) {
                    CarRecord access = dados.getValue(CarRecord.class);
                    accessList.add( access );

                    // For example, 5 records of which 3 have a payment form give accessCount 3.
                    if ( access.getFormaPagamento() != null ) accessCount++;
                }

                // Keep the stored visit count in sync with the paid entries
                if ( accessCount != vehicle.getTotalAcessos() ){
                    // Writes carros/<placa>/totalAcessos through the repository's reference. With
                    // a stored total of 4 and a count of 3, it writes 3 and updates the local copy
                    // and label, so the next snapshot finds them equal and skips the write.
                    carWriter = new CarroRepository();
                    carWriter.reference.child("carros").child( vehicle.getPlaca() ).child("totalAcessos").setValue( accessCount );
                    vehicle.setTotalAcessos(accessCount);
                    accessCountText.setText("Acessos: " + vehicle.getTotalAcessos() );
                }
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled( DatabaseError erro ) {

            }
        };

        // accessList is filled in place and never replaced, so the adapter built here stays bound
        // to the same list for every snapshot.
        historyAdapter = new ClientHistoryAdapter( HistoricoClienteActivity.this, accessList );
        historyListView.setAdapter(historyAdapter);

        // Built last, once vehicle is known. Records under the plate arrive sorted by their
        // dataOrdenacao child, and the list shows them in that order.
        orderedHistoryQuery = historyQuery.child(vehicle.getPlaca()).orderByChild("dataOrdenacao");

    }

    @Override
    public final void onStart() {
        super.onStart();
        // Attaching here and removing in onStop means updates, and the count write-back, happen
        // only while the screen is started.
        if ( orderedHistoryQuery != null ) {
            orderedHistoryQuery.addValueEventListener(historyListener);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if ( orderedHistoryQuery != null ) {
            orderedHistoryQuery.removeEventListener(historyListener);
        }
    }

}
