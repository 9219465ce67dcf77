package app.payment.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.carro.dto.CarroDTO;
import app.config.DatabasePaths;
import app.model.CashRecord;
import app.settings.AppSettings;
import com.google.firebase.database.DatabaseReference;

/**
 * Confirm button of the history removal dialog. On a matching code it removes the entry from the
 * yearly history node, from historicoCarros and from caixa.
 */
public final class HistoryRecordDeleteListener implements DialogInterface.OnClickListener {
    public final VehicleHistoryAdapter owner;
    public final EditText codeInput;
    public final CarroDTO order;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.enteredCode = codeInput.getText().toString();

        // Exclui os dados do registro se o código estiver correto
        if (owner.enteredCode.equals(owner.codigoConfirmacao)) {
            // Recupera a referência ao nó do usuário no banco de dados
            DatabaseReference historico = AppSettings.getDatabase().child(DatabasePaths.establishmentId);

            // The history key joins number and plate with a dash, e.g. number 57 and plate ABC1D23
            // give "57-ABC1D23".
            CarroDTO carro = order;

            // Must use the same dash-separated "dd-MM-yyyy" form as dataSaida below for the
            // equality test to match.
            String dataSelecionada = owner.data;

            // Gera a chave para exclusão do registro
            String chave = carro.getNumero() + "-" + carro.getPlaca();

            // Requires at least ten characters, otherwise this throws before the year is read;
            // "15/08/2024 14:30" becomes "15-08-2024".
            String dataSaida = carro.getDataSaida().substring(0, 10).replaceAll("/", "-");

            // Recupera o ano de saída para localizar o nó do histórico
            int ano;

            try {
                // Characters 6–10 of "15/08/2024 14:30" give 2024; if they are not digits, the
                // last four characters are parsed instead.
                ano = Integer.parseInt(carro.getDataSaida().substring(6, 10));
            } catch (Exception e) {
                ano = Integer.parseInt(carro.getDataSaida().substring(carro.getDataSaida().length() - 4));
            }

            // Os anos posteriores a 2023 possuem um nó de histórico próprio
            String noHistorico = "historico" + (ano > 2023 ? String.valueOf(ano) : "");

            // The entry is removed under the exit date when it matches the date on screen, and
            // under the selected date otherwise; both use noHistorico, e.g. "historico2024", or
            // plain "historico" for 2023 and earlier.
            if (dataSelecionada.equals(dataSaida)) {
                historico.child(noHistorico).child(dataSaida).child(chave).setValue(null);
            } else {
                historico.child(noHistorico).child(dataSelecionada).child(chave).setValue(null);
            }

            // historicoCarros is keyed by plate and then by dataOrdenacao, not by the dated key
            // used above.
            carro = order;
            // Remove o registro do nó <code>historicoCarros</code> pela placa e data de ordenação
            historico.child("historicoCarros").child(carro.getPlaca()).child(carro.getDataOrdenacao()).setValue(null);

            // Instancia o objeto que contém os dados do registro para ser utilizado no caixa
            CashRecord caixaDTO = new CashRecord(order);

            // Recupera a referência ao nó <code>caixa</code> no banco de dados
            historico = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("caixa");

            // Recupera a referência ao nó do ano
            historico = historico.child(caixaDTO.getAno());
            // Recupera a referência ao nó do mês
            historico = historico.child(caixaDTO.getMes());
            // Recupera a referência ao nó <code>Id</code>
            historico = historico.child(caixaDTO.getId());

            // Remove o registro do caixa
            historico.setValue(null);

            // Exibe mensagem ao usuário informando que os dados foram removidos
            Toast.makeText(owner.activity, "Dados removidos", Toast.LENGTH_SHORT).show();

        } else {
            // Caso o número esteja incorreto, exibe mensagem ao usuário informando que o número está incorreto
            Toast.makeText(owner.activity, "Número incorreto", Toast.LENGTH_SHORT).show();
        }
    }

    public HistoryRecordDeleteListener(VehicleHistoryAdapter vehicleHistoryAdapter, EditText editText, CarroDTO carroDTO) {
        owner = vehicleHistoryAdapter;
        codeInput = editText;
        order = carroDTO;
    }
}
