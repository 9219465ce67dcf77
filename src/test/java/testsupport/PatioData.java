package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.PatioActivity;
import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.format.DateUtils;
import app.model.CarRecord;
import app.settings.AppSettings;

/**
 * Data of the pátio, exit and payment tests: the workshop "Oficina" stored as the app creates it,
 * with its owner signed in, cars in the pátio as the entry screen writes them, and their photos.
 */
public final class PatioData {

    private PatioData() {
    }

    /**
     * A new data folder holding the workshop "Oficina" as the new-workshop screen stores it, and
     * its usual owner signed in; the process-wide state starts as in a new process.
     */
    public static void storedWorkshop() {
        DataFolder.fresh();
        try {
            Workshop.stored(Workshop.OWNER, Workshop.EMAIL, Workshop.PASSWORD, "Oficina");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        FirebaseAuth.getInstance().signInWithEmailAndPassword(Workshop.EMAIL, Workshop.PASSWORD);
    }

    /** A photo of the workshop's pátio in storage (path below oficinas/<workshop>/patio), as the entry screen uploads it. */
    public static File photo(String path) {
        AppSettings.getStorage().child("oficinas").child(Workshop.key).child("patio").child(path).putBytes(new byte[] {1, 2, 3});
        Screens.idle();
        return stored(path);
    }

    /** Where storage keeps a file below oficinas/<workshop>/patio. */
    public static File stored(String path) {
        return DataFolder.file("storage/oficinas/" + Workshop.key + "/patio/" + path);
    }

    /** The main screen's pátio icon. */
    public static PatioActivity openPatio(ActivityPrincipal main) {
        main.ivPatio.performClick();
        return Screens.next(main, PatioActivity.class);
    }

    /** The plates listed, top to bottom. */
    public static List<String> plates(ListView list) {
        List<String> plates = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            plates.add(((CarRecord) list.getItemAtPosition(i)).getPlaca());
        }
        return plates;
    }

    /** The exit screen's clock starts ticking, as the view system does when it is shown. */
    public static void clockTicks(SaidaActivity saida) {
        saida.tvHoraSaida.onVisibilityAggregated(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A walk-in car as the entry screen builds it (no prisma, forecast or photos chosen). */
    public static CarRecord walkIn(String placa, String numero, String nome, String celular, String servicos,
                                   double valorServicos, Date entrada) {
        CarRecord car = new CarRecord();
        car.setPlaca(placa);
        car.setTamanho("Pequeno");
        car.setId(numero);
        car.setFuncionarioEntrada("Dono");
        car.setStatus("Aguardando mecânico");
        car.setFotosAvarias("");
        car.setHoraEntrada(entrada);
        car.setAgendado(false);
        car.setNoEstacionamento(1);
        car.setDiaEntrada(DateUtils.formatDate("dd/MM/yyyy", entrada));
        car.setPontoReferencia("");
        car.setEmail("");
        car.setEndereco("");
        car.setDataOrdenacao(DateUtils.formatDate("yyyyMMdd", entrada) + DateUtils.formatDate("HHmmss", entrada));
        car.setAvarias("");
        car.setObservacoes("");
        car.setQuilometragem("");
        car.setDefeito("");
        car.setServicos(servicos);
        car.setValorEmServicos(valorServicos);
        car.setModelo("Gol");
        car.setCor("Branco");
        car.setCpfCnpj("");
        car.setNomeCliente(nome);
        car.setCelularCliente(celular);
        car.setTotalAcessos(1);
        return car;
    }

    /** A scheduled car: entry date from the pickers, not yet in the pátio. */
    public static CarRecord scheduled(String placa, String numero, String nome, String celular, String servicos,
                                      double valorServicos, Date quando) {
        CarRecord car = walkIn(placa, numero, nome, celular, servicos, valorServicos, quando);
        car.setAgendado(true);
        car.setNoEstacionamento(0);
        return car;
    }

    /** Saves the car in the pátio, where the entry screen saves it. */
    public static void enter(CarRecord car) {
        Workshop.node("patio", car.getPlaca()).setValue(car);
        Screens.idle();
    }

    public static Date daysFromNow(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
