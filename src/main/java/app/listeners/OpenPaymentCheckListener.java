package app.listeners;

import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import z5.a_2;
import z5.b_2;
import z5.o_2;

public final class OpenPaymentCheckListener implements o_2 {

    public final CadastroActivity activity;

    public OpenPaymentCheckListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void c(a_2 dataSnapshot) {

        // Only warns. Nothing here stops or changes the registration flow.
        if (dataSnapshot.d()) {

            Toast.makeText(
                    activity,
                    "Cliente com pagamento em aberto",
                    Toast.LENGTH_SHORT
            ).show();

        }

    }

    @Override
    public void e(b_2 databaseError) {

    }
}
