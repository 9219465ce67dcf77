/*
 * Starts a barcode scan when a view is clicked. The activity given at construction launches the
 * scanner, which accepts every code type and shows a Portuguese prompt. The result comes back
 * through that activity's onActivityResult.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.app.Activity;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Collection;

public final class BarcodeClickListener implements View.OnClickListener {
    public final Activity activity;

    public BarcodeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        IntentIntegrator scanner = new IntentIntegrator(activity);
        Collection<String> formats = IntentIntegrator.ALL_CODE_TYPES;
        scanner.setDesiredBarcodeFormats(formats);
        scanner.setPrompt("Posicione o código de barras para leitura");
        scanner.initiateScan();
    }


}
