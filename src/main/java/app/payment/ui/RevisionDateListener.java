/*
 * Runs when a scheduled revision is confirmed and reschedules it in the database under the key
 * "id-placa". The current revision date is saved as dataDoAgendamento in dd/MM/yyyy form. The date
 * is then advanced by the revision's period and stored three ways: as a Date, as dd/MM/yyyy text
 * and as a yyyyMMddHHmmss sort key. Finally a toast confirms the update.
 */
package app.payment.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import app.format.DateUtils;
import app.model.ScheduledService;

import app.util.DatabaseRefs;

import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;
import java.util.Date;

public final class RevisionDateListener implements DialogInterface.OnClickListener {
    public final RevisaoProgramadaAdapter owner;

    public RevisionDateListener(RevisaoProgramadaAdapter revisaoProgramadaAdapter) {
        this.owner = revisaoProgramadaAdapter;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        RevisaoProgramadaAdapter revisaoProgramadaAdapter = this.owner;
        DatabaseRefs databaseRefs = revisaoProgramadaAdapter.utilitarios;
        ScheduledService revisao = revisaoProgramadaAdapter.revisaoSelecionada;
        // Key format is id, hyphen, plate; id 12 with plate ABC1234 gives "12-ABC1234".
        String chave = revisao.getId() + "-" + revisao.getPlaca();
        Date dataRevisao = revisao.getDataRevisao();
        ((DatabaseReference) databaseRefs.reference).child(chave).child("dataDoAgendamento").setValue(DateUtils.formatDate("dd/MM/yyyy", dataRevisao));
        // Next revision date is the current one plus the scheduling period
        int dias = DateUtils.periodToDays(revisao.getPeriodoAgendamento());
        // Calendar.add carries over into months and years, so 20/12 plus 30 days becomes 19/01 of
        // the next year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dataRevisao);
        calendar.add(Calendar.DATE, dias);
        Date novaData = calendar.getTime();
        ((DatabaseReference) databaseRefs.reference).child(chave).child("dataRevisao").setValue(novaData);
        ((DatabaseReference) databaseRefs.reference).child(chave).child("dataAgendada").setValue(DateUtils.formatDate("dd/MM/yyyy", novaData));
        ((DatabaseReference) databaseRefs.reference).child(chave).child("dataOrdenacao").setValue(DateUtils.formatDate("yyyyMMddHHmmss", novaData));
        // Firebase setValue calls return before the write completes, so the toast appears once the
        // writes are issued, not once they are confirmed.
        Toast.makeText(this.owner.activity, "Data da revisão programada atualizada", Toast.LENGTH_SHORT).show();
    }
}
