/*
 * Opens the client history from a client's row and checks the visits listed. There is one visit
 * paid in the app and two written straight into the car's history node. Visits are listed by their
 * dataOrdenacao, oldest first. Only visits with a payment form count as accesses, and that count
 * is also saved on the car record.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static testsupport.Screens.next;
import static testsupport.Screens.row;
import static testsupport.Workshop.saved;

import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.mellatra.minhaoficinadigital.R;

import app.model.CarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.BudgetData;
import testsupport.Screens;
import testsupport.Workshop;

@RunWith(RobolectricTestRunner.class)
public class HistoricoClienteActivityTest {

    @Test
    public void aClientsVisitsComeByDateAndOnlyPaidOnesCountAsVisits() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        BudgetData.enterAndPay(principal, "ABC1D23", "Ana", "11987654321");
        // Two earlier visits of the same car: one paid, one cancelled (no payment form).
        DatabaseReference visitas = Workshop.node().child("historicoCarros").child("ABC 1D23");
        // Keys and dataOrdenacao use yyyyMMddHHmmss, so comparing the strings orders the visits by
        // time.
        visitas.child("20240105100000").child("dataOrdenacao").setValue("20240105100000");
        visitas.child("20240105100000").child("servicos").setValue("Lavagem");
        visitas.child("20240105100000").child("formaPagamento").setValue("PIX");
        visitas.child("20230720090000").child("dataOrdenacao").setValue("20230720090000");
        visitas.child("20230720090000").child("servicos").setValue("Polimento");
        Screens.idle();
        principal.ivClientes.performClick();
        ClientesActivity clientes = next(principal, ClientesActivity.class);

        row(clientes.lvListaClientes, 0).findViewById(R.id.bt_historico_cliente).performClick();
        HistoricoClienteActivity historico = next(clientes, HistoricoClienteActivity.class);

        // The visit with no payment form is still listed; the order is the older seeded visit,
        // then the newer one, then today's.
        assertEquals(3, historico.historyListView.getCount());
        assertEquals("Polimento", ((CarRecord) historico.historyListView.getItemAtPosition(0)).getServicos());
        assertEquals("Lavagem", ((CarRecord) historico.historyListView.getItemAtPosition(1)).getServicos());
        assertEquals("Serviço(s): Alinhamento", ((TextView) row(historico.historyListView, 2).findViewById(R.id.tv_hc_servicos)).getText().toString());
        // Two visits count: the seeded PIX visit and today's paid one.
        assertEquals("Acessos: 2", historico.accessCountText.getText().toString());
        assertEquals(2, saved("carros", "ABC 1D23").getInt("totalAcessos"));
    }
}
