/*
 * One Robolectric test that follows a new owner through the app from an empty data folder, with
 * each screen reached from the intent the previous one started. It signs up, gets past the e-mail
 * check only after verification, and creates a workshop, whose database records are then checked.
 * It then signs out, signs in again with "ficar conectado", and starts the splash signed out to
 * see the saved session sign in.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.start;
import static testsupport.Screens.started;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.format.PromotionConfig;
import testsupport.AccountData;
import testsupport.DataFolder;

/**
 * The whole way of a new owner from an empty data folder: start, sign up, verify the e-mail,
 * create the workshop, log out, log in again with "ficar conectado", start again.
 */
@RunWith(RobolectricTestRunner.class)
public class PrimeiroUsoTest {

    @Test
    public void novoDonoCadastraAOficinaSaiEntraEReabreConectado() throws Exception {
        DataFolder.fresh();

        Intent intent = started(start(SplashScreenActivity.class, null));
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The -1 default tells a missing extra apart from the expected 0.
        assertEquals(0, intent.getIntExtra("controleLogin", -1));
        LoginActivity login = start(LoginActivity.class, intent);
        login.findViewById(R.id.tv_novo_estacionamento).performClick();

        CadastrarUsuarioActivity cadastro = next(login, CadastrarUsuarioActivity.class);
        cadastro.campoNome.setText("Ana Dono");
        cadastro.campoEmail.setText("Ana@Mail.example ");
        cadastro.campoSenha.setText("segredo123");
        cadastro.campoConfirmarSenha.setText("segredo123");
        cadastro.campoTelefoneProprietario.setText("11912341234");
        cadastro.botaoCadastrar.performClick();
        idle();
        assertEquals("Ana Dono", AccountData.contaGuardada("ana@mail.example").getString("displayName"));
        // Sign-up sends a verification e-mail as the first outbox message.
        assertEquals("verifyEmail", AccountData.outbox().getJSONObject(0).getString("type"));

        VerificarEmailUsuarioActivity verificar = next(cadastro, VerificarEmailUsuarioActivity.class);
        // Before verification, continue starts nothing; only after verificarEmail does the second
        // continue lead to workshop creation.
        verificar.continuarButton.performClick();
        idle();
        assertNull(started(verificar));
        AccountData.verificarEmail("ana@mail.example");
        verificar.continuarButton.performClick();
        idle();

        CriarEstacionamentoActivity criar = next(verificar, CriarEstacionamentoActivity.class);
        // The owner's phone from sign-up, 11912341234, is prefilled and formatted as "(11)
        // 91234-1234".
        assertEquals("(11) 91234-1234", criar.phoneInput.getText().toString());
        criar.workshopNameInput.setText("Oficina Central");
        criar.cityInput.setText("Campinas");
        criar.addressInput.setText("Rua A, 1");
        criar.createButton.performClick();
        idle();
        intent = started(criar);
        assertTrue(intent.getBooleanExtra("primeiroAcesso", false));

        JSONObject banco = DataFolder.database();
        // Users are keyed by PromotionConfig.formatarChave of the e-mail. The workshop is keyed by
        // its name, a hyphen and the user's idEstacionamento, and the same key is used under
        // novasOficinas.
        JSONObject dono = banco.getJSONObject("usuarios").getJSONObject(PromotionConfig.formatarChave("ana@mail.example"));
        assertEquals("administrador", dono.getString("nivelAcesso"));
        String chave = "Oficina Central-" + dono.getInt("idEstacionamento");
        assertEquals("ana@mail.example", banco.getJSONObject("novasOficinas").getJSONObject(chave).getString("login"));
        JSONObject oficina = banco.getJSONObject(chave);
        // A new workshop starts with its counter at 1, 10 promotional accesses and the trial
        // licence status.
        assertEquals(1, oficina.getJSONObject("contador").getInt("numero"));
        assertEquals("Oficina Central", oficina.getJSONObject("configuracoes").getString("nomeFantasia"));
        assertEquals(10, oficina.getJSONObject("promocao").getInt("numeroAcessos"));
        assertEquals("Em período de avaliação", oficina.getJSONObject("licenca").getString("statusAssinatura"));

        ActivityPrincipal principal = start(ActivityPrincipal.class, intent);
        assertEquals("Ana Dono", principal.tvNomeUsuarioLogado.getText().toString());
        // The "avaliação" service is present once the main screen has opened for the first time.
        assertTrue(DataFolder.database().getJSONObject(chave).getJSONObject("servicosOficina").has("avaliação"));
        shadowOf(principal).clickMenuItem(R.id.item_sair);
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        login = next(principal, LoginActivity.class);
        // The box is checked before signing in, so the session is kept for the splash check below.
        login.ficarConectadoCheck.setChecked(true);
        AccountData.entrar(login, "ana@mail.example", "segredo123");
        assertEquals(ActivityPrincipal.class.getName(), started(login).getComponent().getClassName());

        // A new process starts signed out; the saved session signs in again.
        FirebaseAuth.getInstance().signOut();
        // Even though auth was signed out, the splash goes straight to the main screen and signs
        // in with the saved e-mail.
        intent = started(start(SplashScreenActivity.class, null));
        assertEquals(ActivityPrincipal.class.getName(), intent.getComponent().getClassName());
        assertEquals("ana@mail.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }
}
