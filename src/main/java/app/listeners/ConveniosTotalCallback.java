package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.ControleConveniosActivity;

import app.carro.dto.CarroDTO;
import app.util.CurrencyFormatter;

/**
 * Listener que soma a quantidade e o valor total (menos o desconto) dos convênios
 * lidos do banco de dados e exibe o valor total na tela.
 * */

public final class ConveniosTotalCallback implements ValueEventListener {

    /** No listener é necessário ter uma instância do ControleConveniosActivity para que possa
     * atualizar seus totais e a exibição do valor.
     * */
    public final ControleConveniosActivity activity;

    /** Por causa da interface, esse listener precisa de um construtor com parâmetro para que seja
     * possível informar a instância do ControleConveniosActivity que contém os retornos. */
    public ConveniosTotalCallback(ControleConveniosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        // Totals are reset on every call, so a repeated delivery replaces them instead of adding
        // to earlier values.
        activity.quantidadePendentes = 0;
        activity.valorTotal = 0;

        for (DataSnapshot objSnapshot : dataSnapshot.getChildren()) {
            CarroDTO carro = objSnapshot.getValue(CarroDTO.class);

            activity.quantidadePendentes += 1;
            // Every entry counts as pending and adds valorTotal minus desconto. For example, 100
            // with 10 off plus 50 with none gives 140.
            activity.valorTotal = carro.getValorTotal() + activity.valorTotal - carro.getDesconto();
        }

        StringBuilder valorBuilder = new StringBuilder();
        valorBuilder.append("R$ ");

        CurrencyFormatter.formatarEmTexto(activity.localePtBr, "%.2f", new Object[]{activity.valorTotal}, valorBuilder, activity.tvValor);

    }

    /**
     * Errors are ignored, so the totals already on screen stay as they are.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

}
