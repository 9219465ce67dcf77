/*
 * Collects owner and workshop details and starts the creation of a new workshop. There are two
 * entry modes. With both "login" and "password" extras, the owner arrives as a Parcelable and the
 * toolbar shows a back arrow. Without them, an administrator owner is built from the currently
 * signed-in Firebase user and the screen shows a prompt to finish registration. On create, the
 * fields are checked in a fixed order and the first failure shows a toast. Otherwise the workshop
 * name is turned into a database key and a one-time read of that key is handed to
 * CreateWorkshopListener, together with this activity.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.R;

import app.settings.AppSettings;

import app.listeners.CreateWorkshopListener;
import app.listeners.ImageLoader;
import app.util.FieldValidator;

import app.model.UserAccount;

import app.repository.UsuarioRepositorio;

public class CriarEstacionamentoActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public EditText ownerNameInput, emailInput, phoneInput, workshopNameInput, cityInput, addressInput;
    public Button createButton;

    /**
     * Obtained when the activity object is constructed, before onCreate runs.
     */
    public FirebaseAuth auth = AppSettings.obterAutenticacao();
    public UserAccount owner = null;
    public String password = null;

    public UsuarioRepositorio helper;
    public String savedText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_criar_estacionamento);

        toolbar = findViewById(R.id.toolbar_criar_estacionamento);
        ownerNameInput = findViewById(R.id.et_nome_admin);
        emailInput = findViewById(R.id.et_email_admin);
        phoneInput = findViewById(R.id.et_telefone_admin);
        workshopNameInput = findViewById(R.id.et_nome_park);
        cityInput = findViewById(R.id.et_cidade_estacionamento);
        addressInput = findViewById(R.id.et_endereco_estacionamento);
        createButton = findViewById(R.id.bt_criar_estacionamento);

        // Both extras are required. If only one is present, owner and password stay null and the
        // screen takes the new-user path.
        if (getIntent().hasExtra("login") && getIntent().hasExtra("password")) {
            owner = getIntent().getExtras().getParcelable("login");
            password = getIntent().getStringExtra("password");
        }

        helper = new UsuarioRepositorio();

        // quanto ao telefone
        SimpleMaskFormatter mask = new SimpleMaskFormatter("(NN) NNNNN-NNNN");
        phoneInput.addTextChangedListener(new MaskTextWatcher(phoneInput, mask));

        // This path builds the owner from the signed-in account, so it needs a current Firebase
        // user. getCurrentUser() returns null otherwise, and the calls below would throw.
        if (owner == null && password == null) {
            toolbar.setTitle("Nova oficina");
            setSupportActionBar(toolbar);

            (Toast.makeText(CriarEstacionamentoActivity.this, "Finalize o cadastro da oficina para ter acesso ao app...",
                    Toast.LENGTH_LONG)).show();

            owner = new UserAccount();

            owner.setProprietario(true);
            owner.setNivelAcesso("administrador");
            owner.setNome(auth.getCurrentUser().getDisplayName());
            owner.setLogin(auth.getCurrentUser().getEmail());
            owner.setHabilitado(true);

            ownerNameInput.setText(owner.getNome());
            emailInput.setText(owner.getLogin());
            phoneInput.setEnabled(true);
        } else {
            toolbar.setTitle("Nova oficina");
            toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
            setSupportActionBar(toolbar);

            ownerNameInput.setText(owner.getNome());
            emailInput.setText(owner.getLogin());
            phoneInput.setText(owner.getTelefone());
        }

        // Focus goes to the owner name when it came in empty, otherwise to the workshop name.
        if (FieldValidator.isEmpty(ownerNameInput)){
            ownerNameInput.setEnabled(true);
            ownerNameInput.requestFocus();
        }else {
            workshopNameInput.requestFocus();
        }

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are checked in this order: owner name, workshop name, address, city,
                // phone. Only the first missing item is reported.
                if (ownerNameInput.getText().toString().trim().isEmpty()){
                    Toast.makeText(CriarEstacionamentoActivity.this, "Informe o nome do proprietário da oficina", Toast.LENGTH_SHORT).show();
                }else if (workshopNameInput.getText().toString().trim().equals("")){
                    Toast.makeText(CriarEstacionamentoActivity.this, "Informe o nome da oficina", Toast.LENGTH_SHORT).show();
                }else if (addressInput.getText().toString().trim().isEmpty()){
                    Toast.makeText(CriarEstacionamentoActivity.this, "Informe o endereço da oficina", Toast.LENGTH_SHORT).show();
                }else if (cityInput.getText().toString().trim().isEmpty()){
                    Toast.makeText(CriarEstacionamentoActivity.this, "Informe a cidade da oficina", Toast.LENGTH_SHORT).show();
                }else if (phoneInput.getText().toString().length() != 15){
                    Toast.makeText(CriarEstacionamentoActivity.this, "Informe o número de celular do proprietário", Toast.LENGTH_SHORT).show();
                }else {
                    String novaOficina = ImageLoader.readText(workshopNameInput);

                    // REGRA DO SERVICO DE BANCO DE DADOS DO FIREBASE: não aceita ".", "/" no nome das chaves
                    novaOficina = (novaOficina.contains("/")) ? novaOficina.replaceAll("/", "-") : novaOficina;
                    novaOficina = (novaOficina.contains("."))? novaOficina.replaceAll("\\.", " ") : novaOficina;
                    novaOficina = (novaOficina.contains("#"))? novaOficina.replaceAll("\\#", " ") : novaOficina;
                    novaOficina = (novaOficina.contains("$"))? novaOficina.replaceAll("\\$", " ") : novaOficina;
                    novaOficina = (novaOficina.contains("["))? novaOficina.replaceAll("\\[", " ") : novaOficina;
                    novaOficina = (novaOficina.contains("]"))? novaOficina.replaceAll("\\]", " ") : novaOficina;
                    // Trimming after the replacements removes spaces they left at the ends, so
                    // "Oficina." becomes "Oficina" and not "Oficina ".
                    novaOficina = novaOficina.trim();

                    (Toast.makeText(CriarEstacionamentoActivity.this, "Cadastrando a oficina...", Toast.LENGTH_LONG)).show();

                    // The single-value read fires once and is not kept, so it never needs
                    // removing. What happens next depends on CreateWorkshopListener, which
                    // receives the cleaned-up name.
                    AppSettings.getDatabase().child(novaOficina).addListenerForSingleValueEvent(new CreateWorkshopListener(CriarEstacionamentoActivity.this, novaOficina));
                }
            }
        });
    }
}
