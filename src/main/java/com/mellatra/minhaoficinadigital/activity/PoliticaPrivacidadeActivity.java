/*
 * Displays the static privacy-policy layout under a toolbar titled from principal_politica_titulo.
 * The screen loads no data and holds no state beyond the toolbar, and its arrow calls finish().
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

/**
 * Shows the privacy policy text; the toolbar's arrow goes back to the administration menu.
 */
public class PoliticaPrivacidadeActivity extends AppCompatActivity {
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_politica_privacidade);
        toolbar = (Toolbar) findViewById(R.id.toolbar_politica_privacidade);
        toolbar.setTitle(R.string.principal_politica_titulo);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
