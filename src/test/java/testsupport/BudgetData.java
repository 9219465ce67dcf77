package testsupport;

import static testsupport.Screens.idle;
import static testsupport.Screens.next;
import static testsupport.Screens.row;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;
import com.mellatra.minhaoficinadigital.activity.OrcamentosActivity;
import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;
import com.mellatra.minhaoficinadigital.activity.PatioActivity;
import com.mellatra.minhaoficinadigital.activity.RevisaoProgramadaActivity;
import com.mellatra.minhaoficinadigital.activity.SelecionarProdutosActivity;
import com.mellatra.minhaoficinadigital.activity.SelecionarServicosActivity;

import app.model.Product;
import app.model.Service;

/**
 * The budget, revision, client and history tests: the entry form's service and product choice,
 * budgets and scheduled revisions made through their lists, and a walk-in car entered and paid.
 */
public final class BudgetData {

    private BudgetData() {
    }

    /** Picks services by name on the selection screen that the entry form opens, and hands them back. */
    public static void chooseServices(CadastroActivity form, String... nomes) {
        SelecionarServicosActivity tela = EntryData.abrirServicos(form);
        for (String nome : nomes) {
            for (int i = 0; i < tela.servicosLV.getCount(); i++) {
                if (((Service) tela.servicosLV.getItemAtPosition(i)).getNome().equals(nome)) {
                    tela.servicosLV.performItemClick(null, i, i);
                    idle();
                    break;
                }
            }
        }
        EntryData.confirmarServicos(form, tela);
        idle();
    }

    /** Adds one unit of each named product on the product screen that the entry form opens. */
    public static void chooseProducts(CadastroActivity form, String... nomes) {
        SelecionarProdutosActivity tela = EntryData.abrirProdutos(form);
        for (String nome : nomes) {
            for (int i = 0; i < tela.lv_produtos.getCount(); i++) {
                if (((Product) tela.lv_produtos.getItemAtPosition(i)).getNome().equals(nome)) {
                    EntryData.adicionarProduto(tela, i);
                    break;
                }
            }
        }
        EntryData.confirmarProdutos(form, tela);
        idle();
    }

    /** The entry form that the screen opened, filled with plate, client and the service Alinhamento. */
    public static CadastroActivity filledForm(android.app.Activity from, String placa, String nome, String celular) {
        CadastroActivity form = next(from, CadastroActivity.class);
        form.placaInput.setText(placa);
        form.nomeLayout.getEditText().setText(nome);
        form.celularLayout.getEditText().setText(celular);
        chooseServices(form, "Alinhamento");
        return form;
    }

    /** A budget made through the app: budget list, "novo", the form, its services and "Salvar orçamento". */
    public static CadastroActivity budget(ActivityPrincipal principal, String placa, String nome, String celular, String... produtos) {
        principal.ivOrcamentos.performClick();
        OrcamentosActivity lista = next(principal, OrcamentosActivity.class);
        lista.fazerOrcamentoButton.performClick();
        CadastroActivity form = filledForm(lista, placa, nome, celular);
        if (produtos.length > 0) {
            chooseProducts(form, produtos);
        }
        form.botaoEntrar.performClick();
        idle();
        return form;
    }

    /** The revision form opened from the revision list, filled with plate, client and services. */
    public static CadastroActivity revisionForm(ActivityPrincipal principal, String placa, String nome, String celular) {
        principal.ivRevisaoProgramada.performClick();
        RevisaoProgramadaActivity lista = next(principal, RevisaoProgramadaActivity.class);
        lista.bt_cadastrar_revisao_programada.performClick();
        return filledForm(lista, placa, nome, celular);
    }

    /** A scheduled revision made through the app, due in the period at the given spinner position. */
    public static CadastroActivity revision(ActivityPrincipal principal, String placa, String nome, String celular, int periodo) {
        CadastroActivity form = revisionForm(principal, placa, nome, celular);
        form.revisaoSpinner.setSelection(periodo);
        form.botaoEntrar.performClick();
        idle();
        return form;
    }

    /** A walk-in entry through the main screen's entry form, then its exit and cash payment from the pátio. */
    public static PagamentoActivity enterAndPay(ActivityPrincipal principal, String placa, String nome, String celular) {
        principal.ivEntrada.performClick();
        filledForm(principal, placa, nome, celular).botaoEntrar.performClick();
        idle();
        return payFirstInPatio(principal);
    }

    /** The pátio opened from the main screen, its first car's exit and its cash payment. */
    public static PagamentoActivity payFirstInPatio(ActivityPrincipal principal) {
        principal.ivPatio.performClick();
        PatioActivity patio = next(principal, PatioActivity.class);
        row(patio.carList, 0).findViewById(R.id.bt_carro_saida).performClick();
        idle();
        PagamentoActivity pagamento = next(patio, PagamentoActivity.class);
        pagamento.etValorRecebido.setText("100");
        pagamento.btSaida.performClick();
        idle();
        return pagamento;
    }
}
