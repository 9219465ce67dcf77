package com.mellatra.minhaoficinadigital.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.mellatra.minhaoficinadigital.R;

import app.payment.ui.ColorSpinnerAdapter;
import app.config.AppState;
import app.config.AppUtils;
import app.config.Catalogo;
import app.config.ColorItem;
import app.config.DatabasePaths;
import app.config.PermissionUtils;
import database.FirebaseRoot;
import app.carro.dto.CarroDTO;
import app.listeners.CadastroClickListener;
import app.listeners.CadastroItemSelectedListener;
import app.listeners.CadastroNumerosLoader;
import app.listeners.CadastroOption401Listener;
import app.listeners.CadastroOption402Listener;
import app.listeners.CadastroOption403Listener;
import app.listeners.CadastroPermissionClickListener;
import app.listeners.CadastroPhotoClickListener;
import app.listeners.CadastroRemoveFotoListener;
import app.listeners.CadastroRemoveLogoListener;
import app.listeners.CadastroRemovePhotoListener;
import app.listeners.CadastroRemoveVeiculoFotoListener;
import app.listeners.CadastroSecondClickListener;
import app.listeners.CadastroSelecionarProdutosListener;
import app.listeners.CadastroValorTextWatcher;
import listeners.CarrosListener;
import app.listeners.ClearPhotoClickListener;
import app.listeners.ClearSecondPhotoClickListener;
import app.listeners.ConvenioSpinnerListener;
import app.listeners.CurrencyTextWatcher;
import app.listeners.EmptyItemClickListener;
import app.listeners.IgnoreDialogClickListener;
import app.listeners.ItemListHelper;
import app.listeners.NumeroSpinnerListener;
import app.listeners.OpenPaymentCheckListener;
import app.listeners.OpenServicosClickListener;
import loaders.FormBinding;
import app.model.Advertisement;
import app.model.Budget;
import app.model.CarRecord;
import app.model.ScheduledService;
import app.model.Service;
import app.repository.CarroRepository;
import app.settings.AppSettings;
import app.format.DateUtils;
import app.format.PromotionConfig;

import e.f_2;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import z5.e_2;
import z5.l_2;
import z5.o_2;

/**
 * Screen for registering a vehicle in one of several modes: walk-in entry, client or budget
 * scheduling, new or edited budget, approved budget, and scheduled revision. Optional form
 * sections are inflated according to AppSettings flags.
 */
public class CadastroActivity extends f_2 {
    public static final int dialogDefault;
    public TextView selectedServicesText;
    public EditText horasTrabalhadasInput;
    public String servicosSelecionados;
    public TextView valorServicosText;
    public TextView valorHorasText;
    public String produtosSelecionados;
    public Switch imprimirReciboSwitch;
    public EditText observacoesInput;
    public double valorPequeno;
    public RadioButton motoRadio;
    public EditText quilometragemInput;
    public double valorIntermediario;
    public RadioButton pequenoRadio;
    public EditText defeitoInput;
    public double valorGrande;
    public RadioButton intermediarioRadio;
    public ImageView fotoCarroView;
    public double valorPickup;
    public RadioButton grandeRadio;
    public byte[] fotoCarroBytes;
    public double valorMoto;
    public RadioButton pickupRadio;
    public byte[] fotoAvaria1Bytes;
    public double custoPequeno;
    public byte[] fotoAvaria2Bytes;
    public double custoIntermediario;
    public byte[] fotoAvaria3Bytes;
    public double custoGrande;
    public AutoCompleteTextView modeloInput;
    public byte[] fotoAvaria4Bytes;
    public double custoPickup;
    public byte[] fotoAvaria5Bytes;
    public double custoMoto;
    public TextView numeroPrismaText;
    public byte[] fotoAvaria6Bytes;
    public double valorPequenoDesconto;
    public ArrayList<String> servicosNomes;
    public byte[] fotoAvariaExtraBytes;
    public double valorIntermediarioDesconto;
    public ArrayAdapter<String> servicosNomesAdapter;
    public boolean fotoEntradaCapturada;
    public double valorGrandeDesconto;
    public Button definirAvariasButton;
    public String caminhoArquivo;
    public double valorPickupDesconto;
    public TextView avariasText;
    public ImageButton dataButton;
    public double valorMotoDesconto;
    public TextView avariasFundoView;
    public ImageButton horarioButton;
    public double valorProdutos;
    public TextView dataAgendamentoText;
    public double custoProdutos;
    public Spinner revisaoSpinner;
    public TextView horaAgendamentoText;
    public CarRecord registroEntrada;
    public TimePickerListener timeListener;
    public String agendamentoDate;
    public FirebaseRoot firebaseRoot;
    public ArrayList servicosSelecionadosList;
    public ImageView fotoAvaria1View;
    public double valorServicos;
    public ImageView fotoAvaria2View;
    public double custoServicos;
    public ImageView fotoAvaria3View;
    public e_2 agendaRef;
    public TextView produtosText;
    public ImageView fotoAvaria4View;
    public TextView valorProdutosText;
    public ImageView fotoAvaria5View;
    public ImageView fotoAvaria6View;
    public ArrayAdapter<CharSequence> spinnerAdapter;
    public ImageView removerFoto1View;
    public boolean emPromocao;
    public ImageView indicadorFotoDois;
    public boolean active;
    public e_2 prismasRef;
    public ImageView removerFoto3View;
    public boolean modoEdicaoServicos;
    public FormBinding binding;
    public ImageView indicadorFotoQuatro;
    public boolean agendarOrcamento;
    public CadastroNumerosLoader prismasListener;
    public ImageView removerFoto5View;
    public CarroDTO carroDto;
    public CarroRepository enderecoDto;
    public ImageView removerFoto6View;
    public k2.b_2 mascaraTelefone;
    public ArrayAdapter<String> modeloAdapter;
    public boolean carroComMudanca;
    public ArrayList promocoesValidas;
    public ColorItem corSelecionada;
    public ProgressDialog progressDialog;
    public Bitmap bitmapFoto;
    public Bitmap fotoAvariaBitmap;
    public CarRecord carroEncontrado;
    public String fotoAvariaSlot;
    public AlertDialog.Builder dialogBuilder;
    public int horasTrabalhadas;
    public ArrayList<String> convenioNomes;
    public double kmPercorridos;
    public ArrayAdapter<String> funcionariosAdapter;
    public double valorKmPercorridos;
    public boolean agendarCliente;
    public double valorHorasTrabalhadas;
    public LinearLayout containerLayout;
    public CarroDTO carroAgendar;
    public View revisaoView;
    public boolean orcamentoOuRevisao;
    public TextInputLayout nomeLayout;
    public boolean editarOrcamento;
    public Toolbar toolbar;
    public TextInputLayout celularLayout;
    public boolean revisaoProgramada;
    public Button botaoEntrar;
    public TextInputLayout cpfLayout;
    public Button botaoServicos;
    public EditText kmInput;
    public ScheduledService ordemAtual;
    public AutoCompleteTextView placaInput;
    public EditText anoFabricacaoInput;
    public boolean modoOrcamentoRevisao;
    public TextView numeroControleText;
    public TextView valorKmText;
    /**
     * These spinners stay null unless their optional section is inflated. Code that reads them
     * must check the same setting that inflates them.
     */
    public Spinner corSpinner = null;
    public Spinner cobrancaSpinner = null;
    public Spinner prismaSpinner = null;
    public Spinner funcionariosSpinner = null;
    /**
     * The size starts as "Pequeno", and the reset on plate edits returns to the same value.
     */
    public String tamanho = "Pequeno";
    public int tamanhoIndexValue = 1;
    public e_2 patioRef;
    public e_2 carrosRef;
    public e_2 modelosRef;
    public String nomeCliente;
    public String celularCliente;
    public String cpfCnpj;
    public ArrayList placasCadastradas;
    public String avariasSelecionadas;
    public Locale locale;
    public String caminhoFotoAvaria;
    public boolean agendamentoAtivo;
    /**
     * Runtime permissions asked below API 33.
     */
    public final String[] permissoesAntigas;
    /**
     * Runtime permissions asked on API 33 and above.
     */
    public final String[] permissoesNovas;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cadastro);

        toolbar = (Toolbar) findViewById(R.id.toolbar_cadastro);
        placaInput = findViewById(R.id.et_placa);
        botaoEntrar = findViewById(R.id.botao_entrar);
        botaoServicos = findViewById(R.id.bt_selecionar_servicos);
        numeroControleText = findViewById(R.id.tv_numero_controle);
        selectedServicesText = findViewById(R.id.tv_servicos_selecionados);
        valorServicosText = findViewById(R.id.tv_valor_servicos_selecionados);
        imprimirReciboSwitch = findViewById(R.id.st_imprimir_recibo_entrada);
        motoRadio = findViewById(R.id.rb_moto);
        pequenoRadio = findViewById(R.id.rb_pequeno);
        intermediarioRadio = findViewById(R.id.rb_intermediario);
        grandeRadio = findViewById(R.id.rb_grande);
        pickupRadio = findViewById(R.id.rb_pickup);
        nomeLayout = findViewById(R.id.et_nome_cliente);
        celularLayout = findViewById(R.id.et_celular_cliente);
        cpfLayout = findViewById(R.id.et_cpf_cliente);
        containerLayout = findViewById(R.id.parent_linear_layout);
        toolbar.setTitle("Entrada");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        A(toolbar);

        if (DatabasePaths.estabelecimentoId == null || DatabasePaths.estabelecimentoId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
            AppSettings.getRootRef().o(DatabasePaths.estabelecimentoId).o("contador").o("numero");
            patioRef = AppSettings.getRootRef().o(DatabasePaths.estabelecimentoId).o("patio");
            carrosRef = AppSettings.getRootRef().o(DatabasePaths.estabelecimentoId).o("carros");
            modelosRef = AppSettings.getRootRef().o("modelosCarros");
        }

        // The mask has 15 characters holding 11 digits. The submit checks depend on this shape: at
        // least 14 formatted characters before stripping, and at least 10 digits after.
        mascaraTelefone = new k2.b_2("(NN) NNNNN-NNNN");
        celularLayout.getEditText().addTextChangedListener(new m2.a_2(celularLayout.getEditText(), mascaraTelefone));

        agendarCliente = getIntent().getBooleanExtra("agendarCliente", false);
        agendarOrcamento = getIntent().getBooleanExtra("agendarOrcamento", false);
        // Scheduling a budget implies scheduling a client, so every branch keyed on agendarCliente
        // also applies.
        if (agendarOrcamento) {
            agendarCliente = agendarOrcamento;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            carroAgendar = extras.getParcelable("carroAAgendar");
            // When a budget is scheduled, its DTO replaces the plain scheduling car read just
            // above.
            if (agendarOrcamento) {
                carroAgendar = extras.getParcelable("carroDtoOrcamento");
            }
        }

        orcamentoOuRevisao = getIntent().getBooleanExtra("orcamento", false);
        editarOrcamento = getIntent().getBooleanExtra("editarOrcamento", false);
        revisaoProgramada = getIntent().getBooleanExtra("revisaoProgramada", false);
        // modoOrcamentoRevisao is true for a new budget, an edited budget or a scheduled revision.
        if (orcamentoOuRevisao || editarOrcamento || revisaoProgramada) {
            modoOrcamentoRevisao = true;
        }

        // API 23 to 32 checks the older permission set, and API 33 and above checks the newer one.
        // Below API 23 no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.checkPermissions(permissoesAntigas, CadastroActivity.this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.checkPermissions(permissoesNovas, CadastroActivity.this);
        }

        ArrayAdapter<String> placasAdapter = new ArrayAdapter<String>(CadastroActivity.this, android.R.layout.simple_list_item_1, placasCadastradas);
        placaInput.setAdapter(placasAdapter);

        carrosRef.c(new CarrosListener(this));

        // Catalogo.cores is shared across screens, so it is filled only when empty to avoid
        // duplicate colours each time the screen opens. Index 0 must stay "Sem cor", because the
        // reset sets the colour spinner back to position 0.
        if (AppSettings.usaCorModelo == true) {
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

            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.modelo_carro, null);
            // Optional sections are inserted counting from the end of the container, so the last
            // few children (the buttons and switch area) stay at the bottom. Subtracting 3 places
            // this section above the last three children.
            containerLayout.addView(view, containerLayout.getChildCount() - 3);
            corSpinner = findViewById(R.id.sp_opcoes_cores);
            modeloInput = findViewById(R.id.et_modelo_carro);
            ColorSpinnerAdapter colorSpinnerAdapter = new ColorSpinnerAdapter(this, Catalogo.cores);
            corSpinner.setAdapter(colorSpinnerAdapter);
            corSpinner.setOnItemSelectedListener(new CadastroItemSelectedListener(this));
            modeloInput.setOnItemClickListener(new EmptyItemClickListener());

            // The adapter is backed directly by Catalogo.modelos. The models are requested only
            // when that shared list is null or empty.
            if (modeloAdapter == null) {
                modeloAdapter = new ArrayAdapter<String>(CadastroActivity.this, android.R.layout.simple_list_item_1, Catalogo.modelos);
            }
            modeloInput.setAdapter(modeloAdapter);
            if (Catalogo.modelos == null || Catalogo.modelos.isEmpty()) {
                binding = new FormBinding();
                modelosRef.c(binding);
            }
        }

        if (AppSettings.usaFotoCarro == true && isNetworkConnected() && orcamentoOuRevisao == false && editarOrcamento == false && revisaoProgramada == false && agendarCliente == false) {
            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_foto, null);
            if (agendarCliente) {
                containerLayout.addView(view, containerLayout.getChildCount() - 4);
            } else {
                containerLayout.addView(view, containerLayout.getChildCount() - 3);
            }

            fotoCarroView = (ImageView) findViewById(R.id.iv_foto_carro);
            ImageButton tirarFotoButton = (ImageButton) findViewById(R.id.ib_tirar_foto_carro);
            tirarFotoButton.setOnClickListener(new CadastroPermissionClickListener(this));
        }

        if (AppSettings.usaFotoAvarias == true && isNetworkConnected() && orcamentoOuRevisao == false && editarOrcamento == false && revisaoProgramada == false && agendarCliente == false) {
            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_registrar_avarias_com_fotos, null);
            if (agendarCliente) {
                containerLayout.addView(view, containerLayout.getChildCount() - 4);
            } else {
                containerLayout.addView(view, containerLayout.getChildCount() - 3);
            }

            fotoAvaria1View = (ImageView) findViewById(R.id.iv_foto_avaria1);
            fotoAvaria2View = (ImageView) findViewById(R.id.iv_foto_avaria2);
            fotoAvaria3View = (ImageView) findViewById(R.id.iv_foto_avaria3);
            fotoAvaria4View = (ImageView) findViewById(R.id.iv_foto_avaria4);
            fotoAvaria5View = (ImageView) findViewById(R.id.iv_foto_avaria5);
            fotoAvaria6View = (ImageView) findViewById(R.id.iv_foto_avaria6);
            removerFoto1View = (ImageView) findViewById(R.id.iv_remover_foto1);
            indicadorFotoDois = (ImageView) findViewById(R.id.iv_remover_foto2);
            removerFoto3View = (ImageView) findViewById(R.id.iv_remover_foto3);
            indicadorFotoQuatro = (ImageView) findViewById(R.id.iv_remover_foto4);
            removerFoto5View = (ImageView) findViewById(R.id.iv_remover_foto5);
            removerFoto6View = (ImageView) findViewById(R.id.iv_remover_foto6);

            fotoAvaria1View.setOnClickListener(new CadastroOption401Listener(this));
            fotoAvaria2View.setOnClickListener(new CadastroOption402Listener(this));
            fotoAvaria3View.setOnClickListener(new CadastroOption403Listener(this));
            fotoAvaria4View.setOnClickListener(new CadastroClickListener(this));
            fotoAvaria5View.setOnClickListener(new CadastroSecondClickListener(this));
            fotoAvaria6View.setOnClickListener(new CadastroPhotoClickListener(this));

            removerFoto1View.setOnClickListener(new CadastroRemoveFotoListener(this));
            indicadorFotoDois.setOnClickListener(new CadastroRemoveVeiculoFotoListener(this));
            removerFoto3View.setOnClickListener(new CadastroRemoveLogoListener(this));
            indicadorFotoQuatro.setOnClickListener(new ClearPhotoClickListener(this));
            removerFoto5View.setOnClickListener(new ClearSecondPhotoClickListener(this));
            removerFoto6View.setOnClickListener(new CadastroRemovePhotoListener(this));
        }

        // The product section and its text views exist only when the shared product list is
        // non-empty. Otherwise produtosText and valorProdutosText stay null.
        if (AppState.productList != null && AppState.productList.size() > 0) {
            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_selecionar_produtos, null);
            containerLayout.addView(v, containerLayout.getChildCount() - 1);
            produtosText = (TextView) findViewById(R.id.tv_produtos_selecionados);
            valorProdutosText = (TextView) findViewById(R.id.tv_valor_produtos_selecionados);
            ImageButton produtosButton = (ImageButton) findViewById(R.id.ib_selecionar_produtos);
            produtosButton.setOnClickListener(new CadastroSelecionarProdutosListener(this));
        }

        // The mode is chosen in this order: scheduling (client or budget) first, then scheduled
        // revision, then the general scheduling option for a plain entry, then a budget.
        if (agendarCliente || agendarOrcamento == true) {

            toolbar.setTitle("Agendar veículo");
            setupAgendamento();
            botaoEntrar.setText("Agendar");
            imprimirReciboSwitch.setVisibility(View.INVISIBLE);

        } else if (revisaoProgramada) {
            toolbar.setTitle("Revisão programada");
            fillCustomerFields();
            placaInput.requestFocus();
            if (revisaoView == null) {
                getApplicationContext();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                revisaoView = inflater.inflate(R.layout.layout_revisao_programada, null);
                // The revision section goes just above the final child. The later sections use
                // getChildCount() - 2 in revision mode so that they land above it, keeping the
                // revision period spinner next to the bottom controls.
                containerLayout.addView(revisaoView, containerLayout.getChildCount() - 1);
                revisaoSpinner = (Spinner) findViewById(R.id.sp_revisao_programada);
                spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.opcoes_revisao_programada, android.R.layout.simple_spinner_item);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                revisaoSpinner.setAdapter(spinnerAdapter);
            }
            botaoEntrar.setText("Programar revisão");

        } else if (AppSettings.usaAgendamento && !orcamentoOuRevisao && !editarOrcamento) {

            setupAgendamento();

        } else if (orcamentoOuRevisao || editarOrcamento) {
            toolbar.setTitle("Orçamento");
            fillCustomerFields();
            placaInput.requestFocus();
            botaoEntrar.setText("Salvar orçamento");
            imprimirReciboSwitch.setVisibility(View.INVISIBLE);
        }

        // The receipt switch mirrors the setting and cannot be turned on when printing is
        // disabled.
        if (AppSettings.imprimirRecibo == false) {
            imprimirReciboSwitch.setChecked(false);
            imprimirReciboSwitch.setEnabled(false);
        } else {
            imprimirReciboSwitch.setChecked(true);
            imprimirReciboSwitch.setEnabled(true);
        }

        // The damage section is shown for entries and revisions, but never for a new or edited
        // budget.
        if (AppSettings.usaAvarias == true && orcamentoOuRevisao == false && editarOrcamento == false) {

            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_avarias, null);
            containerLayout.addView(view, containerLayout.getChildCount() - 1);
            definirAvariasButton = (Button) findViewById(R.id.bt_definir_avarias);
            avariasText = (TextView) findViewById(R.id.tv_descricao_avarias);
            avariasFundoView = (TextView) findViewById(R.id.tv_fundo_registrar_avarias);
            definirAvariasButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CadastroActivity.this, AvariasActivity.class);
                    intent.putExtra("avariasSelecionadas", avariasSelecionadas);
                    // The current damage text is sent so the damage screen can start from it. The
                    // result comes back under request code 333.
                    startActivityForResult(intent, 333);
                }
            });
        }

        // The prisma section exists only for a plain entry or a scheduled entry. prismaSpinner
        // stays null in budget and revision modes.
        if (AppSettings.usaPrisma == true && orcamentoOuRevisao == false && editarOrcamento == false && revisaoProgramada == false) {

            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_prisma, null);
            containerLayout.addView(v, containerLayout.getChildCount() - 1);
            prismaSpinner = findViewById(R.id.sp_prisma);
            numeroPrismaText = findViewById(R.id.tv_numero_prisma);
            prismaSpinner.setOnItemSelectedListener(new NumeroSpinnerListener(this));
            prismasRef = AppSettings.getRootRef().o(DatabasePaths.estabelecimentoId).o("prismas");
            prismasListener = new CadastroNumerosLoader(this);
            prismasRef.c(prismasListener);
        }

        if (AppSettings.usaAnoFabricacao == true) {
            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_ano_fabricacao_modelo, null);
            // In revision mode, -2 keeps this section above the revision period block that was
            // added earlier. Otherwise it goes just above the last child.
            if (revisaoProgramada == false) {
                containerLayout.addView(v, containerLayout.getChildCount() - 1);
            } else {
                containerLayout.addView(v, containerLayout.getChildCount() - 2);
            }

            anoFabricacaoInput = (EditText) findViewById(R.id.et_ano_fabricacao_modelo);
        }

        if (AppSettings.cobraQuilometragem == true) {

            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_cobrar_quilometragem, null);
            if (revisaoProgramada == false) {
                containerLayout.addView(v, containerLayout.getChildCount() - 1);
            } else {
                containerLayout.addView(v, containerLayout.getChildCount() - 2);
            }

            kmInput = (EditText) findViewById(R.id.et_kms_percorridos);
            valorKmText = (TextView) findViewById(R.id.tv_valor_km_percorridos);
            kmInput.addTextChangedListener(new CurrencyTextWatcher(this));

        }

        if (AppSettings.cobraHoras == true) {

            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_cobrar_horas_trabalhadas, null);
            if (revisaoProgramada == false) {
                containerLayout.addView(view, containerLayout.getChildCount() - 1);
            } else {
                containerLayout.addView(view, containerLayout.getChildCount() - 2);
            }

            valorHorasText = (TextView) findViewById(R.id.tv_valor_horas_trabalhadas);
            horasTrabalhadasInput = (EditText) findViewById(R.id.et_horas_trabalhadas);
            horasTrabalhadasInput.addTextChangedListener(new CadastroValorTextWatcher(this));
        }

        if (AppSettings.usaQuilometragem == true) {
            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_quilometragem, null);
            if (revisaoProgramada == false) {
                containerLayout.addView(v, containerLayout.getChildCount() - 1);
            } else {
                containerLayout.addView(v, containerLayout.getChildCount() - 2);
            }

            quilometragemInput = (EditText) findViewById(R.id.et_quilometragem);
        }

        if (AppSettings.usaDefeito == true) {

            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_defeito, null);
            if (revisaoProgramada == false) {
                containerLayout.addView(v, containerLayout.getChildCount() - 1);
            } else {
                containerLayout.addView(v, containerLayout.getChildCount() - 2);
            }
            defeitoInput = (EditText) findViewById(R.id.et_defeito);
        }

        if (AppSettings.usaObservacoes == true) {
            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_observacoes, null);
            if (revisaoProgramada == false) {
                containerLayout.addView(v, containerLayout.getChildCount() - 1);
            } else {
                containerLayout.addView(v, containerLayout.getChildCount() - 2);
            }

            observacoesInput = (EditText) findViewById(R.id.et_observacoes);
        }

        if (AppState.ordersList != null && AppState.ordersList.size() > 0 && orcamentoOuRevisao == false && editarOrcamento == false && revisaoProgramada == false) {
            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.spinner_opcoes_convenio, null);
            containerLayout.addView(view, containerLayout.getChildCount() - 1);

            cobrancaSpinner = (Spinner) findViewById(R.id.sp_opcoes_cobranca);
            convenioNomes = new ArrayList<String>();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, convenioNomes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Index 0 is the "Selecionar convênio" placeholder, and index i+1 holds
            // AppState.ordersList entry i. On submit, the placeholder is saved as an empty
            // agreement.
            convenioNomes.add("Selecionar convênio");
            for (int i = 0; i < AppState.ordersList.size(); i++) {
                convenioNomes.add(AppState.ordersList.get(i).getNome());
            }
            cobrancaSpinner.setAdapter(adapter);
            cobrancaSpinner.setOnItemSelectedListener(new ConvenioSpinnerListener(this));
        }

        if (AppSettings.usaFuncionarios == true && orcamentoOuRevisao == false && editarOrcamento == false && revisaoProgramada == false) {

            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_selecionar_funcionario, null);
            containerLayout.addView(v, containerLayout.getChildCount() - 1);
            funcionariosSpinner = (Spinner) findViewById(R.id.sp_funcionarios);
            // The staff spinner is backed by AppState.pendingNames. Its first entry is expected to
            // be the "Selecionar funcionário" placeholder that the submit handler turns into "".
            funcionariosAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, AppState.pendingNames);
            funcionariosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            funcionariosSpinner.setAdapter(funcionariosAdapter);
            funcionariosAdapter.notifyDataSetChanged();
        }

        AppSettings.getRootRef().o(DatabasePaths.estabelecimentoId).o("anuncios").c(new o_2() {
            @Override
            public void c(z5.a_2 snapshot) {
                // The advertisement list is rebuilt on every callback from a two-level tree. Only
                // ads whose validity date, parsed as dd-MM-yyyy, is not before the current moment
                // are kept.
                promocoesValidas = new ArrayList<Advertisement>();
                Date dataAtual = new Date();
                for (z5.a_2 data : snapshot.a()) {
                    for (z5.a_2 orderData : data.a()) {
                        Advertisement ad = orderData.c(Advertisement.class);
                        String v = ad.getDataValidade();
                        // Locale.ENGLISH keeps the numeric pattern parsing the same on any device
                        // language.
                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        Date dataFinal = null;
                        try {
                            dataFinal = df.parse(v);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (dataAtual.compareTo(dataFinal) <= 0) {
                            promocoesValidas.add(ad);
                        }
                    }
                }
            }

            @Override
            public void e(z5.b_2 error) {

            }
        });

        firebaseRoot = new FirebaseRoot();
        servicosSelecionadosList = new ArrayList();
        l_2 servicos = ((e_2) firebaseRoot.referencia).i("posicao");
        servicos.c(new o_2() {
            @Override
            public void c(z5.a_2 snapshot) {
                // The list is rebuilt from scratch on each callback, ordered by "posicao". The
                // placeholder text is written only when the form was not prefilled from a budget
                // and services are not being edited, so restored text is not overwritten.
                servicosSelecionadosList.clear();
                for (z5.a_2 servicoData : snapshot.a()) {
                    Service item = servicoData.c(Service.class);
                    servicosSelecionadosList.add(item);
                }
                if (servicosSelecionadosList.isEmpty()) {
                    selectedServicesText.setText("Não há serviços " +
                            "cadastrados. Para cadastrar, acesse Admin -> Serviços e Preços.");
                } else if (!active && !editarOrcamento && !modoEdicaoServicos) {
                    selectedServicesText.setText("Nenhum serviço selecionado");
                }
            }

            @Override
            public void e(z5.b_2 error) {
            }
        });

        enderecoDto = new CarroRepository();
        // This flag is read later inside the services callback, which sees whatever value it holds
        // when the callback runs.
        active = getIntent().getBooleanExtra("orcamentoAprovado", false);

        // An approved budget, a budget being edited, or a budget being scheduled all refill the
        // form from the "carroDtoOrcamento" extra. Fields of sections that were not inflated are
        // only touched under the same setting that inflated them.
        if (active || editarOrcamento || agendarOrcamento) {
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                carroDto = extra.getParcelable("carroDtoOrcamento");
                numeroControleText.setText(carroDto.getNumero());
                placaInput.setText(carroDto.getPlaca());
                valorServicosText.setText(String.format(locale, "%.2f", carroDto.getValorEmServicos()));
                selectedServicesText.setText(carroDto.getServicos());
                servicosSelecionados = carroDto.getServicos();
                valorServicos = carroDto.getValorEmServicos();
                custoServicos = carroDto.getCustoEmServicos();
                if (carroDto.getProdutosSelecionados() != null && !carroDto.getProdutosSelecionados().isEmpty()) {
                    produtosText.setText(carroDto.getProdutosSelecionados());
                    valorProdutosText.setText(String.format(locale, "%.2f", carroDto.getValorEmProdutos()));
                    produtosSelecionados = carroDto.getProdutosSelecionados();
                    valorProdutos = carroDto.getValorEmProdutos();
                    custoProdutos = carroDto.getCustoEmProdutos();
                }
                // Damage text is carried over from the DTO, except when a budget is being edited.
                if (AppSettings.usaAvarias && !editarOrcamento) {
                    avariasSelecionadas = carroDto.getAvarias();
                    avariasText.setText(avariasSelecionadas);
                    if (avariasSelecionadas != null && !avariasSelecionadas.isEmpty()) {
                        avariasFundoView.setVisibility(View.INVISIBLE);
                    }
                }
                if (AppSettings.cobraQuilometragem) {
                    valorKmText.setText(String.format(locale, "%.2f", carroDto.getValorKmPercorridos()));
                    kmInput.setText("" + carroDto.getKmPercorridos());
                }
                if (AppSettings.cobraHoras) {
                    valorHorasText.setText(String.format(locale, "%.2f", carroDto.getValorHorasTrabalhadas()));
                    horasTrabalhadasInput.setText("" + carroDto.getHorasTrabalhadas());
                }
                if (AppSettings.usaDefeito) {
                    defeitoInput.setText(carroDto.getDefeito());
                }
                if (AppSettings.usaQuilometragem) {
                    quilometragemInput.setText(carroDto.getQuilometragem());
                }
                if (AppSettings.usaAnoFabricacao) {
                    anoFabricacaoInput.setText(carroDto.getAnoFabricacaoModelo());
                }
                fillCarroDto(carroDto);
                tamanho = carroDto.getTamanho();
                // Exactly one size radio ends up checked, and the per-size value and cost for that
                // size are seeded with the budget totals. A size outside these five names leaves
                // the radios and per-size values as they were.
                if (tamanho.equals("Moto")) {
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    motoRadio.setChecked(true);
                    valorMoto = carroDto.getValorEmServicos();
                    custoMoto = carroDto.getCustoEmServicos();
                } else if (tamanho.equals("Pequeno")) {
                    pequenoRadio.setChecked(true);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    motoRadio.setChecked(false);
                    valorPequeno = carroDto.getValorEmServicos();
                    custoPequeno = carroDto.getCustoEmServicos();
                } else if (tamanho.equals("Intermediario")) {
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(true);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    motoRadio.setChecked(false);
                    valorIntermediario = carroDto.getValorEmServicos();
                    custoIntermediario = carroDto.getCustoEmServicos();
                } else if (tamanho.equals("Grande")) {
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(true);
                    pickupRadio.setChecked(false);
                    motoRadio.setChecked(false);
                    valorGrande = carroDto.getValorEmServicos();
                    custoGrande = carroDto.getCustoEmServicos();
                } else if (tamanho.equals("Pickup")) {
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(true);
                    motoRadio.setChecked(false);
                    valorPickup = carroDto.getValorEmServicos();
                    custoPickup = carroDto.getCustoEmServicos();
                }
                if (AppSettings.usaCorModelo) {
                    modeloInput.setText(carroDto.getModelo());
                    // A missing colour defaults to "Sem cor" before the index lookup, so the
                    // spinner can always find an entry.
                    if (carroDto.getCor() == null) {
                        carroDto.setCor("Sem cor");
                    }
                    corSpinner.setSelection(selectCorIndex(carroDto.getCor()));
                }
                if (AppSettings.usaObservacoes) {
                    observacoesInput.setText(carroDto.getObservacoes());
                }
                if (!carroDto.getNomeCliente().isEmpty()) {
                    nomeCliente = carroDto.getNomeCliente();
                    fillCustomerFields();
                    nomeLayout.getEditText().setText(carroDto.getNomeCliente());
                }
                if (!carroDto.getCelularCliente().isEmpty()) {
                    celularCliente = carroDto.getCelularCliente();
                    cpfCnpj = carroDto.getCpfCnpj();
                    celularLayout.getEditText().setText(carroDto.getCelularCliente());
                    cpfLayout.getEditText().setText(carroDto.getCpfCnpj());
                }
            }
        }
        loadRevisaoData();
        botaoEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // && binds tighter than ||, so access is granted to an administrator, or to a
                // "funcionario" whose permission is null, empty, "apenas entrada" or "entrada e
                // saida". The null test comes first, so the later isEmpty/equals calls only run on
                // a non-null permission.
                if (AppState.tipoUsuario.equals("administrador") || AppState.tipoUsuario.equals("funcionario") &&
                        AppState.permissaoFuncionario == null || AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.isEmpty()
                        || AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("apenas entrada") ||
                        AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("entrada e saida")) {

                    // Without an establishment id, nothing is saved and the registration error is
                    // shown.
                    if (DatabasePaths.estabelecimentoId == null || DatabasePaths.estabelecimentoId.isEmpty()) {
                        mostrarErroCadastro(CadastroActivity.this);
                        return;
                    }

                    String input = placaInput.getText().toString();
                    String placa = normalizePlaca(CadastroActivity.this, input);
                    if (orcamentoOuRevisao || editarOrcamento || revisaoProgramada) {
                        if (placa.isEmpty() && (orcamentoOuRevisao || editarOrcamento)) {
                            // A budget may be saved without a plate. This fixed 8-character text
                            // lets it pass the length check and forms part of its key. A scheduled
                            // revision does not get this default and still needs a real plate.
                            placa = "AAA 0000";
                        }
                        if (nomeLayout.getEditText().getText().toString().isEmpty()) {
                            Toast.makeText(CadastroActivity.this, "É preciso informar o nome do cliente", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (revisaoProgramada) {
                            if (placa.isEmpty()) {
                                Toast.makeText(CadastroActivity.this, "Informe uma placa válida", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // This counts masked characters, not digits. With the "(NN)
                            // NNNNN-NNNN" mask, 14 characters is a ten-digit number with its
                            // punctuation, so anything shorter is treated as missing.
                            if (celularLayout.getEditText().getText().toString().length() < 14) {
                                Toast.makeText(CadastroActivity.this, "É preciso informar o número de celular do cliente", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                    // An unparsable or empty km field sets both km and its value to 0 instead of
                    // blocking the save. The value is km times AppSettings.valorPorKm: for
                    // example, 12.5 km at 2.00 per km gives 25.00.
                    if (AppSettings.cobraQuilometragem) {
                        try {
                            kmPercorridos = Double.parseDouble(kmInput.getText().toString().trim());
                            setValorKmPercorridos(CadastroActivity.this, (getKmPercorridos(CadastroActivity.this) * AppSettings.valorPorKm));
                        } catch (Exception e1) {
                            kmPercorridos = 0;
                            valorKmPercorridos = 0;
                        }
                    } else {
                        kmPercorridos = 0;
                        valorKmPercorridos = 0;
                    }

                    // Hours are parsed as an int, so "1.5" or an empty field falls back to 0 hours
                    // and 0 value. For example, 3 hours at a rate of 50.00 gives 150.00.
                    if (AppSettings.cobraHoras) {
                        try {
                            setHorasTrabalhadas(CadastroActivity.this, Integer.parseInt(horasTrabalhadasInput.getText().toString().trim()));
                            setValorHorasTrabalhadas(CadastroActivity.this, getHorasTrabalhadas(CadastroActivity.this) * AppSettings.valorPorHora);
                        } catch (Exception e1) {
                            horasTrabalhadas = 0;
                            valorHorasTrabalhadas = 0;
                        }
                    } else {
                        horasTrabalhadas = 0;
                        valorHorasTrabalhadas = 0;
                    }

                    // A normalized plate must have at least 8 characters. In budget mode an empty
                    // plate was already swapped for the 8-character "AAA 0000", so a budget
                    // without a plate still passes this check.
                    if (placa.length() < 8) {
                        Toast.makeText(CadastroActivity.this, "Informe uma placa válida", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (servicosSelecionados == null || servicosSelecionados.isEmpty()) {
                        Toast.makeText(CadastroActivity.this, "É preciso selecionar pelo menos um serviço", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (revisaoProgramada) {

                        // Item 0 of the revision period spinner is a prompt, not a period, so it
                        // must not be submitted.
                        if (CadastroActivity.this.revisaoSpinner.getSelectedItemId() == 0) {
                            Toast.makeText(CadastroActivity.this, "Escolha o per" +
                                    "íodo até a próxima revisão", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        e_2 revisaoRef = AppSettings.getRootRef().o(DatabasePaths.estabelecimentoId).o("revisaoProgramada");
                        Date data = new Date();

                        ordemAtual = new ScheduledService();
                        ordemAtual.setId(numeroControleText.getText().toString());
                        ordemAtual.setPlaca(placa);
                        ordemAtual.setTamanho(tamanho);
                        ordemAtual.setNomeCliente(nomeLayout.getEditText().getText().toString());
                        ordemAtual.setCelularCliente(celularLayout.getEditText().getText().toString());
                        ordemAtual.setCpfCliente(cpfLayout.getEditText().getText().toString().trim());
                        ordemAtual.setEnviarSMS(true);
                        // dataDoAgendamento records the day the revision was programmed.
                        // dataAgendada below records the future day it falls due.
                        ordemAtual.setDataDoAgendamento(DateUtils.formatDate("dd/MM/yyyy", data));
                        ordemAtual.setKmPercorridos(kmPercorridos);
                        ordemAtual.setValorKmPercorridos(valorKmPercorridos);
                        ordemAtual.setHorasTrabalhadas(getHorasTrabalhadas(CadastroActivity.this));
                        getRevisao(CadastroActivity.this).setValorHorasTrabalhadas(getValorHorasTrabalhadas(CadastroActivity.this));
                        // The revision date is today plus the number of days DateUtils.parseDays
                        // reads from the chosen period label. The same label is also stored as
                        // periodoAgendamento.
                        Date dataRevisao = DateUtils.addDaysAfter(data, DateUtils.parseDays(getPeriodoSpinner(CadastroActivity.this).getSelectedItem().toString()));
                        getRevisao(CadastroActivity.this).setDataRevisao(dataRevisao);
                        getRevisao(CadastroActivity.this).setDataAgendada(DateUtils.formatDate("dd/MM/yyyy", dataRevisao));
                        getRevisao(CadastroActivity.this).setServicos(getServicosText(CadastroActivity.this).getText().toString());
                        getRevisao(CadastroActivity.this).setValorEmServicos(getValorServicos(CadastroActivity.this));
                        getRevisao(CadastroActivity.this).setCustoEmServicos(getCustoServicos(CadastroActivity.this));
                        getRevisao(CadastroActivity.this).setFuncionarioRevisaoProgramada(AppState.nomeUsuario);

                        if (AppSettings.usaAvarias) {
                            getRevisao(CadastroActivity.this).setAvarias(getAvarias(CadastroActivity.this));
                        }

                        if (AppSettings.usaObservacoes) {
                            getRevisao(CadastroActivity.this).setObservacoes(getObservacoesInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.usaAnoFabricacao) {
                            getRevisao(CadastroActivity.this).setAnoFabricacaoModelo(getAnoFabricacaoInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.usaQuilometragem) {
                            getRevisao(CadastroActivity.this).setQuilometragem(getQuilometragemInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.usaDefeito) {
                            getRevisao(CadastroActivity.this).setDefeito(getDefeitoInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.usaCorModelo) {
                            getRevisao(CadastroActivity.this).setModelo(getModeloInput(CadastroActivity.this).getText().toString());
                            getRevisao(CadastroActivity.this).setCor(getColorAdapter(CadastroActivity.this).getNome());
                        }

                        // Products default to an empty value when none were picked, so the
                        // revision is never saved with null products.
                        if (getProdutos(CadastroActivity.this) == null) {
                            setProdutosVazio(CadastroActivity.this);
                        }

                        getRevisao(CadastroActivity.this).setProdutos(getProdutos(CadastroActivity.this));
                        getRevisao(CadastroActivity.this).setValorEmProdutos(getValorProdutos(CadastroActivity.this));
                        getRevisao(CadastroActivity.this).setCustoEmProdutos(getCustoProdutos(CadastroActivity.this));
                        // The sort key uses the revision date, not today, in the same 14-digit
                        // yyyyMMddHHmmss form as budgets and entries.
                        getRevisao(CadastroActivity.this).setDataOrdenacao(DateUtils.formatDate("yyyyMMddHHmmss", dataRevisao));
                        getRevisao(CadastroActivity.this).setPeriodoAgendamento(getPeriodoSpinner(CadastroActivity.this).getSelectedItem().toString());

                        // The id was already read from numeroControleText, so the counter is
                        // advanced only after this record has taken its number.
                        incrementarContador(CadastroActivity.this);

                        // Without a client record, email, address and reference point are stored
                        // as "" rather than left unset.
                        if (getClienteDto(CadastroActivity.this) == null) {
                            getRevisao(CadastroActivity.this).setEmail("");
                            getRevisao(CadastroActivity.this).setEndereco("");
                            getRevisao(CadastroActivity.this).setPontoReferencia("");
                        } else {
                            getRevisao(CadastroActivity.this).setEmail(getClienteDto(CadastroActivity.this).getEmail());
                            getRevisao(CadastroActivity.this).setEndereco(getClienteDto(CadastroActivity.this).getEndereco());
                            getRevisao(CadastroActivity.this).setPontoReferencia(getClienteDto(CadastroActivity.this).getPontoReferencia());
                        }

                        ScheduledService objetoASalvar = getRevisao(CadastroActivity.this);
                        // Records are keyed by control number plus plate, joined with "-". The
                        // same number with a different plate therefore gives a separate key.
                        String chave = objetoASalvar.getId() + "-" + objetoASalvar.getPlaca();
                        revisaoRef.o(chave).q(objetoASalvar);

                        salvarRevisao(CadastroActivity.this, getRevisao(CadastroActivity.this));

                    } else if (orcamentoOuRevisao || editarOrcamento) {
                        e_2 orcamentosRef = AppSettings.getRootRef().o(DatabasePaths.estabelecimentoId).o("orcamentos");
                        Date data = new Date();
                        if (!celularLayout.getEditText().getText().toString().trim().isEmpty()) {
                            // The phone is optional on a budget, but if one is typed it must reach
                            // the 14-character masked length.
                            if (getCelularLayout(CadastroActivity.this).getEditText().getText().toString().trim().length() < 14) {
                                Toast.makeText(CadastroActivity.this, "Informe um número de telefone válido", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        setOrcamento(CadastroActivity.this, new Budget());
                        getOrcamento(CadastroActivity.this).setId(getNumeroControle(CadastroActivity.this).getText().toString());
                        getOrcamento(CadastroActivity.this).setPlaca(placa);
                        getOrcamento(CadastroActivity.this).setTamanho(getTamanho(CadastroActivity.this));
                        getOrcamento(CadastroActivity.this).setNomeCliente(getNomeLayout(CadastroActivity.this).getEditText().getText().toString().trim());
                        getOrcamento(CadastroActivity.this).setCelularCliente(getCelularLayout(CadastroActivity.this).getEditText().getText().toString().trim());
                        getOrcamento(CadastroActivity.this).setCpfCliente(getCpfLayout(CadastroActivity.this).getEditText().getText().toString().trim());
                        getOrcamento(CadastroActivity.this).setDataOrcamento(data);
                        getOrcamento(CadastroActivity.this).setServicos(getServicosText(CadastroActivity.this).getText().toString());
                        getOrcamento(CadastroActivity.this).setValorEmServicos(getValorServicos(CadastroActivity.this));
                        getOrcamento(CadastroActivity.this).setCustoEmServicos(getCustoServicos(CadastroActivity.this));
                        getOrcamento(CadastroActivity.this).setFuncionarioOrcamento(AppState.nomeUsuario);
                        getOrcamento(CadastroActivity.this).setKmPercorridos(getKmPercorridos(CadastroActivity.this));
                        getOrcamento(CadastroActivity.this).setValorKmPercorridos(getValorKmPercorridos(CadastroActivity.this));
                        getOrcamento(CadastroActivity.this).setHorasTrabalhadas(getHorasTrabalhadas(CadastroActivity.this));
                        getOrcamento(CadastroActivity.this).setValorHorasTrabalhadas(getValorHorasTrabalhadas(CadastroActivity.this));

                        if (AppSettings.usaAvarias) {
                            getOrcamento(CadastroActivity.this).setAvarias(getAvarias(CadastroActivity.this));
                        }

                        if (AppSettings.usaObservacoes) {
                            getOrcamento(CadastroActivity.this).setObservacoes(getObservacoesInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.usaAnoFabricacao) {
                            getOrcamento(CadastroActivity.this).setAnoFabricacaoModelo(getAnoFabricacaoInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.usaQuilometragem) {
                            getOrcamento(CadastroActivity.this).setQuilometragem(getQuilometragemInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.usaDefeito) {
                            getOrcamento(CadastroActivity.this).setDefeito(getDefeitoInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (getProdutos(CadastroActivity.this) == null) {
                            setProdutosVazio(CadastroActivity.this);
                        }

                        getOrcamento(CadastroActivity.this).setProdutos(getProdutos(CadastroActivity.this));
                        getOrcamento(CadastroActivity.this).setValorEmProdutos(getValorProdutos(CadastroActivity.this));
                        getOrcamento(CadastroActivity.this).setCustoEmProdutos(getCustoProdutos(CadastroActivity.this));

                        if (getClienteDto(CadastroActivity.this) == null) {
                            getOrcamento(CadastroActivity.this).setEmail("");
                            getOrcamento(CadastroActivity.this).setEndereco("");
                            getOrcamento(CadastroActivity.this).setPontoReferencia("");
                        } else {
                            getOrcamento(CadastroActivity.this).setEmail(getClienteDto(CadastroActivity.this).getEmail());
                            getOrcamento(CadastroActivity.this).setEndereco(getClienteDto(CadastroActivity.this).getEndereco());
                            getOrcamento(CadastroActivity.this).setPontoReferencia(getClienteDto(CadastroActivity.this).getPontoReferencia());
                        }

                        // Date and time are concatenated into a 14-digit yyyyMMddHHmmss text, so
                        // ordering the texts orders budgets chronologically.
                        String dataAtual = DateUtils.formatDate("yyyyMMdd", data);
                        String horaAtual = DateUtils.formatDate("HHmmss", data);
                        getOrcamento(CadastroActivity.this).setDataOrdenacao(dataAtual + horaAtual);

                        if (AppSettings.usaCorModelo) {
                            getOrcamento(CadastroActivity.this).setModelo(getModeloInput(CadastroActivity.this).getText().toString());
                            getOrcamento(CadastroActivity.this).setCor(getColorAdapter(CadastroActivity.this).getNome());
                        }

                        // DateUtils.addValidityDays gives the validity end from the budget date
                        // with 9. The result is stored as a dd/MM/yyyy text.
                        Date validoAte = DateUtils.addValidityDays(getOrcamento(CadastroActivity.this).getDataOrcamento(), 9);
                        getOrcamento(CadastroActivity.this).setValidoAte(DateUtils.formatDate("dd/MM/yyyy", validoAte));
                        incrementarContador(CadastroActivity.this);

                        Budget objetoASalvar = getOrcamento(CadastroActivity.this);
                        String chave = objetoASalvar.getId() + "-" + objetoASalvar.getPlaca();
                        orcamentosRef.o(chave).q(objetoASalvar);

                        enviarOrcamento(CadastroActivity.this, getOrcamento(CadastroActivity.this));

                    } else {

                        // A fresh record is built on every tap, so nothing from an earlier aborted
                        // attempt carries over.
                        setRegistroEntrada(CadastroActivity.this, new CarRecord());
                        getRegistroEntrada(CadastroActivity.this).setPlaca(placa);
                        getRegistroEntrada(CadastroActivity.this).setTamanho(getTamanho(CadastroActivity.this));
                        getRegistroEntrada(CadastroActivity.this).setId(getNumeroControle(CadastroActivity.this).getText().toString());
                        getRegistroEntrada(CadastroActivity.this).setFuncionarioEntrada(AppState.nomeUsuario);
                        getRegistroEntrada(CadastroActivity.this).setKmPercorridos(getKmPercorridos(CadastroActivity.this));
                        getRegistroEntrada(CadastroActivity.this).setValorKmPercorridos(getValorKmPercorridos(CadastroActivity.this));
                        getRegistroEntrada(CadastroActivity.this).setHorasTrabalhadas(getHorasTrabalhadas(CadastroActivity.this));
                        getRegistroEntrada(CadastroActivity.this).setValorHorasTrabalhadas(getValorHorasTrabalhadas(CadastroActivity.this));
                        // Every new entry starts with the status "Aguardando mecânico".
                        getRegistroEntrada(CadastroActivity.this).setStatus("Aguardando mecânico");

                        String linkFotos = uploadFotosAvarias(CadastroActivity.this, getRegistroEntrada(CadastroActivity.this).getId(), getRegistroEntrada(CadastroActivity.this).getPlaca());
                        getRegistroEntrada(CadastroActivity.this).setFotosAvarias(linkFotos);

                        // A scheduled entry takes its date from the pickers and is marked agendado
                        // with noEstacionamento 0. A walk-in takes the current time and
                        // noEstacionamento 1.
                        if (isAgendamento(CadastroActivity.this)) {
                            String dataCompletaTexto = getDataAgendamentoText(CadastroActivity.this).getText().toString() + "" +
                                    getHoraAgendamentoText(CadastroActivity.this).getText().toString();
                            // The date and time texts are glued together and must total exactly 18
                            // characters, which is a date in dd/MM/yyyy (10) plus a time in
                            // HH:mm:ss (8). If either picker still shows its placeholder ("Data"
                            // or "Hora"), the length is wrong and the scheduled entry is refused.
                            if (dataCompletaTexto.length() != 18) {
                                Toast.makeText(CadastroActivity.this, "Informe data e hora para agendar o serviço", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                Date dataFinal = DateUtils.parseDataHora(getDataAgendamento(CadastroActivity.this), getHoraAgendamento(CadastroActivity.this));
                                getRegistroEntrada(CadastroActivity.this).setHoraEntrada(dataFinal);
                                getRegistroEntrada(CadastroActivity.this).setAgendado(true);
                                getRegistroEntrada(CadastroActivity.this).setNoEstacionamento(0);
                                getRegistroEntrada(CadastroActivity.this).setDiaEntrada(DateUtils.formatDate("dd/MM/yyyy", dataFinal));
                            }
                        } else {
                            Date dataAtual = new Date();
                            getRegistroEntrada(CadastroActivity.this).setHoraEntrada(dataAtual);
                            setDataEntrada(CadastroActivity.this, DateUtils.formatDate("yyyyMMdd", dataAtual));
                            setHoraEntrada(CadastroActivity.this, DateUtils.formatDate("HHmmss", dataAtual));
                            getRegistroEntrada(CadastroActivity.this).setAgendado(false);
                            getRegistroEntrada(CadastroActivity.this).setNoEstacionamento(1);
                            getRegistroEntrada(CadastroActivity.this).setDiaEntrada(DateUtils.formatDate("dd/MM/yyyy", dataAtual));
                            if (AppSettings.usaPrisma) {
                                String prismaValor = getPrismaSpinner(CadastroActivity.this).getSelectedItem().toString();
                                // The placeholder "Selecione o número" stores an empty prisma and
                                // leaves the prisma list untouched. A real number is stored, and
                                // false is passed under that number's "disponivel" entry.
                                if (prismaValor.equals("Selecione o número")) {
                                    getRegistroEntrada(CadastroActivity.this).setPrisma("");
                                } else {
                                    getRegistroEntrada(CadastroActivity.this).setPrisma(prismaValor);
                                    e_2 prismaStatusRef = AppSettings.getRootRef().o(DatabasePaths.estabelecimentoId).o("prismas").o(prismaValor).o("disponivel");
                                    prismaStatusRef.q(false);
                                }
                            }

                            if (AppSettings.usaAgendamento) {
                                // There are three cases for the expected delivery. If both pickers
                                // are untouched, all three delivery fields are stored as "". If
                                // only the time is missing, "16:00:00" is used. If only the date
                                // is missing, today's date in dd/MM/yy is used.
                                if (getHoraAgendamentoText(CadastroActivity.this).getText().toString().equals("Hora") && getDataAgendamentoText(CadastroActivity.this).getText().toString().equals("Data")) {
                                    getRegistroEntrada(CadastroActivity.this).setHoraPrevisaoEntrega("");
                                    getRegistroEntrada(CadastroActivity.this).setDataPrevisaoEntrega("");
                                    getRegistroEntrada(CadastroActivity.this).setPrevisaoEntrega("");
                                } else {
                                    if (getHoraAgendamentoText(CadastroActivity.this).getText().toString().equals("Hora")) {
                                        getRegistroEntrada(CadastroActivity.this).setHoraPrevisaoEntrega("16:00:00");
                                    } else {
                                        getRegistroEntrada(CadastroActivity.this).setHoraPrevisaoEntrega(getHoraAgendamentoText(CadastroActivity.this).getText().toString());
                                    }
                                    if (getDataAgendamentoText(CadastroActivity.this).getText().toString().equals("Data")) {
                                        getRegistroEntrada(CadastroActivity.this).setDataPrevisaoEntrega(DateUtils.formatDate("dd/MM/yy", dataAtual));
                                    } else {
                                        // The date picker text carries a four-digit year, but the
                                        // parse below expects "dd/MM/yy", so "/20" is cut out. For
                                        // example, "dd/MM/20yy" becomes "dd/MM/yy". Day and month
                                        // never follow a slash with "20", because months stop at
                                        // 12 and the day comes first, so only the year is touched.
                                        getRegistroEntrada(CadastroActivity.this).setDataPrevisaoEntrega(getDataAgendamentoText(CadastroActivity.this).getText().toString().replace("/20", "/"));
                                    }
                                    // The stored time and date are joined as "HH:mm:ss - dd/MM/yy"
                                    // to match this pattern exactly. The result is written back as
                                    // yyyyMMddHHmmss, a 14-digit text that sorts in the same order
                                    // as the dates it holds.
                                    Date dataPrevisao = DateUtils.parseDataHoraPrevisao("HH:mm:ss - dd/MM/yy", getRegistroEntrada(CadastroActivity.this).getHoraPrevisaoEntrega() + " - " + getRegistroEntrada(CadastroActivity.this).getDataPrevisaoEntrega());
                                    getRegistroEntrada(CadastroActivity.this).setPrevisaoEntrega(DateUtils.formatDate("yyyyMMddHHmmss", dataPrevisao));
                                }
                            }
                        }

                        if (getProdutos(CadastroActivity.this) != null) {
                            getRegistroEntrada(CadastroActivity.this).setProdutosSelecionados(getProdutos(CadastroActivity.this));
                            getRegistroEntrada(CadastroActivity.this).setValorEmProdutos(getValorProdutos(CadastroActivity.this));
                            getRegistroEntrada(CadastroActivity.this).setCustoEmProdutos(getCustoProdutos(CadastroActivity.this));
                        }

                        if (getClienteDto(CadastroActivity.this) == null) {
                            getRegistroEntrada(CadastroActivity.this).setPontoReferencia("");
                            getRegistroEntrada(CadastroActivity.this).setEmail("");
                            getRegistroEntrada(CadastroActivity.this).setEndereco("");
                        } else {
                            getRegistroEntrada(CadastroActivity.this).setEmail(getClienteDto(CadastroActivity.this).getEmail());
                            getRegistroEntrada(CadastroActivity.this).setEndereco(getClienteDto(CadastroActivity.this).getEndereco());
                            getRegistroEntrada(CadastroActivity.this).setPontoReferencia(getClienteDto(CadastroActivity.this).getPontoReferencia());
                        }

                        getRegistroEntrada(CadastroActivity.this).setDataOrdenacao(getDataAgendamento(CadastroActivity.this) + getHoraAgendamento(CadastroActivity.this));
                        if (AppSettings.usaFuncionarios) {
                            String funcionarioServico;
                            // A null selection is treated as the placeholder, and the placeholder
                            // is saved as an empty staff name.
                            if (getFuncionariosSpinner(CadastroActivity.this).getSelectedItem() != null) {
                                funcionarioServico = getFuncionariosSpinner(CadastroActivity.this).getSelectedItem().toString();
                            } else {
                                funcionarioServico = "Selecionar funcionário";
                            }
                            if (funcionarioServico.equals("Selecionar funcionário")) {
                                funcionarioServico = "";
                            }
                            // Position 0 of the staff spinner is the "Selecionar funcionário"
                            // placeholder, so spinner position n maps to index n-1 of
                            // AppState.selectedNames. That list must stay in the same order as
                            // AppState.pendingNames, which backs the adapter.
                            if (getFuncionariosSpinner(CadastroActivity.this).getSelectedItemPosition() != 0) {
                                getRegistroEntrada(CadastroActivity.this).setIdFuncionarioServico(AppState.selectedNames.get(getFuncionariosSpinner(CadastroActivity.this).getSelectedItemPosition() - 1));
                            } else {
                                getRegistroEntrada(CadastroActivity.this).setIdFuncionarioServico("");
                            }
                            getRegistroEntrada(CadastroActivity.this).setFuncionarioServico(funcionarioServico);
                        }
                        if (AppSettings.usaAvarias) {
                            getRegistroEntrada(CadastroActivity.this).setAvarias(getAvarias(CadastroActivity.this));
                        }

                        if (AppSettings.usaObservacoes) {
                            getRegistroEntrada(CadastroActivity.this).setObservacoes(getObservacoesInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.usaAnoFabricacao) {
                            getRegistroEntrada(CadastroActivity.this).setAnoFabricacaoModelo(getAnoFabricacaoInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.usaQuilometragem) {
                            getRegistroEntrada(CadastroActivity.this).setQuilometragem(getQuilometragemInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.usaDefeito) {
                            getRegistroEntrada(CadastroActivity.this).setDefeito(getDefeitoInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppState.pendingFlag) {
                            String convenioCliente;
                            // cobrancaSpinner stays null when the agreement section was never
                            // inflated. In that case, as with no selection, the choice is treated
                            // as the placeholder, which is stored as "".
                            if (getConvenioSpinner(CadastroActivity.this) != null && getConvenioSpinner(CadastroActivity.this).getSelectedItem() != null) {
                                convenioCliente = getConvenioSpinner(CadastroActivity.this).getSelectedItem().toString();
                            } else {
                                convenioCliente = "Selecionar convênio";
                            }
                            if (convenioCliente.equals("Selecionar convênio")) {
                                getRegistroEntrada(CadastroActivity.this).setConvenio("");
                            } else {
                                getRegistroEntrada(CadastroActivity.this).setConvenio(convenioCliente);
                            }
                        }

                        // A null services value is replaced before saving, so the record never
                        // carries null services.
                        if (getServicos(CadastroActivity.this) == null) {
                            setServicosVazio(CadastroActivity.this);
                        }

                        getRegistroEntrada(CadastroActivity.this).setServicos(getServicos(CadastroActivity.this));
                        // Costs are recalculated before the service value and cost are read, so
                        // the record gets the updated totals.
                        atualizarCustos(CadastroActivity.this);
                        getRegistroEntrada(CadastroActivity.this).setValorEmServicos(getValorServicos(CadastroActivity.this));
                        getRegistroEntrada(CadastroActivity.this).setCustoEmServicos(getCustoServicos(CadastroActivity.this));

                        if (AppSettings.usaCorModelo) {
                            getRegistroEntrada(CadastroActivity.this).setModelo(getModeloInput(CadastroActivity.this).getText().toString().trim());
                            getRegistroEntrada(CadastroActivity.this).setCor(getColorAdapter(CadastroActivity.this).getNome());
                        }

                        // CPF/CNPJ is saved trimmed, whether or not a name or phone was given.
                        setCpfCnpj(CadastroActivity.this, getCpfLayout(CadastroActivity.this).getEditText().getText().toString().trim());
                        getRegistroEntrada(CadastroActivity.this).setCpfCnpj(getCpfCnpj(CadastroActivity.this));

                        if (!getNomeLayout(CadastroActivity.this).getEditText().getText().toString().isEmpty()) {
                            setNomeCliente(CadastroActivity.this, getNomeLayout(CadastroActivity.this).getEditText().getText().toString().trim());
                        }

                        if (!getCelularLayout(CadastroActivity.this).getEditText().getText().toString().isEmpty()) {

                            setCelularCliente(CadastroActivity.this, getCelularLayout(CadastroActivity.this).getEditText().getText().toString());

                            // The mask characters "(", ")", space and "-" are stripped one by one,
                            // leaving only digits. A full mask "(NN) NNNNN-NNNN" of 15 characters
                            // becomes 11 digits.
                            setCelularCliente(CadastroActivity.this, getCelularCliente(CadastroActivity.this).replace("(", ""));

                            setCelularCliente(CadastroActivity.this, getCelularCliente(CadastroActivity.this).replace(")", ""));

                            setCelularCliente(CadastroActivity.this, getCelularCliente(CadastroActivity.this).replace(" ", ""));

                            setCelularCliente(CadastroActivity.this, getCelularCliente(CadastroActivity.this).replace("-", ""));

                        }

                        // If both name and phone are filled, the services text must not be the
                        // empty placeholder. If only a name is given, it is kept with an empty
                        // phone. With neither, name, phone and CPF are all stored as "".
                        if (!getNomeCliente(CadastroActivity.this).isEmpty() && !getCelularCliente(CadastroActivity.this).isEmpty()) {

                            String servicos = getServicosText(CadastroActivity.this).getText().toString();
                            if (servicos.equals("Nenhum serviço selecionado")) {
                                Toast.makeText(CadastroActivity.this, "Para o envio da mensagem é necessária a seleção de pelo menos um serviço", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Once both a name and a phone are given, the name needs at least 2
                            // characters and the stripped phone at least 10 digits. Otherwise the
                            // entry is aborted before anything is saved.
                            if (getNomeCliente(CadastroActivity.this).length() > 1 && getCelularCliente(CadastroActivity.this).length() >= 10) {
                                getRegistroEntrada(CadastroActivity.this).setNomeCliente(getNomeCliente(CadastroActivity.this));
                                getRegistroEntrada(CadastroActivity.this).setCelularCliente(getCelularCliente(CadastroActivity.this));
                                getRegistroEntrada(CadastroActivity.this).setCpfCnpj(getCpfCnpj(CadastroActivity.this));
                            } else {
                                Toast.makeText(CadastroActivity.this, "Verifique os dados do cliente", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        } else {

                            if (!getNomeCliente(CadastroActivity.this).isEmpty()) {
                                getRegistroEntrada(CadastroActivity.this).setNomeCliente(getNomeCliente(CadastroActivity.this));
                                getRegistroEntrada(CadastroActivity.this).setCelularCliente("");
                                getRegistroEntrada(CadastroActivity.this).setCpfCnpj(getCpfCnpj(CadastroActivity.this));
                            } else {
                                getRegistroEntrada(CadastroActivity.this).setNomeCliente("");
                                getRegistroEntrada(CadastroActivity.this).setCelularCliente("");
                                getRegistroEntrada(CadastroActivity.this).setCpfCnpj("");
                            }
                        }

                        if (hasFotoEntrada(CadastroActivity.this)) {
                            getRegistroEntrada(CadastroActivity.this).setFotoEntrada(true);
                            enviarFotoEntrada(CadastroActivity.this, getRegistroEntrada(CadastroActivity.this).getId(), getRegistroEntrada(CadastroActivity.this).getPlaca(), getFotoCarroBytes(CadastroActivity.this));
                        }

                        getRegistroEntrada(CadastroActivity.this).setFotoEntrada(hasFotoEntrada(CadastroActivity.this));
                        // The counter advances after the id and photo upload paths were built from
                        // the current control number, and before the car photos are saved.
                        incrementarContador(CadastroActivity.this);
                        salvarFotoCarro(CadastroActivity.this, placa);
                        salvarFotosExtras(CadastroActivity.this, placa);
                        // Only one upload path runs per entry. Damage photos that are not yet
                        // saved take precedence, and the car photo alone is sent only when there
                        // are no such pending damage photos.
                        if (temFotosAvarias(CadastroActivity.this) && isFotosSalvas(CadastroActivity.this) == false) {

                            enviarFotosAvarias(CadastroActivity.this);
                        } else if (temFotoCarro(CadastroActivity.this)) {
                            enviarFotoCarro(CadastroActivity.this);
                        }
                    }
                } else {
                    mostrarErroCadastro(CadastroActivity.this);
                    return;
                }
            }
        });
        botaoServicos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no services registered, the user is offered the admin screen instead. The
                // dialog cannot be cancelled, so one of the two buttons must be pressed.
                if (AppState.serviceList == null || AppState.serviceList.isEmpty()) {
                    dialogBuilder = new AlertDialog.Builder(CadastroActivity.this);
                    dialogBuilder.setTitle("Cadastrar serviços");
                    dialogBuilder.setMessage("Para cadastrar os serviços oferecidos por sua oficina (exemplo: troca de óleo, alinhamento, entre outros), acesse 'Admin' -> 'Serviços e preços'.\n\nDeseja acessar essa opção para cadastrar os serviços?");
                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    dialogBuilder.setPositiveButton("Sim", new OpenServicosClickListener(CadastroActivity.this));
                    dialogBuilder.setNegativeButton("Não", new IgnoreDialogClickListener());
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.show();
                } else {
                    // The services screen receives every per-size value, cost and discount, so it
                    // can recompute when the size changes. The access count is sent only when a
                    // stored car was found for the plate.
                    Intent intent = new Intent(CadastroActivity.this, SelecionarServicosActivity.class);
                    intent.putExtra("servicosSelecionados", servicosSelecionados);
                    intent.putExtra("funcionarioPodeEditar", true);
                    intent.putExtra("tamanho", tamanho);
                    intent.putExtra("valorPequeno", valorPequeno);
                    intent.putExtra("valorIntermediario", valorIntermediario);
                    intent.putExtra("valorGrande", valorGrande);
                    intent.putExtra("valorPickup", valorPickup);
                    intent.putExtra("valorMoto", valorMoto);
                    intent.putExtra("custoPequeno", custoPequeno);
                    intent.putExtra("custoIntermediario", custoIntermediario);
                    intent.putExtra("custoGrande", custoGrande);
                    intent.putExtra("custoPickup", custoPickup);
                    intent.putExtra("custoMoto", custoMoto);
                    intent.putExtra("valorPequenoDesconto", valorPequenoDesconto);
                    intent.putExtra("valorIntermediarioDesconto", valorIntermediarioDesconto);
                    intent.putExtra("valorGrandeDesconto", valorGrandeDesconto);
                    intent.putExtra("valorPickupDesconto", valorPickupDesconto);
                    intent.putExtra("valorMotoDesconto", valorMotoDesconto);
                    intent.putExtra("servicoEmPromocao", emPromocao);
                    if (carroEncontrado != null) {
                        intent.putExtra("numeroAcessosPromocao", carroEncontrado.getNumeroAcessos());
                    }
                    // Service selection results come back under request code 111.
                    startActivityForResult(intent, 111);
                }
            }
        });
        placaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i1, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i1, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = placaInput.getText().toString();
                String placa = normalizePlaca(CadastroActivity.this, input);
                // The stored-car lookup runs only when the normalized plate is exactly 8
                // characters. Any other length goes to the reset branch below.
                if (placa.length() == 8) {
                    carrosRef.o(placa).b(new o_2() {
                        @Override
                        public void c(z5.a_2 snapshot) {
                            carroEncontrado = snapshot.c(CarRecord.class);

                            // A missing record for the plate is treated as a new client.
                            if (carroEncontrado == null) {
                                if (PromotionConfig.ativa) {
                                    Toast.makeText(CadastroActivity.this, "Cliente novo. Informe a ele sobre a promoção", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(CadastroActivity.this, "Cliente novo", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (PromotionConfig.ativa) {
                                    Toast.makeText(CadastroActivity.this, "Informe ao cliente sobre a promoção", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(CadastroActivity.this, "Quantidade de acessos: " + carroEncontrado.getTotalAcessos(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            if (carroEncontrado != null) {
                                tamanho = carroEncontrado.getTamanho();
                                selecionarTamanho(tamanho);
                                // Client fields are filled only when the stored car has a
                                // non-empty name or phone, so an empty stored record does not wipe
                                // what was already typed.
                                if ((carroEncontrado.getNomeCliente() != null && !carroEncontrado.getNomeCliente().equals("")) || (carroEncontrado.getCelularCliente() != null && !carroEncontrado.getCelularCliente().equals(""))) {
                                    if (carroEncontrado.getNomeCliente() != null && !carroEncontrado.getNomeCliente().equals("")) {
                                        nomeLayout.getEditText().setText(carroEncontrado.getNomeCliente());
                                    }
                                    if (carroEncontrado.getCelularCliente() != null && !carroEncontrado.getCelularCliente().equals("")) {
                                        celularLayout.getEditText().setText(carroEncontrado.getCelularCliente());
                                    }
                                    cpfLayout.getEditText().setText(carroEncontrado.getCpfCnpj());
                                    // After autofill, a user of type "funcionario" gets the CPF
                                    // field hidden, but it still holds the stored value and is
                                    // saved on submit.
                                    if (AppState.tipoUsuario.equals("funcionario")) {
                                        cpfLayout.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if (AppSettings.usaCorModelo && carroEncontrado.getModelo() != null && carroEncontrado.getCor() != null) {
                                    modeloInput.setText(carroEncontrado.getModelo());
                                    if (carroEncontrado.getCor() == null) {
                                        carroEncontrado.setCor("Sem cor");
                                    }
                                    corSpinner.setSelection(selectCorIndex(carroEncontrado.getCor()));

                                }
                                if (AppSettings.usaAnoFabricacao) {
                                    anoFabricacaoInput.setText(carroEncontrado.getAnoFabricacaoModelo());
                                }
                                if (PromotionConfig.ativa) {
                                    // faltando is the number of visits still needed. For example,
                                    // with 10 needed: 7 visits shows "Faltam 3", 9 visits shows
                                    // the "Falta 01" message, and 10 or more shows that the
                                    // promotion was reached.
                                    int faltando = PromotionConfig.acessosNecessarios - carroEncontrado.getNumeroAcessos();
                                    if (carroEncontrado.getNumeroAcessos() >= PromotionConfig.acessosNecessarios) {
                                        Toast.makeText(CadastroActivity.this, "Promoção alcançada!", Toast.LENGTH_SHORT).show();
                                        Toast.makeText(CadastroActivity.this, "O serviço " + PromotionConfig.servicoGratuito + " será gratuito quando selecionado", Toast.LENGTH_LONG).show();
                                    } else if (carroEncontrado.getNumeroAcessos() + 1 == PromotionConfig.acessosNecessarios) {
                                        Toast.makeText(CadastroActivity.this, "Falta 01 serviço " + PromotionConfig.tipoServico + " para ganhar o(a) " + PromotionConfig.servicoGratuito, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(CadastroActivity.this, "Faltam " + faltando + " serviços do tipo " + PromotionConfig.tipoServico + " para ganhar a promoção", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            placaInput.requestFocus();
                            try {
                                View currentFocus = getCurrentFocus();
                                if (currentFocus != null) {
                                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                            .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                                }
                            } catch (Exception e1) {
                                // falha ao esconder o teclado não interrompe o cadastro
                            }
                            // With payments enabled, each found plate also triggers a lookup of
                            // "pagamentoPendente" filtered by that plate.
                            if (AppSettings.usaPagamento) {
                                l_2 query = AppSettings.getRootRef().o(DatabasePaths.estabelecimentoId).o("pagamentoPendente");
                                OpenPaymentCheckListener paymentCheckListener = new OpenPaymentCheckListener(CadastroActivity.this);
                                query.i("placa").f(placa).b(paymentCheckListener);
                            }
                        }

                        @Override
                        public void e(z5.b_2 error) {
                        }
                    });
                } else {
                    // When the plate is no longer 8 characters after a car was found, the form
                    // goes back to a blank state. The size returns to "Pequeno", the services and
                    // per-size totals are cleared, the client, model and colour fields are
                    // cleared, and promotion discounts are zeroed.
                    if (carroEncontrado != null) {
                        selecionarTamanho("Pequeno");
                        if (servicosSelecionados != null) {
                            servicosSelecionados = "";
                            selectedServicesText.setText("Nenhum serviço selecionado");
                            valorServicosText.setText("0,00");
                            valorServicos = 0;
                            custoServicos = 0;
                            valorPequeno = 0;
                            valorIntermediario = 0;
                            valorGrande = 0;
                            valorPickup = 0;
                            valorMoto = 0;
                        }
                        if (AppSettings.usaCorModelo) {
                            modeloInput.setText("");
                            corSpinner.setSelection(0);
                        }
                        nomeLayout.getEditText().setText("");
                        celularLayout.getEditText().setText("");
                        cpfLayout.getEditText().setText("");
                        if (carroEncontrado != null) {
                            // A blank record with "Sem cor" replaces the found car instead of
                            // null. carroEncontrado therefore stays non-null, and this reset runs
                            // again on every later edit that does not leave exactly 8 characters.
                            carroEncontrado = new CarRecord();
                            carroEncontrado.setCor("Sem cor");
                        }
                        emPromocao = false;
                        valorPequenoDesconto = 0;
                        valorIntermediarioDesconto = 0;
                        valorGrandeDesconto = 0;
                        valorPickupDesconto = 0;
                        valorMotoDesconto = 0;
                    }
                }
            }
        });

    }

}
