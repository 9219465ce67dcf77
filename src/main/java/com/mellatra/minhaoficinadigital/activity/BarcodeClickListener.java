package com.mellatra.minhaoficinadigital.activity;

import android.app.Activity;
import android.view.View;

import f8.a_2;

import java.util.List;

/**
 * Keeps the activity so the scanner is built with it. A newly configured scanner is created on
 * every tap.
 */
public final class BarcodeClickListener implements View.OnClickListener {
    public final Activity activity;

    public BarcodeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        a_2 scanner = new a_2(activity);
        List formats = a_2.e;
        scanner.c = null;
        scanner.d("Posicione o código de barras para leitura");
        scanner.c();
        scanner.a();
    }


}
