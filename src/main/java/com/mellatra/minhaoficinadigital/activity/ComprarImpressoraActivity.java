/*
 * Shows a fixed screen whose content comes from the activity_comprar_impressora layout, topped by
 * a titled toolbar with a back-arrow icon.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

public class ComprarImpressoraActivity extends AppCompatActivity {

    public Toolbar toolbar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_comprar_impressora);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar_onde_comprar);
        this.toolbar.setTitle("Onde comprar");
        this.toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        // The toolbar is installed as the action bar after its title and icon are set.
        this.setSupportActionBar(this.toolbar);
    }
}
