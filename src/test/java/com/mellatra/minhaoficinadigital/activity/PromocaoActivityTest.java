/*
 * Drives the promotion screen under Robolectric. A signed-up workshop gets a second service and
 * the form is filled. Salvar is tapped, then three things are checked: the stored promocao record,
 * the shared PromotionConfig values, and a freshly opened screen. fill always makes the same
 * choices and varies only the dates, so the second test isolates the check on date order.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mellatra.minhaoficinadigital.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.format.PromotionConfig;
import testsupport.AdminData;
import testsupport.Screens;
import testsupport.Workshop;

/** The workshop's promotion, saved to promocao and read back. */
@RunWith(RobolectricTestRunner.class)
public class PromocaoActivityTest {

    /** The promotion screen of a workshop that offers Avaliação (its first service) and Lavagem. */
    private PromocaoActivity openPromocao() throws Exception {
        Workshop.signedUpMainScreen();
        // The service spinners can only offer Lavagem once it exists, so it is registered through
        // the service screen before the promotion screen opens.
        CadastrarServicoActivity servico = Robolectric.buildActivity(CadastrarServicoActivity.class).setup().get();
        servico.nomeEditText.setText("Lavagem");
        servico.posicaoEditText.setText("2");
        servico.valorPequenoEditText.setText("40");
        servico.salvarButton.performClick();
        // Lets the service save finish before the promotion screen builds its list of services.
        Screens.idle();
        return AdminData.fromAdminMenu(R.id.bt_promocao, PromocaoActivity.class);
    }

    private static void fill(PromocaoActivity tela, String inicio, String fim) {
        // Positions come from tela.servicos, so the spinner's order must match that list.
        tela.spinnerServico.setSelection(tela.servicos.indexOf("Lavagem"));
        // The reward is picked from the same services list as the promoted service.
        tela.spinnerProduto.setSelection(tela.servicos.indexOf("Avaliação"));
        tela.campoTitulo.setText("Fidelidade");
        tela.campoDescricao.setText("A 5a lavagem leva a avaliação grátis");
        tela.campoNumeroAcessos.setText("5");
        tela.campoDataInicio.setText(inicio);
        tela.campoDataFim.setText(fim);
    }

    @Test
    public void savesThePromotionWhichIsShownLockedAndReadByTheMainScreen() throws Exception {
        PromocaoActivity tela = openPromocao();
        fill(tela, "01/01/2026", "31/12/2026");
        // The dates run forward here, so the save goes through; the second test reverses them.
        tela.botaoSalvar.performClick();
        Screens.idle();

        assertEquals("Promoção salva", ShadowToast.getTextOfLatestToast());
        JSONObject promocao = Workshop.saved().getJSONObject("promocao");
        assertEquals("Lavagem", promocao.getString("servicoPromocao"));
        assertEquals("Avaliação", promocao.getString("servicoBrinde"));
        assertEquals(5, promocao.getInt("numeroAcessos"));
        assertEquals("Fidelidade", promocao.getString("titulo"));
        assertTrue(promocao.getBoolean("ativo"));
        // The main screen's listener hands it to the entry screen's rules
        assertEquals("Lavagem", PromotionConfig.tipoServico);
        assertEquals("Avaliação", PromotionConfig.PROMOTION_REWARD);
        assertEquals(5, PromotionConfig.minAccesses);
        assertTrue(PromotionConfig.ativa);

        // A new screen with nothing typed in, so every value it shows must come from the saved
        // promotion.
        PromocaoActivity outra = Robolectric.buildActivity(PromocaoActivity.class).setup().get();
        Screens.idle();
        assertEquals("Fidelidade", outra.campoTitulo.getText().toString());
        assertEquals("31/12/2026", outra.campoDataFim.getText().toString());
        assertEquals("Lavagem", outra.spinnerServico.getSelectedItem());
        assertEquals("Avaliação", outra.spinnerProduto.getSelectedItem());
        // Once a promotion exists, the screen opens with saving disabled and the warning shown.
        assertFalse(outra.botaoSalvar.isEnabled());
        assertEquals(View.VISIBLE, outra.avisoPromocaoExistente.getVisibility());
    }

    @Test
    public void refusesAnEndDateBeforeTheStart() throws Exception {
        PromocaoActivity tela = openPromocao();
        fill(tela, "31/12/2026", "01/01/2026");
        tela.botaoSalvar.performClick();
        Screens.idle();

        assertEquals("A data final é anterior à inicial", ShadowToast.getTextOfLatestToast());
        // A promocao object is still readable, but it carries no titulo, so nothing from this form
        // was written.
        assertFalse(Workshop.saved().getJSONObject("promocao").has("titulo"));
        // The button stays enabled after the refusal, so the dates can be corrected and saved
        // again.
        assertTrue(tela.botaoSalvar.isEnabled());
    }
}
