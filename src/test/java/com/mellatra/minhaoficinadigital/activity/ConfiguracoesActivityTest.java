/*
 * Robolectric tests of the administration menu, reached through the admin login helper from the
 * main screen. The first test walks every navigation button, checks that each starts the expected
 * screen and that the started screen sets up. It then covers the history button with no products
 * stored, the contact dialog that hands off to WhatsApp, and the exit button that signs out and
 * returns to login. The second test shows that once a product exists, history asks whether to show
 * services or sales before it starts anything. The third shows that an ordinary employee is turned
 * away at the password step.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AdminData.adminMenu;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.start;
import static testsupport.Screens.started;

import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import app.model.Product;
import testsupport.AdminData;
import testsupport.Screens;
import testsupport.Workshop;

/** The administration menu, reached through the administrator's login on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesActivityTest {

    @Test
    public void eachButtonOpensItsScreenContactOffersWhatsAppAndSairSignsOut() throws Exception {
        ConfiguracoesActivity menu = adminMenu(Workshop.signedUpMainScreen());
        // LinkedHashMap keeps insertion order, so the buttons are clicked in a fixed order and a
        // failure points to the same button each run.
        Map<Button, Class<?>> telas = new LinkedHashMap<>();
        telas.put(menu.priceListButton, ServicosActivity.class);
        telas.put(menu.productsButton, ProdutosActivity.class);
        telas.put(menu.reportsButton, RelatorioActivity.class);
        telas.put(menu.expensesButton, DespesasActivity.class);
        telas.put(menu.usersButton, GerenciarFuncionariosActivity.class);
        telas.put(menu.adsButton, AnunciosActivity.class);
        telas.put(menu.promotionButton, PromocaoActivity.class);
        telas.put(menu.printerButton, ImpressoraActivity.class);
        telas.put(menu.licenseButton, AssinaturaActivity.class);
        telas.put(menu.cashButton, CaixaActivity.class);
        telas.put(menu.privacyButton, PoliticaPrivacidadeActivity.class);
        telas.put(menu.otherSettingsButton, OutrasConfiguracoesActivity.class);
        telas.put(menu.agreementsButton, ConvenioActivity.class);
        for (Map.Entry<Button, Class<?>> tela : telas.entrySet()) {
            tela.getKey().performClick();
            Intent intent = started(menu);
            // The button's label is the assertion message, so a failure names the button; the
            // started intent is read right after each click, so it belongs to that button.
            assertEquals(tela.getKey().getText().toString(), tela.getValue().getName(), intent.getComponent().getClassName());
            // The screen starts.
            Robolectric.buildActivity(tela.getValue().asSubclass(android.app.Activity.class), intent).setup();
            // Building and setting up each started screen with its own intent shows it opens
            // without throwing; idling lets its pending work run before the next button is
            // clicked.
            idle();
        }

        // No products sold: the service history opens at once.
        menu.historyButton.performClick();
        Intent historico = started(menu);
        // With no products stored, the intent goes straight out with servicosOuVendas set to
        // servicos.
        assertEquals("servicos", historico.getStringExtra("servicosOuVendas"));
        start(HistoricoActivity.class, historico);

        menu.contactButton.performClick();
        AlertDialog contato = Screens.dialog();
        // The contact dialog's negative button is the one that hands off to WhatsApp, and the
        // message text carries the account's login.
        contato.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent whatsapp = started(menu);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getData().getQueryParameter("text").contains("*Login:* " + Workshop.EMAIL));
        assertEquals("Preparando WhatsApp para envio da mensagem...", ShadowToast.getTextOfLatestToast());

        // Exit signs out of Firebase, starts login with controleLogin 0 and finishes the menu.
        menu.logoutButton.performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent login = started(menu);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra("controleLogin", -1));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void historyAsksServicesOrSalesOnceProductsAreSold() throws Exception {
        ActivityPrincipal principal = Workshop.signedUpMainScreen();
        // Storing a single product is enough for the history button to ask first; idling lets the
        // product load before the menu opens.
        Product produto = new Product();
        produto.setNome("Óleo");
        produto.setPosicao(1);
        Workshop.node("produtos", "oleo").setValue(produto);
        idle();
        ConfiguracoesActivity menu = adminMenu(principal);

        menu.historyButton.performClick();
        AlertDialog pergunta = Screens.dialog();
        // Nothing starts until the question is answered.
        assertNull(started(menu));
        // The negative answer means sales and the positive answer means services.
        pergunta.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("vendas", started(menu).getStringExtra("servicosOuVendas"));

        menu.historyButton.performClick();
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("servicos", started(menu).getStringExtra("servicosOuVendas"));
    }

    @Test
    public void anOrdinaryEmployeeIsRefusedTheAdministration() throws Exception {
        Workshop.signedUpMainScreen();
        // Registers an employee whose phone and password are then used to sign in; the refusal
        // below shows this employee is not an administrator.
        AdminData.employee("Zeca", "11988887777", "senha1234", false);

        ActivityPrincipal doFuncionario = AdminData.signIn("11988887777", "senha1234");
        // The settings icon goes through the login screen, where the password is asked again.
        doFuncionario.ivConfiguracao.performClick();
        LoginActivity login = next(doFuncionario, LoginActivity.class);
        login.senhaField.setText("senha1234");
        login.loginButton.performClick();
        idle();

        // The refusal is a toast, and no screen is started.
        assertEquals("Usuário sem permissão de Administrador", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
    }
}
