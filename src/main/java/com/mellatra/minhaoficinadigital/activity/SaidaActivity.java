/*
 * Shows one vehicle's service record from the workshop yard, lets staff edit it, and hands it on
 * to payment. The record arrives as a CarroDTO in the intent extras and is held in `carro`, which
 * every handler reads and updates. Each edit changes `carro` first and then writes the matching
 * child under patio/<placa> in Firebase Realtime Database. Optional sections are inflated from
 * AppSettings flags, and each is inserted just above the container's last child, so the order of
 * the calls sets the order on screen. Photos go from the camera, through `onActivityResult`, to
 * the crop screen and then up to Firebase Storage. Receipts are built as WhatsApp text and, when
 * enabled, as a PDF through `enviarRecibo`.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.lowagie.text.DocumentException;
import com.mellatra.minhaoficinadigital.R;

import app.payment.ui.ColorSpinnerAdapter;

import app.settings.AppSettings;

import app.repository.CarroRepository;

import app.model.Product;

import app.format.DateUtils;
import app.format.PromotionConfig;
import app.format.WhatsAppSender;

import app.listeners.CancelDialogListener;
import app.listeners.CancelarAgendamentoListener;
import app.listeners.DatePickerListener;
import app.listeners.CancelDialogListener2;
import app.listeners.EmptyDialogClickListener;
import app.listeners.EmptyDialogListener;
import app.listeners.NoOpDialogClickListener2;
import app.listeners.DismissDialogClickListener;
import app.listeners.EnviarMensagemServicoListener;
import app.listeners.FinishServiceClickListener;
import app.listeners.BitmapLoadCallback;
import app.listeners.ImageLoadTarget;
import app.listeners.SaidaMainPhotoTarget;
import app.listeners.SaidaSidePhotoTarget;
import app.listeners.SaidaRearPhotoTarget;
import app.listeners.SaidaFrontPhotoTarget;
import app.listeners.ItemListHelper;
import app.listeners.ItemSelectedListener;
import app.listeners.NoOpDialogListener;
import app.listeners.NoOpDialogListener2;
import app.listeners.SaidaPlacasLoadCallback;
import app.listeners.SaidaBitmapTarget;
import app.listeners.SaidaCallClickListener;
import app.listeners.SaidaConfirmClickListener;
import app.listeners.SaidaConfirmListener;
import app.listeners.SaidaDatePickerClickListener;
import app.listeners.SaidaDatePickerListener;
import app.listeners.SaidaEditToggleListener;
import app.listeners.SaidaEntradaConfirmListener;
import app.listeners.SaidaImageClickListener;
import app.listeners.SaidaPermissionClickListener;
import app.listeners.SaidaPrismaSelectedListener;
import app.listeners.SaidaProdutosClickListener;
import app.listeners.SaidaSalvarClienteListener;
import app.listeners.SaidaTimeSetListener;
import app.listeners.StartServiceClickListener;
import app.listeners.StatusSpinnerListener;
import app.listeners.TimePickerClickListener;
import app.listeners.SaidaTimePickerClickListener;
import app.listeners.SaidaFotoClickListener;
import app.listeners.SaidaFotoSecondClickListener;
import app.listeners.SaidaPhotoClickListener;
import app.listeners.FotoAvaria4ClickListener;
import app.listeners.FotoAvaria5ClickListener;
import app.listeners.FotoAvaria6ClickListener;
import app.listeners.FotoAvaria1ClickListener;
import app.listeners.SaidaOptionClickListener;
import app.listeners.SaidaOption3Listener;
import app.listeners.SaidaOption4Listener;
import app.listeners.SaidaOption5Listener;
import app.listeners.SaidaButtonClickListener;
import app.listeners.WhatsAppMessageClickListener;

import app.carro.dto.CarroDTO;

import app.qr.QrCodeFactory;

import app.config.AppState;
import app.config.AppUtils;
import app.config.Catalogo;
import app.config.ColorItem;
import app.config.DatabasePaths;
import utils.ImagemUtils;
import app.config.PdfReportBuilder;
import app.config.PermissionUtils;
import app.config.ReceiptPrinter;

import app.util.FieldValidator;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SaidaActivity extends AppCompatActivity
{
    /**
     * Assigned once, to 0, in the static initializer below.
     */
    public static final int codigoPadrao;

    public Toolbar toolbarSaida;
    public TextView tvDataEntrada, tvHoraEntrada, tvHoraSaida, tvDataSaida;
    public Button botaoPagamento;
    public TextView tvDuracaoPermanencia, tvDescricaoPermanencia, tvTamanhoVeiculo, tvPlaca, tvNumero, tvTotal, tvTotalServicos, tvServicos;
    public ImageButton botaoAdicionarRemoverServicos;
    public Spinner spFuncionarios;
    public TextView tvFuncionario;
    public TextView tvHoraInicioServico, tvHoraFimServico;
    public EditText campoQuilometragem;
    public TextView tvQuilometragem;
    public ImageButton botaoQuilometragem;
    public EditText campoAnoFabricacao;
    public TextView tvAnoFabricacao;
    public ImageButton botaoAnoFabricacao;
    public EditText campoDefeito;
    public TextView tvDefeito;
    public ImageButton botaoDefeito;
    public EditText campoObservacoes;
    public TextView tvObservacoes;
    public ImageButton botaoObservacoes;
    public EditText campoLaudoTecnico;
    public TextView tvLaudoTecnico;
    public ImageButton botaoLaudoTecnico;
    public TextView tvDescricaoDataEntrada, tvDescricaoHoraEntrada, tvDescricaoDataSaida, tvDescricaoHoraSaida;
    public ImageButton botaoHoraInicioServico, botaoHoraFimServico;
    public ImageButton botaoDefinirData, botaoDefinirHorario;
    public TextView tvDataAgendamento, tvHoraAgendamento;
    /**
     * Created only when the rescheduling section is first inflated by the reschedule button, so it
     * stays null until then.
     */
    public DatePickerListener ouvinteDataAgendamento;
    /**
     * Created together with `ouvinteDataAgendamento` when the rescheduling section is first
     * inflated, and null before that.
     */
    public SaidaTimeSetListener ouvinteHoraAgendamento;
    public TextView tvNomeCliente;
    public ImageButton botaoLigacao;
    public Button botaoSegundaViaRecibo, botaoAvisarCliente, botaoConfirmarEntrada, botaoCancelarEntrada, botaoReagendarEntrada;
    public ImageButton botaoCompartilharPdf;
    public ImageView fotoAvaria1, fotoAvaria2, fotoAvaria3, fotoAvaria4, fotoAvaria5, fotoAvaria6;
    public ImageView visualizarFoto1, visualizarFoto2, visualizarFoto3, visualizarFoto4, visualizarFoto5, visualizarFoto6;
    public ImageView ivDetalheAvaria;
    public ImageView ivFotoCarro;
    public ImageButton botaoTirarFoto;
    public TextView tvProdutosSelecionados, tvValorProdutos;
    public ImageButton botaoSelecionarProdutos;
    public EditText campoNomeClienteEdicao, campoCelularClienteEdicao;
    public Button botaoAtualizarCliente;
    public ImageButton botaoKmPercorridos;
    public EditText campoKmPercorridos;
    public TextView tvQuilometragemPercorrida, tvValorKmPercorridos;
    public ImageButton botaoHorasTrabalhadas;
    public EditText campoHorasTrabalhadas;
    public TextView tvHorasTrabalhadas, tvValorHorasTrabalhadas;
    public Spinner spGarantia;
    /**
     * Its positions follow R.array.opcoes_garantia, so `configurarGarantia` maps stored warranty
     * texts to indexes in that array's order.
     */
    public ArrayAdapter<CharSequence> adaptadorGarantia;
    public LinearLayout layoutPrincipal;
    public View layoutDadosCliente, layoutAgendamento;
    public Spinner spStatus;
    public ImageButton botaoEnviarMsgStatus;
    public ArrayAdapter<CharSequence> adaptadorStatus;
    /**
     * Points at the establishment's "prismas" node. It is assigned only when the vehicle has no
     * prisma yet, and `onStop` uses it to detach `listenerPrismas`.
     */
    public DatabaseReference referenciaPrismas;
    /**
     * Registered with addValueEventListener, so it keeps receiving updates until `onStop` removes
     * it. It stays null when a prisma is already recorded, and `onStop` checks for that.
     */
    public SaidaPlacasLoadCallback listenerPrismas;
    public ArrayList<String> listaPrismas;
    public ArrayAdapter<String> adaptadorPrismas;
    public TextView tvModeloVeiculo;
    public ImageView ivCorVeiculo;
    public TextView tvCorVeiculo;
    public ImageButton botaoAtualizarCor;
    public Spinner spCoresVeiculo;
    public ColorItem controleSaida;
    /**
     * Reset to false each time the model and color section is built in `onCreate`.
     */
    public boolean editandoCor;
    public Spinner spPrisma;
    public ImageView ivPrisma, ivPrismaEmAberto;
    public TextView tvNumeroPrisma, tvNumeroPrismaEmAberto;
    public String prismaSelecionado;
    /**
     * `dataEntrada` is parsed from the stored entry text once in `onCreate`. `dataSaida` starts as
     * the creation time and is replaced with the current time on each recalculation of the stay.
     */
    public Date dataEntrada, dataSaida;
    /**
     * Filled only by the exit-time text watcher, and only while the vehicle is in the yard. They
     * stay null for scheduled vehicles that have not arrived.
     */
    public Integer horasPermanencia, minutosPermanencia, segundosPermanencia;
    /**
     * Its `referencia` field is used as the root for most patio writes in this class. The static
     * helpers and the service result build their own root from AppSettings.getDatabase() instead.
     */
    public CarroRepository bancoDados;
    /**
     * The in-memory record that every view, dialog and database write here works from.
     * `irParaPagamento` passes it on to the payment screen.
     */
    public CarroDTO carro;
    /**
     * Holds the builder of the most recently opened dialog. Every dialog method overwrites it, so
     * it refers only to the dialog now being built.
     */
    public AlertDialog.Builder dialogoAlerta;
    public ArrayAdapter<String> adaptadorListaFuncionarios;
    /**
     * Set to true in `onCreate` when the client's name and phone are both present and WhatsApp is
     * enabled. Do not confuse it with the local `podeEnviarWhatsApp` in `enviarRecibo`, which
     * differs only in the case of one letter and holds that call's result.
     */
    public boolean podeEnviarWhatsapp;
    /**
     * Mirror `carro`'s product fields. They are filled in `onCreate` only when the product section
     * exists, and refreshed by the product selection result.
     */
    public String produtosSelecionados;
    public double valorEmProdutos, custoEmProdutos;
    /**
     * Last computed charges for distance and hours. Each is rate times quantity, recomputed on
     * save in its own section.
     */
    public double valorKmPercorridos = 0.0;
    public double valorHorasTrabalhadas = 0.0;
    /**
     * Absolute path of the temporary camera file made by `abrirCameraFoto`. `onActivityResult`
     * decodes it and `corrigirRotacao` reads its EXIF data, so it must still point at the same
     * capture when the result arrives.
     */
    public String caminhoFoto;
    /**
     * The vehicle photo used for printing and preview. It may be replaced by the camera result,
     * the cropped result, or a grayscale resize in the second-copy handler.
     */
    public Bitmap fotoSaida;
    /**
     * Raw bytes of the last cropped image. They are uploaded as-is and cleared to null when
     * handling a crop result fails.
     */
    public byte[] bytesFotoCortada;
    /**
     * Lower-cased model plus manufacturer, built once in the constructor. The "moto" substring
     * test on it picks the reduction factor and skips EXIF rotation.
     */
    public String modeloDispositivo;
    /**
     * A new builder is created on every `enviarRecibo` call with PDF enabled. It is never created
     * when PDF is off, so every use of it sits behind the same flag.
     */
    public PdfReportBuilder pdfDocumento;
    /**
     * Assigned when a cropped damage photo returns to this screen. `enviarRecibo` checks only
     * `bitmapAvaria1` before adding all six to the PDF.
     */
    public Bitmap bitmapAvaria1, bitmapAvaria2, bitmapAvaria3, bitmapAvaria4, bitmapAvaria5, bitmapAvaria6;
    /**
     * The list for SDK 23 to 32, which adds the storage write permission to camera and phone.
     */
    public String[] permissoesArmazenamento;
    /**
     * The list for SDK 33 and above, which leaves out the storage write permission.
     */
    public String[] permissoesCamera;
    /**
     * A pt-BR locale, so "%.2f" uses a comma as the decimal separator. For example, 1234.5 is
     * formatted as "1234,50".
     */
    public Locale localeBrasil;
    /**
     * One flag per inline editor, each toggling between view and edit mode on its button. Ano,
     * km-atual, defeito, laudo and observações are reset to false when their section is built.
     */
    public boolean editandoObservacoes, editandoQuilometragem, editandoDefeito, editandoLaudo, editandoKmPercorridos,
            editandoHorasTrabalhadas, editandoAnoFabricacao;

    /**
     * Runs once when the class is loaded, before any instance exists.
     */
    static
    {
        codigoPadrao = 0;
    }

    /**
     * Runs before `onCreate`, so only fields that need no Context or views are set here.
     */
    public SaidaActivity()
    {
        String fabricante = Build.MANUFACTURER;
        // Model and manufacturer are joined by a space and lower-cased, so the later "moto" check
        // is case-insensitive and matches in either part.
        modeloDispositivo = (Build.MODEL + " " + fabricante).toLowerCase();

        //Permissões até o Android v12
        permissoesArmazenamento = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.CALL_PHONE"};

        //Permissões a partir do Android v13
        permissoesCamera = new String[]{"android.permission.CAMERA", "android.permission.CALL_PHONE"};

        // Kept as a field so every currency format on this screen uses the same comma-decimal
        // pt-BR locale.
        localeBrasil = new Locale("pt", "BR");
    }

    //Dialog Pagamento
    public static void iniciarPagamento(SaidaActivity activity)
    {
        //Verifica se o recurso de atendimento com funcionário está ativo
        if (AppSettings.showServiceEmployee)
        {
            // A null or empty employee name counts as unassigned and opens a confirmation dialog.
            // Any non-empty name goes straight to payment.
            if (activity.carro.getFuncionarioServico() != null && !activity.carro.getFuncionarioServico().isEmpty())
            {
                // Payment needs no confirmation when an employee is already assigned.
                activity.irParaPagamento();
            } else
            {
                //Cria o gerador do AlertDialog
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The builder is kept in the shared field. The negative button is then set through
                // that field, which refers to this same builder.
                activity.dialogoAlerta = builder;

                builder.setTitle("Funcionário não informado");
                builder.setMessage("Deseja proceder para o pagamento sem informar o funcionário responsável pelo serviço?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);

                // "Sim" hands this activity to SaidaConfirmListener. "Não" uses
                // NoOpDialogListener.
                builder.setPositiveButton("Sim", new SaidaConfirmListener(activity));
                activity.dialogoAlerta.setNegativeButton("Não", new NoOpDialogListener());
                // Without this, a back press or a tap outside the dialog would dismiss it with
                // neither choice made.
                builder.setCancelable(false);

                //Criar e exibir o AlertDialog
                builder.show();
            }
        } else
        {
            // With the employee feature off, payment is never blocked on assignment.
            activity.irParaPagamento();
        }
    }

    /**
     * Shows one stored damage photo in a dialog. `nomeAvaria` is the slot suffix that goes into
     * the Storage file name.
     */
    public static void mostrarImagemAvaria(SaidaActivity activity, String nomeAvaria)
    {
        // Inflated with no parent, since the view is only placed inside the dialog through
        // setView.
        View layout = activity.getLayoutInflater().inflate(R.layout.layout_detalhe_imagem_avaria, null);
        // Kept on the activity so the Glide load below has a target that lives as long as the
        // dialog.
        activity.ivDetalheAvaria = (ImageView) layout.findViewById(R.id.iv);

        // Built as "<numero>-<placa>" with the suffix added and no separator, the same pattern
        // `enviarFotoAvaria` uses. For example, numero 12, placa ABC1D23 and suffix "3" give
        // "12-ABC1D233".
        String chave = activity.carro.getNumero() + "-" + activity.carro.getPlaca() + nomeAvaria;
        // Damage photos live under oficinas/<establishmentId>/patio/avarias. That is one level
        // deeper than the main vehicle photo.
        StorageReference storageRef = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias")
                .child(chave);

        // Glide loads straight from the StorageReference and fills the image view asynchronously,
        // possibly after the dialog is already showing.
        Glide.with(activity).load(storageRef).into(activity.ivDetalheAvaria);

        //Construir o alerta de opção de escolha (dialog)
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Stored in the shared dialog field. The rest of the setup goes through that field and the
        // same builder.
        activity.dialogoAlerta = builder;

        //Definir um titulo para a janela de dialog
        builder.setTitle("Imagem " + nomeAvaria + " - " + activity.carro.getPlaca());
        // The inflated layout becomes the dialog body, so the image view loaded above is what the
        // user sees.
        activity.dialogoAlerta.setView(layout);

        // The single "Ok" button gets CancelDialogListener. This dialog can still be dismissed by
        // back press, since cancelable is left at its default.
        activity.dialogoAlerta.setPositiveButton("Ok", new CancelDialogListener());

        //Criar e exibir o Dialog
        activity.dialogoAlerta.show();
    }

    /**
     * Launches the camera to capture into a new temp file. Only request codes 200 and 401 to 406
     * actually start the capture.
     */
    public static void abrirCameraFoto(SaidaActivity activity, int codigo)
    {
        // The action string of MediaStore.ACTION_IMAGE_CAPTURE.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // With no camera app to handle the intent, the method does nothing at all, and no file is
        // created.
        if (intent.resolveActivity(activity.getPackageManager()) != null)
        {
            // Stays null if creating the temp file fails. The null check below then stops the
            // launch without any message.
            File arquivoFoto = null;

            try
            {
                // Makes a uniquely named "FotoPlaca….jpg" in the app-specific pictures directory
                // on external storage.
                File arquivoTemporario = File.createTempFile("FotoPlaca", ".jpg",
                        activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                // Saved before launching, since the camera result carries no path and
                // `onActivityResult` reads this field to find the capture.
                activity.caminhoFoto = arquivoTemporario.getAbsolutePath();
                arquivoFoto = arquivoTemporario;

            } catch (IOException ex)
            {
            }

            // A failed file creation leaves this null. The camera is then not started, and
            // `caminhoFoto` keeps its previous value.
            if (arquivoFoto != null)
            {
                // "output" is the EXTRA_OUTPUT key. The camera writes the full image to this
                // content URI, whose authority must match the FileProvider declared for the app.
                intent.putExtra("output",
                        FileProvider.getUriForFile(activity, "com.mellatra.minhaoficinadigital.fileprovider", arquivoFoto));

                // 200 is the main vehicle photo and 401 to 406 are the six damage slots. Any other
                // code leaves the temp file created but no activity launched.
                if (codigo == 200 || codigo == 401 || codigo == 402 || codigo == 403 || codigo == 404 || codigo == 405
                        || codigo == 406)
                {
                    // The request code comes back in `onActivityResult`, which uses it to pick the
                    // target image view.
                    activity.startActivityForResult(intent, codigo);
                }
            }
        }
    }

    /**
     * Saves a new appointment time chosen in the rescheduling section. "Data" and "Hora" are the
     * placeholder texts meaning nothing has been picked yet.
     */
    public static void salvarReagendamento(SaidaActivity activity)
    {
        // Both pickers must have left their placeholder. Otherwise a toast names the first missing
        // one: date is checked before time.
        if (!activity.tvDataAgendamento.getText().toString().equals("Data") && !activity.tvHoraAgendamento.getText().toString().equals("Hora"))
        {
            // Root for this establishment. The writes below target patio/<placa> inside it.
            DatabaseReference db = AppSettings.getDatabase().child(DatabasePaths.establishmentId);

            // Date and time are joined with a space and parsed as "dd/MM/yyyy HH:mm:ss". The time
            // text must therefore include seconds for the pattern to match.
            Date agendamento = DateUtils.parseWithPattern("dd/MM/yyyy HH:mm:ss",
                    activity.tvDataAgendamento.getText().toString() + " " + activity.tvHoraAgendamento.getText().toString());

            String placa = activity.carro.getPlaca();
            String diaEntrada = activity.tvDataAgendamento.getText().toString();

            // yyyyMMddHHmmss gives a fixed-width 14-digit key. String order then equals time
            // order, so entries can be sorted by this field.
            db.child("patio").child(placa).child("dataOrdenacao").setValue(DateUtils.format("yyyyMMddHHmmss", agendamento));
            // The day is stored separately as the text shown in the picker, for example in
            // dd/MM/yyyy form.
            db.child("patio").child(placa).child("diaEntrada").setValue(diaEntrada);
            // The full appointment Date object is written as horaEntrada.
            db.child("patio").child(placa).child("horaEntrada").setValue(agendamento);

            // Updates the in-memory entry time so later messages built from `carro` use the new
            // appointment.
            activity.carro.setDataEntrada(agendamento.toString());

            // The three writes above are not awaited. The toast appears right away, whether or not
            // they later succeed.
            Toast.makeText(activity, "Veículo reagendado", Toast.LENGTH_SHORT).show();

            // The section is removed and the field nulled so a later reschedule tap inflates a
            // fresh section, as the reschedule handler checks for null.
            activity.layoutPrincipal.removeView(activity.layoutAgendamento);
            activity.layoutAgendamento = null;
            // Confirmation, disabled when rescheduling began, becomes available only after a
            // successful save.
            activity.botaoConfirmarEntrada.setEnabled(true);
            // Copies the picked texts into the entry views, so the screen matches what was saved.
            activity.tvDataEntrada.setText(activity.tvDataAgendamento.getText().toString());
            activity.tvHoraEntrada.setText(activity.tvHoraAgendamento.getText().toString());

        } else if (activity.tvDataAgendamento.getText().toString().equals("Data"))
        {
            // The date is checked first, so a toast about the time appears only after a date has
            // been chosen.
            Toast.makeText(activity, "Informe a data do novo agendamento", Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(activity, "Informe o horário do novo agendamento", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks before messaging the client. `opcao` is passed unchanged to
     * EnviarMensagemServicoListener, which runs on "Sim".
     */
    public static void perguntarEnviarMensagem(SaidaActivity activity, String mensagem, boolean opcao)
    {
        //Cria o gerador do AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Stored in the shared dialog field, as every dialog in this class does.
        activity.dialogoAlerta = builder;

        builder.setTitle("Enviar mensagem ao cliente?");
        builder.setMessage(mensagem);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        // The positive button carries both the activity and the caller's `opcao` flag.
        builder.setPositiveButton("Sim", new EnviarMensagemServicoListener(activity, opcao));
        activity.dialogoAlerta.setNegativeButton("Não", new CancelDialogListener2());
        // Non-cancelable, so the user must answer yes or no.
        builder.setCancelable(false);

        //Criar e exibir o AlertDialog
        builder.show();
    }

    /**
     * Builds the whole screen in a fixed order. It binds the base views, reads `carro`, inserts
     * each enabled optional section above the container's last child, and then wires the
     * listeners. Sections inserted later therefore appear lower on the screen.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, which searches this content view.
        setContentView(R.layout.activity_saida);

        //Encontrar o identificador do layout que representa a Toolbar
        toolbarSaida = (Toolbar) findViewById(R.id.toolbar_saida);
        // These views belong to the base layout, so they are never null. Views of optional
        // sections are looked up only after those sections are added.
        tvHoraEntrada = (TextView) findViewById(R.id.tv_hora_entrada);
        tvDataEntrada = (TextView) findViewById(R.id.tv_data_entrada);
        tvHoraSaida = (TextView) findViewById(R.id.tv_hora_saida);
        tvDataSaida = (TextView) findViewById(R.id.tv_data_saida);
        botaoPagamento = (Button) findViewById(R.id.botaoPagamento);
        botaoSegundaViaRecibo = (Button) findViewById(R.id.bt_segunda_via_recibo_entrada);
        botaoConfirmarEntrada = (Button) findViewById(R.id.bt_confirmar_entrada);
        botaoCancelarEntrada = (Button) findViewById(R.id.bt_cancelar_entrada);
        botaoReagendarEntrada = (Button) findViewById(R.id.bt_reagendar_entrada);
        tvDuracaoPermanencia = (TextView) findViewById(R.id.tv_duracao1);
        tvTamanhoVeiculo = (TextView) findViewById(R.id.tv_tamanho);
        tvPlaca = (TextView) findViewById(R.id.tv_placa);
        tvNumero = (TextView) findViewById(R.id.tv_numero);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        botaoAvisarCliente = (Button) findViewById(R.id.bt_avisar_cliente);
        tvServicos = (TextView) findViewById(R.id.tv_servicos_saida);
        botaoAdicionarRemoverServicos = (ImageButton) findViewById(R.id.ib_adicionar_remover_servicos);
        tvTotalServicos = (TextView) findViewById(R.id.tv_total_servicos_saida);
        tvDescricaoPermanencia = (TextView) findViewById(R.id.tv_descricao_permanencia_saida);
        tvDescricaoDataEntrada = (TextView) findViewById(R.id.tv_descricao_data_entrada_saida);
        tvDescricaoHoraEntrada = (TextView) findViewById(R.id.tv_descricao_hora_entrada_saida);
        tvDescricaoDataSaida = (TextView) findViewById(R.id.tv_descricao_data_saida_saida);
        tvDescricaoHoraSaida = (TextView) findViewById(R.id.tv_descricao_hora_saida_saida);
        botaoLigacao = (ImageButton) findViewById(R.id.ib_fazer_ligacao);
        tvNomeCliente = (TextView) findViewById(R.id.tv_nome_cliente_saida);
        botaoCompartilharPdf = (ImageButton) findViewById(R.id.ib_compartilhar_pdf);
        // The container that receives every optional section through addView at childCount - 1.
        layoutPrincipal = (LinearLayout) findViewById(R.id.parent_linear_layout);

        // Set before setSupportActionBar so the toolbar already shows the title when it becomes
        // the action bar.
        toolbarSaida.setTitle("Saída");
        toolbarSaida.setNavigationIcon(R.drawable.ic_action_arrow_left);

        //Definir a Toolbar como a ActionBar
        setSupportActionBar(toolbarSaida);

        //Recuperando os dados que o identificador vai me retornar em um Bundle
        Bundle extras = getIntent().getExtras();

        //Verificar se a intenção que me chamou está enviando dados
        if (extras != null)
        {
            // The rest of `onCreate` dereferences `carro` without a check, so callers must start
            // this activity with a "carroRegistro" parcelable extra.
            carro = (CarroDTO) extras.getParcelable("carroRegistro");
        }

        //Carregar o identificador do estabelecimento
        AppUtils.loadEstablishmentId(getApplicationContext());

        // Storage and database paths built later in this method read
        // DatabasePaths.establishmentId.
        bancoDados = new CarroRepository();

        // Concatenating with "" turns the numeric code into text. Passing the int to setText
        // directly would be read as a resource id.
        tvNumero.setText("" + carro.getNumero());
        tvPlaca.setText(carro.getPlaca());
        tvTamanhoVeiculo.setText(carro.getTamanho());

        // A null or empty name shows a fixed fallback text, so the view never stays blank.
        if (carro.getNomeCliente() != null && !carro.getNomeCliente().isEmpty())
        {
            tvNomeCliente.setText(carro.getNomeCliente());
        } else
        {
            tvNomeCliente.setText("Nome não informado");
        }

        if (carro.getCelularCliente() == null || carro.getCelularCliente().isEmpty())
        {
            // INVISIBLE rather than GONE, so the button keeps its space and the header layout does
            // not shift.
            botaoLigacao.setVisibility(View.INVISIBLE);
        }

        //Verificando a versão atual do sistema Android
        if ((Build.VERSION.SDK_INT >= 23) && (Build.VERSION.SDK_INT < 33))
        {
            PermissionUtils.checkPermissions(permissoesArmazenamento, this);
        } else if (Build.VERSION.SDK_INT >= 33) { //Android v13 - Tiramisu
            PermissionUtils.checkPermissions(permissoesCamera, this);
        }

        // Service names can carry embedded prices in the form "<<digits.digits>>". For example,
        // "Lavagem<<35.00>>, Polimento<<80.50>>" is shown as "Lavagem, Polimento".
        if (carro.getServicos().contains("<<"))
        {
            tvServicos.setText(carro.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
        } else
        {
            tvServicos.setText(carro.getServicos());
        }

        // Formatted with the pt-BR locale. A total of 215.5 shows as "R$ 215,50".
        tvTotal.setText("R$ " + String.format(localeBrasil, "%.2f", carro.getValorTotal()));

        // The notify button is usable only when both the name and the phone are non-empty.
        if (!carro.getNomeCliente().isEmpty() && !carro.getCelularCliente().isEmpty())
        {
            botaoAvisarCliente.setEnabled(true);
        } else
        {
            botaoAvisarCliente.setEnabled(false);
        }

        // A second receipt copy needs the printer enabled and the vehicle in the yard, meaning any
        // noEstacionamento value other than 0.
        if (AppSettings.printerEnabled && carro.getNoEstacionamento() != 0)
        {
            botaoSegundaViaRecibo.setEnabled(true);
        } else
        {
            botaoSegundaViaRecibo.setEnabled(false);
        }

        // The PDF share button follows the gerarPdf flag alone.
        if (AppSettings.gerarPdf)
        {
            botaoCompartilharPdf.setEnabled(true);
        } else
        {
            botaoCompartilharPdf.setEnabled(false);
        }

        //Verificar se os dados do cliente estão atualizados para enviar ticket de entrada por whatsapp
        if (carro.getNomeCliente() != null && carro.getCelularCliente() != null && AppSettings.whatsappHabilitado && !carro.getNomeCliente().isEmpty() && !carro.getCelularCliente().isEmpty())
        {
            // This enables the second-copy button even when the printer check above disabled it,
            // since the copy can then go by WhatsApp.
            podeEnviarWhatsapp = true;
            botaoSegundaViaRecibo.setEnabled(true);
        }

        //Exibir o convênio, se houver
        if (AppState.agreementsEnabled && carro.getConvenio() != null && !carro.getConvenio().isEmpty())
        {
            // Replaces the services total label whenever agreements are on and the vehicle has
            // one.
            tvTotalServicos.setText("Total -> Convênio: " + carro.getConvenio());
        }

        //Exibir os componentes do agendamento se o veículo ainda não estiver no estacionamento
        if (carro.isAgendado() && carro.getNoEstacionamento() == 0)
        {
            // A scheduled vehicle not yet in the yard shows the appointment instead of a stay.
            // Payment and the exit views are hidden, and confirm, cancel and reschedule appear.
            tvDuracaoPermanencia.setVisibility(View.INVISIBLE);
            tvDescricaoPermanencia.setVisibility(View.INVISIBLE);
            botaoConfirmarEntrada.setVisibility(View.VISIBLE);
            botaoCancelarEntrada.setVisibility(View.VISIBLE);
            botaoReagendarEntrada.setVisibility(View.VISIBLE);
            botaoPagamento.setVisibility(View.INVISIBLE);
            // This label is also a mode switch. The notify button's click handler compares its
            // text to choose which message to build.
            botaoAvisarCliente.setText("Enviar mensagem: Confirmar serviço");

            tvDescricaoDataEntrada.setText("Data agendada");
            tvDescricaoHoraEntrada.setText("Hora agendada");

            tvDescricaoDataSaida.setVisibility(View.INVISIBLE);
            tvDescricaoHoraSaida.setVisibility(View.INVISIBLE);
            tvHoraSaida.setVisibility(View.INVISIBLE);
            tvDataSaida.setVisibility(View.INVISIBLE);
        }

        //Exibir produtos selecionados, se houver produtos cadastrados
        ArrayList<Product> produtos = AppState.listaProdutos;

        // The product section exists only when the shared product catalog is non-empty. Without
        // it, the product views and button stay null.
        if (produtos != null && produtos.size() > 0)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutProdutos = layoutInflater.inflate(R.layout.layout_selecionar_produtos_saida, null);
            // Inserting at childCount - 1 keeps the base layout's last child at the bottom. Each
            // section added later in this method lands just above it and below the earlier ones.
            layoutPrincipal.addView(layoutProdutos, layoutPrincipal.getChildCount() - 1);

            // Looked up after addView, since findViewById only reaches views attached to the
            // activity.
            tvProdutosSelecionados = (TextView) findViewById(R.id.tv_produtos_selecionados);
            tvValorProdutos = (TextView) findViewById(R.id.tv_valor_produtos_selecionados);
            botaoSelecionarProdutos = (ImageButton) findViewById(R.id.ib_selecionar_produtos);

            // Local copies of the product data feed both the labels here and the product result
            // handler.
            produtosSelecionados = carro.getProdutosSelecionados();
            valorEmProdutos = carro.getValorEmProdutos();
            custoEmProdutos = carro.getCustoEmProdutos();

            tvProdutosSelecionados.setText(produtosSelecionados);
            tvValorProdutos.setText(String.format(localeBrasil, "%.2f", valorEmProdutos));

            // The only place that wires product selection, so product results can only come from
            // this section.
            botaoSelecionarProdutos.setOnClickListener(new SaidaProdutosClickListener(this));
        }

        //Exibir avarias registradas, se houver
        if (AppSettings.usaAvarias)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutAvarias = layoutInflater.inflate(R.layout.layout_avarias_saida, null);
            layoutPrincipal.addView(layoutAvarias, layoutPrincipal.getChildCount() - 1);

            // The damage text view exists only after this section is attached, so it is looked up
            // right after addView.
            TextView tvAvarias = (TextView) findViewById(R.id.tv_avarias_saida);

            tvAvarias.setText(carro.getAvarias());
        }

        //Ativar foto do veículo
        if (AppSettings.fotoVeiculoAtiva)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutFoto = layoutInflater.inflate(R.layout.layout_foto_saida, null);
            layoutPrincipal.addView(layoutFoto, layoutPrincipal.getChildCount() - 1);

            ivFotoCarro = (ImageView) findViewById(R.id.iv_foto_carro);
            botaoTirarFoto = (ImageButton) findViewById(R.id.ib_tirar_foto_carro);

            // Connectivity is checked once, at creation. A connection that comes up later does not
            // re-enable the photo button.
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean connected = activeNetwork != null && activeNetwork.isConnected();

            if (!connected)
            {
                // Disabled while offline, since a new photo would be uploaded to Storage right
                // after cropping.
                botaoTirarFoto.setEnabled(false);
            }

            // The camera button goes through a permission-checking listener rather than opening
            // the camera directly.
            botaoTirarFoto.setOnClickListener(new SaidaPermissionClickListener(this));

            ivFotoCarro.setOnClickListener(new SaidaImageClickListener(this));
        }

        //Exibir foto do veículo se houver
        if (AppSettings.fotoVeiculoAtiva && carro.isFotoEntrada())
        {
            // The main vehicle photo is stored directly under patio as "<numero>-<placa>", the
            // same name `enviarFotoEntrada` uploads to.
            String caminho = carro.getNumero() + "-" + carro.getPlaca();
            StorageReference storageRef = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio")
                    .child(caminho);

            // Loaded as a Bitmap into a custom target instead of straight into the view. The
            // target receives the decoded image.
            Glide.with(this).asBitmap().load(storageRef).into(new SaidaBitmapTarget(this));
        }

        //Exibir modelo e cor do veículo, se houver
        if (carro.getModelo() != null && !carro.getModelo().isEmpty())
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutModeloCor = layoutInflater.inflate(R.layout.layout_modelo_cor_saida, null);
            layoutPrincipal.addView(layoutModeloCor, layoutPrincipal.getChildCount() - 1);

            // These views exist only when the model is non-empty, so other code must treat them as
            // possibly null.
            tvModeloVeiculo = (TextView) findViewById(R.id.tv_modelo_veiculo_saida);
            ivCorVeiculo = (ImageView) findViewById(R.id.iv_cor_veiculo_saida);
            tvCorVeiculo = (TextView) findViewById(R.id.tv_cor_veiculo_saida);
            botaoAtualizarCor = (ImageButton) findViewById(R.id.ib_atualizar_cor);
            spCoresVeiculo = (Spinner) findViewById(R.id.sp_opcoes_cores_veiculo_saida);

            // The shared color catalog is filled only once per process, while it is empty. Later
            // screens reuse the same 11 entries in this order, which is also the spinner order.
            if (Catalogo.colorItems.isEmpty())
            {
                ItemListHelper.addItem("Sem cor", R.drawable.sem_cor, Catalogo.colorItems);
                ItemListHelper.addItem("Branco", R.drawable.branco, Catalogo.colorItems);
                ItemListHelper.addItem("Cinza", R.drawable.cinza, Catalogo.colorItems);
                ItemListHelper.addItem("Cinza escuro", R.drawable.cinza_escuro, Catalogo.colorItems);
                ItemListHelper.addItem("Preto", R.drawable.preto, Catalogo.colorItems);
                ItemListHelper.addItem("Vermelho", R.drawable.vermelho, Catalogo.colorItems);
                ItemListHelper.addItem("Amarelo", R.drawable.amarelo, Catalogo.colorItems);
                ItemListHelper.addItem("Azul", R.drawable.azul, Catalogo.colorItems);
                ItemListHelper.addItem("Verde", R.drawable.verde, Catalogo.colorItems);
                ItemListHelper.addItem("Laranja", R.drawable.laranja, Catalogo.colorItems);
                ItemListHelper.addItem("Rosa", R.drawable.rosa, Catalogo.colorItems);
            }

            // Every opening of the screen starts the color editor in view mode.
            editandoCor = false;
            tvModeloVeiculo.setText(carro.getModelo());

            if (carro.getCor() != null && !carro.getCor().isEmpty())
            {
                // An unknown color name returns 0. The check below then leaves the layout's
                // default image in place.
                int idRecursoCor = corParaRecurso(carro.getCor());

                if (idRecursoCor != 0)
                {
                    ivCorVeiculo.setImageResource(idRecursoCor);
                }
            }

            // Only administrators get the color edit button shown.
            if (AppState.tipoUsuario.equals("administrador"))
            {
                botaoAtualizarCor.setVisibility(View.VISIBLE);
            }

            // Criar e configurar o Adaptador para o Spinner
            ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(this, Catalogo.colorItems);
            // The spinner shares the static catalog list, so its positions match the insertion
            // order above.
            spCoresVeiculo.setAdapter(adapter);

            spCoresVeiculo.setOnItemSelectedListener(new ItemSelectedListener(this));

            // Botão para atualizar a cor do veículo
            botaoAtualizarCor.setOnClickListener(new SaidaEditToggleListener(this));
        }

        //Exibir fotos das avarias registradas, se houver
        if (AppSettings.printDamagePhotos && carro.getFotosAvarias() != null && (!carro.getFotosAvarias().isEmpty() || AppState.tipoUsuario.equals("administrador") || AppSettings.funcionarioComumTirarFotoAposEntrada))
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Shown when damage photos are printable and the slot list exists and is non-empty.
            // Administrators, or employees allowed to take photos after entry, also see it with an
            // empty list, so they can add the first photo.
            View layoutFotosAvarias = layoutInflater.inflate(R.layout.layout_avarias_registradas_com_fotos, null);
            layoutPrincipal.addView(layoutFotosAvarias, layoutPrincipal.getChildCount() - 1);

            // Six capture thumbnails and six view icons, in slot order. All twelve are wired
            // below, so each must exist in this layout.
            fotoAvaria1 = (ImageView) findViewById(R.id.iv_foto_avaria1);
            fotoAvaria2 = (ImageView) findViewById(R.id.iv_foto_avaria2);
            fotoAvaria3 = (ImageView) findViewById(R.id.iv_foto_avaria3);
            fotoAvaria4 = (ImageView) findViewById(R.id.iv_foto_avaria4);
            fotoAvaria5 = (ImageView) findViewById(R.id.iv_foto_avaria5);
            fotoAvaria6 = (ImageView) findViewById(R.id.iv_foto_avaria6);
            visualizarFoto1 = (ImageView) findViewById(R.id.iv_visualizar_foto1);
            visualizarFoto2 = (ImageView) findViewById(R.id.iv_visualizar_foto2);
            visualizarFoto3 = (ImageView) findViewById(R.id.iv_visualizar_foto3);
            visualizarFoto4 = (ImageView) findViewById(R.id.iv_visualizar_foto4);
            visualizarFoto5 = (ImageView) findViewById(R.id.iv_visualizar_foto5);
            visualizarFoto6 = (ImageView) findViewById(R.id.iv_visualizar_foto6);

            //Verificar e listar fotos referentes a avarias do veículo
            if (!carro.getFotosAvarias().isEmpty())
            {
                // The slot list holds markers such as "1;3;", one "n;" per uploaded slot. Each
                // marker present triggers a load of that slot's file.
                if (carro.getFotosAvarias().contains("1;"))
                {
                    // File name "<numero>-<placa>n", with no separator before the slot digit. It
                    // matches what `enviarFotoAvaria` uploads and what `mostrarImagemAvaria`
                    // reads.
                    String caminho = carro.getNumero() + "-" + carro.getPlaca() + "1";
                    StorageReference storageRef = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias")
                            .child(caminho);

                    // Each slot uses its own Glide target class, so every slot loads independently
                    // and in any order.
                    Glide.with(this).asBitmap().load(storageRef).into(new BitmapLoadCallback(this));
                }

                if (carro.getFotosAvarias().contains("2;"))
                {
                    String caminho = carro.getNumero() + "-" + carro.getPlaca() + "2";
                    StorageReference storageRef = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias")
                            .child(caminho);

                    Glide.with(this).asBitmap().load(storageRef).into(new ImageLoadTarget(this));
                }

                if (carro.getFotosAvarias().contains("3;"))
                {
                    String caminho = carro.getNumero() + "-" + carro.getPlaca() + "3";
                    StorageReference storageRef = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias")
                            .child(caminho);

                    Glide.with(this).asBitmap().load(storageRef).into(new SaidaMainPhotoTarget(this));
                }

                if (carro.getFotosAvarias().contains("4;"))
                {
                    String caminho = carro.getNumero() + "-" + carro.getPlaca() + "4";
                    StorageReference storageRef = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias")
                            .child(caminho);

                    Glide.with(this).asBitmap().load(storageRef).into(new SaidaSidePhotoTarget(this));
                }

                if (carro.getFotosAvarias().contains("5;"))
                {
                    String caminho = carro.getNumero() + "-" + carro.getPlaca() + "5";
                    StorageReference storageRef = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias")
                            .child(caminho);

                    Glide.with(this).asBitmap().load(storageRef).into(new SaidaRearPhotoTarget(this));
                }

                if (carro.getFotosAvarias().contains("6;"))
                {
                    String caminho = carro.getNumero() + "-" + carro.getPlaca() + "6";
                    StorageReference storageRef = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias")
                            .child(caminho);

                    Glide.with(this).asBitmap().load(storageRef).into(new SaidaFrontPhotoTarget(this));
                }
            }

            // Each thumbnail and each view icon gets its own listener instance bound to this
            // activity.
            fotoAvaria1.setOnClickListener(new SaidaFotoClickListener(this));
            fotoAvaria2.setOnClickListener(new SaidaFotoSecondClickListener(this));
            fotoAvaria3.setOnClickListener(new SaidaPhotoClickListener(this));
            fotoAvaria4.setOnClickListener(new FotoAvaria4ClickListener(this));
            fotoAvaria5.setOnClickListener(new FotoAvaria5ClickListener(this));
            fotoAvaria6.setOnClickListener(new FotoAvaria6ClickListener(this));

            visualizarFoto1.setOnClickListener(new FotoAvaria1ClickListener(this));
            visualizarFoto2.setOnClickListener(new SaidaOptionClickListener(this));
            visualizarFoto3.setOnClickListener(new SaidaOption3Listener(this));
            visualizarFoto4.setOnClickListener(new SaidaOption4Listener(this));
            visualizarFoto5.setOnClickListener(new SaidaOption5Listener(this));
            visualizarFoto6.setOnClickListener(new SaidaButtonClickListener(this));
        }

        // Criação do layout de status do veículo, para alterar o status em qualquer estágio
        //Criar instância do LayoutInflater
        LayoutInflater layoutInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The status section is added unconditionally, so the status controls exist on every
        // visit.
        View layoutStatus = layoutInflater.inflate(R.layout.layout_status_saida, null);
        layoutPrincipal.addView(layoutStatus, layoutPrincipal.getChildCount() - 1);

        spStatus = (Spinner) findViewById(R.id.sp_status);
        botaoEnviarMsgStatus = (ImageButton) findViewById(R.id.ib_enviar_msg_status);

        // The status options come from R.array.opcoes_status. The switch below must list the same
        // texts at the same indexes.
        adaptadorStatus = ArrayAdapter.createFromResource(this, R.array.opcoes_status, android.R.layout.simple_spinner_item);

        //Especificar o layout para usar quando a lista das opções aparecer
        adaptadorStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //Aplicar adaptador para o spinner
        spStatus.setAdapter(adaptadorStatus);

        //Mostrar o item selecionado no spinner
        String status = carro.getStatus();
        // Index into R.array.opcoes_status. Each known status text maps to its fixed position.
        int posicaoStatus;

        if (status != null && !status.isEmpty())
        {
            switch (status)
            {
                case "Em avaliação":
                    posicaoStatus = 1;
                    break;
                case "Aguardando aprovação do cliente":
                    posicaoStatus = 2;
                    break;
                case "Aguardando aprovação da seguradora":
                    posicaoStatus = 3;
                    break;
                case "Em espera":
                    posicaoStatus = 4;
                    break;
                case "Desmontagem":
                    posicaoStatus = 5;
                    break;
                case "Funilaria/Martelinho":
                    posicaoStatus = 6;
                    break;
                case "Em manutenção":
                    posicaoStatus = 7;
                    break;
                case "Em execução":
                    posicaoStatus = 8;
                    break;
                case "Alinhamento":
                    posicaoStatus = 9;
                    break;
                case "Preparação para pintura":
                    posicaoStatus = 10;
                    break;
                case "Pintura":
                    posicaoStatus = 11;
                    break;
                case "Polimento/Espelhamento":
                    posicaoStatus = 12;
                    break;
                case "Montagem":
                    posicaoStatus = 13;
                    break;
                case "Lavagem":
                    posicaoStatus = 14;
                    break;
                case "Pronto para entrega":
                    posicaoStatus = 15;
                    break;
                case "Aguardando peça(s)":
                    posicaoStatus = 16;
                    break;
                case "Peça(s) na oficina":
                    posicaoStatus = 17;
                    break;
                case "Orçamento":
                    posicaoStatus = 18;
                    break;
                case "Testes":
                    posicaoStatus = 19;
                    break;
                case "Sem conserto":
                    posicaoStatus = 20;
                    break;
                // Any status text not listed, such as one renamed in the array, falls back to
                // position 0.
                default:
                    posicaoStatus = 0;
                    break;
            }
        } else
        {
            // A null or empty status also selects position 0.
            posicaoStatus = 0;
        }

        // The selection is set before the listener is attached below.
        spStatus.setSelection(posicaoStatus);

        //Click listener do ItemSelectedListener do statusSpinner
        spStatus.setOnItemSelectedListener(new StatusSpinnerListener(this));

        //Click listener do botãoEnviarMsg
        botaoEnviarMsgStatus.setOnClickListener(new WhatsAppMessageClickListener(this));

        //Click listener do botaoLigar
        botaoLigacao.setOnClickListener(new SaidaCallClickListener(this));

        //Adicionar campo prisma se esta opção estiver ativa nas configurações
        if (AppSettings.showPrisma)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflaterr = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The prisma section is added only when the prisma feature is on in settings.
            View layoutPrisma = layoutInflaterr.inflate(R.layout.layout_prisma_saida, null);
            layoutPrincipal.addView(layoutPrisma, layoutPrincipal.getChildCount() - 1);

            spPrisma = (Spinner) findViewById(R.id.sp_prisma);
            ivPrisma = (ImageView) findViewById(R.id.iv_prisma);
            tvNumeroPrisma = (TextView) findViewById(R.id.tv_numero_prisma);
            ivPrismaEmAberto = (ImageView) findViewById(R.id.iv_prisma_em_aberto);
            tvNumeroPrismaEmAberto = (TextView) findViewById(R.id.tv_numero_prisma_em_aberto);

            //Exibir prisma do cliente se houver, caso contrário exibir a lista de prismas para o usuário definir um prisma para o cliente
            if (carro.getPrisma() != null && !carro.getPrisma().isEmpty())
            {
                // With a prisma already recorded, the number is shown read-only and the selection
                // spinner is hidden.
                spPrisma.setVisibility(View.INVISIBLE);
                ivPrisma.setVisibility(View.VISIBLE);
                tvNumeroPrisma.setVisibility(View.VISIBLE);
                ivPrismaEmAberto.setVisibility(View.INVISIBLE);
                tvNumeroPrismaEmAberto.setVisibility(View.INVISIBLE);

                tvNumeroPrisma.setText(carro.getPrisma());
            } else
            {
                // With no prisma, the spinner and the "open" indicator are shown so the user can
                // assign one.
                spPrisma.setVisibility(View.VISIBLE);
                ivPrisma.setVisibility(View.INVISIBLE);
                tvNumeroPrisma.setVisibility(View.INVISIBLE);
                ivPrismaEmAberto.setVisibility(View.VISIBLE);
                tvNumeroPrismaEmAberto.setVisibility(View.VISIBLE);

                //Carregar dados no Spinner
                referenciaPrismas = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("prismas");
                listenerPrismas = new SaidaPlacasLoadCallback(this);
                referenciaPrismas.addValueEventListener(listenerPrismas);

                spPrisma.setOnItemSelectedListener(new SaidaPrismaSelectedListener(this));
            }
        }

        // Campo de atualização do ano de fabricação/ano de modelo do veículo no banco de dados
        configurarAnoFabricacao();

        // Campo de atualização da quilometragem percorrida que será cobrada do cliente
        configurarKmPercorridos();

        // Campo de atualização do número de horas trabalhadas que serão cobradas do cliente
        configurarHorasTrabalhadas();

        // Campo de atualização da quilometragem atual do veículo
        configurarQuilometragem();

        // Campo de atualização do defeito relatado pelo cliente
        configurarDefeito();

        // Campo de atualização do laudo técnico do veículo
        configurarLaudoTecnico();

        // Campo de atualização de observações do veículo
        configurarObservacoes();

        // Campo de status da garantia definida para o(s) serviço(s) realizado(s) no veículo
        configurarGarantia();

        //Exibir botões de controle do serviço: início e fim
        if (AppSettings.exibirTempoServico)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater3 = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Adds start and end controls for the service when the service-time feature is on.
            View layoutInicioFim = layoutInflater3.inflate(R.layout.layout_inicio_fim_servico, null);
            layoutPrincipal.addView(layoutInicioFim, layoutPrincipal.getChildCount() - 1);

            tvHoraInicioServico = (TextView) findViewById(R.id.tv_hora_inicio_servico);
            tvHoraFimServico = (TextView) findViewById(R.id.tv_hora_fim_servico);
            botaoHoraInicioServico = (ImageButton) findViewById(R.id.bt_hora_inicio_servico);
            botaoHoraFimServico = (ImageButton) findViewById(R.id.bt_hora_fim_servico);

            // A null start time leaves the layout's text in place. An empty string counts as not
            // started.
            if (carro.getInicioServico() != null)
            {
                tvHoraInicioServico.setText(carro.getInicioServico());

                // Once a start time exists, plain employees lose the start button and cannot
                // restart the service. Administrators keep it and may redefine the time.
                if (!carro.getInicioServico().equals("") && AppState.tipoUsuario.equals("funcionario"))
                {
                    botaoHoraInicioServico.setVisibility(View.INVISIBLE);
                }
            }

            if (carro.getFimServico() != null)
            {
                tvHoraFimServico.setText(carro.getFimServico());

                // The same rule for the end time: employees cannot change it once set.
                if (!carro.getFimServico().equals("") && AppState.tipoUsuario.equals("funcionario"))
                {
                    botaoHoraFimServico.setVisibility(View.INVISIBLE);
                }
            }

            botaoHoraInicioServico.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String tituloDialogo, textoDialogo;

                    // Empty text means first start. Any text switches the dialog to the "redefine"
                    // wording.
                    if (tvHoraInicioServico.getText().toString().equals(""))
                    {
                        tituloDialogo = "Definir hora de início";
                        textoDialogo = "Iniciar o serviço neste momento?";
                    } else
                    {
                        tituloDialogo = "Redefinir hora de início";
                        textoDialogo = "Atualizar hora de início para começar o serviço neste momento?";
                    }

                    //Cria o gerador do AlertDialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaidaActivity.this);
                    dialogoAlerta = builder;

                    //Configurar título
                    builder.setTitle(tituloDialogo);

                    //Configurar mensagem
                    builder.setMessage(textoDialogo);

                    //Configurar ícone
                    builder.setIcon(android.R.drawable.ic_dialog_alert);

                    // "Sim" delegates to StartServiceClickListener. "Não" uses
                    // EmptyDialogClickListener.
                    builder.setPositiveButton("Sim", new StartServiceClickListener(SaidaActivity.this));
                    dialogoAlerta.setNegativeButton("Não", new EmptyDialogClickListener());
                    builder.setCancelable(false);

                    //Criar e exibir o AlertDialog
                    builder.show();
                }
            });

            botaoHoraFimServico.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String tituloDialogo, textoDialogo;

                    // The title only changes wording. The start-time check below decides whether
                    // the dialog appears at all.
                    if (tvHoraFimServico.getText().toString().equals(""))
                    {
                        tituloDialogo = "Definir hora de conclusão";
                        textoDialogo = "Concluir o serviço neste momento?";
                    } else
                    {
                        tituloDialogo = "Redefinir hora da conclusão";
                        textoDialogo = "Atualizar hora de conclusão para finalizar o serviço neste momento?";
                    }

                    // Finishing requires a start time shown in the start view. The check reads
                    // that view, not `carro`.
                    if (tvHoraInicioServico.getText().toString().equals(""))
                    {
                        Toast.makeText(SaidaActivity.this, "É necessário iniciar o serviço primeiro", Toast.LENGTH_LONG).show();
                    } else
                    {
                        //Cria o gerador do AlertDialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(SaidaActivity.this);
                        dialogoAlerta = builder;

                        //Configurar título
                        builder.setTitle(tituloDialogo);

                        //Configurar mensagem
                        builder.setMessage(textoDialogo);

                        //Configurar ícone
                        builder.setIcon(android.R.drawable.ic_dialog_alert);

                        // Confirmation goes to FinishServiceClickListener.
                        builder.setPositiveButton("Sim", new FinishServiceClickListener(SaidaActivity.this));
                        dialogoAlerta.setNegativeButton("Não", new EmptyDialogListener());
                        builder.setCancelable(false);

                        //Criar e exibir o AlertDialog
                        builder.show();
                    }
                }
            });
        }

        //Selecionar funcionário para execução do serviço, se esta opção estiver ativa
        if (AppState.tipoUsuario.equals("administrador") && AppSettings.showServiceEmployee)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater4 = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The employee picker exists only for administrators with the service-employee feature
            // on.
            View layoutFuncionario = layoutInflater4.inflate(R.layout.layout_selecionar_funcionario_saida, null);
            layoutPrincipal.addView(layoutFuncionario, layoutPrincipal.getChildCount() - 1);

            spFuncionarios = (Spinner) findViewById(R.id.sp_funcionarios_saida);
            tvFuncionario = (TextView) findViewById(R.id.tv_funcionario_saida);

            // Stays 0 when the stored name is not in the list, so the spinner then shows its first
            // entry.
            int spinnerPosition = 0;

            //Preenche o spinner com os membros da equipe
            adaptadorListaFuncionarios = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, AppState.nomesFuncionarios);

            //Especificar o layout para usar quando a lista das opções aparecer
            adaptadorListaFuncionarios.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            //Aplicar adaptador para o spinner
            spFuncionarios.setAdapter(adaptadorListaFuncionarios);
            // Tells the adapter to refresh its views from the shared name list.
            adaptadorListaFuncionarios.notifyDataSetChanged();

            //Recuperando o funcionário responsável pelo serviço do carro atual
            String idFuncionario = carro.getFuncionarioServico();

            // Despite the variable name, the stored value is an employee name, matched against the
            // name list.
            if (idFuncionario != null)
            {
                int i = 0;

                if (AppState.nomesFuncionarios.size() != 0)
                {
                    // A linear search that stops at the first equal name. The loop runs only when
                    // the list is non-empty, since the do-while would otherwise read index 0 of an
                    // empty list.
                    do
                    {
                        if (idFuncionario.equals(AppState.nomesFuncionarios.get(i)))
                        {
                            spinnerPosition = i;
                            break;
                        }

                        i++;
                    } while (i != AppState.nomesFuncionarios.size());

                } else
                {
                    // With no names loaded, the spinner is hidden and the stored name is shown as
                    // plain text.
                    spFuncionarios.setVisibility(View.INVISIBLE);
                    tvFuncionario.setVisibility(View.VISIBLE);
                    tvFuncionario.setText(idFuncionario);
                }
            }

            //Mostrar o item selecionado no spinner
            spFuncionarios.setSelection(spinnerPosition);

            //Click listener do ItemSelectedListener do spFuncionarios
            spFuncionarios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // The item text at the chosen position, taken from the shared name list.
                    String txtSelecionado = parent.getItemAtPosition(position).toString();

                    // The placeholder entry is treated as no employee, stored as an empty string.
                    if (txtSelecionado.equals("Selecionar funcionário"))
                    {
                        txtSelecionado = "";
                    }

                    // The id list is offset by one from the name list, which starts with the
                    // placeholder. Name position 3, for example, takes idsFuncionarios.get(2), and
                    // position 0 clears the id.
                    if (parent.getSelectedItemPosition() != 0)
                    {
                        carro.setIdFuncionarioServico(AppState.idsFuncionarios.get(parent.getSelectedItemPosition() - 1));
                    } else
                    {
                        carro.setIdFuncionarioServico("");
                    }

                    // Writes only when the name differs from the stored one. Re-selecting the
                    // current employee, including a callback for the initial selection, causes no
                    // database write.
                    if (!txtSelecionado.equals(carro.getFuncionarioServico()))
                    {
                        String identificador = carro.getPlaca();
                        String idFuncionarioServico = carro.getIdFuncionarioServico();
                        // Both the name and the id are written under patio/<placa>.
                        bancoDados.referencia.child("patio").child(identificador).child("funcionarioServico").setValue(txtSelecionado);
                        bancoDados.referencia.child("patio").child(identificador).child("idFuncionarioServico").setValue(idFuncionarioServico);

                        carro.setFuncionarioServico(txtSelecionado);

                        // An empty selection gets its own toast saying the car now has no
                        // employee.
                        if (txtSelecionado.equals(""))
                        {
                            Toast.makeText(SaidaActivity.this, "Carro sem funcionário para realizar o(s) serviço(s)", Toast.LENGTH_LONG).show();
                        } else
                        {
                            Toast.makeText(SaidaActivity.this, "Funcionário " + txtSelecionado + " cadastrado para realizar o(s) serviço(s)", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }

        // The stored entry text is parsed once. The stay calculation below subtracts this value.
        dataEntrada = DateUtils.parse(carro.getDataEntrada());

        // Date and time of entry are shown separately, in two fixed formats.
        tvDataEntrada.setText(DateUtils.format("dd/MM/yyyy", dataEntrada));
        tvHoraEntrada.setText(DateUtils.format("HH:mm:ss", dataEntrada));

        // The start of the stay window. It is replaced with the current time on each
        // recalculation.
        dataSaida = new Date();

        // The watcher below is registered after this call, so this first text does not trigger a
        // duration calculation.
        tvHoraSaida.setText(dataSaida.toString());

        //Configurando o listener de texto do textView
        tvHoraSaida.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                //Atualizar saída e tempo de permanência do veículo - Apenas se o veículo já estiver no estacionamento
                if (carro.getNoEstacionamento() == 1)
                {
                    // The duration is computed only for vehicles in the yard, where
                    // noEstacionamento is 1. Scheduled vehicles never get a value.
                    dataSaida = new Date();

                    // Math.abs keeps the difference positive even if the entry time is later than
                    // now.
                    long diff = Math.abs(dataSaida.getTime() - dataEntrada.getTime());

                    // Milliseconds are split into hours, minutes and seconds. For 3,723,000 ms
                    // this gives 1 hour, 2 minutes and 3 seconds, shown as "01:02:03". Hours are
                    // not capped at 24.
                    horasPermanencia = (int) (diff / (60 * 60 * 1000));
                    minutosPermanencia = (int) ((diff % (60 * 60 * 1000)) / (60 * 1000));
                    segundosPermanencia = (int) ((diff % (60 * 1000)) / 1000);

                    // Locale.US keeps plain ASCII digits and zero padding in the formatted
                    // duration.
                    String duracao = String.format(Locale.US, "%02d:%02d:%02d", horasPermanencia, minutosPermanencia, segundosPermanencia);
                    tvDuracaoPermanencia.setText(duracao);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        //Click listener do botãoPagamento
        botaoPagamento.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With the warranty feature on, a missing warranty asks for confirmation before
                // the employee check in `iniciarPagamento` runs.
                if (AppSettings.showWarranty)
                {
                    //Verifica se foi definida alguma garantia para o(s) serviço(s) realizado(s) no veículo
                    if (carro.getGarantia() == null || carro.getGarantia().isEmpty())
                    {
                        //Cria o gerador do AlertDialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(SaidaActivity.this);
                        dialogoAlerta = builder;

                        //Configurar título
                        builder.setTitle("Garantia não informada");

                        //Configurar mensagem
                        builder.setMessage("Deseja registrar o pagamento sem informar a garantia?");

                        //Configurar ícone
                        builder.setIcon(android.R.drawable.ic_dialog_alert);

                        // Confirmation goes to SaidaConfirmClickListener. Declining uses
                        // NoOpDialogListener2.
                        builder.setPositiveButton("Sim", new SaidaConfirmClickListener(SaidaActivity.this));
                        dialogoAlerta.setNegativeButton("Não", new NoOpDialogListener2());
                        builder.setCancelable(false);

                        //Criar e exibir o AlertDialog
                        builder.show();

                    } else
                    {
                        // With a warranty set, this goes straight to the employee check and then
                        // to payment.
                        iniciarPagamento(SaidaActivity.this);
                    }
                } else
                {
                    // With the warranty feature off, the warranty check is skipped entirely.
                    iniciarPagamento(SaidaActivity.this);
                }
            }
        });

        //Click listener do botaoSegundaViaRecibo
        botaoSegundaViaRecibo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Gerar segunda via do comprovante de entrada padrão para impressão
                Date entrada = DateUtils.parse(carro.getDataEntrada());

                carro.getModelo();
                carro.getConvenio();

                try
                {
                    //Converter imagem para enviar com o recibo por impressão
                    if (AppSettings.printPhotos && carro.isFotoEntrada())
                    {
                        //Obter uma imagem do campo imagem
                        fotoSaida = ((BitmapDrawable) ivFotoCarro.getDrawable()).getBitmap();

                        // The photo is first resized and then converted to black and white for the
                        // receipt printer.
                        fotoSaida = ImagemUtils.redimensionar(fotoSaida);

                        fotoSaida = ImagemUtils.converterPretoBranco(fotoSaida);
                    }

                } catch (Exception ex)
                {
                    // Any failure leaves no photo and the receipt prints without one. Examples are
                    // a missing photo view when the photo section was not added, or a drawable
                    // that is not a bitmap.
                    fotoSaida = null;
                }

                // Printing is skipped for vehicles still waiting to be confirmed, which is when
                // the confirm button is visible.
                if (AppSettings.printerEnabled && botaoConfirmarEntrada.getVisibility() == View.INVISIBLE)
                {
                    // Imprimir recibo
                    ReceiptPrinter.printServiceOrder(carro, fotoSaida, entrada, new ArrayList<>());
                }

                // Gerar segunda via do comprovante de entrada padrão para compartilhar pelo WhatsApp
                if ((AppSettings.whatsappHabilitado && carro.getNomeCliente() != null && carro.getCelularCliente() != null) || AppSettings.gerarPdf)
                {
                    // Informações do cliente registradas - Prosseguir
                    if ((!carro.getNomeCliente().isEmpty() && !carro.getCelularCliente().isEmpty()) || AppSettings.gerarPdf)
                    {
                        // `false` asks `enviarRecibo` to send through WhatsApp when possible,
                        // rather than only opening the PDF viewer.
                        enviarRecibo(false);
                    }
                }
            }
        });

        //Click listener do botaoCompartilharPdf
        botaoCompartilharPdf.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // `true` builds the receipt but skips WhatsApp, and opens the PDF in the viewer
                // when PDF generation is on.
                enviarRecibo(true);
            }
        });

        //Click listener do botaoAvisarCliente
        botaoAvisarCliente.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StringBuilder constructedText = new StringBuilder();
                // 55 is prepended to the stored phone number before it is handed to
                // WhatsAppSender.
                String celularCliente = "55" + carro.getCelularCliente();

                // The button label chooses the message: "Fim do serviço" builds the
                // ready-for-pickup text.
                if (botaoAvisarCliente.getText().toString().equals("Enviar mensagem: Fim do serviço"))
                {
                    // Asterisks around the client name make it bold in WhatsApp. Embedded service
                    // prices are stripped from the list.
                    constructedText
                            .append("Olá, *").append(carro.getNomeCliente()).append("*! Tudo bem?\n\n")
                            .append("Seu veículo já está pronto e esperando por você. \n\n")
                            .append("Serviço(s) realizado(s): ").append(carro.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", "")).append(".");

                    // The products line appears only when products were selected.
                    if (carro.getProdutosSelecionados() != null && !carro.getProdutosSelecionados().isEmpty())
                    {
                        constructedText.append("\nProduto(s): ").append(carro.getProdutosSelecionados()).append(".");
                    }

                    // The distance line appears when the feature is on and either the distance or
                    // its charge is positive.
                    if (AppSettings.kmPercorridosAtivo && (carro.getValorKmPercorridos() > 0.00 || carro.getKmPercorridos() > 0))
                    {
                        //Adicionar o total de quilômetros, caso o valor seja válido
                        constructedText.append("\nKm percorridos: ").append(carro.getKmPercorridos());
                    }

                    if (AppSettings.horasTrabalhadasAtivo && (carro.getValorHorasTrabalhadas() > 0.00 || carro.getHorasTrabalhadas() > 0))
                    {
                        //Adicionar o total de horas, caso o valor seja válido
                        constructedText.append("\nHoras trabalhadas: ").append(carro.getHorasTrabalhadas());
                    }

                    // The message reports carro.getValorTotal() as stored, not a fresh sum of its
                    // parts.
                    constructedText
                            .append("\nValor: R$ ").append(String.format(localeBrasil, "%.2f", carro.getValorTotal())).append("\n\n")
                            .append("Obrigado pela preferência!\n")
                            .append("*").append(AppSettings.establishmentName).append("*");

                } else if (botaoAvisarCliente.getText().toString().equals("Enviar mensagem: Confirmar serviço"))
                {
                    //Converter data e hora agendadas para enviar na mensagem para o cliente por WhatsApp
                    Date agendamento = DateUtils.parse(carro.getDataEntrada());

                    constructedText
                            .append("Olá, *").append(carro.getNomeCliente()).append("*! Tudo bem?\n\n")
                            .append("Seu veículo está agendado para o dia ").append(DateUtils.format("dd/MM", agendamento))
                            .append(" às ").append(DateUtils.format("HH:mm", agendamento)).append("hs.\n\n")
                            .append("Podemos aguardar por você ou é melhor agendarmos outra data/horário?")
                            .append("\n\nObrigado pela atenção!\n")
                            .append("*").append(AppSettings.establishmentName).append("*");
                }

                // WhatsAppSender reports whether it could start the send. That result picks the
                // toast.
                if (WhatsAppSender.send(celularCliente, constructedText.toString(), SaidaActivity.this))
                {
                    Toast.makeText(SaidaActivity.this, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
                } else
                {
                    Toast.makeText(SaidaActivity.this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Click listener do botãoAdicionarRemoverServiços
        botaoAdicionarRemoverServicos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens service selection with the current list. Employees are not allowed to edit
                // there.
                Intent it = new Intent(SaidaActivity.this, SelecionarServicosActivity.class);
                it.putExtra("servicosSelecionados", carro.getServicos());
                it.putExtra("funcionarioPodeEditar", false);
                it.putExtra("tamanho", carro.getTamanho());

                //Todos os tamanhos
                it.putExtra("valorPequeno", carro.getValorEmServicos());
                // The same current totals go under all five size keys. `onActivityResult` later
                // reads back only the key matching carro.getTamanho().
                it.putExtra("valorIntermediario", carro.getValorEmServicos());
                it.putExtra("valorGrande", carro.getValorEmServicos());
                it.putExtra("valorMoto", carro.getValorEmServicos());
                it.putExtra("valorPickup", carro.getValorEmServicos());

                // Costs follow the same pattern as prices, with the current cost repeated under
                // every size key.
                it.putExtra("custoPequeno", carro.getCustoEmServicos());
                it.putExtra("custoIntermediario", carro.getCustoEmServicos());
                it.putExtra("custoGrande", carro.getCustoEmServicos());
                it.putExtra("custoMoto", carro.getCustoEmServicos());
                it.putExtra("custoPickup", carro.getCustoEmServicos());

                // Request code 111 marks the service-selection result in `onActivityResult`.
                startActivityForResult(it, 111);
            }
        });

        //Click listener do botaoConfirmarEntrada
        botaoConfirmarEntrada.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Cria o gerador do AlertDialog
                AlertDialog.Builder builder = new AlertDialog.Builder(SaidaActivity.this);
                dialogoAlerta = builder;

                //Configurar título
                builder.setTitle("Confirmar entrada");

                //Configurar mensagem
                builder.setMessage("Confirma a entrada do veículo agendado?");

                //Configurar ícone
                builder.setIcon(android.R.drawable.ic_dialog_alert);

                // Confirming the entry is handled by SaidaEntradaConfirmListener. Declining uses
                // NoOpDialogClickListener2.
                builder.setPositiveButton("Sim", new SaidaEntradaConfirmListener(SaidaActivity.this));
                dialogoAlerta.setNegativeButton("Não", new NoOpDialogClickListener2());
                builder.setCancelable(false);

                //Criar e exibir o AlertDialog
                builder.show();
            }
        });

        //Click listener do botaoCancelarEntrada
        botaoCancelarEntrada.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Cria o gerador do AlertDialog
                AlertDialog.Builder builder = new AlertDialog.Builder(SaidaActivity.this);
                dialogoAlerta = builder;

                //Configurar título
                builder.setTitle("Cancelar agendamento");

                //Configurar mensagem
                builder.setMessage("Confirma o cancelamento deste agendamento?");

                //Configurar ícone
                builder.setIcon(android.R.drawable.ic_dialog_alert);

                // Cancelling the appointment is handled by CancelarAgendamentoListener. "Não" uses
                // DismissDialogClickListener.
                builder.setPositiveButton("Sim", new CancelarAgendamentoListener(SaidaActivity.this));
                dialogoAlerta.setNegativeButton("Não", new DismissDialogClickListener());
                builder.setCancelable(false);

                //Criar e exibir o AlertDialog
                builder.show();
            }
        });

        //Click listener do botaoReagendarEntrada
        botaoReagendarEntrada.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Desativar o botão confirmar agendamento
                botaoConfirmarEntrada.setEnabled(false);
                // The exit and stay views are hidden while a new appointment is being chosen.
                tvHoraSaida.setVisibility(View.INVISIBLE);
                tvDataSaida.setVisibility(View.INVISIBLE);
                tvDuracaoPermanencia.setVisibility(View.INVISIBLE);
                tvDescricaoPermanencia.setVisibility(View.INVISIBLE);
                tvDescricaoDataSaida.setVisibility(View.INVISIBLE);
                tvDescricaoHoraSaida.setVisibility(View.INVISIBLE);

                // The scheduling section is inflated when absent; later taps reuse it until a
                // successful reschedule removes it. Confirmation stays
                // disabled until salvarReagendamento succeeds.
                if (layoutAgendamento == null)
                {
                    //Criar instância do LayoutInflater
                    LayoutInflater layoutInflaterr = (LayoutInflater)
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated only when absent. The field keeps the view so `salvarReagendamento`
                    // can remove it later.
                    layoutAgendamento = layoutInflaterr.inflate(R.layout.layout_agendar_cliente, null);
                    layoutPrincipal.addView(layoutAgendamento, layoutPrincipal.getChildCount() - 1);

                    botaoDefinirData = (ImageButton) findViewById(R.id.ib_definir_data);
                    botaoDefinirHorario = (ImageButton) findViewById(R.id.ib_definir_horario);
                    tvDataAgendamento = (TextView) findViewById(R.id.tv_data_agendamento);
                    tvHoraAgendamento = (TextView) findViewById(R.id.tv_hora_agendamento);
                    TextView tvDescricaoPrevisao = (TextView) findViewById(R.id.tv_descricao_agenda_previsao);

                    // The shared scheduling layout's caption is relabeled for rescheduling.
                    tvDescricaoPrevisao.setText("Data/Hora agendada");

                    Toast.makeText(SaidaActivity.this, "Informas as novas data e hora do agendamento", Toast.LENGTH_LONG).show();

                    // Both the button and the date text open the date picker, through two listener
                    // classes.
                    botaoDefinirData.setOnClickListener(new SaidaDatePickerClickListener(SaidaActivity.this));

                    //DatePicker - Escutar por eventos (ação do usuário)
                    ouvinteDataAgendamento = new DatePickerListener(SaidaActivity.this);

                    //Abrir calendário ao clicar no textView
                    tvDataAgendamento.setOnClickListener(new SaidaDatePickerListener(SaidaActivity.this));

                    // The time button and the time text likewise both open the time picker.
                    botaoDefinirHorario.setOnClickListener(new SaidaTimePickerClickListener(SaidaActivity.this));
                    tvHoraAgendamento.setOnClickListener(new TimePickerClickListener(SaidaActivity.this));

                    // Created last. It receives the picked time for the scheduling section.
                    ouvinteHoraAgendamento = new SaidaTimeSetListener(SaidaActivity.this);
                }
            }
        });
    }

    // Campo de atualização do ano de fabricação/ano do modelo do veículo
    public final void configurarAnoFabricacao()
    {
        // Adds the year editor only when the manufacture-year feature is on.
        if (AppSettings.showManufactureYear)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutCliente = layoutInflater.inflate(R.layout.layout_ano_fabricacao_modelo_saida, null);
            // Added above the container's last child, so it appears below every section inserted
            // before it.
            layoutPrincipal.addView(layoutCliente, layoutPrincipal.getChildCount() - 1);

            // The field and the label are looked up after addView, since only attached views are
            // found.
            campoAnoFabricacao = (EditText) findViewById(R.id.et_ano_fabricacao_modelo);
            tvAnoFabricacao = (TextView) findViewById(R.id.tv_ano_fabricacao_modelo);
            botaoAnoFabricacao = (ImageButton) findViewById(R.id.ib_salvar_ano_fabricacao_modelo);

            // The field and the label start with the same stored text. The field is shown only in
            // edit mode.
            campoAnoFabricacao.setText(carro.getAnoFabricacaoModelo());
            tvAnoFabricacao.setText(carro.getAnoFabricacaoModelo());

            // Durante a inicialização, estamos em um estado definido de "não edição"
            editandoAnoFabricacao = false;

            //Atualizar o ano de fabricação e de modelo do veículo no banco de dados
            if (AppState.tipoUsuario.equals("administrador"))
            {
                // Only administrators get the button made visible here. Its default visibility
                // comes from the layout.
                botaoAnoFabricacao.setVisibility(View.VISIBLE);
                botaoAnoFabricacao.setImageResource(R.drawable.ic_edit_white_24dp);
            }

            //Se o botão for clicado
            botaoAnoFabricacao.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A two-state toggle. The first tap opens the field and turns the icon into
                    // "save", and the second tap saves and switches back.
                    if (!editandoAnoFabricacao)
                    {
                        // Alternar para o estado de salvar
                        botaoAnoFabricacao.setImageResource(R.drawable.icone_salvar);

                        editandoAnoFabricacao = true;

                        campoAnoFabricacao.setVisibility(View.VISIBLE);
                        tvAnoFabricacao.setVisibility(View.INVISIBLE);

                    } else
                    {
                        // The text is trimmed and saved as-is, without any format check. An empty
                        // field stores "".
                        String entrada = campoAnoFabricacao.getText().toString().trim();

                        carro.setAnoFabricacaoModelo(entrada); //Atualizar ano de fabricação/ano do modelo do carro na tela
                        // Written under patio/<placa>/anoFabricacaoModelo. The write is not
                        // awaited before the toast.
                        bancoDados.referencia.child("patio").child(carro.getPlaca()).child("anoFabricacaoModelo").setValue(carro.getAnoFabricacaoModelo()); //Atualizar ano de fabricação/ano do modelo do carro no banco de dados
                        tvAnoFabricacao.setText(carro.getAnoFabricacaoModelo());
                        campoAnoFabricacao.setVisibility(View.INVISIBLE);
                        tvAnoFabricacao.setVisibility(View.VISIBLE);
                        botaoAnoFabricacao.setImageResource(R.drawable.ic_edit_white_24dp);
                        Toast.makeText(SaidaActivity.this, "Ano de fabricação/Ano de modelo atualizado(s)", Toast.LENGTH_SHORT).show();

                        // Abaixar o sinalizador de "editando"
                        editandoAnoFabricacao = false;
                    }
                }
            });
        }
    }

    // Campo de atualização dos quilômetros percorridos cobrados do cliente
    public final void configurarKmPercorridos()
    {
        // Adds the billed-distance editor when the distance feature is on.
        if (AppSettings.kmPercorridosAtivo)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflaterr = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutCliente = layoutInflaterr.inflate(R.layout.layout_cobrar_quilometragem_saida, null);
            layoutPrincipal.addView(layoutCliente, layoutPrincipal.getChildCount() - 1);

            campoKmPercorridos = (EditText) findViewById(R.id.et_kms_percorridos);
            tvQuilometragemPercorrida = (TextView) findViewById(R.id.tv_quilometragem_percorrida);
            tvValorKmPercorridos = (TextView) findViewById(R.id.tv_valor_quilometragem_percorrida);
            botaoKmPercorridos = (ImageButton) findViewById(R.id.ib_salvar_quilometragem_percorrida);

            // Concatenating with "" shows the stored double as text, so 40 appears as "40.0".
            tvQuilometragemPercorrida.setText("" + carro.getKmPercorridos());
            tvValorKmPercorridos.setText("R$ " + String.format(localeBrasil, "%.2f", carro.getValorKmPercorridos()));

            // Botão para atualizar o número de kms percorridos do veículo no banco de dados
            botaoKmPercorridos.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The editor starts from the current stored distance each time it opens.
                    if (!editandoKmPercorridos)
                    {
                        // Alternar para o estado de salvar
                        botaoKmPercorridos.setImageResource(R.drawable.icone_salvar);

                        editandoKmPercorridos = true;

                        campoKmPercorridos.setText("" + carro.getKmPercorridos());
                        campoKmPercorridos.setVisibility(View.VISIBLE);
                        tvQuilometragemPercorrida.setVisibility(View.INVISIBLE);

                    } else
                    {
                        // Unparseable input, such as "1,5" or an empty field, leaves this at 0.
                        // Saving then resets the distance and its charge to zero.
                        double entrada = 0;

                        try
                        {
                            entrada = Double.parseDouble(campoKmPercorridos.getText().toString().trim());
                        } catch (Exception ex)
                        {
                        }

                        // The charge is the rate times the distance. At valorKm 2.5 and 40 km it
                        // is 100.0.
                        valorKmPercorridos = AppSettings.valorKm * entrada;

                        // `carro` is updated before the writes, so the values written are exactly
                        // those shown afterwards.
                        carro.setKmPercorridos(entrada);
                        carro.setValorKmPercorridos(valorKmPercorridos);

                        String identificador = carro.getPlaca();
                        double kmPercorridos = carro.getKmPercorridos();
                        double valorKm = carro.getValorKmPercorridos();
                        // Distance and charge are written as two separate children of
                        // patio/<placa>.
                        bancoDados.referencia.child("patio").child(identificador).child("kmPercorridos").setValue(kmPercorridos);
                        bancoDados.referencia.child("patio").child(identificador).child("valorKmPercorridos").setValue(valorKm);

                        //Atualização do valor total do serviço
                        carro.setValorTotal(carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas());

                        // The label takes the saved value, which may differ from what was typed
                        // when parsing failed.
                        tvQuilometragemPercorrida.setText("" + carro.getKmPercorridos());
                        tvValorKmPercorridos.setText("R$ " + String.format(localeBrasil, "%.2f", carro.getValorKmPercorridos()));
                        campoKmPercorridos.setVisibility(View.INVISIBLE);
                        tvQuilometragemPercorrida.setVisibility(View.VISIBLE);
                        botaoKmPercorridos.setImageResource(R.drawable.ic_edit_white_24dp);
                        Toast.makeText(SaidaActivity.this, "Quilometragem percorrida atualizada", Toast.LENGTH_SHORT).show();

                        // Abaixar o sinalizador de "editando"
                        editandoKmPercorridos = false;

                        //Atualização do valor total do serviço no TextView
                        tvTotal.setText("R$ " + String.format(localeBrasil, "%.2f", carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas()));
                    }
                }
            });

            //Verificar mudança na string de texto
            campoKmPercorridos.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {
                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    // The preview shows "R$ 0,00" for empty input or input containing a dot.
                    if (!FieldValidator.isEmpty(campoKmPercorridos) && !FieldValidator.contains(campoKmPercorridos, "."))
                    {
                        double txtParaNumero = Double.parseDouble(campoKmPercorridos.getText().toString().trim());

                        // Live preview of the charge before saving. 40 km at 2.5 shows "R$
                        // 100,00".
                        tvValorKmPercorridos.setText("R$ " + String.format(localeBrasil, "%.2f", txtParaNumero * AppSettings.valorKm));
                    } else
                    {
                        tvValorKmPercorridos.setText("R$ 0,00");
                    }
                }
            });
        }
    }

    // Campo de atualização das horas trabalhadas cobradas do cliente
    public final void configurarHorasTrabalhadas()
    {
        // Adds the billed-hours editor when the worked-hours feature is on.
        if (AppSettings.horasTrabalhadasAtivo)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflaterr = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutCliente = layoutInflaterr.inflate(R.layout.layout_cobrar_horas_trabalhadas_saida, null);
            layoutPrincipal.addView(layoutCliente, layoutPrincipal.getChildCount() - 1);

            campoHorasTrabalhadas = (EditText) findViewById(R.id.et_horas_trabalhadas);
            tvHorasTrabalhadas = (TextView) findViewById(R.id.tv_horas_trabalhadas);
            tvValorHorasTrabalhadas = (TextView) findViewById(R.id.tv_valor_horas_trabalhadas);
            botaoHorasTrabalhadas = (ImageButton) findViewById(R.id.ib_salvar_horas_trabalhadas);

            // Hours are whole numbers, while their charge is formatted with two decimals.
            tvHorasTrabalhadas.setText("" + carro.getHorasTrabalhadas());
            tvValorHorasTrabalhadas.setText("R$ " + String.format(localeBrasil, "%.2f", carro.getValorHorasTrabalhadas()));

            // Botão para atualizar o número de horas trabalhadas do veículo no banco de dados
            botaoHorasTrabalhadas.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Opens the editor prefilled with the stored hour count.
                    if (!editandoHorasTrabalhadas)
                    {
                        // Alternar para o estado de salvar
                        botaoHorasTrabalhadas.setImageResource(R.drawable.icone_salvar);

                        editandoHorasTrabalhadas = true;

                        campoHorasTrabalhadas.setText("" + carro.getHorasTrabalhadas());
                        campoHorasTrabalhadas.setVisibility(View.VISIBLE);
                        tvHorasTrabalhadas.setVisibility(View.INVISIBLE);

                    } else
                    {
                        // Only integers are accepted. Input like "2.5" or "" fails to parse and
                        // saves 0 hours.
                        int entrada = 0;

                        try
                        {
                            entrada = Integer.parseInt(campoHorasTrabalhadas.getText().toString().trim());
                        } catch (Exception ex)
                        {
                        }

                        // The charge is hours times the hourly rate. 3 hours at 80.0 gives 240.0.
                        valorHorasTrabalhadas = entrada * AppSettings.valorHora;

                        campoHorasTrabalhadas.setVisibility(View.INVISIBLE);
                        tvHorasTrabalhadas.setVisibility(View.VISIBLE);

                        // `carro` is updated first, and the database writes below read back from
                        // it.
                        carro.setHorasTrabalhadas(entrada);
                        carro.setValorHorasTrabalhadas(valorHorasTrabalhadas);

                        String identificador = carro.getPlaca();
                        int horasTrabalhadas = carro.getHorasTrabalhadas();
                        double valorHoras = carro.getValorHorasTrabalhadas();
                        bancoDados.referencia.child("patio").child(identificador).child("horasTrabalhadas").setValue(horasTrabalhadas);
                        bancoDados.referencia.child("patio").child(identificador).child("valorHorasTrabalhadas").setValue(valorHoras);

                        //Atualização do valor total do serviço
                        carro.setValorTotal(carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas());

                        // The label shows the parsed integer, not the raw text typed.
                        tvHorasTrabalhadas.setText("" + carro.getHorasTrabalhadas());
                        tvValorHorasTrabalhadas.setText("R$ " + String.format(localeBrasil, "%.2f", carro.getValorHorasTrabalhadas()));
                        botaoHorasTrabalhadas.setImageResource(R.drawable.ic_edit_white_24dp);
                        Toast.makeText(SaidaActivity.this, "Número de horas trabalhadas atualizado", Toast.LENGTH_SHORT).show();

                        // Abaixar o sinalizador de "editando"
                        editandoHorasTrabalhadas = false;

                        //Atualização do valor total do serviço no TextView
                        tvTotal.setText("R$ " + String.format(localeBrasil, "%.2f", carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas()));
                    }
                }
            });

            //Verificar mudança na string de texto
            campoHorasTrabalhadas.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {
                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    // A dot is rejected because Integer.parseInt would throw on it. Such input
                    // previews as "R$ 0,00".
                    if (!FieldValidator.isEmpty(campoHorasTrabalhadas) && !FieldValidator.contains(campoHorasTrabalhadas, "."))
                    {
                        int txtParaNumero = Integer.parseInt(campoHorasTrabalhadas.getText().toString().trim());

                        // The preview multiplies the typed hours by the rate. 3 at 80.0 shows "R$
                        // 240,00".
                        tvValorHorasTrabalhadas.setText("R$ " + String.format(localeBrasil, "%.2f", txtParaNumero * AppSettings.valorHora));
                    } else
                    {
                        tvValorHorasTrabalhadas.setText("R$ 0,00");
                    }
                }
            });
        }
    }

    // Campo de atualização da quilometragem atual do veículo
    public final void configurarQuilometragem()
    {
        // Adds the current-odometer editor when the mileage feature is on.
        if (AppSettings.showMileage)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutCliente = layoutInflater.inflate(R.layout.layout_quilometragem_saida, null);
            layoutPrincipal.addView(layoutCliente, layoutPrincipal.getChildCount() - 1);

            campoQuilometragem = (EditText) findViewById(R.id.et_quilometragem);
            tvQuilometragem = (TextView) findViewById(R.id.tv_quilometragem);
            botaoQuilometragem = (ImageButton) findViewById(R.id.ib_salvar_quilometragem);

            // Mileage is kept as text and never parsed here, so any typed format is stored as-is.
            campoQuilometragem.setText(carro.getQuilometragem());
            tvQuilometragem.setText(carro.getQuilometragem());

            // Durante a inicialização, estamos em um estado definido de "não edição"
            editandoQuilometragem = false;

            //Atualizar a quilometragem atual do veículo no banco de dados
            if (AppState.tipoUsuario.equals("administrador"))
            {
                // Only administrators get the edit button shown.
                botaoQuilometragem.setVisibility(View.VISIBLE);
                botaoQuilometragem.setImageResource(R.drawable.ic_edit_white_24dp);
            }

            //Se o botão for clicado
            botaoQuilometragem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Same two-tap toggle as the other editors. The save path runs only in edit
                    // mode.
                    if (!editandoQuilometragem)
                    {
                        // Alternar para o estado de salvar
                        botaoQuilometragem.setImageResource(R.drawable.icone_salvar);

                        editandoQuilometragem = true;

                        campoQuilometragem.setVisibility(View.VISIBLE);
                        tvQuilometragem.setVisibility(View.INVISIBLE);

                    } else
                    {
                        String entrada = campoQuilometragem.getText().toString().trim();

                        carro.setQuilometragem(entrada); //Atualizar quilometragem atual do carro na tela
                        // Written to patio/<placa>/quilometragem. The write is not awaited.
                        bancoDados.referencia.child("patio").child(carro.getPlaca()).child("quilometragem").setValue(carro.getQuilometragem()); //Atualizar quilometragem atual do carro no banco de dados
                        tvQuilometragem.setText(carro.getQuilometragem());
                        campoQuilometragem.setVisibility(View.INVISIBLE);
                        tvQuilometragem.setVisibility(View.VISIBLE);
                        botaoQuilometragem.setImageResource(R.drawable.ic_edit_white_24dp);
                        Toast.makeText(SaidaActivity.this, "Quilometragem atualizada", Toast.LENGTH_SHORT).show();

                        // Abaixar o sinalizador de "editando"
                        editandoQuilometragem = false;
                    }
                }
            });
        }
    }

    // Campo de atualização do defeito que o veículo está apresentando
    public final void configurarDefeito()
    {
        // Adds the reported-defect editor when the defect feature is on.
        if (AppSettings.usaDefeito)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutCliente = layoutInflater.inflate(R.layout.layout_defeito_saida, null);
            layoutPrincipal.addView(layoutCliente, layoutPrincipal.getChildCount() - 1);

            campoDefeito = (EditText) findViewById(R.id.et_defeito);
            tvDefeito = (TextView) findViewById(R.id.tv_defeito);
            botaoDefeito = (ImageButton) findViewById(R.id.ib_salvar_defeito);

            campoDefeito.setText(carro.getDefeito());
            tvDefeito.setText(carro.getDefeito());

            // Durante a inicialização, estamos em um estado definido de "não edição"
            editandoDefeito = false;

            //Atualizar o relato do defeito no banco de dados
            if (AppState.tipoUsuario.equals("administrador") || AppSettings.editarTodos)
            {
                // Unlike mileage, this editor is also shown to non-administrators when editarTodos
                // is set.
                botaoDefeito.setVisibility(View.VISIBLE);
                botaoDefeito.setImageResource(R.drawable.ic_edit_white_24dp);
            }

            //Se o botão for clicado
            botaoDefeito.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!editandoDefeito)
                    {
                        // Alternar para o estado de salvar
                        botaoDefeito.setImageResource(R.drawable.icone_salvar);

                        editandoDefeito = true;

                        campoDefeito.setVisibility(View.VISIBLE);
                        tvDefeito.setVisibility(View.INVISIBLE);

                    } else
                    {
                        // Trimmed text replaces the stored defect. An empty field clears it.
                        String entrada = campoDefeito.getText().toString().trim();

                        carro.setDefeito(entrada); //Atualizar relato de defeito do carro na tela
                        // Written to patio/<placa>/defeito. The receipt text reads the same
                        // `carro` field.
                        bancoDados.referencia.child("patio").child(carro.getPlaca()).child("defeito").setValue(carro.getDefeito()); //Atualizar relato de defeito do carro no banco de dados
                        tvDefeito.setText(carro.getDefeito());
                        campoDefeito.setVisibility(View.INVISIBLE);
                        tvDefeito.setVisibility(View.VISIBLE);
                        botaoDefeito.setImageResource(R.drawable.ic_edit_white_24dp);
                        Toast.makeText(SaidaActivity.this, "Defeito atualizado", Toast.LENGTH_SHORT).show();

                        // Abaixar o sinalizador de "editando"
                        editandoDefeito = false;
                    }
                }
            });
        }
    }

    // Campo de atualização do laudo técnico referente ao(s) serviço(s) realizado(s) em um veículo
    public final void configurarLaudoTecnico()
    {
        // Adds the technical-report editor when that feature is on.
        if (AppSettings.showTechnicalReport)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutCliente = layoutInflater.inflate(R.layout.layout_laudo_tecnico_saida, null);
            layoutPrincipal.addView(layoutCliente, layoutPrincipal.getChildCount() - 1);

            campoLaudoTecnico = (EditText) findViewById(R.id.et_laudo_tecnico);
            tvLaudoTecnico = (TextView) findViewById(R.id.tv_laudo_tecnico);
            botaoLaudoTecnico = (ImageButton) findViewById(R.id.ib_salvar_laudo_tecnico);

            campoLaudoTecnico.setText(carro.getLaudoTecnico());
            tvLaudoTecnico.setText(carro.getLaudoTecnico());

            // Durante a inicialização, estamos em um estado definido de "não edição"
            editandoLaudo = false;

            //Atualizar laudo técnico no banco de dados
            if (AppState.tipoUsuario.equals("administrador") || AppSettings.editarTodos)
            {
                // Visible to administrators, or to everyone when editarTodos is set.
                botaoLaudoTecnico.setVisibility(View.VISIBLE);
                botaoLaudoTecnico.setImageResource(R.drawable.ic_edit_white_24dp);
            }

            //Se o botão for clicado
            botaoLaudoTecnico.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!editandoLaudo)
                    {
                        // Alternar para o estado de salvar
                        botaoLaudoTecnico.setImageResource(R.drawable.icone_salvar);

                        editandoLaudo = true;

                        campoLaudoTecnico.setVisibility(View.VISIBLE);
                        tvLaudoTecnico.setVisibility(View.INVISIBLE);

                    } else
                    {
                        // The trimmed text becomes the stored report, and an empty field clears
                        // it.
                        String entrada = campoLaudoTecnico.getText().toString().trim();

                        carro.setLaudoTecnico(entrada); //Atualizar laudo técnico do carro na tela
                        // Written to patio/<placa>/laudoTecnico.
                        bancoDados.referencia.child("patio").child(carro.getPlaca()).child("laudoTecnico").setValue(carro.getLaudoTecnico()); //Atualizar laudo técnico do carro no banco de dados
                        tvLaudoTecnico.setText(carro.getLaudoTecnico());
                        campoLaudoTecnico.setVisibility(View.INVISIBLE);
                        tvLaudoTecnico.setVisibility(View.VISIBLE);
                        botaoLaudoTecnico.setImageResource(R.drawable.ic_edit_white_24dp);
                        Toast.makeText(SaidaActivity.this, "Laudo técnico atualizado", Toast.LENGTH_SHORT).show();

                        // Abaixar o sinalizador de "editando"
                        editandoLaudo = false;
                    }
                }
            });
        }
    }

    // Campo de atualização de observações do veículo
    public final void configurarObservacoes()
    {
        // Adds the notes editor when notes are enabled.
        if (AppSettings.exibirObservacoes)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutCliente = layoutInflater.inflate(R.layout.layout_observacoes_saida, null);
            layoutPrincipal.addView(layoutCliente, layoutPrincipal.getChildCount() - 1);

            campoObservacoes = (EditText) findViewById(R.id.et_observacoes);
            tvObservacoes = (TextView) findViewById(R.id.tv_observacoes);
            botaoObservacoes = (ImageButton) findViewById(R.id.ib_salvar_observacoes);

            campoObservacoes.setText(carro.getObservacoes());
            tvObservacoes.setText(carro.getObservacoes());

            // Durante a inicialização, estamos em um estado definido de "não edição"
            editandoObservacoes = false;

            //Atualizar observações no banco de dados
            if (AppState.tipoUsuario.equals("administrador") || AppSettings.editarTodos)
            {
                // Visible to administrators, or to everyone when editarTodos is set.
                botaoObservacoes.setVisibility(View.VISIBLE);
                botaoObservacoes.setImageResource(R.drawable.ic_edit_white_24dp);
            }

            //Se o botão for clicado
            botaoObservacoes.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!editandoObservacoes)
                    {
                        // Alternar para o estado de salvar
                        botaoObservacoes.setImageResource(R.drawable.icone_salvar);

                        editandoObservacoes = true;

                        campoObservacoes.setVisibility(View.VISIBLE);
                        tvObservacoes.setVisibility(View.INVISIBLE);

                    } else
                    {
                        // The trimmed text replaces the stored notes. Receipts and PDFs include
                        // them only when non-empty.
                        String entrada = campoObservacoes.getText().toString().trim();

                        carro.setObservacoes(entrada); //Atualizar observações do carro na tela
                        // Written to patio/<placa>/observacoes.
                        bancoDados.referencia.child("patio").child(carro.getPlaca()).child("observacoes").setValue(carro.getObservacoes()); //Atualizar observações do carro no banco de dados
                        tvObservacoes.setText(carro.getObservacoes());
                        campoObservacoes.setVisibility(View.INVISIBLE);
                        tvObservacoes.setVisibility(View.VISIBLE);
                        botaoObservacoes.setImageResource(R.drawable.ic_edit_white_24dp);
                        Toast.makeText(SaidaActivity.this, "Observações atualizadas", Toast.LENGTH_SHORT).show();

                        // Abaixar o indicador de "editando"
                        editandoObservacoes = false;
                    }
                }
            });
        }
    }

    // Campo de atualização da garantia definida para o(s) serviço(s) realizado(s) no veículo
    public final void configurarGarantia()
    {
        // Adds the warranty picker when the warranty feature is on. The payment button also checks
        // this flag.
        if (AppSettings.showWarranty)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutCliente = layoutInflater.inflate(R.layout.layout_garantia, null);
            layoutPrincipal.addView(layoutCliente, layoutPrincipal.getChildCount() - 1);

            // Stays 0 for a null, empty or unknown warranty.
            int spinnerPosition = 0;

            spGarantia = (Spinner) findViewById(R.id.sp_garantia);

            //Criar um ArrayAdapter usando o string array e um layout padrão do spinner
            adaptadorGarantia = ArrayAdapter.createFromResource(this, R.array.opcoes_garantia, android.R.layout.simple_spinner_item);

            //Especificar o layout para usar quando a lista das opções aparecer
            adaptadorGarantia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            //Aplicar adaptador para o spinner
            spGarantia.setAdapter(adaptadorGarantia);

            //Mostrar o item selecionado no spinner
            String idGarantia = carro.getGarantia();

            // Each known warranty text maps to its index in R.array.opcoes_garantia. The two lists
            // must stay in the same order.
            if (idGarantia != null && !idGarantia.isEmpty())
            {
                switch (idGarantia)
                {
                    case "10 dias":
                        spinnerPosition = 1;
                        break;
                    case "15 dias":
                        spinnerPosition = 2;
                        break;
                    case "20 dias":
                        spinnerPosition = 3;
                        break;
                    case "30 dias":
                        spinnerPosition = 4;
                        break;
                    case "45 dias":
                        spinnerPosition = 5;
                        break;
                    case "2 meses":
                        spinnerPosition = 6;
                        break;
                    case "3 meses":
                        spinnerPosition = 7;
                        break;
                    case "4 meses":
                        spinnerPosition = 8;
                        break;
                    case "5 meses":
                        spinnerPosition = 9;
                        break;
                    case "6 meses":
                        spinnerPosition = 10;
                        break;
                    case "7 meses":
                        spinnerPosition = 11;
                        break;
                    case "8 meses":
                        spinnerPosition = 12;
                        break;
                    case "9 meses":
                        spinnerPosition = 13;
                        break;
                    case "10 meses":
                        spinnerPosition = 14;
                        break;
                    case "11 meses":
                        spinnerPosition = 15;
                        break;
                    case "1 ano":
                        spinnerPosition = 16;
                        break;
                    case "2 anos":
                        spinnerPosition = 17;
                        break;
                    case "3 anos":
                        spinnerPosition = 18;
                        break;
                    case "4 anos":
                        spinnerPosition = 19;
                        break;
                    case "5 anos":
                        spinnerPosition = 20;
                        break;
                    case "6 anos":
                        spinnerPosition = 21;
                        break;
                    case "7 anos":
                        spinnerPosition = 22;
                        break;
                    case "8 anos":
                        spinnerPosition = 23;
                        break;
                    case "9 anos":
                        spinnerPosition = 24;
                        break;
                    case "10 anos":
                        spinnerPosition = 25;
                        break;
                    // Any text not in the list falls back to position 0.
                    default:
                        spinnerPosition = 0;
                        break;
                }
            }

            // Set before the listener is attached.
            spGarantia.setSelection(spinnerPosition);

            //Click listener do ItemSelectedListener do spGarantia
            spGarantia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Reads the chosen text from the resource array.
                    String opcaoSelecionada = parent.getItemAtPosition(position).toString();

                    // The placeholder entry counts as no warranty and is stored as "".
                    if (opcaoSelecionada.equals("Selecionar prazo"))
                    {
                        opcaoSelecionada = "";
                    }

                    // Writes only on a real change, so re-selecting the stored warranty causes no
                    // database write.
                    if (!opcaoSelecionada.equals(carro.getGarantia()))
                    {
                        String identificador = carro.getPlaca();

                        //Atualizar a garantia do serviço no banco de dados
                        bancoDados.referencia.child("patio").child(identificador).child("garantia").setValue(opcaoSelecionada);
                        // Clearing it here makes the payment button ask about a missing warranty.
                        carro.setGarantia(opcaoSelecionada);

                        // An empty choice shows its own toast instead of naming a warranty period.
                        if (opcaoSelecionada.equals(""))
                        {
                            Toast.makeText(SaidaActivity.this, "Garantia não especificada", Toast.LENGTH_LONG).show();
                        } else
                        {
                            Toast.makeText(SaidaActivity.this, "Garantia de " + opcaoSelecionada + " especificada", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }
    }

    //Enviar imagem com avaria
    public final void enviarFotoAvaria(String numero, String placa, int countFoto, byte[] imageData)
    {
        //Montando o nome do arquivo
        String nomeArquivo = numero + "-" + placa + countFoto;

        //Fazendo upload do arquivo
        UploadTask uploadTask = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio")
                .child("avarias").child(nomeArquivo).putBytes(imageData);

        // The upload is asynchronous. The method returns right away, and failure is reported only
        // through this listener's toast.
        OnFailureListener falhaListener = new OnFailureListener()
        {
            @Override
            public void onFailure(Exception exception)
            {
                Toast.makeText(SaidaActivity.this, "Erro ao fazer o upload da imagem", Toast.LENGTH_LONG).show();
            }
        };

        // Failure and success listeners are attached after putBytes has already started the
        // upload.
        uploadTask.addOnFailureListener(falhaListener);

        // Success is handled by SaidaPrimeiroSucessoListener.
        SaidaPrimeiroSucessoListener sucessoListener = new SaidaPrimeiroSucessoListener();
        uploadTask.addOnSuccessListener(sucessoListener);
    }

    //Enviar a foto de entrada do veículo
    public final void enviarFotoEntrada(String numero, String placa, byte[] bytesFoto)
    {
        // Named "<numero>-<placa>" directly under patio, the same path `onCreate` loads the
        // vehicle photo from.
        String nomeArquivo = numero + "-" + placa;

        //Fazendo upload do arquivo
        UploadTask uploadTask = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio")
                .child(nomeArquivo).putBytes(bytesFoto);

        // Only a toast reports failure. The fotoEntrada flag is set to true before this upload
        // runs.
        OnFailureListener falhaListener = new OnFailureListener()
        {
            @Override
            public void onFailure(Exception exception)
            {
                Toast.makeText(SaidaActivity.this, "Erro ao fazer o upload da imagem", Toast.LENGTH_LONG).show();
            }
        };

        // Listeners are attached the same way as for damage photos.
        uploadTask.addOnFailureListener(falhaListener);

        // Success is handled by SaidaSegundoSucessoListener.
        SaidaSegundoSucessoListener sucessoListener = new SaidaSegundoSucessoListener();
        uploadTask.addOnSuccessListener(sucessoListener);
    }

    /**
     * Builds the receipt message and, when AppSettings.gerarPdf is on, a PDF with the matching
     * content. Returns true only when a WhatsApp send was started and reported success. PDF-only
     * runs and compartilhar runs return false. On an IO error the PDF is closed, the user is told,
     * and the value recorded so far is returned.
     */
    public final boolean enviarRecibo(boolean compartilhar)
    {
        // The local result. Its name differs from the field `podeEnviarWhatsapp` only in the case
        // of one letter.
        boolean podeEnviarWhatsApp = false;

        try
        {
            //Criando o documento PDF para armazenar o comprovante de registro
            if (AppSettings.gerarPdf)
            {
                // A fresh builder on every call, so a document started by an earlier call is never
                // reused.
                pdfDocumento = new PdfReportBuilder(this);
            }

            //Segunda via do agendamento
            if (carro.isAgendado() && (podeEnviarWhatsapp && botaoConfirmarEntrada.getVisibility() == View.VISIBLE && AppSettings.whatsappHabilitado) || botaoConfirmarEntrada.getVisibility() == View.VISIBLE && AppSettings.gerarPdf && carro.isAgendado())
            {
                //Recebe os dados do formulário
                StringBuilder mensagem = new StringBuilder();
                // This branch covers a scheduled vehicle whose confirm button is visible, meaning
                // not yet confirmed. It is taken either when WhatsApp can send or when PDF is
                // enabled.
                Locale brasileiro = new Locale("pt", "BR");

                //Converter data e hora agendadas para enviar na mensagem para o cliente por WhatsApp
                Date agendamento = DateUtils.parse(carro.getDataEntrada());

                // 55 is prepended to the stored phone number for WhatsAppSender.
                String celularCliente = "55" + carro.getCelularCliente();

                //Cria a mensagem
                mensagem.append("Olá, *").append(carro.getNomeCliente()).append("*! Tudo bem?\n\n")
                        .append("O atendimento ao seu veículo está agendado para o dia ").append(DateUtils.format("dd/MM", agendamento)).append(" às ")
                        .append(DateUtils.format("HH:mm", agendamento)).append("hs.");

                // The file name must be set and the file opened before anything is added. The
                // document is closed near the end of the method.
                if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                {
                    //Construir o nome do arquivo
                    pdfDocumento.buildFileName(carro.getNomeCliente(), carro.getPlaca(), carro.getNumero(), "Agendamento-Segunda via");

                    //Abrir o arquivo para gerar o relatório
                    pdfDocumento.openOutputFile("Agendamentos", true);

                    //Adicionar o cabeçalho do arquivo
                    pdfDocumento.addHeader(true);

                    pdfDocumento.addDarkSeparator();

                    // The section title uses alignment 1 with the header font, and body paragraphs
                    // use 0.
                    pdfDocumento.addParagraph("Agendamento de veículo", 1, pdfDocumento.headerFont);

                    pdfDocumento.addDarkSeparator();

                    //Adicionar informações do serviço
                    pdfDocumento.addServiceOrderInfo(carro);

                    pdfDocumento.addDarkSeparator();

                    // Damage, defect and notes are added to the PDF only when each is non-null and
                    // non-empty.
                    if (carro.getAvarias() != null && !carro.getAvarias().isEmpty())
                    {
                        pdfDocumento.addParagraph("Avarias", 0, pdfDocumento.tableHeaderFont);
                        pdfDocumento.addParagraph(carro.getAvarias(), 0, pdfDocumento.tableValueFont);
                        pdfDocumento.addDarkSeparator();
                    }

                    //Adicionar defeito se houver
                    if (carro.getDefeito() != null && !carro.getDefeito().isEmpty())
                    {
                        pdfDocumento.addParagraph("Defeito", 0, pdfDocumento.tableHeaderFont);
                        pdfDocumento.addParagraph(carro.getDefeito(), 0, pdfDocumento.tableValueFont);
                        pdfDocumento.addDarkSeparator();
                    }

                    //Adicionar observações se houver
                    if (carro.getObservacoes() != null && !carro.getObservacoes().isEmpty())
                    {
                        pdfDocumento.addParagraph("Observações", 0, pdfDocumento.tableHeaderFont);
                        pdfDocumento.addParagraph(carro.getObservacoes(), 0, pdfDocumento.tableValueFont);
                        pdfDocumento.addDarkSeparator();
                    }
                }

                //Nome do(s) serviço(s) registrado(s) para o carro atual (somente o nome, sem preço)
                String servicos = (carro.getServicos().contains("<<") ? carro.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", "") : carro.getServicos());

                // The services line uses the stripped list computed just above.
                mensagem.append("\n\nServiço(s) solicitado(s): ").append(servicos).append(".");
                mensagem.append("\nValor em serviços: R$ ").append(String.format(brasileiro, "%.2f", carro.getValorEmServicos()));

                if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                {
                    pdfDocumento.addParagraph("Serviço(s) solicitado(s)", 0, pdfDocumento.tableHeaderFont);
                    pdfDocumento.addParagraph(carro.getServicos(), 0, pdfDocumento.tableValueFont);
                    pdfDocumento.addDarkSeparator();

                    pdfDocumento.addLabeledLine("Valor em serviço(s)", pdfDocumento.tableHeaderFont,
                            "R$ " + String.format(brasileiro, "%.2f", carro.getValorEmServicos()), pdfDocumento.tableValueFont);
                    pdfDocumento.addDarkSeparator();
                }

                //Adicionar produtos registrados para o carro atual (nome e preço)
                if (carro.getProdutosSelecionados() != null && !carro.getProdutosSelecionados().isEmpty())
                {
                    // Products appear in both the message and the PDF only when a selection
                    // exists.
                    mensagem.append("\n\nProduto(s) solicitado(s): ").append(carro.getProdutosSelecionados()).append(".");
                    mensagem.append("\nValor em produtos: R$ ").append(String.format(brasileiro, "%.2f", carro.getValorEmProdutos()));

                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        pdfDocumento.addParagraph("Produto(s) solicitado(s)", 0, pdfDocumento.tableHeaderFont);
                        pdfDocumento.addParagraph(carro.getProdutosSelecionados(), 0, pdfDocumento.tableValueFont);
                        pdfDocumento.addDarkSeparator();

                        pdfDocumento.addLabeledLine("Valor em produto(s)", pdfDocumento.tableHeaderFont,
                                "R$ " + String.format(brasileiro, "%.2f", carro.getValorEmProdutos()), pdfDocumento.tableValueFont);
                        pdfDocumento.addDarkSeparator();
                    }
                }

                //Adicionar os quilômetros percorridos, caso o recurso esteja ativo e o valor seja válido
                if (AppSettings.kmPercorridosAtivo && (carro.getValorKmPercorridos() > 0.00 || carro.getKmPercorridos() > 0))
                {
                    // Distance is listed when the feature is on and either the distance or its
                    // charge is positive.
                    mensagem.append("\n\nKm percorridos: ").append(carro.getKmPercorridos());
                    mensagem.append("\nValor km percorridos: R$ ").append(String.format(brasileiro, "%.2f", carro.getValorKmPercorridos()));

                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        pdfDocumento.addLabeledLine("Quilômetros percorridos", pdfDocumento.labelFont, "" + carro.getKmPercorridos(), pdfDocumento.valueFont);

                        pdfDocumento.addLabeledLine("Valor quilômetros percorridos", pdfDocumento.tableHeaderFont,
                                "R$ " + String.format(brasileiro, "%.2f", carro.getValorKmPercorridos()), pdfDocumento.valueFont);

                        pdfDocumento.addDarkSeparator();
                    }
                }

                //Exibir horas trabalhadas se esta opção estiver ativa
                if (AppSettings.horasTrabalhadasAtivo && (carro.getValorHorasTrabalhadas() > 0.00 || carro.getHorasTrabalhadas() > 0))
                {
                    // Hours are listed when the feature is on and either the hours or their charge
                    // is positive.
                    mensagem.append("\n\nHoras trabalhadas: ").append(carro.getHorasTrabalhadas());
                    mensagem.append("\nValor hs trabalhadas: R$ ").append(String.format(brasileiro, "%.2f", carro.getValorHorasTrabalhadas()));

                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        pdfDocumento.addLabeledLine("Horas trabalhadas", pdfDocumento.labelFont, "" + carro.getHorasTrabalhadas(), pdfDocumento.valueFont);

                        pdfDocumento.addLabeledLine("Valor horas trabalhadas", pdfDocumento.tableHeaderFont,
                                "R$ " + String.format(brasileiro, "%.2f", carro.getValorHorasTrabalhadas()), pdfDocumento.valueFont);

                        pdfDocumento.addDarkSeparator();
                    }
                }

                //Exibir valor total se houver valores além dos serviços
                if (carro.getValorEmProdutos() > 0.00 || carro.getValorKmPercorridos() > 0.00 || carro.getValorHorasTrabalhadas() > 0.00)
                {
                    // The message gets a total line only when something besides services is
                    // charged. Services 150 with products 30 gives "R$ 180,00".
                    mensagem.append("\n\nTotal: R$ ").append(String.format(brasileiro, "%.2f", (carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas())));
                }

                if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                {
                    // The PDF always gets a total line, even when it equals the services value.
                    pdfDocumento.addLabeledLine("Total", pdfDocumento.totalFont,
                            "R$ " + String.format(brasileiro, "%.2f", (carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas())), pdfDocumento.tableValueFont);

                    pdfDocumento.addDarkSeparator();
                }

                //Adicionar modelo do veículo e código do serviço
                if (AppSettings.showModel && carro.getModelo() != null && !carro.getModelo().isEmpty())
                {
                    // The code is always included. The model is added before it only when enabled
                    // and present.
                    mensagem.append("\n\nModelo: ").append(carro.getModelo());
                    mensagem.append("\nCódigo: ").append(carro.getNumero());

                } else
                {
                    mensagem.append("\n\nCódigo: ").append(carro.getNumero());
                }

                //Adicionar prisma, se necessário
                if (AppSettings.showPrisma && carro.getPrisma() != null && !carro.getPrisma().isEmpty())
                {
                    mensagem.append("\nPrisma: ").append(carro.getPrisma());
                }

                //Adicionar fotos de avarias registradas, se necessário
                if (AppSettings.printDamagePhotos && carro.getFotosAvarias() != null && !carro.getFotosAvarias().isEmpty())
                {
                    // The photo count is whatever AppUtils.getHighestDigit returns for the slot
                    // list, and it is shown only when above zero.
                    int maiorDigitoAvaria = AppUtils.getHighestDigit(carro.getFotosAvarias());

                    if (maiorDigitoAvaria > 0)
                    {
                        mensagem.append("\nFoto(s) registrada(s): ").append("" + maiorDigitoAvaria);
                    }
                }

                //Adicionar ano de fabricação/de modelo, se necessário
                if (AppSettings.showManufactureYear && carro.getAnoFabricacaoModelo() != null && !carro.getAnoFabricacaoModelo().isEmpty())
                {
                    mensagem.append("\nAno fabricação/Ano modelo: ").append(carro.getAnoFabricacaoModelo());
                }

                //Adicionar quilometragem, se necessário
                if (AppSettings.showMileage && carro.getQuilometragem() != null && !carro.getQuilometragem().isEmpty())
                {
                    mensagem.append("\nQuilometragem: ").append(carro.getQuilometragem());
                }

                //Adicionar avarias registradas se houver
                if (carro.getAvarias() != null && !carro.getAvarias().isEmpty())
                {
                    mensagem.append("\nAvaria(s): ").append(carro.getAvarias());
                }

                //Adicionar defeito se houver
                if (carro.getDefeito() != null && !carro.getDefeito().isEmpty())
                {
                    mensagem.append("\nDefeito: ").append(carro.getDefeito());
                }

                //Adicionar observações se houver
                if (carro.getObservacoes() != null && !carro.getObservacoes().isEmpty())
                {
                    mensagem.append("\nObservações: ").append(carro.getObservacoes());
                }

                //Adicionar rodapé, se necessário
                String rodape = AppSettings.rodape;

                if (rodape != null && !rodape.isEmpty())
                {
                    // The footer from settings goes in when non-empty, as small text in the PDF.
                    mensagem.append("\n\n").append(AppSettings.rodape);

                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        pdfDocumento.addParagraph(AppSettings.rodape, 0, pdfDocumento.smallFont);
                        pdfDocumento.addDarkSeparator();
                    }
                }

                //Adicionar assinatura
                mensagem.append("\n\nObrigado!\n*");

                String assinatura = AppSettings.establishmentName;

                if (assinatura != null)
                {
                    // The establishment name is closed in asterisks for bold text in WhatsApp.
                    mensagem.append(assinatura).append("*");
                }

                //Verifica se o recurso de WhatsApp está ativo
                if (carro.isAgendado() && podeEnviarWhatsapp && botaoConfirmarEntrada.getVisibility() == View.VISIBLE && AppSettings.whatsappHabilitado && !compartilhar)
                {
                    // The message is sent only in the unconfirmed scheduled state, with WhatsApp
                    // enabled, and only when `compartilhar` is false.
                    podeEnviarWhatsApp = WhatsAppSender.send(celularCliente, mensagem.toString(), this);

                    if (podeEnviarWhatsApp)
                    {
                        Toast.makeText(this, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
                    } else
                    {
                        Toast.makeText(this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    // PDF-only or share runs report false.
                    podeEnviarWhatsApp = false;
                }

            } else
            {
                // Nothing is built when WhatsApp cannot be used and PDF is off. That also means no
                // QR image is saved.
                if ((!podeEnviarWhatsapp || !AppSettings.whatsappHabilitado) && !AppSettings.gerarPdf)
                {
                    return false;
                }

                //Recebe os dados do formulário
                StringBuilder mensagem = new StringBuilder();
                Locale brasileiro = new Locale("pt", "BR");

                // Gerar código QR do comprovante de entrada
                Bitmap fotoQrCode = QrCodeFactory.generate(carro.getNumero(), carro.getPlaca());

                // Salvar QR code em armazenamento local para que possa ser pego pelo intent de compartilhamento por WhatsApp
                AppUtils.saveQrCode(fotoQrCode, carro.getNumero(), carro.getPlaca(), this);

                // The QR code saved above also goes into the PDF, at small size, before the
                // service details.
                if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                {
                    // The file is named as a second copy of the service order and filed under
                    // "Tickets de entrada".
                    pdfDocumento.buildFileName(carro.getNomeCliente(), carro.getPlaca(), carro.getNumero(), "Ordem de servico-Segunda via");

                    pdfDocumento.openOutputFile("Tickets de entrada", true);

                    pdfDocumento.addHeader(true);

                    pdfDocumento.addDarkSeparator();

                    pdfDocumento.addParagraph("Ordem de serviço", 1, pdfDocumento.headerFont);

                    pdfDocumento.addDarkSeparator();

                    //Adicionar código QR
                    pdfDocumento.addSmallImage(fotoQrCode);

                    //Adicionar informações do serviço
                    pdfDocumento.addServiceOrderInfo(carro);

                    pdfDocumento.addDarkSeparator();

                    //Adicionar imagem das avarias
                    if (bitmapAvaria1 != null)
                    {
                        // The photo block depends only on the first damage bitmap. Slots 2 to 6
                        // are passed as they are, possibly null.
                        pdfDocumento.addParagraph("Imagens", 1, pdfDocumento.labelFont);

                        pdfDocumento.addPhotos(bitmapAvaria1, bitmapAvaria2, bitmapAvaria3, bitmapAvaria4, bitmapAvaria5, bitmapAvaria6);

                        pdfDocumento.addDarkSeparator();
                    }
                }

                // 55 is prepended to the stored phone number for WhatsAppSender.
                String celularCliente = "55" + carro.getCelularCliente();

                //Cria a mensagem
                mensagem.append("Olá, *").append(carro.getNomeCliente()).append("*! Tudo bem?\n\n")
                        .append("Atendimento ao veículo de placa ").append(carro.getPlaca()).append(" registrado com sucesso.");

                //Verificar se a previsão de entrega está preenchida para ser exibida ao cliente
                if (AppSettings.showForecast && carro.getHoraPrevisaoEntrega() != null && !carro.getHoraPrevisaoEntrega().isEmpty())
                {
                    // substring(0, 5) keeps the leading five characters, so "dd/MM/yyyy" becomes
                    // "dd/MM" and "HH:mm:ss" becomes "HH:mm". Both stored texts need at least five
                    // characters.
                    mensagem.append("\n\nPrevisão de entrega: ").append(carro.getDataPrevisaoEntrega().substring(0, 5)).append(" - ").append(carro.getHoraPrevisaoEntrega().substring(0, 5));

                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        pdfDocumento.addLabeledLine("Previsão de entrega", pdfDocumento.tableHeaderFont,
                                carro.getDataPrevisaoEntrega().substring(0, 5) + " - " + carro.getHoraPrevisaoEntrega().substring(0, 5), pdfDocumento.tableValueFont);

                        pdfDocumento.addDarkSeparator();

                        // With a forecast, the damage, defect and notes go into the PDF after the
                        // forecast line. Without one, they are added in the same order in the else
                        // branch.
                        if (carro.getAvarias() != null && !carro.getAvarias().isEmpty())
                        {
                            pdfDocumento.addParagraph("Avarias", 0, pdfDocumento.tableHeaderFont);
                            pdfDocumento.addParagraph(carro.getAvarias(), 0, pdfDocumento.tableValueFont);
                            pdfDocumento.addDarkSeparator();
                        }

                        if (carro.getDefeito() != null && !carro.getDefeito().isEmpty())
                        {
                            pdfDocumento.addParagraph("Defeito", 0, pdfDocumento.tableHeaderFont);
                            pdfDocumento.addParagraph(carro.getDefeito(), 0, pdfDocumento.tableValueFont);
                            pdfDocumento.addDarkSeparator();
                        }

                        if (carro.getObservacoes() != null && !carro.getObservacoes().isEmpty())
                        {
                            pdfDocumento.addParagraph("Observações", 0, pdfDocumento.tableHeaderFont);
                            pdfDocumento.addParagraph(carro.getObservacoes(), 0, pdfDocumento.tableValueFont);
                            pdfDocumento.addDarkSeparator();
                        }
                    }

                    //Remover os preços embutidos no texto dos serviços, se houver
                    if (carro.getServicos().contains("<<"))
                    {
                        // Embedded prices are stripped from both the message and the PDF here.
                        mensagem.append("\n\nServiço(s) solicitado(s): ").append(carro.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", ""));

                        if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                        {
                            pdfDocumento.addParagraph("Serviço(s) solicitado(s)", 0, pdfDocumento.tableHeaderFont);
                            pdfDocumento.addParagraph(carro.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", ""), 0, pdfDocumento.tableValueFont);
                        }

                    } else
                    {
                        // No period is appended here. The value line that follows starts with one
                        // and closes this sentence.
                        mensagem.append("\n\nServiço(s) solicitado(s): ").append(carro.getServicos());

                        if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                        {
                            pdfDocumento.addParagraph("Serviço(s) solicitado(s)", 0, pdfDocumento.tableHeaderFont);
                            pdfDocumento.addParagraph(carro.getServicos(), 0, pdfDocumento.tableValueFont);
                        }
                    }

                } else //Previsão de entrega não preenchida
                {
                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        if (carro.getAvarias() != null && !carro.getAvarias().isEmpty())
                        {
                            pdfDocumento.addParagraph("Avarias", 0, pdfDocumento.tableHeaderFont);
                            pdfDocumento.addParagraph(carro.getAvarias(), 0, pdfDocumento.tableValueFont);
                            pdfDocumento.addDarkSeparator();
                        }

                        if (carro.getDefeito() != null && !carro.getDefeito().isEmpty())
                        {
                            pdfDocumento.addParagraph("Defeito", 0, pdfDocumento.tableHeaderFont);
                            pdfDocumento.addParagraph(carro.getDefeito(), 0, pdfDocumento.tableValueFont);
                            pdfDocumento.addDarkSeparator();
                        }

                        if (carro.getObservacoes() != null && !carro.getObservacoes().isEmpty())
                        {
                            pdfDocumento.addParagraph("Observações", 0, pdfDocumento.tableHeaderFont);
                            pdfDocumento.addParagraph(carro.getObservacoes(), 0, pdfDocumento.tableValueFont);
                            pdfDocumento.addDarkSeparator();
                        }
                    }

                    //Remover os preços embutidos no texto dos serviços, se houver
                    if (carro.getServicos().contains("<<"))
                    {
                        // Same stripping as the forecast branch, so both branches show service
                        // names only.
                        mensagem.append("\n\nServiço(s) solicitado(s): ").append(carro.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", ""));

                        if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                        {
                            pdfDocumento.addParagraph("Serviço(s) solicitado(s)", 0, pdfDocumento.tableHeaderFont);
                            pdfDocumento.addParagraph(carro.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", ""), 0, pdfDocumento.tableValueFont);
                        }

                    } else
                    {
                        mensagem.append("\n\nServiço(s) solicitado(s): ").append(carro.getServicos());

                        if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                        {
                            pdfDocumento.addParagraph("Serviço(s) solicitado(s)", 0, pdfDocumento.tableHeaderFont);
                            pdfDocumento.addParagraph(carro.getServicos(), 0, pdfDocumento.tableValueFont);
                        }
                    }

                    // This separator closes the services paragraph. In the forecast branch that
                    // paragraph is left without one.
                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        pdfDocumento.addDarkSeparator();
                    }
                }

                //Adicionar o valor referente aos serviços
                mensagem.append(".\nValor em serviços: R$ ").append(String.format(brasileiro, "%.2f", carro.getValorEmServicos()));

                // The services value is always printed, even when zero.
                if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                {
                    pdfDocumento.addLabeledLine("Valor em serviço(s)", pdfDocumento.tableHeaderFont,
                            "R$ " + String.format(brasileiro, "%.2f", carro.getValorEmServicos()), pdfDocumento.tableValueFont);

                    pdfDocumento.addDarkSeparator();
                }

                //Adicionar produtos registrados para o carro atual (nome e preço)
                if (carro.getProdutosSelecionados() != null && !carro.getProdutosSelecionados().isEmpty())
                {
                    // Products are listed only when a selection exists.
                    mensagem.append("\n\nProduto(s) solicitado(s): ").append(carro.getProdutosSelecionados()).append(".");
                    mensagem.append("\nValor em produtos: R$ ").append(String.format(brasileiro, "%.2f", carro.getValorEmProdutos()));

                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        pdfDocumento.addParagraph("Produto(s) solicitado(s)", 0, pdfDocumento.tableHeaderFont);
                        pdfDocumento.addParagraph(carro.getProdutosSelecionados(), 0, pdfDocumento.tableValueFont);
                        pdfDocumento.addDarkSeparator();

                        pdfDocumento.addLabeledLine("Valor em produto(s)", pdfDocumento.tableHeaderFont,
                                "R$ " + String.format(brasileiro, "%.2f", carro.getValorEmProdutos()), pdfDocumento.tableValueFont);
                        pdfDocumento.addDarkSeparator();
                    }
                }

                //Adicionar os quilômetros percorridos, caso o recurso esteja ativo e o valor seja válido
                if (AppSettings.kmPercorridosAtivo && (carro.getValorKmPercorridos() > 0.00 || carro.getKmPercorridos() > 0))
                {
                    // Distance lines follow the same rule as in the scheduled branch.
                    mensagem.append("\n\nKm percorridos: ").append(carro.getKmPercorridos());
                    mensagem.append("\nValor km percorridos: R$ ").append(String.format(brasileiro, "%.2f", carro.getValorKmPercorridos()));

                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        pdfDocumento.addLabeledLine("Quilômetros percorridos", pdfDocumento.labelFont, "" + carro.getKmPercorridos(), pdfDocumento.valueFont);

                        pdfDocumento.addLabeledLine("Valor quilômetros percorridos", pdfDocumento.tableHeaderFont,
                                "R$ " + String.format(brasileiro, "%.2f", carro.getValorKmPercorridos()), pdfDocumento.valueFont);

                        pdfDocumento.addDarkSeparator();
                    }
                }

                //Exibir horas trabalhadas se esta opção estiver ativa
                if (AppSettings.horasTrabalhadasAtivo && (carro.getValorHorasTrabalhadas() > 0.00 || carro.getHorasTrabalhadas() > 0))
                {
                    // Hour lines follow the same rule as in the scheduled branch.
                    mensagem.append("\n\nHoras trabalhadas: ").append(carro.getHorasTrabalhadas());
                    mensagem.append("\nValor hs trabalhadas: R$ ").append(String.format(brasileiro, "%.2f", carro.getValorHorasTrabalhadas()));

                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        pdfDocumento.addLabeledLine("Horas trabalhadas", pdfDocumento.labelFont, "" + carro.getHorasTrabalhadas(), pdfDocumento.valueFont);

                        pdfDocumento.addLabeledLine("Valor horas trabalhadas", pdfDocumento.tableHeaderFont,
                                "R$ " + String.format(brasileiro, "%.2f", carro.getValorHorasTrabalhadas()), pdfDocumento.valueFont);

                        pdfDocumento.addDarkSeparator();
                    }
                }

                //Exibir valor total se houver valores além dos serviços
                if (carro.getValorEmProdutos() > 0.00 || carro.getValorKmPercorridos() > 0.00 || carro.getValorHorasTrabalhadas() > 0.00)
                {
                    // Example: services 100, distance charge 50 and hours 0 give "R$ 150,00". With
                    // nothing besides services, no total line is added.
                    mensagem.append("\n\nTotal: R$ ").append(String.format(brasileiro, "%.2f", (carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas())));
                }

                if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                {
                    pdfDocumento.addLabeledLine("Total", pdfDocumento.totalFont,
                            "R$ " + String.format(brasileiro, "%.2f", (carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas())), pdfDocumento.tableValueFont);

                    pdfDocumento.addDarkSeparator();
                }

                //Adicionar modelo do veículo e código do serviço
                if (AppSettings.showModel && carro.getModelo() != null && !carro.getModelo().isEmpty())
                {
                    // The code identifies the order in the message. The model is prefixed only
                    // when enabled.
                    mensagem.append("\n\nModelo: ").append(carro.getModelo());
                    mensagem.append("\nCódigo: ").append(carro.getNumero());

                } else
                {
                    mensagem.append("\n\nCódigo: ").append(carro.getNumero());
                }

                //Adicionar prisma, se necessário
                if (AppSettings.showPrisma && (carro.getPrisma() != null && !carro.getPrisma().isEmpty()))
                {
                    // The prisma appears only when enabled and recorded.
                    mensagem.append("\nPrisma: ").append(carro.getPrisma());
                }

                //Adicionar fotos de avarias registradas, se necessário
                if (AppSettings.printDamagePhotos && (carro.getFotosAvarias() != null && !carro.getFotosAvarias().isEmpty()))
                {
                    // The count of photos taken comes from the slot marker list.
                    int maiorDigitoAvaria = AppUtils.getHighestDigit(carro.getFotosAvarias());

                    if (maiorDigitoAvaria > 0)
                    {
                        mensagem.append("\nFoto(s) registrada(s): ").append("" + maiorDigitoAvaria);
                    }
                }

                //Adicionar ano de fabricação/de modelo, se necessário
                if (AppSettings.showManufactureYear && (carro.getAnoFabricacaoModelo() != null && !carro.getAnoFabricacaoModelo().isEmpty()))
                {
                    // The year appears only when enabled and non-empty.
                    mensagem.append("\nAno fabricação/Ano modelo: ").append(carro.getAnoFabricacaoModelo());
                }

                //Adicionar quilometragem, se necessário
                if (AppSettings.showMileage && (carro.getQuilometragem() != null && !carro.getQuilometragem().isEmpty()))
                {
                    // The mileage appears only when enabled and non-empty.
                    mensagem.append("\nQuilometragem: ").append(carro.getQuilometragem());
                }

                //Adicionar avarias registradas se houver
                if (carro.getAvarias() != null && !carro.getAvarias().isEmpty())
                {
                    // The last three optional lines add damage, defect and notes, each only when
                    // present.
                    mensagem.append("\nAvaria(s): ").append(carro.getAvarias());
                }

                //Adicionar defeito se houver
                if (carro.getDefeito() != null && !carro.getDefeito().isEmpty())
                {
                    mensagem.append("\nDefeito: ").append(carro.getDefeito());
                }

                //Adicionar observações se houver
                if (carro.getObservacoes() != null && !carro.getObservacoes().isEmpty())
                {
                    mensagem.append("\nObservações: ").append(carro.getObservacoes());
                }

                //Verificar se o recurso de promoções está habilitado para informar o cliente
                if (PromotionConfig.ativa)
                {
                    // The client's visit count is compared with the promotion threshold, which
                    // decides which reward message is added.
                    int acessos = carro.getNumeroAcessos();

                    mensagem.append("\n\n  *>> Promoção <<*  ");

                    // With minAccesses 5 and reward "X", this reads "A cada *5* serviço(s) do
                    // tipo: …, você ganha *01* X!".
                    String textoPromocao = "\nA cada *" + PromotionConfig.minAccesses + "* serviço(s) do tipo: "
                            + PromotionConfig.tipoServico + ", você ganha *01* "
                            + PromotionConfig.PROMOTION_REWARD + "!";

                    mensagem.append(textoPromocao);

                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        pdfDocumento.addParagraph("Promoção", 1, pdfDocumento.headerFont);
                        // The asterisks that make text bold in WhatsApp are removed for the PDF.
                        pdfDocumento.addParagraph(textoPromocao.replaceAll("\\*", ""), 0, pdfDocumento.tableValueFont);
                    }

                    // At or below the threshold, the count is shown. Only an exact hit adds a
                    // reward line.
                    if (acessos <= PromotionConfig.minAccesses)
                    {
                        mensagem.append("\nNúmero de serviços: ").append(acessos);

                        if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                        {
                            pdfDocumento.addParagraph("Número de serviços: " + acessos, 0, pdfDocumento.tableHeaderFont);
                        }

                        //Verificar se o número de acessos alcançou o necessário para a cortesia
                        if (acessos == PromotionConfig.minAccesses)
                        {
                            // With minAccesses 5 and acessos 5, a current order containing the
                            // promoted service type says the next reward is free. Otherwise the
                            // client is told a free reward is already due.
                            if (carro.getServicos().contains(PromotionConfig.tipoServico))
                            {
                                mensagem.append("\n** Parabéns! Próximo(a) ").append(PromotionConfig.PROMOTION_REWARD).append(" será por nossa conta! **");

                                if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                                {
                                    pdfDocumento.addParagraph("Parabéns! Próximo(a) " + PromotionConfig.PROMOTION_REWARD + " será por nossa conta!", 1, pdfDocumento.tableHeaderFont);
                                }

                            } else
                            {
                                mensagem.append("\n** Você tem direito a 01 ").append(PromotionConfig.PROMOTION_REWARD).append(" de graça. **");

                                if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                                {
                                    pdfDocumento.addParagraph("Você tem direito a 01 " + PromotionConfig.PROMOTION_REWARD + "  de graça.", 1, pdfDocumento.tableHeaderFont);
                                }
                            }
                        }

                    } else
                    {
                        // Past the threshold, for example acessos 6 with minAccesses 5, the count
                        // is shown along with one of two reward lines.
                        mensagem.append("\nNúmero de serviços: ").append(acessos);

                        if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                        {
                            pdfDocumento.addParagraph("Número de serviços: " + acessos, 0, pdfDocumento.tableHeaderFont);
                        }

                        // An order that already contains the reward item says this one is on the
                        // house. Otherwise it says a free one is due.
                        if (carro.getServicos().contains(PromotionConfig.PROMOTION_REWARD))
                        {
                            mensagem.append("\n** Desta vez o(a) ").append(PromotionConfig.PROMOTION_REWARD).append(" é por nossa conta! **");

                            if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                            {
                                pdfDocumento.addParagraph("Desta vez o(a) " + PromotionConfig.PROMOTION_REWARD + " é por nossa conta!", 1, pdfDocumento.tableHeaderFont);
                            }

                        } else
                        {
                            mensagem.append("\n** Você tem direito a 01 ").append(PromotionConfig.PROMOTION_REWARD).append(" de graça. **");

                            if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                            {
                                pdfDocumento.addParagraph("Você tem direito a 01 " + PromotionConfig.PROMOTION_REWARD + " de graça.", 1, pdfDocumento.tableHeaderFont);
                            }
                        }
                    }

                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        pdfDocumento.addDarkSeparator();
                    }
                }

                //Adicionar rodapé, se necessário
                String rodape = AppSettings.rodape;

                if (rodape != null && !rodape.isEmpty())
                {
                    // The footer is added to the message, and to the PDF when enabled.
                    mensagem.append("\n\n").append(AppSettings.rodape);

                    if (AppSettings.gerarPdf) //Relatório em PDF habilitado
                    {
                        pdfDocumento.addParagraph(AppSettings.rodape, 0, pdfDocumento.smallFont);
                        pdfDocumento.addDarkSeparator();
                    }
                }

                //Adicionar assinatura
                mensagem.append("\n\nObrigado!\n*");

                // A null establishment name leaves the signature without a name.
                String assinatura = AppSettings.establishmentName;

                if (assinatura != null)
                {
                    mensagem.append(assinatura).append("*");
                }

                //Verifica se o recurso de WhatsApp está ativo
                if (podeEnviarWhatsapp && AppSettings.whatsappHabilitado && !compartilhar)
                {
                    // In this branch, sending needs the field flag, WhatsApp enabled and
                    // `compartilhar` false. The scheduled-state checks do not apply.
                    podeEnviarWhatsApp = WhatsAppSender.send(celularCliente, mensagem.toString(), this);

                    if (podeEnviarWhatsApp)
                    {
                        Toast.makeText(this, "Preparando WhatsApp para envio da mensagem...", Toast.LENGTH_SHORT).show();
                        // These toasts remind the user that the QR image must be attached by hand
                        // from the gallery.
                        Toast.makeText(this, "Lembre-se de adicionar a imagem com o código QR à mensagem", Toast.LENGTH_LONG).show();
                        Toast.makeText(this, "Na galeria, sempre selecione a primeira imagem com código QR", Toast.LENGTH_LONG).show();

                    } else
                    {
                        Toast.makeText(this, "Problema ao enviar mensagem", Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    // Without a send, the result stays false.
                    podeEnviarWhatsApp = false;
                }
            }

            //Fechar documento e exibir o PDF
            if (AppSettings.gerarPdf)
            {
                //Fechar documento
                pdfDocumento.closeDocument(true);

                // With no printer and no explicit share request, the finished PDF is shared
                // automatically.
                if (!AppSettings.printerEnabled && !compartilhar)
                {
                    pdfDocumento.sharePdf();
                }

                // A share request opens the built PDF in the viewer instead, by file path.
                if (compartilhar)
                {
                    //Abrir o arquivo
                    Intent itViewPdf = new Intent(this, PdfViewerActivity.class);
                    itViewPdf.putExtra("file", pdfDocumento.getFilePath());
                    startActivity(itViewPdf);
                    // Returns early after starting the viewer. `podeEnviarWhatsApp` is false here,
                    // since `compartilhar` blocks sending.
                    return podeEnviarWhatsApp;
                }
            }

            // Without PDF, this is the WhatsApp result alone.
            return podeEnviarWhatsApp;

        } catch (DocumentException | IOException ex)
        {
            // Any PDF or IO failure from any step above lands here.
            ex.printStackTrace();
            if (AppSettings.gerarPdf && pdfDocumento != null)
            {
                // Only a builder that was created, meaning PDF enabled, is closed after the error.
                pdfDocumento.closeAfterError();
            }
            Toast.makeText(this, "Problema ao gerar o comprovante", Toast.LENGTH_SHORT).show();
            // Returns whatever was recorded before the failure, usually false since sending comes
            // last.
            return podeEnviarWhatsApp;
        }
    }

    /**
     * Scales a large capture down by an integer divisor chosen from the SDK level and the device
     * string.
     */
    public final Bitmap reduzirImagem(Bitmap imagem)
    {
        int reducaoPorcentagem;

        // Up to SDK 25 the divisor is 8, or 12 on devices whose string contains "moto". From SDK
        // 26 it is 4.
        if (Build.VERSION.SDK_INT <= 25) //Até o Android v7
        {
            if (!modeloDispositivo.contains("moto"))
            {
                reducaoPorcentagem = 8;
            } else
            {
                reducaoPorcentagem = 12;
            }

        } else //A partir do Android v8
        {
            //Reduzir a resolução para ¼ do tamanho original
            reducaoPorcentagem = 4;
        }

        // Integer division truncates each side. 4000x3000 becomes 1000x750 with divisor 4 and
        // 500x375 with divisor 8. `true` enables filtering while scaling.
        imagem = Bitmap.createScaledBitmap(imagem, imagem.getWidth() / reducaoPorcentagem, imagem.getHeight() / reducaoPorcentagem, true);
        return imagem;
    }

    public final void irParaPagamento()
    {
        // The stay duration is copied as currently displayed. It is empty for a vehicle whose
        // timer never ran.
        carro.setPermanencia(tvDuracaoPermanencia.getText().toString()); //Passar o tempo de permanência para a tela de pagamento

        // The exit time that goes to payment is `dataSaida` formatted as "dd/MM/yyyy - HH:mm:ss".
        carro.setDataSaida(DateUtils.format("dd/MM/yyyy - HH:mm:ss", dataSaida));

        // The total is recomputed from its four parts, so payment never sees a stale value.
        carro.setValorTotal(carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas());

        Intent intent = new Intent(this, PagamentoActivity.class);
        // The whole `carro` travels as the "carroRegistro" extra, the same key this screen reads.
        intent.putExtra("carroRegistro", carro);
        // "gratuito" is sent explicitly as a null Serializable.
        intent.putExtra("gratuito", (Serializable) null);
        startActivity(intent);
        // This screen is finished, so going back from payment does not return here.
        finish();
    }

    /**
     * Rotates `source` according to the EXIF orientation of the file at `caminhoFoto`. The bitmap
     * must therefore come from that same file.
     */
    public final Bitmap corrigirRotacao(Bitmap source)
    {
        ExifInterface ei;

        try
        {
            ei = new ExifInterface(caminhoFoto);

        } catch (IOException ex)
        {
            ex.printStackTrace();
            ei = null;
        }

        // A file without an orientation tag reads as ORIENTATION_UNDEFINED and gets no rotation.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);

        Matrix matrix = new Matrix();

        // Only 90 and 180 degree tags are applied. 270 degrees and mirrored orientations leave the
        // image as it is.
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            default:
        }

        // Builds a new full-size bitmap with the rotation matrix. `true` filters while rotating.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    //Tratar os resultados das telas chamadas
    @Override
    public final void onActivityResult(int id, int res, Intent it)
    {
        // Dispatches by request code. 111 is services, 400 products, 200 the vehicle photo, 401 to
        // 406 damage slots and 300 the crop result.
        super.onActivityResult(id, res, it);

        //Serviços selecionados
        if (id == 111)
        {
            // -1 is Activity.RESULT_OK. A cancelled service selection leaves everything unchanged.
            if (res == -1)
            {
                // Price and cost come back for every size. Only the one matching the vehicle's
                // size is kept below.
                String servicosSelecionados = it.getStringExtra("servicosSelecionados");
                double valorPequeno = it.getDoubleExtra("valorPequeno", 0.00);
                double valorIntermediario = it.getDoubleExtra("valorIntermediario", 0.00);
                double valorGrande = it.getDoubleExtra("valorGrande", 0.00);
                double valorMoto = it.getDoubleExtra("valorMoto", 0.00);
                double valorPickup = it.getDoubleExtra("valorPickup", 0.00);

                double custoPequeno = it.getDoubleExtra("custoPequeno", 0.00);
                double custoIntermediario = it.getDoubleExtra("custoIntermediario", 0.00);
                double custoGrande = it.getDoubleExtra("custoGrande", 0.00);
                double custoMoto = it.getDoubleExtra("custoMoto", 0.00);
                double custoPickup = it.getDoubleExtra("custoPickup", 0.00);

                //Somente atualizar o registro se houver alteração nos serviços
                if (!servicosSelecionados.equals(carro.getServicos()))
                {
                    // Reached only when the returned list differs from the stored one, so
                    // re-confirming an unchanged list writes nothing.
                    carro.setServicos(servicosSelecionados);

                    // Sizes are matched by exact text, with "Intermediario" unaccented. An unknown
                    // size keeps the old price and cost.
                    if (carro.getTamanho().equals("Pequeno"))
                    {
                        carro.setValorEmServicos(valorPequeno);
                        carro.setCustoEmServicos(custoPequeno);

                    } else if (carro.getTamanho().equals("Intermediario"))
                    {
                        carro.setValorEmServicos(valorIntermediario);
                        carro.setCustoEmServicos(custoIntermediario);

                    } else if (carro.getTamanho().equals("Grande"))
                    {
                        carro.setValorEmServicos(valorGrande);
                        carro.setCustoEmServicos(custoGrande);

                    } else if (carro.getTamanho().equals("Moto"))
                    {
                        carro.setValorEmServicos(valorMoto);
                        carro.setCustoEmServicos(custoMoto);

                    } else if (carro.getTamanho().equals("Pickup"))
                    {
                        carro.setValorEmServicos(valorPickup);
                        carro.setCustoEmServicos(custoPickup);
                    }

                    //Atualização do valor total do serviço
                    carro.setValorTotal(carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas());

                    //Atualizar o registro no banco de dados
                    DatabaseReference db = AppSettings.getDatabase().child(DatabasePaths.establishmentId);

                    // Services, price and cost are written as three children of patio/<placa>. The
                    // total stays in memory only and is recomputed at payment.
                    db.child("patio").child(carro.getPlaca())
                            .child("servicos")
                            .setValue(carro.getServicos());

                    db.child("patio").child(carro.getPlaca())
                            .child("valorEmServicos")
                            .setValue(carro.getValorEmServicos());

                    db.child("patio").child(carro.getPlaca())
                            .child("custoEmServicos")
                            .setValue(carro.getCustoEmServicos());

                    // An empty selection shows "Sem serviço" instead of a blank line.
                    if (servicosSelecionados.equals(""))
                    {
                        tvServicos.setText("Sem serviço");

                    } else if (carro.getServicos().contains("<<"))
                    {
                        tvServicos.setText(carro.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
                    } else
                    {
                        tvServicos.setText(carro.getServicos());
                    }

                    // The total label is recomputed from the four parts.
                    tvTotal.setText("R$ " + String.format(localeBrasil, "%.2f", carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas()));
                }
            }

            //Produtos selecionados
        } else if (id == 400 && res == -1)
        {
            if (res == -1)
            {
                // Takes the product selection returned under code 400. The product views exist
                // only when the product section was added.
                produtosSelecionados = it.getStringExtra("produtosSelecionados");
                valorEmProdutos = it.getDoubleExtra("valorEmProdutos", 0.00);
                custoEmProdutos = it.getDoubleExtra("custoEmProdutos", 0.00);

                // `carro` and the local fields are updated together, so labels and receipts agree.
                carro.setProdutosSelecionados(produtosSelecionados);
                carro.setValorEmProdutos(valorEmProdutos);
                carro.setCustoEmProdutos(custoEmProdutos);

                //Atualização do valor total do serviço
                carro.setValorTotal(carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas());

                //Atualizar o registro no banco de dados
                bancoDados.referencia.child("patio").child(carro.getPlaca()).child("produtosSelecionados").setValue(carro.getProdutosSelecionados());
                // Products, price and cost are written as three children of patio/<placa>.
                bancoDados.referencia.child("patio").child(carro.getPlaca()).child("valorEmProdutos").setValue(carro.getValorEmProdutos());
                bancoDados.referencia.child("patio").child(carro.getPlaca()).child("custoEmProdutos").setValue(carro.getCustoEmProdutos());

                // An empty selection shows a fixed text and a zero value.
                if (produtosSelecionados.equals(""))
                {
                    tvProdutosSelecionados.setText("Nenhum produto selecionado");
                    tvValorProdutos.setText("0,00");

                } else
                {
                    tvProdutosSelecionados.setText(produtosSelecionados);
                    tvValorProdutos.setText(String.format(localeBrasil, "%.2f", valorEmProdutos));
                }

                tvTotal.setText("R$ " + String.format(localeBrasil, "%.2f", carro.getValorEmServicos() + carro.getValorEmProdutos() + carro.getValorKmPercorridos() + carro.getValorHorasTrabalhadas()));
            }

            //Foto do veículo
        } else if (id == 200 && res == -1)
        {
            // Decodes the full-size capture the camera wrote to `caminhoFoto`. A null result,
            // meaning an unreadable file, skips everything below.
            fotoSaida = BitmapFactory.decodeFile(caminhoFoto);

            if (fotoSaida != null)
            {
                // Reduced when either side reaches 2000 px. 4000x3000 is reduced, while 1920x1080
                // is kept as-is.
                if (fotoSaida.getWidth() >= 2000 || fotoSaida.getHeight() >= 2000)
                {
                    fotoSaida = reduzirImagem(fotoSaida);
                }

                // EXIF rotation is skipped on devices whose string contains "moto".
                if (!modeloDispositivo.contains("moto"))
                {
                    fotoSaida = corrigirRotacao(fotoSaida);
                }

                // The raw capture is shown right away as a preview until the cropped version
                // returns.
                ivFotoCarro.setImageBitmap(fotoSaida);

                try
                {
                    Intent itCortarImagem = new Intent(this, CortarImagemActivity.class);
                    itCortarImagem.putExtra("file", caminhoFoto);
                    // No "fotoAvaria" extra is sent here, so the crop result comes back with a
                    // null slot and is treated as the vehicle photo.
                    startActivityForResult(itCortarImagem, 300);

                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

        } else
        {
            // Holds the slot word, "um" to "seis", sent to the crop screen for damage captures.
            String fotoAvaria = null;

            //Imagem cortada: foto de avaria ou foto de entrada do carro
            if (id == 300)
            {
                if (res == -1)
                {
                    try
                    {
                        // The crop screen returns the image bytes and, for damage photos, the slot
                        // word.
                        Bundle bundle = it.getExtras();

                        String avaria = bundle.getString("fotoAvaria");
                        byte[] bytes = bundle.getByteArray("fotoCortada");
                        // The cropped bytes are kept in the field and uploaded exactly as
                        // received.
                        bytesFotoCortada = bytes;

                        // A null bitmap, meaning undecodable bytes, skips every branch without any
                        // message.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                        if (bitmap != null)
                        {
                            // A null slot word means the vehicle photo. The fotoEntrada flag is
                            // stored as true and the photo is uploaded.
                            if (avaria == null)
                            {
                                //Alterar status da existência da foto do carro no banco de dados para "true"
                                DatabaseReference db = AppSettings.getDatabase().child(DatabasePaths.establishmentId);
                                String placa = carro.getPlaca();

                                db.child("patio").child(placa)
                                        .child("/fotoEntrada")
                                        .setValue(Boolean.TRUE);

                                //Foi obtida a foto de entrada do carro
                                carro.setFotoEntrada(true);
                                fotoSaida = bitmap;

                                ivFotoCarro.setImageBitmap(bitmap);

                                // Uploaded under "<numero>-<placa>", where the next visit loads it
                                // from.
                                enviarFotoEntrada(carro.getNumero(), carro.getPlaca(), bytesFotoCortada);

                            } else if (avaria.equals("um"))
                            {
                                // Each slot word maps to its number. The bitmap is shown and kept
                                // for the PDF, uploaded as "<numero>-<placa>n", and "n;" is added
                                // to the slot list.
                                fotoAvaria1.setImageBitmap(bitmap);
                                bitmapAvaria1 = bitmap;
                                enviarFotoAvaria(carro.getNumero(), carro.getPlaca(), 1, bytesFotoCortada);

                                // The marker is appended each time, so retaking slot 1 turns "1;"
                                // into "1;1;". The contains checks in `onCreate` still match it.
                                carro.setFotosAvarias(carro.getFotosAvarias().concat("1;"));
                                // The updated slot list is saved through the repository.
                                bancoDados.atualizarFotosAvarias(carro.getPlaca(), carro.getFotosAvarias());

                            } else if (avaria.equals("dois"))
                            {
                                fotoAvaria2.setImageBitmap(bitmap);
                                bitmapAvaria2 = bitmap;
                                enviarFotoAvaria(carro.getNumero(), carro.getPlaca(), 2, bytesFotoCortada);

                                carro.setFotosAvarias(carro.getFotosAvarias().concat("2;"));
                                bancoDados.atualizarFotosAvarias(carro.getPlaca(), carro.getFotosAvarias());

                            } else if (avaria.equals("três"))
                            {
                                fotoAvaria3.setImageBitmap(bitmap);
                                bitmapAvaria3 = bitmap;
                                enviarFotoAvaria(carro.getNumero(), carro.getPlaca(), 3, bytesFotoCortada);

                                carro.setFotosAvarias(carro.getFotosAvarias().concat("3;"));
                                bancoDados.atualizarFotosAvarias(carro.getPlaca(), carro.getFotosAvarias());

                            } else if (avaria.equals("quatro"))
                            {
                                fotoAvaria4.setImageBitmap(bitmap);
                                bitmapAvaria4 = bitmap;
                                enviarFotoAvaria(carro.getNumero(), carro.getPlaca(), 4, bytesFotoCortada);

                                carro.setFotosAvarias(carro.getFotosAvarias().concat("4;"));
                                bancoDados.atualizarFotosAvarias(carro.getPlaca(), carro.getFotosAvarias());

                            } else if (avaria.equals("cinco"))
                            {
                                fotoAvaria5.setImageBitmap(bitmap);
                                bitmapAvaria5 = bitmap;
                                enviarFotoAvaria(carro.getNumero(), carro.getPlaca(), 5, bytesFotoCortada);

                                carro.setFotosAvarias(carro.getFotosAvarias().concat("5;"));
                                bancoDados.atualizarFotosAvarias(carro.getPlaca(), carro.getFotosAvarias());

                            } else if (avaria.equals("seis"))
                            {
                                fotoAvaria6.setImageBitmap(bitmap);
                                bitmapAvaria6 = bitmap;
                                enviarFotoAvaria(carro.getNumero(), carro.getPlaca(), 6, bytesFotoCortada);

                                carro.setFotosAvarias(carro.getFotosAvarias().concat("6;"));
                                bancoDados.atualizarFotosAvarias(carro.getPlaca(), carro.getFotosAvarias());
                            }
                        }

                    } catch (Exception ex)
                    {
                        // Any failure clears the cropped data and resets the vehicle photo view,
                        // whichever slot was being processed.
                        fotoSaida = null;
                        bytesFotoCortada = null;

                        ivFotoCarro.setImageResource(R.drawable.sem_foto_fundo_branco);
                        Toast.makeText(this, "Problema ao tirar foto", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if ((id == 401 || id == 402 || id == 403 || id == 404 || id == 405 || id == 406) && res == -1)
            {
                //Decodificar o caminho da imagem para um objeto Bitmap
                Bitmap imagem = BitmapFactory.decodeFile(caminhoFoto);

                // An unreadable capture file ends handling with no message.
                if (imagem != null)
                {
                    // Damage captures get the same 2000 px reduction and rotation rule as the
                    // vehicle photo.
                    if (imagem.getWidth() >= 2000 || imagem.getHeight() >= 2000)
                    {
                        imagem = reduzirImagem(imagem);
                    }

                    if (!modeloDispositivo.contains("moto"))
                    {
                        imagem = corrigirRotacao(imagem);
                    }

                    // Maps 401 to 406 onto the six thumbnails and the slot words that travel
                    // through the crop screen back to the code-300 branch.
                    if (id == 401)
                    {
                        //1ª avaria
                        fotoAvaria1.setImageBitmap(imagem);
                        fotoAvaria = "um";
                    } else if (id == 402)
                    {
                        //2ª avaria
                        fotoAvaria2.setImageBitmap(imagem);
                        fotoAvaria = "dois";
                    } else if (id == 403)
                    {
                        //3ª avaria
                        fotoAvaria3.setImageBitmap(imagem);
                        fotoAvaria = "três";
                    } else if (id == 404)
                    {
                        //4ª avaria
                        fotoAvaria4.setImageBitmap(imagem);
                        fotoAvaria = "quatro";
                    } else if (id == 405)
                    {
                        //5ª avaria
                        fotoAvaria5.setImageBitmap(imagem);
                        fotoAvaria = "cinco";
                    } else if (id == 406)
                    {
                        //6ª avaria
                        fotoAvaria6.setImageBitmap(imagem);
                        fotoAvaria = "seis";
                    }

                    try
                    {
                        Intent itCortarImagem = new Intent(this, CortarImagemActivity.class);
                        itCortarImagem.putExtra("file", caminhoFoto);
                        itCortarImagem.putExtra("fotoAvaria", fotoAvaria);
                        // The slot word rides along so the crop result knows which slot it belongs
                        // to.
                        startActivityForResult(itCortarImagem, 300);

                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    //Menu
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the menu item with id 1, added in `onPrepareOptionsMenu`, is handled. Any other id
        // returns false.
        super.onOptionsItemSelected(item);

        if (item.getItemId() != 1)
        {
            return false;
        }

        // The client-data section is inflated only on the first selection. Later selections return
        // true without adding another copy.
        if (layoutDadosCliente == null)
        {
            //Criar instância do LayoutInflater
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutDadosCliente = layoutInflater.inflate(R.layout.layout_atualizar_dados_cliente, null);
            // Added above the container's last child, like the other sections.
            layoutPrincipal.addView(layoutDadosCliente, layoutPrincipal.getChildCount() - 1);

            campoNomeClienteEdicao = (EditText) findViewById(R.id.et_editar_nome_cliente);
            campoCelularClienteEdicao = (EditText) findViewById(R.id.et_editar_celular_cliente);
            botaoAtualizarCliente = (Button) findViewById(R.id.bt_atualizar_dados_cliente_saida);

            //Definir máscara no campo celular
            SimpleMaskFormatter simpleMaskFormatter = new SimpleMaskFormatter("(NN) NNNNN-NNNN");
            // The mask fills typed digits into "(NN) NNNNN-NNNN", with each N standing for one
            // digit.
            campoCelularClienteEdicao.addTextChangedListener(new MaskTextWatcher(campoCelularClienteEdicao, simpleMaskFormatter));

            // Prefilled from the stored name and phone so the user edits the current values.
            campoNomeClienteEdicao.setText(carro.getNomeCliente());
            campoCelularClienteEdicao.setText(carro.getCelularCliente());

            // Focus goes to the name field so the keyboard opens there.
            campoNomeClienteEdicao.requestFocus();

            //Botão para salvar os dados do cliente
            botaoAtualizarCliente.setOnClickListener(new SaidaSalvarClienteListener(this));
        }

        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        // Cleared first because this runs each time the menu is prepared. Otherwise the item would
        // be added again every time.
        menu.clear();
        // Group 0, id 1 and order 0. Id 1 is the value `onOptionsItemSelected` checks.
        menu.add(0, 1, 0, "Atualizar dados do cliente");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onStop()
    {
        // Called first, as the platform requires, before the listener cleanup.
        super.onStop();

        //Parar de escutar a lista de prismas
        if (AppSettings.showPrisma)
        {
            // The listener exists only when no prisma was recorded at creation. The null check
            // covers the other case.
            SaidaPlacasLoadCallback listener = listenerPrismas;

            if (listener != null)
            {
                // Detaches the live prisma listener so the database no longer calls back into this
                // screen.
                referenciaPrismas.removeEventListener(listener);
            }
        }
    }

    //Recurso de imagem correspondente à cor do veículo
    public final int corParaRecurso(String cor)
    {
        // A switch on a null String throws, so callers pass only non-null names. The names match
        // the catalog entries, and "Sem cor" and unknown names return 0.
        switch (cor)
        {
            case "Vermelho":
                return R.drawable.vermelho;
            case "Azul":
                return R.drawable.azul;
            case "Rosa":
                return R.drawable.rosa;
            case "Cinza":
                return R.drawable.cinza;
            case "Preto":
                return R.drawable.preto;
            case "Verde":
                return R.drawable.verde;
            case "Amarelo":
                return R.drawable.amarelo;
            case "Laranja":
                return R.drawable.laranja;
            case "Cinza escuro":
                return R.drawable.cinza_escuro;
            case "Branco":
                return R.drawable.branco;
            default:
                return 0;
        }
    }
}
