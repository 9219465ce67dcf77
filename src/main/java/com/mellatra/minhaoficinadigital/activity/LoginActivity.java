/*
 * Signs a user in with Firebase in one of three modes picked by the "controleLogin" extra: 0 for
 * app entry, 1 for reaching the settings screen, and 2 before a password change. onCreate binds
 * the views, sets the toolbar for the mode and hides the sign-up link and keep-connected box in
 * modes 1 and 2. It then installs the click handlers. On each click the login handler builds a
 * Credenciais object, turning a purely numeric login into an address on the fixed
 * "@contas.example" domain, and branches by mode. The credenciais and emailDominioPadrao fields
 * are set on click and read later inside asynchronous Firebase callbacks.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.format.PromotionConfig;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.R;

import app.listeners.ImageLoader;
import app.listeners.EsqueceuSenhaDialog;
import app.listeners.NoOpDialogClickListener;

import app.model.UserAccount;
import app.model.Credenciais;

import app.config.SessaoPreferences;
import app.config.DatabasePaths;

import app.util.FieldValidator;

import app.settings.AppSettings;

public class LoginActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public EditText emailField, senhaField;
    public TextView novoEstacionamentoLink, esqueceuSenhaLink;
    public CheckBox ficarConectadoCheck;
    public Button loginButton;

    /**
     * Replaced on every click, so a second click before a callback arrives changes the values that
     * the pending callback signs in with.
     */
    public Credenciais credenciais;
    public String nomeUsuario;
    /**
     * Holds -1 when the extra is absent; only 0, 1 and 2 have branches, so any other value leaves
     * the toolbar unset as action bar and makes a click stop after building the credentials.
     */
    public int modoLogin;
    /**
     * Set to true when the login resolves to the fixed domain; only mode 0 reads it, to skip the
     * verified-email requirement.
     */
    public boolean emailDominioPadrao;
    public FirebaseAuth firebaseAuth;
    public DatabaseReference usuariosRef;
    public SessaoPreferences sessaoPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Cast
        toolbar = findViewById(R.id.toolbar_login);
        emailField = findViewById(R.id.et_email);
        senhaField = findViewById(R.id.texto_senha);
        loginButton = findViewById(R.id.botao_logar);
        novoEstacionamentoLink = findViewById(R.id.tv_novo_estacionamento);
        esqueceuSenhaLink = findViewById(R.id.tv_esquecer_senha);
        ficarConectadoCheck = findViewById(R.id.cb_ficar_conectado);

        // Recupera o modo de login enviado pela Intent
        modoLogin = getIntent().getIntExtra("controleLogin", -1);

        // Define a configuração da Toolbar com base no modo login recebido como parâmetro
        switch (modoLogin) {

            // tela de login do aplicativo
            case (0): {

                // Unlike modes 1 and 2, no back-arrow navigation icon is set for the entry screen.
                toolbar.setTitle(R.string.app_name);

                // Define a configuração da Toolbar
                setSupportActionBar(toolbar);

                break;
            }

            // tela de login para acesso às configurações
            case (1): {

                toolbar.setTitle("Login");
                toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
                setSupportActionBar(toolbar);

                break;
            }

            // tela de login para alteração de senha
            case (2): {
                // Reads the static DatabasePaths.nomeEstacionamento as it stands when the screen
                // is created.
                toolbar.setTitle("Login - " + DatabasePaths.nomeEstacionamento);
                toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);

                // recupera o nome de usuário a ser autenticado no sistema
                nomeUsuario = getIntent().getStringExtra("nomeUsuario");
                // The user name only becomes a hint and is not prefilled; a missing extra makes
                // the hint end in "null" through string concatenation.
                emailField.setHint("Login do usuário " + nomeUsuario);
                setSupportActionBar(toolbar);

                break;
            }

        }

        // Built in every mode but only used by the mode 0 path when the keep-connected box is
        // checked.
        sessaoPreferences = new SessaoPreferences(getApplicationContext());

        // Define a autenticação do Firebase
        firebaseAuth = AppSettings.obterAutenticacao();

        // Se a tela for para configurações ou alteração de senha, esconde as opções
        if (modoLogin == 1 || modoLogin == 2) {

            // INVISIBLE hides both views but keeps their layout space, so the form does not shift.
            novoEstacionamentoLink.setVisibility(View.INVISIBLE);
            ficarConectadoCheck.setVisibility(View.INVISIBLE);

            if (modoLogin == 1) {
                // Recupera email autenticado atualmente no Firebase e o define como login por padrão
                String emailUsuario = firebaseAuth.getCurrentUser() != null && firebaseAuth.getCurrentUser().getEmail() != null ? firebaseAuth.getCurrentUser().getEmail() : "";
                if (emailUsuario.contains("@contas.example")) {
                    emailUsuario = emailUsuario.replace("@contas.example", "");
                }
                emailField.setText(emailUsuario);

                // Focus goes to the password because the login is already filled in.
                senhaField.requestFocus();
            }

        }

        // Listener de clique do botão de Login
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are checked through FieldValidator before any network call, so an
                // empty form only shows a toast.
                if (FieldValidator.textoIgual(emailField, "") || FieldValidator.textoIgual(senhaField, "")) {
                    Toast.makeText(LoginActivity.this, "Informe login e senha", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Recupera os dados digitados nos campos na forma de um objeto Credenciais
                credenciais = new Credenciais();
                String emailParaAutenticacao;

                // Verifica se o valor é numérico
                try {

                    Long.parseLong(emailField.getText().toString().trim());

                    emailParaAutenticacao = emailField.getText().toString().trim() + "@contas.example";
                    emailDominioPadrao = true;

                } catch (Exception ex) {

                    // Any non-numeric login is turned into the authentication address by
                    // ImageLoader.obterEmail with the field itself.
                    emailParaAutenticacao = ImageLoader.obterEmail(emailField);
                    emailDominioPadrao = false;

                }

                // E-mails do domínio padrão dispensam a exigência de e-mail verificado no login
                if (emailParaAutenticacao.contains("@contas.example")) {
                    // Also covers a login that already ends in the fixed domain, typed in full or
                    // produced by obterEmail.
                    emailDominioPadrao = true;
                }

                credenciais.setEmail(emailParaAutenticacao);
                // The password is taken untrimmed, unlike the login.
                credenciais.setSenha(senhaField.getText().toString());

                // Acesso às configurações: só autentica se o usuário for administrador deste estacionamento
                if (modoLogin == 1) {
                    // The user record is read before sign-in, so an unknown login or one without
                    // permission never reaches Firebase Auth.
                    String converterEmail = PromotionConfig.formatarChave(credenciais.getEmail());
                    usuariosRef = AppSettings.getDatabase().child("usuarios").child(converterEmail);

                    usuariosRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            UserAccount usuario = snapshot.getValue(UserAccount.class);

                            if (usuario != null) {
                                // Both the record's parking name and its access level must match:
                                // the name against the current static nomeEstacionamento and the
                                // level against "administrador".
                                if (usuario.getNomeEstacionamento().equals(DatabasePaths.nomeEstacionamento) && usuario.getNivelAcesso().equals("administrador")) {
                                    firebaseAuth.signInWithEmailAndPassword(credenciais.getEmail(), credenciais.getSenha()).addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(Task<AuthResult> task) {

                                            if (task.isSuccessful()) {

                                                // finish removes the login screen, so going back
                                                // from settings skips it.
                                                startActivity(new Intent(LoginActivity.this, ConfiguracoesActivity.class));
                                                finish();

                                            } else {
                                                Toast.makeText(LoginActivity.this, "Nome de usuário/senha incorreto(s)", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                } else {

                                    Toast.makeText(LoginActivity.this, "Usuário sem permissão de Administrador", Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                // A missing user record gets the same message as a failed sign-in.
                                Toast.makeText(LoginActivity.this, "Nome de usuário/senha incorreto(s)", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            Toast.makeText(LoginActivity.this, "Não foi possível verificar o usuário", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (modoLogin == 0) {

                    firebaseAuth.signInWithEmailAndPassword(credenciais.getEmail(), credenciais.getSenha()).addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {

                            if (task.isSuccessful()) {

                                // Se o e-mail não estiver verificado e não for do domínio padrão, exibe um aviso e impede o acesso, caso contrário permite o acesso
                                if (!firebaseAuth.getCurrentUser().isEmailVerified() && !emailDominioPadrao) {

                                    firebaseAuth.getCurrentUser().sendEmailVerification();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                    builder.setTitle("Verificação de e-mail");
                                    builder.setMessage("\nAcesse sua caixa de entrada para confirmação do endereço de e-mail cadastrado.\n\nApós essa etapa você terá acesso ao aplicativo.\n\nObrigado!");
                                    builder.setIcon(android.R.drawable.ic_dialog_email);
                                    builder.setPositiveButton("OK", new NoOpDialogClickListener());
                                    builder.setCancelable(false);
                                    // Skips showing the dialog when the callback arrives while the
                                    // activity is finishing, since there would be no live window
                                    // to attach it to.
                                    if (!LoginActivity.this.isFinishing()) {
                                        builder.show();
                                    }

                                } else {

                                    // Se a opção Permanecer Conectado estiver marcada, salva a sessão
                                    if (ficarConectadoCheck.isChecked()) {
                                        // The session is saved only when the box is checked. In
                                        // modes 1 and 2 the box is hidden and this path is not
                                        // reached.
                                        sessaoPreferences.salvarSessao(credenciais.getEmail(), credenciais.getSenha(), true);
                                    }

                                    // Abre a ActivityPrincipal
                                    startActivity(new Intent(LoginActivity.this, ActivityPrincipal.class));
                                    finish();

                                }

                            } else {
                                Toast.makeText(LoginActivity.this, "Nome de usuário/senha incorreto(s)", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } else if (modoLogin == 2) {

                    // A successful sign-in opens AlterarSenhaActivity and closes this screen; a
                    // failure leaves the user here with a toast.
                    firebaseAuth.signInWithEmailAndPassword(credenciais.getEmail(), credenciais.getSenha()).addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {

                            if (task.isSuccessful()) {

                                startActivity(new Intent(LoginActivity.this, AlterarSenhaActivity.class));
                                finish();

                            } else {
                                Toast.makeText(LoginActivity.this, "Nome de usuário/senha incorreto(s)", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }

            }
        });

        // Listener de clique do botão esqueceu Senha
        esqueceuSenhaLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dialog dialog = new EsqueceuSenhaDialog(LoginActivity.this, LoginActivity.this);
                // create is called first only on API 21 and above; older versions go straight to
                // show.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.create();
                }
                dialog.show();
            }
        });

        // Listener de clique do texto Abrir Novo Estacionamento
        novoEstacionamentoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, CadastrarUsuarioActivity.class);
                // Passes navegacao = 3. The login screen is not finished, so going back from
                // sign-up returns here.
                intent.putExtra("navegacao", 3);
                startActivity(intent);

            }
        });

    }
}
