/*
 * Lists the vehicles recorded under today's history node and keeps the list live while the screen
 * is visible. onCreate formats today's date as dd-MM-yyyy and uses it both for the adapter and for
 * the path <establishment id>/<DatabasePaths.historyNode>/<date>. It also builds a listener that
 * rebuilds the list from every snapshot. The listener is attached in onStart and removed in
 * onStop.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

import app.carro.dto.CarroDTO;
import app.config.AppUtils;
import app.config.DatabasePaths;
import app.format.DateUtils;
import app.payment.ui.VehicleHistoryAdapter;

import app.settings.AppSettings;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;

public class HistoricoDeHojeActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ListView listView;

    public VehicleHistoryAdapter adapter;
    public ArrayList<CarroDTO> historyList;

    /** Today's child node of the history, built in onCreate once the rootKey is loaded. */
    public DatabaseReference historyQuery;
    public ValueEventListener historyListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_de_hoje);

        toolbar     = findViewById( R.id.toolbar_historico_de_hoje );
        listView    = findViewById( R.id.lista_historico_de_hoje );

        toolbar.setTitle("Histórico de hoje");
        toolbar.setNavigationIcon( R.drawable.ic_action_arrow_left );
        setSupportActionBar( toolbar );

        // Loaded only if missing, because the query path below needs the id.
        if ( DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty() ){
            AppUtils.loadEstablishmentId( getApplicationContext() );
        }

        historyList = new ArrayList<>();
        historyListener = new ValueEventListener(){
            @Override
            public void onDataChange( DataSnapshot dataSnapshot ) {
                // Each snapshot holds the whole day node, so the list is rebuilt rather than
                // appended to.
                historyList.clear();

                for( DataSnapshot dados: dataSnapshot.getChildren() ) {
                    CarroDTO history = dados.getValue(CarroDTO.class);
                    historyList.add(history);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled( DatabaseError erro ) {

            }
        };

        // Computed once, so a screen left open past midnight keeps showing the day it was opened
        // on.
        String sDate = DateUtils.formatDate("dd-MM-yyyy", new Date());
        adapter = new VehicleHistoryAdapter( this, historyList, HistoricoDeHojeActivity.this, sDate );
        listView.setAdapter(adapter);

        // Set in onCreate so that it exists by the time onStart attaches the listener.
        historyQuery = AppSettings.getDatabase().child( DatabasePaths.establishmentId ).child( DatabasePaths.historyNode ).child( sDate );
    }

    @Override
    public final void onStart() {
        super.onStart();
        historyQuery.addValueEventListener(historyListener);
    }

    @Override
    public final void onStop() {
        super.onStop();
        if ( historyQuery != null ) {
            historyQuery.removeEventListener(historyListener);
        }
    }
}
