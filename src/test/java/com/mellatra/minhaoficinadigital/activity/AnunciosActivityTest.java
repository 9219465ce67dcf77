/*
 * Tests the ads screen opened from the admin menu. An ad is saved from the form, read back from
 * the stored "anuncios" data and the list row, then removed through the row's delete button and a
 * yes in the confirmation dialog. A second test places an ad straight in the database and checks
 * it can still be removed.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.mellatra.minhaoficinadigital.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Advertisement;
import testsupport.AdminData;
import testsupport.Screens;
import testsupport.Workshop;

/** The workshop's ads (anuncios), listed, added and removed. */
@RunWith(RobolectricTestRunner.class)
public class AnunciosActivityTest {

    /**
     * Signs up a workshop and reaches the main screen first, because the ads screen is opened from
     * its admin menu.
     */
    private AnunciosActivity openAnuncios() throws Exception {
        Workshop.signedUpMainScreen();
        return AdminData.fromAdminMenu(R.id.bt_anuncios, AnunciosActivity.class);
    }

    /**
     * Deletion asks for confirmation, so the helper clicks the row's delete button and then
     * answers yes in the dialog.
     */
    private static void removeRow(AnunciosActivity tela, int position) {
        View row = Screens.row(tela.anunciosList, position);
        row.findViewById(R.id.bt_excluir_anuncio).performClick();
        Screens.pressYes(Screens.dialog());
    }

    @Test
    public void addsListsAndRemovesAnAd() throws Exception {
        AnunciosActivity tela = openAnuncios();
        tela.empresaEditText.setText("Auto Peças");
        tela.textoEditText.setText("10% de desconto em filtros");
        tela.validadeEditText.setText("31-12-2030");
        tela.salvarButton.performClick();
        Screens.idle();

        // Ads are stored as anuncios/<day>/<id>. With a single ad, the first key at each level is
        // that ad.
        JSONObject dias = Workshop.saved().getJSONObject("anuncios");
        JSONObject anuncio = dias.getJSONObject(dias.keys().next());
        anuncio = anuncio.getJSONObject(anuncio.keys().next());
        assertEquals("Auto Peças", anuncio.getString("empresa"));
        assertEquals("31-12-2030", anuncio.getString("dataValidade"));
        View row = Screens.row(tela.anunciosList, 0);
        assertEquals("Auto Peças", ((TextView) row.findViewById(R.id.tv_empresa)).getText().toString());
        assertEquals("Expira: 31-12-2030", ((TextView) row.findViewById(R.id.tv_data_validade)).getText().toString());

        removeRow(tela, 0);

        // Removing the last ad leaves no "anuncios" object at all, and the list adapter is empty
        // too.
        assertNull(Workshop.saved().optJSONObject("anuncios"));
        assertEquals(0, tela.anunciosList.getAdapter().getCount());
    }

    @Test
    public void removesAnAdCreatedOnOneOfTheFirstNineDaysUnderItsZeroLedKey() throws Exception {
        AnunciosActivity tela = openAnuncios();
        // As the screen stored it on 5 December 2026 at 10:10:10: the id loses the key's leading 0
        Advertisement anuncio = new Advertisement();
        // For 05-12-2026 at 10:10:10 the key is "051226101010". As a long it becomes 51226101010,
        // so removal cannot rebuild the key from the id alone.
        anuncio.setId(51226101010L);
        anuncio.setEmpresa("Auto Peças");
        anuncio.setTexto("Pneus");
        anuncio.setDataCriacao("05-12-2026");
        anuncio.setDataValidade("31-12-2026");
        Workshop.node("anuncios", "05-12-2026", "051226101010").setValue(anuncio);
        // Lets the screen's listener deliver the new node to the list before counting rows.
        Screens.idle();
        assertEquals(1, tela.anunciosList.getAdapter().getCount());

        removeRow(tela, 0);

        // The whole "anuncios" node is gone, so removal found the ad under its zero-led key.
        assertNull(Workshop.saved().optJSONObject("anuncios"));
    }
}
