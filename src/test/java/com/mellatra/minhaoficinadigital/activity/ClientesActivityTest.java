/*
 * Robolectric tests drive the client list screen, opened by clicking the clients icon on the main
 * screen after a workshop is signed up and one or more cars are paid through the budget helpers.
 * The first test covers name ordering, the plate-prefix search and the two ways a row leads on:
 * the history button inside the row, and an item click followed by the save button. The second
 * test exports the list as a spreadsheet and messages a client from the toolbar menu. The third
 * blocks the export folder to check the failure path.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.row;
import static testsupport.Workshop.saved;

import android.content.Intent;
import android.view.Menu;

import com.mellatra.minhaoficinadigital.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.model.CarRecord;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.BudgetData;
import testsupport.DataFolder;
import testsupport.Workshop;

@RunWith(RobolectricTestRunner.class)
public class ClientesActivityTest {

    /**
     * Reads the client name of the CarRecord the list adapter holds at a position; the cast throws
     * if the list holds any other item type.
     */
    private static String nome(ClientesActivity tela, int posicao) {
        return ((CarRecord) tela.lvListaClientes.getItemAtPosition(posicao)).getNomeCliente();
    }

    @Test
    public void clientsComeInNameOrderAreFoundByPlatePrefixAndOpenForEditingAndHistory() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        // The client paid first sorts last by name, so the order checked below comes from sorting
        // and not from entry order.
        BudgetData.enterAndPay(principal, "XYZ9A88", "Zeca", "11911112222");
        BudgetData.enterAndPay(principal, "ABC1D23", "Ana", "11987654321");
        // A client record that lost its plate.
        Workshop.node().child("carros").child("ABC 0000").child("nomeCliente").setValue("Sem placa");
        // Lets the pending write of the plateless record settle before the list is opened, so that
        // record is already in the data the screen loads.
        idle();

        principal.ivClientes.performClick();
        ClientesActivity clientes = next(principal, ClientesActivity.class);
        // Only the two paid cars are listed; the record whose key is not a proper plate is left
        // out and, as the last check shows, no longer saved.
        assertEquals(2, clientes.lvListaClientes.getCount());
        assertEquals("Ana", nome(clientes, 0));
        assertEquals("Zeca", nome(clientes, 1));
        assertNull(saved("carros", "ABC 0000"));

        // With the plate-search box ticked, the typed text filters by plate prefix, and three
        // letters leave a single row.
        clientes.cbPesquisarPlaca.performClick();
        clientes.etPlacaCliente.setText("XYZ");
        idle();
        assertEquals(1, clientes.lvListaClientes.getCount());
        assertEquals("Zeca", nome(clientes, 0));

        // The history button inside the row view opens the history screen, which shows that row's
        // client name.
        row(clientes.lvListaClientes, 0).findViewById(R.id.bt_historico_cliente).performClick();
        assertEquals("Zeca", next(clientes, HistoricoClienteActivity.class).nameText.getText().toString());
        // A plain item click loads the client into the form and turns the save button into an
        // update button; pressing it then opens the registration screen prefilled and also in
        // update mode.
        clientes.lvListaClientes.performItemClick(null, 0, 0);
        idle();
        assertEquals("Atualizar", clientes.btSalvarCliente.getText().toString());
        clientes.btSalvarCliente.performClick();
        CadastrarClienteActivity edicao = next(clientes, CadastrarClienteActivity.class);
        assertEquals("Zeca", edicao.etNomeCliente.getText().toString());
        assertEquals("Atualizar", edicao.btSalvar.getText().toString());
    }

    @Test
    public void theAdministratorExportsTheClientsAsASpreadsheetAndMessagesThem() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        Workshop.service("Alinhamento", 80, 20);
        BudgetData.enterAndPay(principal, "ABC1D23", "Ana", "11987654321");
        principal.ivClientes.performClick();
        ClientesActivity clientes = next(principal, ClientesActivity.class);
        // Going by the test name, the signed-up user is the administrator, and for that user the
        // spreadsheet item is expected to be visible.
        Menu menu = clientes.toolbar.getMenu();
        assertTrue(menu.findItem(R.id.item_gerar_planilha_clientes).isVisible());

        menu.performIdentifierAction(R.id.item_gerar_planilha_clientes, 0);
        idle();
        // The export ends by starting a share chooser, so the file is already written when it is
        // looked up next.
        Intent compartilhar = shadowOf(clientes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, compartilhar.getAction());
        // Takes the first exported .xls file; get() throws if none was written.
        File planilha = DataFolder.exportedFiles().stream().filter(p -> p.getName().endsWith(".xls")).findFirst().get();
        Sheet folha = Workbook.getWorkbook(planilha).getSheet(0);
        // Ten columns, with headers in row 0 and one data row per client; the plate is stored with
        // a space after the third character, so ABC1D23 becomes ABC 1D23.
        assertEquals(10, folha.getColumns());
        assertEquals("NOME DO CLIENTE", folha.getCell(0, 0).getContents());
        assertEquals("PONTO DE REFERÊNCIA", folha.getCell(9, 0).getContents());
        assertEquals("Ana", folha.getCell(0, 1).getContents());
        assertEquals("ABC 1D23", folha.getCell(1, 1).getContents());
        // Column 4 holds 1 after a single paid entry, column 5 holds today's date and column 6
        // holds the service name.
        assertEquals("1", folha.getCell(4, 1).getContents());
        // Locale.ROOT keeps the expected date free of the machine's default locale.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(new Date()), folha.getCell(5, 1).getContents());
        assertEquals("Alinhamento", folha.getCell(6, 1).getContents());

        // The message item opens a screen that lists clients; clicking one builds a WhatsApp send
        // link for that client.
        menu.performIdentifierAction(R.id.item_enviar_mensagem, 0);
        EnviarMensagemClientesActivity mensagem = next(clientes, EnviarMensagemClientesActivity.class);
        mensagem.etMensagem.setText("Promoção de alinhamento");
        mensagem.lvClientes.performItemClick(null, 0, 0);
        Intent whatsApp = shadowOf(mensagem).getNextStartedActivity();
        // The phone 11987654321 gets 55 put in front, and the text is URL-encoded with + for each
        // space.
        assertEquals("https://api.whatsapp.com/send?phone=5511987654321&text=Promo%C3%A7%C3%A3o+de+alinhamento", whatsApp.getDataString());
    }

    @Test
    public void aSpreadsheetThatCantBeSavedIsReportedAndNotShared() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        // Blocking the reports folder makes the spreadsheet write fail.
        DataFolder.blockExportFolder("Relatórios");
        principal.ivClientes.performClick();
        ClientesActivity clientes = next(principal, ClientesActivity.class);

        clientes.toolbar.getMenu().performIdentifierAction(R.id.item_gerar_planilha_clientes, 0);
        idle();

        // The failure only shows a toast, and no share chooser is started.
        assertEquals("Não foi possível criar a planilha", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(clientes).getNextStartedActivity());
    }
}
