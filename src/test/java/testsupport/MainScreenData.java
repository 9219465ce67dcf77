package testsupport;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import app.format.DateUtils;
import app.model.CarRecord;

/**
 * The main screen's tests: Ana signs up and creates the workshop "Oficina Centro" on the
 * new-workshop screen, records are written below the workshop, and the main screen that the
 * new-workshop screen opens is started when the test is ready.
 */
public final class MainScreenData {

    public static final String EMAIL = "ana@oficina.example";

    private MainScreenData() {
    }

    /** Ana signs up and creates the workshop "Oficina Centro" on the new-workshop screen, as on a new install. */
    public static void oficinaCentro() {
        Workshop.signUp("Ana Dona", EMAIL, "segredo1", "Oficina Centro");
    }

    /** A car in the pátio as the entry screen stores it: entered an hour ago, nothing received yet. */
    public static CarRecord carro(String placa, String tamanho, double valorServicos) {
        CarRecord carro = new CarRecord();
        carro.setId(placa + "-1");
        carro.setPlaca(placa);
        carro.setTamanho(tamanho);
        carro.setNoEstacionamento(1);
        carro.setHoraEntrada(new Date(System.currentTimeMillis() - 3600000L));
        carro.setDiaEntrada(DateUtils.formatar("dd/MM/yyyy", new Date()));
        carro.setServicos("Avaliação");
        carro.setNomeCliente("Cliente " + placa);
        carro.setCelularCliente("");
        carro.setCpfCnpj("");
        carro.setValorEmServicos(valorServicos);
        return carro;
    }

    /** Puts a car in the workshop's pátio under its plate. */
    public static void noPatio(CarRecord carro) {
        Workshop.node("patio/" + carro.getPlaca()).setValue(carro);
    }

    /** Writes a record of key/value pairs at a node of the workshop. */
    public static void grava(String caminho, Object... chavesValores) {
        Map<String, Object> registro = new LinkedHashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2) {
            registro.put((String) chavesValores[i], chavesValores[i + 1]);
        }
        Workshop.node(caminho).setValue(registro);
    }

    /** Today's key of the day-keyed nodes (sales, expenses, exit history). */
    public static String hoje() {
        return DateUtils.formatar("dd-MM-yyyy", new Date());
    }

    /** Makes the signed-in user an employee with the given restriction. */
    public static void comoFuncionario(String restricao) {
        Workshop.user().child("nivelAcesso").setValue("funcionario");
        Workshop.user().child("restricaoNaEmpresa").setValue(restricao);
    }
}
