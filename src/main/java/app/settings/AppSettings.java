package app.settings;

import android.graphics.Bitmap;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.model.Settings2;

/**
 * The workshop's settings as the whole app reads them, plus the Firebase entry points.
 *
 * <p>The flags and texts carry the names of {@link Settings2} and are copied from the workshop's
 * "configuracoes" node by ActivityPrincipalConfigLoader each time that node changes. Until then
 * every flag is off, and the few texts the loader gives a default start with that default.
 */
public final class AppSettings {

    private AppSettings() {
    }

    // --- Firebase entry points ------------------------------------------------------------------

    /** The root of the Realtime Database tree. */
    public static DatabaseReference getReference() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** The root of Firebase Storage. */
    public static StorageReference getFirebaseStorage() {
        return FirebaseStorage.getInstance().getReference();
    }

    /** The sign-in service. */
    public static FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance();
    }

    // --- Workshop identity (receipt, PDF and message headers) -----------------------------------

    public static String nomeFantasia;
    public static boolean imprimirEndereco;
    public static String endereco;
    public static boolean adicionarCNPJ;
    public static String cnpj;
    public static boolean adicionarTelefone;
    public static String telefone;
    /** Settings2.TIPO_TELEFONE or Settings2.TIPO_TELEFONE_WHATSAPP: the label put before the phone. */
    public static String tipoTelefone;

    // --- Brand and logo -------------------------------------------------------------------------

    /** Settings2.IMPRIMIR_NOME, IMPRIMIR_LOGOTIPO or IMPRIMIR_NOME_LOGOTIPO. */
    public static String imprimirMarca = Settings2.IMPRIMIR_NOME;
    /** "SIM" once a logo was uploaded, "NAO" when it could not be loaded, null when never set. */
    public static String temLogotipo;
    /** The logo image loaded from storage, null until it is loaded. */
    public static Bitmap logotipoBitmap;

    // --- Entry receipt texts --------------------------------------------------------------------

    public static String msgReciboEntrada = "";
    public static String msgDoisReciboEntrada = "";

    // --- Printing -------------------------------------------------------------------------------

    /** A Bluetooth printer is set up on this device (saved as IMPRESSORA_CONFIGURADA). */
    public static boolean impressoraConfigurada;
    public static boolean segundaViaReciboSaida;
    public static boolean imprimirNomeCliente;
    public static boolean imprimirCPFCNPJRPS;
    public static boolean imprimirFotoCarroTicket;
    public static boolean habilitarAssinaturaCliente;

    // --- PDF and WhatsApp -----------------------------------------------------------------------

    public static boolean habilitarPDF;
    public static boolean habilitarMensagemWhatsApp;

    // --- Service order fields -------------------------------------------------------------------

    public static boolean modeloCorVeiculo;
    public static boolean inicioFimServico;
    public static boolean informarFuncionario;
    public static boolean habilitarAvarias;
    public static boolean habilitarObservacoes;
    public static boolean habilitarQuilometragem;
    public static boolean habilitarDefeito;
    public static boolean habilitarLaudoTecnico;
    public static boolean habilitarGarantia;
    public static boolean habilitarPrevisaoEntrega;
    public static boolean habilitarAnoFabricacaoModelo;
    public static boolean habilitarPrisma;
    public static boolean habilitarNumeracaoSequencial;

    // --- Photos ---------------------------------------------------------------------------------

    public static boolean habilitarFotoEntrada;
    public static boolean habilitarTirarFotoAvarias;

    // --- Charges --------------------------------------------------------------------------------

    public static boolean cobrarQuilometragem;
    public static double valorQuilometragem;
    public static boolean cobrarPorHoraTrabalhada;
    public static double valorHoraTrabalhada;

    // --- Payment --------------------------------------------------------------------------------

    public static boolean receberValorMenor;
    public static boolean habilitarDesconto;
    public static boolean habilitarOutrasFormasPagamento;
    public static boolean habilitarPagamentoPosterior;
    public static String qrCodePagamento;
    public static String chavePIX;
    /** "Telefone", "CPF/CNPJ", "E-mail" or "Chave aleatória". */
    public static String tipoChavePIX = "Telefone";

    // --- Staff permissions ----------------------------------------------------------------------

    public static boolean funcionarioComumVerCaixa;
    public static boolean funcionarioAtualizarObservacoes;
    public static boolean funcionarioComumTirarFotoAposEntrada;
    public static boolean administradorProprietarioPodeExcluir;
    public static boolean administradorComumPodeExcluir;
}
