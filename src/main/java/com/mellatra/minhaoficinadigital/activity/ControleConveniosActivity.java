/*
 * Lists the agreements stored under the establishment's "convenios" node, filters them by name
 * prefix and lets the user pick one to see its contact data and a live total of its charges under
 * "cobrancaConvenios". From the selection the user can pay everything, pay car by car in another
 * screen, or build a report, and an administrator can request a report of all open payments.
 * onCreate builds the database references and wires every widget, onStart attaches the listeners
 * and onStop detaches them. Most results come back through listener classes in app.listeners,
 * which read and write this activity's state through its public fields and static accessors.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.format.DateUtils;
import app.format.PromotionConfig;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.Locale;

import app.settings.AppSettings;

import app.listeners.ConveniosTotalCallback;
import app.listeners.ConvenioReportCallback;
import app.listeners.ConvenioPaymentListener;
import app.listeners.ConveniosToggleTrueListener;
import app.listeners.ConveniosToggleFalseListener;
import app.listeners.ConvenioReportListener;

import adapter.ConvenioAdapter;

import app.repository.CarroRepository;

import app.carro.dto.CarroDTO;

import app.model.CarRecord;
import app.model.Agreement;

import app.config.DatabasePaths;
import app.config.ReportExporter;
import app.config.ReceiptPrinter;
import app.config.PermissionUtils;
import app.config.AppState;
import app.config.AppUtils;
import app.config.FileExport;

import app.data.DataManager;

public class ControleConveniosActivity extends AppCompatActivity {
	private Toolbar toolbar;

	public TextView tvNomeConvenio;
	public TextView tvNomeContato;
	public TextView tvTelefone;
	public TextView tvValor;
	public TextView tvDataCriacao;

	public Button btEfetuarPagamento;
	public Button btPagamentoPorCarro;
	public Button btLimparPagamento;
	public Button btRelatorio;

	private ListView lvCobrancaConvenios;

	public RadioGroup rgFormaPgto;
	private RadioButton rbEmEspecie;
	private RadioButton rbCartaoDebito;
	private RadioButton rbCartaoCredito;
	private RadioButton rbPix;

	public EditText etProcurarConvenio;

	private Spinner spOpcoesPagamento;
	private ArrayList<String> opcoesPagamento;

	/**
	 * Starts true, so on API levels outside 23 to 32, where no check is made, the open-payments
	 * report runs without asking.
	 */
	private boolean permissaoConcedida = true;

	private ConvenioAdapter listAdapter;

	/**
	 * These references are built in onCreate, after the establishment id is loaded if it was
	 * missing.
	 */
	private DatabaseReference conveniosQuery;
	/**
	 * Whole "cobrancaConvenios" node of the establishment, read by the open-payments report
	 * ordered by "convenio".
	 */
	private DatabaseReference cobrancaConveniosQuery;
	/**
	 * Built in consultarCobrancas for the selected agreement and kept so onStop can detach
	 * cobrancaListener from it.
	 */
	private DatabaseReference cobrancaQuery;
	/**
	 * Charges node of the currently selected agreement; rebuilt on each list click and paired with
	 * totalCallback.
	 */
	private DatabaseReference selectedCobrancaQuery;

	/**
	 * Fills convenios, the list shared with listAdapter; attached both unfiltered in onStart and
	 * filtered by the search box.
	 */
	private ValueEventListener conveniosListener;

	private ArrayList<Agreement> convenios;

	/**
	 * Each of these three is null until its feature is first used, and onStop checks that before
	 * detaching.
	 */
	private ConvenioReportCallback cobrancaListener;
	private ConveniosTotalCallback totalCallback;
	private ConvenioReportListener convenioQueryListener;

	/**
	 * Null until a list item is clicked; the payment, report and per-car buttons stay usable only
	 * after that click enables them.
	 */
	public Agreement convenioSelecionado;

	/**
	 * Payment label sent on: set by the radio buttons, reset to "Dinheiro" on each selection, or
	 * taken from the spinner when extra options are on.
	 */
	public String formaPagamento = "Dinheiro";

	/**
	 * Written and read by the listener classes through setValorTotal and getValorTotal; also
	 * captured by showSegundaViaDialog.
	 */
	public double valorTotal;

	/**
	 * Counted by outside listeners through the static helpers; together with the text of tvValor
	 * it decides whether the action buttons have anything to act on.
	 */
	public int quantidadePendentes;

	public CarroRepository carroRepository;

	private AlertDialog.Builder dialogBuilder;

	public Locale localePtBr = new Locale("pt","BR");

	private DataManager dataManager;

	/**
	 * Filled by the listener classes through setRegistros; not read by this class itself.
	 */
	public ArrayList<CarroDTO> registros;

	public StringBuilder relatorioBuilder;

	/**
	 * Asked for only on API levels 23 to 32, both here in onCreate and before the open-payments
	 * report.
	 */
	private String[] permissoesArmazenamento = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_controle_convenios);

		toolbar = findViewById(R.id.toolbar_controle_convenios);

		tvNomeConvenio = findViewById(R.id.tv_nome_convenio_controle);
		tvNomeContato = findViewById(R.id.tv_nome_contato_convenio_controle);
		tvTelefone = findViewById(R.id.tv_telefone_convenio_controle);
		tvValor = findViewById(R.id.tv_valor_convenio_controle);
		tvDataCriacao = findViewById(R.id.tv_data_criacao_convenio_controle);

		btEfetuarPagamento = findViewById(R.id.bt_efetuar_pagamento_convenio);
		btPagamentoPorCarro = findViewById(R.id.bt_efetuar_pagamento_convenio_por_carro);
		btLimparPagamento = findViewById(R.id.bt_limpar_pagamento_convenio);
		btRelatorio = findViewById(R.id.bt_relatorio_convenio_controle);

		lvCobrancaConvenios = findViewById(R.id.lv_cobranca_convenios);

		rgFormaPgto = findViewById(R.id.rg_forma_pgto_convenio);
		rbEmEspecie = findViewById(R.id.rb_em_especie_convenio);
		rbCartaoDebito = findViewById(R.id.rb_cartao_debito_convenio);
		rbCartaoCredito = findViewById(R.id.rb_cartao_credito_convenio);
		rbPix = findViewById(R.id.rb_pix_convenio);

		etProcurarConvenio = findViewById(R.id.et_procurar_convenio);

		spOpcoesPagamento = findViewById(R.id.sp_opcoes_pagamento);

		toolbar.setTitle("Controle de convênios");
		toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
		setSupportActionBar(toolbar);

		// Runtime check only on API levels 23 through 32; the result is ignored here and read
		// again when the report menu item is chosen.
		if(Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33) {
			PermissionUtils.checkPermissions(permissoesArmazenamento, this);
		}

		// The references below chain child(establishmentId), so the id is loaded first when it is
		// null or empty.
		if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
			AppUtils.loadEstablishmentId(getApplicationContext());
		}
		conveniosQuery = AppSettings.getDatabase()
				.child(DatabasePaths.establishmentId)
				.child("convenios");
		cobrancaConveniosQuery = AppSettings.getDatabase()
				.child(DatabasePaths.establishmentId)
				.child("cobrancaConvenios");

		dataManager = new DataManager();

		convenios = new ArrayList<>();

		// Each snapshot clears and refills the shared list, so the adapter always shows exactly
		// the latest result set, including an empty one. listAdapter is assigned a few lines
		// later, which is fine because the listener is only attached in onStart or in the search
		// watcher, after onCreate ends.
		conveniosListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				convenios.clear();

				for (DataSnapshot c : dataSnapshot.getChildren()) {
					Agreement convenio = c.getValue(Agreement.class);
					convenios.add(convenio);
				}

				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		};

		listAdapter = new ConvenioAdapter(this, convenios);
		lvCobrancaConvenios.setAdapter(listAdapter);
		lvCobrancaConvenios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// One totalCallback object is reused for every selection: it is detached from the
				// previous agreement's charges node before selectedCobrancaQuery is rebuilt for
				// "cobrancaConvenios/<name>" and reattached, so only the chosen agreement updates
				// the total.
				convenioSelecionado = (Agreement) lvCobrancaConvenios.getItemAtPosition(i);

				if (totalCallback != null) selectedCobrancaQuery.removeEventListener(totalCallback);

				if (totalCallback == null) totalCallback = new ConveniosTotalCallback(ControleConveniosActivity.this);
				selectedCobrancaQuery = AppSettings.getDatabase()
						.child(DatabasePaths.establishmentId)
						.child("cobrancaConvenios")
						.child(convenioSelecionado.getNome());
				selectedCobrancaQuery.addValueEventListener(totalCallback);

				// A new selection always restarts on cash, keeping the radio button and
				// formaPagamento in step.
				rbEmEspecie.setChecked(true);
				formaPagamento = "Dinheiro";

				tvNomeConvenio.setText(convenioSelecionado.getNome());
				tvNomeContato.setText(convenioSelecionado.getNomeContato());
				tvDataCriacao.setText(DateUtils.formatarData("dd/MM/yyyy", convenioSelecionado.getDataInicio()));
				tvTelefone.setText(convenioSelecionado.getTelefoneContato());

				// All four buttons come on together with a selection and go off together in
				// btLimparPagamento.
				btEfetuarPagamento.setEnabled(true);
				btPagamentoPorCarro.setEnabled(true);
				btLimparPagamento.setEnabled(true);
				btRelatorio.setEnabled(true);

				// With extra payment options on, a spinner of 12 labels replaces the radio group;
				// the list is rebuilt on every click, and items added after the adapter is built
				// still show because the adapter holds that same list.
				if(AppSettings.formasPagamentoExtrasAtivo){
					spOpcoesPagamento.setVisibility(View.VISIBLE);
					rgFormaPgto.setVisibility(View.INVISIBLE);

					opcoesPagamento = new ArrayList<>();

					ArrayAdapter arrayAdapter = new ArrayAdapter<>(ControleConveniosActivity.this, android.R.layout.simple_spinner_item, opcoesPagamento);
					arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					opcoesPagamento.add("Em espécie");
					opcoesPagamento.add("Débito");
					opcoesPagamento.add("Crédito");
					opcoesPagamento.add("Em espécie + Crédito");
					opcoesPagamento.add("Transferência");
					opcoesPagamento.add("PIX");
					opcoesPagamento.add("Boleto");
					opcoesPagamento.add("Cheque");
					opcoesPagamento.add("PicPay");
					opcoesPagamento.add("Mercado Pago");
					opcoesPagamento.add("Ticket Log");
					opcoesPagamento.add("Outras opções de pagamento");

					spOpcoesPagamento.setAdapter(arrayAdapter);
				}else {
					spOpcoesPagamento.setVisibility(View.INVISIBLE);
					rgFormaPgto.setVisibility(View.VISIBLE);
				}
			}
		});

		btRelatorio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// There is no data when the total reads "R$ 0,00" with no pending cars, or when it
				// reads "R$", the text btLimparPagamento leaves after a reset. The report path
				// passes false for relatorioIndividual, which gives the XLS/PDF wording in the
				// dialog.
				if((tvValor.getText().toString().equals("R$ 0,00") &
						quantidadePendentes == 0) || tvValor.getText().toString().equals("R$")) {
					Toast.makeText(ControleConveniosActivity.this, "Não há dados para gerar relatório", Toast.LENGTH_LONG).show();
				} else {
					showSalvarRelatorioDialog(ControleConveniosActivity.this, false);
				}

			}
		});

		btEfetuarPagamento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same empty test as the report button without the "R$" case; passing true makes
				// the dialog ask about saving the file as part of the payment.
				if((tvValor.getText().toString().equals("R$ 0,00") &
						quantidadePendentes == 0)) {
					Toast.makeText(ControleConveniosActivity.this, "Não há veículos pendentes para pagamento", Toast.LENGTH_LONG).show();
				} else {
					showSalvarRelatorioDialog(ControleConveniosActivity.this, true);
				}
			}
		});

		btPagamentoPorCarro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hands the agreement name and payment label to PagamentoConvenioPorCarroActivity
				// as extras "nomeConvenio" and "formaPagamento". The spinner's "Em espécie" is
				// turned into "Dinheiro", so both input modes send the same label for cash, for
				// example choosing "Em espécie" sends "Dinheiro" and choosing "PIX" sends "PIX".
				if((tvValor.getText().toString().equals("R$ 0,00") &
						quantidadePendentes == 0)) {
					Toast.makeText(ControleConveniosActivity.this, "Não há veículos pendentes para pagamento", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(ControleConveniosActivity.this, PagamentoConvenioPorCarroActivity.class);
					intent.putExtra("nomeConvenio", convenioSelecionado.getNome());
					if(AppSettings.formasPagamentoExtrasAtivo){
						formaPagamento = spOpcoesPagamento.getSelectedItem().toString();

						if(formaPagamento.equals("Em espécie")){
							formaPagamento = "Dinheiro";
						}
					}
					intent.putExtra("formaPagamento", formaPagamento);
					startActivity(intent);
				}
			}
		});

		btLimparPagamento.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Restores the placeholder texts and disables the buttons; convenioSelecionado and
				// the live total listener are left as they are until another item is picked.
				tvNomeConvenio.setText("Nome convênio");
				tvNomeContato.setText("Contato");
				tvTelefone.setText("Celular");
				tvValor.setText("R$");
				tvDataCriacao.setText("");

				btEfetuarPagamento.setEnabled(false);
				btPagamentoPorCarro.setEnabled(false);
				btLimparPagamento.setEnabled(false);
				btRelatorio.setEnabled(false);

				rgFormaPgto.setVisibility(View.INVISIBLE);
				spOpcoesPagamento.setVisibility(View.INVISIBLE);
			}
		});

		// Each radio button sets its own payment label: "Dinheiro", "Débito", "Crédito" or "PIX".
		rbEmEspecie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				formaPagamento = "Dinheiro";
			}
		});

		rbCartaoDebito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				formaPagamento = "Débito";
			}
		});

		rbCartaoCredito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				formaPagamento = "Crédito";
			}
		});

		rbPix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				formaPagamento = "PIX";
			}
		});

		etProcurarConvenio.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The listener is detached and reattached to a query ordered by "nome" and bounded
				// from the typed text upward, so its next onDataChange replaces the list with only
				// the matches; an empty box therefore lists every agreement again.
				String str = etProcurarConvenio.getText().toString();

				// Prefix search: names starting with the typed text
				conveniosQuery.removeEventListener(conveniosListener);
				conveniosQuery
						.orderByChild("nome")
						.startAt(str)
						.endAt(str + "\uf8ff")
						.addValueEventListener(conveniosListener);
			}
		});

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every preparation, so item 200 appears only while
		// AppState.tipoUsuario is "administrador".
		menu.clear();
		if(AppState.tipoUsuario.equals("administrador")){
			menu.add(Menu.NONE, 200, Menu.NONE, "Relatório de pagamentos em aberto");
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case 200:
				// On API levels 23 to 32 the permission result decides whether the report runs;
				// elsewhere permissaoConcedida keeps its last value.
				if(Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33) {
					permissaoConcedida = PermissionUtils.checkPermissions(permissoesArmazenamento, this);
				}
				if(permissaoConcedida) {
					// A fresh ConvenioReportListener replaces any earlier one, so repeated menu
					// taps never leave two listeners on the node.
					if(convenioQueryListener != null) cobrancaConveniosQuery.removeEventListener(convenioQueryListener);
					convenioQueryListener = new ConvenioReportListener(ControleConveniosActivity.this);
					cobrancaConveniosQuery.orderByChild("convenio").addValueEventListener(convenioQueryListener);
				}
				return true;

			default:
				// Any other item id, such as the toolbar arrow, has already been passed to super
				// and is reported as not handled.
				return false;
		}
	}

	/**
	 * Shared by the report and full-payment buttons: relatorioIndividual true marks the payment
	 * path, false the report path. Only the message text depends on it here; both answers pass the
	 * flag on to the toggle listeners, which decide what follows.
	 */
	public static void showSalvarRelatorioDialog(ControleConveniosActivity activity, boolean relatorioIndividual) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		if(relatorioIndividual){
			builder.setTitle("Salvar o relatório");
			builder.setMessage("Salvar o relatório em um arquivo ao efetuar o pagamento?");
		} else {
			builder.setTitle("Relatório em arquivo");
			if (AppSettings.gerarPdf) {
				builder.setMessage("Salvar o relatório em arquivos XLS e PDF?");
			} else {
				builder.setMessage("Salvar o relatório em um arquivo XLS?");
			}
		}

		builder.setIcon(android.R.drawable.ic_dialog_info);

		builder.setPositiveButton("Sim", new ConveniosToggleTrueListener(activity, relatorioIndividual));

		builder.setNegativeButton("Não", new ConveniosToggleFalseListener(activity, relatorioIndividual));

		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * "Sim" hands the payment to ConvenioPaymentListener; "Não" and cancelling just close the
	 * dialog.
	 */
	public static void showConfirmarPagamentoDialog(ControleConveniosActivity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle("Pagamento");
		dialogBuilder.setMessage("Confirma a realização do pagamento?");
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);

		dialogBuilder.setPositiveButton("Sim", new ConvenioPaymentListener(activity));

		dialogBuilder.setNegativeButton("Não", new CancelClickListener());

		dialogBuilder.setCancelable(true);
		dialogBuilder.show();
	}

	/**
	 * Needs convenioSelecionado to be set. It reads the agreement's charges once, ordered by
	 * "dataOrdenacao", and stores both the listener and the query on the activity so onStop can
	 * detach them if the read has not finished.
	 */
	public static void consultarCobrancas(ControleConveniosActivity activity, boolean relatorioIndividual, boolean salvarRelatorio) {
		activity.cobrancaListener = new ConvenioReportCallback(activity, salvarRelatorio, relatorioIndividual);
		activity.cobrancaQuery = AppSettings.getDatabase()
				.child(DatabasePaths.establishmentId)
				.child("cobrancaConvenios")
				.child(activity.convenioSelecionado.getNome());
		activity.cobrancaQuery.orderByChild("dataOrdenacao").addListenerForSingleValueEvent(activity.cobrancaListener);
	}

	/**
	 * These static accessors give the listener classes access to this activity's fields; each
	 * setter returns the value it stored.
	 */
	public static TextView getTvValor(ControleConveniosActivity controleConveniosActivity){
		return controleConveniosActivity.tvValor;
	}

	public static int getQuantidadePendentes(ControleConveniosActivity controleConveniosActivity){
		return controleConveniosActivity.quantidadePendentes;
	}

	public static void zerarQuantidadePendentes(ControleConveniosActivity controleConveniosActivity){
		controleConveniosActivity.quantidadePendentes = 0;
	}

	// Returns the count before incrementing
	public static int incrementarQuantidadePendentes(ControleConveniosActivity controleConveniosActivity){
		return controleConveniosActivity.quantidadePendentes++;
	}

	public static Agreement getConvenioSelecionado(ControleConveniosActivity controleConveniosActivity){
		return controleConveniosActivity.convenioSelecionado;
	}

	public static double getValorTotal(ControleConveniosActivity controleConveniosActivity){
		return controleConveniosActivity.valorTotal;
	}

	public static double setValorTotal(ControleConveniosActivity controleConveniosActivity, double valorTotal){
		controleConveniosActivity.valorTotal = valorTotal;
		return valorTotal;
	}

	public static Locale getLocale(ControleConveniosActivity controleConveniosActivity){
		return controleConveniosActivity.localePtBr;
	}

	public static DataManager getDataManager(ControleConveniosActivity controleConveniosActivity){
		return controleConveniosActivity.dataManager;
	}

	public static DatabaseReference getConveniosQuery(ControleConveniosActivity controleConveniosActivity){
		return controleConveniosActivity.conveniosQuery;
	}

	public static ValueEventListener getConveniosListener(ControleConveniosActivity controleConveniosActivity){
		return controleConveniosActivity.conveniosListener;
	}

	public static ArrayList<CarroDTO> getRegistros(ControleConveniosActivity controleConveniosActivity){
		return controleConveniosActivity.registros;
	}

	public static ArrayList<CarroDTO> setRegistros(ControleConveniosActivity controleConveniosActivity, ArrayList<CarroDTO> registros){
		controleConveniosActivity.registros = registros;
		return registros;
	}

	public static StringBuilder getRelatorioBuilder(ControleConveniosActivity controleConveniosActivity){
		return controleConveniosActivity.relatorioBuilder;
	}

	public static StringBuilder setRelatorioBuilder(ControleConveniosActivity controleConveniosActivity, StringBuilder relatorioBuilder){
		controleConveniosActivity.relatorioBuilder = relatorioBuilder;
		return relatorioBuilder;
	}

	/**
	 * Lets listener classes show finished report text in the print dialog.
	 */
	public static void mostrarRelatorio(ControleConveniosActivity controleConveniosActivity, String valor){
		controleConveniosActivity.showRelatorioDialog(valor);
	}

	/**
	 * Writes only the header row (row 0) of the sheet; col advances once per header, so every
	 * optional column shifts the ones after it. With every flag off there are 13 headers, from
	 * PLACA at 0 to FUNC SAÍDA at 12; with all flags on there are 21, with PRODUTOS at 2,
	 * OBSERVAÇÕES at 11, FUNC SERVIÇO at 15 and FIM SERVIÇO at 20.
	 */
	public static void exportarRelatorio(ControleConveniosActivity conveniosActivity, ReportExporter exporter) {
		int col = 0;
		exporter.writeStyledCell(col,0,"PLACA");
		col++;
		exporter.writeStyledCell(col,0,"SERVIÇO(S)");
		col++;
		if(AppState.usarProdutos){
			exporter.writeStyledCell(col,0,"PRODUTOS");
			col++;
		}
		exporter.writeStyledCell(col,0,"DATA ENTRADA");
		col++;
		exporter.writeStyledCell(col,0,"HORA ENTRADA");
		col++;
		exporter.writeStyledCell(col,0,"DATA SAÍDA");
		col++;
		exporter.writeStyledCell(col,0,"HORA SAÍDA");
		col++;
		exporter.writeStyledCell(col,0,"PERMANÊNCIA");
		col++;
		exporter.writeStyledCell(col,0,"CANCELADO");
		col++;
		exporter.writeStyledCell(col,0,"TOTAL");
		col++;
		exporter.writeStyledCell(col,0,"DESCONTO");
		col++;
		if(AppSettings.exibirObservacoes) {
			exporter.writeStyledCell(col, 0, "OBSERVAÇÕES");
			col++;
		}
		exporter.writeStyledCell(col,0,"AGENDADO");
		col++;
		exporter.writeStyledCell(col,0,"FUNC ENTRADA");
		col++;
		exporter.writeStyledCell(col,0,"FUNC SAÍDA");
		col++;
		// The four branches differ only in whether FUNC SERVIÇO comes first; in each, MODELO, COR
		// and TAMANHO precede the service times. col is not advanced after FIM SERVIÇO because it
		// is the last header.
		if(AppSettings.showServiceEmployee){
			exporter.writeStyledCell(col,0,"FUNC SERVIÇO");
			col++;
			if(AppSettings.showModel) {
				exporter.writeStyledCell(col,0,"MODELO");
				col++;
				exporter.writeStyledCell(col,0,"COR");
				col++;
				exporter.writeStyledCell(col,0,"TAMANHO");
				col++;
				if(AppSettings.exibirTempoServico) {
					exporter.writeStyledCell(col, 0, "INÍCIO SERVIÇO");
					col++;
					exporter.writeStyledCell(col, 0, "FIM SERVIÇO");
				}
			}else{
				if(AppSettings.exibirTempoServico) {
					exporter.writeStyledCell(col,0,"INÍCIO SERVIÇO");
					col++;
					exporter.writeStyledCell(col,0,"FIM SERVIÇO");
				}
			}
		} else {
			if(AppSettings.showModel) {
				exporter.writeStyledCell(col,0,"MODELO");
				col++;
				exporter.writeStyledCell(col,0,"COR");
				col++;
				exporter.writeStyledCell(col,0,"TAMANHO");
				col++;
				if(AppSettings.exibirTempoServico) {
					exporter.writeStyledCell(col, 0, "INÍCIO SERVIÇO");
					col++;
					exporter.writeStyledCell(col, 0, "FIM SERVIÇO");
				}
			}else{
				if(AppSettings.exibirTempoServico) {
					exporter.writeStyledCell(col,0,"INÍCIO SERVIÇO");
					col++;
					exporter.writeStyledCell(col,0,"FIM SERVIÇO");
				}
			}
		}
	}

	public final void showRelatorioDialog(String valor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Relatório do convênio");
		builder.setMessage(valor);
		builder.setIcon(android.R.drawable.ic_dialog_info);

		builder.setPositiveButton("Imprimir", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Printing happens only when the printer setting is on; FileExport is prepared
				// first if it is not ready, and any exception is only logged, leaving the dialog
				// closed with nothing printed.
				if(AppSettings.printerEnabled) {
					try {
						if (!FileExport.isReady()) {
							FileExport.prepare();
						}
						Toast.makeText(ControleConveniosActivity.this, "Imprimindo relatório...", Toast.LENGTH_SHORT).show();
						ReceiptPrinter.printText(valor);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		builder.setNegativeButton("Cancelar", new CancelClickListener());

		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Both answers close the activity. The second copy uses the selected convênio as it is when the
	 * button is clicked and the valorTotal that was paid, as it is when the dialog opens.
	 */
	public final void showSegundaViaDialog(final String formasPgto, final String total, final String desconto) {
		final double valorPago = valorTotal;
		// Stored in a field, not a local, and rebuilt on every call.
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Imprimir 2ª via");
		dialogBuilder.setMessage("Deseja imprimir a 2ª do comprovante de pagamento?");
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dialogBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(ControleConveniosActivity.this, "Imprimindo 2ª via...", Toast.LENGTH_SHORT).show();
				// Prints using convenioSelecionado as it is at click time, then closes the
				// activity as the "Não" branch also does.
				ReceiptPrinter.printPaymentReceipt(convenioSelecionado, valorPago, formasPgto, total, desconto);
				finish();
			}
		});

		dialogBuilder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialogBuilder.show();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The unfiltered list listener is attached on every start, so returning to the screen
		// shows all agreements even if a search filter was active before. totalCallback is
		// non-null only after a selection, when selectedCobrancaQuery is also set.
		conveniosQuery.addValueEventListener(conveniosListener);
		if(totalCallback != null) selectedCobrancaQuery.addValueEventListener(totalCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Each listener is detached only if it was created, since its query reference is set at
		// the same time.
		conveniosQuery.removeEventListener(conveniosListener);
		if(totalCallback != null) selectedCobrancaQuery.removeEventListener(totalCallback);
		if(cobrancaListener != null) cobrancaQuery.removeEventListener(cobrancaListener);
		if(convenioQueryListener != null) cobrancaConveniosQuery.removeEventListener(convenioQueryListener);
	}

	/**
	 * Copies a CarroDTO into a CarRecord for the report and payment flow. The entry time is parsed
	 * from the DTO's entry date string, the id comes from getNumero, and optional fields (service
	 * employee, notes, agreement, model and color, service times) are copied only while their
	 * setting is on. Product data is copied only when a product list exists, otherwise the record
	 * keeps its defaults.
	 */
	public final CarRecord converterParaDto(CarroDTO carro) {
		CarRecord veiculo = new CarRecord();

		veiculo.setPlaca(carro.getPlaca());
		veiculo.setNoEstacionamento(carro.getNoEstacionamento());
		veiculo.setTotalAcessos(carro.getTotalAcessos());
		veiculo.setNumeroAcessos(carro.getNumeroAcessos());
		veiculo.setTamanho(carro.getTamanho());
		veiculo.setFuncionarioEntrada(carro.getFuncionarioEntrada());
		veiculo.setFuncionarioSaida(carro.getFuncionarioSaida());
		veiculo.setValorKmPercorridos(carro.getValorKmPercorridos());
		veiculo.setKmPercorridos(carro.getKmPercorridos());
		veiculo.setValorHorasTrabalhadas(carro.getValorHorasTrabalhadas());
		veiculo.setHorasTrabalhadas(carro.getHorasTrabalhadas());
		veiculo.setEmail(carro.getEmail());
		veiculo.setEndereco(carro.getEndereco());
		veiculo.setPontoReferencia(carro.getPontoReferencia());
		veiculo.setStatus(carro.getStatus());
		if(AppSettings.showServiceEmployee) veiculo.setFuncionarioServico(carro.getFuncionarioServico());
		if(AppSettings.exibirObservacoes) veiculo.setObservacoes(carro.getObservacoes());
		if(AppState.agreementsEnabled) veiculo.setConvenio(carro.getConvenio());

		veiculo.setId(carro.getNumero());

		veiculo.setNomeCliente(carro.getNomeCliente());
		veiculo.setCelularCliente(carro.getCelularCliente());
		veiculo.setCpfCnpj(carro.getCpfCnpj());

		veiculo.setHoraEntrada(DateUtils.parseDate(carro.getDataEntrada()));
		veiculo.setFormaPagamento(carro.getFormaPagamento());
		veiculo.setValorEmServicos(carro.getValorEmServicos());

		veiculo.setCustoEmServicos(carro.getCustoEmServicos());

		veiculo.setServicos(carro.getServicos());

		veiculo.setDataOrdenacao(carro.getDataOrdenacao());
		veiculo.setDataSaida(carro.getDataSaida());
		if(carro.getProdutosSelecionados() != null){
			veiculo.setProdutosSelecionados(carro.getProdutosSelecionados());
			veiculo.setValorEmProdutos(carro.getValorEmProdutos());
			veiculo.setCustoEmProdutos(carro.getCustoEmProdutos());
		}
		veiculo.setValorRecebido(carro.getValorRecebido());

		// The access count is reset to 0 only when it is above PromotionConfig.minAccesses and the
		// services include the promotion reward; a count equal to the threshold is kept.
		if(veiculo.getNumeroAcessos() > PromotionConfig.minAccesses) {
			if(carro.getServicos().contains(PromotionConfig.PROMOTION_REWARD)){
				veiculo.setNumeroAcessos(0);
			}
		}

		if(AppSettings.showModel){
			veiculo.setModelo(carro.getModelo());
			veiculo.setCor(carro.getCor());
		}

		if(AppSettings.exibirTempoServico) {
			veiculo.setInicioServico(carro.getInicioServico());
			veiculo.setFimServico(carro.getFimServico());
		}

		return veiculo;
	}

	/**
	 * Shared no-op for the "Não" and "Cancelar" buttons; as a static nested class it holds no
	 * reference to the activity.
	 */
	public static final class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			// The dialog closes by itself; nothing else to do
		}
	}

}
