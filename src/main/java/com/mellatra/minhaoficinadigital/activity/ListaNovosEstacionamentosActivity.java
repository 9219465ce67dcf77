/*
 * Shows every entry under the root "novasOficinas" node as a four-line text row. A value listener
 * reads each child as a NewParkingData and formats it: workshop name with its id, owner name and
 * login, phone and city, then the date. The rows are rebuilt in full on every snapshot. The
 * listener is attached in onCreate and removed in onDestroy.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;

import app.model.NewParkingData;
import app.settings.AppSettings;

/**
 * Lists the workshops created in the app ("novasOficinas", written when a workshop is created):
 * owner, workshop, phone, city and date. The main screen offers it only to one account.
 */
public class ListaNovosEstacionamentosActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public ListView lista;
    /**
     * Rows backing the adapter, changed in place so the adapter keeps working on the same list.
     */
    public ArrayList<String> linhas = new ArrayList<>();
    public ArrayAdapter<String> adaptador;
    public DatabaseReference refNovasOficinas;
    public ValueEventListener novasOficinasListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_novos_estacionamentos);
        toolbar = (Toolbar) findViewById(R.id.toolbar_lista_novos_estacionamentos);
        lista = (ListView) findViewById(R.id.lv_novos_estacionamentos);
        toolbar.setTitle(R.string.principal_novas_oficinas_titulo);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adaptador = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas);
        lista.setAdapter(adaptador);

        novasOficinasListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Cleared first because each snapshot carries the whole node.
                linhas.clear();
                for (DataSnapshot item : snapshot.getChildren()) {
                    NewParkingData oficina = item.getValue(NewParkingData.class);
                    // Each field is concatenated as read, so a field missing from the record
                    // prints as "null" in its row.
                    linhas.add(oficina.getNomeEstacionamento() + " (" + oficina.getIdEstacionamento() + ")\n"
                            + oficina.getNome() + " - " + oficina.getLogin() + "\n"
                            + oficina.getTelefone() + " - " + oficina.getCidade() + "\n"
                            + oficina.getData());
                }
                adaptador.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // A root-level node rather than one under an establishment id, so the entries of all
        // workshops are read.
        refNovasOficinas = AppSettings.getDatabase().child("novasOficinas");
        refNovasOficinas.addValueEventListener(novasOficinasListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refNovasOficinas.removeEventListener(novasOficinasListener);
    }
}
