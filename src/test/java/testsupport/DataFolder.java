package testsupport;

import android.os.Environment;

import androidx.core.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.config.AppState;
import app.config.DatabasePaths;
import app.config.FileExport;
import app.format.PromotionConfig;
import app.settings.AppSettings;

/**
 * The stand-ins' data folder ("app.data": database.json, auth.json, outbox.json, storage/): a new
 * empty one for each test, with the app's process-wide state as a new process starts it, and its
 * files read back; and the files the app exported to the device's shared storage.
 */
public final class DataFolder {

    private DataFolder() {
    }

    /**
     * A new empty data folder, set before any Firebase call, and a process-like start: nobody
     * signed in, no workshop chosen, no lists, settings or printer link loaded. The app keeps
     * these in static fields, which outlive one test under Robolectric.
     */
    public static File fresh() {
        File folder;
        try {
            folder = Files.createTempDirectory("oficina").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("app.data", folder.getPath());
        FirebaseAuth.getInstance().signOut();
        DatabasePaths.establishmentId = "";
        DatabasePaths.nomeEstacionamento = null;
        DatabasePaths.idEstacionamento = 0;
        AppState.listaServicos = null;
        AppState.listaProdutos = null;
        AppState.listaConvenios = null;
        AppState.listaUsuarios.clear();
        AppState.loginsUsuarios.clear();
        AppState.endDate = null;
        AppState.idUsuarioLogado = "";
        AppState.agreementsEnabled = false;
        AppState.usarProdutos = false;
        AppState.hasVehiclesInYard = false;
        AppState.numeroAtual = 0;
        AppState.totalValue = 0;
        AppSettings.logo = null;
        AppSettings.flagLogotipo = null;
        AppSettings.establishmentName = null;
        PromotionConfig.minAccesses = 0;
        PromotionConfig.PROMOTION_REWARD = null;
        FileExport.socket = null;
        FileExport.bluetoothAtivo = false;
        forgetStorageRoots();
        return folder;
    }

    /**
     * FileProvider keeps the storage folders it resolved for the life of the process, and
     * Robolectric gives each test folders of its own: forget them so this test's files can be shared.
     */
    public static void forgetStorageRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** A file of the data folder. */
    public static File file(String name) {
        return new File(System.getProperty("app.data"), name);
    }

    /** A JSON file of the data folder (database.json, auth.json). */
    public static JSONObject read(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8));
    }

    /** The saved database tree (database.json). */
    public static JSONObject database() throws Exception {
        return read("database.json");
    }

    /** A node of the saved database (null when missing). */
    public static JSONObject node(String... path) throws Exception {
        JSONObject node = database();
        for (String key : path) {
            node = node.optJSONObject(key);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /**
     * Shared storage that takes nothing more in one of the app's folders there ("Relatórios",
     * "Comprovantes", ...): the folder and its files go, and a plain file stands in its place.
     */
    public static void blockExportFolder(String name) throws IOException {
        Path folder = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS + "/Minha Oficina Digital/" + name).toPath();
        if (Files.exists(folder)) {
            try (Stream<Path> paths = Files.walk(folder)) {
                for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(path);
                }
            }
        }
        Files.createDirectories(folder.getParent());
        Files.createFile(folder);
    }

    /** The files the app exported under its folder in the device's shared storage. */
    public static List<File> exportedFiles() throws IOException {
        try (Stream<Path> paths = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            return paths.map(Path::toFile).filter(File::isFile).collect(Collectors.toList());
        }
    }
}
