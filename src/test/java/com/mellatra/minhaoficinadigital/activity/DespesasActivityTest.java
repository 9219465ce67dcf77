/*
 * Runs the expense screen under Robolectric from a signed-up main screen and checks both the saved
 * workshop data and what the two screens show. Each test fills the description and value, clicks
 * save, and idles the looper so the writes and listeners finish before the JSON is read back. An
 * expense is stored under "despesas" by its dd-MM-yyyy day. A cash entry with the same id is
 * stored under "caixa", by year and then by month.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import testsupport.Screens;
import testsupport.Workshop;

/** The day's expenses with their cash entries, and the main screen's total. */
@RunWith(RobolectricTestRunner.class)
public class DespesasActivityTest {

    @Test
    public void recordsTheDaysExpenseWithItsCashEntryAndRemovesBoth() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        DespesasActivity tela = Screens.open(principal, principal.ivAcessarDespesas, DespesasActivity.class);
        Date hoje = new Date();
        // The field is filled with today in dd/MM/yyyy, with slashes, while the storage key below
        // uses dashes.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(hoje), tela.campoData.getText().toString());
        tela.campoDescricao.setText("Aluguel");
        // A comma decimal is typed as a user would, and the stored value is read back as 35.5.
        tela.campoValor.setText("35,5");
        tela.salvarButton.performClick();
        Screens.idle();

        JSONObject dia = Workshop.saved().getJSONObject("despesas").getJSONObject(new SimpleDateFormat("dd-MM-yyyy").format(hoje));
        // The day holds only this expense, so its first key is the id that also names the cash
        // entry.
        String id = dia.keys().next();
        assertEquals(35.5, dia.getJSONObject(id).getDouble("valor"), 0.0);
        JSONObject caixa = Workshop.saved().getJSONObject("caixa").getJSONObject(new SimpleDateFormat("yyyy").format(hoje))
                .getJSONObject(new SimpleDateFormat("MM").format(hoje)).getJSONObject(id);
        assertEquals("Despesa", caixa.getString("tipo"));
        assertEquals(35.5, caixa.getDouble("valorDespesa"), 0.0);
        assertEquals("Total: R$ 35,50", tela.totalText.getText().toString());
        // The main screen's total uses a dot and two decimals, while the expense screen uses R$
        // and a comma.
        assertEquals("35.50", principal.tvValorDespesas.getText().toString());

        tela.removerButton.performClick();
        Screens.pressYes(Screens.dialog());

        // After the yes answer, both nodes must be gone, not left as empty objects.
        assertNull(Workshop.saved().optJSONObject("despesas"));
        assertNull(Workshop.saved().optJSONObject("caixa"));
        assertEquals("Total: R$ 0,00", tela.totalText.getText().toString());
        assertEquals("0.00", principal.tvValorDespesas.getText().toString());
    }

    @Test
    public void anExpenseOfAnotherDayIsFiledUnderThatDayAndMonth() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        DespesasActivity tela = Screens.open(principal, principal.ivAcessarDespesas, DespesasActivity.class);
        tela.campoData.performClick();
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is January and the field then shows month 01.
        calendario.updateDate(2025, 0, 5);
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("05/01/2025", tela.campoData.getText().toString());

        tela.campoDescricao.setText("Água");
        tela.campoValor.setText("7");
        tela.salvarButton.performClick();
        Screens.idle();

        JSONObject despesas = Workshop.saved().getJSONObject("despesas");
        assertEquals(1, despesas.length());
        // The id comes from the screen's list, which checks that it matches the stored key.
        String id = tela.despesas.get(0).getId() + "";
        assertEquals(7.0, despesas.getJSONObject("05-01-2025").getJSONObject(id).getDouble("valor"), 0.0);
        assertEquals(7.0, Workshop.saved().getJSONObject("caixa").getJSONObject("2025").getJSONObject("01")
                .getJSONObject(id).getDouble("valorDespesa"), 0.0);
        assertEquals("Total: R$ 7,00", tela.totalText.getText().toString());
        // The main screen's total stays at zero for an expense filed on another day, unlike
        // today's expense in the first test.
        assertEquals("0.00", principal.tvValorDespesas.getText().toString());
    }
}
