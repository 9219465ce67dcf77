/*
 * Recomputes the day's payment summary on ActivityPrincipal each time the watched Firebase node
 * changes. It zeroes the running totals, then adds each child CarroDTO's received value according
 * to its payment method. Card types go through somarValorCartaoDia, cash and a missing method go
 * through somarValorInicialCaixa, and PIX goes straight into valorPendente. It then counts visits,
 * writes the access count and two formatted money totals to the screen, and calls
 * mostrarValorDiario.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;

import app.carro.dto.CarroDTO;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class PaymentTotalsCallback implements ValueEventListener {

    public final ActivityPrincipal principal;

    public PaymentTotalsCallback(ActivityPrincipal principal) {
        this.principal = principal;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // The totals are reset first because this listener fires on every change and the sums
        // below accumulate into these fields; without the reset, each update would add on top of
        // the previous totals.
        principal.totalAcessos = 0;
        principal.valorRecebidoCartaoDia = 0.0;
        principal.valorDinheiroSaidas = 0.0;
        principal.valorPendente = 0.0;
        for (DataSnapshot item : snapshot.getChildren()) {
            CarroDTO dadosCarro = item.getValue(CarroDTO.class);
            // A record with no payment method is added the same way as cash.
            if (dadosCarro.getFormaPagamento() == null) {
                ActivityPrincipal.somarValorInicialCaixa(principal, dadosCarro.getValorRecebido());
            } else if (dadosCarro.getFormaPagamento() != null && dadosCarro.getFormaPagamento().equals("Cartão")) {
                ActivityPrincipal.somarValorCartaoDia(principal, dadosCarro.getValorRecebido());
            } else if (dadosCarro.getFormaPagamento() != null && dadosCarro.getFormaPagamento().equals("Dinheiro")) {
                ActivityPrincipal.somarValorInicialCaixa(principal, dadosCarro.getValorRecebido());
            } else if (dadosCarro.getFormaPagamento() != null && dadosCarro.getFormaPagamento().equals("Dinheiro")) {
                ActivityPrincipal.somarValorInicialCaixa(principal, dadosCarro.getValorRecebido());
            } else if (dadosCarro.getFormaPagamento() != null && dadosCarro.getFormaPagamento().equals("Débito")) {
                ActivityPrincipal.somarValorCartaoDia(principal, dadosCarro.getValorRecebido());
                dadosCarro.getValorRecebido();
            } else if (dadosCarro.getFormaPagamento() != null && dadosCarro.getFormaPagamento().equals("Crédito")) {
                ActivityPrincipal.somarValorCartaoDia(principal, dadosCarro.getValorRecebido());
            } else if (dadosCarro.getFormaPagamento() != null && dadosCarro.getFormaPagamento().equals("PIX")) {
                // PIX amounts are kept in valorPendente, which is later counted in the card total
                // label.
                principal.valorPendente += dadosCarro.getValorRecebido();
            } else {
                ActivityPrincipal.somarValorCartaoDia(principal, dadosCarro.getValorRecebido());
            }
            // Entries with no stay time and nothing received are not counted
            if (dadosCarro.getPermanencia().equals("00:00:00") && (!dadosCarro.getPermanencia().equals("00:00:00") || dadosCarro.getValorRecebido() == 0.0)) {
                continue;
            }
            principal.totalAcessos++;
        }
        principal.tvTotalAcessos.setText(new StringBuilder().append("").append(principal.totalAcessos).toString());
        // The cash label is cash from exits plus cash from sales, printed with two decimals in
        // principal.localeBrasil; for example, 50.0 plus 20.5 gives 70.5 shown to two places. The
        // sales field is not reset in this method.
        principal.tvValorDinheiro.setText(String.format(principal.localeBrasil, "%.2f", principal.valorDinheiroSaidas + principal.valorDinheiroVendas));
        // The card label sums the day's card takings, credit, debit and PIX sales, and the PIX
        // exit amounts held in valorPendente.
        principal.tvValorCartao.setText(String.format(principal.localeBrasil, "%.2f", principal.valorRecebidoCartaoDia + principal.valorCreditoVendas + principal.valorDebitoVendas + principal.valorPendente + principal.valorPixVendas));
        principal.mostrarValorDiario();
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {
    }
}
