/*
 * Drives the owner sign-up screen through a helper that opens a fresh screen with navegacao 3,
 * fills every field, clears earlier toasts and taps the sign-up button. The first test feeds a
 * short password, mismatched passwords, a blank name and a short phone number, and checks that no
 * account is stored and no next screen starts. The second test seeds an account with the same
 * e-mail and checks the refusal toast, that the screen stays open and that nothing reaches the
 * outbox.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static testsupport.Screens.idle;
import static testsupport.Screens.start;
import static testsupport.Screens.started;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.AccountData;
import testsupport.DataFolder;

/** The owner's sign-up (navegacao 3): what it refuses before and after asking for the account. */
@RunWith(RobolectricTestRunner.class)
public class CadastrarUsuarioActivityTest {

    /**
     * Each call starts a new screen, so error labels never carry over from an earlier attempt. The
     * toast is reset before the tap, so getTextOfLatestToast reflects only this attempt, and idle
     * runs the work the tap posted.
     */
    private static CadastrarUsuarioActivity cadastroDoDono(String nome, String senha, String confirmacao, String telefone) {
        CadastrarUsuarioActivity cadastro = start(CadastrarUsuarioActivity.class, new Intent().putExtra("navegacao", 3));
        cadastro.campoNome.setText(nome);
        cadastro.campoEmail.setText("ana@mail.example");
        cadastro.campoSenha.setText(senha);
        cadastro.campoConfirmarSenha.setText(confirmacao);
        cadastro.campoTelefoneProprietario.setText(telefone);
        ShadowToast.reset();
        cadastro.botaoCadastrar.performClick();
        idle();
        return cadastro;
    }

    @Test
    public void senhaCurtaOuDiferenteNomeVazioETelefoneIncompletoNaoCriamConta() throws Exception {
        DataFolder.fresh();

        // "curta12" has 7 characters, one short of the 8 the error text asks for.
        CadastrarUsuarioActivity cadastro = cadastroDoDono("Ana", "curta12", "curta12", "11912341234");
        assertEquals("Mínimo de 8 caracteres", cadastro.tvErroSenha.getText().toString());
        assertEquals("Verifique os dados informados", ShadowToast.getTextOfLatestToast());

        cadastro = cadastroDoDono("Ana", "segredo123", "segredo124", "11912341234");
        assertEquals("Senhas diferentes", cadastro.tvErroConfirmarSenha.getText().toString());
        // The password error label stays empty because the password is long enough, even though
        // the confirmation differs.
        assertEquals("", cadastro.tvErroSenha.getText().toString());
        assertEquals("Verifique os dados informados", ShadowToast.getTextOfLatestToast());

        cadastroDoDono("", "segredo123", "segredo123", "11912341234");
        assertEquals("Verifique os dados informados", ShadowToast.getTextOfLatestToast());

        // Ten digits instead of eleven, so the number check fails even though every other field is
        // valid.
        cadastro = cadastroDoDono("Ana", "segredo123", "segredo123", "1191234123");
        assertEquals("Verifique o número de celular informado", ShadowToast.getTextOfLatestToast());

        assertNull(AccountData.contaGuardada("ana@mail.example"));
        assertNull(started(cadastro));
    }

    @Test
    public void emailJaCadastradoAvisaEFicaNaTela() throws Exception {
        DataFolder.fresh();
        AccountData.conta("Ana", "ana@mail.example", "outraSenha1");

        CadastrarUsuarioActivity cadastro = cadastroDoDono("Ana Dono", "segredo123", "segredo123", "11912341234");

        assertEquals("E-mail já cadastrado", ShadowToast.getTextOfLatestToast());
        assertNull(started(cadastro));
        assertFalse(cadastro.isFinishing());
        assertEquals(0, AccountData.outbox().length());
    }
}
