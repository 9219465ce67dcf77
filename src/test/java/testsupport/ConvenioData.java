package testsupport;

import static testsupport.Screens.idle;

import android.content.Intent;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.ConvenioActivity;
import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import app.carro.dto.CarroDTO;
import app.config.AppState;
import app.format.DateUtils;

/**
 * The convênio tests: convênios registered through their screen, and convênio cars that leave
 * through the payment screen, which files their charges.
 */
public final class ConvenioData {

    private ConvenioData() {
    }

    /** Registers a convênio through Administração -> Convênios, as the owner does. */
    public static void registerConvenio(String nome, String contato, String telefone) {
        ConvenioActivity tela = Robolectric.buildActivity(ConvenioActivity.class).setup().get();
        tela.nameInput.setText(nome);
        tela.contactNameInput.setText(contato);
        tela.phoneInput.setText(telefone);
        tela.saveButton.performClick();
        idle();
    }

    /**
     * A car entered under a convênio leaves through the payment screen as the exit screen hands
     * it over (SaidaActivity.irParaPagamento): its charge goes to cobrancaConvenios. The service
     * carries its price ("Lavagem<<100.0>>"), as a service typed at the entry does.
     */
    public static void exitUnderConvenio(String convenio, String numero, String placa, String servicos,
                                         double valorServicos, double desconto) {
        exitUnderConvenio(convenio, numero, placa, servicos, valorServicos, desconto, null, null);
    }

    /** The same, for a car whose client was named at the entry, with the client's mobile. */
    public static void exitUnderConvenio(String convenio, String numero, String placa, String servicos,
                                         double valorServicos, double desconto, String cliente, String celular) {
        CarroDTO carro = new CarroDTO();
        carro.setNomeCliente(cliente);
        carro.setCelularCliente(celular);
        carro.setNumero(numero);
        carro.setPlaca(placa);
        carro.setTamanho("Pequeno");
        carro.setConvenio(convenio);
        carro.setServicos(servicos);
        carro.setValorEmServicos(valorServicos);
        carro.setDesconto(desconto);
        carro.setValorTotal(valorServicos);
        carro.setFuncionarioEntrada(AppState.nomeUsuario);
        Date entrada = new Date(System.currentTimeMillis() - 3600_000L);
        carro.setDataEntrada(entrada.toString());
        // The entry keys the car by its entry time (CadastroActivity: dataOrdenacao).
        carro.setDataOrdenacao(DateUtils.format("yyyyMMddHHmmss", entrada));
        carro.setDataSaida(DateUtils.format("dd/MM/yyyy - HH:mm:ss", new Date()));
        carro.setPermanencia("01:00:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagamentoActivity.class);
        intent.putExtra("carroRegistro", carro);
        PagamentoActivity pagamento = Robolectric.buildActivity(PagamentoActivity.class, intent).setup().get();
        idle();
        pagamento.findViewById(R.id.bt_saida).performClick();
        idle();
    }
}
