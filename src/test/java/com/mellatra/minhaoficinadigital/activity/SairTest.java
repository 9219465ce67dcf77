package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AccountData.abrir;
import static testsupport.AccountData.idle;
import static testsupport.AccountData.proxima;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.AppState;
import app.config.SessaoPreferences;
import testsupport.AccountData;

/** Log out from the main menu and from Configurações, after a log-in with "ficar conectado". */
@RunWith(RobolectricTestRunner.class)
public class SairTest {

    private static ActivityPrincipal entrarConectado() throws Exception {
        AccountData.novaPasta();
        AccountData.donoComOficina("Ana", "ana@mail.example", "segredo123", "Oficina Central");
        LoginActivity login = abrir(LoginActivity.class, new Intent().putExtra("controleLogin", 0));
        login.emailField.setText("ana@mail.example");
        login.senhaField.setText("segredo123");
        login.ficarConectadoCheck.setChecked(true);
        login.loginButton.performClick();
        idle();
        return abrir(ActivityPrincipal.class, proxima(login));
    }

    private static void assertVoltouAoLogin(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("controleLogin", -1));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void sairDoMenuPrincipalEsqueceASessaoEAsListas() throws Exception {
        ActivityPrincipal principal = entrarConectado();

        shadowOf(principal).clickMenuItem(R.id.item_sair);
        idle();

        assertVoltouAoLogin(proxima(principal));
        assertFalse(principal.sessaoPreferences.preferencias.getBoolean(SessaoPreferences.CHAVE_FICAR_CONECTADO, true));
        assertNull(AppState.ordersList);
        assertNull(AppState.serviceList);
        // The next start has no session to restore.
        Intent intent = proxima(abrir(SplashScreenActivity.class, null));
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void sairDasConfiguracoesVoltaAoLoginDesconectado() throws Exception {
        ActivityPrincipal principal = entrarConectado();
        shadowOf(principal).clickMenuItem(R.id.item_administracao);
        idle();
        LoginActivity login = abrir(LoginActivity.class, proxima(principal));
        assertEquals("ana@mail.example", login.emailField.getText().toString());
        login.senhaField.setText("segredo123");
        login.loginButton.performClick();
        idle();
        ConfiguracoesActivity configuracoes = abrir(ConfiguracoesActivity.class, proxima(login));

        configuracoes.logoutButton.performClick();
        idle();

        assertVoltouAoLogin(proxima(configuracoes));
    }
}
