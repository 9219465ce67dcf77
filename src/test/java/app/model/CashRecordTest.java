/*
 * Builds CashRecord from a CarroDTO and from an Expense, then checks the id, type, year, month and
 * the income and expense amounts it derives. The second test also writes a record to a Parcel and
 * reads it back through CREATOR. Robolectric supplies a working android.os.Parcel on the JVM.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import app.carro.dto.CarroDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashRecordTest {

    @Test
    public void vehicleIncomeTakesYearAndMonthFromTheDateAndSumsBothCosts() {
        CarroDTO carro = new CarroDTO();
        carro.setPlaca("ABC1D23");
        carro.setNumero("7");
        // The date is an int read as yyyymmdd: 20261215 gives year "2026" and month "12".
        carro.setData(20261215);
        carro.setValorRecebido(150.0);
        carro.setCustoEmProdutos(30.0);
        carro.setCustoEmServicos(20.0);

        CashRecord record = new CashRecord(carro);

        assertEquals("ABC1D23-7", record.getId());
        assertEquals("Receita", record.getTipo());
        assertEquals("2026", record.getAno());
        assertEquals("12", record.getMes());
        assertEquals(150.0, record.getValorRenda(), 0.0);
        // Both costs add into the expense side (30 + 20 = 50), while valorRecebido is the income.
        assertEquals(50.0, record.getValorDespesa(), 0.0);
        assertFalse(record.isCancelado());
    }

    @Test
    public void survivesAParcelRoundTrip() {
        Expense expense = new Expense();
        expense.setId(91L);
        // The month is the middle part of the day/month/year text, so "05/03/2026" gives "03".
        expense.setData("05/03/2026");
        expense.setValor(42.5);
        CashRecord record = new CashRecord(expense);

        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading, or createFromParcel would start after
        // the written data.
        parcel.setDataPosition(0);
        CashRecord copy = CashRecord.CREATOR.createFromParcel(parcel);

        // The numeric id 91 comes back as the text "91", and an expense has no income side, only
        // its valor as the expense.
        assertEquals("91", copy.getId());
        assertEquals("Despesa", copy.getTipo());
        assertEquals("2026", copy.getAno());
        assertEquals("03", copy.getMes());
        assertEquals(0.0, copy.getValorRenda(), 0.0);
        assertEquals(42.5, copy.getValorDespesa(), 0.0);
    }
}
