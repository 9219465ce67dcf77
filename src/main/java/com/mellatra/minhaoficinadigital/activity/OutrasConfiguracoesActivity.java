/*
 * Lets an operator change the workshop's stored settings from one screen, with every change
 * written to the database as soon as a control is used. onCreate binds the widgets, registers a
 * SettingsLoadListener on settingsStore.reference, and then attaches one handler per control. Most
 * switches write one Boolean child named for their setting under that reference. Some handlers
 * check a condition first and put the control back with setChecked when it fails: the rate inputs
 * must parse, the yard must be empty, and fields must be filled in. A few handlers also write
 * outside that node, to the "prismas" and "contador" nodes under the establishment id and to
 * AppState.numeroAtual, and onDestroy removes the listener that onCreate registered.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.format.ToStringHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import java.util.Locale;

import app.listeners.DialogNoOpClickListener;
import app.listeners.DismissDialogClickListener;
import app.listeners.SettingsLoadListener;

import app.model.ParkingSlot;
import app.model.Settings;

import app.config.AppState;
import app.config.AppUtils;
import app.config.DatabasePaths;

import app.settings.SettingsStore;

import app.settings.AppSettings;
import app.util.FieldValidator;

/**
 * Apart from widget references, the activity keeps only the shared dialog builder, the settings
 * store and its listener handle. The setting values live in the database and come back to the
 * screen through the listener registered in onCreate.
 */
public class OutrasConfiguracoesActivity extends AppCompatActivity {

    /**
     * The text inputs are read only when their switch or button is used. The name and address
     * inputs are paired with buttons that stay hidden until the text changes, the two rate inputs
     * feed the two charge switches, and prismCountInput and initialSequenceInput are parsed only
     * when their switches are turned on.
     */
    public EditText nameInput, addressInput, cnpjInput, phoneInput, receiptMessageInput, receiptSecondMessageInput,
            prismCountInput, qrCodeInput, pixKeyInput, kilometerRateInput, hourRateInput, initialSequenceInput;
    /**
     * Its bitmap is set only in onCreate, from AppSettings.logo, and only when that value is
     * non-null.
     */
    public ImageView logoImage;
    public Button nameButton, addressButton, logoButton, cnpjButton, phoneButton, receiptMessageButton, receiptSecondMessageButton,
            qrCodeButton, pixKeyButton;
    /**
     * Every switch handler reads isChecked after the click, so it sees the new state. Putting a
     * switch back with setChecked does not fire an OnClickListener, so a rejected change never
     * re-enters the handler or writes anything.
     */
    public Switch lowValueSwitch, printAddressSwitch, receiptSecondCopySwitch, customerSignatureSwitch, commonEmployeeCashSwitch, observationsSwitch,
            damageSwitch, mileageSwitch, printCpfCnpjRpsSwitch, printClientNameSwitch, defectSwitch, deliveryForecastSwitch,
            technicalReportSwitch, entryPhotoSwitch, damagePhotoSwitch, warrantySwitch, cnpjSwitch, phoneSwitch,
            vehicleColorSwitch, prismSwitch, employeeUpdateNotesSwitch, adminDeleteSwitch, startEndServiceSwitch,
            otherPaymentSwitch, postPaymentSwitch, employeePhotoAfterEntrySwitch, pdfSwitch, whatsappMessageSwitch, informEmployeeSwitch,
            discountSwitch, chargeMileageSwitch, chargeHourSwitch, manufactureYearSwitch, printCarPhotoTicketSwitch, sequentialNumberingSwitch;
    /**
     * The four PIX radios each pass a fixed label to settingsStore.setPixKeyType. The owner radio
     * passes false to setAdminDelete, and the common-admin radio passes true.
     */
    public RadioButton pixCpfCnpjRadio, pixPhoneRadio, pixEmailRadio, pixRandomRadio, ownerCanDeleteRadio, commonAdminCanDeleteRadio;
    public RadioButton phoneTypeRadio, whatsappTypeRadio;
    /**
     * The visibility of these groups follows their switches. INVISIBLE is used rather than GONE,
     * so a hidden group still takes up its space in the layout.
     */
    public RadioGroup adminDeleteGroup, phoneTypeGroup;

    public Locale locale = new Locale("pt" , "BR");

    public Toolbar toolbar;

    /**
     * Holds the builder of the most recent dialog only, because showAlert and the
     * informEmployeeSwitch handler both overwrite it.
     */
    public AlertDialog.Builder alert;

    /**
     * Its reference is cast to DatabaseReference at every use. Every flag write goes to a child of
     * that node, and onDestroy removes the listener from the same node.
     */
    public SettingsStore settingsStore;

    /**
     * Holds the value that addValueEventListener returned in onCreate, so that onDestroy can
     * unregister exactly this listener.
     */
    private ValueEventListener settingsListener;

    /**
     * This method is static and takes the activity as a parameter, so every handler calls it with
     * OutrasConfiguracoesActivity.this. It leaves the builder in activity.alert, where it replaces
     * whatever dialog was built before.
     */
    public static void showAlert(OutrasConfiguracoesActivity activity, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        activity.alert = builder;

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        builder.setPositiveButton("OK", new DismissDialogClickListener());
        // With cancelable set to false, back presses and taps outside the dialog are ignored, and
        // only the OK button closes it.
        activity.alert.setCancelable(false);

        // Showing a dialog on an activity that is finishing can fail because its window is going
        // away, so in that case the dialog is built but never shown.
        if (!activity.isFinishing()) {

            activity.alert.show();

        }
    }

    /**
     * Runs in a fixed order: layout, widget lookups, toolbar, establishment id, phone mask,
     * settings listener, then the handlers. Every handler uses fields assigned earlier in the
     * method, so the lookups must stay above the handlers.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call, or every lookup below would
        // return null.
        setContentView(R.layout.activity_outras_configuracoes);

        toolbar = (Toolbar) findViewById(R.id.toolbar_outras_configuracoes);
        lowValueSwitch = (Switch) findViewById(R.id.st_configuracao_receber_valor_menor);
        printAddressSwitch = (Switch) findViewById(R.id.st_configuracao_endereco);
        nameInput = (EditText) findViewById(R.id.et_customizar_nome_lava_jato);
        nameButton = (Button) findViewById(R.id.bt_atualizar_nome_lava_jato);
        addressInput = (EditText) findViewById(R.id.et_customizar_endereco_lava_jato);
        addressButton = (Button) findViewById(R.id.bt_atualizar_endereco_lava_jato);
        logoButton = (Button) findViewById(R.id.bt_definir_logotipo);
        receiptSecondCopySwitch = (Switch) findViewById(R.id.st_configuracao_segunda_via_recibo_saida);
        commonEmployeeCashSwitch = (Switch) findViewById(R.id.st_configuracao_funcionario_comum_ver_caixa);
        cnpjSwitch = (Switch) findViewById(R.id.st_configuracao_cnpj);
        cnpjInput = (EditText) findViewById(R.id.et_customizar_cnpj);
        phoneSwitch = (Switch) findViewById(R.id.st_configuracao_telefone);
        phoneInput = (EditText) findViewById(R.id.et_customizar_telefone);
        kilometerRateInput = (EditText) findViewById(R.id.et_valor_por_quilometro);
        hourRateInput = (EditText) findViewById(R.id.et_valor_por_hora_trabalhada);
        phoneTypeGroup = (RadioGroup) findViewById(R.id.rg_customizacao_telefone);
        phoneTypeRadio = (RadioButton) findViewById(R.id.rb_config_telefone);
        whatsappTypeRadio = (RadioButton) findViewById(R.id.rb_config_whatsapp);
        cnpjButton = (Button) findViewById(R.id.bt_atualizar_cnpj);
        phoneButton = (Button) findViewById(R.id.bt_atualizar_telefone);
        vehicleColorSwitch = (Switch) findViewById(R.id.st_configuracao_modelo_cor_veiculo);
        startEndServiceSwitch = (Switch) findViewById(R.id.st_configuracao_inicio_fim_servico);
        discountSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_desconto);
        printClientNameSwitch = (Switch) findViewById(R.id.st_configuracao_imprimir_nome_cliente);
        informEmployeeSwitch = (Switch) findViewById(R.id.st_configuracao_informar_funcionario);
        damageSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_avarias);
        observationsSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_observacoes);
        mileageSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_quilometragem);
        defectSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_defeito);
        technicalReportSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_laudo_tecnico);
        warrantySwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_garantia);
        whatsappMessageSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_mensagem_whatsapp);
        printCpfCnpjRpsSwitch = (Switch) findViewById(R.id.st_configuracao_imprimir_cpf_cnpj_rps);
        deliveryForecastSwitch = (Switch) findViewById(R.id.st_habilitar_previsao_entrega);
        entryPhotoSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_foto_entrada);
        damagePhotoSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_tirar_foto_avarias);
        employeeUpdateNotesSwitch = (Switch) findViewById(R.id.st_configuracao_funcionario_atualizar_observacoes);
        employeePhotoAfterEntrySwitch = (Switch) findViewById(R.id.st_configuracao_funcionario_comum_tirar_foto_apos_entrada);
        pdfSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_pdf);
        printCarPhotoTicketSwitch = (Switch) findViewById(R.id.st_configuracao_imprimir_foto_carro_ticket);
        logoImage = (ImageView) findViewById(R.id.iv_logotipo);
        receiptMessageInput = (EditText) findViewById(R.id.et_customizar_msg_recibo_entrada);
        receiptMessageButton = (Button) findViewById(R.id.bt_atualizar_msg_recibo_entrada);
        receiptSecondMessageInput = (EditText) findViewById(R.id.et_customizar_msg_dois_recibo_entrada);
        receiptSecondMessageButton = (Button) findViewById(R.id.bt_atualizar_msg_dois_recibo_entrada);
        prismSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_prisma);
        prismCountInput = (EditText) findViewById(R.id.et_quantidade_prismas);
        adminDeleteGroup = (RadioGroup) findViewById(R.id.rg_customizacao_administrador_excluir);
        ownerCanDeleteRadio = (RadioButton) findViewById(R.id.rb_administrador_proprietario_pode_excluir);
        commonAdminCanDeleteRadio = (RadioButton) findViewById(R.id.rb_administrador_comum_pode_excluir);
        adminDeleteSwitch = (Switch) findViewById(R.id.st_administrador_poder_excluir);
        otherPaymentSwitch = (Switch) findViewById(R.id.st_configuracao_outras_formas_pagamento);
        chargeMileageSwitch = (Switch) findViewById(R.id.st_configuracao_cobrar_quilometragem);
        chargeHourSwitch = (Switch) findViewById(R.id.st_configuracao_cobrar_por_hora_trabalhada);
        postPaymentSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_pagamento_posterior);
        customerSignatureSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_assinatura_cliente);
        manufactureYearSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_ano_fabricacao_modelo);
        sequentialNumberingSwitch = (Switch) findViewById(R.id.st_configuracao_habilitar_numeracao_sequencial);
        initialSequenceInput = (EditText) findViewById(R.id.et_numero_inicial_sequencia);
        qrCodeButton = (Button) findViewById(R.id.bt_atualizar_qrcode_pagamento);
        qrCodeInput = (EditText) findViewById(R.id.et_qrcode_pagamento);
        pixKeyInput = (EditText) findViewById(R.id.et_chave_pix);
        pixCpfCnpjRadio = (RadioButton) findViewById(R.id.rb_pix_cpf_cnpj);
        pixPhoneRadio = (RadioButton) findViewById(R.id.rb_pix_telefone);
        pixEmailRadio = (RadioButton) findViewById(R.id.rb_pix_email);
        pixRandomRadio = (RadioButton) findViewById(R.id.rb_pix_aleatoria);
        pixKeyButton = (Button) findViewById(R.id.bt_atualizar_chave_pix);

        // The title and navigation icon are set before setSupportActionBar, so the action bar
        // starts out with them.
        toolbar.setTitle("Configurações");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);

        setSupportActionBar(toolbar);

        // Runs before any handler is attached. The prism and numbering handlers build their
        // database paths from DatabasePaths.establishmentId.
        AppUtils.loadEstablishmentId(getApplicationContext());

        // Each N in the mask takes one digit. Eleven digits fill the whole mask as 15 characters,
        // for example "(11) 91234-5678". Ten digits stop one short as 14 characters, "(11)
        // 91234-567", and the phone handlers accept only these two lengths.
        SimpleMaskFormatter phoneMask = new SimpleMaskFormatter("(NN) NNNNN-NNNN");
        phoneInput.addTextChangedListener(new MaskTextWatcher(phoneInput, phoneMask));

        // Both update buttons start hidden and appear only after their text field changes, through
        // the TextWatchers registered further down.
        nameButton.setVisibility(View.INVISIBLE);
        addressButton.setVisibility(View.INVISIBLE);

        settingsStore = new SettingsStore();
        // The listener receives this activity and stays registered until onDestroy. Any change to
        // the settings node, including the writes made by this screen's own handlers, triggers it
        // again.
        settingsListener = ((DatabaseReference) settingsStore.reference).addValueEventListener(new SettingsLoadListener(this));

        // Shows the cached logo at once when one is available. Otherwise the ImageView keeps
        // whatever the layout sets.
        if (AppSettings.logo != null) {

            logoImage.setImageBitmap(AppSettings.logo);

        }

        // Only an owner who is also an "administrador" gets an enabled admin-delete switch. In
        // every other case this code leaves the switch in its layout state.
        if (AppState.tipoUsuario.equals("administrador") && AppState.proprietario) {

            adminDeleteSwitch.setEnabled(true);

        }

        // Like the other plain flag switches below, this handler writes the switch's state after
        // the click as a Boolean child. No completion listener is attached to the write, so the
        // screen does not learn whether it succeeded.
        lowValueSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (lowValueSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("receberValorMenor").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("receberValorMenor").setValue(Boolean.FALSE);

                }
            }
        });

        printAddressSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Turning on address printing moves focus to the address field so the address can
                // be typed. The flag is written either way, even while the field is empty.
                if (printAddressSwitch.isChecked()) {

                    addressInput.requestFocus();
                    ((DatabaseReference) settingsStore.reference).child("imprimirEndereco").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("imprimirEndereco").setValue(Boolean.FALSE);
                }
            }
        });

        receiptSecondCopySwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (receiptSecondCopySwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("segundaViaReciboSaida").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("segundaViaReciboSaida").setValue(Boolean.FALSE);
                }
            }
        });

        vehicleColorSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (vehicleColorSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("modeloCorVeiculo").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("modeloCorVeiculo").setValue(Boolean.FALSE);
                }
            }
        });

        startEndServiceSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (startEndServiceSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("inicioFimServico").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("inicioFimServico").setValue(Boolean.FALSE);
                }
            }
        });

        commonEmployeeCashSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (commonEmployeeCashSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("funcionarioComumVerCaixa").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("funcionarioComumVerCaixa").setValue(Boolean.FALSE);
                }
            }
        });

        discountSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (discountSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarDesconto").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarDesconto").setValue(Boolean.FALSE);
                }
            }
        });

        printClientNameSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (printClientNameSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("imprimirNomeCliente").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("imprimirNomeCliente").setValue(Boolean.FALSE);
                }
            }
        });

        informEmployeeSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Turning this on both writes the flag and shows a dialog explaining the
                // commission setup. Turning it off only writes false.
                if (informEmployeeSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("informarFuncionario").setValue(Boolean.TRUE);

                    // The dialog is built in place instead of through showAlert, so it skips the
                    // isFinishing check and the info icon that showAlert uses.
                    alert = new AlertDialog.Builder(OutrasConfiguracoesActivity.this);
                    alert.setTitle("Comissão do funcionário");
                    alert.setMessage("O recurso 'Informar funcionário para o serviço' permite configurar uma forma de calcular a comissão para cada funcionário.\n\n" +
                                    "Para configurar o cálculo da comissão:\n1- Acesse a opção 'Funcionários', na área de administração;\n" +
                                    "2- Após selecionar um funcionário, clique no botão 'Definir comissão';\n" +
                                    "3- Na tela que surgir, defina como a comissão do funcionário deve ser calculada e clique em 'Salvar'.");
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setPositiveButton("Ok", new DialogNoOpClickListener());
                    alert.setCancelable(false);
                    alert.show();

                } else {

                    ((DatabaseReference) settingsStore.reference).child("informarFuncionario").setValue(Boolean.FALSE);
                }
            }
        });

        damageSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (damageSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarAvarias").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarAvarias").setValue(Boolean.FALSE);
                }
            }
        });

        observationsSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (observationsSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarObservacoes").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarObservacoes").setValue(Boolean.FALSE);
                }
            }
        });

        mileageSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mileageSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarQuilometragem").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarQuilometragem").setValue(Boolean.FALSE);
                }
            }
        });

        defectSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (defectSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarDefeito").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarDefeito").setValue(Boolean.FALSE);
                }
            }
        });

        technicalReportSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (technicalReportSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarLaudoTecnico").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarLaudoTecnico").setValue(Boolean.FALSE);
                }
            }
        });

        warrantySwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (warrantySwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarGarantia").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarGarantia").setValue(Boolean.FALSE);
                }
            }
        });

        whatsappMessageSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (whatsappMessageSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarMensagemWhatsApp").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarMensagemWhatsApp").setValue(Boolean.FALSE);
                }
            }
        });

        printCpfCnpjRpsSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (printCpfCnpjRpsSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("imprimirCPFCNPJRPS").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("imprimirCPFCNPJRPS").setValue(Boolean.FALSE);
                }
            }
        });

        deliveryForecastSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (deliveryForecastSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarPrevisaoEntrega").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarPrevisaoEntrega").setValue(Boolean.FALSE);
                }
            }
        });

        entryPhotoSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (entryPhotoSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarFotoEntrada").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarFotoEntrada").setValue(Boolean.FALSE);
                }
            }
        });

        employeeUpdateNotesSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (employeeUpdateNotesSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("funcionarioAtualizarObservacoes").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("funcionarioAtualizarObservacoes").setValue(Boolean.FALSE);
                }
            }
        });

        employeePhotoAfterEntrySwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (employeePhotoAfterEntrySwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("funcionarioComumTirarFotoAposEntrada").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("funcionarioComumTirarFotoAposEntrada").setValue(Boolean.FALSE);
                }
            }
        });

        pdfSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pdfSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarPDF").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarPDF").setValue(Boolean.FALSE);
                }
            }
        });

        otherPaymentSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (otherPaymentSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarOutrasFormasPagamento").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarOutrasFormasPagamento").setValue(Boolean.FALSE);
                }
            }
        });

        postPaymentSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (postPaymentSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarPagamentoPosterior").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarPagamentoPosterior").setValue(Boolean.FALSE);
                }
            }
        });

        customerSignatureSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (customerSignatureSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarAssinaturaCliente").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarAssinaturaCliente").setValue(Boolean.FALSE);
                }
            }
        });

        manufactureYearSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (manufactureYearSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarAnoFabricacaoModelo").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarAnoFabricacaoModelo").setValue(Boolean.FALSE);
                }
            }
        });

        chargeMileageSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Turning on mileage charging requires a rate that parses. On success two separate
                // writes store the flag and the rate. Turning it off writes false and 0.0 and puts
                // "0" back in the input.
                if (chargeMileageSwitch.isChecked()) {

                    // The zero default is never stored, because on a parse failure the handler
                    // returns before any write happens.
                    double valor = 0;

                    try {

                        // The value is trimmed and its commas are swapped for dots, so " 1,50 "
                        // becomes "1.50" and parses as 1.5. Empty text or text like "1,5,0"
                        // throws, and the catch turns the switch back off. A literal "0" is
                        // accepted and stored as a rate of 0.0.
                        valor = Double.parseDouble(kilometerRateInput.getText().toString().trim().replace(",", "."));

                    } catch (Exception e) {

                        // an invalid value is refused and the switch is turned back off
                        chargeMileageSwitch.setChecked(false);
                        Toast.makeText(OutrasConfiguracoesActivity.this, "Informe um valor válido", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ((DatabaseReference) settingsStore.reference).child("cobrarQuilometragem").setValue(Boolean.TRUE);
                    ((DatabaseReference) settingsStore.reference).child("valorQuilometragem").setValue(valor);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("cobrarQuilometragem").setValue(Boolean.FALSE);
                    ((DatabaseReference) settingsStore.reference).child("valorQuilometragem").setValue(0.0);

                    // After the 0.0 write the input shows "0", so it agrees with the stored rate.
                    kilometerRateInput.setText("0");
                }
            }
        });

        chargeHourSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Works the same way as the mileage handler, using the hourly-rate input and the
                // cobrarPorHoraTrabalhada and valorHoraTrabalhada children.
                if (chargeHourSwitch.isChecked()) {

                    double valor = 0;

                    try {

                        // The same normalisation applies here: "35,5" becomes 35.5, and empty or
                        // non-numeric text turns the switch back off.
                        valor = Double.parseDouble(hourRateInput.getText().toString().trim().replace(",", "."));

                    } catch (Exception e) {

                        // an invalid value is refused and the switch is turned back off
                        chargeHourSwitch.setChecked(false);
                        Toast.makeText(OutrasConfiguracoesActivity.this, "Informe um valor válido", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ((DatabaseReference) settingsStore.reference).child("cobrarPorHoraTrabalhada").setValue(Boolean.TRUE);
                    ((DatabaseReference) settingsStore.reference).child("valorHoraTrabalhada").setValue(valor);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("cobrarPorHoraTrabalhada").setValue(Boolean.FALSE);
                    ((DatabaseReference) settingsStore.reference).child("valorHoraTrabalhada").setValue(0.0);

                    // The input is reset to "0" to match the 0.0 written just above.
                    hourRateInput.setText("0");
                }
            }
        });

        adminDeleteSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both branches write the flag and then call setAdminDelete(false). That is the
                // same value the owner radio sends, so each toggle returns the choice to the owner
                // option whatever radio is currently shown.
                if (adminDeleteSwitch.isChecked()) {

                    // The radio group appears only while the switch is on.
                    adminDeleteGroup.setVisibility(View.VISIBLE);
                    ((DatabaseReference) settingsStore.reference).child("administradorProprietarioPodeExcluir").setValue(Boolean.TRUE);
                    settingsStore.setAdminDelete(false);

                } else {

                    adminDeleteGroup.setVisibility(View.INVISIBLE);
                    ((DatabaseReference) settingsStore.reference).child("administradorProprietarioPodeExcluir").setValue(Boolean.FALSE);
                    settingsStore.setAdminDelete(false);
                }
            }
        });

        ownerCanDeleteRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A radio click can leave the button already checked, so the handler sends the
                // owner mapping, false, only when the button is checked.
                if (ownerCanDeleteRadio.isChecked()) {

                    settingsStore.setAdminDelete(false);
                }
            }
        });

        commonAdminCanDeleteRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (commonAdminCanDeleteRadio.isChecked()) {

                    // The common-admin radio is the only control in the shown code that passes
                    // true to setAdminDelete.
                    settingsStore.setAdminDelete(true);
                }
            }
        });

        prismSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both turning prisms on and turning them off are refused while
                // AppState.hasVehiclesInYard is set. Each refusal puts the switch back to its
                // previous state.
                if (prismSwitch.isChecked()) {

                    if (AppState.hasVehiclesInYard) {

                        showAlert(OutrasConfiguracoesActivity.this, "Veículos no pátio", "Para habilitar este recurso é preciso que o pátio esteja vazio.");
                        prismSwitch.setChecked(false);

                    } else {

                        // A count of "0" or an empty field is refused before parsing, and the
                        // switch goes back off. Any other text goes on to Integer.parseInt.
                        if (FieldValidator.matchesText(prismCountInput, "0") || FieldValidator.isEmpty(prismCountInput)) {

                            prismSwitch.setChecked(false);
                            Toast.makeText(OutrasConfiguracoesActivity.this, "Informe o número de prismas", Toast.LENGTH_SHORT).show();

                        } else {

                            ((DatabaseReference) settingsStore.reference).child("habilitarPrisma").setValue(Boolean.TRUE);

                            // The flag is written before the count is parsed, so the count and the
                            // slot records follow after it.
                            int quantidade = Integer.parseInt(prismCountInput.getText().toString());
                            ((DatabaseReference) settingsStore.reference).child("quantidadePrismas").setValue(quantidade);

                            // The slots live under the establishment id, next to the settings node
                            // and not inside it. This is the same "prismas" path that the disable
                            // branch clears.
                            DatabaseReference reference = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("prismas");
                            ParkingSlot parkingSlot;

                            // The loop is 1-based and inclusive. A count of 3 writes three
                            // ParkingSlot records, built from 1, 2 and 3, each stored under the
                            // key its getNumero returns.
                            for (int i = 1; i <= quantidade; i++) {

                                // The slot number is produced by ToStringHelper.concat from an
                                // empty prefix and the loop index, and that same number becomes
                                // the record's key on the next line.
                                parkingSlot = new ParkingSlot(ToStringHelper.concat("", i));
                                reference.child(parkingSlot.getNumero()).setValue(parkingSlot);

                            }

                            // The toast shows as soon as the writes are issued, not when the
                            // database confirms them.
                            Toast.makeText(OutrasConfiguracoesActivity.this, "Prismas cadastrados", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {

                    if (AppState.hasVehiclesInYard) {

                        showAlert(OutrasConfiguracoesActivity.this, "Veículos no pátio", "Para desabilitar este recurso é preciso que o pátio esteja vazio.");
                        // If the yard is occupied, the switch is forced back on and both the flag
                        // and the slots stay as they are.
                        prismSwitch.setChecked(true);

                    } else {

                        ((DatabaseReference) settingsStore.reference).child("habilitarPrisma").setValue(Boolean.FALSE);
                        // Setting the node to null deletes the whole "prismas" subtree, so turning
                        // prisms on again later rebuilds the slots from 1.
                        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("prismas").setValue(null);
                        Toast.makeText(OutrasConfiguracoesActivity.this, "Recurso desabilitado", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        damagePhotoSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (damagePhotoSwitch.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("habilitarTirarFotoAvarias").setValue(Boolean.TRUE);

                } else {

                    ((DatabaseReference) settingsStore.reference).child("habilitarTirarFotoAvarias").setValue(Boolean.FALSE);
                }
            }
        });

        printCarPhotoTicketSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Turning on printing of the car photo requires the entry-photo switch to be on as
                // it currently appears on screen. Turning the option off is always allowed, even
                // when entry photos are off.
                if (!entryPhotoSwitch.isChecked() && printCarPhotoTicketSwitch.isChecked()) {

                    showAlert(OutrasConfiguracoesActivity.this, "Impressão de foto", "Para habilitar esta opção, a opção 'Foto do carro na entrada' precisa estar habilitada.");
                    printCarPhotoTicketSwitch.setChecked(false);

                } else {

                    // Reached only when the change is allowed, so the switch's current state is
                    // written as it is.
                    if (printCarPhotoTicketSwitch.isChecked()) {

                        ((DatabaseReference) settingsStore.reference).child("imprimirFotoCarroTicket").setValue(Boolean.TRUE);

                    } else {

                        ((DatabaseReference) settingsStore.reference).child("imprimirFotoCarroTicket").setValue(Boolean.FALSE);
                    }
                }
            }
        });

        logoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The logo upload is handled by UploadImageActivity. This screen sets logoImage
                // only in onCreate, from AppSettings.logo.
                startActivity(new Intent(OutrasConfiguracoesActivity.this, UploadImageActivity.class));

            }
        });

        // Any change to the text makes the update button visible, including a change made from
        // code, since TextWatcher callbacks do not tell the two apart.
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The visibility check means the button is made visible once per round of edits,
                // not once per keystroke.
                if (nameButton.getVisibility() == View.INVISIBLE) {

                    nameButton.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addressInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same reveal logic as the name field, applied to the address button.
                if (addressButton.getVisibility() == View.INVISIBLE) {

                    addressButton.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The value is refused when FieldValidator.matchesText reports the field as equal
                // to the empty string. Otherwise the readText result is stored under nomeFantasia
                // and the button hides until the next edit.
                if (!FieldValidator.matchesText(nameInput, "")) {

                    ((DatabaseReference) settingsStore.reference).child("nomeFantasia").setValue(FieldValidator.readText(nameInput));
                    Toast.makeText(OutrasConfiguracoesActivity.this, "Nome da oficina atualizado", Toast.LENGTH_SHORT).show();
                    nameButton.setVisibility(View.INVISIBLE);

                } else {

                    Toast.makeText(OutrasConfiguracoesActivity.this, "Informe um nome válido", Toast.LENGTH_SHORT).show();
                }
            }
        });

        addressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same flow as the name button, writing the endereco child and hiding
                // addressButton after a successful write.
                if (!FieldValidator.matchesText(addressInput, "")) {

                    ((DatabaseReference) settingsStore.reference).child("endereco").setValue(FieldValidator.readText(addressInput));
                    Toast.makeText(OutrasConfiguracoesActivity.this, "Endereço da oficina atualizado", Toast.LENGTH_SHORT).show();
                    addressButton.setVisibility(View.INVISIBLE);

                } else {

                    Toast.makeText(OutrasConfiguracoesActivity.this, "Informe um endereço válido", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cnpjSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (cnpjSwitch.isChecked()) {

                    // The only check is that the raw text is non-empty, so any non-empty text,
                    // even a single space, passes. When it passes, the adicionarCNPJ flag and the
                    // readText value of cnpjInput are both written.
                    if (cnpjInput.getText().toString().length() > 0) {

                        ((DatabaseReference) settingsStore.reference).child("adicionarCNPJ").setValue(Boolean.TRUE);
                        ((DatabaseReference) settingsStore.reference).child("cnpj").setValue(FieldValidator.readText(cnpjInput));

                    } else {

                        // Inside this branch isChecked is true, so negating it turns the switch
                        // back off. No write has happened at this point.
                        cnpjSwitch.setChecked(!cnpjSwitch.isChecked());
                        Toast.makeText(OutrasConfiguracoesActivity.this, "Informe o CNPJ", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    ((DatabaseReference) settingsStore.reference).child("adicionarCNPJ").setValue(Boolean.FALSE);
                }
            }
        });

        phoneSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (phoneSwitch.isChecked()) {

                    // Only the two lengths the mask produces are accepted: 15 characters for
                    // eleven digits, 14 for ten. Here the text is stored exactly as typed, without
                    // the dash reshuffle that phoneButton applies.
                    if (phoneInput.getText().toString().length() == 14 || phoneInput.getText().toString().length() == 15) {

                        ((DatabaseReference) settingsStore.reference).child("adicionarTelefone").setValue(Boolean.TRUE);
                        ((DatabaseReference) settingsStore.reference).child("telefone").setValue(phoneInput.getText().toString());

                        // The phone/WhatsApp type radios become visible only after a valid number
                        // has been stored.
                        phoneTypeGroup.setVisibility(View.VISIBLE);

                    } else {

                        // The switch goes back off and the type radios are hidden, so they never
                        // show without a stored number.
                        phoneSwitch.setChecked(!phoneSwitch.isChecked());
                        phoneTypeGroup.setVisibility(View.INVISIBLE);
                        Toast.makeText(OutrasConfiguracoesActivity.this, "Informe um telefone/celular válido", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    phoneTypeGroup.setVisibility(View.INVISIBLE);
                    ((DatabaseReference) settingsStore.reference).child("adicionarTelefone").setValue(Boolean.FALSE);
                }
            }
        });

        sequentialNumberingSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Like prisms, sequential numbering can be turned on or off only while
                // AppState.hasVehiclesInYard is false.
                if (sequentialNumberingSwitch.isChecked()) {

                    if (AppState.hasVehiclesInYard) {

                        sequentialNumberingSwitch.setChecked(false);
                        showAlert(OutrasConfiguracoesActivity.this, "Veículos no pátio", "Para habilitar este recurso é preciso que o pátio esteja vazio.");

                    } else {

                        // A start of "0" or an empty field is replaced with "1". That keeps the
                        // Long.parseLong call below from seeing empty text and makes the lowest
                        // start value 1.
                        if (FieldValidator.matchesText(initialSequenceInput, "0") || FieldValidator.isEmpty(initialSequenceInput)) {

                            initialSequenceInput.setText("1");
                        }

                        // The warning is shown before the writes happen. They go ahead while it is
                        // still on screen, because showAlert does not wait for the OK button.
                        showAlert(OutrasConfiguracoesActivity.this, "Múltiplos aparelhos", "Caso utilize o app em mais de um aparelho simultaneamente para registrar a entrada de veículos," +
                                " certifique-se de que todos estejam conectados à internet para evitar a perda da sincronização dos dados.\n\n" +
                                "Se isso acontecer, veículos podem ser cadastrados com o mesmo número de identificação.");

                        // Only text that is present and not "0" reaches this point; anything the
                        // parser cannot read as a long throws here.
                        long valor = Long.parseLong(initialSequenceInput.getText().toString());

                        ((DatabaseReference) settingsStore.reference).child("habilitarNumeracaoSequencial").setValue(Boolean.TRUE);
                        // The start value goes both to AppState.numeroAtual and under
                        // "contador"/"numero". Both hold the same number right after enabling.
                        AppState.numeroAtual = valor;
                        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("contador").child("numero").setValue(valor);
                    }

                } else {

                    // Turning numbering off also requires an empty yard. Otherwise the switch is
                    // forced back on.
                    if (AppState.hasVehiclesInYard) {

                        showAlert(OutrasConfiguracoesActivity.this, "Veículos no pátio", "Para desabilitar este recurso é preciso que o pátio esteja vazio.");
                        sequentialNumberingSwitch.setChecked(true);

                    } else {

                        ((DatabaseReference) settingsStore.reference).child("habilitarNumeracaoSequencial").setValue(Boolean.FALSE);
                        // Only the flag is cleared. The "contador"/"numero" value and
                        // AppState.numeroAtual keep their last values.
                        Toast.makeText(OutrasConfiguracoesActivity.this, "Recurso desabilitado", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        cnpjButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This updates the stored cnpj without touching the adicionarCNPJ flag, so a new
                // number can be saved while printing stays off. The non-empty rule matches the one
                // in cnpjSwitch.
                if (cnpjInput.getText().toString().length() > 0) {

                    ((DatabaseReference) settingsStore.reference).child("cnpj").setValue(FieldValidator.readText(cnpjInput));
                    Toast.makeText(OutrasConfiguracoesActivity.this, "CNPJ atualizado", Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(OutrasConfiguracoesActivity.this, "Informe o CNPJ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String phone = "";

                // Only the 14- and 15-character forms produced by the mask are accepted. Anything
                // else shows the toast and writes nothing.
                if (phoneInput.getText().toString().length() == 14 || phoneInput.getText().toString().length() == 15) {

                    phone = FieldValidator.readText(phoneInput);

                    // A ten-digit number typed into the mask comes out as "(11) 91234-567", with
                    // the dash after the fifth digit. Removing the dash gives "(11) 91234567", and
                    // reinserting it at index 9 gives "(11) 9123-4567", the usual landline layout.
                    if (phone.length() == 14) {

                        phone = phone.replace("-", "");
                        // substring(0, 9) keeps the five-character "(NN) " prefix plus four
                        // digits, and the dash goes in front of the last four digits.
                        phone = phone.substring(0, 9) + "-" + phone.substring(9);

                    }

                    ((DatabaseReference) settingsStore.reference).child("telefone").setValue(phone);

                    Toast.makeText(OutrasConfiguracoesActivity.this, "Telefone atualizado", Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(OutrasConfiguracoesActivity.this, "Informe um telefone/celular válido", Toast.LENGTH_SHORT).show();
                }
            }
        });

        phoneTypeRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the radio that ends up checked sends a value. tipoTelefone always gets one
                // of the two Settings constants.
                if (phoneTypeRadio.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("tipoTelefone").setValue(Settings.TIPO_TELEFONE);

                }
            }
        });

        whatsappTypeRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Works like the phone-type radio above, but stores
                // Settings.TIPO_TELEFONE_WHATSAPP.
                if (whatsappTypeRadio.isChecked()) {

                    ((DatabaseReference) settingsStore.reference).child("tipoTelefone").setValue(Settings.TIPO_TELEFONE_WHATSAPP);

                }
            }
        });

        receiptMessageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The toast shows before the write, and nothing checks the text, so an empty field
                // is stored as the message as well.
                Toast.makeText(OutrasConfiguracoesActivity.this, "Mensagem atualizada", Toast.LENGTH_SHORT).show();

                ((DatabaseReference) settingsStore.reference).child("msgReciboEntrada").setValue(FieldValidator.readText(receiptMessageInput));

            }
        });

        receiptSecondMessageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same as the first message button, writing to msgDoisReciboEntrada.
                Toast.makeText(OutrasConfiguracoesActivity.this, "Mensagem atualizada", Toast.LENGTH_SHORT).show();

                ((DatabaseReference) settingsStore.reference).child("msgDoisReciboEntrada").setValue(FieldValidator.readText(receiptSecondMessageInput));

            }
        });

        qrCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The QR text is stored as readText returns it, with no format or emptiness check
                // in this code.
                Toast.makeText(OutrasConfiguracoesActivity.this, "Código QR atualizado", Toast.LENGTH_SHORT).show();

                ((DatabaseReference) settingsStore.reference).child("qrCodePagamento").setValue(FieldValidator.readText(qrCodeInput));

            }
        });

        pixKeyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // As with the QR code, the key is stored without checking it against the type
                // chosen with the PIX radios.
                Toast.makeText(OutrasConfiguracoesActivity.this, "Chave PIX atualizada", Toast.LENGTH_SHORT).show();

                ((DatabaseReference) settingsStore.reference).child("chavePIX").setValue(FieldValidator.readText(pixKeyInput));

            }
        });

        pixEmailRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each PIX radio acts only when the click leaves it checked. The stored key type
                // is then set through settingsStore.setPixKeyType, not by a direct child write.
                if (pixEmailRadio.isChecked()) {

                    Toast.makeText(OutrasConfiguracoesActivity.this, "Tipo da chave PIX atualizado para e-mail", Toast.LENGTH_SHORT).show();

                    settingsStore.setPixKeyType("E-mail");

                }
            }
        });

        pixPhoneRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pixPhoneRadio.isChecked()) {

                    Toast.makeText(OutrasConfiguracoesActivity.this, "Tipo da chave PIX atualizado para telefone", Toast.LENGTH_SHORT).show();

                    settingsStore.setPixKeyType("Telefone");

                }
            }
        });

        pixCpfCnpjRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pixCpfCnpjRadio.isChecked()) {

                    Toast.makeText(OutrasConfiguracoesActivity.this, "Tipo da chave PIX atualizado para CPF/CNPJ", Toast.LENGTH_SHORT).show();

                    settingsStore.setPixKeyType("CPF/CNPJ");

                }
            }
        });

        pixRandomRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pixRandomRadio.isChecked()) {

                    Toast.makeText(OutrasConfiguracoesActivity.this, "Tipo da chave PIX atualizado para chave aleatória", Toast.LENGTH_SHORT).show();

                    settingsStore.setPixKeyType("Chave aleatória");

                }
            }
        });
    }

    /**
     * Pairs with the registration in onCreate. Without this removal the database would keep
     * calling a listener that was built around this destroyed activity.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The check skips the removal when no listener handle was stored.
        if (settingsListener != null) {

            ((DatabaseReference) settingsStore.reference).removeEventListener(settingsListener);
        }
    }

}
