/*
 * Shows the cars currently in the shop's yard, read live from the establishment's "patio" node in
 * Firebase. It lets the user filter them by plate or id prefix, reorder them by a chosen field and
 * step through entry days. Every path ends by attaching the single queryListener to a new ordered
 * query on the same reference, and its onDataChange rebuilds cars and notifies carAdapter. The
 * fields dayIndex, initialDayIndex, days and reloadByDate carry state between the day buttons and
 * that callback, and dateSortHidden carries state between sort selections. onResume chooses
 * between the text filter and the sort order, onStop detaches the listener, and a local broadcast
 * closes the screen.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.format.DateUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.payment.ui.CarListAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellatra.minhaoficinadigital.R;

import androidx.appcompat.app.AppCompatActivity;

import app.util.FieldValidator;

import java.util.ArrayList;
import java.util.Date;

import app.settings.AppSettings;

import app.carro.dto.CarroDTO;

import app.model.CarRecord;

import app.config.AppState;
import app.config.AppUtils;
import app.config.DatabasePaths;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class PatioActivity extends AppCompatActivity {

    public EditText searchInput;
    public Spinner sortSpinner;
    public Toolbar toolbar;
    public ListView carList;
    public RadioButton plateOption;
    public ArrayList<CarRecord> cars;
    public CarListAdapter carAdapter;
    public TextView dateLabel;
    public ImageView previousDayButton;
    public ImageView nextDayButton;
    /**
     * Position in days of the day currently shown; the day buttons move it by one, and a full
     * rebuild in onDataChange resets it to today's position.
     */
    public int dayIndex = 0;
    /**
     * Today's position in days as found on the last full rebuild; while dayIndex equals it, the
     * day-step branch also keeps cars with getNoEstacionamento() == 1.
     */
    public int initialDayIndex = 0;
    public DatabaseReference query;
    /**
     * Distinct dd/MM/yyyy day strings in the order first met; entries are only ever added, so the
     * list persists across callbacks.
     */
    public ArrayList<String> days = new ArrayList<>();
    public ArrayList<String> sortOptions;
    public ValueEventListener queryListener;
    /**
     * Set by the day buttons so that the next onDataChange only refilters for days.get(dayIndex)
     * instead of rebuilding days; that branch clears it again.
     */
    public boolean reloadByDate;
    public static final int DEFAULT_SORT_POSITION = 0;
    /**
     * Set when a non-date sort hides the day controls; choosing the date sort restores them only
     * while this is true, and no shown code sets it back to false.
     */
    public boolean dateSortHidden = false;
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish(); // fecha a activity
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patio);
        toolbar = (Toolbar) findViewById(R.id.toolbar_patio);
        carList = (ListView) findViewById(R.id.listaCarrosId);
        searchInput = (EditText) findViewById(R.id.et_Busca);
        RadioButton numberBtn = (RadioButton) findViewById(R.id.rbOpcaoNumero);
        plateOption = (RadioButton) findViewById(R.id.rbOpcaoPlaca);
        dateLabel = (TextView) findViewById(R.id.tv_patio_data_atual);
        previousDayButton = (ImageView) findViewById(R.id.iv_botao_data_anterior);
        nextDayButton = (ImageView) findViewById(R.id.iv_botao_data_seguinte);
        sortSpinner = (Spinner) findViewById(R.id.sp_opcoes_para_ordenacao);
        toolbar.setTitle("Pátio");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        // The spinner adapter is built over sortOptions itself, so the labels added below appear
        // in it; updateSortFilter matches these exact strings, so renaming a label means changing
        // both places.
        sortOptions = new ArrayList<String>();
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(PatioActivity.this, android.R.layout.simple_spinner_item, sortOptions);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortOptions.add("Data/Hora de entrada");
        sortOptions.add("Nome do cliente");

        // Optional sort labels follow feature flags, which leaves the date sort at position 0 and
        // the client name at position 1.
        if (AppSettings.showModel) {
            sortOptions.add("Modelo do veículo");
        }
        if (AppState.agreementsEnabled) {
            sortOptions.add("Convênio");
        }
        if (AppSettings.showForecast) {
            sortOptions.add("Previsão de entrega");
        }
        sortSpinner.setAdapter(sortAdapter);

        // When the establishment id is not loaded yet, it is loaded here before query is built.
        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        // Every query hangs off <root>/<establishmentId>/patio, so the establishment id has to be
        // set by this point.
        query = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("patio");

        // Called before AppState.endDate is formatted, both here and again on each full rebuild,
        // so the label shows today before any data arrives.
        AppUtils.initEndOfDayDate();
        String todayStr = DateUtils.format("dd/MM/yyyy", AppState.endDate);
        dateLabel.setText(todayStr);
        // Uppercases typed text, so plate prefixes are sent to the query in capitals.
        searchInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cars = new ArrayList<>();
        queryListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snap) {
                // Each callback rebuilds cars from scratch out of the current snapshot.
                cars.clear();
                // Full rebuild: recompute days, jump back to today's position, then filter the
                // cars for that day.
                if (!reloadByDate) {
                    AppUtils.initEndOfDayDate();
                    String todayStr = DateUtils.format("dd/MM/yyyy", AppState.endDate);
                    // The first pass only gathers day strings. Today's string is inserted as soon
                    // as a record whose entry time is not before AppState.endDate is met, or after
                    // the loop otherwise. Example: records for day A and day B, both entered
                    // before endDate, give [A, B, today], so dayIndex ends at 2, the next arrow is
                    // hidden and the previous arrow is shown.
                    for (DataSnapshot child : snap.getChildren()) {
                        CarRecord carro = child.getValue(CarRecord.class);
                        Date entryDate = carro.getHoraEntrada();
                        boolean todayRecord = AppState.endDate.getTime() - entryDate.getTime() > 0;
                        if (!todayRecord && !days.contains(todayStr)) {
                            days.add(todayStr);
                        }
                        // Each entry day is checked against the list's string form before it is
                        // added.
                        if (carro.getDiaEntrada() != null && !days.toString().contains(carro.getDiaEntrada())) {
                            days.add(carro.getDiaEntrada());
                        }
                    }
                    if (!days.contains(todayStr)) {
                        days.add(todayStr);
                    }
                    // Both indexes restart at zero because the search below counts them up
                    // together to today's position.
                    dayIndex = 0;
                    initialDayIndex = 0;
                    dateLabel.setText(todayStr);
                    // The day arrows are shown again only while the date label is visible, that
                    // is, while the date sort is active.
                    if (dateLabel.getVisibility() == View.VISIBLE) {
                        previousDayButton.setVisibility(View.VISIBLE);
                        nextDayButton.setVisibility(View.VISIBLE);
                    }
                    // The search cannot run past the end because today's string was ensured just
                    // above; with a single day there is nowhere to step, so both arrows are
                    // hidden.
                    if (days.size() != 1) {
                        while (!days.get(dayIndex).equals(todayStr)) {
                            dayIndex++;
                            initialDayIndex++;
                        }
                    } else {
                        previousDayButton.setVisibility(View.INVISIBLE);
                        nextDayButton.setVisibility(View.INVISIBLE);
                    }
                    // Hide whichever arrow would step outside days.
                    if (dayIndex == 0) {
                        previousDayButton.setVisibility(View.INVISIBLE);
                    }

                    if (dayIndex == (days.size() - 1)) {
                        nextDayButton.setVisibility(View.INVISIBLE);
                    }

                    // Second pass: keep cars entered on the selected day or with
                    // getNoEstacionamento() == 1; records without diaEntrada are always kept.
                    for (DataSnapshot child : snap.getChildren()) {
                        CarRecord carro = child.getValue(CarRecord.class);

                        if (carro.getDiaEntrada() != null) {
                            if (carro.getDiaEntrada().equals(days.get(dayIndex)) || carro.getNoEstacionamento() == 1) {
                                cars.add(carro);
                            }
                        } else {
                            cars.add(carro);
                        }
                    }
                    carAdapter.notifyDataSetChanged();
                } else {
                    // Day-step branch: on today's position the same rule as the full rebuild
                    // applies; on any other day only exact day matches are kept, and records
                    // without diaEntrada are compared by their horaEntrada formatted as
                    // dd/MM/yyyy.
                    for (DataSnapshot child : snap.getChildren()) {
                        CarRecord carro = child.getValue(CarRecord.class);
                        if (dayIndex == initialDayIndex) {
                            if (carro.getDiaEntrada() != null) {
                                if (carro.getDiaEntrada().equals(days.get(dayIndex)) || carro.getNoEstacionamento() == 1) {
                                    cars.add(carro);
                                }
                            } else {
                                cars.add(carro);
                            }
                        } else {
                            if (carro.getDiaEntrada() != null) {
                                if (carro.getDiaEntrada().equals(days.get(dayIndex))) {
                                    cars.add(carro);
                                }
                            } else {
                                String entryData = DateUtils.format("dd/MM/yyyy", carro.getHoraEntrada());
                                if (entryData.equals(days.get(dayIndex))) {
                                    cars.add(carro);
                                }
                            }
                        }
                    }
                    // Cleared after one pass, so the next data change takes the full-rebuild
                    // branch, which returns to today.
                    reloadByDate = false;
                    carAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // The adapter is given cars, which onDataChange clears and refills before calling
        // notifyDataSetChanged.
        carAdapter = new CarListAdapter(this, cars, new Date(), this);
        carList.setAdapter(carAdapter);
        // A tap copies the chosen record into a CarroDTO and opens SaidaActivity with it.
        carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> arg0, View view, final int position, long id) {
                CarRecord tmp = (CarRecord) carList.getItemAtPosition(position);

                CarroDTO dto = new CarroDTO();
                dto.setNumero(tmp.getId());
                dto.setPlaca(tmp.getPlaca());
                dto.setTamanho(tmp.getTamanho());
                dto.setFuncionarioEntrada(tmp.getFuncionarioEntrada());
                dto.setDataOrdenacao(tmp.getDataOrdenacao());
                dto.setAgendado(tmp.isAgendado());
                dto.setEmail(tmp.getEmail());
                dto.setEndereco(tmp.getEndereco());
                dto.setPontoReferencia(tmp.getPontoReferencia());
                dto.setStatus(tmp.getStatus());
                dto.setFotoEntrada(tmp.isFotoEntrada());
                dto.setFotosAvarias(tmp.getFotosAvarias());
                dto.setValorKmPercorridos(tmp.getValorKmPercorridos());
                dto.setKmPercorridos(tmp.getKmPercorridos());
                dto.setValorHorasTrabalhadas(tmp.getValorHorasTrabalhadas());
                dto.setHorasTrabalhadas(tmp.getHorasTrabalhadas());
                // Product values are copied only when products were selected.
                if (tmp.getProdutosSelecionados() != null) {
                    dto.setProdutosSelecionados(tmp.getProdutosSelecionados());
                    dto.setValorEmProdutos(tmp.getValorEmProdutos());
                    dto.setCustoEmProdutos(tmp.getCustoEmProdutos());
                }
                // Optional fields are copied only when their feature flag is on; otherwise those
                // DTO fields are left unset.
                if (AppSettings.showServiceEmployee) {
                    dto.setFuncionarioServico(tmp.getFuncionarioServico());
                    dto.setIdFuncionarioServico(tmp.getIdFuncionarioServico());
                }
                if (AppSettings.usaAvarias) {
                    dto.setAvarias(tmp.getAvarias());
                }
                if (AppSettings.exibirObservacoes) {
                    dto.setObservacoes(tmp.getObservacoes());
                }
                if (AppSettings.showPrisma) {
                    dto.setPrisma(tmp.getPrisma());
                }
                if (AppSettings.showManufactureYear) {
                    dto.setAnoFabricacaoModelo(tmp.getAnoFabricacaoModelo());
                }
                if (AppSettings.showMileage) {
                    dto.setQuilometragem(tmp.getQuilometragem());
                }
                if (AppSettings.showTechnicalReport) {
                    dto.setLaudoTecnico(tmp.getLaudoTecnico());
                }
                if (AppSettings.usaDefeito) {
                    dto.setDefeito(tmp.getDefeito());
                }
                if (AppSettings.showWarranty) {
                    dto.setGarantia(tmp.getGarantia());
                }
                if (AppState.agreementsEnabled) {
                    dto.setConvenio(tmp.getConvenio());
                }
                if (AppSettings.showForecast) {
                    dto.setDataPrevisaoEntrega(tmp.getDataPrevisaoEntrega());
                    dto.setHoraPrevisaoEntrega(tmp.getHoraPrevisaoEntrega());
                    dto.setPrevisaoEntrega(tmp.getPrevisaoEntrega());
                }
                // The entry time is passed as Date.toString() text, not in the dd/MM/yyyy form
                // used for days.
                dto.setDataEntrada(tmp.getHoraEntrada().toString());
                dto.setServicos(tmp.getServicos());
                dto.setValorEmServicos(tmp.getValorEmServicos());
                dto.setCustoEmServicos(tmp.getCustoEmServicos());
                // The total adds four amounts regardless of the flags above; for example, services
                // 100, products 50, km 20 and hours 30 give 200.
                double valorTotal = tmp.getValorEmServicos();
                valorTotal += tmp.getValorEmProdutos();
                valorTotal += tmp.getValorKmPercorridos();
                valorTotal += tmp.getValorHorasTrabalhadas();
                dto.setValorTotal(valorTotal);
                dto.setCelularCliente(tmp.getCelularCliente());
                dto.setNomeCliente(tmp.getNomeCliente());
                dto.setCpfCnpj(tmp.getCpfCnpj());
                dto.setNumeroAcessos(tmp.getNumeroAcessos());
                dto.setTotalAcessos(tmp.getTotalAcessos());
                dto.setNoEstacionamento(tmp.getNoEstacionamento());
                if (AppSettings.showModel) {
                    dto.setModelo(tmp.getModelo());
                    dto.setCor(tmp.getCor());
                }
                if (AppSettings.exibirTempoServico) {
                    dto.setInicioServico(tmp.getInicioServico());
                    dto.setFimServico(tmp.getFimServico());
                }

                Intent myIntent = new Intent(PatioActivity.this, SaidaActivity.class);
                // SaidaActivity receives the record under the "carroRegistro" extra.
                myIntent.putExtra("carroRegistro", dto);
                PatioActivity.this.startActivity(myIntent);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int startIndex, int count, int countAfter) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int startIndex, int count, int countAfter) { }
            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-runs the query for the current text, including the setText("")
                // calls made by the radio buttons.
                String searchInputStr = searchInput.getText().toString();
                filterByText(searchInputStr);
            }
        });

        previousDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-decrement moves to the earlier day; the arrow is hidden at index 0, which
                // keeps the index in range.
                dateLabel.setText(days.get(--dayIndex));
                nextDayButton.setVisibility(View.VISIBLE);
                if (dayIndex == 0) {
                    previousDayButton.setVisibility(View.INVISIBLE);
                }
                // Marks the next callback as a day step, so it filters for the new day instead of
                // resetting to today.
                reloadByDate = true;
                query.orderByChild("dataOrdenacao").addValueEventListener(queryListener);
            }
        });

        nextDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment moves to the later day; the arrow is hidden at the last index,
                // which keeps the index in range.
                dateLabel.setText(days.get(++dayIndex));
                previousDayButton.setVisibility(View.VISIBLE);
                if (dayIndex == (days.size() - 1)) {
                    nextDayButton.setVisibility(View.INVISIBLE);
                }
                reloadByDate = true;
                query.orderByChild("dataOrdenacao").addValueEventListener(queryListener);
            }
        });

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                updateSortFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) { }
        });

        // registra o receiver que fecha a tela para as ações de "meuFiltro"
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("meuFiltro"));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // remove o receiver de todas as ações em que foi registrado
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }


    /**
     * Switches the keyboard between digits and text. Clearing the field fires afterTextChanged, so
     * filterByText then runs with an empty string.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.rbOpcaoNumero:
                if (checked) {
                    searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    searchInput.setText("");
                }
                break;
            case R.id.rbOpcaoPlaca:
                if (checked) {
                    searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    searchInput.setText("");
                }
                break;
        }
    }

    public final void filterByText(String searchInputStr) {
        query.removeEventListener(queryListener);
        if(plateOption.isChecked()) {
            query.orderByChild("placa").startAt(searchInputStr).endAt(searchInputStr + "\uf8ff").addValueEventListener(queryListener);
        } else {
            // The parse result only decides the empty-text fallback below.
            boolean isNumber = true;
            try {
                Integer.parseInt(searchInputStr);
            } catch (Exception e) {
                isNumber = false;
            }

            if (!isNumber && FieldValidator.textEquals(searchInput, "")) {
                query.orderByChild("placa").addValueEventListener(queryListener);
            }

            // Any non-empty text runs an id prefix query, whether or not it parsed as a
            // number.
            if (!FieldValidator.textEquals(searchInput, "")) {
                query.orderByChild("id").startAt(searchInputStr).endAt(searchInputStr + "\uf8ff").addValueEventListener(queryListener);
            }
        }
    }

    /**
     * Detaches queryListener and reattaches it ordered by the field behind the selected label;
     * each non-date choice hides the day controls and sets dateSortHidden.
     */
    public final void updateSortFilter() {
        query.removeEventListener(queryListener);
        // The date label shows the day controls again only after another sort has hidden them;
        // otherwise it reaches the final branch, which uses the same ordering.
        if(sortSpinner.getSelectedItem().toString().equals("Data/Hora de entrada") && dateSortHidden) {
            previousDayButton.setVisibility(View.VISIBLE);
            nextDayButton.setVisibility(View.VISIBLE);
            dateLabel.setVisibility(View.VISIBLE);
            query.orderByChild("dataOrdenacao").addValueEventListener(queryListener);
        } else if (sortSpinner.getSelectedItem().toString().equals("Nome do cliente")) {
            dateSortHidden = true;
            previousDayButton.setVisibility(View.INVISIBLE);
            nextDayButton.setVisibility(View.INVISIBLE);
            dateLabel.setVisibility(View.INVISIBLE);
            query.orderByChild("nomeCliente").addValueEventListener(queryListener);
        } else if (sortSpinner.getSelectedItem().toString().equals("Modelo do veículo")) {
            dateSortHidden = true;
            previousDayButton.setVisibility(View.INVISIBLE);
            nextDayButton.setVisibility(View.INVISIBLE);
            dateLabel.setVisibility(View.INVISIBLE);
            query.orderByChild("modelo").addValueEventListener(queryListener);
        } else if (sortSpinner.getSelectedItem().toString().equals("Convênio")) {
            dateSortHidden = true;
            previousDayButton.setVisibility(View.INVISIBLE);
            nextDayButton.setVisibility(View.INVISIBLE);
            dateLabel.setVisibility(View.INVISIBLE);
            query.orderByChild("convenio").addValueEventListener(queryListener);
        } else if (sortSpinner.getSelectedItem().toString().equals("Previsão de entrega")) {
            dateSortHidden = true;
            previousDayButton.setVisibility(View.INVISIBLE);
            nextDayButton.setVisibility(View.INVISIBLE);
            dateLabel.setVisibility(View.INVISIBLE);
            query.orderByChild("previsaoEntrega").addValueEventListener(queryListener);
        } else {
            query.orderByChild("dataOrdenacao").addValueEventListener(queryListener);
        }
    }

    /**
     * Reattaches the listener removed in onStop; a typed search takes precedence over the sort
     * order.
     */
    @Override
    public final void onResume() {
        super.onResume();
        String searchInputStr = searchInput.getText().toString();

        if(!searchInputStr.isEmpty()) {
            filterByText(searchInputStr);
        } else {
            updateSortFilter();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stops live updates while the screen is not visible; onResume attaches the listener
        // again.
        query.removeEventListener(queryListener);
    }
}
