package com.mellatra.minhaoficinadigital.activity;

import com.google.android.gms.tasks.OnSuccessListener;

import o7.b0_2;

/**
 * Implementação para receber notificação de sucesso
 */
public final class SaidaPrimeiroSucessoListener implements OnSuccessListener {
    @Override
    public final void onSuccess(Object taskSnapshot) {
        // The cast throws ClassCastException if the task result has any other type.
        b0_2.b_2 snapshot = (b0_2.b_2) taskSnapshot;
    }
}
