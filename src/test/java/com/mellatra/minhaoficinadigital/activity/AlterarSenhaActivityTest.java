/*
 * Drives a password change end to end. A stored account is seeded, a wrong password is refused at
 * login, and then the change screen's length and match checks are tried before a valid change is
 * written to the stored account.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.start;
import static testsupport.Screens.started;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.AccountData;
import testsupport.DataFolder;
import testsupport.Workshop;

/** LoginActivity with controleLogin 2 signs the user in, then AlterarSenhaActivity changes the password. */
@RunWith(RobolectricTestRunner.class)
public class AlterarSenhaActivityTest {

    /**
     * Fills both fields and clicks, then idles so the asynchronous result and its toast are in
     * place before the caller asserts.
     */
    private static void alterar(AlterarSenhaActivity tela, String senha, String confirmacao) {
        tela.novaSenhaField.setText(senha);
        tela.confirmarSenhaField.setText(confirmacao);
        tela.alterarButton.performClick();
        idle();
    }

    @Test
    public void usuarioAutenticadoTrocaASenha() throws Exception {
        DataFolder.fresh();
        Workshop.stored("Ana", "ana@mail.example", "segredo123", "Oficina Central");
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("controleLogin", 2).putExtra("nomeUsuario", "Ana"));
        AccountData.entrar(login, "ana@mail.example", "errada123");
        // A wrong password gives a toast and starts no screen.
        assertEquals("Nome de usuário/senha incorreto(s)", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        login.senhaField.setText("segredo123");
        login.loginButton.performClick();
        idle();
        AlterarSenhaActivity tela = next(login, AlterarSenhaActivity.class);

        // "curta12" has 7 characters, one short of the minimum of 8.
        alterar(tela, "curta12", "curta12");
        assertEquals("Mínimo de 8 caracteres", ShadowToast.getTextOfLatestToast());
        // Both entries have 10 characters, so only the mismatch can fail.
        alterar(tela, "novaSenha1", "novaSenha2");
        assertEquals("Senhas diferentes", ShadowToast.getTextOfLatestToast());
        // After both refusals the screen is still open.
        assertFalse(tela.isFinishing());
        alterar(tela, "novaSenha1", "novaSenha1");

        assertEquals("Senha alterada com sucesso", ShadowToast.getTextOfLatestToast());
        assertTrue(tela.isFinishing());
        // The stored account now holds the new password, which shows the change reached the saved
        // account data.
        assertEquals("novaSenha1", AccountData.contaGuardada("ana@mail.example").getString("password"));
    }
}
