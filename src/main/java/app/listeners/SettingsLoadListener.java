/*
 * Copies a stored Settings object into the settings screen's switches, text fields and radio
 * buttons, then applies visibility rules for the delete-permission and phone-type groups. A
 * missing Settings closes the screen instead. Two inputs come from elsewhere: the sequence start
 * comes from AppState.numeroAtual, and the delete-group visibility also depends on AppState's user
 * type and owner flag. Because every snapshot rewrites all controls, edits not yet saved are
 * replaced when new data arrives; a cancelled read changes nothing.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.OutrasConfiguracoesActivity;

import app.config.AppState;
import app.model.Settings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Fills every control on the settings screen from one stored Settings each time a snapshot
 * arrives.
 */
public final class SettingsLoadListener implements ValueEventListener {

    public final OutrasConfiguracoesActivity activity;

    public SettingsLoadListener(OutrasConfiguracoesActivity activity){
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        // getValue maps the snapshot's children onto Settings by property name and returns null
        // for an empty snapshot.
        Settings settings = dataSnapshot.getValue(Settings.class);

        // Null when nothing is stored at the read location; the return stops the filling below,
        // which would otherwise dereference settings.
        if(settings == null) {

            Toast.makeText(
                    activity,
                    "Retorne à tela principal do app",
                    Toast.LENGTH_SHORT
            ).show();

            activity.finish();
            return;
        }

        /*
         * =========================
         * CONFIGURAÇÕES PRINCIPAIS
         * =========================
         */

        activity.lowValueSwitch.setChecked(settings.isReceberValorMenor());

        // Text fields receive the stored strings directly; a null string from Settings shows as an
        // empty field.
        activity.nameInput.setText(settings.getNomeFantasia());

        activity.printAddressSwitch.setChecked(settings.isImprimirEndereco());

        activity.addressInput.setText(settings.getEndereco());

        activity.cnpjInput.setText(settings.getCnpj());

        activity.cnpjSwitch.setChecked(settings.isAdicionarCNPJ());

        activity.vehicleColorSwitch.setChecked(settings.isModeloCorVeiculo());

        activity.startEndServiceSwitch.setChecked(settings.isInicioFimServico());

        activity.discountSwitch.setChecked(settings.isHabilitarDesconto());

        activity.printClientNameSwitch.setChecked(settings.isImprimirNomeCliente());

        activity.informEmployeeSwitch.setChecked(settings.isInformarFuncionario());

        activity.damageSwitch.setChecked(settings.isHabilitarAvarias());

        activity.observationsSwitch.setChecked(settings.isHabilitarObservacoes());

        activity.mileageSwitch.setChecked(settings.isHabilitarQuilometragem());

        activity.defectSwitch.setChecked(settings.isHabilitarDefeito());

        activity.technicalReportSwitch.setChecked(settings.isHabilitarLaudoTecnico());

        activity.warrantySwitch.setChecked(settings.isHabilitarGarantia());

        activity.whatsappMessageSwitch.setChecked(settings.isHabilitarMensagemWhatsApp());

        activity.printCpfCnpjRpsSwitch.setChecked(settings.isImprimirCPFCNPJRPS());

        activity.deliveryForecastSwitch.setChecked(settings.isHabilitarPrevisaoEntrega());

        activity.entryPhotoSwitch.setChecked(settings.isHabilitarFotoEntrada());

        activity.damagePhotoSwitch.setChecked(settings.isHabilitarTirarFotoAvarias());

        /*
         * =========================
         * PERMISSÕES DE FUNCIONÁRIO
         * =========================
         */

        activity.commonEmployeeCashSwitch.setChecked(settings.isFuncionarioComumVerCaixa());

        activity.employeeUpdateNotesSwitch.setChecked(settings.isFuncionarioAtualizarObservacoes());

        activity.employeePhotoAfterEntrySwitch.setChecked(settings.isFuncionarioComumTirarFotoAposEntrada());

        activity.printCarPhotoTicketSwitch.setChecked(settings.isImprimirFotoCarroTicket());

        /*
         * =========================
         * CONFIGURAÇÕES AVANÇADAS
         * =========================
         */

        activity.pdfSwitch.setChecked(settings.isHabilitarPDF());

        // The prism flag and count are set independently; the count field is filled even when the
        // flag is off.
        activity.prismSwitch.setChecked(settings.isHabilitarPrisma());

        // The number is shown as plain text, so 3 becomes "3".
        activity.prismCountInput.setText(String.valueOf(settings.getQuantidadePrismas()));

        activity.receiptMessageInput.setText(settings.getMsgReciboEntrada());

        activity.receiptSecondMessageInput.setText(settings.getMsgDoisReciboEntrada());

        activity.otherPaymentSwitch.setChecked(settings.isHabilitarOutrasFormasPagamento());

        activity.postPaymentSwitch.setChecked(settings.isHabilitarPagamentoPosterior());

        activity.customerSignatureSwitch.setChecked(settings.isHabilitarAssinaturaCliente());

        activity.manufactureYearSwitch.setChecked(settings.isHabilitarAnoFabricacaoModelo());

        activity.receiptSecondCopySwitch.setChecked(settings.isSegundaViaReciboSaida());

        /*
         * =========================
         * NUMERAÇÃO E PAGAMENTO
         * =========================
         */

        activity.sequentialNumberingSwitch
                .setChecked(settings.isHabilitarNumeracaoSequencial());

        // Filled from AppState.numeroAtual, not from the loaded settings.
        activity.initialSequenceInput
                .setText(String.valueOf(AppState.numeroAtual));

        // The payment fields follow: QR code text and PIX key as stored, then the PIX key type
        // mapped onto one radio.
        activity.qrCodeInput.setText(settings.getQrCodePagamento());

        activity.pixKeyInput.setText(settings.getChavePIX());

        String tipoPix = settings.getTipoChavePIX();

        // A missing or empty type falls back to the phone radio.
        if (tipoPix == null || tipoPix.isEmpty()) {

            tipoPix = "Telefone";

        }

        // Only these four labels select a radio; any other stored text leaves all PIX radios as
        // they were.
        switch (tipoPix) {

            case "Chave aleatória":
                activity.pixRandomRadio.setChecked(true);
                break;

            case "CPF/CNPJ":
                activity.pixCpfCnpjRadio.setChecked(true);
                break;

            case "E-mail":
                activity.pixEmailRadio.setChecked(true);
                break;

            case "Telefone":
                activity.pixPhoneRadio.setChecked(true);
                break;
        }

        /*
         * =========================
         * VALORES EXTRAS
         * =========================
         */

        activity.chargeMileageSwitch
                .setChecked(settings.isCobrarQuilometragem());

        // Formatted with the activity's locale to two decimals, so 12.5 shows as "12.50", or
        // "12,50" where the locale uses a decimal comma.
        activity.kilometerRateInput.setText(
                String.format(activity.locale,
                        "%.2f",
                        settings.getValorQuilometragem())
        );

        activity.chargeHourSwitch
                .setChecked(settings.isCobrarPorHoraTrabalhada());

        // Uses the same two-decimal locale format as the kilometer rate.
        activity.hourRateInput.setText(
                String.format(activity.locale,
                        "%.2f",
                        settings.getValorHoraTrabalhada())
        );

        /*
         * =========================
         * PERMISSÕES DE EXCLUSÃO
         * =========================
         */

        activity.adminDeleteSwitch
                .setChecked(settings.isAdministradorProprietarioPodeExcluir());

        // Exactly one of the two radios is checked: true picks the common-admin option, and false
        // picks the owner option.
        if (settings.isAdministradorComumPodeExcluir()) {

            activity.commonAdminCanDeleteRadio.setChecked(true);

        } else {

            activity.ownerCanDeleteRadio.setChecked(true);

        }

        /*
         * =========================
         * REGRA DE VISIBILIDADE
         * =========================
         */

        if (AppState.tipoUsuario.equals("administrador")
                && AppState.proprietario
                && settings.isAdministradorProprietarioPodeExcluir()) {

            // Shown only to an administrator who is also the owner while the stored flag is on;
            // both AppState values are read at the moment the snapshot arrives.
            activity.adminDeleteGroup
                    .setVisibility(View.VISIBLE);

        } else {

            // INVISIBLE rather than GONE, so the group still takes up its space in the layout.
            activity.adminDeleteGroup
                    .setVisibility(View.INVISIBLE);

        }

        /*
         * =========================
         * TELEFONE
         * =========================
         */

        activity.phoneInput.setText(settings.getTelefone());

        // The switch mirrors the flag; the flag itself, not the switch, decides below whether the
        // type group is shown.
        activity.phoneSwitch.setChecked(settings.isAdicionarTelefone());

        if (settings.isAdicionarTelefone()) {

            // Only made visible here; when the flag is off, the group's visibility is left as it
            // was.
            activity.phoneTypeGroup.setVisibility(View.VISIBLE);

            String tipoTelefone = settings.getTipoTelefone();

            // A missing type counts as Settings.TIPO_TELEFONE. Any other stored value selects the
            // WhatsApp radio.
            if (tipoTelefone == null) {

                tipoTelefone = Settings.TIPO_TELEFONE;

            }

            if (tipoTelefone.equals(Settings.TIPO_TELEFONE)) {

                activity.phoneTypeRadio.setChecked(true);

            } else {

                activity.whatsappTypeRadio.setChecked(true);

            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

}
