/*
 * Tests CadastrarUsuarioActivity opened with no extras, while an owner is signed in from
 * Workshop.signedUpMainScreen. Each test fills the form through a helper, clicks register and
 * reads the users node back by the login's formatted key. This shows which inputs store nobody,
 * how a phone-only user is stored and that a login already in use is refused.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.idle;
import static testsupport.Workshop.read;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.format.PromotionConfig;
import app.model.UserAccount;
import testsupport.Workshop;

/** CadastrarUsuarioActivity in its employee mode (no "navegacao"): the rules of a new user. */
@RunWith(RobolectricTestRunner.class)
public class CadastrarFuncionarioTest {

    /**
     * Users are keyed by PromotionConfig.formatarChave of the login, so the tests read records
     * back under the same key the screen writes.
     */
    private static DatabaseReference usuario(String login) {
        return FirebaseDatabase.getInstance().getReference().child("usuarios").child(PromotionConfig.formatarChave(login));
    }

    /**
     * Builds a new screen with setup() and no intent extras, and fills the four text fields.
     * Registration happens only when the caller clicks.
     */
    private static CadastrarUsuarioActivity tela(String nome, String email, String senha, String confirmacao) {
        CadastrarUsuarioActivity tela = Robolectric.buildActivity(CadastrarUsuarioActivity.class).setup().get();
        tela.campoNome.setText(nome);
        tela.campoEmail.setText(email);
        tela.campoSenha.setText(senha);
        tela.campoConfirmarSenha.setText(confirmacao);
        return tela;
    }

    @Test
    public void aShortOrUnconfirmedPasswordAnEmptyNameOrAnIncompletePhoneRegisterNobody() throws Exception {
        Workshop.signedUpMainScreen();
        int avisos = ShadowToast.shownToastCount();
        CadastrarUsuarioActivity curta = tela("Zeca", "zeca@oficina.example", "curta", "curta");
        curta.botaoCadastrar.performClick();
        // "curta" has 5 characters, under the minimum of 8, so the error is shown on the field
        // below the password.
        assertEquals("Mínimo de 8 caracteres", curta.tvErroSenha.getText().toString());
        CadastrarUsuarioActivity diferente = tela("Zeca", "zeca@oficina.example", "senha1234", "senha12345");
        diferente.botaoCadastrar.performClick();
        assertEquals("Senhas diferentes", diferente.tvErroConfirmarSenha.getText().toString());
        tela("", "zeca@oficina.example", "senha1234", "senha1234").botaoCadastrar.performClick();
        CadastrarUsuarioActivity telefone = tela("Zeca", "", "senha1234", "senha1234");
        // Ticking the no-e-mail box switches the login to the phone number. "1198888" has 7 digits
        // and is refused as incomplete.
        telefone.checkNaoTemEmail.performClick();
        telefone.campoCelular.setText("1198888");
        telefone.botaoCadastrar.performClick();
        idle();

        assertEquals("Verifique os dados informados", ShadowToast.getTextOfLatestToast());
        // Each of the four refused attempts shows exactly one toast, so four new toasts are
        // expected since the count was taken.
        assertEquals(4, ShadowToast.shownToastCount() - avisos);
        assertNull(read(usuario("zeca@oficina.example"), UserAccount.class));
        // A phone login is stored as "<digits>@contas.example", so this checks the incomplete
        // phone was not stored either.
        assertNull(read(usuario("1198888@contas.example"), UserAccount.class));
    }

    @Test
    public void withoutTheAdministratorChoiceAPhoneUserIsAnEmployeeOfTheWorkshop() throws Exception {
        Workshop.signedUpMainScreen();
        CadastrarUsuarioActivity telefone = tela("Zeca", "", "senha1234", "senha1234");
        telefone.checkNaoTemEmail.performClick();
        telefone.campoCelular.setText("11988887777");
        telefone.botaoCadastrar.performClick();
        idle();

        assertEquals("Usuário cadastrado com sucesso", ShadowToast.getTextOfLatestToast());
        UserAccount zeca = read(usuario("11988887777@contas.example"), UserAccount.class);
        assertEquals("funcionario", zeca.getNivelAcesso());
        // The new user takes the workshop name of the signed-in owner, is enabled and is not an
        // owner.
        assertEquals(Workshop.NAME, zeca.getNomeEstacionamento());
        assertTrue(zeca.isHabilitado());
        assertFalse(zeca.isProprietario());
    }

    @Test
    public void aLoginAlreadyInUseIsRefusedAndTheScreenStays() throws Exception {
        Workshop.signedUpMainScreen();
        // The signed-in owner's own e-mail is reused to hit the duplicate check.
        CadastrarUsuarioActivity repetido = tela("Outro", Workshop.EMAIL, "senha1234", "senha1234");
        repetido.botaoCadastrar.performClick();
        idle();

        assertEquals("E-mail já cadastrado", ShadowToast.getTextOfLatestToast());
        assertFalse(repetido.isFinishing());
        // The existing owner record is untouched and still marks its user as the owner.
        assertTrue(read(usuario(Workshop.EMAIL), UserAccount.class).isProprietario());
    }
}
