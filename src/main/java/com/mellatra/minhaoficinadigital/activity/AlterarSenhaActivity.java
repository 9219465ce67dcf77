/*
 * Lets the signed-in user set a new password. The button first checks length and confirmation
 * locally, then asks Firebase Auth to update the current user's password. The screen closes only
 * when that update succeeds.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.R;

import app.settings.AppSettings;

/**
 * Aberta pela LoginActivity (controleLogin 2) depois de autenticar o usuário: altera a senha dele.
 */
public class AlterarSenhaActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public EditText novaSenhaField, confirmarSenhaField;
    public Button alterarButton;

    /**
     * Its current user must be present when the button is tapped, because updatePassword is called
     * on it directly.
     */
    public FirebaseAuth autenticacao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alterar_senha);

        toolbar = findViewById(R.id.toolbar_alterar_senha);
        novaSenhaField = findViewById(R.id.et_nova_senha);
        confirmarSenhaField = findViewById(R.id.et_confirmar_nova_senha);
        alterarButton = findViewById(R.id.bt_alterar_senha);

        toolbar.setTitle("Alterar senha");
        setSupportActionBar(toolbar);

        autenticacao = AppSettings.obterAutenticacao();

        alterarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is not trimmed, so spaces count toward the 8 characters and must also
                // match the confirmation exactly.
                String novaSenha = novaSenhaField.getText().toString();

                // Mesmas regras do cadastro de usuário: mínimo de 8 caracteres, confirmada
                if (novaSenha.length() < 8) {
                    Toast.makeText(AlterarSenhaActivity.this, "Mínimo de 8 caracteres", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!novaSenha.equals(confirmarSenhaField.getText().toString())) {
                    Toast.makeText(AlterarSenhaActivity.this, "Senhas diferentes", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Passing the activity as host ties the listener to its lifecycle, so the callback
                // is dropped if the activity stops before the task completes.
                autenticacao.getCurrentUser().updatePassword(novaSenha).addOnCompleteListener(AlterarSenhaActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        // On failure the screen stays open with both fields still filled, so the
                        // user can retry at once; on success finish returns to the screen that
                        // opened it.
                        if (task.isSuccessful()) {
                            Toast.makeText(AlterarSenhaActivity.this, "Senha alterada com sucesso", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(AlterarSenhaActivity.this, "Erro ao alterar a senha", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });
    }
}
