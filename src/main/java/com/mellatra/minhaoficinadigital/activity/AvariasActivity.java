package com.mellatra.minhaoficinadigital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Damage selection for the entry form (request code 333). The "avariasSelecionadas" extra comes in
 * as "Avaria, Avaria" and goes back in the same form with the items checked here; a damage in the
 * text that is not one of the listed options is kept as an extra item of the list.
 */
public class AvariasActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ListView avariasListView;
    public Button confirmarButton;
    public ArrayList<String> opcoesAvarias;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avarias);

        toolbar = findViewById(R.id.toolbar_avarias);
        avariasListView = findViewById(R.id.lv_avarias);
        confirmarButton = findViewById(R.id.bt_confirmar_avarias);

        toolbar.setTitle("Avarias do veículo");
        setSupportActionBar(toolbar);

        opcoesAvarias = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.avarias_opcoes)));
        ArrayList<String> selecionadas = new ArrayList<>();
        String avariasSelecionadas = getIntent().getStringExtra("avariasSelecionadas");
        if (avariasSelecionadas != null && !avariasSelecionadas.trim().isEmpty()) {
            for (String avaria : avariasSelecionadas.split(",")) {
                if (!avaria.trim().isEmpty()) {
                    selecionadas.add(avaria.trim());
                    if (!opcoesAvarias.contains(avaria.trim())) {
                        opcoesAvarias.add(avaria.trim());
                    }
                }
            }
        }

        avariasListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        avariasListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, opcoesAvarias));
        for (int i = 0; i < opcoesAvarias.size(); i++) {
            avariasListView.setItemChecked(i, selecionadas.contains(opcoesAvarias.get(i)));
        }

        // The checked items go back in list order, joined by ", "; none checked gives "".
        confirmarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder avarias = new StringBuilder();
                for (int i = 0; i < opcoesAvarias.size(); i++) {
                    if (avariasListView.isItemChecked(i)) {
                        if (avarias.length() > 0) avarias.append(", ");
                        avarias.append(opcoesAvarias.get(i));
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("avariasSelecionadas", avarias.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
