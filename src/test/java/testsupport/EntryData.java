package testsupport;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.idle;

import android.content.Intent;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;
import com.mellatra.minhaoficinadigital.activity.SelecionarProdutosActivity;
import com.mellatra.minhaoficinadigital.activity.SelecionarServicosActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The entry screen's workshop data (services, products, prismas written as the admin screens
 * store them), the entry screen opened from the main screen, and its service and product choice.
 */
public final class EntryData {

    private EntryData() {
    }

    /** A service with its Pequeno/Intermediario/Moto price and its Grande/Pickup price. */
    public static void servico(String nome, int posicao, double pequeno, double grande, boolean variavel) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", "s" + posicao);
        s.put("nome", nome);
        s.put("descricao", nome);
        s.put("posicao", posicao);
        s.put("valorVariavel", variavel);
        s.put("valorCarroPequeno", pequeno);
        s.put("valorCarroIntermediario", pequeno);
        s.put("valorCarroGrande", grande);
        s.put("valorMoto", pequeno);
        s.put("valorPickup", grande);
        s.put("custoCarroPequeno", pequeno / 2);
        s.put("custoCarroIntermediario", pequeno / 2);
        s.put("custoCarroGrande", grande / 2);
        s.put("custoMoto", pequeno / 2);
        s.put("custoPickup", grande / 2);
        Workshop.node("servicosOficina/" + nome.toLowerCase().replaceAll(" ", "")).setValue(s);
    }

    public static void produto(String nome, int posicao, double valor, int quantidade, String codigoDeBarra) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", "p" + posicao);
        p.put("nome", nome);
        p.put("nomeEmMinusculo", nome.toLowerCase());
        p.put("descricao", nome);
        p.put("posicao", posicao);
        p.put("valor", valor);
        p.put("custo", valor / 2);
        p.put("quantidade", quantidade);
        p.put("quantidadeAlerta", 1);
        p.put("codigoDeBarra", codigoDeBarra);
        Workshop.node("produtos/" + nome.toLowerCase().replaceAll(" ", "")).setValue(p);
    }

    public static void prisma(String numero) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("numero", numero);
        p.put("disponivel", true);
        Workshop.node("prismas/" + numero).setValue(p);
    }

    /** The main screen, then its entry icon (or its schedule icon) and the screen that it opens. */
    public static ActivityController<CadastroActivity> entrada(Intent abrir, boolean agendar) {
        ActivityPrincipal principal = Screens.start(ActivityPrincipal.class, abrir);
        if (agendar) {
            principal.ivAgendarCliente.performClick();
        } else {
            principal.ivEntrada.performClick();
        }
        ActivityController<CadastroActivity> tela = Robolectric.buildActivity(CadastroActivity.class, Screens.started(principal)).setup();
        idle();
        return tela;
    }

    /** Types the plate and lets the plate lookups answer. */
    public static void placa(CadastroActivity tela, String placa) {
        tela.placaInput.setText(placa);
        idle();
    }

    /**
     * Opens the services screen from the entry screen, taps the services at these list positions
     * and confirms; the result goes back to the entry screen. Returns the services screen.
     */
    public static SelecionarServicosActivity servicos(CadastroActivity tela, int... posicoes) {
        SelecionarServicosActivity selecao = abrirServicos(tela);
        for (int posicao : posicoes) {
            selecao.servicosLV.performItemClick(null, posicao, posicao);
            idle();
        }
        confirmarServicos(tela, selecao);
        return selecao;
    }

    /** The entry screen's services button and the screen that it opens. */
    public static SelecionarServicosActivity abrirServicos(CadastroActivity tela) {
        tela.botaoServicos.performClick();
        Intent intent = shadowOf(tela).peekNextStartedActivityForResult().intent;
        SelecionarServicosActivity selecao = Robolectric.buildActivity(SelecionarServicosActivity.class, intent).setup().get();
        idle();
        return selecao;
    }

    public static void confirmarServicos(CadastroActivity tela, SelecionarServicosActivity selecao) {
        selecao.confirmarServicos.performClick();
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent,
                shadowOf(selecao).getResultCode(), shadowOf(selecao).getResultIntent());
    }

    /** The entry screen's products button and the screen that it opens. */
    public static SelecionarProdutosActivity abrirProdutos(CadastroActivity tela) {
        tela.findViewById(R.id.ib_selecionar_produtos).performClick();
        Intent intent = shadowOf(tela).peekNextStartedActivityForResult().intent;
        SelecionarProdutosActivity produtos = Robolectric.buildActivity(SelecionarProdutosActivity.class, intent).setup().get();
        idle();
        shadowOf(produtos.lv_produtos).populateItems();
        return produtos;
    }

    /** The add icon of the product at this list position. */
    public static void adicionarProduto(SelecionarProdutosActivity produtos, int posicao) {
        produtos.lv_produtos.getChildAt(posicao).findViewById(R.id.iv_adicionar_produto).performClick();
        idle();
    }

    public static void confirmarProdutos(CadastroActivity tela, SelecionarProdutosActivity produtos) {
        produtos.bt_confirmar.performClick();
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent,
                shadowOf(produtos).getResultCode(), shadowOf(produtos).getResultIntent());
    }
}
