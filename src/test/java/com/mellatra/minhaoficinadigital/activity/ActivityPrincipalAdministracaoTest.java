/*
 * Checks that the administration menu item and ivConfiguracao2 both start LoginActivity with
 * controleLogin 1. Only the workshop owner's correct login then leads on to ConfiguracoesActivity.
 * Each test starts from MainScreenData.oficinaCentro() data and a main screen from
 * Workshop.mainScreen(). logar builds LoginActivity from the captured intent and submits the
 * credentials through AccountData.entrar. conta adds a second account, so refusal can be tested by
 * access level and by workshop name separately. A refusal shows as no started activity plus a
 * toast text.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Workshop.mainScreen;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.model.UserAccount;
import app.repository.UsuarioRepositorio;
import testsupport.AccountData;
import testsupport.MainScreenData;

/** Administration: the menu item and the settings icons ask for an administrator's login. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPrincipalAdministracaoTest {

    private ActivityPrincipal tela;

    @Before
    public void novaOficina() throws Exception {
        MainScreenData.oficinaCentro();
        tela = mainScreen().get();
    }

    @Test
    public void theOwnerReachesTheSettingsThroughTheAdministrationLogin() {
        // A RoboMenuItem carrying only the id is enough, so no menu has to be inflated.
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.item_administracao));
        Intent login = shadowOf(tela).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // -1 as the default makes a missing extra fail instead of passing as 0.
        assertEquals(1, login.getIntExtra("controleLogin", -1));
        tela.ivConfiguracao2.performClick();
        // getNextStartedActivity removes the intent it returns, so this call sees the icon's
        // intent, not the menu's.
        assertEquals(1, shadowOf(tela).getNextStartedActivity().getIntExtra("controleLogin", -1));

        // The login runs from the menu's intent, with the owner's address and password.
        LoginActivity entrada = logar(login, MainScreenData.EMAIL, "segredo1");

        assertEquals(ConfiguracoesActivity.class.getName(), shadowOf(entrada).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmployeeOfTheWorkshopIsRefused() {
        // Same workshop name but level "funcionario": the refusal here comes from the level.
        conta("bia@oficina.example", "funcionario", "Oficina Centro");
        tela.ivConfiguracao2.performClick();

        LoginActivity entrada = logar(shadowOf(tela).getNextStartedActivity(), "bia@oficina.example", "segredo2");

        assertNull(shadowOf(entrada).getNextStartedActivity());
        assertEquals("Usuário sem permissão de Administrador", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdministratorOfAnotherWorkshopIsRefused() {
        // Level "administrador" but another workshop name: the refusal here comes from the
        // workshop.
        conta("caio@outra.example", "administrador", "Outra Oficina");
        tela.ivConfiguracao2.performClick();

        LoginActivity entrada = logar(shadowOf(tela).getNextStartedActivity(), "caio@outra.example", "segredo2");

        assertNull(shadowOf(entrada).getNextStartedActivity());
        assertEquals("Usuário sem permissão de Administrador", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // The owner's address with a wrong password gives a different toast from the permission
        // refusals.
        tela.ivConfiguracao2.performClick();

        LoginActivity entrada = logar(shadowOf(tela).getNextStartedActivity(), MainScreenData.EMAIL, "errada99");

        assertNull(shadowOf(entrada).getNextStartedActivity());
        assertEquals("Nome de usuário/senha incorreto(s)", ShadowToast.getTextOfLatestToast());
    }

    private static LoginActivity logar(Intent intent, String email, String senha) {
        // Building from the captured intent is what carries controleLogin into LoginActivity.
        LoginActivity entrada = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        AccountData.entrar(entrada, email, senha);
        return entrada;
    }

    /** Another user's account and record, as the employees screen would save them. */
    private static void conta(String email, String nivel, String oficina) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, "segredo2");
        // Signing the owner in again after the account is created is meant to leave the owner, not
        // the new account, as the current user when the record is saved.
        auth.signInWithEmailAndPassword(MainScreenData.EMAIL, "segredo1");
        UserAccount usuario = new UserAccount();
        usuario.setLogin(email);
        usuario.setNome("Outra pessoa");
        usuario.setNivelAcesso(nivel);
        usuario.setNomeEstacionamento(oficina);
        // Enabled, so the two refusal tests differ only in level or workshop.
        usuario.setHabilitado(true);
        new UsuarioRepositorio().salvar(usuario);
    }
}
