/*
 * Implements a Play services task failure callback whose onFailure does nothing, so any reported
 * failure is dropped.
 */
package com.mellatra.minhaoficinadigital.activity;

import com.google.android.gms.tasks.OnFailureListener;

public final class CadastroFailureListener implements OnFailureListener {

    @Override
    public final void onFailure(Exception e) {
        // Falha ao cadastrar é ignorada
    }
}
