/*
 * Counts scheduled revisions that are due soon and shows the count as a badge on the main screen.
 * A ScheduledService child is counted when DateUtils.diferencaDias from today to its revision date
 * is at most 7. The badge text and icon are made visible when the count is positive and hidden
 * otherwise.
 */
package app.listeners;

import android.view.View;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;

import java.util.Date;

import app.format.DateUtils;
import app.model.ScheduledService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class RevisionCountCallback implements ValueEventListener {

    public final ActivityPrincipal principal;

    public RevisionCountCallback(ActivityPrincipal principal) {
        this.principal = principal;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        Date hoje = new Date();
        // The count is reset on each event because it accumulates in a field of the activity.
        principal.qtdReserva = 0;
        for (DataSnapshot item : snapshot.getChildren()) {
            // This activity field is overwritten on each pass and ends up holding the last child
            // read.
            principal.dadosConfiguracao = item.getValue(ScheduledService.class);
            if (DateUtils.diferencaDias(hoje, principal.dadosConfiguracao.getDataRevisao()) <= 7) {
                principal.qtdReserva++;
            }
        }
        if (principal.qtdReserva > 0) {
            principal.tvNumeroRevisoesProgramadas.setText(new StringBuilder().append("").append(principal.qtdReserva).toString());
            principal.tvNumeroRevisoesProgramadas.setVisibility(View.VISIBLE);
            principal.ivNumeroRevisoesProgramadas.setVisibility(View.VISIBLE);
        } else {
            principal.tvNumeroRevisoesProgramadas.setVisibility(View.INVISIBLE);
            principal.ivNumeroRevisoesProgramadas.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {
    }
}
