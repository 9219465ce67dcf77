/*
 * Success callback for a Firebase Storage upload; the cast throws ClassCastException if it is
 * attached to a task whose result is not an UploadTask.TaskSnapshot.
 */
package com.mellatra.minhaoficinadigital.activity;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.storage.UploadTask;

/**
 * Implementação para receber notificação de sucesso
 */
public final class SaidaPrimeiroSucessoListener implements OnSuccessListener {
    @Override
    public final void onSuccess(Object taskSnapshot) {
        UploadTask.TaskSnapshot snapshot = (UploadTask.TaskSnapshot) taskSnapshot;
    }
}
