package app.scanner;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Collection;
import java.util.Collections;

/**
 * Starts the camera scan (zxing-android-embedded) for the codes in formatos; the answer arrives in
 * the activity's onActivityResult with IntentIntegrator.REQUEST_CODE (49374) and is read with
 * lerResultado.
 */
public final class BarcodeScanner {

    public static final Collection<String> FORMATOS_QR_CODE = Collections.singletonList(IntentIntegrator.QR_CODE);

    public final IntentIntegrator integrator;

    /** The code types accepted; null accepts every type. */
    public Collection<String> formatos = IntentIntegrator.ALL_CODE_TYPES;

    public BarcodeScanner(Activity activity) {
        integrator = new IntentIntegrator(activity);
    }

    /** The text shown on the scan screen. */
    public void definirMensagem(String mensagem) {
        integrator.setPrompt(mensagem);
    }

    /** Restricts the scan to the types in formatos. */
    public void configurarLeitura() {
        integrator.setDesiredBarcodeFormats(formatos);
    }

    public void iniciarLeitura() {
        integrator.initiateScan();
    }

    /** Null when the result is not a scan's. */
    public static BarcodeResult lerResultado(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            return null;
        }
        return new BarcodeResult(result.getContents());
    }
}
