/*
 * Robolectric tests of the convênio registration screen opened from the administration menu. One
 * test saves a convênio, checks how its name and phone are stored, then edits the contact through
 * the list. The other rejects a phone number that is too short. Both read the results from the
 * saved workshop JSON and from the screen's widgets.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.mellatra.minhaoficinadigital.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.AdminData;
import testsupport.Screens;
import testsupport.Workshop;

/** Convênios registered and edited from Administração -> Convênios. */
@RunWith(RobolectricTestRunner.class)
public class ConvenioActivityTest {

    private ConvenioActivity openConvenios() throws Exception {
        Workshop.signedUpMainScreen();
        return AdminData.fromAdminMenu(R.id.bt_convenios, ConvenioActivity.class);
    }

    @Test
    public void registersAConvenioUnderItsCleanedNameAndEditsItsContact() throws Exception {
        ConvenioActivity tela = openConvenios();
        // Name cleaning, traced: the dot becomes a space, the opening parenthesis becomes " > "
        // and the closing one is dropped, so the key is "Auto Peças  > SP".
        tela.nameInput.setText("Auto.Peças (SP)");
        tela.contactNameInput.setText("Ana");
        tela.phoneInput.setText("11912345678");
        tela.saveButton.performClick();
        Screens.idle();

        JSONObject convenio = Workshop.saved().getJSONObject("convenios").getJSONObject("Auto Peças  > SP");
        assertEquals("Auto Peças  > SP", convenio.getString("nome"));
        assertEquals("Ana", convenio.getString("nomeContato"));
        // The eleven digits are stored formatted with the area code in parentheses and a hyphen.
        assertEquals("(11) 91234-5678", convenio.getString("telefoneContato"));
        assertEquals(1, tela.listView.getAdapter().getCount());

        // A row click switches to update mode and locks the name, so the update writes to the same
        // key.
        shadowOf(tela.listView).performItemClick(0);
        assertEquals("Atualizar", tela.saveButton.getText().toString());
        assertFalse(tela.nameInput.isEnabled());
        tela.contactNameInput.setText("Bia");
        tela.saveButton.performClick();
        Screens.idle();

        assertEquals("Convênio atualizado com sucesso", ShadowToast.getTextOfLatestToast());
        JSONObject convenios = Workshop.saved().getJSONObject("convenios");
        // Still a single entry, which shows the update rewrote the existing key; afterwards the
        // form goes back to register mode.
        assertEquals(1, convenios.length());
        assertEquals("Bia", convenios.getJSONObject("Auto Peças  > SP").getString("nomeContato"));
        assertEquals("Cadastrar", tela.saveButton.getText().toString());
    }

    @Test
    public void refusesAConvenioWithoutAWholePhoneNumber() throws Exception {
        ConvenioActivity tela = openConvenios();
        tela.nameInput.setText("Frota Sul");
        tela.contactNameInput.setText("Ana");
        // Seven digits is not a whole number, so the save is refused with the general message,
        // nothing is saved and the fields keep their text.
        tela.phoneInput.setText("1191234");
        tela.saveButton.performClick();
        Screens.idle();

        assertEquals("Informe o nome do convênio, o nome do contato e o telefone.", ShadowToast.getTextOfLatestToast());
        assertNull(Workshop.saved().optJSONObject("convenios"));
        assertEquals("Frota Sul", tela.nameInput.getText().toString());
    }
}
