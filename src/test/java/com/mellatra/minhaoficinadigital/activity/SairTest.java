/*
 * Logs a stored account in with "ficar conectado" checked, then logs out from the main menu or
 * from Configurações. Each path must end on LoginActivity in mode 0 with no Firebase user.
 * entrarConectado builds the signed-in main screen that both tests start from, and
 * assertVoltouAoLogin holds the end checks they share. The main-menu test also checks that the
 * saved session flag and the static lists in AppState are cleared, so that a new splash start goes
 * to the login screen.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.start;
import static testsupport.Screens.started;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.AppState;
import app.config.SessaoPreferences;
import testsupport.AccountData;
import testsupport.DataFolder;
import testsupport.Workshop;

/** Log out from the main menu and from Configurações, after a log-in with "ficar conectado". */
@RunWith(RobolectricTestRunner.class)
public class SairTest {

    /**
     * The fresh data folder and single stored account keep state from other tests out. Checking
     * ficarConectadoCheck before entrar makes the login save a session, which the logout then has
     * to forget.
     */
    private static ActivityPrincipal entrarConectado() throws Exception {
        DataFolder.fresh();
        Workshop.stored("Ana", "ana@mail.example", "segredo123", "Oficina Central");
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("controleLogin", 0));
        login.ficarConectadoCheck.setChecked(true);
        AccountData.entrar(login, "ana@mail.example", "segredo123");
        return next(login, ActivityPrincipal.class);
    }

    /**
     * The -1 default turns a missing controleLogin extra into a failure instead of a match with 0.
     */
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

        assertVoltouAoLogin(started(principal));
        // The default true means the check passes only when the key was written as false; a
        // removed key would read as true.
        assertFalse(principal.sessaoPreferences.preferencias.getBoolean(SessaoPreferences.CHAVE_FICAR_CONECTADO, true));
        assertNull(AppState.listaConvenios);
        assertNull(AppState.listaProdutos);
        // The next start has no session to restore.
        Intent intent = started(start(SplashScreenActivity.class, null));
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void sairDasConfiguracoesVoltaAoLoginDesconectado() throws Exception {
        ActivityPrincipal principal = entrarConectado();
        // This item reaches Configurações through a second login screen with the e-mail already
        // filled in, so only the password is typed again.
        shadowOf(principal).clickMenuItem(R.id.item_administracao);
        idle();
        LoginActivity login = next(principal, LoginActivity.class);
        assertEquals("ana@mail.example", login.emailField.getText().toString());
        login.senhaField.setText("segredo123");
        login.loginButton.performClick();
        idle();
        ConfiguracoesActivity configuracoes = next(login, ConfiguracoesActivity.class);

        configuracoes.logoutButton.performClick();
        idle();

        assertVoltouAoLogin(started(configuracoes));
    }
}
