/*
 * Shows a month's cash totals for the current establishment: receipts, expenses and their
 * difference, read live from the Realtime Database path <establishmentId>/caixa/<yyyy>/<MM>. The
 * screen opens on the current year and month. The two spinners only update the ano and mes
 * strings, and the consult button moves the single ValueEventListener to the path they name. The
 * listener is attached in onStart and detached in onStop. On every data change it recomputes the
 * totals from the month's child records and formats them in Brazilian Portuguese style.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.config.DatabasePaths;
import app.format.DateUtils;
import app.model.CashRecord;
import app.settings.AppSettings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CaixaActivity extends AppCompatActivity {

    public Date dataAtual;
    public Toolbar toolbar;
    public TextView tvReceita, tvDespesa, tvTotalMes;
    public Spinner spinnerAnos, spinnerMeses;
    public ImageButton botaoConsultar;
    /**
     * Both strings come from the same Date, taken when the activity object is built; mes is two
     * digits, e.g. "07", matching the path keys and the spinner mapping below.
     */
    public String ano = DateUtils.formatar("yyyy", dataAtual = new Date());
    public String mes = DateUtils.formatar("MM", dataAtual);
    /**
     * Built at construction from the establishment id held in DatabasePaths at that moment;
     * onStart attaches to this path until the first consult replaces it.
     */
    public DatabaseReference referenciaCaixa = AppSettings.getDatabase()
            .child(DatabasePaths.establishmentId)
            .child("caixa")
            .child(ano)
            .child(mes);
    /**
     * Recomputed from zero on each data change, never accumulated across changes.
     */
    public double saldo, totalReceita, totalDespesa;
    public ArrayList<CashRecord> listaLancamentos;
    public ArrayList<String> listaMeses, listaAnos;
    /**
     * pt-BR formatting uses a comma as decimal separator, so with %.2f the value 1234.5 shows as
     * "1234,50".
     */
    public Locale localeBr = new Locale("pt", "BR");
    public ValueEventListener listener;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixa);

        // Configurar toolbar
        toolbar = findViewById(R.id.toolbar_caixa);
        tvReceita = findViewById(R.id.tv_valor_receita);
        tvDespesa = findViewById(R.id.tv_valor_despesa);
        tvTotalMes = findViewById(R.id.tv_total_caixa_mes);
        spinnerAnos = findViewById(R.id.sp_anos_caixa);
        spinnerMeses = findViewById(R.id.sp_meses_caixa);
        botaoConsultar = findViewById(R.id.bt_consultar_caixa);

        toolbar.setTitle("Caixa por mês");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        listaAnos = new ArrayList<>();
        listaMeses = new ArrayList<>();

        ArrayAdapter<String> adapterAnos = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, listaAnos);
        adapterAnos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adapterMeses = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, listaMeses);
        adapterMeses.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        listaMeses.add("Janeiro");
        listaMeses.add("Fevereiro");
        listaMeses.add("Março");
        listaMeses.add("Abril");
        listaMeses.add("Maio");
        listaMeses.add("Junho");
        listaMeses.add("Julho");
        listaMeses.add("Agosto");
        listaMeses.add("Setembro");
        listaMeses.add("Outubro");
        listaMeses.add("Novembro");
        listaMeses.add("Dezembro");

        // Year choices run from 2024 to 2050; a year's index is the year minus 2024, which the
        // switch below relies on.
        listaAnos.add("2024");
        listaAnos.add("2025");
        listaAnos.add("2026");
        listaAnos.add("2027");
        listaAnos.add("2028");
        listaAnos.add("2029");
        listaAnos.add("2030");
        listaAnos.add("2031");
        listaAnos.add("2032");
        listaAnos.add("2033");
        listaAnos.add("2034");
        listaAnos.add("2035");
        listaAnos.add("2036");
        listaAnos.add("2037");
        listaAnos.add("2038");
        listaAnos.add("2039");
        listaAnos.add("2040");
        listaAnos.add("2041");
        listaAnos.add("2042");
        listaAnos.add("2043");
        listaAnos.add("2044");
        listaAnos.add("2045");
        listaAnos.add("2046");
        listaAnos.add("2047");
        listaAnos.add("2048");
        listaAnos.add("2049");
        listaAnos.add("2050");

        spinnerAnos.setAdapter(adapterAnos);
        spinnerMeses.setAdapter(adapterMeses);

        //Exibir mês atual na inicialização da tela
        spinnerMeses.setSelection(Integer.parseInt(mes) - 1);

        // A current year outside 2024–2050 falls back to index 0, leaving the spinner on 2024
        // while ano still names the real year until the spinner reports a selection.
        switch (ano) {
            case "2024":
                spinnerAnos.setSelection(0);
                break;
            case "2025":
                spinnerAnos.setSelection(1);
                break;
            case "2026":
                spinnerAnos.setSelection(2);
                break;
            case "2027":
                spinnerAnos.setSelection(3);
                break;
            case "2028":
                spinnerAnos.setSelection(4);
                break;
            case "2029":
                spinnerAnos.setSelection(5);
                break;
            case "2030":
                spinnerAnos.setSelection(6);
                break;
            case "2031":
                spinnerAnos.setSelection(7);
                break;
            case "2032":
                spinnerAnos.setSelection(8);
                break;
            case "2033":
                spinnerAnos.setSelection(9);
                break;
            case "2034":
                spinnerAnos.setSelection(10);
                break;
            case "2035":
                spinnerAnos.setSelection(11);
                break;
            case "2036":
                spinnerAnos.setSelection(12);
                break;
            case "2037":
                spinnerAnos.setSelection(13);
                break;
            case "2038":
                spinnerAnos.setSelection(14);
                break;
            case "2039":
                spinnerAnos.setSelection(15);
                break;
            case "2040":
                spinnerAnos.setSelection(16);
                break;
            case "2041":
                spinnerAnos.setSelection(17);
                break;
            case "2042":
                spinnerAnos.setSelection(18);
                break;
            case "2043":
                spinnerAnos.setSelection(19);
                break;
            case "2044":
                spinnerAnos.setSelection(20);
                break;
            case "2045":
                spinnerAnos.setSelection(21);
                break;
            case "2046":
                spinnerAnos.setSelection(22);
                break;
            case "2047":
                spinnerAnos.setSelection(23);
                break;
            case "2048":
                spinnerAnos.setSelection(24);
                break;
            case "2049":
                spinnerAnos.setSelection(25);
                break;
            case "2050":
                spinnerAnos.setSelection(26);
                break;
            default:
                spinnerAnos.setSelection(0);
                break;
        }

        listaLancamentos = new ArrayList<>();

        botaoConsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is detached from the old path first, so at most one path feeds the
                // totals; in the refused case nothing is reattached and the labels keep their last
                // values.
                referenciaCaixa.removeEventListener(listener);
                // Months before June 2024 are refused, e.g. 2024/05; 2024/06 onwards and any later
                // year go through.
                if (ano.equals("2024") && (mes.equals("05") || mes.equals("04") || mes.equals("03")
                        || mes.equals("02") || mes.equals("01"))) {
                    Toast.makeText(CaixaActivity.this, "Recurso disponível a partir de junho de 2024",
                            Toast.LENGTH_LONG).show();
                } else {

                    // Rebuilt from the spinner-chosen ano and mes; onStop and the next consult
                    // detach from this new reference.
                    referenciaCaixa = AppSettings.getDatabase()
                            .child(DatabasePaths.establishmentId)
                            .child("caixa")
                            .child(ano)
                            .child(mes);
                    referenciaCaixa.addValueEventListener(listener);
                }

            }
        });

        spinnerAnos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Selecting a year only stores it; nothing is queried until the consult button is
                // pressed.
                ano = spinnerAnos.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerMeses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Maps the Portuguese month name back to the two-digit key used in the database
                // path; a name not matching listaMeses exactly leaves mes at its previous value.
                String nomeMes = spinnerMeses.getSelectedItem().toString();
                if (nomeMes.equals("Janeiro")) {
                    mes = "01";
                } else if (nomeMes.equals("Fevereiro")) {
                    mes = "02";
                } else if (nomeMes.equals("Março")) {
                    mes = "03";
                } else if (nomeMes.equals("Abril")) {
                    mes = "04";
                } else if (nomeMes.equals("Maio")) {
                    mes = "05";
                } else if (nomeMes.equals("Junho")) {
                    mes = "06";
                } else if (nomeMes.equals("Julho")) {
                    mes = "07";
                } else if (nomeMes.equals("Agosto")) {
                    mes = "08";
                } else if (nomeMes.equals("Setembro")) {
                    mes = "09";
                } else if (nomeMes.equals("Outubro")) {
                    mes = "10";
                } else if (nomeMes.equals("Novembro")) {
                    mes = "11";
                } else if (nomeMes.equals("Dezembro")) {
                    mes = "12";
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Assigned at the end of onCreate, so it exists before onStart first attaches it.
        listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // All totals restart at zero because the whole month node is delivered again on
                // every change.
                listaLancamentos.clear();
                totalReceita = 0;
                totalDespesa = 0;
                saldo = 0;

                for (DataSnapshot snap : snapshot.getChildren()) {

                    // Each child is deserialized into CashRecord; cancelled records are excluded,
                    // and of the rest only those whose id has length 12, 14 or 16 are counted.
                    CashRecord lancamento = snap.getValue(CashRecord.class);

                    // Lançamentos cancelados não entram no caixa
                    if (!lancamento.isCancelado()) {
                        //Validar tamanho do id
                        if (lancamento.getId().length() == 12 || lancamento.getId().length() == 14
                                || lancamento.getId().length() == 16) {

                            if (lancamento.getTipo().equals("Receita")) {


                            }

                            // Every counted record adds both its income and its expense value,
                            // whatever its tipo.
                            totalReceita = totalReceita + lancamento.getValorRenda();
                            totalDespesa = totalDespesa + lancamento.getValorDespesa();
                        }
                    } else {
                        lancamento.getValorRenda();
                    }
                }

                // Example: receipts of 1500.00 and expenses of 1800.50 give -300.50, shown as
                // "-300,50" in red; a balance of zero or more is shown in green.
                saldo = totalReceita - totalDespesa;
                tvReceita.setText(String.format(localeBr, "%.2f", totalReceita));
                tvDespesa.setText(String.format(localeBr, "%.2f", totalDespesa));

                tvTotalMes.setText(String.format(localeBr, "%.2f", saldo));
                if (saldo < 0.0) {
                    tvTotalMes.setTextColor(getResources().getColor(R.color.vermelhoAlvorada));
                    tvTotalMes.setText(String.format(localeBr, "%.2f", saldo));
                } else {
                    tvTotalMes.setTextColor(getResources().getColor(R.color.verdeCaixa));
                }

            }

            @Override
            public void onCancelled(DatabaseError erro) {

            }
        };
    }

    @Override
    public final void onStart() {
        // Attaching here pairs with the removal in onStop, so updates arrive only while the screen
        // is visible.
        super.onStart();
        // Iniciar listener
        referenciaCaixa.addValueEventListener(listener);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Remover listener
        referenciaCaixa.removeEventListener(listener);
    }
}
