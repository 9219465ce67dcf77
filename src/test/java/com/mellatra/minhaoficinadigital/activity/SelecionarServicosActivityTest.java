/*
 * Robolectric tests of SelecionarServicosActivity as opened from the entry screen, with services
 * stored in the workshop data. Rows are picked by list position: Avaliação comes first and the
 * stored services follow in posicao order. Each pick adds the service's price for the chosen car
 * size. Confirming hands the names and total back to CadastroActivity, and a variable-price
 * service asks for its value in a dialog whose field campo finds. The promotion tests store a rule
 * and a car with enough visits, so the reward service comes free.
 */
package com.mellatra.minhaoficinadigital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.Service;
import testsupport.EntryData;
import testsupport.Screens;
import testsupport.Workshop;

/** Service selection, opened from the entry screen. */
@RunWith(RobolectricTestRunner.class)
public class SelecionarServicosActivityTest {

    @Test
    public void servicesListedByPositionAddTheirPriceForTheSizeAndReturnToTheEntry() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Troca de oleo", 2, 50, 80, false);
        EntryData.servico("Alinhamento", 3, 40, 60, false);
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        // Grande makes the sum use the large-car prices, so 80 plus 60 gives the 140,00 checked
        // below.
        tela.grandeRadio.performClick();
        SelecionarServicosActivity selecao = EntryData.abrirServicos(tela);

        List<String> nomes = new ArrayList<>();
        for (Service servico : selecao.listaServicos) {
            nomes.add(servico.getNome());
        }
        // Avaliação is in the list without being added here, ahead of the two services added with
        // positions 2 and 3.
        assertEquals(List.of("Avaliação", "Troca de oleo", "Alinhamento"), nomes);
        selecao.servicosLV.performItemClick(null, 1, 1);
        selecao.servicosLV.performItemClick(null, 2, 2);
        assertEquals("Troca de oleo, Alinhamento", selecao.servicosSelecionadosTV.getText().toString());
        assertEquals("140,00", selecao.valorTotalTV.getText().toString());
        EntryData.confirmarServicos(tela, selecao);

        assertEquals("Troca de oleo, Alinhamento", tela.selectedServicesText.getText().toString());
        assertEquals("140,00", tela.valorServicosText.getText().toString());
        assertEquals(140.0, tela.valorServicos, 0.0);
        assertEquals(70.0, tela.custoServicos, 0.0);
        // Changing the size after confirming recomputes from the small-car prices without
        // reopening the selection: 50 plus 40 gives 90.
        tela.pequenoRadio.performClick();
        assertEquals(90.0, tela.valorServicos, 0.0);
        assertEquals(45.0, tela.custoServicos, 0.0);
    }

    @Test
    public void aVariablePriceServiceAsksItsValue() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Polimento", 2, 0, 0, true);
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        SelecionarServicosActivity selecao = EntryData.abrirServicos(tela);
        selecao.servicosLV.performItemClick(null, 1, 1);
        Screens.idle();

        AlertDialog valor = Screens.dialog();
        // The dialog's field has no reference of its own, so campo searches the window's view tree
        // for it. The comma is read as the decimal mark.
        campo(valor.getWindow().getDecorView()).setText("120,50");
        valor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        // The typed value is carried inside the selection text, written with a decimal point,
        // between marks after the service name.
        assertEquals("Polimento<<120.5>>", selecao.servicosSelecionadosTV.getText().toString());
        assertEquals("120,50", selecao.valorTotalTV.getText().toString());
        EntryData.confirmarServicos(tela, selecao);
        assertEquals("120,50", tela.valorServicosText.getText().toString());
    }

    @Test
    public void aServiceIsAddedOnceAndALongPressTakesItAndItsPriceOff() throws Exception {
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        EntryData.servico("Polimento", 3, 40, 60, false);
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        SelecionarServicosActivity selecao = EntryData.abrirServicos(tela);
        selecao.servicosLV.performItemClick(null, 1, 1);
        selecao.servicosLV.performItemClick(null, 2, 2);
        // Clicking a row that is already selected only shows the toast, and the total stays at the
        // small-car 50 plus 40.
        selecao.servicosLV.performItemClick(null, 1, 1);
        assertEquals("Serviço já selecionado", ShadowToast.getTextOfLatestToast());
        assertEquals("90,00", selecao.valorTotalTV.getText().toString());

        selecao.servicosLV.getOnItemLongClickListener().onItemLongClick(selecao.servicosLV, null, 1, 1);

        assertEquals("Polimento", selecao.servicosSelecionadosTV.getText().toString());
        assertEquals("40,00", selecao.valorTotalTV.getText().toString());
    }

    @Test
    public void thePromotionRewardIsFreeOnceTheClientHasEnoughVisits() throws Exception {
        CadastroActivity tela = entradaDeClienteComPromocao();
        // The toast comes from entering the plate, because the stored car's 10 visits meet the
        // rule's numeroAcessos of 10.
        assertTrue(ShadowToast.showedToast("O serviço Polimento será gratuito quando selecionado"));

        SelecionarServicosActivity selecao = EntryData.servicos(tela, 1, 2);

        // Lavagem at 50 plus a free Polimento gives 50,00 instead of 90,00.
        assertEquals("50,00", selecao.valorTotalTV.getText().toString());
        assertEquals("50,00", tela.valorServicosText.getText().toString());
        assertEquals(50.0, tela.valorServicos, 0.0);
    }

    @Test
    public void clearingAlsoDropsThePromotionDiscountFromTheNextTotal() throws Exception {
        CadastroActivity tela = entradaDeClienteComPromocao();
        SelecionarServicosActivity selecao = EntryData.abrirServicos(tela);
        selecao.servicosLV.performItemClick(null, 2, 2);
        Screens.idle();
        // Polimento alone is the free reward, so the total is zero.
        assertEquals("0,00", selecao.valorTotalTV.getText().toString());

        selecao.limparServicos.performClick();
        selecao.servicosLV.performItemClick(null, 1, 1);
        Screens.idle();

        // After the clear, Lavagem alone costs its full 50, so nothing of Polimento's free price
        // is still taken off the new total.
        assertEquals("50,00", selecao.valorTotalTV.getText().toString());
        EntryData.confirmarServicos(tela, selecao);
        assertEquals(50.0, tela.valorServicos, 0.0);
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null when the tree
     * has none.
     */
    private static EditText campo(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText achado = campo(((ViewGroup) view).getChildAt(i));
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    /** The entry form of a client with 10 visits, where Lavagem earns a free Polimento at 10. */
    private static CadastroActivity entradaDeClienteComPromocao() throws Exception {
        // The car is stored under ABC 1234, with the space, while the plate is typed as ABC1234.
        // The promotion toast checked in the test shows that the entry screen still finds the car.
        Intent abrir = Workshop.signUp();
        EntryData.servico("Lavagem", 2, 50, 80, false);
        EntryData.servico("Polimento", 3, 40, 60, false);
        Map<String, Object> promocao = new LinkedHashMap<>();
        promocao.put("ativo", true);
        promocao.put("numeroAcessos", 10);
        promocao.put("servicoPromocao", "Lavagem");
        promocao.put("servicoBrinde", "Polimento");
        Workshop.node("promocao").setValue(promocao);
        Map<String, Object> carro = new LinkedHashMap<>();
        carro.put("placa", "ABC 1234");
        carro.put("tamanho", "Pequeno");
        carro.put("numeroAcessos", 10);
        Workshop.node("carros/ABC 1234").setValue(carro);
        CadastroActivity tela = EntryData.entrada(abrir, false).get();
        EntryData.placa(tela, "ABC1234");
        return tela;
    }
}
