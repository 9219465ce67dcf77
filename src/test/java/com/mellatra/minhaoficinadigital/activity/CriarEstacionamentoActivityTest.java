/*
 * Robolectric tests of the workshop creation screen, reached from the main screen by a signed-in
 * account that has no user record yet. The helper signs in, starts the main screen, checks that it
 * forwarded to the creation screen and starts that screen with the same intent. criar fills the
 * four fields and clicks create. The results are read from the local database JSON kept by the
 * data folder helper.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.idle;
import static testsupport.Screens.start;
import static testsupport.Screens.started;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.format.PromotionConfig;
import testsupport.AccountData;
import testsupport.DataFolder;

@RunWith(RobolectricTestRunner.class)
public class CriarEstacionamentoActivityTest {

    /** The screen as the main screen opens it for a signed-in user who has no record yet. */
    private static CriarEstacionamentoActivity abertaPelaTelaPrincipal() {
        // Signing in before the main screen starts is what leads it to forward to the creation
        // screen.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@mail.example", "segredo123");
        ActivityPrincipal principal = start(ActivityPrincipal.class, null);
        Intent intent = started(principal);
        assertEquals(CriarEstacionamentoActivity.class.getName(), intent.getComponent().getClassName());
        // Starting with the forwarded intent keeps any extras the main screen passed.
        return start(CriarEstacionamentoActivity.class, intent);
    }

    private static void criar(CriarEstacionamentoActivity tela, String oficina, String endereco, String cidade, String telefone) {
        tela.workshopNameInput.setText(oficina);
        tela.addressInput.setText(endereco);
        tela.cityInput.setText(cidade);
        tela.phoneInput.setText(telefone);
        tela.createButton.performClick();
        idle();
    }

    @Test
    public void usuarioSemRegistroVemDaTelaPrincipalECriaAOficina() throws Exception {
        DataFolder.fresh();
        AccountData.conta("Ana Dona", "ana@mail.example", "segredo123");
        CriarEstacionamentoActivity tela = abertaPelaTelaPrincipal();
        // The owner's name and email come prefilled from the account.
        assertEquals("Ana Dona", tela.ownerNameInput.getText().toString());
        assertEquals("ana@mail.example", tela.emailInput.getText().toString());

        criar(tela, "Oficina Sul", "Rua B, 2", "Santos", "13991234567");

        Intent intent = started(tela);
        assertEquals(ActivityPrincipal.class.getName(), intent.getComponent().getClassName());
        // Success returns to the main screen flagged as first access.
        assertTrue(intent.getBooleanExtra("primeiroAcesso", false));
        // User records are keyed by the email after PromotionConfig.formatarChave.
        JSONObject dono = DataFolder.database().getJSONObject("usuarios").getJSONObject(PromotionConfig.formatarChave("ana@mail.example"));
        assertTrue(dono.getBoolean("proprietario"));
        assertEquals("administrador", dono.getString("nivelAcesso"));
        assertEquals("(13) 99123-4567", dono.getString("telefone"));
        assertEquals("Oficina Sul", dono.getString("nomeEstacionamento"));
        // The workshop's data node is named after the workshop and its id, joined by a hyphen.
        assertTrue(DataFolder.database().has("Oficina Sul-" + dono.getInt("idEstacionamento")));
    }

    @Test
    public void camposFaltandoEmOrdemENomeDaOficinaSemCaracteresProibidosNaChave() throws Exception {
        DataFolder.fresh();
        AccountData.conta("Ana Dona", "ana@mail.example", "segredo123");
        CriarEstacionamentoActivity tela = abertaPelaTelaPrincipal();

        // A blank name counts as missing; each field is checked in order with its own toast, and a
        // ten-digit phone is refused.
        criar(tela, " ", "Rua B, 2", "Santos", "13991234567");
        assertEquals("Informe o nome da oficina", ShadowToast.getTextOfLatestToast());
        criar(tela, "Oficina", "", "Santos", "13991234567");
        assertEquals("Informe o endereço da oficina", ShadowToast.getTextOfLatestToast());
        criar(tela, "Oficina", "Rua B, 2", "", "13991234567");
        assertEquals("Informe a cidade da oficina", ShadowToast.getTextOfLatestToast());
        criar(tela, "Oficina", "Rua B, 2", "Santos", "1399123456");
        assertEquals("Informe o número de celular do proprietário", ShadowToast.getTextOfLatestToast());
        // None of the failed attempts starts a screen.
        assertNull(started(tela));

        // Traced: the dot and the hash become spaces, the slash becomes a hyphen and the trailing
        // space is trimmed, giving "Auto Center-Sul 1".
        criar(tela, "Auto.Center/Sul#1 ", "Rua B, 2", "Santos", "13991234567");

        JSONObject dono = DataFolder.database().getJSONObject("usuarios").getJSONObject(PromotionConfig.formatarChave("ana@mail.example"));
        assertEquals("Auto Center-Sul 1", dono.getString("nomeEstacionamento"));
        assertTrue(DataFolder.database().has("Auto Center-Sul 1-" + dono.getInt("idEstacionamento")));
    }
}
