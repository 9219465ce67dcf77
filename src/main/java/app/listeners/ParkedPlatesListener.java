/*
 * Rebuilds RelatorioActivity's summary of cars still present from a Firebase snapshot. textoSaida
 * becomes the plates of records whose noEstacionamento is 1, joined by " / ", and contador becomes
 * their count. Both are reset first, so each snapshot replaces the previous result.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import app.model.CarRecord;

public final class ParkedPlatesListener implements ValueEventListener {
    public final RelatorioActivity activity;

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        RelatorioActivity atividade = this.activity;
        atividade.textoSaida = "";
        atividade.contador = 0;
        for (DataSnapshot filho : snapshot.getChildren()) {
            CarRecord registro = filho.getValue(CarRecord.class);
            if (registro.getNoEstacionamento() == 1) {
                // The separator goes only before the second and later plates, giving e.g. "ABC1234
                // / XYZ9876".
                if (!activity.textoSaida.isEmpty()) {
                    RelatorioActivity atividade2 = this.activity;
                    atividade2.textoSaida = atividade2.textoSaida.concat(" / ");
                }
                RelatorioActivity atividade2 = this.activity;
                atividade2.textoSaida = atividade2.textoSaida.concat(registro.getPlaca());
                activity.contador++;
            }
        }
    }

    public ParkedPlatesListener(RelatorioActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancelled read leaves textoSaida and contador as they were.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
    }
}
