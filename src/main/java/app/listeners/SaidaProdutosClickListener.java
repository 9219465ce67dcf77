/*
 * Opens SelecionarProdutosActivity with SaidaActivity's current product selection, value and cost,
 * with editing turned off. The result comes back to the activity's onActivityResult under request
 * code 400.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;
import com.mellatra.minhaoficinadigital.activity.SelecionarProdutosActivity;

public final class SaidaProdutosClickListener implements View.OnClickListener
{
    public final SaidaActivity activity;

    public SaidaProdutosClickListener(SaidaActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(activity, SelecionarProdutosActivity.class);
        intent.putExtra("produtosSelecionados", activity.produtosSelecionados);
        // This screen always passes false here, whoever is signed in.
        intent.putExtra("funcionarioPodeEditarProdutos", false);
        intent.putExtra("valorEmProdutos", activity.valorEmProdutos);
        intent.putExtra("custoEmProdutos", activity.custoEmProdutos);
        activity.startActivityForResult(intent, 400);
    }
}
