/*
 * Manages the users registered under the current workshop name. A FuncionarioLoadCallback, given
 * this activity and the logged-in login, listens on "usuarios" filtered by nomeEstacionamento and
 * stands behind the spinner's name list. In that list, position 0 is a prompt and position p is
 * user p-1. Choosing a user sets funcionarioSelecionado, and every action button first passes
 * funcionarioEscolhido. Removal goes through a confirmation dialog handled by
 * FuncionarioRemoverDialogListener. Commission changes go through a dialog that saves with
 * UsuarioRepositorio.atualizar. Password changes go through LoginActivity. The listener lives from
 * onCreate until onDestroy.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.Query;
import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.List;

import app.config.AppState;
import app.config.DatabasePaths;
import app.listeners.FuncionarioLoadCallback;
import app.listeners.FuncionarioRemoverDialogListener;
import app.model.UserAccount;
import app.repository.UsuarioRepositorio;
import app.settings.AppSettings;

/**
 * The workshop's users: pick one to see its name and login, set its commission, change its
 * password or take its access away, or add a new one (CadastrarUsuarioActivity in its employee
 * mode).
 */
public class GerenciarFuncionariosActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public Spinner spFuncionarios;
    public TextView campoNome, campoLogin;
    public Button botaoAdicionar, botaoRemover, botaoDefinirComissao, botaoAlterarSenha;
    /** The workshop's enabled users; name index i (after the prompt at 0) is user i-1. */
    public final List<UserAccount> listaFuncionarios = new ArrayList<>();
    public final List<String> listaNomesFuncionarios = new ArrayList<>();
    public ArrayAdapter<String> adaptadorListaFuncionarios;
    /**
     * The user last picked in the spinner. Returning to the prompt keeps it, because the removal
     * (FuncionarioRemoverDialogListener) still reads it after moving the spinner back there.
     */
    public UserAccount funcionarioSelecionado;
    /**
     * Saves the commission edits made in definirComissao.
     */
    public UsuarioRepositorio funcionarioDao;
    public Query usuariosQuery;
    /**
     * Kept in a field so onDestroy can detach exactly this listener from usuariosQuery.
     */
    public FuncionarioLoadCallback usuariosListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerenciar_funcionarios);

        toolbar = findViewById(R.id.toolbar_gerenciar_funcionarios);
        spFuncionarios = findViewById(R.id.sp_funcionarios);
        campoNome = findViewById(R.id.tv_nome_funcionario);
        campoLogin = findViewById(R.id.tv_login_funcionario);
        botaoAdicionar = findViewById(R.id.bt_adicionar_funcionario);
        botaoRemover = findViewById(R.id.bt_remover_funcionario);
        botaoDefinirComissao = findViewById(R.id.bt_definir_comissao);
        botaoAlterarSenha = findViewById(R.id.bt_alterar_senha_funcionario);

        toolbar.setTitle("Usuários");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        funcionarioDao = new UsuarioRepositorio();
        // The adapter works on listaNomesFuncionarios itself, so changes to that list only show
        // after the adapter is notified.
        adaptadorListaFuncionarios = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, listaNomesFuncionarios);
        spFuncionarios.setAdapter(adaptadorListaFuncionarios);
        spFuncionarios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt, and the upper bound keeps the lookup inside
                // listaFuncionarios. For example, with 3 users the valid positions are 1 to 3,
                // mapping to indexes 0 to 2.
                if (position > 0 && position <= listaFuncionarios.size()) {
                    funcionarioSelecionado = listaFuncionarios.get(position - 1);
                    campoNome.setText(funcionarioSelecionado.getNome());
                    campoLogin.setText(funcionarioSelecionado.getLogin());
                } else {
                    campoNome.setText("");
                    campoLogin.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                campoNome.setText("");
                campoLogin.setText("");
            }
        });

        // The filter uses DatabasePaths.nomeEstacionamento as it stands when the screen opens, so
        // users are matched by workshop name.
        usuariosQuery = AppSettings.getDatabase().child("usuarios").orderByChild("nomeEstacionamento").equalTo(DatabasePaths.nomeEstacionamento);
        usuariosListener = new FuncionarioLoadCallback(this, AppState.loginUsuario);
        usuariosQuery.addValueEventListener(usuariosListener);

        // No "navegacao" extra: CadastrarUsuarioActivity registers an employee or administrator.
        botaoAdicionar.setOnClickListener(v -> startActivity(new Intent(GerenciarFuncionariosActivity.this, CadastrarUsuarioActivity.class)));

        // Only a confirmation is shown here; the removal itself runs in the listener attached to
        // "Sim".
        botaoRemover.setOnClickListener(v -> {
            if (funcionarioEscolhido()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GerenciarFuncionariosActivity.this);
                builder.setTitle("Remover funcionário");
                builder.setMessage("Deseja remover o acesso de " + funcionarioSelecionado.getNome() + "?");
                builder.setPositiveButton("Sim", new FuncionarioRemoverDialogListener(GerenciarFuncionariosActivity.this));
                builder.setNegativeButton("Não", null);
                builder.show();
            }
        });

        botaoDefinirComissao.setOnClickListener(v -> {
            if (funcionarioEscolhido()) {
                definirComissao();
            }
        });

        // LoginActivity's password-change login (controleLogin 2): the chosen user signs in with
        // the current password, then AlterarSenhaActivity sets the new one.
        botaoAlterarSenha.setOnClickListener(v -> {
            if (funcionarioEscolhido()) {
                Intent intent = new Intent(GerenciarFuncionariosActivity.this, LoginActivity.class);
                intent.putExtra("controleLogin", 2);
                // LoginActivity receives the chosen user's name, not its login.
                intent.putExtra("nomeUsuario", funcionarioSelecionado.getNome());
                startActivity(intent);
            }
        });
    }

    /** True when a user is chosen in the spinner; otherwise asks for one. */
    public final boolean funcionarioEscolhido() {
        // The position test rejects the prompt even though funcionarioSelecionado keeps the last
        // user. The null test covers the case where no user has been picked yet.
        if (spFuncionarios.getSelectedItemPosition() <= 0 || funcionarioSelecionado == null) {
            Toast.makeText(this, "Escolha o funcionário", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * How the chosen user's commission is calculated (the reports read it from the user record):
     * a fixed amount per service or a percentage of the service value, saved with "Salvar".
     */
    public final void definirComissao() {
        View form = getLayoutInflater().inflate(R.layout.dialog_comissao_funcionario, null);
        RadioButton percentual = form.findViewById(R.id.rb_comissao_percentual);
        RadioButton valorFixo = form.findViewById(R.id.rb_comissao_valor_fixo);
        EditText valor = form.findViewById(R.id.et_valor_comissao);
        (UserAccount.VALOR_PERCENTUAL.equals(funcionarioSelecionado.getTipoComissao()) ? percentual : valorFixo).setChecked(true);
        // The stored value is shown as Java prints a double, so a commission of 10 appears as
        // "10.0".
        valor.setText(String.valueOf(funcionarioSelecionado.getComissao()));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Comissão de " + funcionarioSelecionado.getNome());
        builder.setView(form);
        builder.setPositiveButton("Salvar", (dialog, which) -> {
            try {
                // A comma is accepted as the decimal separator: "7,5" becomes 7.5. Empty or
                // non-numeric text throws before setComissao runs, so neither the value nor the
                // type changes and nothing is saved.
                funcionarioSelecionado.setComissao(Double.parseDouble(valor.getText().toString().replace(',', '.')));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Informe o valor da comissão", Toast.LENGTH_SHORT).show();
                return;
            }
            // The type is set only after the number parsed, so a failed entry leaves both fields
            // untouched.
            funcionarioSelecionado.setTipoComissao(percentual.isChecked() ? UserAccount.VALOR_PERCENTUAL : UserAccount.VALOR_FIXO);
            // The toast below appears straight after this call and does not wait for any result.
            funcionarioDao.atualizar(funcionarioSelecionado);
            Toast.makeText(this, "Comissão salva", Toast.LENGTH_SHORT).show();
        });
        builder.setNegativeButton("Cancelar", null);
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // The listener stays attached while the activity is merely stopped, for example while
        // CadastrarUsuarioActivity is on top, and is detached only here.
        usuariosQuery.removeEventListener(usuariosListener);
        super.onDestroy();
    }
}
