/*
 * Shown after an owner signs up, this screen tells them where the confirmation e-mail went and
 * waits for them to tap Continuar. Each tap reloads the signed-in Firebase user and checks its
 * verified flag. Once the address is confirmed, it passes the "login" and "password" extras it
 * received on to CriarEstacionamentoActivity and closes itself. Otherwise it stays open and asks
 * again.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mellatra.minhaoficinadigital.R;

import app.model.UserAccount;
import app.settings.AppSettings;

/**
 * Aberta após o cadastro do proprietário com os extras "login" (UserAccount) e "password". Quando o
 * e-mail cadastrado estiver confirmado, segue com os mesmos extras para a CriarEstacionamentoActivity.
 */
public class VerificarEmailUsuarioActivity extends AppCompatActivity {

    /**
     * View references are filled in onCreate from the layout, and the click listener uses them
     * afterwards.
     */
    public Toolbar toolbar;
    public TextView mensagemText;
    public Button continuarButton;

    public FirebaseAuth autenticacao;
    /**
     * Filled in from the launching intent in onCreate and forwarded untouched when the screen
     * moves on. Here the account is read only for its login text.
     */
    public UserAccount usuario;
    public String senha;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verificar_email_usuario);

        toolbar = findViewById(R.id.toolbar_verificar_email);
        mensagemText = findViewById(R.id.tv_verificar_email_mensagem);
        continuarButton = findViewById(R.id.bt_verificar_email_continuar);

        toolbar.setTitle("Verificação de e-mail");
        setSupportActionBar(toolbar);

        // The intent must carry both extras. Without any extras, getExtras() returns null and the
        // screen fails before anything is shown.
        usuario = getIntent().getExtras().getParcelable("login");
        senha = getIntent().getStringExtra("password");
        autenticacao = AppSettings.obterAutenticacao();

        mensagemText.setText("Enviamos um e-mail de confirmação para " + usuario.getLogin()
                + ".\n\nAcesse sua caixa de entrada, confirme o endereço de e-mail e toque em Continuar.");

        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recarrega o usuário para ler a situação atual da confirmação do e-mail
                final FirebaseUser usuarioAtual = autenticacao.getCurrentUser();
                // isEmailVerified() reads the user's cached profile, so without reload() a
                // confirmation made in the mail app would not be seen until the next sign-in. The
                // listener is tied to this activity, so it is dropped if the activity stops before
                // the reload finishes.
                usuarioAtual.reload().addOnCompleteListener(VerificarEmailUsuarioActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        // A failed reload, for example with no network, takes the same branch as
                        // an unconfirmed address and only shows the toast.
                        if (task.isSuccessful() && usuarioAtual.isEmailVerified()) {

                            Intent intent = new Intent(VerificarEmailUsuarioActivity.this, CriarEstacionamentoActivity.class);
                            intent.putExtra("login", usuario);
                            intent.putExtra("password", senha);
                            startActivity(intent);
                            // finish() takes this screen off the back stack, so going back from
                            // the next screen skips it.
                            finish();

                        } else {
                            Toast.makeText(VerificarEmailUsuarioActivity.this, "E-mail ainda não confirmado. Verifique sua caixa de entrada.", Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });
    }
}
