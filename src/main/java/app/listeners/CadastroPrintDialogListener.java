/*
 * Handles the print prompt after a registration. When the printer is enabled and the receipt
 * switch is checked, it creates the export folder if needed and prints an entry ticket from the
 * activity's client data, damage photo and valid promotions. It then finishes the activity if the
 * activity is no longer marked active.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import app.config.FileExport;
import app.config.ReceiptPrinter;
import app.settings.AppSettings;

public final class CadastroPrintDialogListener implements DialogInterface.OnClickListener {
    public final CadastroActivity activity;

    public CadastroPrintDialogListener(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CadastroActivity cadastroActivity = activity;
        if (AppSettings.printerEnabled) {
            try {
                if (!FileExport.verificarPasta()) {
                    FileExport.criarPasta();
                }
                if (cadastroActivity.imprimirReciboSwitch.isChecked()) {
                    Toast.makeText(cadastroActivity, "Imprimindo ticket...", Toast.LENGTH_SHORT).show();
                    ReceiptPrinter.printEntryTicket(
                            cadastroActivity.clienteDto,
                            cadastroActivity.fotoAvariaBitmap,
                            cadastroActivity.promocoesValidas
                    );
                }
            } catch (Exception e) {
                // A failure in folder setup or printing is only logged, so the finishing check
                // below still runs.
                e.printStackTrace();
            }
        }
        CadastroActivity cadastroActivity2 = activity;
        // The activity finishes here only when its active flag is false, whether or not printing
        // ran.
        if (!cadastroActivity2.active) {
            cadastroActivity2.finish();
        }
    }
}
