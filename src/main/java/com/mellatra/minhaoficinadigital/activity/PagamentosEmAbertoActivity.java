/*
 * Lists the establishment's pending payments from the Firebase Realtime Database node
 * "pagamentoPendente", shows how many there are and their money total, and exports the loaded list
 * to a spreadsheet report. onCreate wires the views, builds the database reference and a single
 * shared ValueEventListener. onStart attaches that listener ordered by "dataOrdenacao" and onStop
 * detaches it. Each snapshot rebuilds records, which the list adapter shows and generateReport
 * later reads. Typing a plate moves the listener onto a prefix query, so the report covers
 * whatever the current filter has loaded.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import app.carro.dto.CarroDTO;
import app.config.AppState;
import app.config.AppUtils;
import app.config.DatabasePaths;
import app.config.PermissionUtils;
import app.config.ReportExporter;
import app.format.DateUtils;
import app.payment.ui.PendingPaymentAdapter;
import app.settings.AppSettings;
import app.util.CurrencyFormatter;
import app.format.ToStringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Fields are public so the static generateReport can reach records, locale and progressDialog
 * through its activity parameter.
 */
public class PagamentosEmAbertoActivity extends AppCompatActivity {


    /** Built in onCreate, once the establishment key is loaded. */
    public DatabaseReference query;
    /**
     * One instance is used for every attach and detach, because removeEventListener only matches
     * the same listener object that was added.
     */
    public ValueEventListener resultListener;
    /**
     * Brazilian Portuguese locale, so "%.2f" gives a comma decimal separator, e.g. 70.5 becomes
     * "70,50".
     */
    public Locale locale = new Locale("pt", "BR");
    /**
     * Owned by this activity and shared by reference with the adapter; it is cleared and refilled
     * in place on each snapshot so the adapter keeps seeing the same list.
     */
    public ArrayList<CarroDTO> records;
    /**
     * Both totals are reset to zero at the start of every onDataChange and are never carried
     * across snapshots.
     */
    public int recordCount;
    public double totalValue;
    public Toolbar toolbar;
    public TextView quantityLabel;
    public TextView totalLabel;
    public Button reportButton;
    public ListView listView;
    public EditText plateSearchField;
    public ImageButton searchPlateButton;
    public PendingPaymentAdapter adapter;
    /**
     * Storage write permission, checked only on API levels 23 to 32.
     */
    public String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Replaced with a new dialog on each report run.
     */
    public ProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagamentos_em_aberto);

        toolbar = (Toolbar) findViewById(R.id.toolbar_pagamentos_em_aberto);
        quantityLabel = (TextView) findViewById(R.id.tv_qtd_pagamentos_em_aberto);
        totalLabel = (TextView) findViewById(R.id.tv_valor_total_em_aberto);
        reportButton = (Button) findViewById(R.id.bt_relatorio_pagamentos_em_aberto);
        listView = (ListView) findViewById(R.id.lv_pagamentos_em_aberto);
        plateSearchField = (EditText) findViewById(R.id.et_placa_procurar);
        searchPlateButton = (ImageButton) findViewById(R.id.ib_procurar_placa);


        toolbar.setTitle("Pagamentos em aberto");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);


        // Runtime permission checks exist from API 23, and this permission is not requested from
        // API 33 on, so the check only runs inside that range.
        if(Build.VERSION.SDK_INT>=23 && Build.VERSION.SDK_INT<33){

            PermissionUtils.checkPermissions(permissions, this);

        }


        //caso a chave do estabelecimento esteja vazia, o aplicativo carrega a chave antes de criar a referencia

        if(DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()){
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        query = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("pagamentoPendente");


        records = new ArrayList<CarroDTO>();

        // Not attached here; onStart attaches it after adapter is assigned below, so adapter is
        // never null when onDataChange runs.
        resultListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Resetting before the loop makes each snapshot a full replacement, so deleted
                // entries disappear and totals are not counted twice.
                records.clear();
                recordCount = 0;
                totalValue = 0.00;


                for (DataSnapshot registros : dataSnapshot.getChildren()) {

                    final CarroDTO carro = registros.getValue(CarroDTO.class);

                    records.add(carro);

                    recordCount++;

                    // Each record adds its services value plus its products value, e.g. records of
                    // 30.0+0.0 and 45.5+10.0 give totalValue 85.5 and recordCount 2.
                    totalValue = (totalValue+carro.getValorEmServicos())+carro.getValorEmProdutos();

                }

                quantityLabel.setText("Pagamentos em aberto: "+recordCount);
                // The builder already holds the "R$ " prefix, and formatInto receives it together
                // with totalLabel to place the formatted total after it.
                StringBuilder builder = new StringBuilder("R$ ");

                CurrencyFormatter.formatInto(locale, "%.2f", new Object[]{totalValue}, builder, totalLabel);
                // The list was changed in place, so the adapter must be told to redraw it.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        adapter = new PendingPaymentAdapter(this, records, this);
        listView.setAdapter(adapter);



        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inside the permission range, the report is built only if checkPermissions
                // returns true; otherwise the click does nothing. Outside that range the report is
                // built directly.
                if(Build.VERSION.SDK_INT>=23 && Build.VERSION.SDK_INT<33){

                    if(PermissionUtils.checkPermissions(permissions, PagamentosEmAbertoActivity.this)){
                        generateReport(PagamentosEmAbertoActivity.this);

                    }

                }else{

                    generateReport(PagamentosEmAbertoActivity.this);

                }

            }
        });



        searchPlateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The search field only becomes visible once this button is pressed.
                plateSearchField.setVisibility(View.VISIBLE);
                plateSearchField.requestFocus();

            }
        });

        plateSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String queryPlaca = plateSearchField.getText().toString();

                // busca por prefixo da placa
                query.removeEventListener(resultListener);
                // Prefix search on "placa": the range runs from the typed text to the same text
                // followed by a very high Unicode code point, so it takes in every plate that
                // starts with what was typed. The listener is detached from query first, and then
                // the same listener is attached to this narrower query.
                query.orderByChild("placa").startAt(queryPlaca).endAt(queryPlaca+"\uf8ff").addValueEventListener(resultListener);

            }
        });




    }

    /**
     * Builds the sheet from activity.records as loaded right now, filtered or not. Row 0 holds the
     * title and establishment name, row 1 the caption and date, row 2 the headers, rows 3 and up
     * one record each, then a summary. Header and data columns come from the same flags in the
     * same order, so any change to one branch must be matched in the other.
     */
    public static void generateReport(PagamentosEmAbertoActivity activity){

        activity.progressDialog = null;
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setTitle("Gerando relatório...");
        activity.progressDialog.show();

        // The same date string appears both in the file name and in row 1.
        String dataAtual = DateUtils.format("dd-MM-yyyy", AppState.endDate);
        String arquivoCsv = ToStringHelper.buildName("Relatório pgmts em aberto- ", dataAtual);
        ReportExporter reportExporter = new ReportExporter(arquivoCsv, activity);

        // Starting at -1 lets each ++colunaL produce 0, 1, 2 and so on; "Relatório" reuses column
        // 0 because that cell is in a different row.
        int colunaL=(-1);

        reportExporter.createWriter();
        reportExporter.insertRow("Pagamentos em aberto", 0);
        reportExporter.writeStyledCell(++colunaL, 0,AppSettings.establishmentName);
        reportExporter.writeStyledCell(colunaL, 1,"Relatório");
        reportExporter.writeStyledCell(++colunaL, 1,"de pagamentos");
        reportExporter.writeStyledCell(++colunaL, 1,"em aberto");
        reportExporter.writeStyledCell(++colunaL, 1, dataAtual);

        colunaL=(-1);

        reportExporter.writeStyledCell(++colunaL, 2, "NÚMERO");
        reportExporter.writeStyledCell(++colunaL, 2, "PLACA");
        reportExporter.writeStyledCell(++colunaL, 2, "CLIENTE");
        reportExporter.writeStyledCell(++colunaL, 2, "NÚMERO ACESSOS");
        reportExporter.writeStyledCell(++colunaL, 2, "SERVIÇO(S)");

        if(AppState.usarProdutos){

            reportExporter.writeStyledCell(++colunaL, 2, "PRODUTOS");

        }

        reportExporter.writeStyledCell(++colunaL, 2, "DATA ENTRADA");
        reportExporter.writeStyledCell(++colunaL, 2, "HORA ENTRADA");
        reportExporter.writeStyledCell(++colunaL, 2, "DATA SAÍDA");
        reportExporter.writeStyledCell(++colunaL, 2, "HORA SAÍDA");
        reportExporter.writeStyledCell(++colunaL, 2, "PERMANÊNCIA");
        reportExporter.writeStyledCell(++colunaL, 2, "TOTAL");
        reportExporter.writeStyledCell(++colunaL, 2, "AGENDADO");
        reportExporter.writeStyledCell(++colunaL, 2, "FUNC ENTRADA");
        reportExporter.writeStyledCell(++colunaL, 2, "FUNC SAÍDA");

        // Optional columns always come in this order: FUNC SERVIÇO, then MODELO/COR/TAMANHO, then
        // INÍCIO/FIM SERVIÇO, then CONVÊNIO. CONVÊNIO appears only when agreements are enabled and
        // at least one of showModel or exibirTempoServico is set.
        if(AppSettings.showServiceEmployee){
            reportExporter.writeStyledCell(++colunaL, 2, "FUNC SERVIÇO");

            if(AppSettings.showModel) {

                reportExporter.writeStyledCell(++colunaL, 2, "MODELO");
                reportExporter.writeStyledCell(++colunaL, 2, "COR");
                reportExporter.writeStyledCell(++colunaL, 2, "TAMANHO");

                if(AppSettings.exibirTempoServico){

                    reportExporter.writeStyledCell(++colunaL, 2, "INÍCIO SERVIÇO");
                    reportExporter.writeStyledCell(++colunaL, 2, "FIM SERVIÇO");

                    if(AppState.agreementsEnabled){

                        reportExporter.writeStyledCell(++colunaL, 2, "CONVÊNIO");

                    }

                }else{
                    if(AppState.agreementsEnabled){

                        reportExporter.writeStyledCell(++colunaL, 2, "CONVÊNIO");

                    }
                }

            }else if(AppSettings.exibirTempoServico){

                reportExporter.writeStyledCell(++colunaL, 2, "INÍCIO SERVIÇO");
                reportExporter.writeStyledCell(++colunaL, 2, "FIM SERVIÇO");
                if(AppState.agreementsEnabled){

                    reportExporter.writeStyledCell(++colunaL, 2, "CONVÊNIO");

                }
            }

        }else {
            if (AppSettings.showModel) {

                reportExporter.writeStyledCell(++colunaL, 2, "MODELO");
                reportExporter.writeStyledCell(++colunaL, 2, "COR");
                reportExporter.writeStyledCell(++colunaL, 2, "TAMANHO");

                if(AppSettings.exibirTempoServico){

                    reportExporter.writeStyledCell(++colunaL, 2, "INÍCIO SERVIÇO");
                    reportExporter.writeStyledCell(++colunaL, 2, "FIM SERVIÇO");

                    if(AppState.agreementsEnabled){

                        reportExporter.writeStyledCell(++colunaL, 2, "CONVÊNIO");

                    }

                }else{
                    if(AppState.agreementsEnabled){

                        reportExporter.writeStyledCell(++colunaL, 2, "CONVÊNIO");

                    }
                }

            }else if(AppSettings.exibirTempoServico){

                reportExporter.writeStyledCell(++colunaL, 2, "INÍCIO SERVIÇO");
                reportExporter.writeStyledCell(++colunaL, 2, "FIM SERVIÇO");
                if(AppState.agreementsEnabled){

                    reportExporter.writeStyledCell(++colunaL, 2, "CONVÊNIO");

                }
            }
        }

        activity.progressDialog.setMessage("Processando...");

        // The header sits in row 2, and ++linha puts the first record in row 3.
        int linha = 2;
        int aVeiculos=0;
        double tDinheiro=0.0;

        for(CarroDTO carro: activity.records){

            Date date = DateUtils.parse(carro.getDataEntrada());
            String entradaHora = DateUtils.format("HH:mm:ss", date);
            String entradaData = DateUtils.format("dd/MM/yyyy", date);
            // Takes the exit date as the first ten characters and the exit time from index 13
            // onward, so this depends on the stored string keeping that fixed layout.
            String saidaHora = carro.getDataSaida().substring(13);
            String saidaData = carro.getDataSaida().substring(0, 10);

            aVeiculos++;

            // Recomputed from the records here rather than taken from totalValue, using the same
            // services plus products formula.
            tDinheiro = tDinheiro+carro.getValorEmServicos()+carro.getValorEmProdutos();

            colunaL=(-1);

            // Only this call advances the row; the rest of the record reuses linha.
            reportExporter.writeCell(++colunaL, ++linha, carro.getNumero());
            reportExporter.writeCell(++colunaL, linha, carro.getPlaca());
            reportExporter.writeCell(++colunaL, linha, carro.getNomeCliente());
            reportExporter.writeCell(++colunaL, linha, carro.getTotalAcessos()+"");
            reportExporter.writeCell(++colunaL, linha, carro.getServicos());

            if(AppState.usarProdutos){
                reportExporter.writeCell(++colunaL, linha, carro.getProdutosSelecionados());
            }

            reportExporter.writeCell(++colunaL, linha, entradaData);
            reportExporter.writeCell(++colunaL, linha, entradaHora);
            reportExporter.writeCell(++colunaL, linha, saidaData);
            reportExporter.writeCell(++colunaL, linha, saidaHora);
            reportExporter.writeCell(++colunaL, linha, carro.getPermanencia());
            reportExporter.writeCell(++colunaL, linha,  String.format(activity.locale,"%.2f",carro.getValorEmServicos()+carro.getValorEmProdutos()));

            if (carro.isAgendado()) {
                reportExporter.writeCell(++colunaL, linha,"SIM");
            } else {
                reportExporter.writeCell(++colunaL, linha,"NÃO");
            }

            reportExporter.writeCell(++colunaL, linha, carro.getFuncionarioEntrada());
            reportExporter.writeCell(++colunaL, linha, carro.getFuncionarioSaida());

            if(AppSettings.showServiceEmployee){

                reportExporter.writeCell(++colunaL, linha, carro.getFuncionarioServico());

                if(AppSettings.showModel){

                    reportExporter.writeCell(++colunaL, linha, carro.getModelo());
                    reportExporter.writeCell(++colunaL, linha, carro.getCor());
                    reportExporter.writeCell(++colunaL, linha, carro.getTamanho());

                    if(AppSettings.exibirTempoServico){

                        reportExporter.writeCell(++colunaL, linha, carro.getInicioServico());
                        reportExporter.writeCell(++colunaL, linha, carro.getFimServico());

                        if(AppState.agreementsEnabled){

                            reportExporter.writeCell(++colunaL, linha, carro.getConvenio());

                        }

                    }else{
                        if(AppState.agreementsEnabled){

                            reportExporter.writeCell(++colunaL, linha, carro.getConvenio());

                        }
                    }

                }else if(AppSettings.exibirTempoServico){

                    reportExporter.writeCell(++colunaL, linha, carro.getInicioServico());
                    reportExporter.writeCell(++colunaL, linha, carro.getFimServico());
                    if(AppState.agreementsEnabled){

                        reportExporter.writeCell(++colunaL, linha, carro.getConvenio());

                    }
                }

            }else{

                if(AppSettings.showModel){

                    reportExporter.writeCell(++colunaL, linha, carro.getModelo());
                    reportExporter.writeCell(++colunaL, linha, carro.getCor());
                    reportExporter.writeCell(++colunaL, linha, carro.getTamanho());

                    if(AppSettings.exibirTempoServico){

                        reportExporter.writeCell(++colunaL, linha, carro.getInicioServico());
                        reportExporter.writeCell(++colunaL, linha, carro.getFimServico());

                        if(AppState.agreementsEnabled){

                            reportExporter.writeCell(++colunaL, linha, carro.getConvenio());

                        }

                    }else{
                        if(AppState.agreementsEnabled){

                            reportExporter.writeCell(++colunaL, linha, carro.getConvenio());

                        }
                    }

                }else if(AppSettings.exibirTempoServico){

                    reportExporter.writeCell(++colunaL, linha, carro.getInicioServico());
                    reportExporter.writeCell(++colunaL, linha, carro.getFimServico());
                    if(AppState.agreementsEnabled){

                        reportExporter.writeCell(++colunaL, linha, carro.getConvenio());

                    }
                }

            }

        }

        // Leaves two blank rows after the last record. With 4 records the last row is 6, so the
        // summary lands on row 9 and the total on row 10. With no records it starts at row 5.
        linha=linha+3;

        reportExporter.writeStyledCell(0, linha,"Veículos em aberto");
        reportExporter.writeCell(1, linha, aVeiculos+"");

        linha++;

        reportExporter.writeStyledCell(0, linha,"Total R$");
        reportExporter.writeCell(1, linha, String.format(activity.locale,"%.2f",tDinheiro));

        activity.progressDialog.dismiss();

        // The first sheet must be loaded before sheet.getColumns() is read for markRows.
        reportExporter.loadSheet(0);

        reportExporter.markRows(reportExporter.sheet.getColumns());

        reportExporter.finishAndNotify();

    }

    // adicionar o listener para ler os dados inseridos no firebase do estabelecimento cadastrado
    @Override
    public final void onStart() {
        super.onStart();
        query.orderByChild("dataOrdenacao").addValueEventListener(resultListener);
    }

    // metodo para remover o event listener ao parar a activity
    @Override
    public final void onStop() {
        super.onStop();
        query.removeEventListener(resultListener);
    }
}
