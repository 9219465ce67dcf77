/*
 * Shows the records stored for one chosen day in the Firebase Realtime Database, reading either
 * the history node or the "vendas" node under the establishment's id, depending on the
 * "servicosOuVendas" intent extra. The date field is masked and can also be filled from a date
 * picker. The search button checks the date, rebuilds the query path and calls refreshList, which
 * creates a fresh list, listener and adapter before that listener is attached. Only one query is
 * listened to at a time: it is detached on each new search and in onStop, and reattached in
 * onStart. No query exists until the first valid search, so the list starts empty.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.format.DateUtils;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

import app.carro.dto.CarroDTO;
import app.config.AppUtils;
import app.config.DatabasePaths;
import app.model.DirectSale;
import adapter.SaleDeleteDialog;
import app.payment.ui.VehicleHistoryAdapter;

import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import app.settings.AppSettings;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import app.util.FieldValidator;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HistoricoActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public EditText dateField;
    public Button searchButton;
    public ListView listView;

    // From 2024 on the history node name carries the year
    public String historyKey = "historico" + (Calendar.getInstance().get(Calendar.YEAR) > 2023 ? Calendar.getInstance().get(Calendar.YEAR) : "");
    /**
     * Copied from the "servicosOuVendas" extra in onCreate. The search button reads the history
     * node for null or "servicos" and the "vendas" node for any other value.
     */
    public String serviceType = "";

    /**
     * Node currently being listened to. It stays null until the first valid search, which is why
     * onStart and onStop check it.
     */
    public DatabaseReference historyQuery;
    /**
     * Replaced on every refreshList call, so it must be removed from the old query before
     * refreshList runs; otherwise the old listener can no longer be reached to detach it.
     */
    public ValueEventListener historyListener;
    /**
     * Date in dd-MM-yyyy form. It is the last child of the query path and also the date handed to
     * VehicleHistoryAdapter.
     */
    public String selectedDate = "";

    /**
     * Raw ArrayAdapter because refreshList puts either a VehicleHistoryAdapter or a
     * SaleDeleteDialog here.
     */
    public ArrayAdapter adapter;
    public ArrayList<CarroDTO> salesList;
    public ArrayList<DirectSale> servicesList;

    public DatePickerDialog.OnDateSetListener dateSetListener;

    @Override
    public final void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico);
        toolbar     = findViewById( R.id.toolbar_historico );
        dateField   = findViewById( R.id.et_data_historico );
        searchButton= findViewById( R.id.bt_consultar_historico );
        listView    = findViewById( R.id.lista_historico );

        toolbar.setTitle("Histórico");
        toolbar.setNavigationIcon( R.drawable.ic_action_arrow_left );
        setSupportActionBar( toolbar );

        serviceType = getIntent().getStringExtra("servicosOuVendas");
        // Loaded before any query path reads DatabasePaths.establishmentId.
        AppUtils.loadEstablishmentId( getApplicationContext() );

        // The mask produces dd-MM-yyyy shaped text, so a complete entry such as 15-03-2024 is 10
        // characters long, which the search check relies on.
        SimpleMaskFormatter phoneMask = new SimpleMaskFormatter("NN-NN-NNNN");
        dateField.addTextChangedListener( new MaskTextWatcher(dateField, phoneMask) );
        // The field and the adapter's date default to today, but no listener is attached until a
        // search is made.
        selectedDate = DateUtils.formatDate("dd-MM-yyyy", new Date());
        dateField.setText(selectedDate);

        // Gives the ListView an empty list and adapter before any query exists.
        refreshList();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness and length are checked here; the year is then taken from the last
                // four characters.
                if ( !FieldValidator.textEquals(dateField,"") && dateField.getText().toString().length() == 10 ){
                    selectedDate = dateField.getText().toString();

                    // For 15-03-2024, substring(6) gives "2024", so historyKey becomes
                    // "historico2024"; a 2023 date gives plain "historico".
                    int year = Integer.parseInt(selectedDate.substring(selectedDate.length() - 4));
                    historyKey = "historico" + (year > 2023 ? year : "");

                    // Detach the listener from the previous query before switching dates
                    if (historyQuery != null) {
                        historyQuery.removeEventListener(historyListener);
                    }

                    // Services read <establishment id>/<historyKey>/<date>; other types read
                    // <establishment id>/vendas/<date>.
                    if (serviceType == null || serviceType.equals("servicos")) {
                        historyQuery = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child(historyKey).child(selectedDate);
                    }else {
                        historyQuery = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("vendas").child(selectedDate);
                    }

                    dateField.requestFocus();
                    // Must run before addValueEventListener, because it creates the listener and
                    // adapter that match serviceType, and that new listener is the one attached.
                    refreshList();
                    historyQuery.addValueEventListener(historyListener);
                } else {
                    Toast.makeText(HistoricoActivity.this, "Informe uma data válida para consulta", Toast.LENGTH_LONG).show();
                }

            }
        });

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DATE);

                // The picker always opens at today's date, not at the date in the field.
                // dateSetListener is read at click time, by which point onCreate has assigned it.
                DatePickerDialog dpd = new DatePickerDialog(HistoricoActivity.this, dateSetListener ,year, month, day);
                dpd.show();
            }
        });

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // Only fills the field; the query changes when search is pressed.
                selectedDate = DateUtils.formatDay(day) + "-" + DateUtils.formatMonth(month) + "-" + year;
                dateField.setText(selectedDate);

            }
        };

    }

    /**
     * Creates a new list, a ValueEventListener that refills that list from the snapshot's
     * children, and a matching adapter, then binds the adapter to the ListView. Null, "servicos"
     * or empty serviceType maps children to CarroDTO; other values map to DirectSale. It does not
     * attach the listener; callers do that.
     */
    public final void refreshList(){
        if( serviceType == null || serviceType.equals("servicos") || serviceType.isEmpty() ){
            salesList = new ArrayList<>();
            historyListener = new ValueEventListener(){
                @Override
                public void onDataChange( DataSnapshot dataSnapshot ) {
                    // Cleared on each callback because the snapshot holds the whole day node, not
                    // only the changes.
                    salesList.clear();

                    for( DataSnapshot dados: dataSnapshot.getChildren() ) {
                        CarroDTO carro = dados.getValue(CarroDTO.class);
                        salesList.add( carro );
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled( DatabaseError erro ) {

                }
            };
            adapter = new VehicleHistoryAdapter(this, salesList, HistoricoActivity.this, selectedDate );
        }else{
            servicesList = new ArrayList<>();
            historyListener = new ValueEventListener() {
                @Override
                public void onDataChange( DataSnapshot dataSnapshot ) {
                    servicesList.clear();

                    for( DataSnapshot dados: dataSnapshot.getChildren() ) {
                        DirectSale directSale = dados.getValue(DirectSale.class);
                        servicesList.add( directSale );
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled( DatabaseError erro ) {

                }
            };
            adapter = new SaleDeleteDialog( this, servicesList, HistoricoActivity.this );
        }
        listView.setAdapter(adapter);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reattaches the current listener after onStop removed it; skipped while no search has
        // been made.
        if( historyQuery != null ){
            historyQuery.addValueEventListener(historyListener);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if( historyQuery != null ){
            historyQuery.removeEventListener(historyListener);
        }
    }
}
