package app.payment.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.config.DatabasePaths;
import app.model.CashRecord;
import app.model.DirectSale;
import app.settings.AppSettings;
import com.google.firebase.database.DatabaseReference;

import adapter.SaleDeleteDialog;

/**
 * Confirm button of the sale removal dialog. The sale and its cash entry are removed only when the
 * typed text equals owner.confirmationCode.
 */
public final class SaleDeleteConfirmListener implements DialogInterface.OnClickListener {
    public final SaleDeleteDialog owner;
    public final EditText codeInput;
    public final DirectSale sale;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kept on the owner before the exact, case-sensitive comparison, so extra spaces fail. The
        // sale node is keyed by the first ten characters of the sale date with slashes turned into
        // dashes, e.g. "05/03/2024 10:15" becomes "05-03-2024".
        owner.enteredCode = codeInput.getText().toString();

        // Exclui os dados da venda se o código estiver correto
        if (owner.enteredCode.equals(owner.confirmationCode)) {
            // Recupera a referência ao nó <code>vendas</code> no banco de dados
            DatabaseReference historico = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("vendas");
            // Recupera a referência ao nó da data da venda
            DatabaseReference indicadores = historico.child(sale.getDataVenda().substring(0, 10).replaceAll("/", "-"));

            // Remove a venda através do indicador de ordenação do registro de venda
            indicadores.child("" + sale.getOrdenacaoDataNumero()).setValue(null);

            // Instancia o objeto que contém os dados do registro para ser utilizado no caixa
            CashRecord caixaDTO = new CashRecord(sale);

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

            // Exibe mensagem ao usuário informando que a venda foi removida
            Toast.makeText(owner.context, "Venda removida", Toast.LENGTH_SHORT).show();

        } else {
            // Caso o código esteja incorreto, exibe mensagem ao usuário informando que o código está incorreto
            Toast.makeText(owner.context, "Código incorreto", Toast.LENGTH_SHORT).show();
        }
    }

    public SaleDeleteConfirmListener(SaleDeleteDialog saleDeleteDialog, EditText editText, DirectSale direcrSale) {
        owner = saleDeleteDialog;
        codeInput = editText;
        sale = direcrSale;
    }
}
