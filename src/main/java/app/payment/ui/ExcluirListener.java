package app.payment.ui;

import android.content.DialogInterface;

import app.model.ScheduledService;

/**
 * "Sim" of the scheduled revision list's delete dialog: removes the revision picked in the
 * adapter (revisaoProgramada/&lt;id&gt;-&lt;placa&gt;); the list's listener then drops the row.
 */
public final class ExcluirListener implements DialogInterface.OnClickListener {

    public final RevisaoProgramadaAdapter owner;

    public ExcluirListener(RevisaoProgramadaAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ScheduledService revisao = owner.revisaoSelecionada;
        owner.utilitarios.reference.child(revisao.getId() + "-" + revisao.getPlaca()).setValue(null);
    }
}
