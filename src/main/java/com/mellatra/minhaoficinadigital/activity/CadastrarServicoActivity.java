/*
 * Validates the form, turns its fields into a Service and writes it under the service's key in the
 * node that DataRepository gives. For a new service, salvar first asks the database whether the
 * key is taken. When the key is free, salvar runs itself again with that key noted in chaveLivre,
 * which lets the second pass go straight to the write. An edit skips the check and overwrites the
 * stored record, keeping its id. preencher sets servico only after the edited record has been
 * read, so until then a save counts as new.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import app.config.AppUtils;
import app.config.DatabasePaths;
import app.model.Service;
import app.util.FieldValidator;
import repository.DataRepository;

/**
 * Form that creates a service or, with the extra "chaveServico", edits the stored one. The record
 * goes to servicosOficina/<name in lower case without spaces>, so the name of a stored service is
 * not editable. With "voltarParaTelaCadastro" the screen closes after a new service is saved.
 */
public class CadastrarServicoActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public EditText nomeEditText, descricaoEditText, posicaoEditText;
    public EditText valorPequenoEditText, valorIntermediarioEditText, valorGrandeEditText, valorMotoEditText, valorPickupEditText;
    public EditText custoPequenoEditText, custoIntermediarioEditText, custoGrandeEditText, custoMotoEditText, custoPickupEditText;
    public CheckBox valorVariavelCheckBox;
    public Button salvarButton;

    public DatabaseReference servicosRef;
    /** The service being edited, null for a new one. */
    public Service servico;
    public boolean voltarParaTelaCadastro;
    /** Key found free for a new service, while that service is being saved. */
    private String chaveLivre;

    /** The record key of a service name. */
    public static String chave(String nome) {
        // Lower-cases and removes plain spaces only, so "Troca de Oleo" and "trocadeoleo" both
        // give the key "trocadeoleo" and count as the same service; tabs and other characters
        // stay.
        return nome.toLowerCase().replaceAll(" ", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastrar_servico);

        toolbar = findViewById(R.id.toolbar_cadastrar_servico);
        nomeEditText = findViewById(R.id.et_nome_servico);
        descricaoEditText = findViewById(R.id.et_descricao_servico);
        posicaoEditText = findViewById(R.id.et_posicao_servico);
        valorPequenoEditText = findViewById(R.id.et_valor_carro_pequeno);
        valorIntermediarioEditText = findViewById(R.id.et_valor_carro_intermediario);
        valorGrandeEditText = findViewById(R.id.et_valor_carro_grande);
        valorMotoEditText = findViewById(R.id.et_valor_moto);
        valorPickupEditText = findViewById(R.id.et_valor_pickup);
        custoPequenoEditText = findViewById(R.id.et_custo_carro_pequeno);
        custoIntermediarioEditText = findViewById(R.id.et_custo_carro_intermediario);
        custoGrandeEditText = findViewById(R.id.et_custo_carro_grande);
        custoMotoEditText = findViewById(R.id.et_custo_moto);
        custoPickupEditText = findViewById(R.id.et_custo_pickup);
        valorVariavelCheckBox = findViewById(R.id.cb_valor_variavel);
        salvarButton = findViewById(R.id.bt_salvar_servico);

        toolbar.setTitle("Cadastrar serviço");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        // When the establishment id is missing it is loaded before the services reference is
        // taken; that reference is then kept for the whole screen.
        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        servicosRef = new DataRepository().reference;

        voltarParaTelaCadastro = getIntent().getBooleanExtra("voltarParaTelaCadastro", false);
        String chaveServico = getIntent().getStringExtra("chaveServico");
        // The stored record is read once. If it is absent or the read is cancelled, the form stays
        // in new-service mode and a save creates a record.
        if (chaveServico != null) {
            servicosRef.child(chaveServico).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        preencher(snapshot.getValue(Service.class));
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }

        salvarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
            }
        });
    }

    /** Shows a stored service and switches the form to editing it. */
    public void preencher(Service stored) {
        // Setting servico is what turns later saves into updates: they skip the name check and
        // keep the stored id.
        servico = stored;
        toolbar.setTitle("Editar serviço");
        nomeEditText.setText(stored.getNome());
        // The name is locked because the record key comes from it; a changed name would write to a
        // second key and leave the old record in place.
        nomeEditText.setEnabled(false);
        descricaoEditText.setText(stored.getDescricao());
        // Numbers are shown through string concatenation, so a position of 3 reads "3" and a value
        // of 12.5 reads "12.5", both of which parse back unchanged.
        posicaoEditText.setText("" + stored.getPosicao());
        valorVariavelCheckBox.setChecked(stored.isValorVariavel());
        valorPequenoEditText.setText("" + stored.getValorCarroPequeno());
        valorIntermediarioEditText.setText("" + stored.getValorCarroIntermediario());
        valorGrandeEditText.setText("" + stored.getValorCarroGrande());
        valorMotoEditText.setText("" + stored.getValorMoto());
        valorPickupEditText.setText("" + stored.getValorPickup());
        custoPequenoEditText.setText("" + stored.getCustoCarroPequeno());
        custoIntermediarioEditText.setText("" + stored.getCustoCarroIntermediario());
        custoGrandeEditText.setText("" + stored.getCustoCarroGrande());
        custoMotoEditText.setText("" + stored.getCustoMoto());
        custoPickupEditText.setText("" + stored.getCustoPickup());
        salvarButton.setText("Atualizar serviço");
    }

    public void salvar() {
        String nome = FieldValidator.readText(nomeEditText);
        // The name is the record key, which may not hold . # $ [ ] or /
        if (nome.isEmpty() || posicaoEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Informe o nome e a posição do serviço", Toast.LENGTH_LONG).show();
            return;
        }
        // Example: "Oleo/filtro" is refused here, before any key is built.
        if (nome.matches(".*[.#$\\[\\]/].*")) {
            Toast.makeText(this, "O nome não pode conter . # $ [ ] ou /", Toast.LENGTH_LONG).show();
            return;
        }

        // All numbers are parsed before the database is touched, so one bad field stops the save
        // with nothing written.
        Service novo = new Service();
        try {
            // The position must be a whole number: "3" passes, while "3.5" or "3,5" throws and
            // lands in the catch.
            novo.setPosicao(Integer.parseInt(posicaoEditText.getText().toString().trim()));
            novo.setValorCarroPequeno(numero(valorPequenoEditText));
            novo.setValorCarroIntermediario(numero(valorIntermediarioEditText));
            novo.setValorCarroGrande(numero(valorGrandeEditText));
            novo.setValorMoto(numero(valorMotoEditText));
            novo.setValorPickup(numero(valorPickupEditText));
            novo.setCustoCarroPequeno(numero(custoPequenoEditText));
            novo.setCustoCarroIntermediario(numero(custoIntermediarioEditText));
            novo.setCustoCarroGrande(numero(custoGrandeEditText));
            novo.setCustoMoto(numero(custoMotoEditText));
            novo.setCustoPickup(numero(custoPickupEditText));
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Posição, valores e custos devem ser números", Toast.LENGTH_LONG).show();
            return;
        }
        final String chaveNova = chave(nome);
        // A new service is saved in two passes. On the first, chaveLivre differs, so the key is
        // looked up and this call returns at once. If the key is free, the callback sets
        // chaveLivre and calls salvar again; that call passes this test and writes. The callback
        // then clears chaveLivre so that a later save checks again.
        if (servico == null && !chaveNova.equals(chaveLivre)) {
            servicosRef.child(chaveNova).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        Toast.makeText(CadastrarServicoActivity.this, "Já existe um serviço com esse nome", Toast.LENGTH_LONG).show();
                        return;
                    }
                    chaveLivre = chaveNova;
                    // The second pass reads the form again as it is now, so edits made during the
                    // lookup are what gets saved. If those edits changed the name, the new key
                    // fails the test and is checked in turn.
                    salvar();
                    chaveLivre = null;
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Toast.makeText(CadastrarServicoActivity.this, "Não foi possível verificar o nome do serviço", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // An edited service keeps its stored id; a new service, or a stored one without an id,
        // gets one from AppUtils.generateFileId.
        novo.setId(servico != null && servico.getId() != null ? servico.getId() : AppUtils.generateFileId());
        novo.setNome(nome);
        novo.setDescricao(descricaoEditText.getText().toString().trim());
        novo.setValorVariavel(valorVariavelCheckBox.isChecked());

        // setValue replaces the whole record at that key and is not awaited, so the toast and
        // finish below come before the write is confirmed.
        servicosRef.child(chave(nome)).setValue(novo);

        if (servico != null) {
            Toast.makeText(this, "Serviço atualizado", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Toast.makeText(this, "Serviço cadastrado", Toast.LENGTH_SHORT).show();
        // After a new service, the screen either closes or clears every field for the next entry,
        // the check box included, and puts focus back on the name.
        if (voltarParaTelaCadastro) {
            finish();
            return;
        }
        nomeEditText.setText("");
        descricaoEditText.setText("");
        posicaoEditText.setText("");
        valorPequenoEditText.setText("");
        valorIntermediarioEditText.setText("");
        valorGrandeEditText.setText("");
        valorMotoEditText.setText("");
        valorPickupEditText.setText("");
        custoPequenoEditText.setText("");
        custoIntermediarioEditText.setText("");
        custoGrandeEditText.setText("");
        custoMotoEditText.setText("");
        custoPickupEditText.setText("");
        valorVariavelCheckBox.setChecked(false);
        nomeEditText.requestFocus();
    }

    /** An empty field counts as 0. */
    public static double numero(EditText campo) {
        // Commas become points, so "12,50" reads 12.5. "1.234,56" becomes "1.234.56", which throws
        // NumberFormatException and makes salvar refuse the form.
        String texto = campo.getText().toString().trim().replace(",", ".");
        return texto.isEmpty() ? 0.0 : Double.parseDouble(texto);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
