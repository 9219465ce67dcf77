/*
 * Collects one vehicle visit on one form and, depending on intent extras, builds a CarRecord for a
 * walk-in or scheduled entry, or writes a Budget or a ScheduledService under the workshop's
 * database node. onCreate binds the views, reads the mode flags and inflates the optional
 * sections. The save button then validates the input, stores the record, prices its items and
 * passes them to ReceiptPrinter and to the WhatsApp/PDF senders. Camera results go through
 * onActivityResult: scale, rotate, plate reading, crop. onResume and onPause reserve and hand back
 * the shared control number. onDestroy restocks the chosen products unless incrementarContador has
 * marked the visit as kept.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.format.PromotionConfig;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.lowagie.text.DocumentException;
import com.mellatra.minhaoficinadigital.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.settings.AppSettings;

import app.listeners.CadastroClickListener;
import app.listeners.CadastroDataCallback;
import app.listeners.CadastroItemSelectedListener;
import app.listeners.CadastroNumerosLoader;
import app.listeners.CadastroOption401Listener;
import app.listeners.CadastroOption402Listener;
import app.listeners.CadastroOption403Listener;
import app.listeners.CadastroPermissionClickListener;
import app.listeners.CadastroPhotoClickListener;
import app.listeners.CadastroProductsCallback;
import app.listeners.CadastroRemoveFotoListener;
import app.listeners.CadastroRemoveLogoListener;
import app.listeners.CadastroRemovePhotoListener;
import app.listeners.CadastroRemoveVeiculoFotoListener;
import app.listeners.CadastroSecondClickListener;
import app.listeners.CadastroSelecionarProdutosListener;
import app.listeners.CadastroServicosCallback;
import app.listeners.CadastroValorTextWatcher;
import app.listeners.CancelarCadastroListener;
import app.listeners.ClearPhotoClickListener;
import app.listeners.ClearPhotoFiveClickListener;
import app.listeners.ConvenioSpinnerListener;
import app.listeners.EmptyItemClickListener;
import app.listeners.ExcluirOrcamentoListener;
import app.listeners.ExcluirRevisaoListener;
import app.listeners.FecharCadastroListener;
import app.listeners.IgnoreDialogClickListener;
import app.listeners.ItemListHelper;
import app.listeners.ItemListLoadListener;
import app.listeners.NumeroSpinnerListener;
import app.listeners.OpenPaymentCheckListener;
import app.listeners.OpenServicosClickListener;
import app.listeners.QuantityTextWatcher;
import app.listeners.SaveVehicleListener;
import listeners.MaintenanceHolder;

import app.repository.CarroRepository;
import repository.DataRepository;

import app.carro.dto.CarroDTO;
import app.carro.dto.ProdutoImprimir;
import app.carro.dto.ServiceItem;

import app.model.Advertisement;
import app.model.Budget;
import app.model.CarRecord;
import app.model.Product;
import app.model.ScheduledService;
import app.model.Service;
import app.model.UserAccount;

import app.config.AppState;
import app.config.AppUtils;
import app.config.Catalogo;
import app.config.ColorItem;
import app.config.DatabasePaths;
import app.config.PdfReportBuilder;
import app.config.PermissionUtils;
import app.config.ReceiptPrinter;
import app.format.DateUtils;
import app.format.ModeloCarroListener;
import app.format.ToStringHelper;
import app.format.WhatsAppSender;
import app.payment.ui.ColorSpinnerAdapter;
import app.qr.QrCodeFactory;

import static app.settings.AppSettings.whatsappHabilitado;
import static app.settings.AppSettings.horasTrabalhadasAtivo;
import static app.settings.AppSettings.establishmentName;
import static app.settings.AppSettings.kmPercorridosAtivo;
import static app.settings.AppSettings.rodape;
import static app.settings.AppSettings.gerarPdf;
import static app.settings.AppSettings.printDamagePhotos;
import static app.settings.AppSettings.showPrisma;
import static app.settings.AppSettings.showForecast;
import static app.settings.AppSettings.showModel;
import static app.settings.AppSettings.showMileage;
import static app.settings.AppSettings.showManufactureYear;

/**
 * This is the vehicle entry screen. It holds the plate, size, price tables, selected services,
 * products and damage photos, and it drives the camera and the budget or revision confirmation
 * dialogs.
 * Screen for registering a vehicle in one of several modes: walk-in entry, client or budget
 * scheduling, new or edited budget, approved budget, and scheduled revision. Optional form
 * sections are inflated according to AppSettings flags.
 * Screen that prices a client's services, uploads the car photos and sends the budget by WhatsApp
 * or opens it as a PDF.
 */
public class CadastroActivity extends AppCompatActivity {

	public static final int DEFAULT_VALUE;
    // ||------------------------------- VIEWS --------------------------------------------------||
	public TextView numeroControleText;
	public EditText defeitoInput;
	public TextView numeroPrismaText;
	public TextView dataAgendamentoText;
	public Switch imprimirReciboSwitch;
	public EditText observacoesInput;
	/**
	 * Cost of the chosen services for a small vehicle. Each of the five sizes has a custo, a valor
	 * and a valor...Desconto field. They come from the service picker's result (request 111), or,
	 * for a loaded budget or revision, only the stored size's pair is set to the stored totals.
	 * updatePrice and the 111 handler copy the current size's pair into custoServicos and
	 * valorServicos.
	 */
	public double custoPequeno;
	public RadioButton motoRadio;
	public EditText kmInput;
	public double custoIntermediario;
	public RadioButton pequenoRadio;
	public EditText horasTrabalhadasInput;
	public double custoGrande;
	public RadioButton intermediarioRadio;
	public ImageView fotoCarroView;
	public double custoMoto;
	public RadioButton grandeRadio;
	/**
	 * Last image returned by the crop screen, as bytes. In the request 300 handler its reference
	 * is copied into the fotoAvaria field chosen by fotoAvariaSlot. After a failed crop it is
	 * cleared, but the slot fields keep whatever they held before.
	 */
	public byte[] fotoCarroBytes;
	public double custoPickup;
	public RadioButton pickupRadio;
	/**
	 * Main car photo, set when a crop comes back with no slot name. salvarFotoPatio uploads it on
	 * save as patio/<id>-<placa>. enviarFotos does not touch this field.
	 */
	public byte[] fotoAvaria1Bytes;
	/**
	 * Price of the chosen services for a small vehicle, before any promotion discount. The service
	 * picker gets all five prices and sends all five back as extras, so changing the size after
	 * picking reprices without another trip to the picker.
	 */
	public double valorPequeno;
	/**
	 * Damage slots "um" to "seis" are stored in fotoAvaria2Bytes through fotoAvaria6Bytes and then
	 * fotoAvariaExtraBytes. enviarFotos numbers the non-null ones from 1 in that order, and the
	 * entry PDF adds them as a group only when this first damage field is set.
	 */
	public byte[] fotoAvaria2Bytes;
	public double valorIntermediario;
	public byte[] fotoAvaria3Bytes;
	public double valorGrande;
	public AutoCompleteTextView modeloInput;
	public byte[] fotoAvaria4Bytes;
	public double valorMoto;
	public TextView selectedServicesText;
	public byte[] fotoAvaria5Bytes;
	public double valorPickup;
	public ArrayList<String> convenioNomes;
	public byte[] fotoAvaria6Bytes;
	/**
	 * Discount taken off valorPequeno only when the promotion applies: emPromocao is set,
	 * PromotionConfig.ativa is on, a car is known, and its visit count plus this visit reaches
	 * PromotionConfig.minAccesses. The plate watcher resets all five discounts to 0 when the plate
	 * stops matching a found car.
	 */
	public double valorPequenoDesconto;
	public ArrayAdapter<String> modeloAdapter;
	public byte[] fotoAvariaExtraBytes;
	public double valorIntermediarioDesconto;
	/**
	 * Copied from the picker's servicoEmPromocao extra. With PromotionConfig.ativa and a known car
	 * it lets updatePrice and the 111 handler take off the per-size discount. The plate watcher
	 * sets it back to false when the plate no longer matches a found car.
	 */
	public boolean emPromocao;
	public double valorGrandeDesconto;
	public Button botaoEntrar;
	/**
	 * Slot name echoed back by the crop screen as the fotoAvaria extra: null for the main photo,
	 * or "um", "dois", "três", "quatro", "cinco" or "seis" for a damage photo. The cancel branch
	 * of the crop result also reads it to decide whether the main photo is reset.
	 */
	public String fotoAvariaSlot;
	public double valorMotoDesconto;
	public TextView produtosText;
	public ImageButton dataButton;
	public double valorPickupDesconto;
	public TextView avariasText;
	public ImageButton horarioButton;
	/**
	 * Cost of the services for the size that is checked now. It is stored on the saved entry,
	 * budget or revision next to valorServicos, and it never takes the promotion discount.
	 */
	public double custoServicos;
	public TextView horaAgendamentoText;
	/**
	 * Price of the services for the checked size, after any promotion discount. It is stored as
	 * valorEmServicos on every saved record, and updatePrice sets it again right before an entry
	 * is saved.
	 */
	public double valorServicos;
	public Spinner revisaoSpinner;
	public TextView semAvariasText;
	/**
	 * Source of every printed and sent field. Its name, phone, services and, with showModel,
	 * model are read without null checks.
	 */
	public CarRecord clienteDto;
	/**
	 * Time picker callback. The click handlers in setupAgendamento read this field only when
	 * clicked, so it can be assigned after they are registered.
	 */
	public TimePickerDialog.OnTimeSetListener timeListener;
	public CadastroDataCallback cadastroDataCallback;
	public DatePickerDialog.OnDateSetListener dateListener;
	public DatabaseReference usuarioRef;
	/**
	 * Digits of year, month and day. dateListener writes it for picked dates, and a walk-in save
	 * overwrites it with today's yyyyMMdd. Together with agendamentoHora it becomes the entry's
	 * dataOrdenacao, so entries sort by date and then by time.
	 */
	public String agendamentoDate;
	public UserAccount usuarioAtual;
	public DataRepository firebaseRoot;
	/**
	 * Six digits HHmmss. Picking 9:05 stores "090500". A walk-in save overwrites it with the
	 * current time.
	 */
	public String agendamentoHora;
	/**
	 * One line per requested service for printing. parseProdutos rebuilds it from a
	 * comma-separated service string, and its price and description are filled in place from the
	 * service catalogue.
	 */
	public ArrayList<ServiceItem> serviceItems;
	/**
	 * Rebuilt on every change of the workshop's anuncios node. It holds only the ads whose
	 * dd-MM-yyyy validity date has not yet passed.
	 */
	public ArrayList promocoesValidas;
	public ImageView fotoUmView;
	/**
	 * Kilometres typed for the visit. Text that does not parse as a double leaves both this and
	 * valorKmPercorridos at 0 on save.
	 */
	public double kmPercorridos;
	public ImageView fotoDoisView;
	public DatabaseReference servicesRef;
	public double custoProdutos;
	public ImageView photoView1;
	public DatabaseReference produtosRef;
	public TextView valorKmText;
	public ImageView fotoAvaria4View;
	public ValueEventListener recognizerOne;
	public TextView valorHorasText;
	public ImageView fotoAvaria5View;
	public ValueEventListener produtosListener;
	public ImageView fotoAvaria6View;
	public ArrayAdapter<CharSequence> spinnerAdapter;
	public ImageView removerFoto1View;
	/**
	 * True when the activity was opened to schedule an existing budget. onCreate then also sets
	 * agendarCliente and reads the car from carroDtoOrcamento. While it is true, onResume, onPause
	 * and onDestroy leave the control number and the stock alone.
	 */
	public boolean agendarOrcamento;
	public ImageView indicadorFotoDois;
	/**
	 * Set only by incrementarContador, which the save handler calls once a record is built. After
	 * that, onPause stops handing back the control number and onDestroy stops returning the
	 * selected products to stock.
	 */
	public boolean agendamentoAtivo;
	public DatabaseReference prismasRef;
	public ImageView removerFoto3View;
	/**
	 * True after a main photo has been cropped, and back to false when that crop is cancelled.
	 * hasFotoEntrada reads it, and the save handler uploads fotoAvaria1Bytes only when it is set.
	 */
	public boolean carroComMudanca;
	public ModeloCarroListener binding;
	public ImageView removerFoto4View;
	/**
	 * Taken from the revisaoProgramadaAprovada extra in loadRevisaoData. When true it suppresses
	 * the control-number handling in onResume and onPause and the restock in onDestroy, and after
	 * an entry is saved it asks whether to delete the revision.
	 */
	public boolean modoEdicaoServicos;
	public CadastroNumerosLoader prismasListener;
	public ImageView imageIconG;
	/**
	 * Budget being approved, edited or scheduled, read from the carroDtoOrcamento extra. It is
	 * copied into carroDto2 by fillCarroDto so pricing and contact lookups treat it like a found
	 * car.
	 */
	public CarroDTO carroDto;
	public CarroRepository enderecoDto;
	public ImageView removerFoto6View;
	/**
	 * Approved revision read from the carroDtoRevisaoProgramada extra. It prefills the form the
	 * same way carroDto does for budgets.
	 */
	public CarroDTO carroRevisao;
	public SimpleMaskFormatter mascaraTelefone;
	public ArrayAdapter<String> funcionariosAdapter;
	/**
	 * True when the form schedules a client visit, either from the agendarCliente extra or forced
	 * by agendarOrcamento. It selects the scheduling path in the save handler, where the date and
	 * time pickers are required, and the scheduling branch of sendReceipt.
	 */
	public boolean agendarCliente;
	public ArrayList itemList;
	/**
	 * Read through getColorAdapter when saving. Its getNome becomes the stored cor of the entry,
	 * budget or revision whenever showModel is on.
	 */
	public ColorItem cadastroService;
	public ProgressDialog progressDialog;
	/**
	 * Latest camera image after decoding, optional downscaling and the EXIF rotation.
	 * runTextRecognition reads it, and a successful main-photo crop replaces it with the cropped
	 * bitmap. A failed crop sets it to null.
	 */
	public Bitmap bitmapFoto;
	public Bitmap fotoAvariaBitmap;
	/**
	 * Stored record for the plate typed in, loaded by the plate watcher or rebuilt by fillCarroDto
	 * from a loaded budget or revision. Its visit count drives the promotion. Its email, address
	 * and reference point are copied onto saved records, which get empty strings when it is null.
	 */
	public CarRecord carroDto2;
	/**
	 * Replaced on each sendReceipt call while gerarPdf is on.
	 */
	public PdfReportBuilder pdfBuilder;
	/**
	 * Absolute path of the temp JPEG made by abrirFoto. The camera writes to it, onActivityResult
	 * decodes it, rotateBitmapByExif reads its EXIF, and it is passed to the crop screen as the
	 * file extra.
	 */
	public String caminhoArquivo;
	public AlertDialog.Builder dialogBuilder;
	/**
	 * Whole hours typed for the visit. Only Integer.parseInt input is accepted, so "2.5" or an
	 * empty field leaves it at 0.
	 */
	public int horasTrabalhadas;
	public ArrayList<String> servicosNomes;
	public double valorKmPercorridos;
	public ArrayAdapter<String> servicosNomesAdapter;
	public double valorProdutos;
	/**
	 * From the editarOrcamento extra. It sends the save handler down the budget path, skips the
	 * entry receipt and leaves the control number untouched in onResume and onPause.
	 */
	public boolean editarOrcamento;
	public double valorHorasTrabalhadas;
	public LinearLayout containerLayout;
	public CarroDTO carroAgendar;
	public View revisaoView;
	/**
	 * A true orcamentoOuRevisao skips the entry receipt, the same as editarOrcamento.
	 */
	public boolean orcamentoOuRevisao;
	public TextInputLayout nomeLayout;
	/**
	 * From the revisaoProgramada extra. It selects the revision title and spinner, places later
	 * sections before the revision block, and makes the save handler require a plate, a phone and
	 * a period.
	 */
	public boolean revisaoProgramada;
	public Toolbar toolbar;
	public TextInputLayout celularLayout;
	/**
	 * Set when any of the budget, budget-edit or revision flags arrives true. It is exposed
	 * through isModoOrcamentoRevisao.
	 */
	public boolean modoOrcamentoRevisao;
	public Button botaoServicos;
	public TextInputLayout cpfLayout;
	/**
	 * Revision built by the save handler and then read by carregarServicosAgendados, loadOrder and
	 * the printers through the field rather than a parameter.
	 */
	public ScheduledService ordemAtual;
	public Button definirAvariasButton;
	public EditText anoFabricacaoInput;
	/**
	 * Budget built by the save handler. carregarServicosOrcamento and loadQuote print and send
	 * this field, which holds the same object they receive as their argument.
	 */
	public Budget orcamentoAtual;
	public AutoCompleteTextView placaInput;
	public EditText quilometragemInput;
	/**
	 * Keeps the random control number from being drawn again each time onResume runs when
	 * sequential numbering is off. This includes every return from the camera or a picker.
	 */
	public boolean numeroControleGerado;
	public TextView valorServicosText;
	public TextView valorProdutosText;
	public Spinner corSpinner = null;
	public Spinner cobrancaSpinner = null;
	public Spinner prismaSpinner = null;
	public Spinner funcionariosSpinner = null;
	/**
	 * One of "Pequeno", "Intermediario", "Grande", "Moto" or "Pickup". The same literals choose
	 * the price field in every size switch of this class, so any other text matches none of them
	 * and is sent to the service picker as it is.
	 */
	public String tamanho = "Pequeno";
	/**
	 * Starts at 1. When sequential numbering is off, onResume reuses it to hold the random control
	 * number it shows.
	 */
	public int tamanhoIndex = 1;
	public DatabaseReference patioRef;
	public DatabaseReference carrosRef;
	public DatabaseReference modelosRef;
	/**
	 * Damage text returned by the damage picker (request 333) and sent back to it when it is
	 * opened again. It becomes "" when the picker returns nothing.
	 */
	public String avariasSelecionadas;
	/**
	 * Services as one comma-separated string returned by the picker. An entry may carry an inline
	 * price, as in name<<value>>. An empty string means nothing has been chosen and blocks every
	 * save path.
	 */
	public String servicosSelecionados;
	/**
	 * Products as a comma-separated list of name(quantity) entries, as returned by the product
	 * picker (request 222). onDestroy parses it to add the quantities back to stock when the form
	 * is left without saving.
	 */
	public String produtosSelecionados;
	/**
	 * Filled by the DataRepository query in onCreate with every Service found. Its emptiness only
	 * decides which placeholder the services label shows.
	 */
	public ArrayList servicosSelecionadosList;
	public String nomeCliente;
	public String celularCliente;
	public String cpfCnpj;
	/**
	 * pt-BR, so %.2f uses a comma as the decimal separator: 12.5 becomes "12,50". The save handler
	 * and the receipts depend on this format.
	 */
	public Locale locale;
	/**
	 * Product lines for printing, rebuilt by parseServicos from a name(quantity) string. Each
	 * line's unit price and total are then filled from the product catalogue.
	 */
	public ArrayList<ProdutoImprimir> productItems;
	/**
	 * Model and maker joined by a space and lower-cased. Any device whose text contains "moto"
	 * takes the larger downscale divisor and skips the EXIF rotation of camera images.
	 */
	public String deviceModel;
	/**
	 * Set from the "orcamentoAprovado" extra: the entry comes from an approved budget.
	 */
	public boolean active;
	/**
	 * Storage write plus camera, requested from Android 6 up to Android 12L. From Android 13 only
	 * the camera is requested, through permissoesNovas.
	 */
	public final String[] permissoesAntigas;
	public final String[] permissoesNovas;


	static {
		DEFAULT_VALUE = 0;
	}

	/**
	 * Builds the database references from DatabasePaths.establishmentId as it stands when the
	 * activity is constructed. onCreate rebuilds the same references after loading the id when it
	 * was still null or empty.
	 */
	public CadastroActivity() {
		AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("contador").child("numero");
		patioRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("patio");
		carrosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("carros");
		modelosRef = AppSettings.getDatabase().child("modelosCarros");
		avariasSelecionadas = "";
		servicosSelecionados = "";
		produtosSelecionados = "";
		servicosSelecionadosList = new ArrayList<>();
		// Name, phone and CPF/CNPJ start empty, not null: the entry handler calls isEmpty on them.
		nomeCliente = "";
		celularCliente = "";
		cpfCnpj = "";
		// The plate suggestions adapter is built on this list in onCreate.
		itemList = new ArrayList<>();
		// Country-specific locale used by every price format in this class that passes it. It
		// gives a comma decimal separator.
		locale = new Locale("pt", "BR");
		productItems = new ArrayList<>();
		String fabricante = Build.MANUFACTURER;
		// Lower-cased so the "moto" checks in scaleBitmap and onActivityResult do not depend on
		// how the maker writes its name.
		deviceModel = (Build.MODEL + " " + fabricante).toLowerCase();
		active = false;
		permissoesAntigas = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
		permissoesNovas = new String[]{"android.permission.CAMERA"};
	}

	/**
	 * Stores the size and checks exactly its radio button, clearing the other four. It does not
	 * reprice, so callers such as fillCustomerFields call updatePrice afterwards. A name outside
	 * the five sizes is stored but leaves the radios as they were.
	 */
	public final void selecionarTamanho(String tamanho) {
		this.tamanho = tamanho;

		if (tamanho.equals("Pequeno")) {
			pequenoRadio.setChecked(true);
			intermediarioRadio.setChecked(false);
			grandeRadio.setChecked(false);
			motoRadio.setChecked(false);
			pickupRadio.setChecked(false);
		} else if (tamanho.equals("Intermediario")) {
			pequenoRadio.setChecked(false);
			intermediarioRadio.setChecked(true);
			grandeRadio.setChecked(false);
			motoRadio.setChecked(false);
			pickupRadio.setChecked(false);
		} else if (tamanho.equals("Grande")) {
			pequenoRadio.setChecked(false);
			intermediarioRadio.setChecked(false);
			grandeRadio.setChecked(true);
			motoRadio.setChecked(false);
			pickupRadio.setChecked(false);
		} else if (tamanho.equals("Moto")) {
			pequenoRadio.setChecked(false);
			intermediarioRadio.setChecked(false);
			grandeRadio.setChecked(false);
			motoRadio.setChecked(true);
			pickupRadio.setChecked(false);
		} else if (tamanho.equals("Pickup")) {
			pequenoRadio.setChecked(false);
			intermediarioRadio.setChecked(false);
			grandeRadio.setChecked(false);
			motoRadio.setChecked(false);
			pickupRadio.setChecked(true);
		}
	}


	/**
	 * Opens the camera with a new temp JPEG under the app's external Pictures directory as
	 * EXTRA_OUTPUT, and keeps its path in caminhoArquivo for onActivityResult. Codes 200 (main
	 * photo) and 401 to 406 (damage slots one to six) are passed through unchanged, and any other
	 * code is sent as 1. Nothing happens when no camera app resolves or the file cannot be
	 * created.
	 */
	public static void abrirFoto(CadastroActivity cadastroActivity, int code) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Verifica se existe um aplicativo de câmera no dispositivo
		if (takePictureIntent.resolveActivity(cadastroActivity.getPackageManager())
				!= null) {
			File photoFile = null;
			try {
				new SimpleDateFormat("yyyyMMdd_HHmmss").format(
						new Date());
				File storageDir = cadastroActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				// Cria um arquivo temporário com nome único
				photoFile = File.createTempFile("FotoPlaca", ".jpg", storageDir);
				cadastroActivity.caminhoArquivo = photoFile.getAbsolutePath();
			} catch (IOException ex) {
				// Sem arquivo, a câmera não é aberta
			}

			// Continua se o arquivo foi criado com sucesso
			if (photoFile != null) {

				// The authority must match the FileProvider declared in the manifest, otherwise
				// getUriForFile throws IllegalArgumentException. The content URI lets the camera
				// app write the file without direct file access.
				Uri photoURI = FileProvider.getUriForFile(cadastroActivity,
						"com.mellatra.minhaoficinadigital.fileprovider", photoFile);

				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				if (code == 200) {
					cadastroActivity.startActivityForResult(takePictureIntent, 200);
				} else {
					if (code == 401) {
						cadastroActivity.startActivityForResult(takePictureIntent, 401);
					} else {
						if (code == 402) {
							cadastroActivity.startActivityForResult(takePictureIntent, 402);
						} else {
							if (code == 403) {
								cadastroActivity.startActivityForResult(takePictureIntent, 403);
							} else {
								if (code == 404) {
									cadastroActivity.startActivityForResult(takePictureIntent,
											404);
								} else {
									if (code == 405) {
										cadastroActivity.startActivityForResult(takePictureIntent,
												405);
									} else {
										if (code == 406) {
											cadastroActivity.startActivityForResult(takePictureIntent,
													406);
										} else {
											cadastroActivity.startActivityForResult(takePictureIntent
													, 1);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Uploads the bytes to oficinas/<establishmentId>/patio/<filename>-<string> in Storage. The
	 * save handler calls it with the entry id and the plate and does not wait for the result.
	 */
	public static void salvarFotoPatio(CadastroActivity cadastroActivity, String filename, String string,
	                                   byte[] fotoAvaria) {

		String k = filename + "-" + string;
		AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId)
				.child("patio").child(k).putBytes(fotoAvaria);
	}

	/**
	 * Attaches a persistent listener on usuarios/<key>, where the key comes from
	 * PromotionConfig.getUsuarioKey on the current authentication. The callback is kept in a field
	 * so onStop can detach it. The save handler calls this when the workshop id is missing or the
	 * user's role may not make entries.
	 */
	public static void observarUsuario(CadastroActivity cadastroActivity) {

		cadastroActivity.cadastroDataCallback = new CadastroDataCallback(cadastroActivity);

		String usuario = PromotionConfig.getUsuarioKey(
				AppSettings.obterAutenticacao());
		cadastroActivity.usuarioRef =
				AppSettings.getDatabase().child("usuarios")
						.child(usuario);
		cadastroActivity.usuarioRef.addValueEventListener(
				cadastroActivity.cadastroDataCallback);
	}

	/**
	 * Shown after an entry has been made from an approved budget. The dialog cannot be dismissed
	 * by back or an outside tap, so the user must choose: "Sim" goes to ExcluirOrcamentoListener
	 * and "Não" to FecharCadastroListener. The builder is also kept in dialogBuilder.
	 */
	public static void confirmarExclusaoOrcamento(CadastroActivity cadastroActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cadastroActivity);
		cadastroActivity.dialogBuilder = builder;
		builder.setTitle("Excluir or\u00e7amento");
		builder.setMessage(
				"Deseja excluir o or\u00e7amento do ve\u00edculo que voc\u00ea acabou de dar entrada?");

		int iconResId = android.R.drawable.ic_dialog_alert;
		builder.setIcon(iconResId);
		builder.setPositiveButton(
				"Sim",
				new ExcluirOrcamentoListener(cadastroActivity));
		cadastroActivity.dialogBuilder.setNegativeButton(
				"N\u00e3o",
				new FecharCadastroListener(cadastroActivity));

		cadastroActivity.dialogBuilder.setCancelable(false);
		cadastroActivity.dialogBuilder.show();
	}

	/**
	 * Revision counterpart of the budget dialog, shown after an entry made from an approved
	 * revision. It also cannot be cancelled; "Sim" goes to ExcluirRevisaoListener and "Não" to
	 * CancelarCadastroListener.
	 */
	public static void confirmarExclusaoRevisao(CadastroActivity cadastroActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cadastroActivity);
		cadastroActivity.dialogBuilder = builder;

		builder.setTitle(
				"Excluir revis\u00e3o");

		builder.setMessage(
				"Deseja excluir a revis\u00e3o programada que voc\u00ea acabou de dar entrada?");

		int iconResId = android.R.drawable.ic_dialog_alert;
		builder.setIcon(iconResId);
		builder.setPositiveButton(
				"Sim",
				new ExcluirRevisaoListener(cadastroActivity));
		cadastroActivity.dialogBuilder.setNegativeButton(
				"N\u00e3o",
				new CancelarCadastroListener(cadastroActivity));
		cadastroActivity.dialogBuilder.setCancelable(false);
		cadastroActivity.dialogBuilder.show();
	}

	// Procura no texto reconhecido uma sequência de 7 caracteres no formato de placa antigo ou Mercosul
	public static String extrairPlaca(CadastroActivity cadastroActivity, String capturedText) {
		String plateText = "";
		int inicio = 0;
		// Country words, newlines, spaces and dashes are removed first so the seven plate
		// characters become contiguous. "BRASIL\nABC-1D23" becomes "ABC1D23".
		capturedText = capturedText.replaceAll("BRASIL", "");
		capturedText = capturedText.replaceAll("MERCOSUL", "");
		capturedText = capturedText.replaceAll("\\n", "");
		capturedText = capturedText.replaceAll(" ", "");
		capturedText = capturedText.replaceAll("-", "");

		// Slides a seven-character window from the start and stops at the first match. For
		// "XABC1234", position 0 fails and position 1 matches "ABC1234", which gives "ABC 1234".
		// With no match, or with fewer than seven characters, the result is the empty string.
		do {
			if (inicio + 7 > capturedText.length()) {
				break;
			}
			String placa = capturedText.substring(inicio, inicio + 7);
			// The old layout is three letters and four digits. The Mercosul layout is three
			// letters, a digit, a letter and two digits. Only uppercase letters match, and the
			// recognized text is not upper-cased first.
			if (placa.matches("[A-Z]{3}\\d{4}") || placa.matches("[A-Z]{3}\\d{1}[A-Z]{1}\\d{2}")) {
				String placaPart1 = placa.substring(0, 3);
				String placaPart2 = placa.substring(3);
				plateText = placaPart1.concat(" ").concat(placaPart2);
				break;
			} else {
				inicio++;
			}
		} while (true);

		return plateText;
	}

	public static String normalizarPlaca(CadastroActivity cadastroActivity, String placa) {
		// Returns the plate as "AAA 9999" or "AAA 9A99" in upper case, or "" when it fits neither.
		// For seven- or eight-character input a dash becomes a space, or a space is inserted after
		// the third character: "abc1234" gives "ABC 1234" and "abc-1d23" gives "ABC 1D23". Every
		// valid result is exactly eight characters, which the save handler and the plate watcher
		// test.
		String placaResultado2 = placa.trim();
		if (placaResultado2.length() == 7 || placaResultado2.length() == 8) {
			if (placaResultado2.contains("-") == true) {
				placaResultado2 = placaResultado2.replace("-", " ");
			}
			if (placaResultado2.contains(" ") == false) {
				String placaParte1 = placaResultado2.substring(0, 3);
				String placaParte2 = placaResultado2.substring(3);
				placaResultado2 = placaParte1.concat(" ").concat(placaParte2);
			}
		}
		String placaMaiuscula = placaResultado2.toUpperCase();
		String res1 = "";
		if (placaMaiuscula.matches("[A-Z]{3} \\d{4}")
				|| placaMaiuscula.matches("[A-Z]{3} \\d{1}[A-Z]{1}\\d{2}")) {
			res1 = placaMaiuscula;
		}
		return res1;
	}

	/**
	 * Second half of saving a budget. It splits the budget's services into serviceItems and prices
	 * them from the cached AppState.listaServicos for the budget's size. It then prints, sends and
	 * closes the screen, or leaves that to loadQuote when there are products. With an empty cache,
	 * one read of servicosOficina is handed to CadastroProductsCallback instead.
	 */
	public static void carregarServicosOrcamento(CadastroActivity cadastroActivity, Budget orcamento) {
		cadastroActivity.serviceItems = cadastroActivity.parseProdutos(orcamento.getServicos());

		if (AppState.listaServicos.isEmpty()) {
			cadastroActivity.servicesRef =
					AppSettings.getDatabase()
							.child(DatabasePaths.establishmentId).child("servicosOficina");
			cadastroActivity.recognizerOne = new CadastroProductsCallback(cadastroActivity, orcamento);
			cadastroActivity.servicesRef.addListenerForSingleValueEvent(cadastroActivity.recognizerOne);
		} else {

			// Every service is compared with every item. An exact name match gets the price for
			// the size (Grande with 120.5 gives "120,50") and the description. An item written as
			// name<<price>> keeps its inline price and only takes the description of the service
			// whose name equals the text before "<<".
			for (Service service : AppState.listaServicos) {
				for (ServiceItem item : cadastroActivity.serviceItems) {
					if (item.getNome().equals(service.getNome())) {
						if (orcamento.getTamanho().equals("Pequeno")) {
							item.setValor(String.format(cadastroActivity.locale, "%.2f",
									service.getValorCarroPequeno()));
						} else {
							if (orcamento.getTamanho().equals("Intermediario")) {
								item.setValor(String.format(cadastroActivity.locale, "%.2f",
										service.getValorCarroIntermediario()));
							} else {
								if (orcamento.getTamanho().equals("Grande")) {
									item.setValor(String.format(cadastroActivity.locale, "%.2f",
											service.getValorCarroGrande()));
								} else {
									if (orcamento.getTamanho().equals("Pickup")) {
										item.setValor(String.format(cadastroActivity.locale, "%.2f",
												service.getValorPickup()));
									} else {
										if (orcamento.getTamanho().equals("Moto")) {
											item.setValor(String.format(cadastroActivity.locale, "%.2f",
													service.getValorMoto()));
										}
									}
								}
							}
						}
						item.setDescricao(service.getDescricao());
					} else {
						if (item.getNome().contains("<<")){
							String nomeItem = item.getNome().substring(0, item.getNome().indexOf("<<"));
							if (service.getNome().equals(nomeItem)) {
								item.setDescricao(service.getDescricao());
							}
						}
					}
				}
			}
			// With no products everything can be output now. Otherwise loadQuote fills in the
			// product prices first and then prints, sends and finishes.
			if (orcamento.getProdutos().isEmpty()) {
				ReceiptPrinter.printBudget(
						cadastroActivity.orcamentoAtual,
						cadastroActivity.serviceItems,
						cadastroActivity.productItems,
						cadastroActivity);
				cadastroActivity.sendBudget(
						cadastroActivity.orcamentoAtual,
						cadastroActivity.serviceItems,
						cadastroActivity.productItems);
				// Runs right after sendBudget has started the PDF viewer or the WhatsApp intent,
				// so this form closes while that screen is open.
				cadastroActivity.finish();
			} else {
				cadastroActivity.loadQuote(orcamento);
			}
		}
	}

	/**
	 * Same steps as carregarServicosOrcamento for a scheduled revision. It uses
	 * CadastroServicosCallback for an empty cache, printScheduledReview and sendRevisionReminder
	 * for the output, and loadOrder when there are products. Printing reads ordemAtual, which the
	 * save handler set to this same revision.
	 */
	public static void carregarServicosAgendados(CadastroActivity cadastroActivity, ScheduledService agendado) {
		cadastroActivity.serviceItems = cadastroActivity.parseProdutos(agendado.getServicos());

		if (AppState.listaServicos.isEmpty()) {
			cadastroActivity.servicesRef =
					AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("servicosOficina");
			cadastroActivity.recognizerOne = new CadastroServicosCallback(cadastroActivity, agendado);
			cadastroActivity.servicesRef.addListenerForSingleValueEvent(cadastroActivity.recognizerOne);
		} else {

			// Same matching as for budgets: exact names get the size price and the description,
			// and name<<price>> items only take the description.
			for (Service service : AppState.listaServicos) {
				for (ServiceItem item : cadastroActivity.serviceItems) {
					if (item.getNome().equals(service.getNome())) {
						if (agendado.getTamanho().equals("Pequeno")) {
							item.setValor(String.format(cadastroActivity.locale, "%.2f",
									service.getValorCarroPequeno(
									)));
						} else {
							if (agendado.getTamanho().equals("Intermediario")) {
								item.setValor(String.format(cadastroActivity.locale, "%.2f",
										service.getValorCarroIntermediario()));
							} else {
								if (agendado.getTamanho().equals("Grande")) {
									item.setValor(String.format(cadastroActivity.locale, "%.2f",
											service.getValorCarroGrande()));
								} else {
									if (agendado.getTamanho().equals("Pickup")) {
										item.setValor(String.format(cadastroActivity.locale, "%.2f",
												service.getValorPickup()));
									} else {
										if (agendado.getTamanho().equals("Moto")) {
											item.setValor(String.format(cadastroActivity.locale, "%.2f",
													service.getValorMoto()));
										}
									}
								}
							}
						}
						item.setDescricao(service.getDescricao());
					} else {
						if (item.getNome().contains("<<")){
							String nomeItem = item.getNome().substring(0, item.getNome().indexOf("<<"));
							if (service.getNome().equals(nomeItem)) {
								item.setDescricao(service.getDescricao());
							}
						}
					}
				}
			}
			// No products: print, send and close now. Otherwise loadOrder finishes the job after
			// pricing the products.
			if (agendado.getProdutos().isEmpty()) {
				ReceiptPrinter.printScheduledReview(
						cadastroActivity.ordemAtual,
						cadastroActivity.serviceItems,
						cadastroActivity.productItems,
						cadastroActivity);
				cadastroActivity.sendRevisionReminder(
						cadastroActivity.ordemAtual,
						cadastroActivity.serviceItems,
						cadastroActivity.productItems);
				cadastroActivity.finish();
			} else {
				cadastroActivity.loadOrder(agendado);
			}
		}
	}

	// Envia as fotos existentes e devolve os números enviados, separados por ";"
	public static String enviarFotos(CadastroActivity cadastroActivity, String filename, String string) {
		int qtd;
		String fotos = "";

		// Nothing is uploaded and "" is returned unless printDamagePhotos is on. The main photo in
		// fotoAvaria1Bytes is never part of this batch.
		if (AppSettings.printDamagePhotos) {

			// qtd ends up as the number of non-null damage photos from fotoAvaria2Bytes to
			// fotoAvariaExtraBytes. With only photos 2 and 4 set it starts at 5 (extra missing)
			// and loses three for 6, 5 and 3, which gives 2.
			if (cadastroActivity.fotoAvariaExtraBytes == null) {
				qtd = 5;
			} else {
				qtd = 6;
			}
			if (cadastroActivity.fotoAvaria6Bytes == null) {
				qtd = qtd - 1;
			}
			if (cadastroActivity.fotoAvaria5Bytes == null) {
				qtd = qtd - 1;
			}
			if (cadastroActivity.fotoAvaria4Bytes == null) {
				qtd = qtd - 1;
			}
			if (cadastroActivity.fotoAvaria3Bytes == null) {
				qtd = qtd - 1;
			}
			if (cadastroActivity.fotoAvaria2Bytes == null) {
				qtd = qtd - 1;
			}

			// count numbers the uploads in order, and the upload whose count equals qtd is the
			// last one and shows the progress dialog. With photos 2 and 4 set, they upload as 1
			// and 2, and the method returns "1;2;".
			int count = 1;
			if (cadastroActivity.fotoAvaria2Bytes != null) {
				cadastroActivity.uploadPhotos(filename, string, cadastroActivity.fotoAvaria2Bytes, count, qtd);
				count = count + 1;
				// The literal "1" equals count at this point, because this is always the first
				// upload.
				fotos = fotos.concat("1").concat(";");
			}
			if (cadastroActivity.fotoAvaria3Bytes != null) {
				cadastroActivity.uploadPhotos(filename, string, cadastroActivity.fotoAvaria3Bytes, count, qtd);
				fotos = fotos.concat("" + count).concat(";");
				count = count + 1;
			}
			if (cadastroActivity.fotoAvaria4Bytes != null) {
				cadastroActivity.uploadPhotos(filename, string, cadastroActivity.fotoAvaria4Bytes, count, qtd);
				fotos = fotos.concat("" + count).concat(";");
				count = count + 1;
			}
			if (cadastroActivity.fotoAvaria5Bytes != null) {
				cadastroActivity.uploadPhotos(filename, string, cadastroActivity.fotoAvaria5Bytes, count, qtd);
				fotos = fotos.concat("" + count).concat(";");
				count = count + 1;
			}
			if (cadastroActivity.fotoAvaria6Bytes != null) {
				cadastroActivity.uploadPhotos(filename, string, cadastroActivity.fotoAvaria6Bytes, count, qtd);
				fotos = fotos.concat("" + count).concat(";");
				count = count + 1;
			}
			if (cadastroActivity.fotoAvariaExtraBytes != null) {
				cadastroActivity.uploadPhotos(filename, string, cadastroActivity.fotoAvariaExtraBytes, count, qtd);
				// The last photo appends its number without increasing count, since nothing is
				// uploaded after it.
				fotos = fotos.concat("" + count).concat(";");
			}
		}

		return fotos;
	}


    /**
     * Sets valorServicos and custoServicos from the per-size fields of the checked radio button
     * and shows the price. The discount needs emPromocao, PromotionConfig.ativa, a known car, and
     * a visit count plus one at or above minAccesses. valorPequeno 80 with discount 20, 4 earlier
     * visits and minAccesses 5 gives 4 + 1 >= 5, so 60. When none of the first four radios is
     * checked, the pickup values are used.
     */
    public final void updatePrice() {

        // Com a promoção ativa, o desconto vale quando o próximo acesso atinge o mínimo exigido
        if (emPromocao && PromotionConfig.ativa && carroDto2 != null) {

            if (motoRadio.isChecked()) {
                if (carroDto2.getNumeroAcessos() + 1 >= PromotionConfig.minAccesses) {
                    valorServicos = valorMoto - valorMotoDesconto;
                    custoServicos = custoMoto;
                } else {
                    valorServicos = valorMoto;
                    custoServicos = custoMoto;
                }
            }else if (pequenoRadio.isChecked()) {
                if (carroDto2.getNumeroAcessos() + 1 >= PromotionConfig.minAccesses) {
                    valorServicos = valorPequeno - valorPequenoDesconto;
                    custoServicos = custoPequeno;

                } else {
                    valorServicos = valorPequeno;
                    custoServicos = custoPequeno;
                }
            }else if (intermediarioRadio.isChecked()) {
                if (carroDto2.getNumeroAcessos() + 1 >= PromotionConfig.minAccesses) {
                    valorServicos = valorIntermediario - valorIntermediarioDesconto;
                    custoServicos = custoIntermediario;
                } else {
                    valorServicos = valorIntermediario;
                    custoServicos = custoIntermediario;
                }
            }else if (grandeRadio.isChecked()) {
                if (carroDto2.getNumeroAcessos() + 1 >= PromotionConfig.minAccesses) {
                    valorServicos = valorGrande - valorGrandeDesconto;
                    custoServicos = custoGrande;
                } else {
                    valorServicos = valorGrande;
                    custoServicos = custoGrande;
                }
            }else{
                if (carroDto2.getNumeroAcessos() + 1 >= PromotionConfig.minAccesses) {
                    valorServicos = valorPickup - valorPickupDesconto;
                    custoServicos = custoPickup;
                } else {
                    valorServicos = valorPickup;
                    custoServicos = custoPickup;
                }
            }


        } else {


            if (motoRadio.isChecked()) {
                valorServicos = valorMoto;
                custoServicos = custoMoto;
            } else if (pequenoRadio.isChecked()) {
                valorServicos = valorPequeno;
                custoServicos = custoPequeno;
            } else if (intermediarioRadio.isChecked()) {
                valorServicos = valorIntermediario;
                custoServicos = custoIntermediario;
            } else if (grandeRadio.isChecked()) {
                valorServicos = valorGrande;
                custoServicos = custoGrande;
            } else {
                valorServicos = valorPickup;
                custoServicos = custoPickup;
            }

        }
        // Formatted with the default locale, not with the locale field used elsewhere.
        valorServicosText.setText(String.format("%.2f",valorServicos));


    }

    /**
     * Inflates the date and time block just before the last child of containerLayout. It wires the
     * pickers on both buttons and both labels, and prefills plate, size, model, color and contact
     * from carroAgendar when one was passed. The heading reads "Data/Hora agendada" for scheduling
     * and "Previsão de entrega" when the block serves the delivery forecast of a walk-in.
     */
    public final void setupAgendamento() {

        getApplicationContext();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_agendar_cliente, null);
        containerLayout.addView(view, containerLayout.getChildCount() - 1);

        dataButton = findViewById(R.id.ib_definir_data);
        horarioButton = findViewById(R.id.ib_definir_horario);

        dataAgendamentoText = findViewById(R.id.tv_data_agendamento);
        horaAgendamentoText = findViewById(R.id.tv_hora_agendamento);
        TextView previsao = findViewById(R.id.tv_descricao_agenda_previsao);

        if (agendarCliente) {
            previsao.setText("Data/Hora agendada");
        } else {
            previsao.setText("Previsão de entrega");
        }


        // Each picker opens on today's date. The handler reads dateListener when clicked, so the
        // field assigned a few lines below is the one used.
        dataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int ano = calendar.get(Calendar.YEAR);
                int mes = calendar.get(Calendar.MONTH);
                int dia = calendar.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog dialog = new DatePickerDialog(CadastroActivity.this, dateListener, ano, mes, dia);
                dialog.setTitle("Selecione a data");
                dialog.show();
            }
        });

        // Shows day/month/year and keeps agendamentoDate as year, month and day joined for
        // sorting. The month passed to DateUtils.formatMonth is DatePicker's zero-based value.
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String day = DateUtils.formatDay(dayOfMonth);
                String mMonth = DateUtils.formatMonth(month);
                String data = day + "/" + mMonth + "/" + year;
                agendamentoDate = year + mMonth + day;
                dataAgendamentoText.setText(data);
            }
        };

        dataAgendamentoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int ano = calendar.get(Calendar.YEAR);
                int mes = calendar.get(Calendar.MONTH);
                int dia = calendar.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog dialog = new DatePickerDialog(CadastroActivity.this, dateListener, ano, mes, dia);
                dialog.setTitle("Selecione a data");
                dialog.show();
            }
        });

        horarioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();

                int hora = calendar.get(Calendar.HOUR_OF_DAY);
                int minutos = calendar.get(Calendar.MINUTE);

                TimePickerDialog dialog = new TimePickerDialog(CadastroActivity.this, timeListener, hora, minutos, true);
                dialog.setTitle("Selecione a hora");
                dialog.show();
            }
        });

        horaAgendamentoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();

                int hora = calendar.get(Calendar.HOUR_OF_DAY);
                int minutos = calendar.get(Calendar.MINUTE);

                TimePickerDialog dialog = new TimePickerDialog(CadastroActivity.this, timeListener, hora, minutos, true);
                dialog.setTitle("Selecione a hora");
                dialog.show();


            }
        });

        // Pads hour and minute to two digits: 9:05 gives the label "09:05:00" and agendamentoHora
        // "090500". Before scheduling, the save handler requires the date and time labels to total
        // 18 characters.
        timeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                String hourOfDay = "" + hour;
                String mMinute = "" + minute;



                if (hourOfDay.length() == 1) {
                    hourOfDay = "0" + hourOfDay;
                }

                if (mMinute.length() == 1) {
                    mMinute = "0" + mMinute;
                }
                agendamentoHora = hourOfDay + mMinute + "00";
                String hora = hourOfDay + ":" + mMinute + ":00";
                horaAgendamentoText.setText(hora);
            }
        };


        // Prefills from the car passed as carroAAgendar, or as carroDtoOrcamento when a budget is
        // being scheduled. The radios are set directly here without calling updatePrice, so the
        // shown price is not refreshed.
        if (carroAgendar != null) {
            placaInput.setText(carroAgendar.getPlaca());
            tamanho = carroAgendar.getTamanho();

            if (tamanho.equals("Moto")) {
                pequenoRadio.setChecked(false);
                intermediarioRadio.setChecked(false);
                grandeRadio.setChecked(false);
                pickupRadio.setChecked(false);
                motoRadio.setChecked(true);
            } else if (tamanho.equals("Pequeno")) {
                pequenoRadio.setChecked(true);
                intermediarioRadio.setChecked(false);
                grandeRadio.setChecked(false);
                pickupRadio.setChecked(false);
                motoRadio.setChecked(false);
            } else if (tamanho.equals("Intermediario")) {
                pequenoRadio.setChecked(false);
                intermediarioRadio.setChecked(true);
                grandeRadio.setChecked(false);
                pickupRadio.setChecked(false);
                motoRadio.setChecked(false);
            } else if (tamanho.equals("Grande")) {
                pequenoRadio.setChecked(false);
                intermediarioRadio.setChecked(false);
                grandeRadio.setChecked(true);
                pickupRadio.setChecked(false);
                motoRadio.setChecked(false);
            } else if (tamanho.equals("Pickup")) {
                pequenoRadio.setChecked(false);
                intermediarioRadio.setChecked(false);
                grandeRadio.setChecked(false);
                pickupRadio.setChecked(true);
                motoRadio.setChecked(false);
            }

            if (AppSettings.showModel) {
                modeloInput.setText(carroAgendar.getModelo());
                // A stored car without a color is given "Sem cor", because corParaCodigo cannot
                // take null.
                if (carroAgendar.getCor() == null) {
                    carroAgendar.setCor("Sem cor");
                }
                corSpinner.setSelection(corParaCodigo(carroAgendar.getCor()));
            }

            // Name and phone are copied only when a phone is stored, and getCelularCliente must
            // not be null here.
            if (!carroAgendar.getCelularCliente().isEmpty()) {
                nomeCliente = carroAgendar.getNomeCliente();
                celularCliente = carroAgendar.getCelularCliente();
                nomeLayout.getEditText().setText(carroAgendar.getNomeCliente());
                celularLayout.getEditText().setText(carroAgendar.getCelularCliente());
            }

        }


    }

    /**
     * Copies name, phone, CPF/CNPJ, model, color and size from carroDto2 into the form and
     * reprices. A missing size becomes "Pequeno" and a missing color "Sem cor" on the record
     * itself. Employees ("funcionario") get the CPF field hidden but still filled. The name field
     * takes focus even when carroDto2 is null.
     */
    public final void fillCustomerFields() {

        if (carroDto2 != null) {
            nomeLayout.getEditText().setText(carroDto2.getNomeCliente());
            celularLayout.getEditText().setText(carroDto2.getCelularCliente());
            cpfLayout.getEditText().setText(carroDto2.getCpfCnpj());
            if (AppState.tipoUsuario.equals("funcionario")) {
                cpfLayout.setVisibility(View.INVISIBLE);
            }

            if (AppSettings.showModel) {
                modeloInput.setText(carroDto2.getModelo());
                if (carroDto2.getCor() == null) {
                    carroDto2.setCor("Sem cor");
                }
                corSpinner.setSelection(corParaCodigo(carroDto2.getCor()));
            }

            if (carroDto2.getTamanho() == null) {
                carroDto2.setTamanho("Pequeno");
            }
            selecionarTamanho(carroDto2.getTamanho());

            updatePrice();
        }

        nomeLayout.requestFocus();
    }

    /**
     * Rebuilds productItems from clienteDto's name(quantity) product string. Each line gets its
     * unit price and total from the product catalogue by exact name: unit 25.0 with quantity "2"
     * gives "25,00" and "50,00". The cached AppState.listaProdutos is used when it is filled.
     * Otherwise the produtos node is read once and the lines are updated when it arrives, after
     * this method has returned.
     */
    public final void loadSelectedProducts() {

        productItems = parseServicos(clienteDto.getProdutosSelecionados());

        // Sem produtos em memória, os preços atuais vêm do banco
        if (AppState.listaProdutos.isEmpty()) {
            produtosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos");
            produtosListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    for (DataSnapshot child : snapshot.getChildren()) {

                        Product product = child.getValue(Product.class);


                        for (ProdutoImprimir item : productItems) {

                            if (item.getNome().equals(product.getNome())) {
                                item.setValor(String.format(locale, "%.2f", product.getValor()));
                                item.setTotal(String.format(locale, "%.2f", product.getValor() * Integer.parseInt(item.getQuantidade())));
                            }

                        }

                    }

                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            };

            // The listener is kept in produtosListener so onStop can detach it in scheduling,
            // budget-edit and revision modes.
            produtosRef.addListenerForSingleValueEvent(produtosListener);
        } else {
            for (Product product : AppState.listaProdutos) {
                for (ProdutoImprimir item : productItems) {
                    if (item.getNome().equals(product.getNome())) {
                        item.setValor(String.format(locale, "%.2f", product.getValor()));
                        item.setTotal(String.format(locale, "%.2f", product.getValor() * Integer.parseInt(item.getQuantidade())));
                    }
                }
            }
        }


    }

    /**
     * Prices the products of a Budget the same way as loadSelectedProducts, then prints, sends and
     * finishes. When the database has to be read, these last steps run inside the listener once
     * the prices are set.
     */
    public final void loadQuote(Budget budget) {

        productItems = parseServicos(budget.getProdutos());

        if (AppState.listaProdutos.isEmpty()) {
            produtosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos");
            produtosListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    for (DataSnapshot child : snapshot.getChildren()) {

                        Product product = child.getValue(Product.class);


                        for (ProdutoImprimir item : productItems) {

                            if (item.getNome().equals(product.getNome())) {
                                item.setValor(String.format(locale, "%.2f", product.getValor()));
                                item.setTotal(String.format(locale, "%.2f", product.getValor() * Integer.parseInt(item.getQuantidade())));
                            }

                        }

                    }
                    // Output waits for the product read so the budget shows current prices. If the
                    // read is cancelled, nothing is printed or sent and the screen stays open.
                    ReceiptPrinter.printBudget(orcamentoAtual, serviceItems, productItems, CadastroActivity.this);
                    sendBudget(orcamentoAtual, serviceItems, productItems);
                    finish();

                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            };

            produtosRef.addListenerForSingleValueEvent(produtosListener);
        } else {

            // Cached catalogue: names are matched exactly, and each total is the unit price times
            // the parsed quantity.
            for (Product product : AppState.listaProdutos) {
                for (ProdutoImprimir item : productItems) {
                    if (item.getNome().equals(product.getNome())) {
                        item.setValor(String.format(locale, "%.2f", product.getValor()));
                        item.setTotal(String.format(locale, "%.2f", product.getValor() * Integer.parseInt(item.getQuantidade())));
                    }
                }
            }

            ReceiptPrinter.printBudget(orcamentoAtual, serviceItems, productItems, CadastroActivity.this);
            sendBudget(orcamentoAtual, serviceItems, productItems);
            finish();
        }

    }

    /**
     * Revision counterpart of loadQuote. It prices ordem's products, then prints the scheduled
     * review, sends the reminder and finishes, inside the listener when the database is read.
     */
    public final void loadOrder(ScheduledService ordem) {

        productItems = parseServicos(ordem.getProdutos());

        if (AppState.listaProdutos.isEmpty()) {
            produtosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos");
            produtosListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    for (DataSnapshot child : snapshot.getChildren()) {

                        Product product = child.getValue(Product.class);


                        for (ProdutoImprimir item : productItems) {

                            if (item.getNome().equals(product.getNome())) {
                                item.setValor(String.format(locale, "%.2f", product.getValor()));
                                item.setTotal(String.format(locale, "%.2f", product.getValor() * Integer.parseInt(item.getQuantidade())));
                            }

                        }

                    }
                    // As in loadQuote, the output runs only after the product prices arrive. A
                    // cancelled read leaves the screen open.
                    ReceiptPrinter.printScheduledReview(ordemAtual, serviceItems, productItems, CadastroActivity.this);
                    sendRevisionReminder(ordemAtual, serviceItems, productItems);
                    finish();

                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            };

            produtosRef.addListenerForSingleValueEvent(produtosListener);
        } else {

            for (Product product : AppState.listaProdutos) {
                for (ProdutoImprimir item : productItems) {
                    if (item.getNome().equals(product.getNome())) {
                        item.setValor(String.format(locale, "%.2f", product.getValor()));
                        item.setTotal(String.format(locale, "%.2f", product.getValor() * Integer.parseInt(item.getQuantidade())));
                    }
                }
            }

            ReceiptPrinter.printScheduledReview(ordemAtual, serviceItems, productItems, CadastroActivity.this);
            sendRevisionReminder(ordemAtual, serviceItems, productItems);
            finish();
        }

    }

    /**
     * Rebuilds serviceItems from the client's services and fills in each item's price and
     * description by exact name match. The field locale must be set first because it decides the
     * decimal separator. If the cached AppState.listaServicos is empty, the catalogue is read from
     * the workshop's servicosOficina node. Otherwise the cached list is used.
     */
    public final void loadServicePrices() {
        // clienteDto must be set before this call. Its service string is split on ", " into items
        // that carry no price yet.
        serviceItems = parseProdutos(clienteDto.getServicos());

        if (AppState.listaServicos.isEmpty()) {
            servicesRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId)
                    .child("servicosOficina");

            // Kept in recognizerOne so onStop can detach it. The prices arrive only with the
            // snapshot, after this method has returned, and the items are updated in place.
            servicesRef.addListenerForSingleValueEvent(recognizerOne = new ValueEventListener() {
                @Override
                public final void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        Service service = dataSnapshot1.getValue(Service.class);
                        for (ServiceItem serviceItem : serviceItems) {
                            if (serviceItem.getNome().equals(service.getNome())) {
                                // The price depends on the vehicle size
                                if (clienteDto.getTamanho().equals("Pequeno")) {
                                    serviceItem.setValor(String.format(locale, "%.2f", service.getValorCarroPequeno()));
                                } else if (clienteDto.getTamanho().equals("Intermediario")) {
                                    serviceItem.setValor(String.format(locale, "%.2f", service.getValorCarroIntermediario()));
                                } else if (clienteDto.getTamanho().equals("Grande")) {
                                    serviceItem.setValor(String.format(locale, "%.2f", service.getValorCarroGrande()));
                                } else if (clienteDto.getTamanho().equals("Pickup")) {
                                    serviceItem.setValor(String.format(locale, "%.2f", service.getValorPickup()));
                                } else if (clienteDto.getTamanho().equals("Moto")) {
                                    serviceItem.setValor(String.format(locale, "%.2f", service.getValorMoto()));
                                }

                                serviceItem.setDescricao(service.getDescricao());

                            } else if (serviceItem.getNome().contains("<<")) {
                                String nome = serviceItem.getNome().substring(0,
                                        serviceItem.getNome().indexOf("<<"));
                                if (service.getNome().equals(nome)) {
                                    serviceItem.setDescricao(service.getDescricao());
                                }
                            }
                        }
                    }
                }

                @Override
                public final void onCancelled(DatabaseError databaseError) {

                }

            });
        } else {
            // Cached catalogue path: the same matching runs at once, so the items are priced
            // before this method returns.
            for (Service service : AppState.listaServicos) {
                for (ServiceItem serviceItem : serviceItems) {
                    if (serviceItem.getNome().equals(service.getNome())) {
                        if (clienteDto.getTamanho().equals("Pequeno")) {
                            serviceItem.setValor(String.format(locale, "%.2f", service.getValorCarroPequeno()));
                        } else if (clienteDto.getTamanho().equals("Intermediario")) {
                            serviceItem.setValor(String.format(locale, "%.2f", service.getValorCarroIntermediario()));
                        } else if (clienteDto.getTamanho().equals("Grande")) {
                            serviceItem.setValor(String.format(locale, "%.2f", service.getValorCarroGrande()));
                        } else if (clienteDto.getTamanho().equals("Pickup")) {
                            serviceItem.setValor(String.format(locale, "%.2f", service.getValorPickup()));
                        } else if (clienteDto.getTamanho().equals("Moto")) {
                            serviceItem.setValor(String.format(locale, "%.2f", service.getValorMoto()));
                        }

                        serviceItem.setDescricao(service.getDescricao());

                    } else if (serviceItem.getNome().contains("<<")) {
                        String nome = serviceItem.getNome().substring(0,
                                serviceItem.getNome().indexOf("<<"));
                        if (service.getNome().equals(nome)) {
                            serviceItem.setDescricao(service.getDescricao());
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads one image with putBytes. count 0 writes to patio/<placaCarro>-<nomeCliente>; any
     * other count writes under patio/avarias, with that name joined to count by
     * ToStringHelper.concat. enviarFotos passes the entry id as placaCarro and the plate as
     * nomeCliente. Only the call whose count equals position creates, updates and dismisses the
     * progress dialog. Every call shows a toast on failure.
     */
    public final void uploadPhotos(String placaCarro, String nomeCliente, byte[] bytes, int count, int position) {
        String nomeArquivo = placaCarro + "-" + nomeCliente;
        // Reset on each call. The call that creates the dialog is the last of the batch, so the
        // field holds that dialog when its listeners fire.
        progressDialog = null;

        // Only the last upload of the batch shows the progress dialog
        if (count == position) {
            progressDialog = new ProgressDialog(CadastroActivity.this);
            progressDialog.setTitle("Enviando fotos...");
            progressDialog.show();
        }

        StorageReference storageReference;
        if (count == 0) {
            storageReference = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio")
                    .child(nomeArquivo);

        } else {
            String nomeArquivoAvaria = ToStringHelper.concat(nomeArquivo, count);
            storageReference = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio")
                    .child("avarias").child(nomeArquivoAvaria);
        }

        UploadTask tarefaUpload = storageReference
                .putBytes(bytes);

        // Registered with the activity as scope, so the Tasks API removes these listeners when the
        // activity stops.
        tarefaUpload.addOnFailureListener(CadastroActivity.this, new OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
                if (count == position) {
                    progressDialog.dismiss();
                }
                Toast.makeText(CadastroActivity.this,
                        "Erro ao fazer o upload da imagem", Toast.LENGTH_LONG).show();
            }
        });

        tarefaUpload.addOnSuccessListener(CadastroActivity.this, new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public final void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                if (count == position) {
                    progressDialog.dismiss();
                }
            }
        });

        tarefaUpload.addOnProgressListener(CadastroActivity.this, new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public final void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (count == position) {
                    // Bytes sent over total bytes: 512 of 2048 shows "Enviando fotos... 25%".
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    progressDialog.setMessage("Enviando fotos... " + (int) progress + "%");
                }
            }
        });
    }

    /**
     * Builds the WhatsApp text for a budget and, with gerarPdf on, a matching PDF filed under
     * "Orçamentos". Nothing happens unless whatsappHabilitado is on. With a phone on the budget,
     * the PDF viewer opens with the message and the phone, or without a PDF the text goes straight
     * to WhatsAppSender. Without a phone, the PDF opens with empty extras.
     */
    public final void sendBudget(Budget budgetDto, ArrayList<ServiceItem> serviceItems, ArrayList<ProdutoImprimir> listaProdutos) {
        try {
            if (AppSettings.whatsappHabilitado) {
                // This local pt-BR locale hides the field of the same name for the rest of the
                // method.
                Locale locale = new Locale("pt", "BR");

                if (AppSettings.gerarPdf) {
                    pdfBuilder = new PdfReportBuilder(CadastroActivity.this);
                    pdfBuilder.buildFileName(budgetDto.getNomeCliente(), budgetDto.getPlaca(),
                            budgetDto.getId(), "Orçamento");

                    pdfBuilder.openOutputFile("Orçamentos", true);
                    pdfBuilder.addHeader(true);
                }

                // In the message, asterisks mark bold and underscores italic for WhatsApp. The PDF
                // gets the same sections as paragraphs and separators instead.
                StringBuilder mensagemTexto = new StringBuilder();
                mensagemTexto.append("Olá, ")
                        .append("*")
                        .append(budgetDto.getNomeCliente())
                        .append("*! Tudo bem?");

                mensagemTexto.append("\n\nAbaixo, apresentamos o seu orçamento:");

                mensagemTexto.append("\n\n*>> ").append(AppSettings.establishmentName).append(" <<*");
                if (AppSettings.showHeaderText) {
                    mensagemTexto.append("\n").append(AppSettings.headerText);
                }

                if (AppSettings.showCnpj) {
                    mensagemTexto.append("\nCNPJ: ").append(AppSettings.cnpj);
                }

                // DateUtils.format turns the stored budget date into day/month/year for both
                // outputs.
                mensagemTexto.append("\n\n-- Orçamento - ").append(DateUtils.format("dd/MM/yyyy",
                                budgetDto.getDataOrcamento()))
                        .append(" --");

                mensagemTexto.append("\n\nNome: ").append(budgetDto.getNomeCliente());
                mensagemTexto.append("\nPlaca: ").append(budgetDto.getPlaca());

                if (AppSettings.gerarPdf) {
                    pdfBuilder.addDarkSeparator();
                    pdfBuilder.addParagraph("-- Orçamento - "
                                    + DateUtils.format("dd/MM/yyyy",
                                    budgetDto.getDataOrcamento()) + " --", 1,
                            pdfBuilder.headerFont);
                    pdfBuilder.addDarkSeparator();
                    pdfBuilder.addBudgetInfo(budgetDto);
                }

                // With showModel on, getModelo must not be null, because isEmpty is called on it
                // without a null check.
                if (AppSettings.showModel
                        && !(budgetDto.getModelo().isEmpty())) {
                    mensagemTexto.append("\nModelo: ").append(budgetDto.getModelo());
                }

                if (AppSettings.showManufactureYear
                        && budgetDto.getAnoFabricacaoModelo() != null
                        && !(budgetDto.getAnoFabricacaoModelo().isEmpty())) {
                    mensagemTexto.append("\nAno fabricação/Ano modelo: ").append(budgetDto.getAnoFabricacaoModelo());
                }

                if (AppSettings.showMileage
                        && budgetDto.getQuilometragem() != null
                        && !(budgetDto.getQuilometragem().isEmpty())) {
                    mensagemTexto.append("\nQuilometragem: ").append(budgetDto.getQuilometragem());
                }

                if (AppSettings.gerarPdf) {
                    pdfBuilder.addDarkSeparator();
                }

                if (budgetDto.getDefeito() != null && !(budgetDto.getDefeito().isEmpty())) {
                    mensagemTexto.append("\n\nDefeito: ").append(budgetDto.getDefeito());

                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addParagraph("Defeito", 0,
                                pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(budgetDto.getDefeito(), 0,
                                pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();
                    }
                }

                if (budgetDto.getObservacoes() != null && !(budgetDto.getObservacoes().isEmpty())) {
                    mensagemTexto.append("\n\nObservações: ").append(budgetDto.getObservacoes());

                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addParagraph("Observações", 0,
                                pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(budgetDto.getObservacoes(), 0,
                                pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();
                    }
                }

                // The service table header appears in the PDF only; the text writes its own header
                // below.
                if (AppSettings.gerarPdf) {
                    pdfBuilder.addLabeledLine("Nome do serviço",
                            pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                    pdfBuilder.addDarkSeparator();
                }

                mensagemTexto.append("\n==========================");
                mensagemTexto.append("\n*Nome do serviço  --  Valor(R$)*");
                mensagemTexto.append("\n----------------------------------------------");

                for (ServiceItem serviceItem : serviceItems) {

                    // Items without a stored price carry it in the name as <<value>>
                    if (serviceItem.getValor() == null) {
                        // "Polimento<<30.00>>" gives "<<30.00>>", then "30.00>>", then "30.00", so
                        // the price is "30,00" and the name "Polimento". The name cleanup only
                        // removes digits, a dot and digits between the markers.
                        String valor =  serviceItem.getNome().substring(serviceItem.getNome().indexOf("<<"));
                        valor = valor.replace("<<", "");
                        valor = valor.substring(0, valor.indexOf(">>"));
                        serviceItem.setValor(String.format(locale, "%.2f", Double.valueOf(valor)));
                        serviceItem.setNome(serviceItem.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
                    }

                    mensagemTexto.append("\n").append(serviceItem.getNome()).append("  --  ").append(serviceItem.getValor());

                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addLabeledLine(serviceItem.getNome(),
                                pdfBuilder.tableHeaderFont, serviceItem.getValor(),
                                pdfBuilder.tableValueFont);

                        if (serviceItem.getDescricao() != null
                                && !(serviceItem.getDescricao().isEmpty())) {
                            pdfBuilder.addParagraph(serviceItem.getDescricao(), 0,
                                    pdfBuilder.tableSmallFont);
                        }
                    }
                }

                // The services subtotal and the product table appear only when the budget has
                // products. Otherwise the total follows the service lines directly.
                if (!(listaProdutos.isEmpty())) {
                    mensagemTexto.append("\n----------------------------------------------");

                    String valorEmServicosFormatado = String.format(locale, "%.2f", budgetDto.getValorEmServicos());
                    mensagemTexto.append("\n_Total em serviços: ").append("R$ ").append(valorEmServicosFormatado).append("_");

                    mensagemTexto.append("\n\n==========================");
                    mensagemTexto.append("\n*Nome do produto  --  Valor(R$)*");
                    mensagemTexto.append("\n----------------------------------------------");

                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addLabeledLine("Total em serviços", pdfBuilder.labelFont,
                                valorEmServicosFormatado, pdfBuilder.valueFont);
                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addLabeledLine("Nome do produto",
                                pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                        pdfBuilder.addDarkSeparator();
                    }

                    for (ProdutoImprimir produto : listaProdutos) {

                        mensagemTexto.append("\n")
                                .append(produto.getNome())
                                .append("  --  ")
                                .append("(")
                                .append(produto.getQuantidade())
                                .append(" * ")
                                .append(produto.getValor())
                                .append(")")
                                .append("  --  ")
                                .append(produto.getTotal());

                        if (AppSettings.gerarPdf) {
                            pdfBuilder.addLabeledLine(produto.getNome(),
                                    pdfBuilder.tableHeaderFont,
                                    produto.getTotal(), pdfBuilder.tableValueFont);
                            pdfBuilder.addParagraph("Quantidade: "
                                            + produto.getQuantidade()
                                            + " * "
                                            + produto.getValor(), 0,
                                    pdfBuilder.tableSmallFont);
                        }
                    }

                    mensagemTexto.append("\n----------------------------------------------");

                    String valorEmProdutosFormatado = String.format(locale, "%.2f", budgetDto.getValorEmProdutos());
                    mensagemTexto.append("\n_Total em produtos: ").append("R$ ").append(valorEmProdutosFormatado).append("_");

                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addLabeledLine("Total em produtos", pdfBuilder.labelFont,
                                valorEmProdutosFormatado, pdfBuilder.valueFont);
                    }
                }

                // Shown when the setting is on and either the kilometres or their value is
                // positive.
                if (AppSettings.kmPercorridosAtivo
                        && (budgetDto.getValorKmPercorridos() > 0 || budgetDto.getKmPercorridos() > 0)) {
                    mensagemTexto.append("\n==========================");
                    mensagemTexto.append("\nKm percorridos: ").append(budgetDto.getKmPercorridos());
                    mensagemTexto.append("\nValor km percorridos:  --  ")
                            .append(String.format(locale, "%.2f", budgetDto.getValorKmPercorridos()));

                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addLabeledLine("Quilômetros percorridos",
                                pdfBuilder.labelFont, budgetDto.getKmPercorridos() + "",
                                pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor quilômetros percorridos",
                                pdfBuilder.tableHeaderFont, "R$ "
                                        + String.format(locale, "%.2f", budgetDto.getValorKmPercorridos()),
                                pdfBuilder.valueFont);
                    }
                }

                // Same rule for hours: the setting must be on and hours or their value must be
                // positive.
                if (AppSettings.horasTrabalhadasAtivo
                        && (budgetDto.getValorHorasTrabalhadas() > 0 || budgetDto.getHorasTrabalhadas() > 0)) {
                    mensagemTexto.append("\n==========================");
                    mensagemTexto.append("\nHoras trabalhadas: ").append(budgetDto.getHorasTrabalhadas());
                    mensagemTexto.append("\nValor hs trabalhadas:  --  ")
                            .append(String.format(locale, "%.2f", budgetDto.getValorHorasTrabalhadas()));

                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addDarkSeparator();
                        pdfBuilder.addLabeledLine("Horas trabalhadas",
                                pdfBuilder.labelFont, budgetDto.getHorasTrabalhadas() + "",
                                pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor horas trabalhadas",
                                pdfBuilder.tableHeaderFont, "R$ "
                                        + String.format(locale, "%.2f", budgetDto.getValorHorasTrabalhadas()),
                                pdfBuilder.valueFont);
                    }
                }

                // Total is services plus products plus km value plus hours value. 100 + 50 + 25 +
                // 0 gives "175,00".
                mensagemTexto.append("\n==========================");
                mensagemTexto.append("\n_TOTAL: ").append("R$ ")
                        .append(String.format(locale, "%.2f", budgetDto.getValorEmServicos()
                                + budgetDto.getValorEmProdutos() + budgetDto.getValorKmPercorridos() + budgetDto.getValorHorasTrabalhadas()))
                        .append("_");
                mensagemTexto.append("\n----------------------------------------------");

                mensagemTexto.append("\n\n- Válido até: ").append(budgetDto.getValidoAte()).append(" -");

                mensagemTexto.append("\n\n*> Volte sempre! <*");

                if (AppSettings.gerarPdf) {
                    pdfBuilder.addDarkSeparator();

                    pdfBuilder.addLabeledLine("Total", pdfBuilder.totalFont,
                            "R$ " + String.format(locale, "%.2f",
                                    budgetDto.getValorEmServicos() + budgetDto.getValorEmProdutos()
                                            + budgetDto.getValorKmPercorridos() + budgetDto.getValorHorasTrabalhadas()),
                            pdfBuilder.totalBoldFont);

                    pdfBuilder.addDarkSeparator();
                    pdfBuilder.addParagraph("Válido até " + budgetDto.getValidoAte(), 1,
                            pdfBuilder.footerFont);
                    pdfBuilder.addDarkSeparator();

                    // The signature line is added only to the PDF, below the validity date.
                    if (AppSettings.imprimirAssinatura) {
                        pdfBuilder.addWhiteSpacer();
                        pdfBuilder.addWhiteSpacer();
                        pdfBuilder.addParagraph("________________________________________", 1,
                                pdfBuilder.smallFont);
                        pdfBuilder.addParagraph("Assinatura do cliente", 1,
                                pdfBuilder.smallFont);
                    }

                    pdfBuilder.addWhiteSpacer();
                    pdfBuilder.addParagraph("Volte sempre!", 1, pdfBuilder.footerFont);
                }

                // Phone number with the country code and digits only
                celularCliente = budgetDto.getCelularCliente();
                // "(11) 91234-5678" becomes "5511912345678". This overwrites the activity's
                // celularCliente field. The emptiness test below reads the budget's own phone
                // instead.
                celularCliente = "55" + celularCliente
                        .replace("(", "").replace(")", "")
                        .replace(" ", "").replace("-", "");

                if (AppSettings.whatsappHabilitado && !(budgetDto.getCelularCliente().isEmpty())) {

                    if (AppSettings.gerarPdf) {
                        // The document is closed before its path is given to PdfViewerActivity,
                        // together with the text and phone for forwarding.
                        pdfBuilder.closeDocument(true);

                        Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                        intent.putExtra("file", pdfBuilder.getFilePath());
                        intent.putExtra("mensagem", mensagemTexto.toString());
                        intent.putExtra("telefone", celularCliente);
                        intent.putExtra("tipoEntrada", "Orcamento");
                        startActivity(intent);
                    } else {
                        if (WhatsAppSender.send(celularCliente, mensagemTexto.toString(),
                                CadastroActivity.this)) {
                            Toast.makeText(CadastroActivity.this, "Preparando WhatsApp " +
                                    "para envio do orçamento...", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(CadastroActivity.this, "Problema ao enviar "
                                    + "mensagem", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Without a phone, only the PDF is shown. With gerarPdf also off, the text
                    // that was built is not used.
                    if (AppSettings.gerarPdf) {
                        pdfBuilder.closeDocument(true);

                        Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                        intent.putExtra("file", pdfBuilder.getFilePath());
                        intent.putExtra("mensagem", "");
                        intent.putExtra("telefone", "");
                        intent.putExtra("tipoEntrada", "Orcamento");
                        startActivity(intent);
                    }
                }
            }
        } catch (DocumentException | IOException e) {
            // On failure the method stops where it is, so no message is sent and no viewer is
            // opened. The document is closed and the user is told.
            e.printStackTrace();
            if (AppSettings.gerarPdf && pdfBuilder != null) {
                pdfBuilder.closeAfterError();
            }
            Toast.makeText(CadastroActivity.this, "Problema ao gerar o orçamento", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only when whatsappHabilitado is on and the revision has a phone. It builds the reminder
     * text and, with gerarPdf on, a PDF under "Revisões programadas", using empty lines as
     * separators. The PDF goes to the viewer with the message and phone; otherwise the text goes
     * straight to WhatsAppSender.
     */
    public final void sendRevisionReminder(ScheduledService scheduledService,
                                     ArrayList<ServiceItem> servicosRealizados, ArrayList<ProdutoImprimir> produtosImprimir) {
        try {

            if (AppSettings.whatsappHabilitado && !scheduledService.getCelularCliente().isEmpty()) {
                if (AppSettings.gerarPdf) {
                    pdfBuilder = new PdfReportBuilder(this);

                    pdfBuilder.buildFileName(scheduledService.getNomeCliente(), scheduledService.getPlaca(), scheduledService.getId(), "Revisão programada");
                    pdfBuilder.openOutputFile("Revisões programadas", true);
                    pdfBuilder.addHeader(true);
                }

                StringBuilder mensagem = new StringBuilder();

                mensagem.append("Olá, *" + scheduledService.getNomeCliente() + "*! Tudo bem?");
                mensagem.append("\n\nEnviamos esta mensagem para lembrar da sua revisão programada:");

                mensagem.append("\n\n*>> " + AppSettings.establishmentName + " <<*");
                if (AppSettings.showHeaderText) mensagem.append("\n" + AppSettings.headerText);
                if (AppSettings.showCnpj)
                    mensagem.append("\nCNPJ: " + AppSettings.cnpj);
                // The heading shows getDataAgendada, which the save handler set to the revision
                // date. The footer shows getDataDoAgendamento, the day the revision was
                // registered.
                mensagem.append("\n\n-- Revisão programada - " + scheduledService.getDataAgendada() + " --");
                mensagem.append("\n\nNome: " + scheduledService.getNomeCliente()
                        + "\nPlaca: " + scheduledService.getPlaca());
                if (AppSettings.showModel && !scheduledService.getModelo().isEmpty()) {
                    mensagem.append("\nModelo: " + scheduledService.getModelo());
                }
                if (AppSettings.showManufactureYear && scheduledService.getAnoFabricacaoModelo() != null && !scheduledService.getAnoFabricacaoModelo().isEmpty()) {
                    mensagem.append("\nAno fabricação/Ano modelo: " + scheduledService.getAnoFabricacaoModelo());
                }
                if (AppSettings.showMileage && scheduledService.getQuilometragem() != null && !scheduledService.getQuilometragem().isEmpty()) {
                    mensagem.append("\nQuilometragem: " + scheduledService.getQuilometragem());
                }
                // The defect and observation lines enter the text only here, inside the gerarPdf
                // block, so with gerarPdf off the message leaves them out.
                if (AppSettings.gerarPdf) {
                    pdfBuilder.addEmptyLine();
                    pdfBuilder.addParagraph("-- Revisão programada --", 1, pdfBuilder.headerFont);
                    pdfBuilder.addEmptyLine();
                    pdfBuilder.addReviewInfo(scheduledService);
                    pdfBuilder.addEmptyLine();
                    if (scheduledService.getDefeito() != null && !scheduledService.getDefeito().isEmpty()) {
                        mensagem.append("\n\nDefeito: " + scheduledService.getDefeito());
                        if (AppSettings.gerarPdf) {
                            pdfBuilder.addParagraph("Defeito", 0, pdfBuilder.tableHeaderFont);
                            pdfBuilder.addParagraph(scheduledService.getDefeito(), 0, pdfBuilder.tableValueFont);
                            pdfBuilder.addEmptyLine();
                        }
                    }
                    if (scheduledService.getObservacoes() != null && !scheduledService.getObservacoes().isEmpty()) {
                        mensagem.append("\n\nObservações: " + scheduledService.getObservacoes());
                        if (AppSettings.gerarPdf) {
                            pdfBuilder.addParagraph("Observações", 0, pdfBuilder.tableHeaderFont);
                            pdfBuilder.addParagraph(scheduledService.getObservacoes(), 0, pdfBuilder.tableValueFont);
                            pdfBuilder.addEmptyLine();
                        }
                    }
                    pdfBuilder.addLabeledLine("Nome do serviço", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                    pdfBuilder.addEmptyLine();
                }
                mensagem.append("\n==========================");
                mensagem.append("\n*Nome do serviço  --  Valor(R$)*");
                mensagem.append("\n----------------------------------------------");
                for (ServiceItem serv : servicosRealizados) {

                    // Without a value, it is embedded in the name as <<valor>>
                    if (serv.getValor() == null) {
                        String nome = serv.getNome().substring(serv.getNome().indexOf("<<"));
                        nome = nome.replace("<<", "");
                        Double valor = Double.parseDouble(nome.substring(0, nome.indexOf(">>")));
                        serv.setValor(String.format(locale, "%.2f", valor));
                        serv.setNome(serv.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
                    }
                    mensagem.append("\n" + serv.getNome() + "  --  " + serv.getValor());
                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addLabeledLine(serv.getNome(), pdfBuilder.tableHeaderFont, serv.getValor(), pdfBuilder.tableValueFont);
                        if (serv.getDescricao() != null && !serv.getDescricao().isEmpty())
                            pdfBuilder.addParagraph(serv.getDescricao(), 0, pdfBuilder.tableSmallFont);
                    }
                }
                // The products block needs a non-null, non-empty list. It adds the services
                // subtotal first, then one line per product with quantity times unit price.
                if (produtosImprimir != null && !produtosImprimir.isEmpty()) {
                    mensagem.append("\n----------------------------------------------");
                    String valorEmServicos = String.format(locale, "%.2f", scheduledService.getValorEmServicos());

                    mensagem.append("\n_Total em serviços: " + "R$ " + valorEmServicos + "_");
                    mensagem.append("\n\n==========================");
                    mensagem.append("\n*Nome do produto  --  Valor(R$)*");
                    mensagem.append("\n----------------------------------------------");
                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addLabeledLine("Total em serviços", pdfBuilder.labelFont, valorEmServicos, pdfBuilder.valueFont);
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addLabeledLine("Nome do produto", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                        pdfBuilder.addEmptyLine();
                    }
                    for (ProdutoImprimir prod : produtosImprimir) {

                        mensagem.append("\n" + prod.getNome() + "  --  ("
                                + prod.getQuantidade() + " * " + prod.getValor() + ")" + "  --  " + prod.getTotal());
                        if (AppSettings.gerarPdf) {
                            pdfBuilder.addLabeledLine(prod.getNome(), pdfBuilder.tableHeaderFont, prod.getTotal(), pdfBuilder.tableValueFont);
                            pdfBuilder.addParagraph("Quantidade: " + prod.getQuantidade() + " * " + prod.getValor(), 0, pdfBuilder.tableSmallFont);
                        }
                    }
                    mensagem.append("\n----------------------------------------------");
                    String valorEmProdutos = String.format(locale, "%.2f", scheduledService.getValorEmProdutos());

                    mensagem.append("\n_Total em produtos: " + "R$ " + valorEmProdutos + "_");
                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addLabeledLine("Total em produtos", pdfBuilder.labelFont, valorEmProdutos, pdfBuilder.valueFont);
                    }
                }
                // Kilometre and hour sections follow the same rule as in sendBudget: the setting
                // is on and an amount or its value is positive.
                if (AppSettings.kmPercorridosAtivo && (scheduledService.getValorKmPercorridos() > 0 || scheduledService.getKmPercorridos() > 0)) {
                    mensagem.append("\n==========================");
                    mensagem.append("\nKm percorridos" + ": " + scheduledService.getKmPercorridos());
                    String valorKmPercorridos = String.format(locale, "%.2f", scheduledService.getValorKmPercorridos());

                    mensagem.append("\nValor km percorridos:  --  " + valorKmPercorridos);
                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addLabeledLine("Quilômetros percorridos", pdfBuilder.labelFont, "" + scheduledService.getKmPercorridos(), pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor quilômetros percorridos", pdfBuilder.tableHeaderFont, "R$ " + valorKmPercorridos, pdfBuilder.valueFont);
                    }
                }
                if (AppSettings.horasTrabalhadasAtivo && (scheduledService.getValorHorasTrabalhadas() > 0 || scheduledService.getHorasTrabalhadas() > 0)) {
                    mensagem.append("\n==========================");
                    mensagem.append("\nHoras trabalhadas" + ": " + scheduledService.getHorasTrabalhadas());
                    String valorHorasTrabalhadas = String.format(locale, "%.2f", scheduledService.getValorHorasTrabalhadas());

                    mensagem.append("\nValor hs trabalhadas:  --  " + valorHorasTrabalhadas);
                    if (AppSettings.gerarPdf) {
                        pdfBuilder.addEmptyLine();
                        pdfBuilder.addLabeledLine("Horas trabalhadas", pdfBuilder.labelFont, "" + scheduledService.getHorasTrabalhadas(), pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor horas trabalhadas", pdfBuilder.tableHeaderFont, "R$ " + valorHorasTrabalhadas, pdfBuilder.valueFont);
                    }
                }
                mensagem.append("\n==========================");
                // Total of services, products, km value and hours value, formatted with a comma
                // decimal. The PDF builds the same sum again with "R$ " in front.
                String total = String.format(locale, "%.2f", (scheduledService.getValorEmServicos() + scheduledService.getValorEmProdutos() + scheduledService.getValorKmPercorridos() + scheduledService.getValorHorasTrabalhadas()));

                mensagem.append("\n_TOTAL: " + "R$ " + total + "_");
                mensagem.append("\n----------------------------------------------");
                mensagem.append("\n\n- Revisão programada em " + scheduledService.getDataDoAgendamento() + " -");
                mensagem.append("\n\n*> Aguardamos por você! <*");
                if (AppSettings.gerarPdf) {
                    pdfBuilder.addEmptyLine();
                    total = "R$ " + String.format(locale, "%.2f", (scheduledService.getValorEmServicos() + scheduledService.getValorEmProdutos() + scheduledService.getValorKmPercorridos() + scheduledService.getValorHorasTrabalhadas()));
                    pdfBuilder.addLabeledLine("Total", pdfBuilder.totalFont, total, pdfBuilder.totalBoldFont);
                    pdfBuilder.addEmptyLine();
                    pdfBuilder.addParagraph("Revisão programada em " + scheduledService.getDataDoAgendamento(), 1, pdfBuilder.footerFont);
                    pdfBuilder.addParagraph("Aguardamos por você!", 1, pdfBuilder.footerFont);
                }
                if (AppSettings.whatsappHabilitado && !scheduledService.getCelularCliente().isEmpty()) {
                    // The mask characters are removed and the country code is prefixed: "(11)
                    // 91234-5678" becomes "5511912345678".
                    celularCliente = scheduledService.getCelularCliente();
                    celularCliente = celularCliente.replace("(", "");
                    celularCliente = celularCliente.replace(")", "");
                    celularCliente = celularCliente.replace(" ", "");
                    celularCliente = celularCliente.replace("-", "");
                    celularCliente = "55" + celularCliente;
                    if (AppSettings.gerarPdf) {
                        pdfBuilder.closeDocument(true);
                        Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                        intent.putExtra("file", pdfBuilder.getFilePath());
                        intent.putExtra("mensagem", mensagem.toString());
                        intent.putExtra("telefone", celularCliente);
                        intent.putExtra("tipoEntrada", "RevisaoProgramada");

                        startActivity(intent);
                    } else {
                        if (WhatsAppSender.send(celularCliente,
                                mensagem.toString(), this)) {
                            Toast.makeText(this, "Preparando WhatsApp para envio da revisão programada...", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (AppSettings.gerarPdf) {
                    pdfBuilder.closeDocument(true);
                    Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                    intent.putExtra("file", pdfBuilder.getFilePath());
                    intent.putExtra("mensagem", "");
                    intent.putExtra("telefone", "");
                    intent.putExtra("tipoEntrada", "RevisaoProgramada");

                    startActivity(intent);
                }
            }
        } catch (DocumentException | IOException e) {
            // On PDF and I/O failures the document is closed and a toast is shown. Neither the
            // viewer nor WhatsApp is opened.
            e.printStackTrace();
            if (AppSettings.gerarPdf && pdfBuilder != null) {
                pdfBuilder.closeAfterError();
            }
            Toast.makeText(this, "Problema ao gerar a revisão programada", Toast.LENGTH_SHORT).show();
        }
    }

    // Monta o PDF e a mensagem do WhatsApp da entrada ou do agendamento
    public final boolean sendReceipt() {

        // Returns true only when the text went straight to WhatsAppSender and it reported success,
        // which can only happen with gerarPdf off. When the PDF viewer is opened instead, when
        // no branch runs, or when an exception is caught, the result stays false.
        boolean okEnvio = false;

        // Only DocumentException and IOException reach the catch below. Other exceptions thrown
        // while building leave this method.
        try {

            // A new builder is created only under gerarPdf, so every pdfBuilder call below sits
            // behind the same flag. With the flag off, the field keeps whatever it held before.
            if (gerarPdf) {

                // tratar informações PDF Report Builder
                this.pdfBuilder = new PdfReportBuilder(this);

                // Under gerarPdf the service and product lines are priced before they are written.
                // With an empty cache, those methods attach listeners that fill the prices in
                // later.
                loadServicePrices();

                if(clienteDto.getProdutosSelecionados() != null && !clienteDto.getProdutosSelecionados().isEmpty()) {

                    loadSelectedProducts();

                }

            }


        // Because && binds tighter than ||, this reads as agendarCliente && (name and phone filled
        // || gerarPdf). The scheduling branch runs only when agendarCliente is set, and then
        // either a contact or the PDF switch is enough. getNomeCliente and getCelularCliente must
        // be non-null, since isEmpty is called on them without a null test.
        if(this.agendarCliente && (!clienteDto.getNomeCliente().isEmpty() && !clienteDto.getCelularCliente().isEmpty()) || (this.agendarCliente && gerarPdf)) {


                StringBuilder sb = new StringBuilder();
                Locale meuLocal = new Locale("pt", "BR");

                // The entry's phone is stored as digits only, because the save handler strips the
                // mask. "11912345678" gives "5511912345678".
                String phone = "55"+clienteDto.getCelularCliente();

                sb.append("Olá, *");

                sb.append(clienteDto.getNomeCliente());

                sb.append("*! Tudo bem?");

                sb.append("\n\n");

                sb.append("O atendimento ao seu veículo de placa ");

                sb.append(clienteDto.getPlaca());

                sb.append(" está agendado para o dia ");

                // getHoraEntrada holds the scheduled moment that the save handler parsed from the
                // date and time pickers, so day/month and hour:minute come from the same value.
                sb.append( DateUtils.format("dd/MM", clienteDto.getHoraEntrada()));

                sb.append(" às ");

                sb.append( DateUtils.format("HH:mm", clienteDto.getHoraEntrada()));

                sb.append("hs.");


                if(gerarPdf) {

                    // Filed under "Agendamentos", with the client name, plate and id passed to the
                    // file name builder.
                    pdfBuilder.buildFileName(clienteDto.getNomeCliente(), clienteDto.getPlaca(), clienteDto.getId(), "Agendamento");
                    pdfBuilder.openOutputFile("Agendamentos", true);

                    pdfBuilder.addHeader(true);

                    //Single line separator

                    pdfBuilder.addDarkSeparator();

                    // alinhamento: 0 = esquerda, 1 = centro
                    pdfBuilder.addParagraph("Agendamento de veículo", 1, pdfBuilder.headerFont);

                    pdfBuilder.addDarkSeparator();

                    pdfBuilder.addEntryInfo(clienteDto);

                    //Single line separator

                    pdfBuilder.addDarkSeparator();


                    // Damage, defect and observation paragraphs are added only when their text is
                    // present, each followed by a separator.
                    if(clienteDto.getAvarias() != null && !clienteDto.getAvarias().isEmpty()) {

                        pdfBuilder.addParagraph("Avarias", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(clienteDto.getAvarias(), 0, pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();

                    }


                    if(clienteDto.getDefeito() != null && !clienteDto.getDefeito().isEmpty()) {

                        pdfBuilder.addParagraph("Defeito", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(clienteDto.getDefeito(), 0, pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();

                    }


                    if(clienteDto.getObservacoes() != null && !clienteDto.getObservacoes().isEmpty()) {

                        pdfBuilder.addParagraph("Observações", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(clienteDto.getObservacoes(), 0, pdfBuilder.tableValueFont);
                        pdfBuilder.addDarkSeparator();
                    }

                }

                // retirar os valores embutidos entre << e >>

                String firstName = "";

                // The service list for the client drops inline prices: "Lavagem,
                // Polimento<<30.00>>" becomes "Lavagem, Polimento".
                if (clienteDto.getServicos().contains("<<")) {


                    firstName = clienteDto.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", "");


                } else {

                    firstName = clienteDto.getServicos();

                }


                sb.append("\n\nServiço(s) solicitado(s): ");

                sb.append(firstName);

                sb.append(".");

                sb.append("\nValor em serviços: R$ ");

                sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos()));

                String servicosPDF = String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos());

                if (gerarPdf) {

                    // Without priced lines, the PDF shows the raw service text and the services
                    // total. Otherwise it shows a table with one priced line per service and its
                    // description.
                    if (serviceItems == null || serviceItems.isEmpty()) { //ServiceItems

                        pdfBuilder.addParagraph("Serviço(s) solicitado(s)", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(firstName, 0, pdfBuilder.tableValueFont);

                        pdfBuilder.addDarkSeparator();

                        pdfBuilder.addLabeledLine("Valor em serviço(s)", pdfBuilder.tableHeaderFont,
                                String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos()), pdfBuilder.tableValueFont);

                        pdfBuilder.addDarkSeparator();

                    } else if (gerarPdf) {

                        pdfBuilder.addLabeledLine("Nome do serviço", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                        pdfBuilder.addDarkSeparator();

                        for (ServiceItem servico : serviceItems) {

                            // sem valor: o valor vem no nome, entre << e >>

                            if (servico.getValor() == null) {

                                // Same extraction as in sendBudget: the number between << and >>
                                // becomes the price, and the markers are removed from the name.
                                String rS = servico.getNome().substring(servico.getNome().indexOf("<<")).replace("<<", "");

                                int posicaoPlus = rS.indexOf(">>");

                                String newValor = rS.substring(0, posicaoPlus);

                                servico.setValor(String.format(meuLocal, "%.2f", Double.parseDouble(newValor)));

                                servico.setNome(servico.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));

                            }

                            if (gerarPdf) {

                                pdfBuilder.addLabeledLine(servico.getNome(), pdfBuilder.tableHeaderFont, servico.getValor(), pdfBuilder.tableValueFont);

                                if (servico.getDescricao() != null && !servico.getDescricao().isEmpty()) {

                                    pdfBuilder.addParagraph(servico.getDescricao(), 0, pdfBuilder.tableSmallFont);

                                }

                            }
                        }

                        pdfBuilder.addDarkSeparator();

                    }
                }



                // The product text and its total are added to the message whenever the entry has
                // products, whether or not a table is built.
                if(clienteDto.getProdutosSelecionados() != null && !clienteDto.getProdutosSelecionados().isEmpty()) {

                    sb.append("\n\nProdutos(s) solicitado(s): ");

                    sb.append(clienteDto.getProdutosSelecionados());

                    sb.append(".");

                    sb.append("\nValor em produtos: R$ ");

                    sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorEmProdutos()));

                }

                String produtosPDF = String.format(meuLocal, "%.2f", clienteDto.getValorEmProdutos());

                // The product table needs productItems filled by loadSelectedProducts. Otherwise
                // the PDF lists only the raw product text and its total.
                if (productItems != null && !productItems.isEmpty() && gerarPdf) {


                    pdfBuilder.addLabeledLine("Total em serviços", pdfBuilder.labelFont, servicosPDF, pdfBuilder.valueFont);


                    pdfBuilder.addDarkSeparator();

                    pdfBuilder.addLabeledLine("Nome do produto", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                    pdfBuilder.addDarkSeparator();



                    for (ProdutoImprimir produto : productItems) {

                        pdfBuilder.addLabeledLine(produto.getNome(), pdfBuilder.tableHeaderFont, produto.getTotal(), pdfBuilder.tableValueFont);
                        pdfBuilder.addParagraph("Quantidade: " + produto.getQuantidade() + " * " + produto.getValor(), 0, pdfBuilder.tableSmallFont);

                    }


                    pdfBuilder.addDarkSeparator();


                    pdfBuilder.addLabeledLine("Total em produtos", pdfBuilder.labelFont, produtosPDF, pdfBuilder.valueFont);


                    pdfBuilder.addDarkSeparator();


                } else if (gerarPdf) {

                    if (clienteDto.getProdutosSelecionados() != null && !clienteDto.getProdutosSelecionados().isEmpty()) {

                        pdfBuilder.addParagraph("Produto(s) solicitado(s)", 0, pdfBuilder.tableHeaderFont);
                        pdfBuilder.addParagraph(clienteDto.getProdutosSelecionados(), 0, pdfBuilder.tableValueFont);

                        pdfBuilder.addDarkSeparator();

                        pdfBuilder.addLabeledLine("Valor em produto(s)", pdfBuilder.tableHeaderFont,
                               String.format(meuLocal, "%.2f", clienteDto.getValorEmProdutos()), pdfBuilder.tableValueFont);

                        pdfBuilder.addDarkSeparator();

                    }

                }

                // add KM
                if (kmPercorridosAtivo && (clienteDto.getValorKmPercorridos() > 0 || clienteDto.getKmPercorridos() > 0)) {

                    sb.append("\n\nKm percorridos: ");

                    sb.append(clienteDto.getKmPercorridos());

                    sb.append("\n");

                    sb.append("Valor km percorridos: R$ ");

                    sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorKmPercorridos()));

                    if (gerarPdf) {

                        pdfBuilder.addLabeledLine("Quilômetros percorridos", pdfBuilder.labelFont, clienteDto.getKmPercorridos() + "", pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor quilômetros percorridos", pdfBuilder.tableHeaderFont, "R$ " + String.format(meuLocal, "%.2f", clienteDto.getValorKmPercorridos()), pdfBuilder.valueFont);

                        pdfBuilder.addDarkSeparator();

                    }

                }


                //add tempo
                if (horasTrabalhadasAtivo && (clienteDto.getValorHorasTrabalhadas() > 0 || clienteDto.getHorasTrabalhadas() > 0)) {

                    sb.append("\n\nHoras trabalhadas: ");

                    sb.append(clienteDto.getHorasTrabalhadas());

                    sb.append("\n");

                    sb.append("Valor hs trabalhadas: R$ ");

                    sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorHorasTrabalhadas()));

                    if (gerarPdf) {


                        pdfBuilder.addLabeledLine("Horas trabalhadas", pdfBuilder.labelFont, clienteDto.getHorasTrabalhadas() + "", pdfBuilder.valueFont);
                        pdfBuilder.addLabeledLine("Valor horas trabalhadas", pdfBuilder.tableHeaderFont, "R$ " + String.format(meuLocal, "%.2f", clienteDto.getValorHorasTrabalhadas()), pdfBuilder.valueFont);

                        pdfBuilder.addDarkSeparator();

                    }

                }



                // The text total appears only when something besides services adds to it. The PDF
                // total below is always printed.
                if (clienteDto.getValorEmProdutos() > 0 || clienteDto.getValorKmPercorridos() > 0 || clienteDto.getValorHorasTrabalhadas() > 0) {


                    sb.append("\n\nTotal: R$ ");

                    sb.append(String.format(meuLocal, "%.2f",

                            clienteDto.getValorEmServicos() +
                                    clienteDto.getValorEmProdutos() + clienteDto.getValorKmPercorridos() + clienteDto.getValorHorasTrabalhadas()));

                }


                if (gerarPdf) {

                    pdfBuilder.addLabeledLine("Total", pdfBuilder.totalFont, "R$ " + String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos() +
                            clienteDto.getValorEmProdutos() + clienteDto.getValorKmPercorridos() + clienteDto.getValorHorasTrabalhadas()), pdfBuilder.tableValueFont);

                    pdfBuilder.addDarkSeparator();

                }


                // getModelo must be non-null while showModel is on. Either way, the id closes
                // this block as "Código".
                if (showModel && !clienteDto.getModelo().isEmpty()) {

                    sb.append("\n\nModelo: ");

                    sb.append(clienteDto.getModelo());

                    sb.append("\n");

                    sb.append("Código: ");

                    sb.append(clienteDto.getId());

                } else {


                    sb.append("\n\nCódigo: ");

                    sb.append(clienteDto.getId());


                }


                // The prisma number is added only when showPrisma is on and a number was chosen.
                // The save handler stores "" for the placeholder.
                if (showPrisma && clienteDto.getPrisma() != null && !clienteDto.getPrisma().isEmpty()) {

                    sb.append("\n");

                    sb.append("Prisma: ");

                    sb.append(clienteDto.getPrisma());

                }


                // getFotosAvarias holds the ";"-separated numbers built by enviarFotos, such as
                // "1;2;3;". The count shown comes from AppUtils.getHighestDigit on that text and
                // is left out when it is not positive.
                if (printDamagePhotos && clienteDto.getFotosAvarias() != null && !clienteDto.getFotosAvarias().isEmpty()) {

                    int qtdeFotos = AppUtils.getHighestDigit(clienteDto.getFotosAvarias());

                    if (qtdeFotos > 0) {
                        sb.append("\n");
                        sb.append("Foto(s) registrada(s): ");
                        sb.append(qtdeFotos);
                    }

                }


                if (showManufactureYear && clienteDto.getAnoFabricacaoModelo() != null && !clienteDto.getAnoFabricacaoModelo().isEmpty()) {

                    sb.append("\n");
                    sb.append("Ano fabricação/Ano modelo: ");
                    sb.append(clienteDto.getAnoFabricacaoModelo());

                }

                if (showMileage && clienteDto.getQuilometragem() != null && !clienteDto.getQuilometragem().isEmpty()) {

                    sb.append("\n");
                    sb.append("Quilometragem: ");
                    sb.append(clienteDto.getQuilometragem());

                }


                if (clienteDto.getAvarias() != null && !clienteDto.getAvarias().isEmpty()) {

                    sb.append("\n");

                    sb.append("Avaria(s): ");

                    sb.append(clienteDto.getAvarias());

                }


                if (clienteDto.getDefeito() != null && !clienteDto.getDefeito().isEmpty()) {

                    sb.append("\n");

                    sb.append("Defeito: ");

                    sb.append(clienteDto.getDefeito());

                }


                if (clienteDto.getObservacoes() != null && !clienteDto.getObservacoes().isEmpty()) {

                    sb.append("\n");

                    sb.append("Observações: ");

                    sb.append(clienteDto.getObservacoes());

                }


                // rodape must be non-null.
                if (!rodape.isEmpty()) {

                    sb.append("\n\n");
                    sb.append(rodape);

                    if (gerarPdf) {

                        pdfBuilder.addParagraph(rodape, 0, pdfBuilder.smallFont);
                        pdfBuilder.addDarkSeparator();

                    }


                }


                sb.append("\n\n");

                sb.append("Obrigado!");

                sb.append("\n*");

                sb.append(establishmentName);

                sb.append("*");


                // Abrir Pdf

                if (this.agendarCliente && !clienteDto.getNomeCliente().isEmpty() && !clienteDto.getCelularCliente().isEmpty()) {


                    // Reached with a name and phone, so the message and phone travel with the PDF,
                    // or go straight to WhatsApp when gerarPdf is off.
                    if (gerarPdf) {

                        pdfBuilder.closeDocument(true);

                        Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                        intent.putExtra("file", pdfBuilder.getFilePath());
                        intent.putExtra("mensagem", sb.toString());
                        intent.putExtra("telefone", phone);
                        intent.putExtra("tipoEntrada", "Agendamento");

                        startActivity(intent);

                    } else {

                        // okEnvio reflects WhatsAppSender's result and is the only way this branch
                        // makes the method return true.
                        okEnvio =  WhatsAppSender.send(phone, sb.toString(), CadastroActivity.this);

                        if (okEnvio) {

                            Toast.makeText(CadastroActivity.this, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();

                        } else {

                            Toast.makeText(CadastroActivity.this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();

                        }

                    }


                } else {

                    // Without a name or phone, only the PDF is shown, with empty message and phone
                    // extras. With gerarPdf also off, the built text is dropped and nothing
                    // opens.
                    if (gerarPdf) {

                        pdfBuilder.closeDocument(true);

                        Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                        intent.putExtra("file", pdfBuilder.getFilePath());
                        intent.putExtra("mensagem", "");
                        intent.putExtra("telefone", "");
                        intent.putExtra("tipoEntrada", "Agendamento");

                        startActivity(intent);

                    }

                }

        }else if ((whatsappHabilitado && !orcamentoOuRevisao && !editarOrcamento && !clienteDto.getNomeCliente().isEmpty() && !clienteDto.getCelularCliente().isEmpty()) || (!orcamentoOuRevisao && !editarOrcamento && gerarPdf)) {

            // Entry branch. It runs for WhatsApp with a contact or for the PDF, never for budgets.
            // The PDF is filed under "Tickets de entrada" and carries a QR code built from the id
            // and the plate.
            StringBuilder sb = new StringBuilder();

            Locale meuLocal = new Locale("pt","BR");

            // The QR code is generated and saved for every entry, even with gerarPdf off, when
            // it is not added to any PDF.
            Bitmap qrCode = QrCodeFactory.createQrCode(clienteDto.getId(), clienteDto.getPlaca());

            AppUtils.saveQrCode(qrCode, clienteDto.getId(), clienteDto.getPlaca(), CadastroActivity.this);

            if (gerarPdf) {

                pdfBuilder.buildFileName(clienteDto.getNomeCliente(), clienteDto.getPlaca(), clienteDto.getId(), "Ordem de servico");
                pdfBuilder.openOutputFile("Tickets de entrada", true);

                pdfBuilder.addHeader(true);

                pdfBuilder.addDarkSeparator();

                pdfBuilder.addParagraph("Ordem de serviço", 1, pdfBuilder.headerFont);

                pdfBuilder.addDarkSeparator();

                pdfBuilder.addSmallImage(qrCode);

                pdfBuilder.addEntryInfo(clienteDto);

                pdfBuilder.addDarkSeparator();


                // The photo group is added only when the first damage slot, fotoAvaria2Bytes,
                // holds an image. The builder then receives all six slots, some of which may be
                // null.
                if (fotoAvaria2Bytes != null) {

                    pdfBuilder.addParagraph("Imagens", 1, pdfBuilder.labelFont);
                    pdfBuilder.addPhotoBytes(fotoAvaria2Bytes, fotoAvaria3Bytes, fotoAvaria4Bytes, fotoAvaria5Bytes, fotoAvaria6Bytes, fotoAvariaExtraBytes);
                    pdfBuilder.addDarkSeparator();

                }


                if(clienteDto.getAvarias() != null && !clienteDto.getAvarias().isEmpty()) {

                    pdfBuilder.addParagraph("Avarias", 0, pdfBuilder.tableHeaderFont);
                    pdfBuilder.addParagraph(clienteDto.getAvarias(), 0, pdfBuilder.tableValueFont);
                    pdfBuilder.addDarkSeparator();

                }


                if(clienteDto.getDefeito() != null && !clienteDto.getDefeito().isEmpty()) {

                    pdfBuilder.addParagraph("Defeito", 0, pdfBuilder.tableHeaderFont);
                    pdfBuilder.addParagraph(clienteDto.getDefeito(), 0, pdfBuilder.tableValueFont);
                    pdfBuilder.addDarkSeparator();

                }


                if(clienteDto.getObservacoes() != null && !clienteDto.getObservacoes().isEmpty()) {

                    pdfBuilder.addParagraph("Observações", 0, pdfBuilder.tableHeaderFont);
                    pdfBuilder.addParagraph(clienteDto.getObservacoes(), 0, pdfBuilder.tableValueFont);
                    pdfBuilder.addDarkSeparator();
                }

            }

            // Digits-only phone with the country code, as in the scheduling branch.
            String phone = "55"+ clienteDto.getCelularCliente();


            // Receipt

            sb.append("Olá, *");

            sb.append(clienteDto.getNomeCliente());

            sb.append("*! Tudo bem?");

            sb.append("\n\n");

            sb.append("Atendimento ao veículo de placa ");

            sb.append(clienteDto.getPlaca());

            sb.append(" registrado com sucesso.");

            // With showForecast on, getHoraPrevisaoEntrega must not be null. The first five
            // characters give "dd/MM" of the date and "HH:mm" of the time: "16:00:00" becomes
            // "16:00". When no forecast was picked, the save handler stores "", which skips this
            // block.
            if (showForecast && !clienteDto.getHoraPrevisaoEntrega().isEmpty()) {

                sb.append("\n\n");

                sb.append("Previsão de entrega: ");

                sb.append(clienteDto.getDataPrevisaoEntrega().substring(0,5));

                sb.append(" - ");

                sb.append(clienteDto.getHoraPrevisaoEntrega().substring(0,5));

                if (gerarPdf) {

                    pdfBuilder.addLabeledLine("Previsão de entrega", pdfBuilder.tableHeaderFont,

                                    clienteDto.getDataPrevisaoEntrega().substring(0,5) + " - " +

                            clienteDto.getHoraPrevisaoEntrega().substring(0,5), pdfBuilder.valueFont);

                    pdfBuilder.addDarkSeparator();

                }

            }


            // retirar os valores embutidos entre << e >>

            String firstName = "";

            // Inline prices are removed from the service list sent to the client, as in the
            // scheduling branch.
            if (clienteDto.getServicos().contains("<<")) {


                firstName = clienteDto.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", "");


            } else {

                firstName = clienteDto.getServicos();

            }


            sb.append("\n\n");

            sb.append("Serviço(s) solicitado(s): ");

            sb.append(firstName);

            sb.append(".");

            sb.append("\n");

            sb.append("Valor em serviços: R$ ");

            sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos()));

            String servicosPDF = String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos());


            if (gerarPdf) {

                // Same choice as for scheduling: a raw list with its total when no lines were
                // priced, otherwise a priced table with descriptions.
                if (serviceItems == null || serviceItems.isEmpty()) {

                    pdfBuilder.addParagraph("Serviço(s) solicitado(s)", 0, pdfBuilder.tableHeaderFont);
                    pdfBuilder.addParagraph(firstName, 0, pdfBuilder.tableValueFont);

                    pdfBuilder.addDarkSeparator();

                    pdfBuilder.addLabeledLine("Valor em serviço(s)", pdfBuilder.tableHeaderFont,
                            String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos()), pdfBuilder.tableValueFont);

                    pdfBuilder.addDarkSeparator();

                } else if (gerarPdf) {

                    pdfBuilder.addLabeledLine("Nome do serviço", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                    pdfBuilder.addDarkSeparator();

                    for (ServiceItem servico : serviceItems) {

                        // sem valor: o valor vem no nome, entre << e >>

                        if (servico.getValor() == null) {

                            String rS = servico.getNome().substring(servico.getNome().indexOf("<<")).replace("<<", "");

                            int posicaoPlus = rS.indexOf(">>");

                            String newValor = rS.substring(0, posicaoPlus);

                            servico.setValor(String.format(meuLocal, "%.2f", Double.parseDouble(newValor)));

                            servico.setNome(servico.getNome().replaceAll("<<[0-9]+[.][0-9]+>>", ""));

                        }

                        if (gerarPdf) {

                            pdfBuilder.addLabeledLine(servico.getNome(), pdfBuilder.tableHeaderFont, servico.getValor(), pdfBuilder.tableValueFont);

                            if (servico.getDescricao() != null && !servico.getDescricao().isEmpty()) {

                                pdfBuilder.addParagraph(servico.getDescricao(), 0, pdfBuilder.tableSmallFont);

                            }

                        }
                    }

                    pdfBuilder.addDarkSeparator();

                }
            }



            if(clienteDto.getProdutosSelecionados() != null && !clienteDto.getProdutosSelecionados().isEmpty()) {

                sb.append("\n\nProdutos(s) solicitado(s): ");

                sb.append(clienteDto.getProdutosSelecionados());

                sb.append(".");

                sb.append("\nValor em produtos: R$ ");

                sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorEmProdutos()));

            }

            String produtosPDF = String.format(meuLocal, "%.2f", clienteDto.getValorEmProdutos());

            // As for scheduling, the product table needs productItems. Otherwise the raw product
            // text and its total are listed.
            if (productItems != null && !productItems.isEmpty() && gerarPdf) {


                pdfBuilder.addLabeledLine("Total em serviços", pdfBuilder.labelFont, servicosPDF, pdfBuilder.valueFont);


                pdfBuilder.addDarkSeparator();

                pdfBuilder.addLabeledLine("Nome do produto", pdfBuilder.labelFont, "Valor R$", pdfBuilder.labelFont);
                pdfBuilder.addDarkSeparator();



                for (ProdutoImprimir produto : productItems) {

                    pdfBuilder.addLabeledLine(produto.getNome(), pdfBuilder.tableHeaderFont, produto.getTotal(), pdfBuilder.tableValueFont);
                    pdfBuilder.addParagraph("Quantidade: " + produto.getQuantidade() + " * " + produto.getValor(), 0, pdfBuilder.tableSmallFont);

                }


                pdfBuilder.addDarkSeparator();


                pdfBuilder.addLabeledLine("Total em produtos", pdfBuilder.labelFont, produtosPDF, pdfBuilder.valueFont);


                pdfBuilder.addDarkSeparator();


            } else if (gerarPdf) {

                if (clienteDto.getProdutosSelecionados() != null && !clienteDto.getProdutosSelecionados().isEmpty()) {

                    pdfBuilder.addParagraph("Produto(s) solicitado(s)", 0, pdfBuilder.tableHeaderFont);
                    pdfBuilder.addParagraph(clienteDto.getProdutosSelecionados(), 0, pdfBuilder.tableValueFont);

                    pdfBuilder.addDarkSeparator();

                    pdfBuilder.addLabeledLine("Valor em produto(s)", pdfBuilder.tableHeaderFont,
                            String.format(meuLocal, "%.2f", clienteDto.getValorEmProdutos()), pdfBuilder.tableValueFont);

                    pdfBuilder.addDarkSeparator();

                }

            }

            // add KM
            if (kmPercorridosAtivo && (clienteDto.getValorKmPercorridos() > 0 || clienteDto.getKmPercorridos() > 0)) {

                sb.append("\n\nKm percorridos: ");

                sb.append(clienteDto.getKmPercorridos());

                sb.append("\n");

                sb.append("Valor km percorridos: R$ ");

                sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorKmPercorridos()));

                if (gerarPdf) {

                    pdfBuilder.addLabeledLine("Quilômetros percorridos", pdfBuilder.labelFont, clienteDto.getKmPercorridos() + "", pdfBuilder.valueFont);
                    pdfBuilder.addLabeledLine("Valor quilômetros percorridos", pdfBuilder.tableHeaderFont, "R$ " + String.format(meuLocal, "%.2f", clienteDto.getValorKmPercorridos()), pdfBuilder.valueFont);

                    pdfBuilder.addDarkSeparator();

                }

            }


            //add tempo
            if (horasTrabalhadasAtivo && (clienteDto.getValorHorasTrabalhadas() > 0 || clienteDto.getHorasTrabalhadas() > 0)) {

                sb.append("\n\nHoras trabalhadas: ");

                sb.append(clienteDto.getHorasTrabalhadas());

                sb.append("\n");

                sb.append("Valor hs trabalhadas: R$ ");

                sb.append(String.format(meuLocal, "%.2f", clienteDto.getValorHorasTrabalhadas()));

                if (gerarPdf) {


                    pdfBuilder.addLabeledLine("Horas trabalhadas", pdfBuilder.labelFont, clienteDto.getHorasTrabalhadas() + "", pdfBuilder.valueFont);
                    pdfBuilder.addLabeledLine("Valor horas trabalhadas", pdfBuilder.tableHeaderFont, "R$ " + String.format(meuLocal, "%.2f", clienteDto.getValorHorasTrabalhadas()), pdfBuilder.valueFont);

                    pdfBuilder.addDarkSeparator();

                }

            }



            // The text total is printed only when products, km or hours add to the services. The
            // PDF always gets its total line.
            if (clienteDto.getValorEmProdutos() > 0 || clienteDto.getValorKmPercorridos() > 0 || clienteDto.getValorHorasTrabalhadas() > 0) {


                sb.append("\n\nTotal: R$ ");

                sb.append(String.format(meuLocal, "%.2f",

                        clienteDto.getValorEmServicos() +
                                clienteDto.getValorEmProdutos() + clienteDto.getValorKmPercorridos() + clienteDto.getValorHorasTrabalhadas()));

            }


            if (gerarPdf) {

                pdfBuilder.addLabeledLine("Total", pdfBuilder.totalFont, "R$ " + String.format(meuLocal, "%.2f", clienteDto.getValorEmServicos() +
                        clienteDto.getValorEmProdutos() + clienteDto.getValorKmPercorridos() + clienteDto.getValorHorasTrabalhadas()), pdfBuilder.tableValueFont);

                pdfBuilder.addDarkSeparator();

            }



            // With showModel on, getModelo must not be null. The id is shown as "Código" in both
            // cases.
            if (showModel && !clienteDto.getModelo().isEmpty()) {

                sb.append("\n\nModelo: ");

                sb.append(clienteDto.getModelo());

                sb.append("\n");

                sb.append("Código: ");

                sb.append(clienteDto.getId());

            } else {


                sb.append("\n\nCódigo: ");

                sb.append(clienteDto.getId());


            }

            if (showPrisma && clienteDto.getPrisma() != null && !clienteDto.getPrisma().isEmpty()) {

                sb.append("\n");

                sb.append("Prisma: ");

                sb.append(clienteDto.getPrisma());

            }


            // Photo count line, built from the ";"-separated photo numbers as in the scheduling
            // branch.
            if (printDamagePhotos && clienteDto.getFotosAvarias() != null && !clienteDto.getFotosAvarias().isEmpty()) {

                int qtdeFotos = AppUtils.getHighestDigit(clienteDto.getFotosAvarias());

                if(qtdeFotos > 0) {
                    sb.append("\n");
                    sb.append("Foto(s) registrada(s): ");
                    sb.append(qtdeFotos);
                }

            }

            if (showManufactureYear && clienteDto.getAnoFabricacaoModelo() != null && !clienteDto.getAnoFabricacaoModelo().isEmpty()) {

                sb.append("\n");
                sb.append("Ano fabricação/Ano modelo: ");
                sb.append(clienteDto.getAnoFabricacaoModelo());

            }

            if (showMileage && clienteDto.getQuilometragem() != null && !clienteDto.getQuilometragem().isEmpty()) {

                sb.append("\n");
                sb.append("Quilometragem: ");
                sb.append(clienteDto.getQuilometragem());

            }


            if (clienteDto.getAvarias() != null && !clienteDto.getAvarias().isEmpty()) {

                sb.append("\n");

                sb.append("Avaria(s): ");

                sb.append(clienteDto.getAvarias());

            }


            if (clienteDto.getDefeito() != null && !clienteDto.getDefeito().isEmpty()) {

                sb.append("\n");

                sb.append("Defeito: ");

                sb.append(clienteDto.getDefeito());

            }


            if (clienteDto.getObservacoes() != null && !clienteDto.getObservacoes().isEmpty()) {

                sb.append("\n");

                sb.append("Observações: ");

                sb.append(clienteDto.getObservacoes());

            }


            // countNumber counts this visit when the services contain PromotionConfig.tipoServico.
            // With minAccesses 5, 4 earlier visits and a qualifying service, the count is 5 and
            // the equal branch congratulates. Without the service the count stays 4 and only the
            // number is shown. Above the minimum, the reward is either taken now, when the
            // services include PROMOTION_REWARD, or still owed.
            if(PromotionConfig.ativa) {


                // testar se tem o serviço promocional
                int countNumber = this.carroDto2 != null ? this.carroDto2.getNumeroAcessos() : 0;

                if(clienteDto.getServicos().contains(PromotionConfig.tipoServico) ) {

                    countNumber += 1;

                }


                sb.append("\n\n");
                sb.append("  *>> Promoção <<*  ");

                // The asterisks mark WhatsApp bold and are removed for the PDF paragraph.
                String mensagemPromo = "\nA cada *" + PromotionConfig.minAccesses + "* serviço(s) do tipo: "+ PromotionConfig.tipoServico +
                        ", você ganha *01* " + PromotionConfig.PROMOTION_REWARD + "!";

                sb.append(mensagemPromo);

                if (gerarPdf) {

                    pdfBuilder.addParagraph("Promoção", 1, pdfBuilder.headerFont);
                    pdfBuilder.addParagraph(mensagemPromo.replaceAll("\\*",""), 0, pdfBuilder.tableValueFont);

                }

                if(countNumber <= PromotionConfig.minAccesses) {  //Na quantidade promocional

                    sb.append("\n");
                    sb.append("Número de serviços: ");
                    sb.append(countNumber);

                    if (gerarPdf) {

                        pdfBuilder.addParagraph("Número de serviços: " + countNumber, 0, pdfBuilder.tableHeaderFont);

                    }


                    if(countNumber == PromotionConfig.minAccesses) {

                        if (clienteDto.getServicos().contains(PromotionConfig.tipoServico)) {

                            sb.append("\n");
                            sb.append("** Parabéns! Próximo(a) ");
                            sb.append(PromotionConfig.PROMOTION_REWARD);
                            sb.append(" será por nossa conta! **");

                            if (gerarPdf) {

                                pdfBuilder.addParagraph("Parabéns! Próximo(a) " + PromotionConfig.PROMOTION_REWARD + " será por nossa conta!", 1, pdfBuilder.tableHeaderFont);

                            }


                        } else {

                            sb.append("\n");
                            sb.append("** Você tem direito a 01 ");
                            sb.append(PromotionConfig.PROMOTION_REWARD);
                            sb.append(" de graça. **");

                            if (gerarPdf) {

                                pdfBuilder.addParagraph("Você tem direito a 01 " + PromotionConfig.PROMOTION_REWARD + "  de graça.", 1, pdfBuilder.tableHeaderFont);

                            }

                        }


                    }

                } else {

                    sb.append("\n");
                    sb.append("Número de serviços: ");
                    sb.append(countNumber);

                    if (gerarPdf) {

                        pdfBuilder.addParagraph("Número de serviços: " + countNumber, 0, pdfBuilder.tableHeaderFont);

                    }


                    if(clienteDto.getServicos().contains(PromotionConfig.PROMOTION_REWARD)) {

                        sb.append("\n");
                        sb.append("** Desta vez o(a) ");
                        sb.append(PromotionConfig.PROMOTION_REWARD);
                        sb.append(" é por nossa conta! **");

                        if (gerarPdf) {

                            pdfBuilder.addParagraph("Desta vez o(a) " + PromotionConfig.PROMOTION_REWARD + " é por nossa conta!", 1, pdfBuilder.tableHeaderFont);

                        }


                    }else{

                        sb.append("\n");
                        sb.append("** Você tem direito a 01 ");
                        sb.append(PromotionConfig.PROMOTION_REWARD);
                        sb.append(" de graça. **");

                        if (gerarPdf) {

                            pdfBuilder.addParagraph("Você tem direito a 01 " + PromotionConfig.PROMOTION_REWARD + " de graça.", 1, pdfBuilder.tableHeaderFont);

                        }

                    }


                }



            }



            // With rodape set, the PDF footer is framed by separators on both sides, unlike the
            // scheduling branch.
            if (!rodape.isEmpty() ) {

                sb.append("\n\n");
                sb.append(rodape);

                if (gerarPdf) {

                    pdfBuilder.addDarkSeparator();
                    pdfBuilder.addParagraph(rodape, 0, pdfBuilder.smallFont);
                    pdfBuilder.addDarkSeparator();

                }



            }

            sb.append("\n\n");

            sb.append("Obrigado!");

            sb.append("\n*");

            sb.append(establishmentName);

            sb.append("*");


            // Both orcamentoOuRevisao and editarOrcamento are already false whenever this branch runs. The
            // deciding parts are the contact and whatsappHabilitado.
            if (!clienteDto.getNomeCliente().isEmpty() && !clienteDto.getCelularCliente().isEmpty() && whatsappHabilitado && !orcamentoOuRevisao && !editarOrcamento) {

                if (gerarPdf) {
                    pdfBuilder.closeDocument(true);

                    Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                    intent.putExtra("file", pdfBuilder.getFilePath());
                    intent.putExtra("mensagem", sb.toString());
                    intent.putExtra("telefone", phone);
                    intent.putExtra("tipoEntrada", "Entrada");

                    startActivity(intent);
                } else {

                    // Besides the scheduling branch, this is the only place okEnvio can become
                    // true.
                    okEnvio = WhatsAppSender.send(phone, sb.toString(), CadastroActivity.this);

                    if (okEnvio) {

                        Toast.makeText(CadastroActivity.this, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
                        // The QR code was only saved to storage by AppUtils.saveQrCode, so the
                        // user is reminded to attach it by hand.
                        Toast.makeText(CadastroActivity.this, "Lembre-se de adicionar o código QR à mensagem", Toast.LENGTH_SHORT).show();

                    } else {

                        Toast.makeText(CadastroActivity.this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();

                    }

                }

            } else {

                // Reached when the contact is missing or whatsappHabilitado is off. The PDF opens
                // without message or phone, and with gerarPdf off nothing is shown.
                if (gerarPdf) {

                    pdfBuilder.closeDocument(true);

                    Intent intent = new Intent(CadastroActivity.this, PdfViewerActivity.class);
                    intent.putExtra("file", pdfBuilder.getFilePath());
                    intent.putExtra("mensagem", "");
                    intent.putExtra("telefone", "");
                    intent.putExtra("tipoEntrada", "Entrada");

                    startActivity(intent);

                }

            }

        }

        }catch (DocumentException | IOException error) {
            // Only DocumentException and IOException are caught; the trace is printed, the
            // document is closed, the user is told and okEnvio keeps the value it had.
            error.printStackTrace();
            if (gerarPdf && pdfBuilder != null) {
                pdfBuilder.closeAfterError();
            }
            Toast.makeText(CadastroActivity.this, "Problema ao gerar o comprovante", Toast.LENGTH_SHORT).show();
        }

        return okEnvio;
    }

    /**
     * True only when an active network exists and reports itself connected. onCreate inflates the
     * main-photo and damage-photo sections only when this holds at start-up.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Builds a new carroDto2 from a parcelled CarroDTO so that pricing, the promotion and the save
     * code treat a loaded budget or revision like a found car. The id comes from getNumero. Fields
     * not set here, such as the visit count, keep CarRecord's defaults.
     */
    public final void fillCarroDto(CarroDTO carroDtoCopy) {

        carroDto2 = new CarRecord();
        carroDto2.setId(carroDtoCopy.getNumero());
        carroDto2.setPlaca(carroDtoCopy.getPlaca());
        carroDto2.setTamanho(carroDtoCopy.getTamanho());
        carroDto2.setNomeCliente(carroDtoCopy.getNomeCliente());
        carroDto2.setCelularCliente(carroDtoCopy.getCelularCliente());
        carroDto2.setServicos(carroDtoCopy.getServicos());
        carroDto2.setValorEmServicos(carroDtoCopy.getValorEmServicos());
        carroDto2.setCustoEmServicos(carroDtoCopy.getCustoEmServicos());
        carroDto2.setProdutosSelecionados(carroDtoCopy.getProdutosSelecionados());
        carroDto2.setValorEmProdutos(carroDtoCopy.getValorEmProdutos());
        carroDto2.setCustoEmProdutos(carroDtoCopy.getCustoEmProdutos());
        carroDto2.setModelo(carroDtoCopy.getModelo());
        carroDto2.setCor(carroDtoCopy.getCor());
        carroDto2.setObservacoes(carroDtoCopy.getObservacoes());
        carroDto2.setAnoFabricacaoModelo(carroDtoCopy.getAnoFabricacaoModelo());
        carroDto2.setQuilometragem(carroDtoCopy.getQuilometragem());
        carroDto2.setDefeito(carroDtoCopy.getDefeito());
        carroDto2.setLaudoTecnico(carroDtoCopy.getLaudoTecnico());
        carroDto2.setGarantia(carroDtoCopy.getGarantia());
        carroDto2.setValorKmPercorridos(carroDtoCopy.getValorKmPercorridos());
        carroDto2.setKmPercorridos(carroDtoCopy.getKmPercorridos());
        carroDto2.setValorHorasTrabalhadas(carroDtoCopy.getValorHorasTrabalhadas());
        carroDto2.setHorasTrabalhadas(carroDtoCopy.getHorasTrabalhadas());
        carroDto2.setEmail(carroDtoCopy.getEmail());
        carroDto2.setEndereco(carroDtoCopy.getEndereco());
        carroDto2.setPontoReferencia(carroDtoCopy.getPontoReferencia());
        carroDto2.setStatus(carroDtoCopy.getStatus());


    }

    // Reads the plate from the photo with text recognition when it was not typed in full
    public final void runTextRecognition() {

        // Skipped once at least seven characters have been typed. Writing the plate fires the
        // plate watcher, which looks the car up when the normalized text has eight characters.
        if (placaInput.getText().toString().length() < 7 && this.bitmapFoto != null) {
            // The photo is read as onActivityResult has already turned it by its EXIF.
            Bitmap foto = this.bitmapFoto;
            // The whole recognition is one call: the on-device recognizer reads the text in the
            // bitmap. Images under 32 pixels on either side produce a failed task with code 3
            // instead of throwing, so the failure listener still runs.
            Task<FirebaseVisionText> tarefa = FirebaseVision.getInstance().getOnDeviceTextRecognizer()
                    .processImage(FirebaseVisionImage.fromBitmap(foto));

            OnSuccessListener<FirebaseVisionText> sucessoListener = new OnSuccessListener<FirebaseVisionText>() {
                @Override
                public final void onSuccess(FirebaseVisionText texto) {
                    String resultText = texto.getText();
                    try {
                        // An empty result from extrairPlaca clears the field. Any exception is
                        // swallowed, so a bad read never interrupts the form.
                        placaInput.setText(CadastroActivity.extrairPlaca(CadastroActivity.this, resultText));
                        placaInput.getText().toString().equals("");
                    } catch (Exception ex) {

                    }
                }
            };
            tarefa.addOnSuccessListener(TaskExecutors.MAIN_THREAD, sucessoListener);
            // Failures of the recognizer are handled by CadastroFailureListener.
            tarefa.addOnFailureListener(new CadastroFailureListener());
        }

    }

    // Splits entries written as "name(value)" and separated by ", "
    public final ArrayList<ProdutoImprimir> parseServicos(String servicos) {
        // Each pass takes the text up to the next comma, splits it at "(" and ")", and removes the
        // ", " separator. "Óleo(2), Filtro(1)" gives ("Óleo", "2") and then ("Filtro", "1"). The
        // text in parentheses is the number that onDestroy treats as a quantity. Empty input gives
        // an empty list, and an entry without parentheses throws StringIndexOutOfBoundsException.
        ArrayList<ProdutoImprimir> result = new ArrayList<>();
        while (!servicos.equals("")) {

            if (servicos.contains(",")) {


                String valor = servicos.substring(0, servicos.indexOf(","));
                String str = valor.substring(valor.indexOf("("));
                String valorStr = str.substring(1, str.indexOf(")"));
                String servico = valor.substring(0, valor.indexOf("("));


                result.add(new ProdutoImprimir(servico, valorStr));

                servicos = servicos.substring(valor.length());
                if (servicos.startsWith(", ")) {
                    servicos = servicos.replaceFirst(", ", "");
                }

            } else {

                String str = servicos.substring(servicos.indexOf("("));
                String valorStr = str.substring(1, str.indexOf(")"));
                String servico = servicos.substring(0, servicos.indexOf("("));

                result.add(new ProdutoImprimir(servico, valorStr));

                servicos = "";
            }

        }


        return result;
    }

    /**
     * Splits the service string on ", " into ServiceItem names, keeping any <<price>> suffix:
     * "Lavagem, Polimento<<30.00>>" gives two items, the second still with its marker. The empty
     * string gives an empty list, and null throws on equals.
     */
    public final ArrayList<ServiceItem> parseProdutos(String servicos) {
        ArrayList<ServiceItem> result = new ArrayList<>();
        while (!servicos.equals("")) {

            if (servicos.contains(",")) {


                String servico = servicos.substring(0, servicos.indexOf(","));

                result.add(new ServiceItem(servico));

                servicos = servicos.substring(servico.length());
                if (servicos.startsWith(", ")) {
                    servicos = servicos.replaceFirst(", ", "");
                }

            } else {

                result.add(new ServiceItem(servicos));

                servicos = "";
            }

        }


        return result;
    }

    /**
     * Called only for images with a side of 2000 px or more. Up to Android 7.1 the divisor is 8,
     * or 12 when deviceModel contains "moto". Newer versions divide by 4. A 4000×3000 photo
     * becomes 500×375, 333×250 or 1000×750.
     */
    public final Bitmap scaleBitmap(Bitmap bm) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {

            if (!deviceModel.contains("moto")) {
                bm = Bitmap.createScaledBitmap(bm, bm.getWidth() / 8, bm.getHeight() / 8, true);

            } else {
                bm = Bitmap.createScaledBitmap(bm, bm.getWidth() / 12, bm.getHeight() / 12, true);
            }
        } else {
            // createScaledBitmap is static, so calling it through bm works like the class calls
            // above.
            bm = bm.createScaledBitmap(bm, bm.getWidth() / 4, bm.getHeight() / 4, true);
        }

        return bm;

    }

    /**
     * Reads the orientation tag of the file at caminhoArquivo and writes a rotated copy of the
     * given bitmap into bitmapFoto. Only ROTATE_90 and ROTATE_180 set a rotation. Any other value,
     * or a file that cannot be read, gives an unrotated copy. The tag comes from the original file
     * while the bitmap may already be scaled; the angle is the same either way.
     */
    public final void rotateBitmapByExif(Bitmap bitmap) {
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(this.caminhoArquivo);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = ei != null
                ? ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                : ExifInterface.ORIENTATION_UNDEFINED;

        Matrix matrix = new Matrix();
        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;


            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;


        }

        bitmapFoto = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    }

    {
        // Instance initializers run in source order before the constructor body, together with the
        // field initializers, so these values are in place when the constructor starts.
        this.corSpinner = null;
        this.tamanho = "Pequeno";
    }

    /**
     * When revisaoProgramadaAprovada is set, it prefills the form from the revision passed as
     * carroDtoRevisaoProgramada and copies it into carroDto2. The stored total goes into the price
     * field of the stored size, so updatePrice returns the same total while that size stays
     * checked. It runs at the end of onCreate, after the sections it writes into have been
     * inflated.
     */
    public final void loadRevisaoData() {
        modoEdicaoServicos = getIntent().getBooleanExtra("revisaoProgramadaAprovada", false);
        if (modoEdicaoServicos) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                carroRevisao = (CarroDTO) b.getParcelable("carroDtoRevisaoProgramada");
                numeroControleText.setText(carroRevisao.getNumero());
                placaInput.setText(carroRevisao.getPlaca());
                valorServicosText.setText(String.format(locale, "%.2f", carroRevisao.getValorEmServicos()));
                selectedServicesText.setText(carroRevisao.getServicos());
                this.servicosSelecionados = carroRevisao.getServicos();
                valorServicos = carroRevisao.getValorEmServicos();
                custoServicos = carroRevisao.getCustoEmServicos();

                // Products are copied only when the revision has some, so produtosSelecionados
                // otherwise stays "" and onDestroy has nothing to restock.
                if (carroRevisao.getProdutosSelecionados() != null && !carroRevisao.getProdutosSelecionados().isEmpty()) {
                    produtosText.setText(carroRevisao.getProdutosSelecionados());
                    valorProdutosText.setText(String.format(locale, "%.2f", carroRevisao.getValorEmProdutos()));

                    produtosSelecionados = carroRevisao.getProdutosSelecionados();
                    valorProdutos = carroRevisao.getValorEmProdutos();
                    custoProdutos = carroRevisao.getCustoEmProdutos();
                }
                if (AppSettings.usaAvarias) {
                    avariasSelecionadas = carroRevisao.getAvarias();
                    avariasText.setText(avariasSelecionadas);
                    // The "no damage" hint is hidden only when damage text exists.
                    if (avariasSelecionadas != null && !avariasSelecionadas.isEmpty())
                        semAvariasText.setVisibility(View.INVISIBLE);

                }
                if (AppSettings.kmPercorridosAtivo) {
                    valorKmText.setText(String.format(locale, "%.2f", carroRevisao.getValorKmPercorridos()));
                    kmInput.setText("" + carroRevisao.getKmPercorridos());
                }

                if (AppSettings.horasTrabalhadasAtivo) {
                    valorHorasText.setText(String.format(locale, "%.2f", carroRevisao.getValorHorasTrabalhadas()));
                    horasTrabalhadasInput.setText("" + carroRevisao.getHorasTrabalhadas());
                }
                if (AppSettings.usaDefeito) {
                    defeitoInput.setText(carroRevisao.getDefeito());
                }

                if (AppSettings.showMileage) {
                    quilometragemInput.setText(carroRevisao.getQuilometragem());
                }

                this.fillCarroDto(this.carroRevisao);
                tamanho = carroRevisao.getTamanho();
                if (tamanho.equals("Moto")) {
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    motoRadio.setChecked(true);
                    valorMoto = carroRevisao.getValorEmServicos();
                    custoMoto = carroRevisao.getCustoEmServicos();
                } else if (tamanho.equals("Pequeno")) {
                    pequenoRadio.setChecked(true);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    motoRadio.setChecked(false);
                    valorPequeno = carroRevisao.getValorEmServicos();
                    custoPequeno = carroRevisao.getCustoEmServicos();
                } else if (tamanho.equals("Intermediario")) {
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(true);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    motoRadio.setChecked(false);
                    valorIntermediario = carroRevisao.getValorEmServicos();
                    custoIntermediario = carroRevisao.getCustoEmServicos();
                } else if (tamanho.equals("Grande")) {
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(true);
                    pickupRadio.setChecked(false);
                    motoRadio.setChecked(false);
                    valorGrande = carroRevisao.getValorEmServicos();
                    custoGrande = carroRevisao.getCustoEmServicos();
                } else if (tamanho.equals("Pickup")) {
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(true);
                    motoRadio.setChecked(false);
                    valorPickup = carroRevisao.getValorEmServicos();
                    custoPickup = carroRevisao.getCustoEmServicos();
                }
                if (AppSettings.showModel) {
                    modeloInput.setText(carroRevisao.getModelo());
                    if (carroRevisao.getCor() == null)
                        carroRevisao.setCor("Sem cor");
                    corSpinner.setSelection(corParaCodigo(carroRevisao.getCor()));
                }
                if (AppSettings.exibirObservacoes) {
                    observacoesInput.setText(carroRevisao.getObservacoes());

                }


                // Contact data is copied only when a phone is stored. fillCustomerFields runs
                // first, and the revision's own values then overwrite the same fields.
                if (!carroRevisao
                        .getCelularCliente()
                        .isEmpty()) {


                    nomeCliente = carroRevisao.getNomeCliente();
                    celularCliente = carroRevisao.getCelularCliente();
                    cpfCnpj = carroRevisao.getCpfCnpj();
                    fillCustomerFields();
                    nomeLayout.getEditText().setText(carroRevisao.getNomeCliente());
                    celularLayout.getEditText().setText(carroRevisao.getCelularCliente());
                    cpfLayout.getEditText().setText(carroRevisao.getCpfCnpj());
                    // Employees do not see the CPF field, although it is filled.
                    if (AppState.tipoUsuario.equals("funcionario")) {
                        cpfLayout.setVisibility(View.INVISIBLE);
                    }

                }


            }
        }
    }

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles request codes 111 (service picker), 222 (product picker), 200 (main-photo
		// camera), 401 to 406 (damage-photo cameras), 300 (crop screen) and 333 (damage picker).
		// Results other than RESULT_OK are ignored, except for the crop screen.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {

				// Every per-size price, cost and discount is replaced by the picker's result, with
				// 0.0 for a missing extra, so the earlier values are not kept.
				servicosSelecionados = data.getStringExtra("servicosSelecionados");

				valorPequeno = data.getDoubleExtra("valorPequeno", 0.0);
				valorIntermediario = data.getDoubleExtra("valorIntermediario", 0.0);
				valorGrande = data.getDoubleExtra("valorGrande", 0.0);
				valorMoto = data.getDoubleExtra("valorMoto", 0.0);
				valorPickup = data.getDoubleExtra("valorPickup", 0.0);

				custoPequeno = data.getDoubleExtra("custoPequeno", 0.0);
				custoIntermediario = data.getDoubleExtra("custoIntermediario", 0.0);
				custoGrande = data.getDoubleExtra("custoGrande", 0.0);
				custoMoto = data.getDoubleExtra("custoMoto", 0.0);
				custoPickup = data.getDoubleExtra("custoPickup", 0.0);

				valorPequenoDesconto = data.getDoubleExtra("valorPequenoDesconto", 0.0);
				valorIntermediarioDesconto = data.getDoubleExtra("valorIntermediarioDesconto", 0.0);
				valorGrandeDesconto = data.getDoubleExtra("valorGrandeDesconto", 0.0);
				valorMotoDesconto = data.getDoubleExtra("valorMotoDesconto", 0.0);
				valorPickupDesconto = data.getDoubleExtra("valorPickupDesconto", 0.0);

				emPromocao = data.getBooleanExtra("servicoEmPromocao", false);

				if (servicosSelecionados.equals("")) {
					selectedServicesText.setText("Nenhum serviço selecionado");
				} else {
					selectedServicesText.setText(servicosSelecionados);
				}

				// desconto vale só a partir de certo número de acessos
				if (tamanho.equals("Pequeno")) {
					if (valorPequeno == 0.0) {
						valorServicosText.setText("0,00");
						valorServicos = 0.0;
						custoServicos = 0.0;
					} else {
						if (PromotionConfig.ativa && (emPromocao) && carroDto2 != null) {
							if ((carroDto2.getNumeroAcessos() + 1) >= PromotionConfig.minAccesses) {
								valorServicosText.setText(String.format(locale, "%.2f", (valorPequeno - valorPequenoDesconto)));
								valorServicos =  valorPequeno - valorPequenoDesconto;
								custoServicos = custoPequeno;
							} else {
								valorServicosText.setText(String.format(locale, "%.2f", valorPequeno));
								valorServicos =  valorPequeno;
								custoServicos = custoPequeno;
							}
						} else {
							valorServicosText.setText(String.format(locale, "%.2f", valorPequeno));
							valorServicos =  valorPequeno;
							custoServicos = custoPequeno;
						}
					}
				} else if (tamanho.equals("Intermediario")) {
					if (valorIntermediario == 0.0) {
						valorServicosText.setText("0,00");
						valorServicos = 0.0;
						custoServicos = 0.0;
					} else {
						if (PromotionConfig.ativa && (emPromocao) && carroDto2 != null) {
							if ((carroDto2.getNumeroAcessos() + 1) >= PromotionConfig.minAccesses) {
								valorServicosText.setText(String.format(locale, "%.2f", (valorIntermediario - valorIntermediarioDesconto)));
								valorServicos =  valorIntermediario - valorIntermediarioDesconto;
								custoServicos = custoIntermediario;
							} else {
								valorServicosText.setText(String.format(locale, "%.2f", valorIntermediario));
								valorServicos =  valorIntermediario;
								custoServicos = custoIntermediario;
							}
						} else {
							valorServicosText.setText(String.format(locale, "%.2f", valorIntermediario));
							valorServicos =  valorIntermediario;
							custoServicos = custoIntermediario;
						}
					}
				} else if (tamanho.equals("Grande")) {
					if (valorGrande == 0.0) {
						valorServicosText.setText("0,00");
						valorServicos = 0.0;
						custoServicos = 0.0;
					} else {
						if (PromotionConfig.ativa && (emPromocao) && carroDto2 != null) {
							if ((carroDto2.getNumeroAcessos() + 1) >= PromotionConfig.minAccesses) {
								valorServicosText.setText(String.format(locale, "%.2f", (valorGrande - valorGrandeDesconto)));
								valorServicos =  valorGrande - valorGrandeDesconto;
								custoServicos = custoGrande;
							} else {
								valorServicosText.setText(String.format(locale, "%.2f", valorGrande));
								valorServicos =  valorGrande;
								custoServicos = custoGrande;
							}
						} else {
							valorServicosText.setText(String.format(locale, "%.2f", valorGrande));
							valorServicos =  valorGrande;
							custoServicos = custoGrande;
						}
					}
				} else if (tamanho.equals("Pickup")) {
					if (valorPickup == 0.0) {
						valorServicosText.setText("0,00");
						valorServicos = 0.0;
						custoServicos = 0.0;
					} else {
						if (PromotionConfig.ativa && (emPromocao) && carroDto2 != null) {
							if ((carroDto2.getNumeroAcessos() + 1) >= PromotionConfig.minAccesses) {
								valorServicosText.setText(String.format(locale, "%.2f", (valorPickup - valorPickupDesconto)));
								valorServicos =  valorPickup - valorPickupDesconto;
								custoServicos = custoPickup;
							} else {
								valorServicosText.setText(String.format(locale, "%.2f", valorPickup));
								valorServicos =  valorPickup;
								custoServicos = custoPickup;
							}
						} else {
							valorServicosText.setText(String.format(locale, "%.2f", valorPickup));
							valorServicos =  valorPickup;
							custoServicos = custoPickup;
						}
					}
				} else if (tamanho.equals("Moto")) {
					if (valorMoto == 0.0) {
						valorServicosText.setText("0,00");
						valorServicos = 0.0;
						custoServicos = 0.0;
					} else {
						if (PromotionConfig.ativa && (emPromocao) && carroDto2 != null) {
							if ((carroDto2.getNumeroAcessos() + 1) >= PromotionConfig.minAccesses) {
								valorServicosText.setText(String.format(locale, "%.2f", (valorMoto - valorMotoDesconto)));
								valorServicos =  valorMoto - valorMotoDesconto;
								custoServicos = custoMoto;
							} else {
								valorServicosText.setText(String.format(locale, "%.2f", valorMoto));
								valorServicos =  valorMoto;
								custoServicos = custoMoto;
							}
						} else {
							valorServicosText.setText(String.format(locale, "%.2f", valorMoto));
							valorServicos =  valorMoto;
							custoServicos = custoMoto;
						}
					}
				}

			}

		} else if (requestCode == 222) {
			if (resultCode == RESULT_OK) {

				// Product text and totals from the product picker. An empty result shows the
				// placeholder and "0,00" but keeps the returned value fields.
				produtosSelecionados = data.getStringExtra("produtosSelecionados");

				valorProdutos = data.getDoubleExtra("valorEmProdutos", 0.0);
				custoProdutos = data.getDoubleExtra("custoEmProdutos", 0.0);


				if (produtosSelecionados.equals("")) {
					produtosText.setText("Nenhum serviço selecionado");
					valorProdutosText.setText("0,00");
				} else {
					produtosText.setText(produtosSelecionados);
					valorProdutosText.setText(String.format(locale, "%.2f", valorProdutos));
				}
			}
		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				// Main photo: decode the camera file, scale it when a side reaches 2000 px, rotate
				// it by EXIF unless deviceModel contains "moto", try plate reading, show it, then
				// open the crop screen with request 300 and no slot extra.
				bitmapFoto = BitmapFactory.decodeFile(caminhoArquivo);

				// decodeFile returns null when the file is missing or unreadable, and then nothing
				// else happens.
				if (bitmapFoto != null) {
					if (bitmapFoto.getWidth() >= 2000 || bitmapFoto.getHeight() >= 2000) {
						bitmapFoto = scaleBitmap(bitmapFoto);
					}
					if (!deviceModel.contains("moto")) {
						rotateBitmapByExif(bitmapFoto);
					}

					// Text recognition runs only for the main car photo, after scaling and the
					// EXIF rotation.
					runTextRecognition();

					fotoCarroView.setImageBitmap(bitmapFoto);

					try {
						Intent intent = new Intent(CadastroActivity.this, CortarImagemActivity.class);
						intent.putExtra("file", caminhoArquivo);
						startActivityForResult(intent, 300);
					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			}
		} else if (requestCode == 300) {
			if (resultCode == RESULT_OK) {
				try {
					// The crop screen returns the bytes as fotoCortada and echoes the fotoAvaria
					// slot name. "um" goes to fotoAvaria2Bytes and "seis" to fotoAvariaExtraBytes.
					// A main-photo crop also sets carroComMudanca so the save handler uploads it.
					Bundle bundle = data.getExtras();

					fotoAvariaSlot = bundle.getString("fotoAvaria");

					fotoCarroBytes = bundle.getByteArray("fotoCortada");

					Bitmap fotoCortadaBitmap = BitmapFactory.decodeByteArray(fotoCarroBytes, 0, fotoCarroBytes.length);

					if (fotoCortadaBitmap != null) {
						if (fotoAvariaSlot == null) {
							bitmapFoto = fotoCortadaBitmap;
							fotoAvariaBitmap = fotoCortadaBitmap;
							carroComMudanca = true;
							fotoCarroView.setImageBitmap(fotoCortadaBitmap);
							fotoAvaria1Bytes =  fotoCarroBytes;
						} else if (fotoAvariaSlot.equals("um")) {
							fotoUmView.setImageBitmap(fotoCortadaBitmap);

							fotoAvaria2Bytes =  fotoCarroBytes;
						} else if (fotoAvariaSlot.equals("dois")) {
							fotoDoisView.setImageBitmap(fotoCortadaBitmap);

							fotoAvaria3Bytes = fotoCarroBytes;
						} else if (fotoAvariaSlot.equals("três")) {
							photoView1.setImageBitmap(fotoCortadaBitmap);

							fotoAvaria4Bytes = fotoCarroBytes;
						} else if (fotoAvariaSlot.equals("quatro")) {
							fotoAvaria4View.setImageBitmap(fotoCortadaBitmap);

							fotoAvaria5Bytes =  fotoCarroBytes;

						} else if (fotoAvariaSlot.equals("cinco")) {
							fotoAvaria5View.setImageBitmap(fotoCortadaBitmap);

							fotoAvaria6Bytes =  fotoCarroBytes;
						} else if (fotoAvariaSlot.equals("seis")) {
							fotoAvaria6View.setImageBitmap(fotoCortadaBitmap);

							fotoAvariaExtraBytes =  fotoCarroBytes;
						}
					}
				} catch (Exception e) {
					// On any failure the slot's preview goes back to the empty drawable and the
					// user is told. fotoCarroBytes is cleared, but the slot field keeps any
					// earlier bytes.
					bitmapFoto = null;
					fotoCarroBytes = null;

					if (fotoAvariaSlot != null) {
						if (fotoAvariaSlot.equals("um")) {
							fotoUmView.setImageResource(R.drawable.sem_foto);
						} else if (fotoAvariaSlot.equals("dois")) {
							fotoDoisView.setImageResource(R.drawable.sem_foto);
						} else if (fotoAvariaSlot.equals("três")) {
							photoView1.setImageResource(R.drawable.sem_foto);
						} else if (fotoAvariaSlot.equals("quatro")) {
							fotoAvaria4View.setImageResource(R.drawable.sem_foto);
						} else if (fotoAvariaSlot.equals("cinco")) {
							fotoAvaria5View.setImageResource(R.drawable.sem_foto);
						} else if (fotoAvariaSlot.equals("seis")) {
							fotoAvaria6View.setImageResource(R.drawable.sem_foto);
						}
					} else {
						fotoCarroView.setImageResource(R.drawable.sem_foto_fundo_branco);
					}
					Toast.makeText(CadastroActivity.this, "Problema ao tirar foto", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Cancelled crop: the main photo is cleared and marked as unchanged. Damage slots
				// keep the camera preview shown earlier and store no bytes.
				if (fotoAvariaSlot == null) {
					carroComMudanca = false;
					fotoCarroView.setImageResource(R.drawable.sem_foto_fundo_branco);
				} else if (fotoAvariaSlot.equals("um")) {
				} else if (fotoAvariaSlot.equals("dois")) {
				} else if (fotoAvariaSlot.equals("três")) {
				} else if (fotoAvariaSlot.equals("quatro")) {
				} else if (fotoAvariaSlot.equals("cinco")) {
				} else if (fotoAvariaSlot.equals("seis")) {
				}
			}
		} else if (requestCode == 401 || requestCode == 402 || requestCode == 403 || requestCode == 404 || requestCode == 405 || requestCode == 406) {
			if (resultCode == RESULT_OK) {
				// Same decode, scale and rotate steps as the main photo, without plate reading.
				// The slot's remove icon is shown and the slot name goes to the crop screen.
				bitmapFoto = BitmapFactory.decodeFile(caminhoArquivo);

				if (bitmapFoto != null) {
					if (bitmapFoto.getWidth() >= 2000 || bitmapFoto.getHeight() >= 2000) {
						bitmapFoto = scaleBitmap(bitmapFoto);
					}

					if (!deviceModel.contains("moto")) {
						rotateBitmapByExif(bitmapFoto);
					}
					String slotAvaria;
					if (requestCode == 401) {
						fotoUmView.setImageBitmap(bitmapFoto);
						removerFoto1View.setVisibility(View.VISIBLE);
						slotAvaria = "um";
					} else if (requestCode == 402) {
						fotoDoisView.setImageBitmap(bitmapFoto);
						indicadorFotoDois.setVisibility(View.VISIBLE);
						slotAvaria = "dois";
					} else if (requestCode == 403) {
						photoView1.setImageBitmap(bitmapFoto);
						removerFoto3View.setVisibility(View.VISIBLE);
						slotAvaria = "três";
					} else if (requestCode == 404) {
						fotoAvaria4View.setImageBitmap(bitmapFoto);
						removerFoto4View.setVisibility(View.VISIBLE);
						slotAvaria = "quatro";
					} else if (requestCode == 405) {
						fotoAvaria5View.setImageBitmap(bitmapFoto);
						imageIconG.setVisibility(View.VISIBLE);
						slotAvaria = "cinco";
					} else if (requestCode == 406) {
						fotoAvaria6View.setImageBitmap(bitmapFoto);
						removerFoto6View.setVisibility(View.VISIBLE);
						slotAvaria = "seis";
					} else {
						slotAvaria = null;
					}
					// inicia cortar imagem auqi

					try {
						Intent intent = new Intent(CadastroActivity.this, CortarImagemActivity.class);
						intent.putExtra("file", caminhoArquivo);
						intent.putExtra("fotoAvaria", slotAvaria);
						startActivityForResult(intent, 300);
					} catch (Exception e) {
						e.printStackTrace();
					}
					//fim cortar imagem
				}
			}
		} else if (requestCode == 333) {
			if (resultCode == RESULT_OK) {
				// The damage text is shown and the hint hidden. A null or empty result is stored
				// as "" and brings the "Sem avaria(s)" hint back.
				avariasSelecionadas = data.getStringExtra("avariasSelecionadas");

				if (avariasSelecionadas != null && !avariasSelecionadas.isEmpty()) {
					// Se houver avarias, exibe o texto e esconde o aviso
					avariasText.setText(avariasSelecionadas);
					semAvariasText.setVisibility(View.INVISIBLE);
				} else {
					// Se não houver avarias, limpa o texto e mostra o aviso
					avariasSelecionadas = "";
					avariasText.setText("");
					semAvariasText.setText("Sem avaria(s)");
					semAvariasText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views are bound, mode flags read and optional sections inflated
        // before any prefill, because the approved-budget block and loadRevisaoData write into
        // views that those sections create.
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
        setSupportActionBar(toolbar);

        // References built in the constructor from an empty id are rebuilt once
        // AppUtils.loadEstablishmentId has loaded it.
        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("contador").child("numero");
            patioRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("patio");
            carrosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("carros");
            modelosRef = AppSettings.getDatabase().child("modelosCarros");
        }

        // The mask writes typed digits as "(NN) NNNNN-NNNN". A full 11-digit number gives 15
        // characters and 10 digits give 14, so the later length tests against 14 require at least
        // ten digits.
        mascaraTelefone = new SimpleMaskFormatter("(NN) NNNNN-NNNN");
        celularLayout.getEditText().addTextChangedListener(new MaskTextWatcher(celularLayout.getEditText(), mascaraTelefone));

        // Scheduling a budget is a kind of client scheduling, so agendarOrcamento also turns
        // agendarCliente on. The car to prefill then comes from carroDtoOrcamento instead of
        // carroAAgendar.
        agendarCliente = getIntent().getBooleanExtra("agendarCliente", false);
        agendarOrcamento = getIntent().getBooleanExtra("agendarOrcamento", false);
        if (agendarOrcamento) {
            agendarCliente = agendarOrcamento;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            carroAgendar = extras.getParcelable("carroAAgendar");
            if (agendarOrcamento) {
                carroAgendar = extras.getParcelable("carroDtoOrcamento");
            }
        }

        // Any of the budget, budget-edit and revision extras sets modoOrcamentoRevisao.
        orcamentoOuRevisao = getIntent().getBooleanExtra("orcamento", false);
        editarOrcamento = getIntent().getBooleanExtra("editarOrcamento", false);
        revisaoProgramada = getIntent().getBooleanExtra("revisaoProgramada", false);
        if (orcamentoOuRevisao || editarOrcamento || revisaoProgramada) {
            modoOrcamentoRevisao = true;
        }

        // Android 6 to 12L asks for storage write and camera. From Android 13 only the camera is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.checkPermissions(permissoesAntigas, CadastroActivity.this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.checkPermissions(permissoesNovas, CadastroActivity.this);
        }

        // ArrayAdapter wraps the itemList object itself rather than a copy, so whatever fills that
        // list feeds the plate suggestions.
        ArrayAdapter<String> placasAdapter = new ArrayAdapter<String>(CadastroActivity.this, android.R.layout.simple_list_item_1, itemList);
        placaInput.setAdapter(placasAdapter);

        carrosRef.addValueEventListener(new ItemListLoadListener(this));

        // The color list is filled only once per process. Its order ("Sem cor" at 0, "Branco" at
        // 1, through "Rosa" at 10) is what corParaCodigo returns.
        if (AppSettings.showModel == true) {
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
            // Inserted three children from the end of containerLayout. Sections added later with
            // -1 or -2 keep the trailing children in place.
            containerLayout.addView(view, containerLayout.getChildCount() - 3);
            corSpinner = findViewById(R.id.sp_opcoes_cores);
            modeloInput = findViewById(R.id.et_modelo_carro);
            ColorSpinnerAdapter colorSpinnerAdapter = new ColorSpinnerAdapter(this, Catalogo.cores);
            corSpinner.setAdapter(colorSpinnerAdapter);
            corSpinner.setOnItemSelectedListener(new CadastroItemSelectedListener(this));
            modeloInput.setOnItemClickListener(new EmptyItemClickListener());

            if (modeloAdapter == null) {
                modeloAdapter = new ArrayAdapter<String>(CadastroActivity.this, android.R.layout.simple_list_item_1, Catalogo.modelos);
            }
            modeloInput.setAdapter(modeloAdapter);
            // The model list is loaded only when the catalogue is still empty. binding is removed
            // in onStop.
            if (Catalogo.modelos == null || Catalogo.modelos.isEmpty()) {
                binding = new ModeloCarroListener();
                modelosRef.addValueEventListener(binding);
            }
        }

        // Photo sections appear only for plain entries made online, not for budgets, revisions or
        // scheduling, because the images are uploaded when the entry is saved.
        if (AppSettings.fotoVeiculoAtiva == true && isNetworkConnected() && orcamentoOuRevisao == false && editarOrcamento == false && revisaoProgramada == false && agendarCliente == false) {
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

        if (AppSettings.printDamagePhotos == true && isNetworkConnected() && orcamentoOuRevisao == false && editarOrcamento == false && revisaoProgramada == false && agendarCliente == false) {
            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_registrar_avarias_com_fotos, null);
            if (agendarCliente) {
                containerLayout.addView(view, containerLayout.getChildCount() - 4);
            } else {
                containerLayout.addView(view, containerLayout.getChildCount() - 3);
            }

            fotoUmView = (ImageView) findViewById(R.id.iv_foto_avaria1);
            fotoDoisView = (ImageView) findViewById(R.id.iv_foto_avaria2);
            photoView1 = (ImageView) findViewById(R.id.iv_foto_avaria3);
            fotoAvaria4View = (ImageView) findViewById(R.id.iv_foto_avaria4);
            fotoAvaria5View = (ImageView) findViewById(R.id.iv_foto_avaria5);
            fotoAvaria6View = (ImageView) findViewById(R.id.iv_foto_avaria6);
            removerFoto1View = (ImageView) findViewById(R.id.iv_remover_foto1);
            indicadorFotoDois = (ImageView) findViewById(R.id.iv_remover_foto2);
            removerFoto3View = (ImageView) findViewById(R.id.iv_remover_foto3);
            removerFoto4View = (ImageView) findViewById(R.id.iv_remover_foto4);
            imageIconG = (ImageView) findViewById(R.id.iv_remover_foto5);
            removerFoto6View = (ImageView) findViewById(R.id.iv_remover_foto6);

            // Each damage image opens its own listener, and each remove icon has its own listener,
            // one per slot from 1 to 6.
            fotoUmView.setOnClickListener(new CadastroOption401Listener(this));
            fotoDoisView.setOnClickListener(new CadastroOption402Listener(this));
            photoView1.setOnClickListener(new CadastroOption403Listener(this));
            fotoAvaria4View.setOnClickListener(new CadastroClickListener(this));
            fotoAvaria5View.setOnClickListener(new CadastroSecondClickListener(this));
            fotoAvaria6View.setOnClickListener(new CadastroPhotoClickListener(this));

            removerFoto1View.setOnClickListener(new CadastroRemoveFotoListener(this));
            indicadorFotoDois.setOnClickListener(new CadastroRemoveVeiculoFotoListener(this));
            removerFoto3View.setOnClickListener(new CadastroRemoveLogoListener(this));
            removerFoto4View.setOnClickListener(new ClearPhotoClickListener(this));
            imageIconG.setOnClickListener(new ClearPhotoFiveClickListener(this));
            removerFoto6View.setOnClickListener(new CadastroRemovePhotoListener(this));
        }

        // The product picker appears only when the product catalogue is already loaded.
        if (AppState.listaProdutos != null && AppState.listaProdutos.size() > 0) {
            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_selecionar_produtos, null);
            containerLayout.addView(v, containerLayout.getChildCount() - 1);
            produtosText = (TextView) findViewById(R.id.tv_produtos_selecionados);
            valorProdutosText = (TextView) findViewById(R.id.tv_valor_produtos_selecionados);
            ImageButton produtosButton = (ImageButton) findViewById(R.id.ib_selecionar_produtos);
            produtosButton.setOnClickListener(new CadastroSelecionarProdutosListener(this));
        }

        // At most one of these runs, in this order: scheduling, revision, delivery forecast for
        // entries, budget. The forecast case reuses setupAgendamento, so its date and time feed
        // the forecast fields when the entry is saved.
        if (agendarCliente || agendarOrcamento == true) {

            toolbar.setTitle("Agendar veículo");
            setupAgendamento();
            botaoEntrar.setText("Agendar");
            imprimirReciboSwitch.setVisibility(View.INVISIBLE);

        } else if (revisaoProgramada) {
            toolbar.setTitle("Revisão programada");
            fillCustomerFields();
            placaInput.requestFocus();
            // In revision mode the revision spinner is placed before the last child. Later
            // sections go in at -2 so that they stay ahead of it.
            if (revisaoView == null) {
                getApplicationContext();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                revisaoView = inflater.inflate(R.layout.layout_revisao_programada, null);
                containerLayout.addView(revisaoView, containerLayout.getChildCount() - 1);
                revisaoSpinner = (Spinner) findViewById(R.id.sp_revisao_programada);
                spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.opcoes_revisao_programada, android.R.layout.simple_spinner_item);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                revisaoSpinner.setAdapter(spinnerAdapter);
            }
            botaoEntrar.setText("Programar revisão");

        } else if (AppSettings.showForecast && !orcamentoOuRevisao && !editarOrcamento) {

            setupAgendamento();

        } else if (orcamentoOuRevisao || editarOrcamento) {
            toolbar.setTitle("Orçamento");
            fillCustomerFields();
            placaInput.requestFocus();
            botaoEntrar.setText("Salvar orçamento");
            imprimirReciboSwitch.setVisibility(View.INVISIBLE);
        }

        // The receipt switch follows the printer setting: checked and enabled with a printer,
        // unchecked and locked without one.
        if (AppSettings.printerEnabled == false) {
            imprimirReciboSwitch.setChecked(false);
            imprimirReciboSwitch.setEnabled(false);
        } else {
            imprimirReciboSwitch.setChecked(true);
            imprimirReciboSwitch.setEnabled(true);
        }

        // The damage picker is left out for budgets, which is why the approved-budget block below
        // skips avarias when editing.
        if (AppSettings.usaAvarias == true && orcamentoOuRevisao == false && editarOrcamento == false) {

            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_avarias, null);
            containerLayout.addView(view, containerLayout.getChildCount() - 1);
            definirAvariasButton = (Button) findViewById(R.id.bt_definir_avarias);
            avariasText = (TextView) findViewById(R.id.tv_descricao_avarias);
            semAvariasText = (TextView) findViewById(R.id.tv_fundo_registrar_avarias);
            definirAvariasButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CadastroActivity.this, AvariasActivity.class);
                    intent.putExtra("avariasSelecionadas", avariasSelecionadas);
                    startActivityForResult(intent, 333);
                }
            });
        }

        // Prisma numbers come from a persistent listener on prismas, removed in onStop.
        if (AppSettings.showPrisma == true && orcamentoOuRevisao == false && editarOrcamento == false && revisaoProgramada == false) {

            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_prisma, null);
            containerLayout.addView(v, containerLayout.getChildCount() - 1);
            prismaSpinner = findViewById(R.id.sp_prisma);
            numeroPrismaText = findViewById(R.id.tv_numero_prisma);
            prismaSpinner.setOnItemSelectedListener(new NumeroSpinnerListener(this));
            prismasRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("prismas");
            prismasListener = new CadastroNumerosLoader(this);
            prismasRef.addValueEventListener(prismasListener);
        }

        if (AppSettings.showManufactureYear == true) {
            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_ano_fabricacao_modelo, null);
            // In revision mode these sections go in before the last two children, so revisaoView
            // stays after them.
            if (revisaoProgramada == false) {
                containerLayout.addView(v, containerLayout.getChildCount() - 1);
            } else {
                containerLayout.addView(v, containerLayout.getChildCount() - 2);
            }

            anoFabricacaoInput = (EditText) findViewById(R.id.et_ano_fabricacao_modelo);
        }

        if (AppSettings.kmPercorridosAtivo == true) {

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
            // The watcher receives this activity; kmInput must exist whenever kmPercorridosAtivo
            // is on, because the save handler reads it.
            kmInput.addTextChangedListener(new CadastroValorTextWatcher(this));

        }

        if (AppSettings.horasTrabalhadasAtivo == true) {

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
            horasTrabalhadasInput.addTextChangedListener(new QuantityTextWatcher(this));
        }

        if (AppSettings.showMileage == true) {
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

        if (AppSettings.exibirObservacoes == true) {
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

        // The agreement spinner is added only for entries and only when agreements are loaded. The
        // save handler treats a missing spinner as the placeholder.
        if (AppState.listaConvenios != null && AppState.listaConvenios.size() > 0 && orcamentoOuRevisao == false && editarOrcamento == false && revisaoProgramada == false) {
            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.spinner_opcoes_convenio, null);
            containerLayout.addView(view, containerLayout.getChildCount() - 1);

            cobrancaSpinner = (Spinner) findViewById(R.id.sp_opcoes_cobranca);
            convenioNomes = new ArrayList<String>();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, convenioNomes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Index 0 is the "Selecionar convênio" placeholder, and index i+1 holds
            // AppState.listaConvenios entry i. On submit, the placeholder is saved as an empty
            // agreement.
            convenioNomes.add("Selecionar convênio");
            for (int i = 0; i < AppState.listaConvenios.size(); i++) {
                convenioNomes.add(AppState.listaConvenios.get(i).getNome());
            }
            cobrancaSpinner.setAdapter(adapter);
            cobrancaSpinner.setOnItemSelectedListener(new ConvenioSpinnerListener(this));
        }

        // The staff spinner appears only for entries, matching the save handler, which reads it
        // when showServiceEmployee is on.
        if (AppSettings.showServiceEmployee == true && orcamentoOuRevisao == false && editarOrcamento == false && revisaoProgramada == false) {

            getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_selecionar_funcionario, null);
            containerLayout.addView(v, containerLayout.getChildCount() - 1);
            funcionariosSpinner = (Spinner) findViewById(R.id.sp_funcionarios);
            // The staff spinner is backed by AppState.nomesFuncionarios. Its first entry is expected to
            // be the "Selecionar funcionário" placeholder that the submit handler turns into "".
            funcionariosAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, AppState.nomesFuncionarios);
            funcionariosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            funcionariosSpinner.setAdapter(funcionariosAdapter);
            funcionariosAdapter.notifyDataSetChanged();
        }

        // Every change of anuncios rebuilds promocoesValidas from the ads two levels down whose
        // dd-MM-yyyy validity date has not passed. The date parses as midnight at its start, so an
        // ad drops out as soon as that day begins.
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("anuncios").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                promocoesValidas = new ArrayList<Advertisement>();
                Date dataAtual = new Date();
                for (DataSnapshot data : snapshot.getChildren()) {
                    for (DataSnapshot orderData : data.getChildren()) {
                        Advertisement ad = orderData.getValue(Advertisement.class);
                        String v = ad.getDataValidade();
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
            public void onCancelled(DatabaseError error) {

            }
        });

        // Persistent query on DataRepository's reference, ordered by posicao. It only switches the
        // services label between "no services registered" and the placeholder. The placeholder is
        // not written for approved or edited budgets or approved revisions, so their loaded text
        // stays.
        firebaseRoot = new DataRepository();
        servicosSelecionadosList = new ArrayList();
        Query servicos = ((DatabaseReference) firebaseRoot.reference).orderByChild("posicao");
        servicos.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                servicosSelecionadosList.clear();
                for (DataSnapshot servicoData : snapshot.getChildren()) {
                    Service item = servicoData.getValue(Service.class);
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
            public void onCancelled(DatabaseError error) {
            }
        });

        enderecoDto = new CarroRepository();
        // Read after the services query is attached. That query's callback arrives later, so it
        // already sees this value.
        active = getIntent().getBooleanExtra("orcamentoAprovado", false);

        // Approved, edited and scheduled budgets all arrive as carroDtoOrcamento. The stored total
        // goes into the price field of the stored size, so updatePrice reproduces it while that
        // size stays checked.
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
                // The damage section is not inflated for edited budgets, hence the extra test.
                if (AppSettings.usaAvarias && !editarOrcamento) {
                    avariasSelecionadas = carroDto.getAvarias();
                    avariasText.setText(avariasSelecionadas);
                    if (avariasSelecionadas != null && !avariasSelecionadas.isEmpty()) {
                        semAvariasText.setVisibility(View.INVISIBLE);
                    }
                }
                if (AppSettings.kmPercorridosAtivo) {
                    valorKmText.setText(String.format(locale, "%.2f", carroDto.getValorKmPercorridos()));
                    kmInput.setText("" + carroDto.getKmPercorridos());
                }
                if (AppSettings.horasTrabalhadasAtivo) {
                    valorHorasText.setText(String.format(locale, "%.2f", carroDto.getValorHorasTrabalhadas()));
                    horasTrabalhadasInput.setText("" + carroDto.getHorasTrabalhadas());
                }
                if (AppSettings.usaDefeito) {
                    defeitoInput.setText(carroDto.getDefeito());
                }
                if (AppSettings.showMileage) {
                    quilometragemInput.setText(carroDto.getQuilometragem());
                }
                if (AppSettings.showManufactureYear) {
                    anoFabricacaoInput.setText(carroDto.getAnoFabricacaoModelo());
                }
                fillCarroDto(carroDto);
                tamanho = carroDto.getTamanho();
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
                if (AppSettings.showModel) {
                    modeloInput.setText(carroDto.getModelo());
                    if (carroDto.getCor() == null) {
                        carroDto.setCor("Sem cor");
                    }
                    corSpinner.setSelection(corParaCodigo(carroDto.getCor()));
                }
                if (AppSettings.exibirObservacoes) {
                    observacoesInput.setText(carroDto.getObservacoes());
                }
                // The name and the phone block are copied separately; getNomeCliente and
                // getCelularCliente must not be null.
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
        // Runs after the budget block, so an approved revision's values win wherever both write.
        loadRevisaoData();
        botaoEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // && binds tighter than ||, so this reads as administrator, or employee with no
                // permission, an empty one, "apenas entrada" or "entrada e saida". isEmpty is
                // reached only after the null test has failed. Anyone else gets observarUsuario
                // instead of a save.
                if (AppState.tipoUsuario.equals("administrador") || AppState.tipoUsuario.equals("funcionario") &&
                        AppState.permissaoFuncionario == null || AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.isEmpty()
                        || AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("apenas entrada") ||
                        AppState.tipoUsuario.equals("funcionario") && AppState.permissaoFuncionario.equals("entrada e saida")) {

                    // With no workshop id known, nothing can be stored, so the click only starts
                    // the user listener.
                    if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
                        observarUsuario(CadastroActivity.this);
                        return;
                    }

                    // The plate is normalized once, and this value is used as the record's plate
                    // and key on every path.
                    String input = placaInput.getText().toString();
                    String placa = normalizarPlaca(CadastroActivity.this, input);
                    if (orcamentoOuRevisao || editarOrcamento || revisaoProgramada) {
                        if (placa.isEmpty() && (orcamentoOuRevisao || editarOrcamento)) {
                            // Budgets may be saved without a plate. "AAA 0000" has eight
                            // characters, so it passes the length check below.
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
                            // A revision needs a phone of at least ten digits: the masked text
                            // must reach 14 characters.
                            if (celularLayout.getEditText().getText().toString().length() < 14) {
                                Toast.makeText(CadastroActivity.this, "É preciso informar o número de celular do cliente", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                    // An unparsable or empty km field sets both km and its value to 0 instead of
                    // blocking the save. The value is km times AppSettings.valorKm: for
                    // example, 12.5 km at 2.00 per km gives 25.00.
                    if (AppSettings.kmPercorridosAtivo) {
                        try {
                            kmPercorridos = Double.parseDouble(kmInput.getText().toString().trim());
                            setValorKmPercorridos(CadastroActivity.this, (getKmPercorridos(CadastroActivity.this) * AppSettings.valorKm));
                        } catch (Exception e1) {
                            kmPercorridos = 0;
                            valorKmPercorridos = 0;
                        }
                    } else {
                        kmPercorridos = 0;
                        valorKmPercorridos = 0;
                    }

                    // Whole hours only: "3" at valorHora 50 gives 150. "2.5" or an empty field
                    // falls back to 0 hours and value 0.
                    if (AppSettings.horasTrabalhadasAtivo) {
                        try {
                            setHorasTrabalhadas(CadastroActivity.this, Integer.parseInt(horasTrabalhadasInput.getText().toString().trim()));
                            setValorHorasTrabalhadas(CadastroActivity.this, getHorasTrabalhadas(CadastroActivity.this) * AppSettings.valorHora);
                        } catch (Exception e1) {
                            horasTrabalhadas = 0;
                            valorHorasTrabalhadas = 0;
                        }
                    } else {
                        horasTrabalhadas = 0;
                        valorHorasTrabalhadas = 0;
                    }

                    // normalizarPlaca returns either "" or an eight-character plate, so this
                    // rejects every invalid plate.
                    if (placa.length() < 8) {
                        Toast.makeText(CadastroActivity.this, "Informe uma placa válida", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Every path needs at least one service. A null or empty selection stops here
                    // before anything is written.
                    if (servicosSelecionados == null || servicosSelecionados.isEmpty()) {
                        Toast.makeText(CadastroActivity.this, "É preciso selecionar pelo menos um serviço", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (revisaoProgramada) {

                        // An ArrayAdapter's item id equals the position, so the first option of
                        // opcoes_revisao_programada is refused as "no period chosen".
                        if (CadastroActivity.this.revisaoSpinner.getSelectedItemId() == 0) {
                            Toast.makeText(CadastroActivity.this, "Escolha o per" +
                                    "íodo até a próxima revisão", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Revision path: builds ordemAtual, writes it under revisaoProgramada
                        // keyed as id-plate, such as "00042-ABC 1234", and then hands it to
                        // carregarServicosAgendados for printing and sending.
                        DatabaseReference revisaoRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("revisaoProgramada");
                        Date data = new Date();

                        ordemAtual = new ScheduledService();
                        ordemAtual.setId(numeroControleText.getText().toString());
                        ordemAtual.setPlaca(placa);
                        ordemAtual.setTamanho(tamanho);
                        ordemAtual.setNomeCliente(nomeLayout.getEditText().getText().toString());
                        ordemAtual.setCelularCliente(celularLayout.getEditText().getText().toString());
                        ordemAtual.setCpfCliente(cpfLayout.getEditText().getText().toString().trim());
                        ordemAtual.setEnviarSMS(true);
                        ordemAtual.setDataDoAgendamento(DateUtils.formatDate("dd/MM/yyyy", data));
                        ordemAtual.setKmPercorridos(kmPercorridos);
                        ordemAtual.setValorKmPercorridos(valorKmPercorridos);
                        ordemAtual.setHorasTrabalhadas(getHorasTrabalhadas(CadastroActivity.this));
                        getRevisao(CadastroActivity.this).setValorHorasTrabalhadas(getValorHorasTrabalhadas(CadastroActivity.this));
                        // Revision date is today plus the days DateUtils.parseDays reads from the
                        // chosen period text. The same date gives dataOrdenacao, so revisions sort
                        // by when they are due.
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

                        if (AppSettings.exibirObservacoes) {
                            getRevisao(CadastroActivity.this).setObservacoes(getObservacoesInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.showManufactureYear) {
                            getRevisao(CadastroActivity.this).setAnoFabricacaoModelo(getAnoFabricacaoInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.showMileage) {
                            getRevisao(CadastroActivity.this).setQuilometragem(getQuilometragemInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.usaDefeito) {
                            getRevisao(CadastroActivity.this).setDefeito(getDefeitoInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.showModel) {
                            getRevisao(CadastroActivity.this).setModelo(getModeloInput(CadastroActivity.this).getText().toString());
                            getRevisao(CadastroActivity.this).setCor(getColorAdapter(CadastroActivity.this).getNome());
                        }

                        // A null product selection is stored as "".
                        if (getProdutos(CadastroActivity.this) == null) {
                            setProdutosVazio(CadastroActivity.this);
                        }

                        getRevisao(CadastroActivity.this).setProdutos(getProdutos(CadastroActivity.this));
                        getRevisao(CadastroActivity.this).setValorEmProdutos(getValorProdutos(CadastroActivity.this));
                        getRevisao(CadastroActivity.this).setCustoEmProdutos(getCustoProdutos(CadastroActivity.this));
                        getRevisao(CadastroActivity.this).setDataOrdenacao(DateUtils.formatDate("yyyyMMddHHmmss", dataRevisao));
                        getRevisao(CadastroActivity.this).setPeriodoAgendamento(getPeriodoSpinner(CadastroActivity.this).getSelectedItem().toString());

                        // Marks the visit as kept before writing, so leaving the screen no longer
                        // hands back the number.
                        incrementarContador(CadastroActivity.this);

                        if (getCarroDto2(CadastroActivity.this) == null) {
                            getRevisao(CadastroActivity.this).setEmail("");
                            getRevisao(CadastroActivity.this).setEndereco("");
                            getRevisao(CadastroActivity.this).setPontoReferencia("");
                        } else {
                            getRevisao(CadastroActivity.this).setEmail(getCarroDto2(CadastroActivity.this).getEmail());
                            getRevisao(CadastroActivity.this).setEndereco(getCarroDto2(CadastroActivity.this).getEndereco());
                            getRevisao(CadastroActivity.this).setPontoReferencia(getCarroDto2(CadastroActivity.this).getPontoReferencia());
                        }

                        ScheduledService objetoASalvar = getRevisao(CadastroActivity.this);
                        String chave = objetoASalvar.getId() + "-" + objetoASalvar.getPlaca();
                        revisaoRef.child(chave).setValue(objetoASalvar);

                        carregarServicosAgendados(CadastroActivity.this, getRevisao(CadastroActivity.this));

                    } else if (orcamentoOuRevisao || editarOrcamento) {
                        // Budget path: an optional phone must have at least ten digits when
                        // present. The budget is written under orcamentos keyed as id-plate and
                        // then priced, printed and sent by carregarServicosOrcamento.
                        DatabaseReference orcamentosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("orcamentos");
                        Date data = new Date();
                        if (!celularLayout.getEditText().getText().toString().trim().isEmpty()) {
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

                        if (AppSettings.exibirObservacoes) {
                            getOrcamento(CadastroActivity.this).setObservacoes(getObservacoesInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.showManufactureYear) {
                            getOrcamento(CadastroActivity.this).setAnoFabricacaoModelo(getAnoFabricacaoInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.showMileage) {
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

                        if (getCarroDto2(CadastroActivity.this) == null) {
                            getOrcamento(CadastroActivity.this).setEmail("");
                            getOrcamento(CadastroActivity.this).setEndereco("");
                            getOrcamento(CadastroActivity.this).setPontoReferencia("");
                        } else {
                            getOrcamento(CadastroActivity.this).setEmail(getCarroDto2(CadastroActivity.this).getEmail());
                            getOrcamento(CadastroActivity.this).setEndereco(getCarroDto2(CadastroActivity.this).getEndereco());
                            getOrcamento(CadastroActivity.this).setPontoReferencia(getCarroDto2(CadastroActivity.this).getPontoReferencia());
                        }

                        // yyyyMMdd followed by HHmmss gives a 14-digit sort key.
                        String dataAtual = DateUtils.formatDate("yyyyMMdd", data);
                        String horaAtual = DateUtils.formatDate("HHmmss", data);
                        getOrcamento(CadastroActivity.this).setDataOrdenacao(dataAtual + horaAtual);

                        if (AppSettings.showModel) {
                            getOrcamento(CadastroActivity.this).setModelo(getModeloInput(CadastroActivity.this).getText().toString());
                            getOrcamento(CadastroActivity.this).setCor(getColorAdapter(CadastroActivity.this).getNome());
                        }

                        // Validity comes from DateUtils.addValidityDays with 9 on the budget date
                        // and is stored as day/month/year text.
                        Date validoAte = DateUtils.addValidityDays(getOrcamento(CadastroActivity.this).getDataOrcamento(), 9);
                        getOrcamento(CadastroActivity.this).setValidoAte(DateUtils.formatDate("dd/MM/yyyy", validoAte));
                        incrementarContador(CadastroActivity.this);

                        Budget objetoASalvar = getOrcamento(CadastroActivity.this);
                        String chave = objetoASalvar.getId() + "-" + objetoASalvar.getPlaca();
                        orcamentosRef.child(chave).setValue(objetoASalvar);

                        carregarServicosOrcamento(CadastroActivity.this, getOrcamento(CadastroActivity.this));

                    } else {

                        // Entry path: builds the CarRecord in clienteDto, which sendReceipt and
                        // the listeners started by consultarCarro and consultarPatio read through
                        // getRegistroEntrada.
                        setRegistroEntrada(CadastroActivity.this, new CarRecord());
                        getRegistroEntrada(CadastroActivity.this).setPlaca(placa);
                        getRegistroEntrada(CadastroActivity.this).setTamanho(getTamanho(CadastroActivity.this));
                        getRegistroEntrada(CadastroActivity.this).setId(getNumeroControle(CadastroActivity.this).getText().toString());
                        getRegistroEntrada(CadastroActivity.this).setFuncionarioEntrada(AppState.nomeUsuario);
                        getRegistroEntrada(CadastroActivity.this).setKmPercorridos(getKmPercorridos(CadastroActivity.this));
                        getRegistroEntrada(CadastroActivity.this).setValorKmPercorridos(getValorKmPercorridos(CadastroActivity.this));
                        getRegistroEntrada(CadastroActivity.this).setHorasTrabalhadas(getHorasTrabalhadas(CadastroActivity.this));
                        getRegistroEntrada(CadastroActivity.this).setValorHorasTrabalhadas(getValorHorasTrabalhadas(CadastroActivity.this));
                        getRegistroEntrada(CadastroActivity.this).setStatus("Aguardando mecânico");

                        // Damage photos are uploaded here, before the scheduling check below can
                        // still return. The returned ";"-separated numbers are stored as
                        // fotosAvarias.
                        String linkFotos = enviarFotos(CadastroActivity.this, getRegistroEntrada(CadastroActivity.this).getId(), getRegistroEntrada(CadastroActivity.this).getPlaca());
                        getRegistroEntrada(CadastroActivity.this).setFotosAvarias(linkFotos);

                        if (isAgendamento(CadastroActivity.this)) {
                            String dataCompletaTexto = getDataAgendamentoText(CadastroActivity.this).getText().toString() + "" +
                                    getHoraAgendamentoText(CadastroActivity.this).getText().toString();
                            // A two-digit day and month with a four-digit year (10 characters)
                            // plus the eight-character time from timeListener make 18. The "Data"
                            // and "Hora" placeholders make 8, so an unpicked date or time is
                            // refused.
                            if (dataCompletaTexto.length() != 18) {
                                Toast.makeText(CadastroActivity.this, "Informe data e hora para agendar o serviço", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                // Scheduled entries are not in the yard (noEstacionamento 0) and
                                // take the picked moment as horaEntrada.
                                Date dataFinal = DateUtils.parseDataHora(getDataAgendamento(CadastroActivity.this), getHoraAgendamento(CadastroActivity.this));
                                getRegistroEntrada(CadastroActivity.this).setHoraEntrada(dataFinal);
                                getRegistroEntrada(CadastroActivity.this).setAgendado(true);
                                getRegistroEntrada(CadastroActivity.this).setNoEstacionamento(0);
                                getRegistroEntrada(CadastroActivity.this).setDiaEntrada(DateUtils.formatDate("dd/MM/yyyy", dataFinal));
                            }
                        } else {
                            // Walk-ins are in the yard (noEstacionamento 1). The current date and
                            // time also overwrite agendamentoDate and agendamentoHora, so
                            // dataOrdenacao below sorts by arrival.
                            Date dataAtual = new Date();
                            getRegistroEntrada(CadastroActivity.this).setHoraEntrada(dataAtual);
                            setDataEntrada(CadastroActivity.this, DateUtils.formatDate("yyyyMMdd", dataAtual));
                            setHoraEntrada(CadastroActivity.this, DateUtils.formatDate("HHmmss", dataAtual));
                            getRegistroEntrada(CadastroActivity.this).setAgendado(false);
                            getRegistroEntrada(CadastroActivity.this).setNoEstacionamento(1);
                            getRegistroEntrada(CadastroActivity.this).setDiaEntrada(DateUtils.formatDate("dd/MM/yyyy", dataAtual));
                            // Choosing a prisma number marks it unavailable in the database. The
                            // placeholder stores "".
                            if (AppSettings.showPrisma) {
                                String prismaValor = getPrismaSpinner(CadastroActivity.this).getSelectedItem().toString();
                                if (prismaValor.equals("Selecione o número")) {
                                    getRegistroEntrada(CadastroActivity.this).setPrisma("");
                                } else {
                                    getRegistroEntrada(CadastroActivity.this).setPrisma(prismaValor);
                                    DatabaseReference prismaStatusRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("prismas").child(prismaValor).child("disponivel");
                                    prismaStatusRef.setValue(false);
                                }
                            }

                            // Both placeholders mean no forecast and store empty strings.
                            // Otherwise a missing time defaults to "16:00:00" and a missing date
                            // to today as dd/MM/yy. The combined value is stored as a
                            // yyyyMMddHHmmss key.
                            if (AppSettings.showForecast) {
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
                                        // The picked date is dd/MM/yyyy; removing "/20" shortens
                                        // the year to two digits, so "dd/MM/20yy" becomes
                                        // "dd/MM/yy" to match the parse pattern below.
                                        getRegistroEntrada(CadastroActivity.this).setDataPrevisaoEntrega(getDataAgendamentoText(CadastroActivity.this).getText().toString().replace("/20", "/"));
                                    }
                                    Date dataPrevisao = DateUtils.parseDataHoraPrevisao("HH:mm:ss - dd/MM/yy", getRegistroEntrada(CadastroActivity.this).getHoraPrevisaoEntrega() + " - " + getRegistroEntrada(CadastroActivity.this).getDataPrevisaoEntrega());
                                    getRegistroEntrada(CadastroActivity.this).setPrevisaoEntrega(DateUtils.formatDate("yyyyMMddHHmmss", dataPrevisao));
                                }
                            }
                        }

                        // Products are copied only when a selection exists; otherwise the record
                        // keeps CarRecord's defaults for them.
                        if (getProdutos(CadastroActivity.this) != null) {
                            getRegistroEntrada(CadastroActivity.this).setProdutosSelecionados(getProdutos(CadastroActivity.this));
                            getRegistroEntrada(CadastroActivity.this).setValorEmProdutos(getValorProdutos(CadastroActivity.this));
                            getRegistroEntrada(CadastroActivity.this).setCustoEmProdutos(getCustoProdutos(CadastroActivity.this));
                        }

                        if (getCarroDto2(CadastroActivity.this) == null) {
                            getRegistroEntrada(CadastroActivity.this).setPontoReferencia("");
                            getRegistroEntrada(CadastroActivity.this).setEmail("");
                            getRegistroEntrada(CadastroActivity.this).setEndereco("");
                        } else {
                            getRegistroEntrada(CadastroActivity.this).setEmail(getCarroDto2(CadastroActivity.this).getEmail());
                            getRegistroEntrada(CadastroActivity.this).setEndereco(getCarroDto2(CadastroActivity.this).getEndereco());
                            getRegistroEntrada(CadastroActivity.this).setPontoReferencia(getCarroDto2(CadastroActivity.this).getPontoReferencia());
                        }

                        // Date digits followed by time digits, both from the pickers for scheduled
                        // entries or from now for walk-ins.
                        getRegistroEntrada(CadastroActivity.this).setDataOrdenacao(getDataAgendamento(CadastroActivity.this) + getHoraAgendamento(CadastroActivity.this));
                        if (AppSettings.showServiceEmployee) {
                            String funcionarioServico;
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
                            // AppState.idsFuncionarios. That list must stay in the same order as
                            // AppState.nomesFuncionarios, which backs the adapter.
                            if (getFuncionariosSpinner(CadastroActivity.this).getSelectedItemPosition() != 0) {
                                getRegistroEntrada(CadastroActivity.this).setIdFuncionarioServico(AppState.idsFuncionarios.get(getFuncionariosSpinner(CadastroActivity.this).getSelectedItemPosition() - 1));
                            } else {
                                getRegistroEntrada(CadastroActivity.this).setIdFuncionarioServico("");
                            }
                            getRegistroEntrada(CadastroActivity.this).setFuncionarioServico(funcionarioServico);
                        }
                        if (AppSettings.usaAvarias) {
                            getRegistroEntrada(CadastroActivity.this).setAvarias(getAvarias(CadastroActivity.this));
                        }

                        if (AppSettings.exibirObservacoes) {
                            getRegistroEntrada(CadastroActivity.this).setObservacoes(getObservacoesInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.showManufactureYear) {
                            getRegistroEntrada(CadastroActivity.this).setAnoFabricacaoModelo(getAnoFabricacaoInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.showMileage) {
                            getRegistroEntrada(CadastroActivity.this).setQuilometragem(getQuilometragemInput(CadastroActivity.this).getText().toString().trim());
                        }

                        if (AppSettings.usaDefeito) {
                            getRegistroEntrada(CadastroActivity.this).setDefeito(getDefeitoInput(CadastroActivity.this).getText().toString().trim());
                        }

                        // A missing spinner or the "Selecionar convênio" placeholder stores an
                        // empty agreement.
                        if (AppState.agreementsEnabled) {
                            String convenioCliente;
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

                        // A null selection is stored as "", although the earlier check has already
                        // refused empty services.
                        if (getServicos(CadastroActivity.this) == null) {
                            setServicosVazio(CadastroActivity.this);
                        }

                        getRegistroEntrada(CadastroActivity.this).setServicos(getServicos(CadastroActivity.this));
                        // Reprices right before saving, so the stored value follows the size that
                        // is checked and the promotion state at this moment.
                        atualizarCustos(CadastroActivity.this);
                        getRegistroEntrada(CadastroActivity.this).setValorEmServicos(getValorServicos(CadastroActivity.this));
                        getRegistroEntrada(CadastroActivity.this).setCustoEmServicos(getCustoServicos(CadastroActivity.this));

                        if (AppSettings.showModel) {
                            getRegistroEntrada(CadastroActivity.this).setModelo(getModeloInput(CadastroActivity.this).getText().toString().trim());
                            getRegistroEntrada(CadastroActivity.this).setCor(getColorAdapter(CadastroActivity.this).getNome());
                        }

                        setCpfCnpj(CadastroActivity.this, getCpfLayout(CadastroActivity.this).getEditText().getText().toString().trim());
                        getRegistroEntrada(CadastroActivity.this).setCpfCnpj(getCpfCnpj(CadastroActivity.this));

                        if (!getNomeLayout(CadastroActivity.this).getEditText().getText().toString().isEmpty()) {
                            setNomeCliente(CadastroActivity.this, getNomeLayout(CadastroActivity.this).getEditText().getText().toString().trim());
                        }

                        // The mask is removed before storing: "(11) 91234-5678" becomes
                        // "11912345678". sendReceipt then adds only the country code.
                        if (!getCelularLayout(CadastroActivity.this).getEditText().getText().toString().isEmpty()) {

                            setCelularCliente(CadastroActivity.this, getCelularLayout(CadastroActivity.this).getEditText().getText().toString());

                            setCelularCliente(CadastroActivity.this, getCelularCliente(CadastroActivity.this).replace("(", ""));

                            setCelularCliente(CadastroActivity.this, getCelularCliente(CadastroActivity.this).replace(")", ""));

                            setCelularCliente(CadastroActivity.this, getCelularCliente(CadastroActivity.this).replace(" ", ""));

                            setCelularCliente(CadastroActivity.this, getCelularCliente(CadastroActivity.this).replace("-", ""));

                        }

                        // With both a name and a phone, the services label must not be the
                        // placeholder, the name must have at least two characters and the phone at
                        // least ten digits. Otherwise nothing is saved.
                        if (!getNomeCliente(CadastroActivity.this).isEmpty() && !getCelularCliente(CadastroActivity.this).isEmpty()) {

                            String servicos = getServicosText(CadastroActivity.this).getText().toString();
                            if (servicos.equals("Nenhum serviço selecionado")) {
                                Toast.makeText(CadastroActivity.this, "Para o envio da mensagem é necessária a seleção de pelo menos um serviço", Toast.LENGTH_LONG).show();
                                return;
                            }

                            if (getNomeCliente(CadastroActivity.this).length() > 1 && getCelularCliente(CadastroActivity.this).length() >= 10) {
                                getRegistroEntrada(CadastroActivity.this).setNomeCliente(getNomeCliente(CadastroActivity.this));
                                getRegistroEntrada(CadastroActivity.this).setCelularCliente(getCelularCliente(CadastroActivity.this));
                                getRegistroEntrada(CadastroActivity.this).setCpfCnpj(getCpfCnpj(CadastroActivity.this));
                            } else {
                                Toast.makeText(CadastroActivity.this, "Verifique os dados do cliente", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        } else {

                            // With only a name, the phone is stored empty. With neither, all three
                            // contact fields are stored empty.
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

                        // The main photo is uploaded only when a crop succeeded, and its flag is
                        // stored on the record either way.
                        if (hasFotoEntrada(CadastroActivity.this)) {
                            getRegistroEntrada(CadastroActivity.this).setFotoEntrada(true);
                            salvarFotoPatio(CadastroActivity.this, getRegistroEntrada(CadastroActivity.this).getId(), getRegistroEntrada(CadastroActivity.this).getPlaca(), getFotoAvaria1Bytes(CadastroActivity.this));
                        }

                        getRegistroEntrada(CadastroActivity.this).setFotoEntrada(hasFotoEntrada(CadastroActivity.this));
                        // The counter advances after the id and photo upload paths were built from
                        // the current control number, and before the car and yard records are saved.
                        incrementarContador(CadastroActivity.this);
                        // The car and yard records are looked up by plate. What is written after
                        // that is handled by MaintenanceHolder and SaveVehicleListener with this
                        // activity.
                        consultarCarro(CadastroActivity.this, placa);
                        consultarPatio(CadastroActivity.this, placa);
                        // An entry made from an approved budget asks whether to delete that
                        // budget (not when the budget is only being scheduled), and one made from
                        // an approved revision whether to delete the revision.
                        if (isOrcamentoAprovado(CadastroActivity.this) && isAgendarOrcamento(CadastroActivity.this) == false) {

                            confirmarExclusaoOrcamento(CadastroActivity.this);
                        } else if (isModoEdicaoServicos(CadastroActivity.this)) {
                            confirmarExclusaoRevisao(CadastroActivity.this);
                        }
                    }
                } else {
                    observarUsuario(CadastroActivity.this);
                    return;
                }
            }
        });
        // Without services in the catalogue, offers to open the admin screen. Otherwise it sends
        // the current selection, size, every per-size price, cost and discount, the promotion flag
        // and the car's visit count to the picker, which answers on request 111.
        botaoServicos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppState.listaServicos == null || AppState.listaServicos.isEmpty()) {
                    dialogBuilder = new AlertDialog.Builder(CadastroActivity.this);
                    dialogBuilder.setTitle("Cadastrar serviços");
                    dialogBuilder.setMessage("Para cadastrar os serviços oferecidos por sua oficina (exemplo: troca de óleo, alinhamento, entre outros), acesse 'Admin' -> 'Serviços e preços'.\n\nDeseja acessar essa opção para cadastrar os serviços?");
                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    dialogBuilder.setPositiveButton("Sim", new OpenServicosClickListener(CadastroActivity.this));
                    dialogBuilder.setNegativeButton("Não", new IgnoreDialogClickListener());
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.show();
                } else {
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
                    if (carroDto2 != null) {
                        intent.putExtra("numeroAcessosPromocao", carroDto2.getNumeroAcessos());
                    }
                    startActivityForResult(intent, 111);
                }
            }
        });
        // Every edit normalizes the plate. Eight characters trigger a single read of
        // carros/<plate>. Anything else resets the form when a car had been loaded.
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
                String placa = normalizarPlaca(CadastroActivity.this, input);
                if (placa.length() == 8) {
                    carrosRef.child(placa).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // Overwrites carroDto2 with the stored car, or with null for a new
                            // plate. The toasts tell the user which case applies.
                            carroDto2 = snapshot.getValue(CarRecord.class);

                            if (carroDto2 == null) {
                                if (PromotionConfig.ativa) {
                                    Toast.makeText(CadastroActivity.this, "Cliente novo. Informe a ele sobre a promoção", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(CadastroActivity.this, "Cliente novo", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (PromotionConfig.ativa) {
                                    Toast.makeText(CadastroActivity.this, "Informe ao cliente sobre a promoção", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(CadastroActivity.this, "Quantidade de acessos: " + carroDto2.getTotalAcessos(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            if (carroDto2 != null) {
                                // A stored car with no size (a walk-in paid later) enters as "Pequeno".
                                if (carroDto2.getTamanho() == null) {
                                    carroDto2.setTamanho("Pequeno");
                                }
                                tamanho = carroDto2.getTamanho();
                                selecionarTamanho(tamanho);
                                // Name and phone are filled separately when present. The CPF is
                                // copied whenever either of them exists.
                                if ((carroDto2.getNomeCliente() != null && !carroDto2.getNomeCliente().equals("")) || (carroDto2.getCelularCliente() != null && !carroDto2.getCelularCliente().equals(""))) {
                                    if (carroDto2.getNomeCliente() != null && !carroDto2.getNomeCliente().equals("")) {
                                        nomeLayout.getEditText().setText(carroDto2.getNomeCliente());
                                    }
                                    if (carroDto2.getCelularCliente() != null && !carroDto2.getCelularCliente().equals("")) {
                                        celularLayout.getEditText().setText(carroDto2.getCelularCliente());
                                    }
                                    cpfLayout.getEditText().setText(carroDto2.getCpfCnpj());
                                    if (AppState.tipoUsuario.equals("funcionario")) {
                                        cpfLayout.setVisibility(View.INVISIBLE);
                                    }
                                }
                                if (AppSettings.showModel && carroDto2.getModelo() != null && carroDto2.getCor() != null) {
                                    modeloInput.setText(carroDto2.getModelo());
                                    if (carroDto2.getCor() == null) {
                                        carroDto2.setCor("Sem cor");
                                    }
                                    corSpinner.setSelection(corParaCodigo(carroDto2.getCor()));

                                }
                                if (AppSettings.showManufactureYear) {
                                    anoFabricacaoInput.setText(carroDto2.getAnoFabricacaoModelo());
                                }
                                // faltando is the number of visits still missing. With minAccesses
                                // 10 and 7 visits the toast says "Faltam 3". With 9 visits it
                                // names the single missing service, and with 10 or more it says
                                // the promotion has been reached.
                                if (PromotionConfig.ativa) {
                                    int faltando = PromotionConfig.minAccesses - carroDto2.getNumeroAcessos();
                                    if (carroDto2.getNumeroAcessos() >= PromotionConfig.minAccesses) {
                                        Toast.makeText(CadastroActivity.this, "Promoção alcançada!", Toast.LENGTH_SHORT).show();
                                        Toast.makeText(CadastroActivity.this, "O serviço " + PromotionConfig.PROMOTION_REWARD + " será gratuito quando selecionado", Toast.LENGTH_LONG).show();
                                    } else if (carroDto2.getNumeroAcessos() + 1 == PromotionConfig.minAccesses) {
                                        Toast.makeText(CadastroActivity.this, "Falta 01 serviço " + PromotionConfig.tipoServico + " para ganhar o(a) " + PromotionConfig.PROMOTION_REWARD, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(CadastroActivity.this, "Faltam " + faltando + " serviços do tipo " + PromotionConfig.tipoServico + " para ganhar a promoção", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            // Focus returns to the plate, and the keyboard is hidden so the filled
                            // fields can be seen.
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
                            // With deferred payment on, open items under pagamentoPendente for
                            // this plate are looked up once by OpenPaymentCheckListener.
                            if (AppSettings.habilitarPagamentoPosterior) {
                                Query query = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("pagamentoPendente");
                                OpenPaymentCheckListener paymentCheckListener = new OpenPaymentCheckListener(CadastroActivity.this);
                                query.orderByChild("placa").equalTo(placa).addListenerForSingleValueEvent(paymentCheckListener);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
                } else {
                    // Leaving a found plate resets the size, services, prices, model, color,
                    // contact fields and promotion state, so one car's data never carries over to
                    // the next.
                    if (carroDto2 != null) {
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
                        if (AppSettings.showModel) {
                            modeloInput.setText("");
                            corSpinner.setSelection(0);
                        }
                        nomeLayout.getEditText().setText("");
                        celularLayout.getEditText().setText("");
                        cpfLayout.getEditText().setText("");
                        if (carroDto2 != null) {
                            // A blank record with "Sem cor" replaces the found car instead of
                            // null. carroDto2 therefore stays non-null, and this reset runs
                            // again on every later edit that does not leave exactly 8 characters.
                            carroDto2 = new CarRecord();
                            carroDto2.setCor("Sem cor");
                        }
                        // The discounts go back to 0 together with emPromocao, so updatePrice
                        // cannot apply a stale discount.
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

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cadastro abandonado: devolve ao estoque os produtos que tinham sido reservados
        if (!agendamentoAtivo && !modoEdicaoServicos && !agendarOrcamento){
            if (produtosSelecionados!=null && !produtosSelecionados.isEmpty()){
                // Products the save never kept are put back into stock here.
                String listaProdutos = produtosSelecionados;
                DatabaseReference produtosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos");
                // "Óleo(2), Filtro de ar(1)" yields "Óleo(2)" first; the remaining ", Filtro de
                // ar(1)" starts with a comma, so ", " is removed. Each pass adds the quantity in
                // parentheses back to the cached product and writes the new quantity to the
                // database.
                while (!listaProdutos.isEmpty()){
                    String produtoAtual = listaProdutos.substring(0, listaProdutos.indexOf(")") + 1);
                    listaProdutos = listaProdutos.substring(produtoAtual.length());
                    if (listaProdutos.indexOf(",") == 0 ) listaProdutos = listaProdutos.replace(", ", "");
                    int quantidadeProduto = Integer.parseInt(produtoAtual.substring(produtoAtual.indexOf("(") + 1, produtoAtual.indexOf(")")));
                    String nomeProduto = produtoAtual.substring(0, produtoAtual.indexOf("("));
                    // Precondition: every product name in the list must be present in
                    // AppState.listaProdutos. If it is not, get(i) runs past the end and throws.
                    int i = 0;
                    while (!AppState.listaProdutos.get(i).getNome().equals(nomeProduto)) i++;
                    Product produto = AppState.listaProdutos.get(i);
                    // Database key of the product: its name lower-cased with spaces removed, so
                    // "Filtro de ar" becomes "filtrodear".
                    String keyProduto = produto.getNome().toLowerCase().replaceAll(" ", "");
                    produto.setQuantidade(produto.getQuantidade() + quantidadeProduto);
                    produtosRef.child(keyProduto).child("quantidade").setValue(produto.getQuantidade());
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Libera o número de controle reservado se ele ainda for o último do contador
        if (!modoEdicaoServicos && !agendarOrcamento && !editarOrcamento && AppSettings.habilitarNumeracaoSequencial && !agendamentoAtivo){
            // onResume showed "00042" and moved numeroAtual to 43. Here it goes back to 42,
            // matches the shown number and is written back. If another form had moved it to 44
            // meanwhile, 43 does not match and 44 is restored. The camera and the pickers pause
            // this screen, so the number is handed back and reserved again on each round trip.
            AppState.numeroAtual--;
            if (Long.parseLong(numeroControleText.getText().toString()) == AppState.numeroAtual){
                AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("contador").child("numero").setValue(AppState.numeroAtual);
            } else {
                AppState.numeroAtual++;
            }
        }
    }

    /**
     * Bound from the layout's onClick on the five size radios. A checked radio sets tamanho,
     * unchecks the other four and reprices. A click that leaves the radio unchecked changes
     * nothing.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.rb_pequeno:
                if (checked){
                    tamanho = "Pequeno";
                    motoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    updatePrice();}
                break;
            case R.id.rb_intermediario:
                if (checked) {
                    tamanho = "Intermediario";
                    motoRadio.setChecked(false);
                    pequenoRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    updatePrice();}
                break;
            case R.id.rb_grande:
                if (checked){
                    tamanho = "Grande";
                    motoRadio.setChecked(false);
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    updatePrice();}
                break;
            case R.id.rb_pickup:
                if (checked){
                    tamanho = "Pickup";
                    motoRadio.setChecked(false);
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    updatePrice();}
                break;
            case R.id.rb_moto:
                if (checked) {
                    tamanho = "Moto";
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    updatePrice();
                }
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The denial dialog is shown once per denied permission, so two denials show it twice.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                PermissionUtils.showPermissionDeniedDialog(this, false);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // No number is shown or reserved for approved revisions, scheduled budgets or edited
        // budgets, which keep the number they were loaded with.
        if (!modoEdicaoServicos && !agendarOrcamento && !editarOrcamento) {
            if (!AppSettings.habilitarNumeracaoSequencial) {
                // Sem numeração sequencial: gera uma única vez um número aleatório de 5 dígitos
                if (!numeroControleGerado) {
                    // nextInt(89999) gives 0 to 89998, so the control number lies between 10000
                    // and 99998. numeroControleGerado keeps it from being drawn again on each
                    // resume.
                    tamanhoIndex = new Random().nextInt(89999) + 10000;
                    numeroControleText.setText(tamanhoIndex + "");
                    numeroControleGerado = true;
                }
            } else {
                // Reserva o próximo número do contador compartilhado
                numeroControleText.setText(String.format(locale, "%05d", AppState.numeroAtual));
                AppState.numeroAtual++;
                AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("contador").child("numero").setValue(AppState.numeroAtual);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Each listener is removed only when its mode or setting flag is on and the listener
        // object exists. Ones never created are skipped.
        if (AppSettings.showModel){
            if (binding != null) {
                modelosRef.removeEventListener(binding);
            }
        }
        if (AppSettings.showPrisma){
            if (prismasListener != null){
                prismasRef.removeEventListener(prismasListener);
            }
        }
        if (agendarCliente || editarOrcamento || revisaoProgramada) {
            // servicesRef and produtosRef are only used when one of these three flags is set.
            if (recognizerOne!=null)servicesRef.removeEventListener(recognizerOne);
            if (produtosListener!=null)produtosRef.removeEventListener(produtosListener);
        }
        // cadastroDataCallback does not depend on any mode flag, only on being non-null.
        if (cadastroDataCallback != null) usuarioRef.removeEventListener(cadastroDataCallback);

    }

    /**
     * Static accessors used by the save handler and by the listener classes that receive this
     * activity. Each reads or writes one field directly, and the setters return the value they
     * store.
     */
    public static boolean isAgendarOrcamento(CadastroActivity activity) {
        return activity.agendarOrcamento;
    }

    public static String getAvarias(CadastroActivity activity) {
        return activity.avariasSelecionadas;
    }

    public static Spinner getConvenioSpinner(CadastroActivity activity) {
        return activity.cobrancaSpinner;
    }

    public static TextInputLayout getCelularLayout(CadastroActivity activity) {
        return activity.celularLayout;
    }

    /**
     * Reprices through updatePrice so the stored values follow the checked radio.
     */
    public static void atualizarCustos(CadastroActivity activity) {
        activity.updatePrice();
    }

    public static String getCpfCnpj(CadastroActivity activity) {
        return activity.cpfCnpj;
    }

    public static TextInputLayout getCpfLayout(CadastroActivity activity) {
        return activity.cpfLayout;
    }

    public static String setCpfCnpj(CadastroActivity activity, String cpfCnpj) {
        activity.cpfCnpj = cpfCnpj;
        return cpfCnpj;
    }

    public static double getValorServicos(CadastroActivity activity) {
        return activity.valorServicos;
    }

    public static String getNomeCliente(CadastroActivity activity) {
        return activity.nomeCliente;
    }

    public static String setNomeCliente(CadastroActivity activity, String nomeCliente) {
        activity.nomeCliente = nomeCliente;
        return nomeCliente;
    }

    public static double getCustoProdutos(CadastroActivity activity) {
        return activity.custoProdutos;
    }

    public static String getCelularCliente(CadastroActivity activity) {
        return activity.celularCliente;
    }

    public static double setCustoProdutos(CadastroActivity activity, double custoProdutos) {
        activity.custoProdutos = custoProdutos;
        return custoProdutos;
    }

    public static String setCelularCliente(CadastroActivity activity, String celularCliente) {
        activity.celularCliente = celularCliente;
        return celularCliente;
    }

    public static int getHorasTrabalhadas(CadastroActivity activity) {
        return activity.horasTrabalhadas;
    }

    /**
     * Reads carroComMudanca, which is true only after a successful main-photo crop.
     */
    public static boolean hasFotoEntrada(CadastroActivity activity) {
        return activity.carroComMudanca;
    }

    public static int setHorasTrabalhadas(CadastroActivity activity, int horasTrabalhadas) {
        activity.horasTrabalhadas = horasTrabalhadas;
        return horasTrabalhadas;
    }

    public static byte[] getFotoAvaria1Bytes(CadastroActivity activity) {
        return activity.fotoAvaria1Bytes;
    }

    public static double getKmPercorridos(CadastroActivity activity) {
        return activity.kmPercorridos;
    }

    public static double setKmPercorridos(CadastroActivity activity, double kmPercorridos) {
        activity.kmPercorridos = kmPercorridos;
        return kmPercorridos;
    }

    /**
     * Starts a single read of carros/<chave>. What happens with the result is up to
     * MaintenanceHolder.
     */
    public static void consultarCarro(CadastroActivity activity, String chave) {
        activity.carrosRef.child(chave).addListenerForSingleValueEvent(new MaintenanceHolder(activity));
    }

    public static String getServicos(CadastroActivity activity) {
        return activity.servicosSelecionados;
    }

    /**
     * Starts a single read of patio/<chave>, handled by SaveVehicleListener.
     */
    public static void consultarPatio(CadastroActivity activity, String chave) {
        activity.patioRef.child(chave).addListenerForSingleValueEvent(new SaveVehicleListener(activity));
    }

    public static void setServicosVazio(CadastroActivity activity) {
        activity.servicosSelecionados = "";
    }

    public static TextView getServicosText(CadastroActivity activity) {
        return activity.selectedServicesText;
    }

    /**
     * Reads active, the orcamentoAprovado extra.
     */
    public static boolean isOrcamentoAprovado(CadastroActivity activity) {
        return activity.active;
    }

    public static ScheduledService getRevisao(CadastroActivity activity) {
        return activity.ordemAtual;
    }

    public static TextView getNumeroControle(CadastroActivity activity) {
        return activity.numeroControleText;
    }

    public static String getTamanho(CadastroActivity activity) {
        return activity.tamanho;
    }

    public static TextInputLayout getNomeLayout(CadastroActivity activity) {
        return activity.nomeLayout;
    }

    public static double getCustoServicos(CadastroActivity activity) {
        return activity.custoServicos;
    }

    public static double getValorKmPercorridos(CadastroActivity activity) {
        return activity.valorKmPercorridos;
    }

    public static EditText getAnoFabricacaoInput(CadastroActivity activity) {
        return activity.anoFabricacaoInput;
    }

    public static EditText getDefeitoInput(CadastroActivity activity) {
        return activity.defeitoInput;
    }

    public static EditText getHorasTrabalhadasInput(CadastroActivity activity) {
        return activity.horasTrabalhadasInput;
    }

    public static boolean isModoEdicaoServicos(CadastroActivity activity) {
        return activity.modoEdicaoServicos;
    }

    public static EditText getQuilometragemInput(CadastroActivity activity) {
        return activity.quilometragemInput;
    }

    public static AutoCompleteTextView getModeloInput(CadastroActivity activity) {
        return activity.modeloInput;
    }

    /**
     * Returns cadastroService, whose getNome is stored as the vehicle color.
     */
    public static ColorItem getColorAdapter(CadastroActivity activity) {
        return activity.cadastroService;
    }

    public static String getProdutos(CadastroActivity activity) {
        return activity.produtosSelecionados;
    }

    public static void setProdutosVazio(CadastroActivity activity) {
        activity.produtosSelecionados = "";
    }

    public static double getValorHorasTrabalhadas(CadastroActivity activity) {
        return activity.valorHorasTrabalhadas;
    }

    public static double getValorProdutos(CadastroActivity activity) {
        return activity.valorProdutos;
    }

    /**
     * Sets agendamentoAtivo, which keeps onPause from handing back the control number and
     * onDestroy from restocking products.
     */
    public static void incrementarContador(CadastroActivity activity) {
        activity.agendamentoAtivo = true;
    }

    /**
     * The entry under construction lives in clienteDto, which sendReceipt and loadServicePrices
     * also read.
     */
    public static CarRecord getRegistroEntrada(CadastroActivity activity) {
        return activity.clienteDto;
    }

    public static Budget getOrcamento(CadastroActivity activity) {
        return activity.orcamentoAtual;
    }

    public static Budget setOrcamento(CadastroActivity activity, Budget orcamentoAtual) {
        activity.orcamentoAtual = orcamentoAtual;
        return orcamentoAtual;
    }

    public static CarRecord getCarroDto2(CadastroActivity activity) {
        return activity.carroDto2;
    }

    public static CarRecord setCarroDto2(CadastroActivity activity, CarRecord carroDto2) {
        activity.carroDto2 = carroDto2;
        return carroDto2;
    }

    public static boolean isModoOrcamentoRevisao(CadastroActivity activity) {
        return activity.modoOrcamentoRevisao;
    }

    public static TextView getDataAgendamentoText(CadastroActivity activity) {
        return activity.dataAgendamentoText;
    }

    public static TextView getHoraAgendamentoText(CadastroActivity activity) {
        return activity.horaAgendamentoText;
    }

    public static String getDataAgendamento(CadastroActivity activity) {
        return activity.agendamentoDate;
    }

    /**
     * Writes agendamentoDate. The walk-in save stores today's yyyyMMdd here so dataOrdenacao can
     * use it.
     */
    public static String setDataEntrada(CadastroActivity activity, String agendamentoDate) {
        activity.agendamentoDate = agendamentoDate;
        return agendamentoDate;
    }

    public static String getHoraAgendamento(CadastroActivity activity) {
        return activity.agendamentoHora;
    }

    /**
     * Writes agendamentoHora. The walk-in save stores the current HHmmss here.
     */
    public static String setHoraEntrada(CadastroActivity activity, String agendamentoHora) {
        activity.agendamentoHora = agendamentoHora;
        return agendamentoHora;
    }

    public static Spinner getFuncionariosSpinner(CadastroActivity activity) {
        return activity.funcionariosSpinner;
    }

    public static Spinner getPeriodoSpinner(CadastroActivity activity) {
        return activity.revisaoSpinner;
    }

    public static CarRecord setRegistroEntrada(CadastroActivity activity, CarRecord clienteDto) {
        activity.clienteDto = clienteDto;
        return clienteDto;
    }

    public static EditText getObservacoesInput(CadastroActivity activity) {
        return activity.observacoesInput;
    }

    public static Spinner getPrismaSpinner(CadastroActivity activity) {
        return activity.prismaSpinner;
    }

    public static double setValorKmPercorridos(CadastroActivity activity, double valorKmPercorridos) {
        activity.valorKmPercorridos = valorKmPercorridos;
        return valorKmPercorridos;
    }

    public static double setValorHorasTrabalhadas(CadastroActivity activity, double valorHorasTrabalhadas) {
        activity.valorHorasTrabalhadas = valorHorasTrabalhadas;
        return valorHorasTrabalhadas;
    }

    /**
     * Reads agendarCliente, which selects the scheduling checks in the save handler.
     */
    public static boolean isAgendamento(CadastroActivity activity) {
        return activity.agendarCliente;
    }

    // Converte o nome da cor na posição correspondente da lista de cores
    public final int corParaCodigo(String cor) {
        // Positions follow the insertion order of Catalogo.cores in onCreate. Any unknown name,
        // and "Sem cor" itself, selects 0. A null color throws NullPointerException in the switch,
        // so callers replace null with "Sem cor" first.
        switch (cor) {
            case "Branco":
                return 1;
            case "Cinza":
                return 2;
            case "Cinza escuro":
                return 3;
            case "Preto":
                return 4;
            case "Vermelho":
                return 5;
            case "Amarelo":
                return 6;
            case "Azul":
                return 7;
            case "Verde":
                return 8;
            case "Laranja":
                return 9;
            case "Rosa":
                return 10;
            default:
                return 0;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
