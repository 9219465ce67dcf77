package app.listeners;

import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;

import app.model.Service;
import z5.a_2;
import z5.b_2;
import z5.o_2;

// Regras: atualizacao de valores e descricoes dos servicos conforme preco e tamanho do carro.
public final class PagamentoPricesCallback implements o_2 {

    public PagamentoPricesCallback(PagamentoActivity activity) {
        this.activity = activity;
    }

    /**
     * Same price and description refresh as the registration screens, keyed on the car size of
     * this payment screen. Every item is compared with every catalog service. An unrecognised size
     * keeps the old price, and the decimal separator follows activity.locale.
     */
    @Override
    public void c(a_2 snapshot) {
        for (a_2 ds : snapshot.a()) {
            Service servico = ds.c(Service.class);
            for (int i = 0; i < activity.serviceItems.size(); i++) {
                if (activity.serviceItems.get(i).getNome().equals(servico.getNome())) {
                    if (activity.carro.getTamanho().equals("Pequeno")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorCarroPequeno()));
                    } else if (activity.carro.getTamanho().equals("Intermediario")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorCarroIntermediario()));
                    } else if (activity.carro.getTamanho().equals("Grande")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorCarroGrande()));
                    } else if (activity.carro.getTamanho().equals("Pickup")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorPickup()));
                    } else if (activity.carro.getTamanho().equals("Moto")) {
                        activity.serviceItems.get(i).setValor(String.format(activity.locale, "%.2f", servico.getValorMoto()));
                    }
                    activity.serviceItems.get(i).setDescricao(servico.getDescricao());
                } else {
                    // An item with a typed price ("Nome<<valor>>") keeps it and only takes the
                    // description of the service named before "<<".
                    if (activity.serviceItems.get(i).getNome().contains("<<")) {
                        String nome = activity.serviceItems.get(i).getNome().substring(0, activity.serviceItems.get(i).getNome().indexOf("<<"));
                        if (servico.getNome().equals(nome)) {
                            activity.serviceItems.get(i).setDescricao(servico.getDescricao());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void e(b_2 databaseError) {
    }

    private final PagamentoActivity activity;
}
