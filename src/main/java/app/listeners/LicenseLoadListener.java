/*
 * Reads the License stored at the queried database location into LicencaActivity.licenca and shows
 * its expiry date as dd/MM/yyyy in textoExpiracao.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.LicencaActivity;

import app.model.License;
import app.format.DateUtils;

public final class LicenseLoadListener implements ValueEventListener {

    public final LicencaActivity activity;

    public LicenseLoadListener(LicencaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // A location with no data yields a null License, so the next line expects a license to
        // exist there.
        activity.licenca = snapshot.getValue(License.class);
        activity.textoExpiracao.setText(DateUtils.format("dd/MM/yyyy", activity.licenca.getDataExpiracao()));
    }

    /**
     * A cancelled read changes nothing on screen.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
    }
}
