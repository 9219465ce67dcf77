/*
 * Opens the product selection screen from the registration screen. It passes the current
 * selection, the product value and cost totals, and the budget or revision flag, with product
 * editing always allowed. The chosen result comes back to the activity, not to this listener.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;
import com.mellatra.minhaoficinadigital.activity.SelecionarProdutosActivity;

public final class CadastroSelecionarProdutosListener implements View.OnClickListener {
    public final CadastroActivity cadastroActivity;

    public CadastroSelecionarProdutosListener(CadastroActivity cadastroActivity) {
        this.cadastroActivity = cadastroActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(cadastroActivity, SelecionarProdutosActivity.class);
        intent.putExtra("produtosSelecionados", cadastroActivity.produtosSelecionados);
        intent.putExtra("funcionarioPodeEditarProdutos", true);
        intent.putExtra("valorEmProdutos", cadastroActivity.valorProdutos);
        intent.putExtra("custoEmProdutos", cadastroActivity.custoProdutos);
        intent.putExtra("orcamentoRevisaoProgramada", cadastroActivity.orcamentoOuRevisao);
        // The result arrives in the activity's onActivityResult tagged with request code 222, so
        // that number is what identifies a product selection result there.
        cadastroActivity.startActivityForResult(intent, 222);
    }
}
