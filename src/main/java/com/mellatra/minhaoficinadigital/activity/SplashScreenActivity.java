package com.mellatra.minhaoficinadigital.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.mellatra.minhaoficinadigital.R;

import app.config.SessaoPreferences;
import app.listeners.SplashNavegacaoListener;
import app.settings.AppSettings;

/**
 * Tela de abertura. Com a sessão salva por "ficar conectado", autentica de novo e o
 * SplashNavegacaoListener abre a ActivityPrincipal (ou a LoginActivity, se a autenticação falhar);
 * sem sessão salva, abre a LoginActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {

    public SessaoPreferences sessaoPreferences;
    public FirebaseAuth autenticacao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        sessaoPreferences = new SessaoPreferences(getApplicationContext());
        autenticacao = AppSettings.obterAutenticacao();

        String email = sessaoPreferences.preferencias.getString(SessaoPreferences.CHAVE_EMAIL, "");
        String senha = sessaoPreferences.preferencias.getString(SessaoPreferences.CHAVE_SENHA, "");

        if (sessaoPreferences.preferencias.getBoolean(SessaoPreferences.CHAVE_FICAR_CONECTADO, false)
                && !email.isEmpty() && !senha.isEmpty()) {

            autenticacao.signInWithEmailAndPassword(email, senha).addOnCompleteListener(this, new SplashNavegacaoListener(this));

        } else {

            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("controleLogin", 0);
            startActivity(intent);
            finish();

        }
    }
}
