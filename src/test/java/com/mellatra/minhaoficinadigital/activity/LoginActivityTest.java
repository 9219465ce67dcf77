/*
 * Drives the login screen under Robolectric against accounts stored by test helpers, and checks
 * the toast, dialog or started screen that each kind of attempt yields. Every test resets the data
 * folder, stores or registers an account, opens the screen through telaDeLogin and signs in with
 * entrar. Toast checks read only the latest toast text, so ShadowToast.reset is called between
 * attempts whose expected texts are equal. The keep-connected preference and the outbox of queued
 * e-mails show what a login left behind.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AccountData.entrar;
import static testsupport.Screens.idle;
import static testsupport.Screens.start;
import static testsupport.Screens.started;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mellatra.minhaoficinadigital.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.SessaoPreferences;
import testsupport.AccountData;
import testsupport.DataFolder;
import testsupport.Workshop;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static LoginActivity telaDeLogin() {
        // Every test opens the screen with the controleLogin extra set to 0, so tests differ only
        // in the stored data and what is typed.
        return start(LoginActivity.class, new Intent().putExtra("controleLogin", 0));
    }

    @Test
    public void camposVaziosSenhaErradaEEmailDesconhecidoNaoEntram() throws Exception {
        // The folder is reset before the account is stored and before the screen starts.
        DataFolder.fresh();
        Workshop.stored("Ana", "ana@mail.example", "segredo123", "Oficina Central");
        LoginActivity login = telaDeLogin();

        entrar(login, "", "segredo123");
        assertEquals("Informe login e senha", ShadowToast.getTextOfLatestToast());
        // Reset because the next attempt expects the same text: without it, a missing second toast
        // would still pass on the first one's text.
        ShadowToast.reset();
        entrar(login, "ana@mail.example", "");
        assertEquals("Informe login e senha", ShadowToast.getTextOfLatestToast());
        // No reset is needed here, because the expected text differs from the previous toast, so a
        // stale toast would fail the check.
        entrar(login, "ana@mail.example", "errada123");
        assertEquals("Nome de usuário/senha incorreto(s)", ShadowToast.getTextOfLatestToast());
        // Reset again, since the unknown-address attempt expects the same text as the
        // wrong-password one.
        ShadowToast.reset();
        entrar(login, "ninguem@mail.example", "segredo123");
        assertEquals("Nome de usuário/senha incorreto(s)", ShadowToast.getTextOfLatestToast());
        // None of the four refused attempts started another screen.
        assertNull(started(login));
    }

    @Test
    public void emailNaoVerificadoERecusadoComAvisoENovoEmailDeVerificacao() throws Exception {
        DataFolder.fresh();
        AccountData.conta("Bia", "bia@mail.example", "segredo123");
        LoginActivity login = telaDeLogin();
        // Ticked so the final check shows that a refused, unverified login does not store the
        // keep-connected flag, even when the user asked for it.
        login.ficarConectadoCheck.setChecked(true);

        entrar(login, "bia@mail.example", "segredo123");

        Dialog aviso = ShadowDialog.getLatestDialog();
        assertTrue(aviso.isShowing());
        // The title is read through AppCompat's alertTitle id, which is where an AppCompat alert
        // dialog puts its title.
        assertEquals("Verificação de e-mail", ((TextView) aviso.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The outbox holds exactly one message, and its type is verifyEmail.
        JSONArray enviados = AccountData.outbox();
        assertEquals(1, enviados.length());
        assertEquals("verifyEmail", enviados.getJSONObject(0).getString("type"));
        assertNull(started(login));
        assertFalse(login.sessaoPreferences.preferencias.getBoolean(SessaoPreferences.CHAVE_FICAR_CONECTADO, false));
    }

    @Test
    public void telefoneSemEmailEntraComoOCadastroOGravou() throws Exception {
        DataFolder.fresh();
        // The account is made through the sign-up screen with the no-e-mail box ticked, so the
        // phone number is the only identifier login can match.
        CadastrarUsuarioActivity cadastro = start(CadastrarUsuarioActivity.class, null);
        cadastro.campoNome.setText("Caio");
        cadastro.checkNaoTemEmail.performClick();
        cadastro.campoCelular.setText("11987654321");
        cadastro.campoSenha.setText("segredo123");
        cadastro.campoConfirmarSenha.setText("segredo123");
        cadastro.botaoCadastrar.performClick();
        // Pending work is flushed before checking that the sign-up screen closed, which marks the
        // sign-up as completed.
        idle();
        assertTrue(cadastro.isFinishing());

        LoginActivity login = telaDeLogin();
        // The phone is typed exactly as at sign-up, digits only, with no mask.
        entrar(login, "11987654321", "segredo123");

        // No e-mail to verify for a phone login; without "ficar conectado" no session is kept.
        assertEquals(ActivityPrincipal.class.getName(), started(login).getComponent().getClassName());
        assertFalse(login.sessaoPreferences.preferencias.getBoolean(SessaoPreferences.CHAVE_FICAR_CONECTADO, false));
    }

    @Test
    public void esqueceuASenhaEnviaOEmailDeRedefinicao() throws Exception {
        DataFolder.fresh();
        AccountData.conta("Ana", "ana@mail.example", "segredo123");
        LoginActivity login = telaDeLogin();
        // The link opens a dialog; its e-mail field and OK text view are looked up by id in that
        // dialog.
        login.esqueceuSenhaLink.performClick();
        idle();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        EditText email = dialogo.findViewById(R.id.et_email_esqueceu_senha);
        TextView ok = dialogo.findViewById(R.id.tv_ok_email_esqueceu_senha);

        // A partial address keeps OK disabled, so the button's state follows the field's text as
        // it changes.
        email.setText("ana@");
        assertFalse(ok.isEnabled());
        // A well-formed address with no account gets a toast asking to check it, and the dialog
        // stays open for another try.
        email.setText("outra@mail.example");
        ok.performClick();
        idle();
        assertEquals("Verifique se o e-mail informado está correto", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogo.isShowing());

        // The stored account's address closes the dialog and queues a passwordReset message
        // carrying that address as the first outbox entry.
        email.setText("ana@mail.example");
        ok.performClick();
        idle();
        assertEquals("E-mail para redefinição de senha enviado", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogo.isShowing());
        assertEquals("passwordReset", AccountData.outbox().getJSONObject(0).getString("type"));
        assertEquals("ana@mail.example", AccountData.outbox().getJSONObject(0).getString("email"));
    }
}
