/*
 * Shows the licence's expiry date. It attaches a LicenseLoadListener, given this activity, to the
 * workshop's "licenca" node under DatabasePaths.establishmentId. The listener stays attached from
 * onCreate until onDestroy, so a change to the stored licence reaches the screen while it exists.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DatabaseReference;
import com.mellatra.minhaoficinadigital.R;

import app.config.DatabasePaths;
import app.listeners.LicenseLoadListener;
import app.model.License;
import app.settings.AppSettings;

/**
 * The workshop's licence: its expiry date, read from the stored licence.
 */
public class LicencaActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public License licenca;
    public TextView textoExpiracao;
    public DatabaseReference licencaRef;
    public LicenseLoadListener licencaListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenca);

        toolbar = findViewById(R.id.toolbar_licenca);
        textoExpiracao = findViewById(R.id.tv_data_expiracao_licenca);

        toolbar.setTitle("Licença");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Uses establishmentId as it already stands; this screen does not load it itself.
        licencaRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("licenca");
        licencaListener = new LicenseLoadListener(this);
        licencaRef.addValueEventListener(licencaListener);
    }

    @Override
    protected void onDestroy() {
        // Detached before destruction, so the listener is no longer called for this activity.
        licencaRef.removeEventListener(licencaListener);
        super.onDestroy();
    }
}
