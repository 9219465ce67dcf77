/*
 * Click handler that asks whether to phone the car's customer. It builds an AlertDialog on
 * SaidaActivity and stores the builder in dialogoAlerta. It fills in a title, the formatted number
 * from carro.getCelularCliente on its own line under the label, a call icon and two buttons, then
 * shows the dialog; tapping outside also cancels it.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.config.AppUtils;

public final class SaidaCallClickListener implements View.OnClickListener
{
    public final SaidaActivity activity;

    public SaidaCallClickListener(SaidaActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onClick(View paramView)
    {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);
        // The builder is stored on the activity because the later calls reach it through
        // activity.dialogoAlerta; those steps rely on it still holding this builder.
        activity.dialogoAlerta = dialogo;
        dialogo.setTitle("Ligar para o cliente?");
        StringBuilder mensagem = new StringBuilder();
        mensagem.append("O número de telefone do cliente é:");
        mensagem.append('\n');
        // The positive button hands the call to CallClientListener; "Ok" only closes the
        // dialog.
        mensagem.append(AppUtils.formatPhone(activity.carro.getCelularCliente()));
        dialogo.setMessage(mensagem.toString());
        dialogo.setIcon(android.R.drawable.ic_menu_call);
        dialogo.setPositiveButton("Ligar", new CallClientListener(activity));
        activity.dialogoAlerta.setNegativeButton("Ok", new CancelDialogListener());
        activity.dialogoAlerta.setCancelable(true);
        activity.dialogoAlerta.show();

    }
}
