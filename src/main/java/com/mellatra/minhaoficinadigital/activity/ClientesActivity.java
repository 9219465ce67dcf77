/*
 * Lists a workshop's client records (CarRecord children of the establishment's "carros" node). The
 * user can pick a record to edit, open a blank registration, filter by name or plate, and export
 * the list as a spreadsheet. One ValueEventListener refills two lists on every data change:
 * listaClient keeps the records read from the database, and listaClientes is what the adapter
 * shows. Name search filters locally from listaClient into listaClientes, while plate search
 * re-queries the database with a prefix range. The listener is attached in onStart and removed in
 * onStop, and each search reset re-attaches it to the query ordered by nomeCliente.
 */
package com.mellatra.minhaoficinadigital.activity;

import adapter.ClientesAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import app.config.AppState;
import app.config.DatabasePaths;
import app.config.AppUtils;
import app.config.ReportExporter;

import data.FirebaseHelper;

import app.carro.dto.CarroDTO;

import app.format.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.model.CarRecord;

import app.settings.AppSettings;

public class ClientesActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ListView lvListaClientes;
    public EditText etCPF, etPlacaCliente;
    public Button btSalvarCliente, btNovoServico;
    public CheckBox cbPesquisarNome, cbPesquisarPlaca;
    public ClientesAdapter adapterListaClientes;
    /**
     * List bound to the adapter; filters rewrite it in place, so the same instance must stay in
     * use and each rewrite is followed by notifyDataSetChanged.
     */
    public ArrayList<CarRecord> listaClientes;
    /**
     * Full copy of the last snapshot's records; the name filter reads from it, so narrowing the
     * text needs no new database query.
     */
    public ArrayList<CarRecord> listaClient;
    /**
     * Record picked in the list; it is set in the same click that changes the save button to
     * "Atualizar", and cleared by limparCampos.
     */
    public CarRecord clienteSelecionado;
    public FirebaseHelper configs;
    /**
     * Built in onCreate from DatabasePaths.establishmentId, after that root is loaded if it was
     * missing.
     */
    public DatabaseReference firebaseRef;
    /**
     * One listener instance is passed to every add and remove call in this class, so whichever
     * query it is attached to feeds both lists.
     */
    public ValueEventListener valueEventListenerCarro;

    /**
     * Puts the form back into its "new client" state, including the exact button label the save
     * click compares against. The fields are emptied before the boxes are unticked, so a
     * still-ticked box's TextWatcher reacts to the cleared text. Ticking or unticking with
     * setChecked does not fire the boxes' click listeners.
     */
    public static void limparCampos(ClientesActivity clientesActivity) {
        clientesActivity.etPlacaCliente.setText("");
        clientesActivity.etCPF.setText("");  // nome do cliente
        clientesActivity.btSalvarCliente.setText("Novo cliente");
        clientesActivity.clienteSelecionado = null;
        clientesActivity.cbPesquisarNome.setChecked(false);
        clientesActivity.cbPesquisarPlaca.setChecked(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_clientes);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar_clientes);
        this.lvListaClientes = (ListView) this.findViewById(R.id.lv_lista_clientes);
        this.etCPF = (EditText) this.findViewById(R.id.et_cpf_cnpj);
        this.etPlacaCliente = (EditText) this.findViewById(R.id.et_placa_cliente);
        this.btSalvarCliente = (Button) this.findViewById(R.id.bt_salvar_cliente);
        this.btNovoServico = (Button) this.findViewById(R.id.bt_limpar);
        this.cbPesquisarNome = (CheckBox) this.findViewById(R.id.cb_pesquisar_nome);
        this.cbPesquisarPlaca = (CheckBox) this.findViewById(R.id.cb_pesquisar_placa);
        this.toolbar.setTitle("Clientes");
        this.toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        this.setSupportActionBar(this.toolbar);
        if (DatabasePaths.establishmentId == null || DatabasePaths.establishmentId.isEmpty()) {
            AppUtils.loadEstablishmentId(this.getApplicationContext());
        }
        this.firebaseRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("carros");
        // Both lists exist before the adapter wraps listaClientes, and the listener is attached
        // only in onStart, so onDataChange always finds the adapter set.
        this.listaClientes = new ArrayList();
        this.listaClient = new ArrayList();
        this.configs = new FirebaseHelper();
        this.valueEventListenerCarro = new ValueEventListener() {
            @Override
            public final void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes each snapshot replace the lists rather than append; with
                // the plate prefix query attached, the snapshot holds only matching children, so
                // listaClient shrinks to them as well.
                ClientesActivity.this.listaClientes.clear();
                ClientesActivity.this.listaClient.clear();
                Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();

                while (iterator.hasNext()) {
                    DataSnapshot dados = iterator.next();
                    CarRecord carro = dados.getValue(CarRecord.class);
                    if (carro.getPlaca() == null) {
                        // Registros sem placa são apagados do banco
                        String chave = dados.getKey();
                        ClientesActivity.this.configs.reference.child("carros").child(chave).setValue(null);
                    } else {
                        ClientesActivity.this.listaClientes.add(carro);
                        ClientesActivity.this.listaClient.add(carro);
                    }
                }

                // Only listaClientes is bound to the adapter, so this single notification covers
                // both lists.
                ClientesActivity.this.adapterListaClientes.notifyDataSetChanged();
            }

            @Override
            public final void onCancelled(DatabaseError databaseError) {
            }
        };
        ClientesAdapter adapter = new ClientesAdapter(this, this.listaClientes, this);
        this.adapterListaClientes = adapter;
        this.lvListaClientes.setAdapter(adapter);
        this.lvListaClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClientesActivity.this.clienteSelecionado = (CarRecord) ClientesActivity.this.lvListaClientes.getItemAtPosition(position);
                // With the name box ticked, filling etCPF here also runs the name filter with the
                // full name before the block below unticks the box.
                ClientesActivity.this.etCPF.setText(clienteSelecionado.getNomeCliente());
                ClientesActivity.this.etPlacaCliente.setText(clienteSelecionado.getPlaca());
                // This label is what sends the next save click down the edit path instead of the
                // blank registration.
                ClientesActivity.this.btSalvarCliente.setText("Atualizar");
                // Picking a record while a search is on ends the search by restoring the full list
                // ordered by nomeCliente. The boxes are unticked with setChecked, which does not
                // trigger their own click handlers, so only this block reloads the list.
                if (ClientesActivity.this.cbPesquisarNome.isChecked() || ClientesActivity.this.cbPesquisarPlaca.isChecked()) {
                    ClientesActivity.this.firebaseRef.removeEventListener(ClientesActivity.this.valueEventListenerCarro);
                    ClientesActivity.this.firebaseRef.orderByChild("nomeCliente").addValueEventListener(ClientesActivity.this.valueEventListenerCarro);
                    ClientesActivity.this.cbPesquisarNome.setChecked(false);
                    ClientesActivity.this.cbPesquisarPlaca.setChecked(false);
                }

            }
        });
        this.btSalvarCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The button text chooses the mode. "Novo cliente" opens an empty registration;
                // any other label sends the selected record as the "carroEmEdicao" extra.
                if (ClientesActivity.this.btSalvarCliente.getText().equals("Novo cliente")) {
                    ClientesActivity.this.startActivity(new Intent(ClientesActivity.this, CadastrarClienteActivity.class));
                } else {
                    Intent intent = new Intent(ClientesActivity.this, CadastrarClienteActivity.class);
                    CarroDTO carroDTO = new CarroDTO();
                    // Copies clienteSelecionado, which is non-null here because only the list
                    // click changes the label away from "Novo cliente".
                    carroDTO.copiarCarroParaCarroDTOEmCadastrarCliente(ClientesActivity.this.clienteSelecionado);
                    intent.putExtra("carroEmEdicao", carroDTO);
                    ClientesActivity.this.startActivity(intent);
                    // Reset right after starting the editor, so coming back shows the "new client"
                    // state instead of the previous selection.
                    ClientesActivity.limparCampos(ClientesActivity.this);
                }

            }
        });
        // Only clears the form via limparCampos; it starts no other screen.
        this.btNovoServico.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ClientesActivity.limparCampos(ClientesActivity.this);
            }
        });
        this.cbPesquisarNome.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Ticking one search box unticks the other, so at most one filter is active. Both
                // fields are emptied and focus moves to the field being searched.
                if (ClientesActivity.this.cbPesquisarNome.isChecked()) {
                    ClientesActivity.this.cbPesquisarPlaca.setChecked(false);
                    ClientesActivity.this.etCPF.setText("");
                    ClientesActivity.this.etCPF.requestFocus();
                    ClientesActivity.this.etPlacaCliente.setText("");
                } else {
                    // The box is already unticked here, so clearing etCPF is ignored by its
                    // TextWatcher; the re-attach below is what restores the full list.
                    ClientesActivity.this.etCPF.setText("");
                    ClientesActivity.this.firebaseRef.removeEventListener(ClientesActivity.this.valueEventListenerCarro);
                    ClientesActivity.this.firebaseRef.orderByChild("nomeCliente").addValueEventListener(ClientesActivity.this.valueEventListenerCarro);
                }

            }
        });
        this.cbPesquisarPlaca.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Mirror of the name box for plate search: ticking empties both fields and focuses
                // the plate field.
                if (ClientesActivity.this.cbPesquisarPlaca.isChecked()) {
                    ClientesActivity.this.cbPesquisarNome.setChecked(false);
                    ClientesActivity.this.etPlacaCliente.setText("");
                    ClientesActivity.this.etPlacaCliente.requestFocus();
                    ClientesActivity.this.etCPF.setText("");
                } else {
                    // Same as the name box: the cleared text is ignored because the box is
                    // unticked, and the re-attach brings back the full list.
                    ClientesActivity.this.etPlacaCliente.setText("");
                    ClientesActivity.this.firebaseRef.removeEventListener(ClientesActivity.this.valueEventListenerCarro);
                    ClientesActivity.this.firebaseRef.orderByChild("nomeCliente").addValueEventListener(ClientesActivity.this.valueEventListenerCarro);
                }

            }
        });
        // Name search is local. For a non-empty term, listaClientes is rebuilt from listaClient by
        // case-insensitive substring match, so "sil" keeps a client named "Ana Silva". An empty
        // term reloads everything from the database instead.
        this.etCPF.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                if (ClientesActivity.this.cbPesquisarNome.isChecked()) {
                    String textoPesquisa = ClientesActivity.this.etCPF.getText().toString().toLowerCase().trim();
                    if (!textoPesquisa.isEmpty()) {
                        ClientesActivity.this.listaClientes.clear();
                        Iterator<CarRecord> iterator = ClientesActivity.this.listaClient.iterator();

                        while (iterator.hasNext()) {
                            CarRecord carro = iterator.next();
                            // Only the term is trimmed; the stored name is just lowercased, so
                            // spaces inside the term must match the name exactly.
                            if (carro.getNomeCliente().toLowerCase().contains(textoPesquisa)) {
                                ClientesActivity.this.listaClientes.add(carro);
                            }
                        }

                        ClientesActivity.this.adapterListaClientes.notifyDataSetChanged();
                    } else {
                        // Re-attaching makes the next onDataChange refill both lists with every
                        // record that has a plate.
                        ClientesActivity.this.firebaseRef.removeEventListener(ClientesActivity.this.valueEventListenerCarro);
                        ClientesActivity.this.firebaseRef.orderByChild("nomeCliente").addValueEventListener(ClientesActivity.this.valueEventListenerCarro);
                    }
                }

            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.etPlacaCliente.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                // Plate search queries the database on each edit. The text is used as typed, with
                // no lowercasing or trimming, so matching follows the stored plate's exact case.
                if (ClientesActivity.this.cbPesquisarPlaca.isChecked()) {
                    String placa = ClientesActivity.this.etPlacaCliente.getText().toString();
                    // Busca por prefixo da placa
                    ClientesActivity.this.firebaseRef.removeEventListener(ClientesActivity.this.valueEventListenerCarro);
                    // endAt appends a very high character to the prefix so the ordered range takes
                    // in plates that start with it. Typing "ABC" spans from "ABC" to "ABC" plus
                    // that character, which includes "ABC1234" but not "ABD0001".
                    ClientesActivity.this.firebaseRef.orderByChild("placa").startAt(placa).endAt(placa + "\uf8ff").addValueEventListener(ClientesActivity.this.valueEventListenerCarro);
                }

            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_clientes, menu);
        // tipoUsuario is compared by calling equals on it, so it must be set before the menu is
        // built. Only "administrador" makes the export and message items visible; otherwise they
        // keep the visibility given in menu_clientes.
        if (AppState.tipoUsuario.equals("administrador")) {
            menu.findItem(R.id.item_gerar_planilha_clientes).setVisible(true);
            menu.findItem(R.id.item_enviar_mensagem).setVisible(true);
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_enviar_mensagem:
                Intent intent = new Intent(this, EnviarMensagemClientesActivity.class);
                this.startActivity(intent);
                // This screen finishes after opening the message screen, so going back from there
                // does not return here.
                this.finish();
                return true;
            case R.id.item_gerar_planilha_clientes:
                Date dataAtual = new Date();
                // Builds a name of the form "Clientes- " plus the establishment name, " - " and
                // the current day-month-two-digit-year.
                String nomeArquivo = "Clientes- " + AppSettings.establishmentName + " - " + DateUtils.format("dd-MM-yy", dataAtual);
                ReportExporter planilha = new ReportExporter(nomeArquivo, this);
                planilha.createWorkbook();
                planilha.createSheet("Relatório de clientes", 0);
                planilha.addHeader(0, 0, "NOME DO CLIENTE");
                planilha.addHeader(1, 0, "PLACA");
                planilha.addHeader(2, 0, "TELEFONE");
                planilha.addHeader(3, 0, "VEÍCULO");
                planilha.addHeader(4, 0, "NÚMERO DE ACESSOS");
                planilha.addHeader(5, 0, "ÚLTIMO ACESSO");
                planilha.addHeader(6, 0, "ÚLTIMO(S) SERVIÇO(S)");
                planilha.addHeader(7, 0, "E-MAIL");
                planilha.addHeader(8, 0, "ENDEREÇO");
                planilha.addHeader(9, 0, "PONTO DE REFERÊNCIA");
                // Row 0 holds the ten headers, so records start at row 1; linha advances once per
                // record in the loop's update step.
                int linha = 1;

                Iterator<CarRecord> iterator;
                // The export walks listaClientes, so with a name or plate filter active it writes
                // only the rows currently shown.
                for (iterator = this.listaClientes.iterator(); iterator.hasNext(); ++linha) {
                    CarRecord carro = iterator.next();
                    planilha.addCell(0, linha, carro.getNomeCliente());
                    planilha.addCell(1, linha, carro.getPlaca());
                    planilha.addCell(2, linha, carro.getCelularCliente());
                    planilha.addCell(3, linha, carro.getModelo());
                    planilha.addCell(4, linha, "" + carro.getTotalAcessos());
                    // Date, e-mail, address and reference point are written only when present,
                    // leaving those cells empty. Name, plate, phone, model and services are passed
                    // as they are.
                    if (carro.getHoraEntrada() != null) {
                        planilha.addCell(5, linha, DateUtils.format("dd-MM-yyyy", carro.getHoraEntrada()));
                    }

                    planilha.addCell(6, linha, carro.getServicos());
                    if (carro.getEmail() != null && !carro.getEmail().isEmpty()) {
                        planilha.addCell(7, linha, carro.getEmail());
                    }

                    if (carro.getEndereco() != null && !carro.getEndereco().isEmpty()) {
                        planilha.addCell(8, linha, carro.getEndereco());
                    }

                    if (carro.getPontoReferencia() != null && !carro.getPontoReferencia().isEmpty()) {
                        planilha.addCell(9, linha, carro.getPontoReferencia());
                    }
                }

                // Columns are sized, then the workbook is written and closed before shareFile is
                // called.
                planilha.autoSizeColumns(0);
                planilha.writeAndClose();
                planilha.shareFile();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Each start attaches the listener to the full list ordered by nomeCliente, so returning
        // to this screen reloads the current data.
        Query consulta = this.firebaseRef.orderByChild("nomeCliente");
        ValueEventListener listener = this.valueEventListenerCarro;
        consulta.addValueEventListener(listener);
    }

    @Override
    public final void onStop() {
        // Detaching while the screen is stopped keeps database changes from updating the lists
        // when it is not visible.
        DatabaseReference referencia = this.firebaseRef;
        ValueEventListener listener = this.valueEventListenerCarro;
        referencia.removeEventListener(listener);
        super.onStop();
    }
}
