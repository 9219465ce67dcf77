/*
 * Keeps the main activity's counter in step with the database: each snapshot is read as a Counter,
 * stored on the activity as dadosPatio, and its number is copied into the shared
 * AppState.numeroAtual.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;

import app.config.AppState;
import app.model.Counter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class ActivityPrincipalNumeroLoader implements ValueEventListener {
    public final ActivityPrincipal activity;

    public ActivityPrincipalNumeroLoader(ActivityPrincipal principal) {
        activity = principal;
    }

    @Override
    public final void onCancelled(DatabaseError error) {
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // The counter node must hold data, because a null Counter would make the next line throw.
        activity.dadosPatio = snapshot.getValue(Counter.class);
        AppState.numeroAtual = activity.dadosPatio.getNumero();
    }
}
