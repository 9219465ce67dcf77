package com.mellatra.minhaoficinadigital.activity;

import app.format.PromotionConfig;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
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

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputLayout;

import e.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import k2.PhoneMask;
import app.settings.AppSettings;

import app.listeners.CadastroDataCallback;
import app.listeners.CadastroNumerosLoader;
import app.listeners.CadastroProductsCallback;
import app.listeners.CadastroServicosCallback;
import app.listeners.CancelarCadastroListener;
import app.listeners.ExcluirOrcamentoListener;
import app.listeners.ExcluirRevisaoListener;
import app.listeners.FecharCadastroListener;

import app.repository.CarroRepository;

import app.carro.dto.CarroDTO;
import app.carro.dto.ProdutoImprimir;
import app.carro.dto.ServiceItem;

import app.model.Budget;
import app.model.CarRecord;
import app.model.ScheduledService;
import app.model.Service;
import app.model.UserAccount;

import app.config.ColorItem;
import app.config.DatabasePaths;
import app.config.PdfReportBuilder;
import app.config.ReceiptPrinter;
import app.config.ServicosCache;

import w0.s_2;

import y3.FormBinding;
import z5.DatabaseReference;
import z5.ValueEventListener;

/**
 * This is the vehicle entry screen. It holds the plate, size, price tables, selected services,
 * products and damage photos, and it drives the camera and the budget or revision confirmation
 * dialogs.
 */
public class CadastroActivity extends BaseActivity {

	public static final int DEFAULT_VALUE;
	public TextView numeroControleText;
	public EditText defeitoInput;
	public String execucaoData;
	public TextView numeroPrismaText;
	public TextView dataAgendamentoText;
	public String execucaoHora;
	public Switch imprimirReciboSwitch;
	public EditText observacoesInput;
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
	public byte[] fotoCarroBytes;
	public double custoPickup;
	public RadioButton pickupRadio;
	public byte[] fotoAvaria1Bytes;
	public double valorPequeno;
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
	public ArrayList<String> modelosNomes;
	public byte[] fotoAvaria6Bytes;
	public double valorPequenoDesconto;
	public ArrayAdapter<String> modeloAdapter;
	public byte[] fotoAvariaExtraBytes;
	public double valorIntermediarioDesconto;
	public boolean emPromocao;
	public double valorGrandeDesconto;
	public Button botaoEntrar;
	public String fotoAvariaSlot;
	public double valorMotoDesconto;
	public TextView produtosText;
	public ImageButton dataButton;
	public double valorPickupDesconto;
	public TextView avariasText;
	public ImageButton horarioButton;
	public double custoServicos;
	public TextView dataAgendamentoText2;
	public double valorServicos;
	public Spinner revisaoSpinner;
	public TextView avariasTotal;
	public CarRecord clienteDto;
	public TimePickerListener timeListener;
	public CadastroDataCallback cadastroDataCallback;
	public DatePickerListener dateListener;
	public DatabaseReference usuarioRef;
	public String dataAgendamento;
	public UserAccount usuario;
	public s_2 firebaseRoot;
	public String horaAgendamento;
	public ArrayList<ServiceItem> serviceItems;
	public ArrayList promocoesValidas;
	public ImageView fotoAvaria1View;
	public double kmPercorridos;
	public ImageView fotoAvaria2View;
	public DatabaseReference servicesRef;
	public double valorKmRodado;
	public ImageView fotoAvaria3View;
	public DatabaseReference produtosRef;
	public TextView valorKmText;
	public ImageView fotoAvaria4View;
	public ValueEventListener recognizerOne;
	public TextView valorKmPercorridosText;
	public ImageView fotoAvaria5View;
	public ValueEventListener produtosListener;
	public ImageView fotoAvaria6View;
	public ArrayAdapter<CharSequence> spinnerAdapter;
	public ImageView removerFoto1View;
	public boolean agendarOrcamento;
	public ImageView removerFoto2View;
	public boolean agendamentoAtivo;
	public DatabaseReference prismasRef;
	public ImageView removerFoto3View;
	public boolean carroComMudanca;
	public FormBinding binding;
	public ImageView removerFoto4View;
	public boolean hasCloudRecognizer;
	public CadastroNumerosLoader prismasListener;
	public ImageView removerFoto5View;
	public CarroDTO carroDto;
	public CarroRepository carroRepository;
	public ImageView removerFoto6View;
	public CarroDTO carroRevisao;
	public PhoneMask mascaraTelefone;
	public ArrayAdapter<String> funcionariosAdapter;
	public boolean carroJaCadastrado;
	public ArrayList listaAvarias;
	public ColorItem cadastroService;
	public ProgressDialog progressDialog;
	public Bitmap bitmapFoto;
	public Bitmap fotoAvariaBitmap;
	public CarRecord carroRecord;
	public PdfReportBuilder pdfBuilder;
	public String caminhoArquivo;
	public AlertDialog.Builder dialogBuilder;
	public int themeColor;
	public ArrayList<String> servicosNomes;
	public double valorKmPercorridos;
	public ArrayAdapter<String> modeloAdapter2;
	public double valorProdutos;
	public boolean modoEdicao;
	public double valorHoras;
	public LinearLayout containerLayout;
	public CarroDTO carroAgendar;
	public View revisaoView;
	public boolean revisaoAtiva;
	public TextInputLayout nomeLayout;
	public boolean orcamentoAtivo;
	public Toolbar toolbar;
	public TextInputLayout celularLayout;
	public boolean placaReconhecida;
	public Button botaoSalvar;
	public TextInputLayout cpfLayout;
	public ScheduledService ordemAtual;
	public Button botaoCancelar;
	public EditText anoFabricacaoInput;
	public Budget orcamentoAtual;
	public AutoCompleteTextView placaInput;
	public EditText quilometragemInput;
	public boolean clienteExistente;
	public TextView valorServicosText;
	public TextView valorProdutosText;
	public Spinner corSpinner = null;
	public Spinner tipoSpinner = null;
	public Spinner marcaSpinner = null;
	public Spinner funcionariosSpinner = null;
	public String tamanho = "Pequeno";
	public int tamanhoIndex = 1;
	public DatabaseReference patioRef;
	public DatabaseReference carrosRef;
	public DatabaseReference modelosRef;
	public String avariasSelecionadas;
	public String servicosSelecionados;
	public String produtosSelecionados;
	public ArrayList servicosSelecionadosList;
	public String modoEdicaoServicos;
	public Locale locale;
	public ArrayList<ProdutoImprimir> productItems;
	public String deviceModel;
	public boolean active;
	public final String[] permissoesAntigas;
	public final String[] permissoesNovas;

	static {
		DEFAULT_VALUE = 0;
	}

	public CadastroActivity() {
		AppSettings.getDatabase().o(DatabasePaths.oficinaId).o("contador").o("numero");
		patioRef = AppSettings.getDatabase().o(DatabasePaths.oficinaId).o("patio");
		carrosRef = AppSettings.getDatabase().o(DatabasePaths.oficinaId).o("carros");
		modelosRef = AppSettings.getDatabase().o("modelosCarros");
		avariasSelecionadas = "";
		servicosSelecionados = "";
		produtosSelecionados = "";
		servicosSelecionadosList = new ArrayList<>();
		modoEdicaoServicos = "";
		// pt-BR makes amounts formatted with this locale use a comma as the decimal separator.
		locale = new Locale("pt", "BR");
		productItems = new ArrayList<>();
		String fabricante = Build.MANUFACTURER;
		// Model M from manufacturer F gives "m f", lower-cased so that comparisons ignore case.
		deviceModel = (Build.MODEL + " " + fabricante).toLowerCase();
		active = false;
		// The older set also requests storage access. The newer set asks only for the camera,
		// because getExternalFilesDir needs no storage permission from Android 4.4.
		permissoesAntigas = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
		permissoesNovas = new String[]{"android.permission.CAMERA"};
	}

	public final void selecionarTamanho(String tamanho) {
		this.tamanho = tamanho;

		// Sizes must match exactly and case-sensitively, and "Intermediario" has no accent. Any
		// other value still sets tamanho but leaves every radio button as it was.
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


	public static void abrirCamera(CadastroActivity cadastroActivity, int code) {
		// If no camera app can handle the intent, or the file cannot be created, the method
		// returns without any feedback.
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
				// The path is kept so that the result handling can read the full-size image the
				// camera writes to this file.
				cadastroActivity.caminhoArquivo = photoFile.getAbsolutePath();
			} catch (IOException ex) {
				// Sem arquivo, a câmera não é aberta
			}

			// Continua se o arquivo foi criado com sucesso
			if (photoFile != null) {

				Uri photoURI = FileProvider.getUriForFile(cadastroActivity,
						"com.mellatra.minhaoficinadigital.fileprovider", photoFile);

				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				// Request codes 200 and 401 to 406 are passed through unchanged. Any other code is
				// sent as 1, so results for unknown codes arrive as 1.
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

	public static void salvarFotoPatio(CadastroActivity cadastroActivity, String filename, String string,
	                                   byte[] fotoAvaria) {

		// The storage key joins filename and string with "-", so "ABC" and "2" give "ABC-2", under
		// oficinas/<oficinaId>/patio.
		String k = filename + "-" + string;
		AppSettings.getStorage().d("oficinas").d(DatabasePaths.oficinaId)
				.d("patio").d(k).i(fotoAvaria);
	}

	public static void observarUsuario(CadastroActivity cadastroActivity) {

		cadastroActivity.cadastroDataCallback = new CadastroDataCallback(cadastroActivity);

		String usuario = PromotionConfig.getUsuarioKey(
				AppSettings.getAuth());
		// The user node is looked up under "usuarios" by the key PromotionConfig derives from the
		// auth instance.
		cadastroActivity.usuarioRef =
				AppSettings.getDatabase().o("usuarios")
						.o(usuario);
		cadastroActivity.usuarioRef.c(
				cadastroActivity.cadastroDataCallback);
	}

	public static void confirmarExclusaoOrcamento(CadastroActivity cadastroActivity) {
		// After a budget entry, "Sim" is handled by ExcluirOrcamentoListener and "Não" by
		// FecharCadastroListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(cadastroActivity);
		cadastroActivity.dialogBuilder = builder;
		AlertController.AlertParams params = builder.a;
		params.e = "Excluir or\u00e7amento";
		params.g =
				"Deseja excluir o or\u00e7amento do ve\u00edculo que voc\u00ea acabou de dar entrada?";

		int iconResId = android.R.drawable.ic_dialog_alert;
		params.c = iconResId;
		builder.c(
				"Sim",
				new ExcluirOrcamentoListener(cadastroActivity));
		cadastroActivity.dialogBuilder.b(
				"N\u00e3o",
				new FecharCadastroListener(cadastroActivity));

		cadastroActivity.dialogBuilder.a.n = false;
		cadastroActivity.dialogBuilder.d();
	}

	public static void confirmarExclusaoRevisao(CadastroActivity cadastroActivity) {
		// After a revision entry, "Sim" is handled by ExcluirRevisaoListener and "Não" by
		// CancelarCadastroListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(cadastroActivity);
		cadastroActivity.dialogBuilder = builder;
		AlertController.AlertParams params = builder.a;

		params.e =
				"Excluir revis\u00e3o";

		params.g =
				"Deseja excluir a revis\u00e3o programada que voc\u00ea acabou de dar entrada?";

		int iconResId = android.R.drawable.ic_dialog_alert;
		params.c = iconResId;
		builder.c(
				"Sim",
				new ExcluirRevisaoListener(cadastroActivity));
		cadastroActivity.dialogBuilder.b(
				"N\u00e3o",
				new CancelarCadastroListener(cadastroActivity));
		cadastroActivity.dialogBuilder.a.n = false;
		cadastroActivity.dialogBuilder.d();
	}

	// Procura no texto reconhecido uma sequência de 7 caracteres no formato de placa antigo ou Mercosul
	public static String extrairPlaca(CadastroActivity cadastroActivity, String capturedText) {
		String plateText = "";
		int inicio = 0;
		// Removing these words keeps their letters out of the windows scanned below.
		capturedText = capturedText.replaceAll("BRASIL", "");
		capturedText = capturedText.replaceAll("MERCOSUL", "");
		capturedText = capturedText.replaceAll("\\n", "");
		capturedText = capturedText.replaceAll(" ", "");
		capturedText = capturedText.replaceAll("-", "");

		// This slides a 7-character window one position at a time, and the first match wins.
		// Matching is case-sensitive, so lower-case text never matches. Example:
		// "BRASIL\nABC-1D23" becomes "ABC1D23" and returns "ABC 1D23".
		do {
			// This stops the loop before substring would run past the end. Text shorter than 7
			// characters after cleanup returns "".
			if (inicio + 7 > capturedText.length()) {
				break;
			}
			String placa = capturedText.substring(inicio, inicio + 7);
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
		// Only 7- or 8-character input is reshaped, and other lengths go straight to the pattern
		// check. A null plate throws.
		String placaResultado2 = placa.trim();
		if (placaResultado2.length() == 7 || placaResultado2.length() == 8) {
			if (placaResultado2.contains("-") == true) {
				placaResultado2 = placaResultado2.replace("-", " ");
			}
			// This assumes the first three characters are the letters. Example: "abc1234" becomes
			// "abc 1234" and then "ABC 1234".
			if (placaResultado2.contains(" ") == false) {
				String placaParte1 = placaResultado2.substring(0, 3);
				String placaParte2 = placaResultado2.substring(3);
				placaResultado2 = placaParte1.concat(" ").concat(placaParte2);
			}
		}
		String placaMaiuscula = placaResultado2.toUpperCase();
		// Anything that is not in the form "AAA 9999" or "AAA 9A99" after upper-casing yields "".
		// For example, "ABC12345" becomes "ABC 12345" and is rejected.
		String res1 = "";
		if (placaMaiuscula.matches("[A-Z]{3} \\d{4}")
				|| placaMaiuscula.matches("[A-Z]{3} \\d{1}[A-Z]{1}\\d{2}")) {
			res1 = placaMaiuscula;
		}
		return res1;
	}

	public static void carregarServicosOrcamento(CadastroActivity cadastroActivity, Budget orcamento) {
		// Items are parsed before the cache check, so both paths work on the same serviceItems
		// list.
		cadastroActivity.serviceItems = cadastroActivity.parseProdutos(orcamento.getServicos());

		// When the cache is empty, prices come from servicosOficina through the callback, and none
		// of the code below runs here.
		if (ServicosCache.servicos.isEmpty()) {
			cadastroActivity.servicesRef =
					AppSettings.getDatabase()
							.o(DatabasePaths.oficinaId).o("servicosOficina");
			cadastroActivity.recognizerOne = new CadastroProductsCallback(cadastroActivity, orcamento);
			cadastroActivity.servicesRef.b(cadastroActivity.recognizerOne);
		} else {

			for (Service service : ServicosCache.servicos) {
				for (ServiceItem item : cadastroActivity.serviceItems) {
					if (item.getNome().equals(service.getNome())) {
						// Prices are formatted with the pt-BR locale, so 50.0 becomes "50,00". If
						// the size matches none of these, the parsed value is kept but the
						// description is still copied.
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
						// Names with a "<<" suffix match on the part before it and only take the
						// description, keeping their own value. Example: "Wash<<x" matches the
						// service "Wash".
						if (item.getNome().contains("<<")){
							String nomeItem = item.getNome().substring(0, item.getNome().indexOf("<<"));
							if (service.getNome().equals(nomeItem)) {
								item.setDescricao(service.getDescricao());
							}
						}
					}
				}
			}
			// With no products, the budget is printed, sent and the screen closed. Otherwise
			// loadQuote continues with the products. Printing uses orcamentoAtual rather than the
			// argument, so that field must already be set.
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
				cadastroActivity.finish();
			} else {
				cadastroActivity.loadQuote(orcamento);
			}
		}
	}

	public static void carregarServicosAgendados(CadastroActivity cadastroActivity, ScheduledService agendado) {
		// This follows the same flow as carregarServicosOrcamento for a scheduled service, and
		// printing and sending use ordemAtual.
		cadastroActivity.serviceItems = cadastroActivity.parseProdutos(agendado.getServicos());

		if (ServicosCache.servicos.isEmpty()) {
			cadastroActivity.servicesRef =
					AppSettings.getDatabase().o(DatabasePaths.oficinaId).o("servicosOficina");
			cadastroActivity.recognizerOne = new CadastroServicosCallback(cadastroActivity, agendado);
			cadastroActivity.servicesRef.b(cadastroActivity.recognizerOne);
		} else {

			for (Service service : ServicosCache.servicos) {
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
		// Only slots 2 to 6 and the extra slot are sent here, and fotoAvaria1Bytes is not counted.
		// qtd starts at 5, or 6 when an extra photo exists, and loses one for each empty slot from
		// 2 to 6. The result is the number of uploads that follow. Example: with the extra photo
		// present and slots 5 and 6 empty, qtd is 6 - 2 = 4.
		int qtd;
		String fotos = "";

		if (AppSettings.fotosHabilitadas) {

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

			// Photos are numbered from 1 in upload order and empty slots are skipped, so these
			// numbers are not slot numbers. Example: if only slots 2 and 4 are filled, they upload
			// as 1 and 2 and the method returns "1;2;". It returns "" when photos are disabled or
			// none exist.
			int count = 1;
			if (cadastroActivity.fotoAvaria2Bytes != null) {
				cadastroActivity.uploadPhotos(filename, string, cadastroActivity.fotoAvaria2Bytes, count, qtd);
				count = count + 1;
				// count is always 1 at this point, so the literal matches the numbering used
				// below.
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
				// This is the last slot, so count is not advanced.
				fotos = fotos.concat("" + count).concat(";");
			}
		}

		return fotos;
	}


}
