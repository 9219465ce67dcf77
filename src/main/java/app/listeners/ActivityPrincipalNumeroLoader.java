package app.listeners;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;

import app.config.AppState;
import app.model.PatioData;
import z5.DataSnapshot;
import z5.DatabaseError;
import z5.ValueEventListener;

/**
 * Stores each counter snapshot on the activity and copies its number into AppState.numeroAtual.
 */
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
        // Every change replaces the previously stored data.
        activity.dadosPatio = snapshot.getValue(PatioData.class);
        AppState.numeroAtual = activity.dadosPatio.getNumero();
    }
}
