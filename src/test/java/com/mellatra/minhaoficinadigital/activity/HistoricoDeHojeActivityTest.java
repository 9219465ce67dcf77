/*
 * Clicking the main screen's access total must open today's history, listing the one paid service
 * with its plate spaced and its value in reais.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static testsupport.Screens.next;
import static testsupport.Screens.row;

import android.widget.TextView;

import com.mellatra.minhaoficinadigital.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.BudgetData;
import testsupport.Workshop;

@RunWith(RobolectricTestRunner.class)
public class HistoricoDeHojeActivityTest {

    @Test
    public void theMainScreensEntryTotalOpensTodaysPaidServices() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        BudgetData.enterAndPay(principal, "ABC1D23", "Ana", "11987654321");

        principal.tvTotalAcessos.performClick();
        HistoricoDeHojeActivity hoje = next(principal, HistoricoDeHojeActivity.class);

        assertEquals(1, hoje.listView.getCount());
        // The plate typed as ABC1D23 is shown as it is stored, with a space.
        assertEquals("ABC 1D23", ((TextView) row(hoje.listView, 0).findViewById(R.id.tv_placa_historico)).getText().toString());
        assertEquals("R$ 80,00", ((TextView) row(hoje.listView, 0).findViewById(R.id.tv_valor_historico)).getText().toString());
    }
}
