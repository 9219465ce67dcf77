/*
 * Keeps one ValueEventListener, despesasListener, attached to a single day's node at a time.
 * carregarSaidas moves it to the node for the date shown in campoData. Each delivery rebuilds the
 * despesas list behind the spinner, recomputes the total and re-reads the selection. salvar writes
 * a new expense and its cash entry as two separate writes, and the attached listener then shows
 * the new row, since the expense is filed under the day on screen. remover only asks for
 * confirmation and hands the chosen expense to RecordDeleteListener, and onDestroy detaches the
 * listener from whichever day is loaded.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.config.AppUtils;
import app.config.DatabasePaths;
import app.format.DateUtils;
import app.listeners.ExpenseDateSetListener;
import app.listeners.ExpenseItemSelectedListener;
import app.model.CashRecord;
import app.model.Expense;
import app.payment.ui.MaintenanceHolder;
import app.payment.ui.RecordDeleteListener;
import app.settings.AppSettings;
import data.DatabaseAccess;

/**
 * The expenses of one day (node "despesas/<dd-MM-yyyy>/<id>", the expense's data being that day), each with its cash entry
 * (caixa/<ano>/<mes>/<id>). The date field holds dd/MM/yyyy; picking another date reloads the
 * list, and the expense chosen in the list can be removed.
 */
public class DespesasActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public EditText campoData, campoDescricao, campoValor;
    public Button salvarButton, removerButton;
    public Spinner despesasSpinner;
    public TextView totalText;

    public ArrayList<Expense> despesas = new ArrayList<>();
    public ArrayAdapter<Expense> adapter;
    /** The expense chosen in the list, the one the remove button acts on. */
    public Expense itemSelecionado;

    public Locale locale = new Locale("pt", "BR");
    public DatabaseReference despesasRef;
    /**
     * The day node the listener is attached to now; null only before the first carregarSaidas.
     */
    public DatabaseReference despesasDiaRef;
    public ValueEventListener despesasListener;

    /** Reads the expenses of the day in campoData, dropping the previous day's listener. */
    public static void carregarSaidas(DespesasActivity activity) {
        // The listener must leave the old day before joining the new one. Otherwise the same
        // instance would receive both days, and each delivery would replace the list with
        // whichever day answered last.
        if (activity.despesasDiaRef != null) {
            activity.despesasDiaRef.removeEventListener(activity.despesasListener);
        }
        // Cleared so the remove button can't act on the previous day's expense before the new
        // day's data arrives.
        activity.itemSelecionado = null;
        // A "/" passed to child() would open nested nodes for day, month and year, so "dd/MM/yyyy"
        // becomes the single node name "dd-MM-yyyy".
        activity.despesasDiaRef = activity.despesasRef.child(activity.campoData.getText().toString().replaceAll("/", "-"));
        activity.despesasDiaRef.addValueEventListener(activity.despesasListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_despesas);

        toolbar = findViewById(R.id.toolbar_despesas);
        campoData = findViewById(R.id.et_data_despesa);
        campoDescricao = findViewById(R.id.et_descricao_despesa);
        campoValor = findViewById(R.id.et_valor_despesa);
        salvarButton = findViewById(R.id.bt_salvar_despesa);
        removerButton = findViewById(R.id.bt_remover_despesa);
        despesasSpinner = findViewById(R.id.sp_despesas);
        totalText = findViewById(R.id.tv_total_despesas);

        toolbar.setTitle("Despesas");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        despesasRef = new DatabaseAccess().databaseReference;

        // The screen opens on today's date; the field is not focusable, so it changes only through
        // the date picker.
        campoData.setText(DateUtils.format("dd/MM/yyyy", new Date()));
        campoData.setFocusable(false);
        campoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date currently in the field.
                Calendar hoje = Calendar.getInstance();
                new DatePickerDialog(DespesasActivity.this, new ExpenseDateSetListener(DespesasActivity.this),
                        hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), hoje.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Each row shows the description and the value instead of the model's toString
        adapter = new ArrayAdapter<Expense>(this, android.R.layout.simple_spinner_item, despesas) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(linha(getItem(position)));
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setText(linha(getItem(position)));
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        despesasSpinner.setAdapter(adapter);
        despesasSpinner.setOnItemSelectedListener(new ExpenseItemSelectedListener(this));

        despesasListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The list is rebuilt from scratch on each delivery; a day with no expenses leaves
                // it empty and the total at 0,00.
                despesas.clear();
                double total = 0.0;
                for (DataSnapshot filho : snapshot.getChildren()) {
                    Expense despesa = filho.getValue(Expense.class);
                    despesas.add(despesa);
                    // Values add up as doubles. With 12.5 and 7.25 the total reads "Total: R$
                    // 19,75", because the pt-BR locale formats with a decimal comma.
                    total += despesa.getValor();
                }
                adapter.notifyDataSetChanged();
                // The list may have changed under the spinner's position; a position past the end
                // is moved by the spinner, which then reports the new selection
                int posicao = despesasSpinner.getSelectedItemPosition();
                itemSelecionado = (posicao >= 0 && posicao < despesas.size()) ? despesas.get(posicao) : null;
                totalText.setText("Total: R$ " + String.format(locale, "%.2f", total));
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

        removerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remover();
            }
        });

        carregarSaidas(this);
    }

    public String linha(Expense despesa) {
        // Example: "Aluguel" with 1500.0 gives "Aluguel - R$ 1500,00"; %.2f adds no thousands
        // separator.
        return despesa.getDescricao() + " - R$ " + String.format(locale, "%.2f", despesa.getValor());
    }

    public void salvar() {
        String descricao = campoDescricao.getText().toString().trim();
        // Commas become points, so "12,50" is 12.5. The date always comes from campoData, so the
        // expense is filed under the day being shown.
        String valor = campoValor.getText().toString().trim().replace(",", ".");
        if (descricao.isEmpty() || valor.isEmpty()) {
            Toast.makeText(this, "Informe a descrição e o valor da despesa", Toast.LENGTH_LONG).show();
            return;
        }
        Expense despesa = new Expense();
        try {
            despesa.setValor(Double.parseDouble(valor));
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Valor inválido", Toast.LENGTH_LONG).show();
            return;
        }
        // The id is the current time as yyMMddHHmmss, a 12-digit number that fits a long. Two
        // saves within the same second get the same id and path, and the second write replaces the
        // first.
        despesa.setId(Long.parseLong(DateUtils.format("yyMMddHHmmss", new Date())));
        despesa.setDescricao(descricao);
        despesa.setData(campoData.getText().toString().replaceAll("/", "-"));

        // The expense and its cash entry are two independent writes with no completion check, so
        // the toast below appears before either is confirmed.
        despesasRef.child(despesa.getData()).child("" + despesa.getId()).setValue(despesa);
        CashRecord caixa = new CashRecord(despesa);
        // The cash entry is built from the expense just saved and supplies the year, month and id
        // of its path.
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("caixa")
                .child(caixa.getAno()).child(caixa.getMes()).child(caixa.getId()).setValue(caixa);

        Toast.makeText(this, "Despesa registrada", Toast.LENGTH_SHORT).show();
        campoDescricao.setText("");
        campoValor.setText("");
    }

    public void remover() {
        // Null right after a day switch, or when the day has no expenses.
        if (itemSelecionado == null) {
            Toast.makeText(this, "Selecione a despesa", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Excluir despesa");
        builder.setMessage("Deseja excluir " + linha(itemSelecionado) + "?");
        // The expense is bound into the delete listener when the dialog is built, so the one named
        // in the message is the one handed over even if the selection changes behind the dialog.
        builder.setPositiveButton("Sim", new RecordDeleteListener(new MaintenanceHolder(new DatabaseAccess(), itemSelecionado)));
        builder.setNegativeButton("Não", null);
        builder.show();
    }

    @Override
    public void onDestroy() {
        // Null only if onCreate ended before carregarSaidas ran.
        if (despesasDiaRef != null) {
            despesasDiaRef.removeEventListener(despesasListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
