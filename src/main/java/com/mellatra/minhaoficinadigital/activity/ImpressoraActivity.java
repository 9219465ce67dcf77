/*
 * Configures receipt printing. It lists the Bluetooth devices already paired with this phone,
 * saves the tapped one as the printer and connects to it, and saves what heading receipts carry.
 * dispositivos and nomesDispositivos are parallel, so a tap at position p selects dispositivos[p].
 * The printer goes to SessaoPreferences and AppSettings.printerEnabled; the heading goes to
 * AppSettings.logoMode and to the database. When listing hits a SecurityException on API 31 or
 * later, a permission request is made, and a grant runs the listing again.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.config.DatabasePaths;
import app.config.FileExport;
import app.config.SessaoPreferences;
import app.model.Settings;
import app.settings.AppSettings;

/**
 * Chooses the Bluetooth receipt printer among the paired devices and what heads each receipt (the
 * workshop's name, its logo or both). The printer is kept on this device (SessaoPreferences); the
 * heading is a workshop setting (configuracoes/imprimirMarca).
 */
public class ImpressoraActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView impressoraText, ondeComprarText;
    public ListView listaDispositivos;
    public RadioGroup grupoMarca;
    public RadioButton radioNome, radioLogotipo, radioNomeLogotipo;
    public SessaoPreferences sessaoPreferences;
    /**
     * Paired devices and their "name\naddress" labels, kept at the same positions.
     */
    public final List<BluetoothDevice> dispositivos = new ArrayList<>();
    public final List<String> nomesDispositivos = new ArrayList<>();
    public ArrayAdapter<String> adaptadorDispositivos;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impressora);

        toolbar = findViewById(R.id.toolbar_impressora);
        impressoraText = findViewById(R.id.tv_impressora_configurada);
        listaDispositivos = findViewById(R.id.lv_dispositivos_pareados);
        grupoMarca = findViewById(R.id.rg_imprimir_marca);
        radioNome = findViewById(R.id.rb_imprimir_nome);
        radioLogotipo = findViewById(R.id.rb_imprimir_logotipo);
        radioNomeLogotipo = findViewById(R.id.rb_imprimir_nome_logotipo);
        ondeComprarText = findViewById(R.id.tv_onde_comprar_impressora);

        toolbar.setTitle("Impressora");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        sessaoPreferences = new SessaoPreferences(getApplicationContext());
        mostrarImpressora();

        adaptadorDispositivos = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomesDispositivos);
        listaDispositivos.setAdapter(adaptadorDispositivos);
        listaDispositivos.setOnItemClickListener((parent, view, position, id) -> salvarImpressora(dispositivos.get(position)));
        listarDispositivos();

        // The radio is checked before the change listener is attached, so showing the current mode
        // does not write it back to the database.
        if (Settings.IMPRIMIR_LOGOTIPO.equals(AppSettings.logoMode)) {
            radioLogotipo.setChecked(true);
        } else if (Settings.IMPRIMIR_NOME_LOGOTIPO.equals(AppSettings.logoMode)) {
            radioNomeLogotipo.setChecked(true);
        } else {
            // Any other logoMode, including null, shows the name-only option.
            radioNome.setChecked(true);
        }
        grupoMarca.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_imprimir_logotipo) {
                salvarMarca(Settings.IMPRIMIR_LOGOTIPO);
            } else if (checkedId == R.id.rb_imprimir_nome_logotipo) {
                salvarMarca(Settings.IMPRIMIR_NOME_LOGOTIPO);
            } else {
                salvarMarca(Settings.IMPRIMIR_NOME);
            }
        });

        ondeComprarText.setOnClickListener(v -> startActivity(new Intent(ImpressoraActivity.this, ComprarImpressoraActivity.class)));
    }

    /** Lists the paired devices; asks for the Bluetooth permission when the system requires it. */
    public final void listarDispositivos() {
        // Cleared first so every call, including the one after a permission grant, builds the list
        // from scratch.
        dispositivos.clear();
        nomesDispositivos.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Toast.makeText(this, "Este aparelho não tem Bluetooth", Toast.LENGTH_LONG).show();
        } else if (!adapter.isEnabled()) {
            Toast.makeText(this, "Ative o Bluetooth e pareie a impressora", Toast.LENGTH_LONG).show();
        } else {
            try {
                // On API 31 and later, reading bonded devices without BLUETOOTH_CONNECT throws
                // SecurityException, which the catch below handles.
                Set<BluetoothDevice> pareados = adapter.getBondedDevices();
                if (pareados != null) {
                    for (BluetoothDevice device : pareados) {
                        dispositivos.add(device);
                        nomesDispositivos.add(device.getName() + "\n" + device.getAddress());
                    }
                }
                if (dispositivos.isEmpty()) {
                    Toast.makeText(this, "Nenhum dispositivo pareado. Pareie a impressora nas configurações de Bluetooth", Toast.LENGTH_LONG).show();
                }
            } catch (SecurityException e) {
                if (Build.VERSION.SDK_INT >= 31) {
                    // Request code 1 is the value onRequestPermissionsResult checks before listing
                    // again.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
                }
            }
        }
        // Notified on every path, so the Bluetooth-off and no-adapter paths also show the cleared,
        // empty list.
        adaptadorDispositivos.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request 1 triggers a new listing; a denial leaves the list as it is.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listarDispositivos();
        }
    }

    /** Keeps the device as the printer (IMPRESSORA_ENDERECO, IMPRESSORA_CONFIGURADA) and connects to it. */
    public final void salvarImpressora(BluetoothDevice device) {
        // The address is stored under FileExport.CHAVE_ENDERECO_IMPRESSORA, the same key
        // mostrarImpressora reads back.
        sessaoPreferences.editor.putString(FileExport.CHAVE_ENDERECO_IMPRESSORA, device.getAddress());
        sessaoPreferences.editor.putString("IMPRESSORA_NOME", device.getName());
        sessaoPreferences.editor.putBoolean("IMPRESSORA_CONFIGURADA", true);
        // commit writes before it returns, unlike apply, so the values are stored before
        // FileExport is initialised and connects below.
        sessaoPreferences.editor.commit();
        AppSettings.printerEnabled = true;
        mostrarImpressora();
        FileExport.init(this, this);
        FileExport.connect();
        Toast.makeText(this, "Impressora configurada: " + device.getName(), Toast.LENGTH_SHORT).show();
    }

    public final void mostrarImpressora() {
        // IMPRESSORA_CONFIGURADA decides what is shown. While it is false, as before any printer
        // has been chosen, the stored name and address are ignored.
        if (sessaoPreferences.preferencias.getBoolean("IMPRESSORA_CONFIGURADA", false)) {
            impressoraText.setText(sessaoPreferences.preferencias.getString("IMPRESSORA_NOME", "") + "\n"
                    + sessaoPreferences.preferencias.getString(FileExport.CHAVE_ENDERECO_IMPRESSORA, ""));
        } else {
            impressoraText.setText("Nenhuma impressora configurada");
        }
    }

    public final void salvarMarca(String marca) {
        // The in-memory mode changes at once, and the same value is written to
        // configuracoes/imprimirMarca in the database.
        AppSettings.logoMode = marca;
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("configuracoes")
                .child("imprimirMarca").setValue(marca);
    }
}
