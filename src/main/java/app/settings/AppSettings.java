package app.settings;

import android.graphics.Bitmap;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.model.Settings;

/**
 * The workshop's settings as the whole app reads them, plus the Firebase entry points.
 *
 * <p>The flags and texts carry the names of {@link Settings} and are copied from the workshop's
 * "configuracoes" node by ActivityPrincipalConfigLoader each time that node changes. Until then
 * every flag is off, and the few texts the loader gives a default start with that default.
 */
public final class AppSettings {

    private AppSettings() {
    }

    // --- Firebase entry points ------------------------------------------------------------------

    /** The root of the Realtime Database tree. */
    public static DatabaseReference getDatabase() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** The root of Firebase Storage. */
    public static StorageReference getStorage() {
        return FirebaseStorage.getInstance().getReference();
    }

    /** The sign-in service. */
    public static FirebaseAuth obterAutenticacao() {
        return FirebaseAuth.getInstance();
    }

    // --- Workshop identity (receipt, PDF and message headers) -----------------------------------

    public static String establishmentName;
    public static boolean showHeaderText;
    public static String headerText;
    public static boolean showCnpj;
    public static String cnpj;
    public static boolean showCustomField;
    public static String customFieldValue;
    /** Settings.TIPO_TELEFONE or Settings.TIPO_TELEFONE_WHATSAPP: the label put before the phone. */
    public static String customFieldName;

    // --- Brand and logo -------------------------------------------------------------------------

    /** Settings.IMPRIMIR_NOME, IMPRIMIR_LOGOTIPO or IMPRIMIR_NOME_LOGOTIPO. */
    public static String logoMode = Settings.IMPRIMIR_NOME;
    /** "SIM" once a logo was uploaded, "NAO" when it could not be loaded, null when never set. */
    public static String flagLogotipo;
    /** The logo image loaded from storage, null until it is loaded. */
    public static Bitmap logo;

    // --- Entry receipt texts --------------------------------------------------------------------

    public static String rodape = "";
    public static String msgDoisReciboEntrada = "";

    // --- Printing -------------------------------------------------------------------------------

    /** A Bluetooth printer is set up on this device (saved as IMPRESSORA_CONFIGURADA). */
    public static boolean printerEnabled;
    public static boolean secondCopyEnabled;
    public static boolean showClientName;
    public static boolean mostrarCpfCnpj;
    public static boolean printPhotos;
    public static boolean imprimirAssinatura;

    // --- PDF and WhatsApp -----------------------------------------------------------------------

    public static boolean gerarPdf;
    public static boolean whatsappHabilitado;

    // --- Service order fields -------------------------------------------------------------------

    public static boolean showModel;
    public static boolean exibirTempoServico;
    public static boolean showServiceEmployee;
    public static boolean usaAvarias;
    public static boolean exibirObservacoes;
    public static boolean showMileage;
    public static boolean usaDefeito;
    public static boolean showTechnicalReport;
    public static boolean showWarranty;
    public static boolean showForecast;
    public static boolean showManufactureYear;
    public static boolean showPrisma;
    public static boolean habilitarNumeracaoSequencial;

    // --- Photos ---------------------------------------------------------------------------------

    public static boolean fotoVeiculoAtiva;
    public static boolean printDamagePhotos;

    // --- Charges --------------------------------------------------------------------------------

    public static boolean kmPercorridosAtivo;
    public static double valorKm;
    public static boolean horasTrabalhadasAtivo;
    public static double valorHora;

    // --- Payment --------------------------------------------------------------------------------

    public static boolean trocoAutomatico;
    public static boolean mostrarDesconto;
    public static boolean formasPagamentoExtrasAtivo;
    public static boolean habilitarPagamentoPosterior;
    public static String chavePix;
    public static String valorChavePix;
    /** "Telefone", "CPF/CNPJ", "E-mail" or "Chave aleatória". */
    public static String tipoChavePIX = "Telefone";

    // --- Staff permissions ----------------------------------------------------------------------

    public static boolean funcionarioComumVerCaixa;
    public static boolean editarTodos;
    public static boolean funcionarioComumTirarFotoAposEntrada;
    public static boolean administradorProprietarioPodeExcluir;
    public static boolean administradorComumPodeExcluir;
}
