/*
 * Collects a client's name, phone, plate, CPF/CNPJ, e-mail, address, reference point and vehicle
 * size, plus model and color when enabled, and writes them as a CarRecord under "carros/<plate>"
 * in the database. onCreate binds the views, adds the optional model/color row, fills the form
 * from a parcelable when editing, and wires the save and clear buttons. The chosen size lives in
 * tamanho, which onRadioButtonClicked updates and the save handler reads. carroEmEdicao marks edit
 * mode and is cleared after a save or a clear. Model suggestions and colors come from the shared
 * Catalogo lists, and a database listener for models is attached only while that list is empty and
 * is removed in onStop.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.payment.ui.ColorSpinnerAdapter;
import app.config.AppState;
import app.config.AppUtils;
import app.config.Catalogo;
import app.config.ColorItem;
import app.carro.dto.CarroDTO;
import app.format.DateUtils;
import app.format.ModeloCarroListener;
import app.listeners.CadastrarClienteSpinnerListener;
import app.listeners.ImageLoader;
import app.listeners.ItemListHelper;
import app.listeners.NoOpItemClickListener;
import app.model.CarRecord;
import app.repository.CarroRepository;
import app.settings.AppSettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;

import com.google.firebase.database.DatabaseReference;

/**
 * Form for registering a client's vehicle, or for updating one passed in the "carroEmEdicao"
 * extra. Model and color inputs are added only when AppSettings.showModel is set.
 */
public class CadastrarClienteActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public CarroRepository carroRepository;
    public EditText etNomeCliente, etTelefone, etPlaca, etCpfCnpj, etEmail, etEndereco, etPontoReferencia;
    public Button btSalvar, btLimpar;
    public LinearLayout parentLinearLayout;
    /**
     * Non-null means the form is editing an existing vehicle; its counters, services and entry
     * time are copied into the saved record so an update does not reset them.
     */
    public CarroDTO carroEmEdicao;
    public RadioButton rbMoto, rbPequeno, rbIntermediario, rbGrande, rbPickup;
    public AutoCompleteTextView etModeloCarro;
    /**
     * Stays null unless AppSettings.showModel is set, so every use of it, and of etModeloCarro, is
     * guarded by that same flag.
     */
    public Spinner spinnerCores = null;
    public ArrayAdapter<String> modeloAdapter;
    /**
     * Read by the save handler as corSelecionada.nome when models are shown, so it must be
     * non-null by the time the user saves.
     */
    public ColorItem corSelecionada;
    /**
     * Built when the activity object is constructed, before onCreate, so AppSettings.getDatabase()
     * must already be usable at that point.
     */
    public DatabaseReference modelosRef = AppSettings.getDatabase().child("modelosCarros");
    public ModeloCarroListener modeloListener;
    /**
     * Same default as the "Pequeno" radio button that the save and clear handlers re-check, so the
     * field and the UI start out agreeing.
     */
    public String tamanho = "Pequeno";


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastrar_cliente);

        toolbar = findViewById(R.id.toolbar_cadastrar_cliente);
        etNomeCliente = findViewById(R.id.et_nome_cliente);
        etTelefone = findViewById(R.id.et_telefone_cliente);
        etPlaca = findViewById(R.id.et_placa_cliente);
        etCpfCnpj = findViewById(R.id.et_cpf_cnpj);
        etEmail = findViewById(R.id.et_email_cliente);
        etEndereco = findViewById(R.id.et_endereco_cliente);
        etPontoReferencia = findViewById(R.id.et_ponto_referencia_cliente);
        btSalvar = findViewById(R.id.bt_salvar_cliente);
        btLimpar = findViewById(R.id.bt_limpar);

        rbMoto = findViewById(R.id.rb_moto);
        rbPequeno = findViewById(R.id.rb_pequeno);
        rbIntermediario = findViewById(R.id.rb_intermediario);
        rbGrande = findViewById(R.id.rb_grande);
        rbPickup = findViewById(R.id.rb_pickup);

        parentLinearLayout = findViewById(R.id.parent_linear_layout);

        toolbar.setTitle("Cadastrar Cliente");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);
        AppUtils.loadEstablishmentId(getApplicationContext());
        // Phone mask: a full 11-digit number becomes 15 characters, e.g. "(11) 98765-4321"; the
        // save handler accepts 14 or more.
        final SimpleMaskFormatter mf = new SimpleMaskFormatter("(NN) NNNNN-NNNN");
        etTelefone.addTextChangedListener(new MaskTextWatcher(etTelefone, mf));

        if (AppSettings.showModel) {
            // Colors are added to the shared list only once per process, so reopening this screen
            // does not duplicate them.
            if (Catalogo.cores.isEmpty()) {
                ItemListHelper.addItem("Sem cor", R.drawable.sem_cor, Catalogo.cores);
                ItemListHelper.addItem("Branco", R.drawable.branco, Catalogo.cores);
                ItemListHelper.addItem("Cinza", R.drawable.cinza, Catalogo.cores);
                ItemListHelper.addItem("Cinza escuro", R.drawable.cinza_escuro, Catalogo.cores);
                ItemListHelper.addItem("Preto", R.drawable.preto, Catalogo.cores);
                ItemListHelper.addItem("Vermelho", R.drawable.vermelho, Catalogo.cores);
                ItemListHelper.addItem("Amarelo", R.drawable.amarelo, Catalogo.cores);
                ItemListHelper.addItem("Azul", R.drawable.azul, Catalogo.cores);
                ItemListHelper.addItem("Verde", R.drawable.verde, Catalogo.cores);
                ItemListHelper.addItem("Laranja", R.drawable.laranja, Catalogo.cores);
                ItemListHelper.addItem("Rosa", R.drawable.rosa, Catalogo.cores);
            }

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with a null parent, so the row gets default layout params; the spinner and
            // model field can only be found after the row is added to the form below.
            View rowView = inflater.inflate(R.layout.modelo_carro_clientes, null);

            // Inserted just before the last child of the form
            parentLinearLayout.addView(rowView, parentLinearLayout.getChildCount() - 1);

            spinnerCores = findViewById(R.id.sp_opcoes_cores);
            etModeloCarro = findViewById(R.id.et_modelo_carro);

            ArrayList<ColorItem> cores = Catalogo.cores;
            ColorSpinnerAdapter colorSpinnerAdapter = new ColorSpinnerAdapter(this, cores);
            spinnerCores.setAdapter(colorSpinnerAdapter);
            spinnerCores.setOnItemSelectedListener(new CadastrarClienteSpinnerListener(this));
            etModeloCarro.setOnItemClickListener(new NoOpItemClickListener());

            // The adapter wraps Catalogo.modelos directly, so items added to that list later
            // become suggestions without building a new adapter.
            if (modeloAdapter == null) {
                modeloAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Catalogo.modelos);
            }

            etModeloCarro.setAdapter(modeloAdapter);

            // Car models are loaded from the database only when not cached yet
            if (Catalogo.modelos == null || Catalogo.modelos.isEmpty()) {
                modeloListener = new ModeloCarroListener();
                modelosRef.addValueEventListener(modeloListener);
            }
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra must hold a CarroDTO parcelable; without it carroEmEdicao stays null and
            // the form opens empty in create mode.
            carroEmEdicao = extras.getParcelable("carroEmEdicao");
        }
        if (carroEmEdicao != null) {
            etNomeCliente.setText(carroEmEdicao.getNomeCliente());
            etPlaca.setText(carroEmEdicao.getPlaca());
            etTelefone.setText(carroEmEdicao.getCelularCliente());
            etCpfCnpj.setText(carroEmEdicao.getCpfCnpj());
            etEmail.setText(carroEmEdicao.getEmail());
            etEndereco.setText(carroEmEdicao.getEndereco());
            etPontoReferencia.setText(carroEmEdicao.getPontoReferencia());
            tamanho = carroEmEdicao.getTamanho();
            // Non-administrators cannot see the CPF/CNPJ field, but its text is still set here and
            // read back on save, so the value is kept. INVISIBLE keeps the field's space in the
            // layout.
            if (!AppState.tipoUsuario.equals("administrador")) {
                etCpfCnpj.setVisibility(View.INVISIBLE);
            }
            if (AppSettings.showModel) {
                etModeloCarro.setText(carroEmEdicao.getModelo());
                if (carroEmEdicao.getCor() != null) {
                    // Indices follow the order in which the colors are added above (0 is "Sem
                    // cor"), so this mapping holds when that block filled Catalogo.cores. Any
                    // color name not listed here selects index 0.
                    switch (carroEmEdicao.getCor()) {
                        case "Branco":
                            spinnerCores.setSelection(1);
                            break;
                        case "Cinza":
                            spinnerCores.setSelection(2);
                            break;
                        case "Cinza escuro":
                            spinnerCores.setSelection(3);
                            break;
                        case "Preto":
                            spinnerCores.setSelection(4);
                            break;
                        case "Vermelho":
                            spinnerCores.setSelection(5);
                            break;
                        case "Amarelo":
                            spinnerCores.setSelection(6);
                            break;
                        case "Azul":
                            spinnerCores.setSelection(7);
                            break;
                        case "Verde":
                            spinnerCores.setSelection(8);
                            break;
                        case "Laranja":
                            spinnerCores.setSelection(9);
                            break;
                        case "Rosa":
                            spinnerCores.setSelection(10);
                            break;
                        default:
                            spinnerCores.setSelection(0);
                            break;
                    }
                }
            }
            // Checks exactly one size button to match the stored value. A value not listed here
            // leaves the buttons as they are, while tamanho still holds the stored value.
            switch (tamanho) {
                case "Moto":
                    rbPequeno.setChecked(false);
                    rbIntermediario.setChecked(false);
                    rbGrande.setChecked(false);
                    rbPickup.setChecked(false);
                    rbMoto.setChecked(true);
                    break;
                case "Pequeno":
                    rbPequeno.setChecked(true);
                    rbIntermediario.setChecked(false);
                    rbGrande.setChecked(false);
                    rbPickup.setChecked(false);
                    rbMoto.setChecked(false);
                    break;
                case "Intermediario":
                    rbPequeno.setChecked(false);
                    rbIntermediario.setChecked(true);
                    rbGrande.setChecked(false);
                    rbPickup.setChecked(false);
                    rbMoto.setChecked(false);
                    break;
                case "Grande":
                    rbPequeno.setChecked(false);
                    rbIntermediario.setChecked(false);
                    rbGrande.setChecked(true);
                    rbPickup.setChecked(false);
                    rbMoto.setChecked(false);
                    break;
                case "Pickup":
                    rbPequeno.setChecked(false);
                    rbIntermediario.setChecked(false);
                    rbGrande.setChecked(false);
                    rbPickup.setChecked(true);
                    rbMoto.setChecked(false);
                    break;
            }
            // These labels also act as mode flags: the save handler compares btSalvar's text with
            // "Cadastrar", and the clear handler compares btLimpar's text with "Cancelar edição".
            btSalvar.setText("Atualizar");
            btLimpar.setText("Cancelar edição");
            toolbar.setTitle("Atualizar cadastro");
        } else {
            toolbar.setTitle("Cadastrar cliente");
        }

        carroRepository = new CarroRepository();

        btSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalizes the plate to "AAA 9999" or "AAA 9A99"
                String placa = etPlaca.getText().toString().trim().trim();
                // Spacing is fixed only for 7 or 8 characters. "abc1234" becomes "ABC 1234", and
                // "ABC-1D23" becomes "ABC 1D23". A 9-character input keeps its spacing and must
                // already match one of the two patterns.
                if (placa.length() == 7 || placa.length() == 8) {
                    if (placa.contains("-")) {
                        placa = placa.replace("-", " ");
                    }
                    if (!placa.contains(" ")) {
                        placa = placa.substring(0, 3).concat(" ").concat(placa.substring(3));
                    }
                }
                placa = placa.toUpperCase();
                // Any plate that matches neither the 4-digit form nor the digit-letter-digit-digit
                // form is blanked, so the empty-plate check below rejects it.
                if (!placa.matches("[A-Z]{3} \\d{4}") && !placa.matches("[A-Z]{3} \\d{1}[A-Z]{1}\\d{2}")) {
                    placa = "";
                }
                final String nome = ImageLoader.getText(etNomeCliente);
                final String fone = ImageLoader.getText(etTelefone);
                final String email = ImageLoader.getText(etEmail);
                final String endereco = ImageLoader.getText(etEndereco);
                final String pontoReferencia = ImageLoader.getText(etPontoReferencia);
                final String cpfCnpj = ImageLoader.getText(etCpfCnpj);
                // Saves only with a valid plate, a name, and either no phone or a phone of at
                // least 14 characters. Otherwise the branches below show one message, checking the
                // name first, then the plate, then the phone.
                if (!placa.isEmpty() && !nome.isEmpty() && (fone.isEmpty() || fone.length() >= 14)) {
                    CarRecord carro = new CarRecord();
                    carro.setPlaca(placa);
                    carro.setNomeCliente(nome);
                    carro.setCelularCliente(fone);
                    carro.setTamanho(tamanho);
                    carro.setCpfCnpj(cpfCnpj);
                    carro.setEmail(email);
                    carro.setEndereco(endereco);
                    carro.setPontoReferencia(pontoReferencia);
                    if (carroEmEdicao != null) {
                        carro.setTotalAcessos(carroEmEdicao.getTotalAcessos());
                        carro.setNumeroAcessos(carroEmEdicao.getNumeroAcessos());
                        carro.setNoEstacionamento(carroEmEdicao.getNoEstacionamento());
                        carro.setValorEmServicos(carroEmEdicao.getValorEmServicos());
                        carro.setServicos(carroEmEdicao.getServicos());
                        carro.setHoraEntrada(DateUtils.parseDate(carroEmEdicao.getDataEntrada()));
                        // The plate is the record's key, so when an edit changes it, the old
                        // "carros/<old plate>" node is removed before the record is written under
                        // the new plate.
                        if (!placa.equals(carroEmEdicao.getPlaca())) {
                            carroRepository.databaseReference.child("carros").child(carroEmEdicao.getPlaca()).removeValue();
                        }
                    }

                    if (AppSettings.showModel) {
                        carro.setModelo(etModeloCarro.getText().toString().trim());
                        // "Sem cor" is saved as the color name when the default spinner entry is
                        // selected.
                        carro.setCor(corSelecionada.nome);
                        etModeloCarro.setText("");
                        spinnerCores.setSelection(0);
                    }
                    etNomeCliente.setText("");
                    etTelefone.setText("");
                    etPlaca.setText("");
                    etEmail.setText("");
                    etEndereco.setText("");
                    etPontoReferencia.setText("");
                    etCpfCnpj.setText("");
                    rbPequeno.setChecked(true);
                    rbIntermediario.setChecked(false);
                    rbGrande.setChecked(false);
                    rbPickup.setChecked(false);
                    rbMoto.setChecked(false);
                    tamanho = "Pequeno";
                    // Clearing edit mode before the write means a second tap on save creates a new
                    // record instead of updating this one again.
                    carroEmEdicao = null;
                    // Overwrites the whole node for this plate. In create mode, an existing
                    // vehicle with the same plate is replaced, and its counters are not copied.
                    carroRepository.databaseReference.child("carros").child(carro.getPlaca()).setValue(carro);
                    // When btSalvar reads "Cadastrar", as it does after a clear, the form stays
                    // open for the next client. With any other label, such as "Atualizar" in edit
                    // mode, the activity finishes after showing the update message.
                    if (btSalvar.getText().toString().equals("Cadastrar")) {
                        Toast.makeText(CadastrarClienteActivity.this, "Cliente cadastrado", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CadastrarClienteActivity.this, "Cliente atualizado", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else if (nome.isEmpty()) {
                    Toast.makeText(CadastrarClienteActivity.this, "Informe o nome do cliente", Toast.LENGTH_SHORT).show();
                } else if (placa.isEmpty()) {
                    Toast.makeText(CadastrarClienteActivity.this, "Informe uma placa válida", Toast.LENGTH_SHORT).show();
                } else if (!fone.isEmpty()) {
                    if (fone.length() < 14)
                        Toast.makeText(CadastrarClienteActivity.this, "Informe um número de telefone válido", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btLimpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode this closes the screen; the reset below still runs on the finishing
                // instance.
                if (btLimpar.getText().toString().equals("Cancelar edição")) {
                    finish();
                }
                etPlaca.setText("");
                etNomeCliente.setText("");
                etTelefone.setText("");
                etEmail.setText("");
                etEndereco.setText("");
                etPontoReferencia.setText("");
                etCpfCnpj.setText("");
                // Switching the label back to "Cadastrar" makes the next save use the create-mode
                // path: it shows the "Cliente cadastrado" message and keeps the form open.
                btSalvar.setText("Cadastrar");
                tamanho = "Pequeno";
                rbPequeno.setChecked(true);
                rbIntermediario.setChecked(false);
                rbGrande.setChecked(false);
                rbPickup.setChecked(false);
                rbMoto.setChecked(false);
                if (AppSettings.showModel) {
                    etModeloCarro.setText("");
                    spinnerCores.setSelection(0);
                }
                carroEmEdicao = null;
            }
        });
    }

    /**
     * Keeps tamanho in step with the single checked size button by unchecking the other four by
     * hand. A click that leaves the button unchecked changes nothing. The strings set here are the
     * same ones onCreate switches on when filling the form for an edit.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            // Case labels on R.id values compile only while resource ids are constants. Without
            // that, this switch would need if/else comparisons.
            case R.id.rb_moto:
                if (checked) {
                    tamanho = "Moto";
                    rbPequeno.setChecked(false);
                    rbIntermediario.setChecked(false);
                    rbGrande.setChecked(false);
                    rbPickup.setChecked(false);
                }
                break;
            case R.id.rb_pequeno:
                if (checked) {
                    tamanho = "Pequeno";
                    rbMoto.setChecked(false);
                    rbIntermediario.setChecked(false);
                    rbGrande.setChecked(false);
                    rbPickup.setChecked(false);
                }
                break;
            case R.id.rb_intermediario:
                if (checked) {
                    tamanho = "Intermediario";
                    rbMoto.setChecked(false);
                    rbPequeno.setChecked(false);
                    rbGrande.setChecked(false);
                    rbPickup.setChecked(false);
                }
                break;
            case R.id.rb_grande:
                if (checked) {
                    tamanho = "Grande";
                    rbMoto.setChecked(false);
                    rbPequeno.setChecked(false);
                    rbIntermediario.setChecked(false);
                    rbPickup.setChecked(false);
                }
                break;
            case R.id.rb_pickup:
                if (checked) {
                    tamanho = "Pickup";
                    rbMoto.setChecked(false);
                    rbPequeno.setChecked(false);
                    rbIntermediario.setChecked(false);
                    rbGrande.setChecked(false);
                }
                break;
        }
    }

    @Override
    public final void onStop() {
        // The null check covers the case where the model cache was already filled in onCreate and
        // no listener was attached.
        if (AppSettings.showModel && modeloListener != null)
            modelosRef.removeEventListener(modeloListener);
        super.onStop();
    }
}
