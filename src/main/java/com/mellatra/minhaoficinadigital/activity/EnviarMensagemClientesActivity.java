/*
 * Lists the workshop's clients that have a phone number and passes a typed message to
 * WhatsAppSender for the one tapped. A value listener on the establishment's "carros" node,
 * ordered by client name, rebuilds two parallel lists: the car records and their display lines,
 * which the ListView adapter shows. A tap reads the record at the same position. The listener is
 * attached in onStart and removed in onStop, so the list only refreshes while the screen is
 * visible. onCreate loads the establishment id first when it is null or empty, because the
 * reference is built from it.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;

import app.config.AppUtils;
import app.config.DatabasePaths;
import app.format.WhatsAppSender;
import app.model.CarRecord;
import app.settings.AppSettings;

/**
 * Sends a message typed once to the workshop's clients over WhatsApp: the clients of the "carros"
 * node that have a phone are listed by name, and a tap on one opens WhatsApp with the message for
 * that client.
 */
public class EnviarMensagemClientesActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public EditText etMensagem;
    public ListView lvClientes;

    /**
     * Cars with a phone, in query order. Index i here matches linhas index i and list position i,
     * and the click handler depends on that.
     */
    public ArrayList<CarRecord> clientes;
    public ArrayList<String> linhas;
    public ArrayAdapter<String> adapter;

    public DatabaseReference carrosRef;
    public ValueEventListener clientesListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar_mensagem_clientes);

        toolbar = findViewById(R.id.toolbar_enviar_mensagem_clientes);
        etMensagem = findViewById(R.id.et_mensagem_clientes);
        lvClientes = findViewById(R.id.lv_clientes_mensagem);

        toolbar.setTitle("Enviar mensagem");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        // carrosRef below is built from establishmentId, so it is loaded from stored data first
        // when the screen opens without it.
        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        carrosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("carros");

        clientes = new ArrayList<>();
        linhas = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas);
        lvClientes.setAdapter(adapter);

        clientesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both lists are cleared on every snapshot because the listener receives the whole
                // node each time, not only what changed.
                clientes.clear();
                linhas.clear();
                for (DataSnapshot dados : dataSnapshot.getChildren()) {
                    CarRecord carro = dados.getValue(CarRecord.class);
                    // Only cars with a non-empty phone are kept. A car whose phone is "" is
                    // skipped and takes no position in either list.
                    if (carro.getCelularCliente() != null && !carro.getCelularCliente().isEmpty()) {
                        clientes.add(carro);
                        // A missing or empty client name is shown as "Sem nome" so the line still
                        // has a label.
                        String nome = carro.getNomeCliente() == null || carro.getNomeCliente().isEmpty()
                                ? "Sem nome" : carro.getNomeCliente();
                        linhas.add(nome + " - " + carro.getPlaca() + "\n" + carro.getCelularCliente());
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        lvClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String mensagem = etMensagem.getText().toString().trim();
                // After trimming, a message of only spaces counts as empty: the user is warned and
                // WhatsApp is not opened.
                if (mensagem.isEmpty()) {
                    Toast.makeText(EnviarMensagemClientesActivity.this, "Escreva a mensagem", Toast.LENGTH_SHORT).show();
                    return;
                }
                CarRecord cliente = clientes.get(position);
                // "(11) 98765-4321" becomes "5511987654321", as in the other WhatsApp messages.
                String telefone = "55" + cliente.getCelularCliente().replace("(", "").replace(")", "")
                        .replace(" ", "").replace("-", "");
                // The boolean from send chooses which toast appears. Nothing else depends on it.
                if (WhatsAppSender.send(telefone, mensagem, EnviarMensagemClientesActivity.this)) {
                    Toast.makeText(EnviarMensagemClientesActivity.this, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EnviarMensagemClientesActivity.this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ordering by nomeCliente makes getChildren deliver the cars alphabetically by client
        // name, so the list comes out in that order.
        carrosRef.orderByChild("nomeCliente").addValueEventListener(clientesListener);
    }

    @Override
    public void onStop() {
        // Pairs with the attach in onStart, so no updates arrive while the screen is stopped.
        carrosRef.removeEventListener(clientesListener);
        super.onStop();
    }
}
