package app.listeners;

import com.mellatra.minhaoficinadigital.activity.LicencaActivity;

import app.model.License;
import app.format.DateUtils;

public final class LicenseLoadListener implements z5.o_2 {

    public final LicencaActivity activity;

    public LicenseLoadListener(LicencaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void c(z5.a_2 snapshot) {
        // The loaded license is stored on the activity before its expiry date is shown as
        // dd/MM/yyyy. Read errors are ignored.
        activity.licenca = snapshot.c(License.class);
        activity.textoExpiracao.setText(DateUtils.format("dd/MM/yyyy", activity.licenca.getDataExpiracao()));
    }

    @Override
    public final void e(z5.b_2 error) {
    }
}
