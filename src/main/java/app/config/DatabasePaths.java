package app.config;

import java.util.Calendar;

/**
 * Where the signed-in workshop's data lives in the database.
 *
 * <p>Every workshop node sits under the root at its key "&lt;nomeEstacionamento&gt;-&lt;idEstacionamento&gt;"
 * (for example "Centro-12"). The key is built when the user record is read (PrincipalLoadCallback,
 * CadastroDataCallback), kept on the device under "Identificador estabelecimento"
 * (ActivityPrincipalConfigLoader) and read back from there by AppUtils.loadEstablishmentId when a
 * screen starts without it. It stays empty until then.
 */
public final class DatabasePaths {

    private DatabasePaths() {
    }

    /** The workshop's name, as in its users' records. */
    public static String nomeEstacionamento;

    /** The workshop's number, as in its users' records. */
    public static int idEstacionamento;

    /** The workshop's key: nomeEstacionamento + "-" + idEstacionamento. */
    public static String establishmentId = "";

    /**
     * The exit-history node under the workshop, one per year from 2024 on ("historico2024"); up
     * to 2023 it was the plain "historico". Records sit below it by day (dd-MM-yyyy).
     */
    public static final String historyNode = historyNodeOf(Calendar.getInstance().get(Calendar.YEAR));

    private static String historyNodeOf(int year) {
        return "historico" + (year > 2023 ? String.valueOf(year) : "");
    }
}
