/*
 * Aggregates direct sales from a Firebase snapshot into RelatorioActivity's report fields. Each
 * child is read as a DirectSale, appended to listaAuxiliar, and has its produtos passed to
 * agruparContagens with itensRelatorio. Its valorRecebido is added to one payment-method total
 * chosen by exact match on formaPagamento, and its custoTotal is added to totalAcumulado. All of
 * this state lives on the activity; the listener keeps none of its own.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.model.DirectSale;

public final class RelatorioTotalsListener implements ValueEventListener {
    public final RelatorioActivity activity;

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // Only listaAuxiliar is cleared here. The totals and totalAcumulado are only ever added to,
        // so a second snapshot adds onto the earlier sums unless the activity zeroes them first.
        activity.listaAuxiliar.clear();
        // listaAuxiliar ends up holding one entry per child, in snapshot order.
        for (DataSnapshot child : snapshot.getChildren()) {
            DirectSale valorDiverso = child.getValue(DirectSale.class);
            this.activity.listaAuxiliar.add(valorDiverso);
            // Each sale's produtos are passed to agruparContagens together with itensRelatorio.
            RelatorioActivity.agruparContagens(this.activity, valorDiverso.getProdutos(), this.activity.itensRelatorio);
            // A sale with no formaPagamento is counted as cash, the same as "Dinheiro".
            if (valorDiverso.getFormaPagamento() == null) {
                RelatorioActivity.addTotalDinheiro(this.activity, valorDiverso.getValorRecebido());
            } else if (valorDiverso.getFormaPagamento().equals("Dinheiro") || valorDiverso.getFormaPagamento().equals("Dinheiro")) {
                RelatorioActivity.addTotalDinheiro(this.activity, valorDiverso.getValorRecebido());
            } else if (valorDiverso.getFormaPagamento().equals("Cartão") || valorDiverso.getFormaPagamento().equals("Crédito")) {
                RelatorioActivity relatorioActivity = this.activity;
                // Each branch reads the current total, adds this sale's valorRecebido and stores
                // the sum back.
                double valorRecebido = relatorioActivity.totalCredito;
                double valorRecebido2 = valorDiverso.getValorRecebido();
                relatorioActivity.totalCredito = valorRecebido + valorRecebido2;
            } else if (valorDiverso.getFormaPagamento().equals("Débito")) {
                RelatorioActivity relatorioActivity2 = this.activity;
                double valorRecebido3 = relatorioActivity2.totalDebito;
                double valorRecebido4 = valorDiverso.getValorRecebido();
                relatorioActivity2.totalDebito = valorRecebido3 + valorRecebido4;
            } else if (valorDiverso.getFormaPagamento().equals("Em espécie + Crédito")) {
                RelatorioActivity relatorioActivity3 = this.activity;
                double valorRecebido5 = relatorioActivity3.totalEspecieCredito;
                double valorRecebido6 = valorDiverso.getValorRecebido();
                relatorioActivity3.totalEspecieCredito = valorRecebido5 + valorRecebido6;
            } else if (valorDiverso.getFormaPagamento().equals("Transferência")) {
                RelatorioActivity relatorioActivity4 = this.activity;
                double valorRecebido7 = relatorioActivity4.totalTransferencia;
                double valorRecebido8 = valorDiverso.getValorRecebido();
                relatorioActivity4.totalTransferencia = valorRecebido7 + valorRecebido8;
            } else if (valorDiverso.getFormaPagamento().equals("PIX")) {
                RelatorioActivity relatorioActivity5 = this.activity;
                double valorRecebido9 = relatorioActivity5.totalPix;
                double valorRecebido10 = valorDiverso.getValorRecebido();
                relatorioActivity5.totalPix = valorRecebido9 + valorRecebido10;
            } else if (valorDiverso.getFormaPagamento().equals("Boleto")) {
                RelatorioActivity relatorioActivity6 = this.activity;
                double valorRecebido11 = relatorioActivity6.totalBoleto;
                double valorRecebido12 = valorDiverso.getValorRecebido();
                relatorioActivity6.totalBoleto = valorRecebido11 + valorRecebido12;
            } else if (valorDiverso.getFormaPagamento().equals("Cheque")) {
                RelatorioActivity relatorioActivity7 = this.activity;
                double valorRecebido13 = relatorioActivity7.totalCheque;
                double valorRecebido14 = valorDiverso.getValorRecebido();
                relatorioActivity7.totalCheque = valorRecebido13 + valorRecebido14;
            } else if (valorDiverso.getFormaPagamento().equals("PicPay")) {
                RelatorioActivity relatorioActivity8 = this.activity;
                double valorRecebido15 = relatorioActivity8.totalPicPay;
                double valorRecebido16 = valorDiverso.getValorRecebido();
                relatorioActivity8.totalPicPay = valorRecebido15 + valorRecebido16;
            } else if (valorDiverso.getFormaPagamento().equals("Mercado Pago")) {
                RelatorioActivity relatorioActivity9 = this.activity;
                double valorRecebido17 = relatorioActivity9.totalMercadoPago;
                double valorRecebido18 = valorDiverso.getValorRecebido();
                relatorioActivity9.totalMercadoPago = valorRecebido17 + valorRecebido18;
            } else if (valorDiverso.getFormaPagamento().equals("Ticket Log")) {
                RelatorioActivity relatorioActivity10 = this.activity;
                double valorRecebido19 = relatorioActivity10.totalTicketLog;
                double valorRecebido20 = valorDiverso.getValorRecebido();
                relatorioActivity10.totalTicketLog = valorRecebido19 + valorRecebido20;
            } else if (valorDiverso.getFormaPagamento().equals("Outras opções de pagamento")) {
                RelatorioActivity relatorioActivity11 = this.activity;
                double valorRecebido21 = relatorioActivity11.totalOutras;
                double valorRecebido22 = valorDiverso.getValorRecebido();
                relatorioActivity11.totalOutras = valorRecebido21 + valorRecebido22;
            }
            // The method totals use valorRecebido while totalAcumulado uses custoTotal, so they
            // can differ: a sale with custoTotal 100 paid 90 by PIX adds 90 to totalPix and 100 to
            // totalAcumulado.
            RelatorioActivity relatorioActivity12 = this.activity;
            double d = relatorioActivity12.totalAcumulado;
            double custoTotal = valorDiverso.getCustoTotal();
            // totalAcumulado sums custoTotal of every sale, whatever its payment method.
            relatorioActivity12.totalAcumulado = d + custoTotal;
        }
    }

    public RelatorioTotalsListener(RelatorioActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancelled read leaves listaAuxiliar and all totals untouched.
     */
    @Override
    public final void onCancelled(DatabaseError databaseError) {
    }
}
