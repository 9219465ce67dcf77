/*
 * Checks the monthly cash screen's totals against records written straight into the database under
 * the Centro-12 establishment. The lancamento helper writes one record under caixa/year/month. The
 * consultar helper picks the year and month by spinner position and taps the query button. The
 * tests then read the income, expense and balance labels and the colour of the balance.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.mellatra.minhaoficinadigital.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.config.DatabasePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.DataFolder;

@RunWith(RobolectricTestRunner.class)
public class CaixaActivityTest {

    @Before
    public void newWorkshop() throws Exception {
        DataFolder.fresh();
        // Records are written under this same id, so the screen reads what lancamento writes.
        DatabasePaths.establishmentId = "Centro-12";
    }

    @Test
    public void monthlyCashLeavesOutCancelledAndMalformedRecords() {
        lancamento("2024/06/r1", "ABC1D23-0001", "Receita", 500, 0, false);
        lancamento("2024/06/r2", "24060512000000", "Despesa", 0, 200, false);
        lancamento("2024/06/r3", "XYZ9A99-0002", "Receita", 1000, 0, true);
        lancamento("2024/06/r4", "ABC-1", "Receita", 70, 0, false);

        // Year position 0 and month position 5 select the 2024/06 records. The cancelled r3 and
        // r4, whose id is "ABC-1", are left out, giving 500 minus 200 = 300.
        CaixaActivity tela = consultar(0, 5);

        assertEquals("500,00", tela.tvReceita.getText().toString());
        assertEquals("200,00", tela.tvDespesa.getText().toString());
        assertEquals("300,00", tela.tvTotalMes.getText().toString());
        assertEquals(tela.getResources().getColor(R.color.verdeCaixa), tela.tvTotalMes.getCurrentTextColor());
    }

    @Test
    public void expensesAboveIncomeShowANegativeBalanceInRed() {
        lancamento("2025/01/r1", "ABC1D23-0001", "Receita", 100, 0, false);
        lancamento("2025/01/r2", "25010512000000", "Despesa", 0, 250.5, false);

        // Year position 1 and month position 0 select 2025/01: 100 minus 250.50 gives -150,50,
        // shown in red.
        CaixaActivity tela = consultar(1, 0);

        assertEquals("-150,50", tela.tvTotalMes.getText().toString());
        assertEquals(tela.getResources().getColor(R.color.vermelhoAlvorada), tela.tvTotalMes.getCurrentTextColor());
    }

    @Test
    public void monthsBeforeJune2024AreNotRead() {
        lancamento("2024/05/r1", "ABC1D23-0001", "Receita", 500, 0, false);

        // Month position 4 is May 2024, before the first month the screen accepts, so only a toast
        // appears and the totals stay at zero.
        CaixaActivity tela = consultar(0, 4);

        assertEquals("Recurso dispon\u00edvel a partir de junho de 2024", ShadowToast.getTextOfLatestToast());
        assertEquals("0,00", tela.tvReceita.getText().toString());
    }

    /** Opens the cash screen, chooses the year and month in its spinners and taps the query button. */
    private static CaixaActivity consultar(int posicaoAno, int posicaoMes) {
        CaixaActivity tela = Robolectric.buildActivity(CaixaActivity.class).setup().get();
        tela.spinnerAnos.setSelection(posicaoAno);
        tela.spinnerMeses.setSelection(posicaoMes);
        // Idling lets the spinner selections take effect before the tap.
        idle();
        tela.botaoConsultar.performClick();
        idle();
        return tela;
    }

    private static void lancamento(String caminho, String id, String tipo, double renda, double despesa,
                                   boolean cancelado) {
        Map<String, Object> valor = new LinkedHashMap<>();
        valor.put("id", id);
        valor.put("tipo", tipo);
        valor.put("valorRenda", renda);
        valor.put("valorDespesa", despesa);
        valor.put("cancelado", cancelado);
        FirebaseDatabase.getInstance().getReference().child("Centro-12/caixa/" + caminho).setValue(valor);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so clicks and their follow-up work finish
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
