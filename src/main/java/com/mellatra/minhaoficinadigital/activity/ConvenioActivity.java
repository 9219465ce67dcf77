/*
 * Lets the user register and edit agreements (convênios) kept under the establishment's
 * "convenios" node in Firebase Realtime Database, and shows them in a list. A ValueEventListener
 * added in onStart and removed in onStop rebuilds the shared convenios list from each snapshot and
 * tells the adapter to redraw. The save button's label also sets the mode: "Cadastrar" creates a
 * record keyed by the cleaned-up name, and "Atualizar" overwrites the selected record. Tapping a
 * list item switches to update mode and locks the name field, and the clear button puts the screen
 * back in create mode. Reads go through dbReference, while writes go through
 * convenioDao.reference.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.Date;

import adapter.ConvenioAdapter;
import app.config.AppState;
import app.config.AppUtils;
import app.config.DatabasePaths;
import dao.ConvenioDao;
import app.listeners.ImageLoader;
import app.model.Agreement;
import app.settings.AppSettings;

public class ConvenioActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public EditText nameInput, contactNameInput, phoneInput;
    public Button saveButton, clearButton;
    public ListView listView;

    /**
     * Built in onCreate from the establishment id, after that id is loaded if it was missing.
     */
    public DatabaseReference dbReference;
    /**
     * Kept in a field so onStop removes the same instance that onStart registered.
     */
    public ValueEventListener dataListener;
    public ConvenioDao convenioDao;

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * seeing the same list object.
     */
    public ArrayList<Agreement> convenios;
    public ConvenioAdapter adapter;
    /**
     * Set by a list tap and read by the save button in update mode. It stays null until an item
     * has been tapped.
     */
    public Agreement selectedConvenio;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenio);

        toolbar = findViewById(R.id.toolbar_convenio);
        listView = findViewById(R.id.lv_lista_convenios);
        nameInput = findViewById(R.id.et_nome_convenio);
        contactNameInput = findViewById(R.id.et_nome_contato_convenio);
        phoneInput = findViewById(R.id.et_telefone_convenio);
        saveButton = findViewById(R.id.bt_salvar_convenio);
        clearButton = findViewById(R.id.bt_limpar_form_convenio);

        toolbar.setTitle("Convênios");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        // Quanto ao telefone do convênio
        SimpleMaskFormatter mask = new SimpleMaskFormatter("(NN) NNNNN-NNNN");
        // A fully filled mask is 15 characters, as in "(11) 98765-4321". Save also accepts 14
        // characters, which is one digit short, as in "(11) 98765-432".
        phoneInput.addTextChangedListener(new MaskTextWatcher(phoneInput, mask));

        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        // The path is built right after the load attempt, so it uses whatever establishmentId
        // holds once loadEstablishmentId returns.
        dbReference = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("convenios");

        // Inicializar o DAO
        convenioDao = new ConvenioDao();
        convenios = new ArrayList<>();

        dataListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes each snapshot replace the list instead of adding to it.
                // Without it, every change would duplicate the entries already shown.
                convenios.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Each child node is mapped into an Agreement, so the list order follows the
                    // snapshot's child order.
                    convenios.add(postSnapshot.getValue(Agreement.class));
                }

                // adapter is only assigned further down in onCreate, but this callback runs only
                // after onStart registers the listener, so adapter is set by then.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = true;

                String convenioNome = ImageLoader.readText(nameInput);
                convenioNome = (convenioNome.contains("/")) ? convenioNome.replaceAll("/", "-") : convenioNome;

                // The form is valid only if the contact name is not blank, the name is not empty,
                // and the phone text is 14 or 15 characters long. A failure clears flag, which
                // blocks the write below; the name clean-up still runs.
                if (contactNameInput.getText().toString().trim().equals("") || convenioNome.equals("") ||
                        (phoneInput.getText().toString().length() != 15 && phoneInput.getText().toString().length() != 14)){
                    flag = false;
                    Toast.makeText(ConvenioActivity.this, "Informe o nome do convênio, o nome do contato e o telefone.", Toast.LENGTH_LONG).show();
                } else if (contactNameInput.getText().toString().trim().equals("") || convenioNome.equals("") ||
                        (phoneInput.getText().toString().length() != 15 && phoneInput.getText().toString().length() != 14)){
                    flag = false;
                    Toast.makeText(ConvenioActivity.this, "Informe o nome do convênio, o nome do contato e o telefone.", Toast.LENGTH_LONG).show();
                }

                // The name becomes the child key, so characters that Firebase keys reject are
                // replaced. For example, "Auto.Peças (Centro), Ltda/SP" becomes "Auto Peças  >
                // Centro - Ltda-SP" once ".", "/", ",", "(" and ")" have been replaced in this
                // order.
                convenioNome = (convenioNome.contains("."))? convenioNome.replaceAll("\\.", " ") : convenioNome;
                convenioNome = (convenioNome.contains("/"))? convenioNome.replaceAll("/", "-") : convenioNome;
                convenioNome = (convenioNome.contains("#"))? convenioNome.replaceAll("\\#", " ") : convenioNome;
                convenioNome = (convenioNome.contains("$"))? convenioNome.replaceAll("\\$", " ") : convenioNome;
                convenioNome = (convenioNome.contains("["))? convenioNome.replaceAll("\\[", " ") : convenioNome;
                convenioNome = (convenioNome.contains("]"))? convenioNome.replaceAll("\\]", " ") : convenioNome;
                convenioNome = (convenioNome.contains(","))? convenioNome.replaceAll(",", " -") : convenioNome;
                convenioNome = (convenioNome.contains("("))? convenioNome.replaceAll("\\(", " > ") : convenioNome;
                convenioNome = (convenioNome.contains(")"))? convenioNome.replaceAll("\\)", "") : convenioNome;

                if (flag) {
                    // Edits are refused while AppState.hasVehiclesInYard is set; new registrations are
                    // still allowed.
                    if (saveButton.getText().toString().equals("Atualizar") && AppState.hasVehiclesInYard){
                        Toast.makeText(ConvenioActivity.this, "Não é possível atualizar dados de um convênio com carros no pátio", Toast.LENGTH_LONG).show();
                    }else {
                        // The button text is the only record of the mode. The list tap sets
                        // "Atualizar", and a successful update or the clear button sets
                        // "Cadastrar".
                        if (saveButton.getText().toString().equals("Cadastrar")) {

                            // Salvar dados do convênio no Firebase
                            Agreement convenio = new Agreement();
                            convenio.setNome(convenioNome);
                            convenio.setNomeContato(contactNameInput.getText().toString().trim());
                            convenio.setTelefoneContato(phoneInput.getText().toString());
                            convenio.setDataInicio(new Date());

                            ((DatabaseReference) convenioDao.reference).child(convenio.getNome()).setValue(convenio);
                            AppState.agreementsEnabled = true;

                            Toast.makeText(ConvenioActivity.this, "Convênio cadastrado com sucesso", Toast.LENGTH_SHORT).show();
                        } else if (saveButton.getText().toString().equals("Atualizar")) {

                            // The name field is disabled in update mode and still holds the name
                            // loaded from the selected record, so the write lands on that record's
                            // existing key.
                            selectedConvenio.setNome(nameInput.getText().toString());
                            selectedConvenio.setNomeContato(contactNameInput.getText().toString().trim());
                            selectedConvenio.setTelefoneContato(phoneInput.getText().toString());

                            ((DatabaseReference) convenioDao.reference).child(selectedConvenio.getNome()).setValue(selectedConvenio);

                            Toast.makeText(ConvenioActivity.this, "Convênio atualizado com sucesso", Toast.LENGTH_SHORT).show();

                            // Altera o texto do botão para salvar
                            saveButton.setText("Cadastrar");

                            // Habilita o nome do convênio para editar/salvar
                            nameInput.setEnabled(true);
                        }

                        // Limpar a entrada de dados para possível novo cadastro
                        nameInput.setText("");
                        // Reached only after a write. When an update is refused, the fields keep
                        // their text so the user can see what was rejected.
                        contactNameInput.setText("");
                        phoneInput.setText("");
                    }
                }
            }
        });

        // Resets the form and returns to create mode, dropping any pending edit of the selected
        // record.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limpar a entrada de dados
                contactNameInput.setText("");
                nameInput.setText("");
                phoneInput.setText("");

                // CASO TENHA ALTERADO O TEXTO DO BOTAO PARA SALVAR
                saveButton.setText("Cadastrar");

                // habilita o nome do convênio para editar/salvar
                nameInput.setEnabled(true);
            }
        });

        // Obter a lista dos convênio cadastrados
        adapter = new ConvenioAdapter(this, convenios, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                // altera o texto do botão para atualizar
                saveButton.setText("Atualizar");

                // recuperar o convênio selecionado e preencher os campos corretos
                selectedConvenio = (Agreement) listView.getItemAtPosition(position);

                nameInput.setText(selectedConvenio.getNome());
                contactNameInput.setText(selectedConvenio.getNomeContato());
                phoneInput.setText(selectedConvenio.getTelefoneContato());

                // desabilita o nome do convênio para não editar/salvar
                nameInput.setEnabled(false);
            }
        });
    }

    /**
     * Registers the ValueEventListener while the activity is visible.
     */
    @Override
    public final void onStart() {
        super.onStart();
        dbReference.addValueEventListener(dataListener); // Executa o objeto ValueListener
    }

    @Override
    public final void onStop() {
        // Removing the listener before super.onStop stops snapshots from touching the adapter
        // while the screen is hidden. Pairing it with onStart keeps exactly one registration per
        // visible period.
        dbReference.removeEventListener(dataListener);
        super.onStop();
    }
}
