/*
 * Lists the saved ads and registers new ones. onStart attaches a listener that rebuilds the list
 * from every day group on each change of the ads node, and onStop detaches it. salvar validates
 * the form, writes one record under its creation day and moment, and clears the form. The
 * establishment key is loaded before the node reference is built, because the path depends on it.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.config.AppUtils;
import app.config.DatabasePaths;
import app.format.DateUtils;
import app.model.Advertisement;
import app.payment.ui.AdvertisementAdapter;
import app.settings.AppSettings;

/**
 * The workshop's ads printed on the entry ticket (node "anuncios/<dd-MM-yyyy of creation>/<id>").
 * The id is the creation moment as ddMMyyHHmmss read as a number, so the key keeps the leading zero
 * that the number loses, as RecordIdListener expects when it removes one.
 */
public class AnunciosActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public EditText empresaEditText, textoEditText, validadeEditText;
    public CheckBox naoExibirValidadeCheckBox;
    public Button salvarButton;
    public ListView anunciosList;

    public ArrayList<Advertisement> anuncios = new ArrayList<>();
    public AdvertisementAdapter adapter;

    public DatabaseReference anunciosRef;
    public ValueEventListener anunciosListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anuncios);

        toolbar = findViewById(R.id.toolbar_anuncios);
        empresaEditText = findViewById(R.id.et_empresa_anuncio);
        textoEditText = findViewById(R.id.et_texto_anuncio);
        validadeEditText = findViewById(R.id.et_validade_anuncio);
        naoExibirValidadeCheckBox = findViewById(R.id.cb_nao_exibir_validade);
        salvarButton = findViewById(R.id.bt_salvar_anuncio);
        anunciosList = findViewById(R.id.lv_anuncios);

        toolbar.setTitle("Anúncios");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        // The reference on the next line is built from this key, so it has to be loaded first when
        // the screen opens without it.
        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        anunciosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("anuncios");

        adapter = new AdvertisementAdapter(this, anuncios, this);
        anunciosList.setAdapter(adapter);

        anunciosListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each change delivers the whole node, so the list is cleared first; otherwise
                // every update would duplicate the ads already shown.
                anuncios.clear();
                // Two levels are walked: the day groups and, inside each one, the ads keyed by
                // creation moment.
                for (DataSnapshot dia : snapshot.getChildren()) {
                    for (DataSnapshot anuncio : dia.getChildren()) {
                        anuncios.add(anuncio.getValue(Advertisement.class));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        salvarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
            }
        });
    }

    public void salvar() {
        String empresa = empresaEditText.getText().toString().trim();
        String texto = textoEditText.getText().toString().trim();
        String validade = validadeEditText.getText().toString().trim();
        // Only company and text are checked here; the validity is still required below, even when
        // the checkbox hides it on the ticket.
        if (empresa.isEmpty() || texto.isEmpty()) {
            Toast.makeText(this, "Informe a empresa e o texto do anúncio", Toast.LENGTH_LONG).show();
            return;
        }
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // Non-lenient parsing rejects an out-of-range day or month, such as day 32, instead of
        // rolling it into the next month; an empty field also fails to parse.
        formato.setLenient(false);
        try {
            formato.parse(validade);
        } catch (ParseException e) {
            Toast.makeText(this, "Informe a validade como dd-mm-aaaa", Toast.LENGTH_LONG).show();
            return;
        }

        // A single Date feeds both the key and the creation day, so the day folder and the moment
        // key always agree, even across midnight.
        Date agora = new Date();
        String chave = DateUtils.format("ddMMyyHHmmss", agora);

        Advertisement anuncio = new Advertisement();
        // A long is needed because the twelve digits reach 311299235959, which is past the int
        // range.
        anuncio.setId(Long.parseLong(chave));
        anuncio.setEmpresa(empresa);
        anuncio.setTexto(texto);
        anuncio.setDataCriacao(DateUtils.format("dd-MM-yyyy", agora));
        anuncio.setDataValidade(validade);
        anuncio.setNaoExibirValidade(naoExibirValidadeCheckBox.isChecked());

        // The record is stored under the string key, not the numeric id; a second ad saved in the
        // same second replaces the first.
        anunciosRef.child(anuncio.getDataCriacao()).child(chave).setValue(anuncio);

        Toast.makeText(this, "Anúncio cadastrado", Toast.LENGTH_SHORT).show();
        empresaEditText.setText("");
        textoEditText.setText("");
        validadeEditText.setText("");
        naoExibirValidadeCheckBox.setChecked(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attached here and detached in onStop as a pair, so the list updates only while the
        // screen is visible and no second listener piles up when it returns.
        anunciosRef.addValueEventListener(anunciosListener);
    }

    @Override
    public void onStop() {
        anunciosRef.removeEventListener(anunciosListener);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home and simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
