/*
 * Turns each DirectSale of the screen's list into a history row and offers guarded removal.
 * getView fills the row's text, then shows or hides the delete icon from the user's role in
 * AppState and the removal flags in AppSettings. A click on the icon stores a fresh code in
 * confirmationCode and opens an AlertDialog with a text field. The "Sim" button goes to a
 * SaleDeleteConfirmListener that is given this adapter, the field and the sale, and it does the
 * removal.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.Locale;

import app.config.AppState;
import app.config.AppUtils;
import app.model.DirectSale;
import app.payment.ui.EmptyClickListener;
import app.payment.ui.SaleDeleteConfirmListener;
import app.settings.AppSettings;

/**
 * One row per direct sale of the chosen day (history of sales): date and time, client, products,
 * payment method and the amount received. Administrators who may remove records get a delete icon;
 * it asks for a three-digit code shown in the dialog, and SaleDeleteConfirmListener removes the
 * sale and its cash entry when the typed code matches.
 */
public final class SaleDeleteDialog extends ArrayAdapter<DirectSale> {

    public Context context;
    public Activity activity;
    public ArrayList<DirectSale> vendas;
    /**
     * Holds the code of the most recently opened dialog. Each click on a delete icon overwrites
     * it, so only the latest dialog's code is current.
     */
    public String confirmationCode;
    public String enteredCode;
    /**
     * Brazilian formatting makes %.2f use a decimal comma, e.g. 12.5 is shown as "R$ 12,50".
     */
    public Locale locale = new Locale("pt", "BR");

    public SaleDeleteDialog(Context context, ArrayList<DirectSale> vendas, Activity activity) {
        super(context, 0, vendas);
        this.context = context;
        this.vendas = vendas;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lista_venda_historico, parent, false);
        }

        final DirectSale venda = vendas.get(position);

        // A missing time adds nothing. Otherwise the date is followed by " - " and the time.
        String hora = venda.getHoraVenda() == null ? "" : " - " + venda.getHoraVenda();
        ((TextView) convertView.findViewById(R.id.tv_venda_data)).setText(venda.getDataVenda() + hora);
        TextView cliente = convertView.findViewById(R.id.tv_venda_cliente);
        // A null or empty client name shows dashes instead of a "Cliente:" label.
        if (venda.getNomeCliente() == null || venda.getNomeCliente().isEmpty()) {
            cliente.setText("--------");
        } else {
            cliente.setText("Cliente: " + venda.getNomeCliente());
        }
        ((TextView) convertView.findViewById(R.id.tv_venda_produtos)).setText("Produto(s): " + venda.getProdutos());
        ((TextView) convertView.findViewById(R.id.tv_venda_forma_pagamento)).setText(
                venda.getFormaPagamento() == null ? "" : "Forma de pagamento: " + venda.getFormaPagamento());
        ((TextView) convertView.findViewById(R.id.tv_venda_valor)).setText("R$ " + String.format(locale, "%.2f", venda.getValorRecebido()));

        // The same rule as the removal of a vehicle record in the services history.
        View excluir = convertView.findViewById(R.id.iv_excluir_venda);
        // The icon shows only for an administrator who is allowed to remove records. An owner
        // needs administradorProprietarioPodeExcluir, and any other administrator needs
        // administradorComumPodeExcluir. For example, an owner with only the common flag set does
        // not see the icon.
        if (AppState.tipoUsuario.equals("administrador")
                && ((AppSettings.administradorProprietarioPodeExcluir && AppState.proprietario)
                || (AppSettings.administradorComumPodeExcluir && !AppState.proprietario))) {
            excluir.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space. Setting the visibility on both branches resets a
            // recycled row.
            excluir.setVisibility(View.INVISIBLE);
        }

        excluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new code on each click means a code shown in an earlier dialog no longer
                // matches.
                confirmationCode = "" + AppUtils.randomThreeDigits();

                // The field is built here and handed to the confirm listener, which reads what was
                // typed into it.
                final EditText code = new EditText(activity);
                AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);
                dialogo.setTitle("Exclusão de venda");
                dialogo.setMessage("Confirma a exclusão desta venda?\n\nPara confirmar a exclusão, informe o número "
                        + confirmationCode + " no espaço abaixo e clique em 'Sim'.");
                dialogo.setView(code);
                dialogo.setIcon(android.R.drawable.ic_dialog_alert);
                // SaleDeleteDialog.this is needed because inside the anonymous listener, this
                // would refer to the OnClickListener rather than the adapter.
                dialogo.setPositiveButton("Sim", new SaleDeleteConfirmListener(SaleDeleteDialog.this, code, venda));
                // "Não" does nothing more than close the dialog, which an AlertDialog button does
                // by itself.
                dialogo.setNegativeButton("Não", new EmptyClickListener());
                dialogo.show();
            }
        });

        return convertView;
    }
}
