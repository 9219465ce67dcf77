/*
 * Shows the layout for the "Saiba mais" screen and installs its toolbar, given a title and a
 * left-arrow navigation icon, as the support action bar.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

public class SaibaMaisLicencaActivity extends AppCompatActivity {

    public Toolbar toolbar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saiba_mais_licenca);

        // Inicializa os componentes
        toolbar = findViewById(R.id.toolbar_saiba_mais);

        // Configura a toolbar
        toolbar.setTitle("Saiba mais");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);
    }
}
