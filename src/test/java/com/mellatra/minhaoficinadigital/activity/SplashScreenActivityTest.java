/*
 * A session saved by "ficar conectado" whose password no longer signs in must make
 * SplashScreenActivity open LoginActivity in mode 0 and finish itself, instead of going on with
 * the saved session.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.start;
import static testsupport.Screens.started;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.SessaoPreferences;
import testsupport.DataFolder;
import testsupport.Workshop;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void sessaoSalvaQueNaoAutenticaMaisAbreOLogin() throws Exception {
        DataFolder.fresh();
        Workshop.stored("Ana", "ana@mail.example", "segredo123", "Oficina Central");
        // Saved by "ficar conectado" before the password was changed elsewhere.
        new SessaoPreferences(RuntimeEnvironment.getApplication()).salvarSessao("ana@mail.example", "senhaAntiga1", true);

        // The splash is started with no intent, so the saved session is all it has to go on.
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);

        Intent intent = started(splash);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("controleLogin", -1));
        assertTrue(splash.isFinishing());
    }
}
