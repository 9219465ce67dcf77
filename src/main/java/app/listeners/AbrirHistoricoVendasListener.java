package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.mellatra.minhaoficinadigital.activity.ConfiguracoesActivity;
import com.mellatra.minhaoficinadigital.activity.HistoricoActivity;

/**
 * Listener do botão de confirmação do dialog que abre o histórico de vendas, onde:
 * 1- a partir da instância da ConfiguracoesActivity, cria um intent que já informa que a tela de
 * destino é a HistoricoActivity e usa o método putExtra(chave,valor) para informar que
 * o histórico é de vendas.
 * 2 - inicia a HistoricoActivity com esse intent.
 * */

public final class AbrirHistoricoVendasListener implements DialogInterface.OnClickListener {

    /** No listener é necessário ter uma instância da ConfiguracoesActivity para que possa chamar
     * seus recursos de intent.
     * */
    public final ConfiguracoesActivity activity;

    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância da ConfiguracoesActivity. */
    public AbrirHistoricoVendasListener(ConfiguracoesActivity activity) {
        this.activity = activity;
    }

    /**
     * ConfiguracoesActivity is not finished, so going back from the history returns to it.
     */
    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        Intent intentConfig = new Intent(activity, HistoricoActivity.class);
        // The key "servicosOuVendas" and the value "vendas" must match what HistoricoActivity
        // expects. AbrirHistoricoServicosListener sends "servicos" under the same key.
        intentConfig.putExtra("servicosOuVendas", "vendas");
        activity.startActivity(intentConfig);
    }

}
