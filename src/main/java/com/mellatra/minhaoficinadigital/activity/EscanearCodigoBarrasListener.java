package com.mellatra.minhaoficinadigital.activity;

import android.app.Activity;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.List;

/**
 * Starts a barcode scan from the given activity; the scan result comes back to that activity's
 * onActivityResult.
 */
public final class EscanearCodigoBarrasListener implements View.OnClickListener {

        public final Activity activity;

        public EscanearCodigoBarrasListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            IntentIntegrator barcodeScanner = new IntentIntegrator(activity);
            List tiposDeCodigo = IntentIntegrator.e;
            barcodeScanner.c = null;
            barcodeScanner.setPrompt("Posicione o código de barras para leitura");
            barcodeScanner.c();
            barcodeScanner.a();
        }

    }
