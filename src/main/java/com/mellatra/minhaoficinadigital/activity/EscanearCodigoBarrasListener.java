/*
 * Click handler that starts a ZXing barcode scan from the given activity, accepting every format
 * ZXing supports and showing a positioning prompt. The scan's result comes back through that
 * activity's onActivityResult, where IntentIntegrator.parseActivityResult can read it.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.app.Activity;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Collection;

public final class EscanearCodigoBarrasListener implements View.OnClickListener {

        public final Activity activity;

        public EscanearCodigoBarrasListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            IntentIntegrator barcodeScanner = new IntentIntegrator(activity);
            Collection<String> tiposDeCodigo = IntentIntegrator.ALL_CODE_TYPES;
            barcodeScanner.setDesiredBarcodeFormats(tiposDeCodigo);
            barcodeScanner.setPrompt("Posicione o código de barras para leitura");
            barcodeScanner.initiateScan();
        }

    }
