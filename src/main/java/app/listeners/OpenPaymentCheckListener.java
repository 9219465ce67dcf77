/*
 * Warns with a short toast that the client has an open payment whenever the queried location holds
 * any data; an absent location or a cancelled read shows nothing and changes no state.
 */
package app.listeners;

import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class OpenPaymentCheckListener implements ValueEventListener {

    public final CadastroActivity activity;

    public OpenPaymentCheckListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        // Only presence is tested; the stored value itself is never read.
        if (dataSnapshot.exists()) {

            Toast.makeText(
                    activity,
                    "Cliente com pagamento em aberto",
                    Toast.LENGTH_SHORT
            ).show();

        }

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
