/*
 * Presents a sign-up form that checks a name, a password pair and either an e-mail or a masked
 * mobile number, builds a UserAccount from them and creates the matching Firebase Authentication
 * account. The intent extra "navegacao" picks the mode. Value 3 registers the owner: the account
 * is marked as proprietor and administrator with a contact phone, and completion is handed to
 * SignUpCompleteListener. Any other value, including the -1 default, registers an employee tied to
 * the establishment held in DatabasePaths, saves it through UsuarioRepositorio once the account
 * exists, and closes the screen. A checkbox swaps the e-mail field for the phone field, and then
 * the login becomes the phone's digits plus a fixed domain suffix.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.mellatra.minhaoficinadigital.R;

import app.config.AppUtils;
import app.config.DatabasePaths;
import app.listeners.SignUpCompleteListener;
import app.model.UserAccount;
import app.repository.UsuarioRepositorio;
import app.settings.AppSettings;
import app.util.FieldValidator;

import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;

public class CadastrarUsuarioActivity extends AppCompatActivity {

    /**
     * Widgets are looked up once in onCreate and read later by the listeners, so every id used
     * below must exist in activity_cadastrar_usuario.
     */
    public EditText campoNome, campoEmail, campoSenha, campoConfirmarSenha, campoCelular, campoTelefoneProprietario;
    public RadioButton radioFuncionario, radioAdministrador;
    public Button botaoCadastrar;
    public TextView tvErroSenha, tvErroConfirmarSenha, tvNivelAcesso, alertaLoginTelefone, labelEmailTelefone,
            tvTelefoneProprietario;
    public CheckBox checkNaoTemEmail;
    public Toolbar toolbar;
    /**
     * Built fresh on each valid click of the register button and read again by the async
     * completion callback, so a second click before completion replaces the object that the
     * pending callback reads.
     */
    public UserAccount novoUsuario;
    public UsuarioRepositorio usuarioRepositorio;
    public SimpleMaskFormatter mascaraTelefone;

    // Verificar modo de navegação
    public int modoNavegacao;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastrar_usuario);

        // Configurar toolbar
        toolbar = findViewById(R.id.toolbar_cadastrar_usuario);
        campoNome = findViewById(R.id.et_nome_novo_funcionario);
        campoEmail = findViewById(R.id.et_email_novo_funcionario);
        campoSenha = findViewById(R.id.et_senha_novo_funcionario);
        campoConfirmarSenha = findViewById(R.id.et_confirmar_senha_novo_funcionario);
        campoCelular = findViewById(R.id.et_numero_celular);
        campoTelefoneProprietario = findViewById(R.id.et_telefone_proprietario);
        radioFuncionario = findViewById(R.id.rb_funcionario_comum_novo_funcionario);
        radioAdministrador = findViewById(R.id.rb_administrador_novo_funcionario);
        botaoCadastrar = findViewById(R.id.bt_cadastrar_novo_funcionario);
        tvErroSenha = findViewById(R.id.tv_senha_novo_funcionario);
        tvErroConfirmarSenha = findViewById(R.id.tv_confirmar_senha_novo_funcionario);
        tvNivelAcesso = findViewById(R.id.tv_nivel_acesso);
        alertaLoginTelefone = findViewById(R.id.tv_alerta_login_telefone);
        labelEmailTelefone = findViewById(R.id.tv_cad_usuario_email_telefone);
        tvTelefoneProprietario = findViewById(R.id.tv_cad_telefone_proprietario);
        checkNaoTemEmail = findViewById(R.id.cb_nao_tem_email);

        toolbar.setTitle("Novo usuário");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);

        // Recuperar modo de navegação selecionado
        modoNavegacao = getIntent().getIntExtra("navegacao", -1);
        // The mask "(NN) NNNNN-NNNN" is 15 characters when fully typed, e.g. "(11) 91234-1234",
        // and the length-15 checks in the click handler rely on that; one formatter is shared by
        // both watchers.
        mascaraTelefone = new SimpleMaskFormatter("(NN) NNNNN-NNNN");
        campoCelular.addTextChangedListener(new MaskTextWatcher(campoCelular, mascaraTelefone));
        campoTelefoneProprietario.addTextChangedListener(new MaskTextWatcher(campoTelefoneProprietario, mascaraTelefone));

        // Modo 3: cadastro do proprietário
        if (3 == modoNavegacao) {

            // Owner mode hides the access-level radios and the no-e-mail checkbox and shows the
            // owner phone field instead; the owner's access level is fixed to administrator on
            // submit.
            tvNivelAcesso.setVisibility(View.INVISIBLE);
            radioFuncionario.setVisibility(View.INVISIBLE);
            radioAdministrador.setVisibility(View.INVISIBLE);
            checkNaoTemEmail.setVisibility(View.INVISIBLE);
            campoCelular.setVisibility(View.INVISIBLE);
            campoTelefoneProprietario.setVisibility(View.VISIBLE);
            tvTelefoneProprietario.setVisibility(View.VISIBLE);

        } else {
            // Only the non-owner branch runs this; that branch later copies
            // DatabasePaths.nomeEstacionamento and idEstacionamento into the new user.
            AppUtils.loadEstablishmentId(getApplicationContext());
        }

        // Shows the length hint only when the field loses focus with some text in it, while an
        // empty field or regained focus clears it; the click handler repeats the check, so this is
        // feedback only.
        campoSenha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!FieldValidator.estaVazio(campoSenha, "")
                        && !hasFocus && campoSenha.getText().toString().length() < 8) {
                    tvErroSenha.setText("Mínimo de 8 caracteres");
                } else {
                    tvErroSenha.setText("");
                }

            }
        });

        // Compares against the password text as it is at the moment focus leaves; editing the
        // password afterwards does not refresh this label until the confirmation loses focus again
        // or the button is pressed.
        campoConfirmarSenha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!FieldValidator.estaVazio(campoConfirmarSenha, "")
                        && !hasFocus && !campoSenha.getText().toString().equals(campoConfirmarSenha.getText().toString())) {
                    tvErroConfirmarSenha.setText("Senhas diferentes");
                } else {
                    tvErroConfirmarSenha.setText("");
                }

            }
        });

        botaoCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Validar senha e confirmação de senha
                String senha = campoSenha.getText().toString();
                String confirmarSenha = campoConfirmarSenha.getText().toString();
                boolean sucessoSenha = true, sucessoConfSenha = true;
                // Labels are cleared first so an error from a previous attempt disappears; each
                // check below sets its own message independently, so both can show at once.
                tvErroSenha.setText("");
                tvErroConfirmarSenha.setText("");

                if (senha.length() < 8) {
                    tvErroSenha.setText("Mínimo de 8 caracteres");
                    sucessoSenha = false;
                }

                if (!senha.equals(confirmarSenha)) {
                    tvErroConfirmarSenha.setText("Senhas diferentes");
                    sucessoConfSenha = false;
                }

                // The ternary binds looser than &&. With the checkbox ticked, the phone must be
                // non-empty and exactly 15 masked characters; otherwise only a non-empty e-mail is
                // required. The name is checked for emptiness untrimmed but stored trimmed.
                if (sucessoSenha && sucessoConfSenha && (!FieldValidator.estaVazio(campoNome, ""))

                        && (checkNaoTemEmail.isChecked() ? !FieldValidator.estaVazio(campoCelular, "")
                        && campoCelular.getText().toString().length() == 15 :
                        !FieldValidator.estaVazio(campoEmail, ""))) {

                    novoUsuario = new UserAccount();
                    usuarioRepositorio = new UsuarioRepositorio();
                    novoUsuario.setNome(campoNome.getText().toString().trim());

                    if (checkNaoTemEmail.isChecked()) {
                        // Strips the mask punctuation, e.g. "(11) 91234-1234" becomes
                        // "11912341234", and appends the fixed domain so the phone can act as a
                        // Firebase e-mail login; the same suffix is tested in the callback to skip
                        // e-mail verification.
                        String telefoneInformado = campoCelular.getText().toString()
                                .replace("(", "")
                                .replace(")", "")
                                .replace(" ", "")
                                .replace("-", "");
                        novoUsuario.setLogin(telefoneInformado + "@contas.example");

                    } else {
                        // E-mail logins are lower-cased and trimmed before use.
                        novoUsuario.setLogin(campoEmail.getText().toString().toLowerCase().trim());
                    }

                    // New accounts start enabled with a fixed-value commission of 0.0 in both
                    // modes.
                    novoUsuario.setHabilitado(true);
                    novoUsuario.setTipoComissao("valor fixo");
                    novoUsuario.setComissao(0.0);

                    if (3 == modoNavegacao) {

                        // Owner mode requires the separate owner phone, fully masked, and stores
                        // it with its mask characters; a short or empty phone shows a toast and no
                        // account is created.
                        if (!FieldValidator.estaVazio(campoTelefoneProprietario, "")
                                && campoTelefoneProprietario.getText().toString().length() == 15) {

                            novoUsuario.setProprietario(true);
                            novoUsuario.setNivelAcesso("administrador");
                            novoUsuario.setTelefone(campoTelefoneProprietario.getText().toString());
                            novoUsuario.setRestricaoNaEmpresa("entrada e saida");
                            // Cadastrar usuário no Firebase
                            FirebaseAuth firebaseAuth = AppSettings.obterAutenticacao();

                            // The owner path does not call usuarioRepositorio here; what happens
                            // after creation is left to SignUpCompleteListener, which receives
                            // this activity and the auth instance.
                            Task task = firebaseAuth.createUserWithEmailAndPassword(novoUsuario.getLogin(), campoSenha.getText().toString());
                            task.addOnCompleteListener(new SignUpCompleteListener(CadastrarUsuarioActivity.this, firebaseAuth));

                        } else {
                            Toast.makeText(CadastrarUsuarioActivity.this,
                                    "Verifique o número de celular informado",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        novoUsuario.setProprietario(false);
                        // Employees inherit the establishment name and id currently held in
                        // DatabasePaths' static fields.
                        novoUsuario.setNomeEstacionamento(DatabasePaths.nomeEstacionamento);
                        novoUsuario.setIdEstacionamento(DatabasePaths.idEstacionamento);
                        // The user is an administrator only when that radio is checked; otherwise,
                        // including when neither radio is checked, the user is an employee.
                        if (radioAdministrador.isChecked()) {
                            novoUsuario.setNivelAcesso("administrador");
                        } else {
                            novoUsuario.setNivelAcesso("funcionario");
                        }
                        novoUsuario.setRestricaoNaEmpresa("entrada e saida");

                        // Cadastrar usuário no Firebase
                        FirebaseAuth firebaseAuth = AppSettings.obterAutenticacao();

                        Task task = firebaseAuth.createUserWithEmailAndPassword(novoUsuario.getLogin(), campoSenha.getText().toString());

                        task.addOnCompleteListener(new OnCompleteListener<Object>() {
                            @Override
                            public void onComplete(Task<Object> task) {
                                // On success the user record is saved. For real e-mail logins a
                                // verification mail is sent, and the toast waits for that send to
                                // finish; phone logins show their toast at once.
                                if (task.isSuccessful()) {

                                    usuarioRepositorio.salvar(novoUsuario);
                                    if (!novoUsuario.getLogin().contains("@contas.example")) {
                                        firebaseAuth.getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                Toast.makeText(CadastrarUsuarioActivity.this,
                                                        "Usuário cadastrado com sucesso.\nE-mail de confirmação enviado.",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        Toast.makeText(CadastrarUsuarioActivity.this,
                                                "Usuário cadastrado com sucesso",
                                                Toast.LENGTH_LONG).show();
                                    }

                                    // Atualizar nome do perfil do usuário
                                    UserProfileChangeRequest perfilUsuario = new UserProfileChangeRequest.Builder()
                                            .setDisplayName(novoUsuario.getNome()).build();
                                    // getCurrentUser() is the account just created, because
                                    // createUserWithEmailAndPassword signs it in; its display name
                                    // becomes the trimmed name. finish() does not wait for
                                    // updateProfile or the verification send.
                                    firebaseAuth.getCurrentUser().updateProfile(perfilUsuario);
                                    finish();

                                } else {
                                    // Verificar erros ao cadastrar
                                    String erroExcecao = task.getException().getClass().getSimpleName();

                                    // The error kind is matched by the exception's simple class
                                    // name. A collision means the login is already taken and is
                                    // reported as phone or e-mail depending on the checkbox; every
                                    // other failure gets the generic message.
                                    if (erroExcecao.equals("FirebaseAuthUserCollisionException")) {
                                        if (checkNaoTemEmail.isChecked()) {
                                            Toast.makeText(CadastrarUsuarioActivity.this,
                                                    "Telefone já cadastrado",
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(CadastrarUsuarioActivity.this,
                                                    "E-mail já cadastrado",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(CadastrarUsuarioActivity.this,
                                                "Verifique os dados informados",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }

                } else {
                    // Reached when any field check fails; the specific password labels have
                    // already been set above.
                    Toast.makeText(CadastrarUsuarioActivity.this,
                            "Verifique os dados informados",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        checkNaoTemEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggling swaps which login field is visible. The hidden field keeps its text,
                // and only the checkbox state decides which one the click handler reads.
                if (checkNaoTemEmail.isChecked()) {
                    campoEmail.setVisibility(View.INVISIBLE);
                    campoCelular.setVisibility(View.VISIBLE);
                    labelEmailTelefone.setText("Número do celular");
                    alertaLoginTelefone.setText("Para acessar o app, informar o número do telefone, sem caracteres especiais, na tela de Login (ex.: 11912341234).");

                } else {
                    campoCelular.setVisibility(View.INVISIBLE);
                    campoEmail.setVisibility(View.VISIBLE);
                    labelEmailTelefone.setText("E-mail");
                    alertaLoginTelefone.setText("");
                }
            }
        });
    }
}
