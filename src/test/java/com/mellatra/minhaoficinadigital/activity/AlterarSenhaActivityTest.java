package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AccountData.abrir;
import static testsupport.AccountData.idle;
import static testsupport.AccountData.proxima;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AccountData;

/** LoginActivity with controleLogin 2 signs the user in, then AlterarSenhaActivity changes the password. */
@RunWith(RobolectricTestRunner.class)
public class AlterarSenhaActivityTest {

    private static void alterar(AlterarSenhaActivity tela, String senha, String confirmacao) {
        tela.novaSenhaField.setText(senha);
        tela.confirmarSenhaField.setText(confirmacao);
        tela.alterarButton.performClick();
        idle();
    }

    @Test
    public void usuarioAutenticadoTrocaASenha() throws Exception {
        AccountData.novaPasta();
        AccountData.donoComOficina("Ana", "ana@mail.example", "segredo123", "Oficina Central");
        LoginActivity login = abrir(LoginActivity.class, new Intent().putExtra("controleLogin", 2).putExtra("nomeUsuario", "Ana"));
        login.emailField.setText("ana@mail.example");
        login.senhaField.setText("errada123");
        login.loginButton.performClick();
        idle();
        assertEquals("Nome de usuário/senha incorreto(s)", ShadowToast.getTextOfLatestToast());
        assertNull(proxima(login));
        login.senhaField.setText("segredo123");
        login.loginButton.performClick();
        idle();
        AlterarSenhaActivity tela = abrir(AlterarSenhaActivity.class, proxima(login));

        alterar(tela, "curta12", "curta12");
        assertEquals("Mínimo de 8 caracteres", ShadowToast.getTextOfLatestToast());
        alterar(tela, "novaSenha1", "novaSenha2");
        assertEquals("Senhas diferentes", ShadowToast.getTextOfLatestToast());
        assertFalse(tela.isFinishing());
        alterar(tela, "novaSenha1", "novaSenha1");

        assertEquals("Senha alterada com sucesso", ShadowToast.getTextOfLatestToast());
        assertTrue(tela.isFinishing());
        assertEquals("novaSenha1", AccountData.contaGuardada("ana@mail.example").getString("password"));
    }
}
