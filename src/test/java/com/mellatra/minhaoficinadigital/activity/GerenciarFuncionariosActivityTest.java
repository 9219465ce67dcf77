/*
 * Tests the employee screen, reached by an administrator through the settings menu. It checks that
 * the spinner's names follow the stored users. A user added on the sign-up screen must be written
 * with the expected access fields and queued for a confirmation e-mail. Removing a user must
 * disable the account and file it under removed users. The name list always starts with the prompt
 * entry and the owner, so a workshop with no employees shows exactly those two. A third test
 * changes a chosen user's password through the login screen and signs in with the new one.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AdminData.adminMenu;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.open;
import static testsupport.Screens.start;
import static testsupport.Screens.started;
import static testsupport.Workshop.read;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.config.DatabasePaths;
import app.format.PromotionConfig;
import app.model.UserAccount;
import model.UsuarioRemovido;
import testsupport.AdminData;
import testsupport.Screens;
import testsupport.Workshop;

/** Employees: the workshop's users listed, one added on CadastrarUsuarioActivity, one removed. */
@RunWith(RobolectricTestRunner.class)
public class GerenciarFuncionariosActivityTest {

    /**
     * Builds the reference of a user record in the "usuarios" node, keyed by
     * PromotionConfig.formatarChave applied to the login.
     */
    private static DatabaseReference usuario(String login) {
        return FirebaseDatabase.getInstance().getReference().child("usuarios").child(PromotionConfig.formatarChave(login));
    }

    /**
     * Signs up, opens the admin settings menu, presses the users button and returns the activity
     * that this starts.
     */
    private static GerenciarFuncionariosActivity fromMenu() throws Exception {
        ConfiguracoesActivity menu = adminMenu(Workshop.signedUpMainScreen());
        menu.usersButton.performClick();
        return next(menu, GerenciarFuncionariosActivity.class);
    }

    @Test
    public void anEmployeeIsAddedListedAndRemoved() throws Exception {
        GerenciarFuncionariosActivity tela = fromMenu();
        assertEquals(Arrays.asList("Escolha o funcionário", "Dono (meu usuário)"), tela.listaNomesFuncionarios);

        tela.botaoAdicionar.performClick();
        Intent novo = started(tela);
        // Adding an employee starts sign-up without the "navegacao" extra. The intent is then
        // launched by hand, since Robolectric only records started intents.
        assertFalse(novo.hasExtra("navegacao"));
        CadastrarUsuarioActivity cadastro = start(CadastrarUsuarioActivity.class, novo);
        cadastro.campoNome.setText("Zeca");
        // Mixed case and a trailing space are typed on purpose. The record is read back under the
        // lower-cased, trimmed login, so the sign-up must normalise the e-mail before it is used
        // as a key.
        cadastro.campoEmail.setText("Zeca@Oficina.example ");
        cadastro.campoSenha.setText("senha1234");
        cadastro.campoConfirmarSenha.setText("senha1234");
        // The administrator choice must store the "administrador" level together with the "entrada
        // e saida" restriction.
        cadastro.radioAdministrador.setChecked(true);
        cadastro.botaoCadastrar.performClick();
        idle();
        assertEquals("Usuário cadastrado com sucesso.\nE-mail de confirmação enviado.", ShadowToast.getTextOfLatestToast());
        assertTrue(cadastro.isFinishing());
        UserAccount zeca = read(usuario("zeca@oficina.example"), UserAccount.class);
        assertEquals("administrador", zeca.getNivelAcesso());
        assertEquals("entrada e saida", zeca.getRestricaoNaEmpresa());
        assertFalse(zeca.isProprietario());
        // The new user gets the owner's workshop id, and the list below depends on that id.
        assertEquals(DatabasePaths.idEstacionamento, zeca.getIdEstacionamento());
        // The queued confirmation e-mail is looked for in outbox.json, inside the directory named
        // by the app.data system property.
        String outbox = new String(Files.readAllBytes(new File(System.getProperty("app.data"), "outbox.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(outbox.contains("zeca@oficina.example"));
        assertTrue(tela.listaNomesFuncionarios.contains("Zeca"));

        // The idle lets the selection listener run and fill the login field.
        tela.spFuncionarios.setSelection(tela.listaNomesFuncionarios.indexOf("Zeca"));
        idle();
        assertEquals("zeca@oficina.example", tela.campoLogin.getText().toString());
        tela.botaoRemover.performClick();
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("O funcionário Zeca não tem mais acesso ao sistema", ShadowToast.getTextOfLatestToast());
        // Removal keeps the record but disables it. It also writes a removed-users entry whose key
        // is the login with "@" and "." turned into dashes.
        assertFalse(read(usuario("zeca@oficina.example"), UserAccount.class).isHabilitado());
        UsuarioRemovido removido = read(FirebaseDatabase.getInstance().getReference().child("usuariosRemovidos").child("zeca-oficina-example"), UsuarioRemovido.class);
        assertEquals("zeca@oficina.example", removido.getLogin());
        assertEquals(Workshop.NAME, removido.getNomeEstacionamento());
        assertEquals(Arrays.asList("Escolha o funcionário", "Dono (meu usuário)"), tela.listaNomesFuncionarios);
    }

    @Test
    public void onlyEnabledUsersOfThisWorkshopAreListedAndOnlyAChosenOneRemoved() throws Exception {
        GerenciarFuncionariosActivity tela = fromMenu();
        UserAccount outraOficina = new UserAccount();
        outraOficina.setNome("De outra");
        outraOficina.setLogin("outra@oficina.example");
        outraOficina.setNomeEstacionamento(Workshop.NAME);
        // This user carries this workshop's name but an id one higher, so it must stay off the
        // list: listing goes by id, not by name.
        outraOficina.setIdEstacionamento(DatabasePaths.idEstacionamento + 1);
        outraOficina.setHabilitado(true);
        usuario(outraOficina.getLogin()).setValue(outraOficina);
        UserAccount desligado = new UserAccount();
        desligado.setNome("Desligado");
        desligado.setLogin("desligado@oficina.example");
        desligado.setNomeEstacionamento(Workshop.NAME);
        desligado.setIdEstacionamento(DatabasePaths.idEstacionamento);
        // A disabled user of this workshop is also left off the list.
        desligado.setHabilitado(false);
        usuario(desligado.getLogin()).setValue(desligado);
        idle();
        assertEquals(Arrays.asList("Escolha o funcionário", "Dono (meu usuário)"), tela.listaNomesFuncionarios);

        // With the prompt still selected, remove only shows the prompt text as a toast and opens
        // no dialog.
        tela.botaoRemover.performClick();
        assertEquals("Escolha o funcionário", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aUsersPasswordIsChangedFromTheUsersScreenAndTheNewOneLogsIn() throws Exception {
        GerenciarFuncionariosActivity tela = fromMenu();
        AdminData.employee("Zeca", "11955554444", "senha1234", false);
        tela.spFuncionarios.setSelection(tela.listaNomesFuncionarios.indexOf("Zeca"));
        idle();

        LoginActivity login = open(tela, tela.botaoAlterarSenha, LoginActivity.class);
        // The login screen opened from here names the chosen employee in its hint. Logging in
        // leads to the password screen, not the main screen.
        assertEquals("Login do usuário Zeca", login.emailField.getHint().toString());
        login.emailField.setText("11955554444");
        login.senhaField.setText("senha1234");
        AlterarSenhaActivity alterar = open(login, login.loginButton, AlterarSenhaActivity.class);
        alterar.novaSenhaField.setText("novaSenha9");
        alterar.confirmarSenhaField.setText("novaSenha9");
        alterar.alterarButton.performClick();
        idle();
        assertEquals("Senha alterada com sucesso", ShadowToast.getTextOfLatestToast());

        // The change is proven by signing in again with the phone login and the new password.
        AdminData.signIn("11955554444", "novaSenha9");
    }
}
