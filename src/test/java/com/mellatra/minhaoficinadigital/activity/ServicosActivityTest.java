/*
 * Robolectric tests of ServicosActivity, the admin list of services stored under servicosOficina,
 * and of CadastrarServicoActivity, the form that adds or edits one. Saving writes a service under
 * a key made from its name. The list shows each service as posicao, name and small-car price,
 * sorted by posicao. The first test also opens SelecionarServicosActivity and reads
 * AppState.listaServicos to see that an edit reaches the entry screen's choice. The other tests
 * check the form's refusals.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mellatra.minhaoficinadigital.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.config.AppState;
import app.model.Service;
import testsupport.AdminData;
import testsupport.Screens;
import testsupport.Workshop;

/** The services of servicosOficina, listed by posicao, added and edited. */
@RunWith(RobolectricTestRunner.class)
public class ServicosActivityTest {

    /**
     * Each test starts from a newly signed-up workshop, whose only service is Avaliação at
     * position 1.
     */
    private ServicosActivity openServicos() throws Exception {
        Workshop.signedUpMainScreen();
        return AdminData.fromAdminMenu(R.id.bt_precos_lava_jato, ServicosActivity.class);
    }

    @Test
    public void addsAndEditsServicesKeptInPositionOrderForTheEntryScreen() throws Exception {
        ServicosActivity lista = openServicos();
        // Menu item 1 opens an empty form for a new service.
        shadowOf(lista).clickMenuItem(1);
        CadastrarServicoActivity novo = Screens.next(lista, CadastrarServicoActivity.class);
        novo.nomeEditText.setText("Troca de Oleo");
        novo.descricaoEditText.setText("Oleo 5w30");
        novo.posicaoEditText.setText("0");
        novo.valorPequenoEditText.setText("80");
        // The comma is read as the decimal mark, so the value is saved as 120.5.
        novo.valorGrandeEditText.setText("120,5");
        novo.custoPequenoEditText.setText("30");
        novo.salvarButton.performClick();
        Screens.idle();

        assertEquals("Serviço cadastrado", ShadowToast.getTextOfLatestToast());
        // The key is the name in lower case without spaces, so Troca de Oleo becomes trocadeoleo.
        JSONObject troca = Workshop.saved().getJSONObject("servicosOficina").getJSONObject("trocadeoleo");
        assertEquals(120.5, troca.getDouble("valorCarroGrande"), 0.0);
        assertEquals(30.0, troca.getDouble("custoCarroPequeno"), 0.0);
        // Position 0 puts the new service ahead of Avaliação at 1.
        assertEquals("0 - Troca de Oleo (R$ 80,00)", lista.servicosList.getAdapter().getItem(0));
        assertEquals("1 - Avaliação (R$ 0,00)", lista.servicosList.getAdapter().getItem(1));

        shadowOf(lista.servicosList).performItemClick(0);
        CadastrarServicoActivity edicao = Screens.next(lista, CadastrarServicoActivity.class);
        assertEquals("Troca de Oleo", edicao.nomeEditText.getText().toString());
        // In edit mode the name, from which the stored key comes, cannot be changed.
        assertFalse(edicao.nomeEditText.isEnabled());
        edicao.posicaoEditText.setText("3");
        edicao.valorPequenoEditText.setText("85");
        edicao.salvarButton.performClick();
        Screens.idle();

        assertTrue(edicao.isFinishing());
        // There are still two services, because the edit rewrote trocadeoleo instead of adding a
        // new entry.
        assertEquals(2, Workshop.saved().getJSONObject("servicosOficina").length());
        assertEquals("1 - Avaliação (R$ 0,00)", lista.servicosList.getAdapter().getItem(0));
        // Position 3 now sorts the service after Avaliação, shown with the new small-car price of
        // 85.
        assertEquals("3 - Troca de Oleo (R$ 85,00)", lista.servicosList.getAdapter().getItem(1));

        // The entry screen's service choice and the list the main screen keeps follow
        Intent escolha = new Intent(lista, SelecionarServicosActivity.class);
        escolha.putExtra("tamanho", "Pequeno");
        escolha.putExtra("servicosSelecionados", "");
        // The entry screen's choice follows posicao too, and AppState.listaServicos already holds
        // the edited price.
        SelecionarServicosActivity entrada = Robolectric.buildActivity(SelecionarServicosActivity.class, escolha).setup().get();
        Screens.idle();
        assertEquals(List.of("Avaliação", "Troca de Oleo"), nomes(entrada.listaServicos));
        assertEquals(85.0, AppState.listaServicos.get(1).getValorCarroPequeno(), 0.0);
    }

    @Test
    public void refusesANameThatCannotBeAKeyAndAMissingPosition() throws Exception {
        ServicosActivity lista = openServicos();
        shadowOf(lista).clickMenuItem(1);
        CadastrarServicoActivity novo = Screens.next(lista, CadastrarServicoActivity.class);
        novo.nomeEditText.setText("Troca/Oleo");
        novo.posicaoEditText.setText("2");
        novo.salvarButton.performClick();
        // These are the characters that a Firebase Realtime Database key cannot hold.
        assertEquals("O nome não pode conter . # $ [ ] ou /", ShadowToast.getTextOfLatestToast());

        novo.nomeEditText.setText("Troca de Oleo");
        novo.posicaoEditText.setText("");
        novo.salvarButton.performClick();
        Screens.idle();
        assertEquals("Informe o nome e a posição do serviço", ShadowToast.getTextOfLatestToast());
        // Neither attempt saved anything, so Avaliação is still the only service.
        assertEquals(1, Workshop.saved().getJSONObject("servicosOficina").length());
    }

    @Test
    public void aNewServiceNamedLikeAStoredOneLeavesTheStoredOneAsItIs() throws Exception {
        ServicosActivity lista = openServicos();
        shadowOf(lista).clickMenuItem(1);
        CadastrarServicoActivity novo = Screens.next(lista, CadastrarServicoActivity.class);
        novo.nomeEditText.setText("avaliação");
        novo.posicaoEditText.setText("5");
        novo.valorPequenoEditText.setText("40");
        novo.salvarButton.performClick();
        Screens.idle();

        // avaliação differs from Avaliação only in case and is refused as the same name; the
        // stored service keeps position 1 and price 0.
        assertEquals("Já existe um serviço com esse nome", ShadowToast.getTextOfLatestToast());
        assertEquals("1 - Avaliação (R$ 0,00)", lista.servicosList.getAdapter().getItem(0));
    }

    private static List<String> nomes(List<Service> servicos) {
        List<String> nomes = new ArrayList<>();
        for (Service servico : servicos) {
            nomes.add(servico.getNome());
        }
        return nomes;
    }
}
