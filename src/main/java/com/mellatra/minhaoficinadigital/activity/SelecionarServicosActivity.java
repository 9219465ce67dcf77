/*
 * Shows an establishment's services from a Firebase list and lets the user build a comma-separated
 * selection of them, keeping running price and cost totals for five vehicle sizes plus a promotion
 * discount. The launching intent supplies the previous selection and totals, and confirming
 * returns them as the result. A single ValueEventListener fills the list, filtered by the search
 * field, and is attached in onStart and detached in onStop. A click adds a service and a long
 * click removes it. Both handlers parse the shared servicosSelecionadosT string through
 * fillServiceNames, which must run before containsService because containsService reads the list
 * it builds. Variable-priced services carry their entered value in that string as a "<<value>>"
 * suffix.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.payment.ui.ServiceSelectionAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.mellatra.minhaoficinadigital.R;

import app.config.AppState;
import app.config.AppUtils;
import app.config.DatabasePaths;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import app.listeners.InstallationsComponentHolder;
import app.listeners.NoOpDialogListener;
import app.listeners.ServicoValueDialogListener;

import app.model.Service;

import app.format.PromotionConfig;

import app.settings.AppSettings;

/**
 * All selection state is kept in fields so the anonymous listeners created in onCreate can read
 * and update it between events.
 */
public class SelecionarServicosActivity extends AppCompatActivity {

    public AlertDialog.Builder alertBuilder;
    public Toolbar toolbar;
    public DatabaseReference servicosQuery;
    public Button confirmarServicos, limparServicos, cancelarServicos;
    public TextView servicosSelecionadosTV, valorTotalTV;
    public EditText buscaServicoET;
    public ListView servicosLV;
    /**
     * The list the adapter is bound to. onDataChange clears and refills this same instance, so the
     * adapter never needs a new reference.
     */
    public ArrayList<Service> listaServicos;
    public ServiceSelectionAdapter itemsSelecionarServiceAdapter;
    /**
     * One listener instance is reused across queries. It is detached and attached again when the
     * search text changes, and in onStop and onStart.
     */
    public ValueEventListener servicosListener;
    public Service servicoSelecionado;
    /**
     * Rebuilt by fillServiceNames from servicosSelecionadosT on every call. containsService reads
     * whatever the last call produced.
     */
    public ArrayList<String> listaNomesServicos;
    /**
     * tamanho picks which of the five totals is displayed. buscaT is the current search filter,
     * where empty means no filter. servicosSelecionadosT is the comma-and-space separated
     * selection text.
     */
    public String tamanho, servicosSelecionadosT, buscaT = "";
    /**
     * Running sums of price and cost over the selected services, one pair for each vehicle size.
     */
    public double
            valorPequeno, valorIntermediario, valorGrande, valorMoto, valorPickup,
            custoPequeno, custoIntermediario, custoGrande, custoMoto, custoPickup;
    /**
     * Per-size discount. It is non-zero only after the promotion reward is applied, and it is
     * subtracted from the matching price only when the total is shown.
     */
    public double
            valorPequenoDesconto = 0.0, valorIntermediarioDesconto = 0.0, valorGrandeDesconto = 0.0,
            valorMotoDesconto = 0.0, valorPickupDesconto = 0.0;
    /**
     * Formats totals with a comma decimal separator, so 12.5 is shown as "12,50".
     */
    public Locale br = new Locale("pt", "BR");
    /**
     * Compared against PromotionConfig.minAccesses to decide whether adding the reward service
     * makes it free.
     */
    public int numeroAcessosPromocao;
    public boolean servicoEmPromocao, funcionarioPodeEditar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selecionar_servicos);

        toolbar = findViewById(R.id.toolbar_selecionar_servicos);
        confirmarServicos = findViewById(R.id.bt_confirmar_servicos);
        limparServicos = findViewById(R.id.bt_limpar_servicos);
        cancelarServicos = findViewById(R.id.bt_cancelar_servicos);
        servicosLV = findViewById(R.id.lv_selecionar_servicos);
        servicosSelecionadosTV = findViewById(R.id.tv_servicos_selecionados);
        valorTotalTV = findViewById(R.id.tv_valor_servicos);
        buscaServicoET = findViewById(R.id.et_busca_servico);

        toolbar.setTitle("Selecione o(s) servi" + (char) 231 + "o(s)");
        setSupportActionBar(toolbar);

        // INVISIBLE hides the clear button from employees but keeps its space in the layout.
        if (AppState.tipoUsuario.equals("funcionario")) {
            limparServicos.setVisibility(View.INVISIBLE);
        }

        // All selection state arrives as extras, and each missing double defaults to 0.0. The
        // selection text may be null here; the click handlers replace null with "" before using
        // it.
        servicosSelecionadosT = getIntent().getStringExtra("servicosSelecionados");
        funcionarioPodeEditar = getIntent().getBooleanExtra("funcionarioPodeEditar", false);
        // tamanho must be supplied, because the size checks below call equals on it directly.
        tamanho = getIntent().getStringExtra("tamanho");
        valorPequeno = getIntent().getDoubleExtra("valorPequeno", 0.0);
        valorIntermediario = getIntent().getDoubleExtra("valorIntermediario", 0.0);
        valorGrande = getIntent().getDoubleExtra("valorGrande", 0.0);
        valorMoto = getIntent().getDoubleExtra("valorMoto", 0.0);
        valorPickup = getIntent().getDoubleExtra("valorPickup", 0.0);
        custoPequeno = getIntent().getDoubleExtra("custoPequeno", 0.0);
        custoIntermediario = getIntent().getDoubleExtra("custoIntermediario", 0.0);
        custoGrande = getIntent().getDoubleExtra("custoGrande", 0.0);
        custoMoto = getIntent().getDoubleExtra("custoMoto", 0.0);
        custoPickup = getIntent().getDoubleExtra("custoPickup", 0.0);
        valorPequenoDesconto = getIntent().getDoubleExtra("valorPequenoDesconto", 0.0);
        valorIntermediarioDesconto = getIntent().getDoubleExtra("valorIntermediarioDesconto", 0.0);
        valorGrandeDesconto = getIntent().getDoubleExtra("valorGrandeDesconto", 0.0);
        valorMotoDesconto = getIntent().getDoubleExtra("valorMotoDesconto", 0.0);
        valorPickupDesconto = getIntent().getDoubleExtra("valorPickupDesconto", 0.0);
        numeroAcessosPromocao = getIntent().getIntExtra("numeroAcessosPromocao", 0);
        servicoEmPromocao = getIntent().getBooleanExtra("servicoEmPromocao", false);

        servicosSelecionadosTV.setText(servicosSelecionadosT);
        servicosSelecionadosTV.setTextSize(AppUtils.getTextScale(servicosSelecionadosT));
        // Shows the total for the vehicle size as price minus discount. For example, valorPequeno
        // 80 with valorPequenoDesconto 30 shows "50,00". If tamanho matches none of the five
        // names, the total view keeps its layout text.
        if (tamanho.equals("Pequeno")) {
            valorTotalTV.setText(String.format(br, "%.2f", valorPequeno - valorPequenoDesconto));
        } else if (tamanho.equals("Intermediario")) {
            valorTotalTV.setText(String.format(br, "%.2f", valorIntermediario - valorIntermediarioDesconto));
        } else if (tamanho.equals("Grande")) {
            valorTotalTV.setText(String.format(br, "%.2f", valorGrande - valorGrandeDesconto));
        } else if (tamanho.equals("Moto")) {
            valorTotalTV.setText(String.format(br, "%.2f", valorMoto - valorMotoDesconto));
        } else if (tamanho.equals("Pickup")) {
            valorTotalTV.setText(String.format(br, "%.2f", valorPickup - valorPickupDesconto));
        }

        // Reload the establishment id before the query is built, so it does not point under an
        // empty child key.
        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        // Only the reference is built here. The listener is attached in onStart, ordered by
        // posicao.
        servicosQuery = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("servicosOficina");

        listaServicos = new ArrayList<>();
        servicosListener = new ValueEventListener() {
            @Override
            public final void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot replaces the whole list rather than appending to it.
                listaServicos.clear();

                for (DataSnapshot filho : dataSnapshot.getChildren()) {

                    Service tempService = filho.getValue(Service.class);

                    // Case-insensitive substring filter on the service name. For example, buscaT
                    // "lav" keeps a service named "Lavagem". Filtering happens on the client over
                    // every child that the query returns.
                    if (!buscaT.isEmpty()) {
                        if (tempService.getNome().toLowerCase().contains(buscaT.toLowerCase()))
                            listaServicos.add(tempService);
                    } else listaServicos.add(tempService);
                }

                // The adapter is assigned further down in onCreate. Snapshots only arrive after
                // onStart attaches the listener, so the adapter exists by the time this runs.
                itemsSelecionarServiceAdapter.notifyDataSetChanged();
            }

            @Override
            public final void onCancelled(DatabaseError databaseError) {
            }
        };
        // Bound to the same listaServicos instance that onDataChange refills.
        itemsSelecionarServiceAdapter = new ServiceSelectionAdapter(this, listaServicos, this);
        servicosLV.setAdapter(itemsSelecionarServiceAdapter);

        confirmarServicos.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // Returns the accumulated state under the same keys it was received with. tamanho,
                // funcionarioPodeEditar and numeroAcessosPromocao are not sent back.
                Intent intent = new Intent();

                // The caller always receives a non-null string, which is empty when nothing was
                // selected.
                if (servicosSelecionadosT == null) servicosSelecionadosT = "";
                intent.putExtra("servicosSelecionados", servicosSelecionadosT);
                intent.putExtra("valorPequeno", valorPequeno);
                intent.putExtra("valorIntermediario", valorIntermediario);
                intent.putExtra("valorGrande", valorGrande);
                intent.putExtra("valorMoto", valorMoto);
                intent.putExtra("valorPickup", valorPickup);
                intent.putExtra("custoPequeno", custoPequeno);
                intent.putExtra("custoIntermediario", custoIntermediario);
                intent.putExtra("custoGrande", custoGrande);
                intent.putExtra("custoMoto", custoMoto);
                intent.putExtra("custoPickup", custoPickup);
                intent.putExtra("valorPequenoDesconto", valorPequenoDesconto);
                intent.putExtra("valorIntermediarioDesconto", valorIntermediarioDesconto);
                intent.putExtra("valorGrandeDesconto", valorGrandeDesconto);
                intent.putExtra("valorMotoDesconto", valorMotoDesconto);
                intent.putExtra("valorPickupDesconto", valorPickupDesconto);
                intent.putExtra("servicoEmPromocao", servicoEmPromocao);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        cancelarServicos.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // The result intent carries no extras, so the caller keeps its own state on
                // cancel.
                Intent intent = new Intent();

                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        // Prices, costs, discount fields, servicoEmPromocao and the text are all reset.
        limparServicos.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // The total view is blanked rather than set to "0,00". The new empty state is
                // returned only if the user then confirms.
                servicosSelecionadosT = "";
                valorPequeno = 0.0;
                valorIntermediario = 0.0;
                valorGrande = 0.0;
                valorMoto = 0.0;
                valorPickup = 0.0;
                custoPequeno = 0.0;
                custoIntermediario = 0.0;
                custoGrande = 0.0;
                custoMoto = 0.0;
                custoPickup = 0.0;
                valorPequenoDesconto = 0.0;
                valorIntermediarioDesconto = 0.0;
                valorGrandeDesconto = 0.0;
                valorMotoDesconto = 0.0;
                valorPickupDesconto = 0.0;
                servicoEmPromocao = false;

                valorTotalTV.setText("");
                servicosSelecionadosTV.setText(servicosSelecionadosT);
                servicosSelecionadosTV.setTextSize(AppUtils.getTextScale(servicosSelecionadosT));
            }
        });

        servicosLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The selection can be null if the intent had no selection text.
                if (servicosSelecionadosT == null) servicosSelecionadosT = "";
                servicoSelecionado = (Service) servicosLV.getItemAtPosition(position);

                // For a variable-priced service the names are collected without their "<<value>>"
                // suffixes. The clicked name gets the same suffix stripped, so the two plain names
                // can be compared.
                fillServiceNames(servicoSelecionado.isValorVariavel());

                if (!containsService(SelecionarServicosActivity.this,
                        servicoSelecionado.getNome().replaceFirst("<<[0-9]+[.][0-9]+>>",""))) {

                    Toast.makeText(SelecionarServicosActivity.this, "Servi" + (char) 231 + "o selecionado", Toast.LENGTH_SHORT).show();

                    // The first entry has no separator and later entries are prefixed with ", ".
                    // For example, adding "A" and then "B" gives "A, B".
                    if (servicosSelecionadosT.equals("")) {
                        servicosSelecionadosT = servicosSelecionadosT.concat(servicoSelecionado.getNome());
                    } else {
                        servicosSelecionadosT = servicosSelecionadosT.concat(", " + servicoSelecionado.getNome());
                    }

                    // For a variable-priced service, the dialog asks for the charged value and
                    // cannot be dismissed except through Ok. show() does not block, so the totals
                    // below are updated with the service's stored prices before any value is
                    // typed.
                    if (servicoSelecionado.isValorVariavel()) {
                        final String nS = servicoSelecionado.getNome();

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SelecionarServicosActivity.this);
                        alertDialog.setTitle("Valor do servi" + (char) 231 + "o");
                        alertDialog.setMessage("Clique na linha abaixo e informe o valor cobrado para realiza" + (char) 231 + (char) 227 + "o do servi" + (char) 231 + "o: " + nS + ".");

                        final EditText input = new EditText(SelecionarServicosActivity.this);
                        // -1 is LayoutParams.MATCH_PARENT for both width and height.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
                        // Allows decimal and signed numeric input in the dialog field.
                        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                                | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        input.setLayoutParams(layoutParams);
                        alertDialog.setView(input);

                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

                        alertDialog.setPositiveButton("Ok", new ServicoValueDialogListener(SelecionarServicosActivity.this, input, nS));

                        alertDialog.setCancelable(false);

                        alertDialog.show();
                    }

                    // When the promotion is active and this is the reward service, the discount is
                    // set equal to the service's own prices, provided the access count meets the
                    // minimum. The displayed total then does not grow. For example, a total of 50
                    // plus a reward priced 30 gives valorPequeno 80 with discount 30, still shown
                    // as 50.
                    if (PromotionConfig.ativa &&
                            servicoSelecionado.getNome().equals(PromotionConfig.PROMOTION_REWARD)) {

                        if (numeroAcessosPromocao >= PromotionConfig.minAccesses) {
                            servicoEmPromocao = true;
                            valorPequenoDesconto = servicoSelecionado.getValorCarroPequeno();
                            valorIntermediarioDesconto = servicoSelecionado.getValorCarroIntermediario();
                            valorGrandeDesconto = servicoSelecionado.getValorCarroGrande();
                            valorMotoDesconto = servicoSelecionado.getValorMoto();
                            valorPickupDesconto = servicoSelecionado.getValorPickup();
                        }
                    }

                    // Prices and costs are added for all five sizes, whatever tamanho is, so the
                    // caller gets totals for every size.
                    valorPequeno += servicoSelecionado.getValorCarroPequeno();
                    valorIntermediario += servicoSelecionado.getValorCarroIntermediario();
                    valorGrande += servicoSelecionado.getValorCarroGrande();
                    valorMoto += servicoSelecionado.getValorMoto();
                    valorPickup += servicoSelecionado.getValorPickup();

                    custoPequeno += servicoSelecionado.getCustoCarroPequeno();
                    custoIntermediario += servicoSelecionado.getCustoCarroIntermediario();
                    custoGrande += servicoSelecionado.getCustoCarroGrande();
                    custoMoto += servicoSelecionado.getCustoMoto();
                    custoPickup += servicoSelecionado.getCustoPickup();

                    if (tamanho.equals("Pequeno")) {
                        valorTotalTV.setText(String.format(br, "%.2f", valorPequeno - valorPequenoDesconto));
                    } else if (tamanho.equals("Intermediario")) {
                        valorTotalTV.setText(String.format(br, "%.2f", valorIntermediario - valorIntermediarioDesconto));
                    } else if (tamanho.equals("Grande")) {
                        valorTotalTV.setText(String.format(br, "%.2f", valorGrande - valorGrandeDesconto));
                    } else if (tamanho.equals("Moto")) {
                        valorTotalTV.setText(String.format(br, "%.2f", valorMoto - valorMotoDesconto));
                    } else if (tamanho.equals("Pickup")) {
                        valorTotalTV.setText(String.format(br, "%.2f", valorPickup - valorPickupDesconto));
                    }

                    servicosSelecionadosTV.setText(servicosSelecionadosT);
                    servicosSelecionadosTV.setTextSize(AppUtils.getTextScale(servicosSelecionadosT));
                } else {
                    Toast.makeText(SelecionarServicosActivity.this, "Servi" + (char) 231 + "o j" + (char) 225 + " selecionado", Toast.LENGTH_SHORT).show();
                }

                // Clearing the search field restores the unfiltered list through the text watcher
                // below.
                buscaServicoET.setText("");
            }
        });

        servicosLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Only administrators, or users whose intent granted funcionarioPodeEditar, may
                // remove services. Anyone else gets a toast and a cleared search. Returning false
                // leaves the long press unconsumed.
                if (!funcionarioPodeEditar && !AppState.tipoUsuario.equals("administrador")) {
                    if (!funcionarioPodeEditar || AppState.tipoUsuario.equals("funcionario")) {
                        Toast.makeText(SelecionarServicosActivity.this, "Sem permiss" + (char) 227 + "o para cancelar servi" + (char) 231 + "o", Toast.LENGTH_SHORT).show();
                    }
                    buscaServicoET.setText("");
                    return false;
                }

                servicoSelecionado = (Service) servicosLV.getItemAtPosition(position);

                // For variable-priced services the list is built with suffixes stripped, so the
                // raw service name matches its entry.
                fillServiceNames(servicoSelecionado.isValorVariavel());

                if (containsService(SelecionarServicosActivity.this, servicoSelecionado.getNome())) {

                    Toast.makeText(SelecionarServicosActivity.this, "Servi" + (char) 231 + "o cancelado", Toast.LENGTH_SHORT).show();

                    // Fixed-price services are subtracted here. Variable-priced ones are handled
                    // separately below, using the value parsed from the selection text.
                    if (!servicoSelecionado.isValorVariavel()) {
                        if (PromotionConfig.ativa) {

                            // The removed service is the promotion one and the discount was
                            // applied, so the discount (equal to its price) is taken back off the
                            // totals. For example, valorPequeno 80 with discount 30 becomes 50.
                            // The service's own costs are subtracted as well.
                            if (numeroAcessosPromocao >= PromotionConfig.minAccesses &&
                                    servicoSelecionado.getNome().equals(PromotionConfig.PROMOTION_REWARD)) {

                                // If all five totals are already zero nothing is subtracted, but
                                // the promotion flag and the discounts are still cleared below.
                                if (valorPequeno != 0.0 ||
                                        valorIntermediario != 0.0 ||
                                        valorGrande != 0.0 ||
                                        valorPickup != 0.0 ||
                                        valorMoto != 0.0) {

                                    valorPequeno -= valorPequenoDesconto;
                                    valorIntermediario -= valorIntermediarioDesconto;
                                    valorGrande -= valorGrandeDesconto;
                                    valorMoto -= valorMotoDesconto;
                                    valorPickup -= valorPickupDesconto;

                                    custoPequeno -= servicoSelecionado.getCustoCarroPequeno();
                                    custoIntermediario -= servicoSelecionado.getCustoCarroIntermediario();
                                    custoGrande -= servicoSelecionado.getCustoCarroGrande();
                                    custoMoto -= servicoSelecionado.getCustoMoto();
                                    custoPickup -= servicoSelecionado.getCustoPickup();
                                }

                                servicoEmPromocao = false;

                                valorPequenoDesconto = 0.0;
                                valorIntermediarioDesconto = 0.0;
                                valorGrandeDesconto = 0.0;
                                valorMotoDesconto = 0.0;
                                valorPickupDesconto = 0.0;

                            } else if (numeroAcessosPromocao < PromotionConfig.minAccesses &&
                                    servicoSelecionado.getNome().equals(PromotionConfig.PROMOTION_REWARD)) {

                                // The reward was added without meeting the minimum, so no discount
                                // was applied. Its full prices and costs come off like any other
                                // service's.
                                valorPequeno -= servicoSelecionado.getValorCarroPequeno();
                                valorIntermediario -= servicoSelecionado.getValorCarroIntermediario();
                                valorGrande -= servicoSelecionado.getValorCarroGrande();
                                valorMoto -= servicoSelecionado.getValorMoto();
                                valorPickup -= servicoSelecionado.getValorPickup();

                                custoPequeno -= servicoSelecionado.getCustoCarroPequeno();
                                custoIntermediario -= servicoSelecionado.getCustoCarroIntermediario();
                                custoGrande -= servicoSelecionado.getCustoCarroGrande();
                                custoMoto -= servicoSelecionado.getCustoMoto();
                                custoPickup -= servicoSelecionado.getCustoPickup();

                                servicoEmPromocao = false;

                                valorPequenoDesconto = 0.0;
                                valorIntermediarioDesconto = 0.0;
                                valorGrandeDesconto = 0.0;
                                valorMotoDesconto = 0.0;
                                valorPickupDesconto = 0.0;

                            } else if (numeroAcessosPromocao < PromotionConfig.minAccesses &&
                                    !servicoSelecionado.getNome().equals(PromotionConfig.PROMOTION_REWARD)) {

                                // An ordinary service is removed at full price. The discounts are
                                // left alone, so a reward that is still selected stays free.
                                valorPequeno -= servicoSelecionado.getValorCarroPequeno();
                                valorIntermediario -= servicoSelecionado.getValorCarroIntermediario();
                                valorGrande -= servicoSelecionado.getValorCarroGrande();
                                valorMoto -= servicoSelecionado.getValorMoto();
                                valorPickup -= servicoSelecionado.getValorPickup();

                                custoPequeno -= servicoSelecionado.getCustoCarroPequeno();
                                custoIntermediario -= servicoSelecionado.getCustoCarroIntermediario();
                                custoGrande -= servicoSelecionado.getCustoCarroGrande();
                                custoMoto -= servicoSelecionado.getCustoMoto();
                                custoPickup -= servicoSelecionado.getCustoPickup();

                            } else if (numeroAcessosPromocao >= PromotionConfig.minAccesses &&
                                    !servicoSelecionado.getNome().equals(PromotionConfig.PROMOTION_REWARD)) {

                                // Same subtraction as the previous branch. The discounts remain in
                                // force for the reward that is still selected.
                                valorPequeno -= servicoSelecionado.getValorCarroPequeno();
                                valorIntermediario -= servicoSelecionado.getValorCarroIntermediario();
                                valorGrande -= servicoSelecionado.getValorCarroGrande();
                                valorMoto -= servicoSelecionado.getValorMoto();
                                valorPickup -= servicoSelecionado.getValorPickup();

                                custoPequeno -= servicoSelecionado.getCustoCarroPequeno();
                                custoIntermediario -= servicoSelecionado.getCustoCarroIntermediario();
                                custoGrande -= servicoSelecionado.getCustoCarroGrande();
                                custoMoto -= servicoSelecionado.getCustoMoto();
                                custoPickup -= servicoSelecionado.getCustoPickup();
                            }
                        } else {

                            // With the promotion inactive, the service's full prices and costs are
                            // subtracted.
                            valorPequeno -= servicoSelecionado.getValorCarroPequeno();
                            valorIntermediario -= servicoSelecionado.getValorCarroIntermediario();
                            valorGrande -= servicoSelecionado.getValorCarroGrande();
                            valorMoto -= servicoSelecionado.getValorMoto();
                            valorPickup -= servicoSelecionado.getValorPickup();

                            custoPequeno -= servicoSelecionado.getCustoCarroPequeno();
                            custoIntermediario -= servicoSelecionado.getCustoCarroIntermediario();
                            custoGrande -= servicoSelecionado.getCustoCarroGrande();
                            custoMoto -= servicoSelecionado.getCustoMoto();
                            custoPickup -= servicoSelecionado.getCustoPickup();
                        }
                    }

                    if (servicoSelecionado.isValorVariavel()) {

                        // The entered value is stored in the text right after the name, as "<<value>>"
                        String textoTotal = servicosSelecionadosT;

                        // Finds the name followed by "<<" and takes everything after the name. For
                        // example, "A, X<<120.0>>, B" gives "<<120.0>>, B", which after the
                        // replace at 463 becomes "120.0>>, B", so sV is "120.0".
                        int indexInicioVvs = textoTotal.indexOf(servicoSelecionado.getNome() + "<<");
                        String stringVvs = textoTotal.substring(indexInicioVvs + servicoSelecionado.getNome().length());

                        // Pattern.quote makes the name match literally even if it contains regex
                        // characters. This removes the name and its suffix and leaves a stray
                        // separator, which is tidied at 502.
                        servicosSelecionadosT = servicosSelecionadosT.replaceFirst(Pattern.quote(servicoSelecionado.getNome()) + "<<[0-9]+[.][0-9]+>>", "");
                        stringVvs = stringVvs.replace("<<", "");
                        String sV = stringVvs.substring(0, stringVvs.indexOf(">>"));

                        // The text must have the digits-dot-digits form that the suffix pattern
                        // accepts.
                        double vv = Double.parseDouble(sV);

                        // The entered value is written as the price for every size, so the same
                        // amount comes off each total. Costs come off using the service's stored
                        // cost fields.
                        servicoSelecionado.setValorCarroPequeno(vv);
                        servicoSelecionado.setValorCarroIntermediario(vv);
                        servicoSelecionado.setValorCarroGrande(vv);
                        servicoSelecionado.setValorPickup(vv);
                        servicoSelecionado.setValorMoto(vv);

                        valorPequeno -= servicoSelecionado.getValorCarroPequeno();
                        valorIntermediario -= servicoSelecionado.getValorCarroIntermediario();
                        valorGrande -= servicoSelecionado.getValorCarroGrande();
                        valorMoto -= servicoSelecionado.getValorMoto();
                        valorPickup -= servicoSelecionado.getValorPickup();

                        custoPequeno -= servicoSelecionado.getCustoCarroPequeno();
                        custoIntermediario -= servicoSelecionado.getCustoCarroIntermediario();
                        custoGrande -= servicoSelecionado.getCustoCarroGrande();
                        custoMoto -= servicoSelecionado.getCustoMoto();
                        custoPickup -= servicoSelecionado.getCustoPickup();
                    } else {

                        String nS = servicoSelecionado.getNome();

                        // Rebuilt without stripping suffixes so entries compare exactly with the
                        // plain name. containsService already matched against this same list, so
                        // the loop stops on an existing index.
                        fillServiceNames(false);

                        int i = 0;
                        while (i < listaNomesServicos.size()) {
                            if (listaNomesServicos.get(i).equals(nS)) break;
                            i++;
                        }
                        listaNomesServicos.remove(i);

                        // List.toString yields "[A, B]", and removing the brackets gives back the
                        // "A, B" format.
                        servicosSelecionadosT = listaNomesServicos.toString().replace("[", "");
                        servicosSelecionadosT = servicosSelecionadosT.replace("]", "");
                    }

                    // Tidies the separators after a removal. "A, , B" becomes "A, B", a leading ",
                    // " is dropped, and a trailing ", " is cut off.
                    servicosSelecionadosT = servicosSelecionadosT.replaceFirst(", , ", ", ");
                    if (servicosSelecionadosT.startsWith(", "))
                        servicosSelecionadosT = servicosSelecionadosT.replaceFirst(", ", "");
                    if (servicosSelecionadosT.endsWith(", "))
                        servicosSelecionadosT = servicosSelecionadosT.substring(0, servicosSelecionadosT.length() - 2);

                    servicosSelecionadosTV.setText(servicosSelecionadosT);
                    servicosSelecionadosTV.setTextSize(AppUtils.getTextScale(servicosSelecionadosT));

                    if (tamanho.equals("Pequeno")) {
                        valorTotalTV.setText(String.format(br, "%.2f", valorPequeno - valorPequenoDesconto));
                    } else if (tamanho.equals("Intermediario")) {
                        valorTotalTV.setText(String.format(br, "%.2f", valorIntermediario - valorIntermediarioDesconto));
                    } else if (tamanho.equals("Grande")) {
                        valorTotalTV.setText(String.format(br, "%.2f", valorGrande - valorGrandeDesconto));
                    } else if (tamanho.equals("Moto")) {
                        valorTotalTV.setText(String.format(br, "%.2f", valorMoto - valorMotoDesconto));
                    } else if (tamanho.equals("Pickup")) {
                        valorTotalTV.setText(String.format(br, "%.2f", valorPickup - valorPickupDesconto));
                    }

                    // Resets the prices that were temporarily set from the entered value, so this
                    // Service object keeps no leftover amount for a later selection.
                    if (servicoSelecionado.isValorVariavel()) {
                        servicoSelecionado.setValorCarroPequeno(0.0);
                        servicoSelecionado.setValorCarroIntermediario(0.0);
                        servicoSelecionado.setValorCarroGrande(0.0);
                        servicoSelecionado.setValorMoto(0.0);
                        servicoSelecionado.setValorPickup(0.0);
                    }

                } else {
                    Toast.makeText(SelecionarServicosActivity.this, "Servi" + (char) 231 + "o n" + (char) 227 + "o selecionado", Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });

        buscaServicoET.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void afterTextChanged(Editable s) {

                // Detaches the shared listener before a new query is built, so one text change
                // does not leave it attached twice.
                if (servicosListener != null) servicosQuery.removeEventListener(servicosListener);

                // A non-empty search orders by nome and filters in onDataChange. An empty search
                // orders by posicao. buscaT is assigned before the listener is attached because
                // onDataChange reads it.
                if (!InstallationsComponentHolder.isEmpty2(buscaServicoET)) {
                    servicosQuery = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("servicosOficina");
                    buscaT = buscaServicoET.getText().toString();
                    servicosQuery.orderByChild("nome").addValueEventListener(servicosListener);
                } else {
                    buscaT = "";
                    servicosQuery = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("servicosOficina");
                    servicosQuery.orderByChild("posicao").addValueEventListener(servicosListener);
                }
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_selecionar_servicos, menu);

        // The item at index 1 is made visible for administrators. For anyone else it keeps the
        // visibility set in the menu resource, and the menu must have at least two items.
        if (AppState.tipoUsuario.equals("administrador")) {
            menu.getItem(1).setVisible(true);
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.item_ajuda: {

                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Seleção de serviços");
                alertBuilder.setMessage(
                        "Para adicionar um serviço, na listagem, dê um clique simples sobre ele.\n\n" +
                                "Para remover um serviço, na listagem, dê um clique longo sobre ele.");

                alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                alertBuilder.setPositiveButton("Ok", new NoOpDialogListener());

                alertBuilder.setCancelable(true);

                alertBuilder.show();

                return true;
            }
            case R.id.item_novo_servico:
                // Opens service registration with voltarParaTelaCadastro set. When the user comes
                // back, onStart attaches the listener again and the list reloads.
                Intent intent = new Intent(this, CadastrarServicoActivity.class);
                intent.putExtra("voltarParaTelaCadastro", true);
                startActivity(intent);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // Splits the comma-separated selected services into names, optionally without the "<<value>>" suffix
    public final void fillServiceNames(boolean valorVariavel) {

        // A new list is built on every call. A null or empty selection leaves it empty.
        listaNomesServicos = new ArrayList<>();
        String string = servicosSelecionadosT;
        while (string != null && !string.isEmpty()) {

            String namea;

            if (string.contains(",")) {

                // Takes the text before the first comma. For example, "A, B<<1.0>>" yields "A" and
                // leaves ", B<<1.0>>". That remainder loses its ", " and yields "B<<1.0>>", or "B"
                // when valorVariavel strips the suffix.
                namea = string.substring(0, string.indexOf(","));

                if (valorVariavel) {
                    listaNomesServicos.add(namea.replaceFirst("<<[0-9]+[.][0-9]+>>", ""));
                } else {
                    listaNomesServicos.add(namea);
                }

                // Only the leading entry is dropped. Later entries are kept exactly as they are.
                string = string.substring(namea.length());

                // Only the first ", " is removed, which is the separator right after the entry
                // just taken.
                if (string.startsWith(","))  string = string.replaceFirst(", ", "");
            } else {
                if (valorVariavel) {
                    listaNomesServicos.add(string.replaceFirst("<<[0-9]+[.][0-9]+>>", ""));
                } else {
                    listaNomesServicos.add(string);
                }
                string = "";
            }
        }
    }

    /**
     * Exact, case-sensitive comparison against the list from the most recent fillServiceNames
     * call. That call must happen first, or the list is null or out of date.
     */
    public static boolean containsService(SelecionarServicosActivity activity, String name) {
        for (String n : activity.listaNomesServicos) {
            if (name.equals(n)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Always orders by posicao, but buscaT is not reset, so an earlier search filter still
        // applies to the reloaded list.
        servicosQuery.orderByChild("posicao").addValueEventListener(servicosListener);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Detaching while stopped means no snapshots reach the adapter while the screen is hidden.
        servicosQuery.removeEventListener(servicosListener);
    }
}
