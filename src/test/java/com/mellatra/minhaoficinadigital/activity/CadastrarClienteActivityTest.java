/*
 * Tests the client form reached from the main screen's clients icon through ClientesActivity, for
 * a new client, an edit and a plate change. Each test saves through the form and reads the stored
 * "carros" record back by its normalised plate. The edit tests first create the client with
 * BudgetData.enterAndPay, so the record already has visit data that the form must keep or move.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Workshop.saved;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.BudgetData;
import testsupport.Workshop;

@RunWith(RobolectricTestRunner.class)
public class CadastrarClienteActivityTest {

    @Test
    public void aNewClientIsSavedUnderItsNormalisedPlate() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        principal.ivClientes.performClick();
        ClientesActivity clientes = next(principal, ClientesActivity.class);
        clientes.btSalvarCliente.performClick();
        CadastrarClienteActivity cadastro = next(clientes, CadastrarClienteActivity.class);
        // The lower-case, hyphenated plate "abc-1d23" is expected to be stored under "ABC 1D23",
        // upper-cased with a space after the three letters.
        cadastro.etPlaca.setText("abc-1d23");
        cadastro.etNomeCliente.setText("Ana");
        // Eleven digits are saved formatted, so 11987654321 becomes "(11) 98765-4321".
        cadastro.etTelefone.setText("11987654321");
        cadastro.etCpfCnpj.setText("123.456.789-00");
        cadastro.rbGrande.performClick();
        cadastro.etModeloCarro.setText("Gol");
        // Position 7 of the colour spinner is saved as "Azul". The idle lets the selection
        // listener run before saving.
        cadastro.spinnerCores.setSelection(7);
        idle();
        cadastro.btSalvar.performClick();
        idle();

        JSONObject carro = saved("carros", "ABC 1D23");
        assertEquals("Ana", carro.getString("nomeCliente"));
        assertEquals("(11) 98765-4321", carro.getString("celularCliente"));
        assertEquals("123.456.789-00", carro.getString("cpfCnpj"));
        assertEquals("Grande", carro.getString("tamanho"));
        assertEquals("Gol", carro.getString("modelo"));
        assertEquals("Azul", carro.getString("cor"));
        assertEquals("Cliente cadastrado", ShadowToast.getTextOfLatestToast());
        // A new client's form is cleared and stays open, unlike an edit, which closes the form.
        assertEquals("", cadastro.etPlaca.getText().toString());
    }

    @Test
    public void editingAClientKeepsItsVisitsAndClosesTheForm() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        // A paid visit creates the client record with one access, the service name and an entry
        // time that the edit must keep.
        BudgetData.enterAndPay(principal, "ABC1D23", "Ana", "11987654321");
        JSONObject antes = saved("carros", "ABC 1D23");
        principal.ivClientes.performClick();
        ClientesActivity clientes = next(principal, ClientesActivity.class);
        // Clicking the only row selects that client, so the next button opens the form in edit
        // mode instead of empty.
        clientes.lvListaClientes.performItemClick(null, 0, 0);
        clientes.btSalvarCliente.performClick();
        CadastrarClienteActivity edicao = next(clientes, CadastrarClienteActivity.class);
        edicao.etTelefone.setText("11911112222");
        edicao.btSalvar.performClick();
        idle();

        JSONObject carro = saved("carros", "ABC 1D23");
        assertEquals("(11) 91111-2222", carro.getString("celularCliente"));
        assertEquals(1, carro.getInt("totalAcessos"));
        assertEquals("Alinhamento", carro.getString("servicos"));
        // The entry time is compared by its stored "time" value, so the edit must not overwrite
        // it.
        assertEquals(antes.getJSONObject("horaEntrada").getLong("time"), carro.getJSONObject("horaEntrada").getLong("time"));
        assertEquals("Cliente atualizado", ShadowToast.getTextOfLatestToast());
        assertTrue(edicao.isFinishing());
    }

    @Test
    public void correctingAClientsPlateMovesTheRecordToTheNewPlate() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        BudgetData.enterAndPay(principal, "ABC1D23", "Ana", "11987654321");
        principal.ivClientes.performClick();
        ClientesActivity clientes = next(principal, ClientesActivity.class);
        clientes.lvListaClientes.performItemClick(null, 0, 0);
        clientes.btSalvarCliente.performClick();
        CadastrarClienteActivity edicao = next(clientes, CadastrarClienteActivity.class);
        // The corrected plate is typed unformatted and is stored under its normalised form "ABC
        // 1D24".
        edicao.etPlaca.setText("ABC1D24");
        edicao.btSalvar.performClick();
        idle();

        // The old key is gone and the visit count moved to the new key. The list still shows one
        // client, not two.
        assertFalse(saved("carros").has("ABC 1D23"));
        assertEquals(1, saved("carros", "ABC 1D24").getInt("totalAcessos"));
        assertEquals(1, clientes.lvListaClientes.getCount());
    }
}
