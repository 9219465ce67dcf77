package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AccountData.abrir;
import static testsupport.AccountData.idle;
import static testsupport.AccountData.proxima;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.format.PromotionConfig;
import testsupport.AccountData;

/**
 * The whole way of a new owner from an empty data folder: start, sign up, verify the e-mail,
 * create the workshop, log out, log in again with "ficar conectado", start again.
 */
@RunWith(RobolectricTestRunner.class)
public class PrimeiroUsoTest {

    @Test
    public void novoDonoCadastraAOficinaSaiEntraEReabreConectado() throws Exception {
        AccountData.novaPasta();

        Intent intent = proxima(abrir(SplashScreenActivity.class, null));
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("controleLogin", -1));
        LoginActivity login = abrir(LoginActivity.class, intent);
        login.findViewById(R.id.tv_novo_estacionamento).performClick();

        CadastrarUsuarioActivity cadastro = abrir(CadastrarUsuarioActivity.class, proxima(login));
        cadastro.campoNome.setText("Ana Dono");
        cadastro.campoEmail.setText("Ana@Mail.example ");
        cadastro.campoSenha.setText("segredo123");
        cadastro.campoConfirmarSenha.setText("segredo123");
        cadastro.campoTelefoneProprietario.setText("11912341234");
        cadastro.botaoCadastrar.performClick();
        idle();
        assertEquals("Ana Dono", AccountData.contaGuardada("ana@mail.example").getString("displayName"));
        assertEquals("verifyEmail", AccountData.outbox().getJSONObject(0).getString("type"));

        VerificarEmailUsuarioActivity verificar = abrir(VerificarEmailUsuarioActivity.class, proxima(cadastro));
        verificar.continuarButton.performClick();
        idle();
        assertNull(proxima(verificar));
        AccountData.verificarEmail("ana@mail.example");
        verificar.continuarButton.performClick();
        idle();

        CriarEstacionamentoActivity criar = abrir(CriarEstacionamentoActivity.class, proxima(verificar));
        assertEquals("(11) 91234-1234", criar.phoneInput.getText().toString());
        criar.workshopNameInput.setText("Oficina Central");
        criar.cityInput.setText("Campinas");
        criar.addressInput.setText("Rua A, 1");
        criar.createButton.performClick();
        idle();
        intent = proxima(criar);
        assertTrue(intent.getBooleanExtra("primeiroAcesso", false));

        JSONObject banco = AccountData.banco();
        JSONObject dono = banco.getJSONObject("usuarios").getJSONObject(PromotionConfig.formatarChave("ana@mail.example"));
        assertEquals("administrador", dono.getString("nivelAcesso"));
        String chave = "Oficina Central-" + dono.getInt("idEstacionamento");
        assertEquals("ana@mail.example", banco.getJSONObject("novasOficinas").getJSONObject(chave).getString("login"));
        JSONObject oficina = banco.getJSONObject(chave);
        assertEquals(1, oficina.getJSONObject("contador").getInt("numero"));
        assertEquals("Oficina Central", oficina.getJSONObject("configuracoes").getString("nomeFantasia"));
        assertEquals(10, oficina.getJSONObject("promocao").getInt("numeroAcessos"));
        assertEquals("Em período de avaliação", oficina.getJSONObject("licenca").getString("statusAssinatura"));

        ActivityPrincipal principal = abrir(ActivityPrincipal.class, intent);
        assertEquals("Ana Dono", principal.tvNomeUsuarioLogado.getText().toString());
        assertTrue(AccountData.banco().getJSONObject(chave).getJSONObject("servicosOficina").has("avaliação"));
        shadowOf(principal).clickMenuItem(R.id.item_sair);
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        login = abrir(LoginActivity.class, proxima(principal));
        login.emailField.setText("ana@mail.example");
        login.senhaField.setText("segredo123");
        login.ficarConectadoCheck.setChecked(true);
        login.loginButton.performClick();
        idle();
        assertEquals(ActivityPrincipal.class.getName(), proxima(login).getComponent().getClassName());

        // A new process starts signed out; the saved session signs in again.
        FirebaseAuth.getInstance().signOut();
        intent = proxima(abrir(SplashScreenActivity.class, null));
        assertEquals(ActivityPrincipal.class.getName(), intent.getComponent().getClassName());
        assertEquals("ana@mail.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }
}
