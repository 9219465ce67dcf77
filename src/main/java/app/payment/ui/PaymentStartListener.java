package app.payment.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;

import java.util.Objects;

/**
 * Positive button of the payment confirmation; it reads adapter.pendingOrder at click time, which
 * the pay button set just before showing the dialog.
 */
public final class PaymentStartListener implements DialogInterface.OnClickListener {
    public final ConvenioPaymentAdapter adapter;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ConvenioPaymentAdapter adapter = this.adapter;
        // A listener built with a null adapter fails here with NullPointerException.
        Objects.requireNonNull(adapter);
        // Faz a chamada da <code>PagamentoActivity</code> para o registro do pagamento do convenio
        Intent intent = new Intent(adapter.activity, PagamentoActivity.class);

        // Envia o veículo selecionado para o registro do pagamento
        intent.putExtra("carroRegistro", adapter.pendingOrder);
        // Define o flag "carroConvenioParaPagamento" para carregar os dados referentes ao pagamento do convênio
        intent.putExtra("carroConvenioParaPagamento", true);

        // finish() follows startActivity, so leaving PagamentoActivity does not return to this
        // list.
        adapter.activity.startActivity(intent);

        // Encerra a activity atual
        adapter.activity.finish();
    }

    public PaymentStartListener(ConvenioPaymentAdapter adapter) {
        this.adapter = adapter;
    }
}
