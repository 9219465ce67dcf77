/*
 * Starts the main screen from the logged-in user's account node. A missing account sends the user
 * to create an establishment, and a disabled account is signed out and sent to login. Otherwise
 * the account fills the global DatabasePaths and AppState fields, Firebase listeners are attached
 * for settings, users, license, services, products, convênios, promotions and today's expenses, a
 * default service is created on first access, and the access level is saved in SessaoPreferences.
 * establishmentId must be set before any of the child paths below are built from it.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.config.AppState;
import app.config.AppUtils;
import app.config.DatabasePaths;
import app.config.SessaoPreferences;
import app.settings.AppSettings;
import app.format.DateUtils;
import app.format.RegistroDados;
import app.format.ConfiguracoesListener;
import app.model.Service;
import app.model.UserAccount;

import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;
import com.mellatra.minhaoficinadigital.activity.CriarEstacionamentoActivity;
import com.mellatra.minhaoficinadigital.activity.LoginActivity;

import java.util.ArrayList;
import java.util.Date;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public final class PrincipalLoadCallback implements ValueEventListener {

    public final ActivityPrincipal principal;

    public PrincipalLoadCallback(ActivityPrincipal principal) {
        this.principal = principal;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        principal.gerenciadorDados = dataSnapshot.getValue(UserAccount.class);
        // Null means no account node exists yet; the activity finishes so it is removed from the
        // back stack before the creation screen opens.
        if (principal.gerenciadorDados == null) {
            Intent intent = new Intent(principal, CriarEstacionamentoActivity.class);
            principal.startActivity(intent);
            principal.finish();
            return;
        }
        if (!principal.gerenciadorDados.isHabilitado()) {
            // The session is signed out before login starts, and controleLogin is passed as 0 in
            // the intent.
            principal.autenticacao.signOut();
            Intent intent = new Intent(principal, LoginActivity.class);
            intent.putExtra("controleLogin", 0);
            principal.startActivity(intent);
            principal.finish();
            return;
        }
        DatabasePaths.nomeEstacionamento = principal.gerenciadorDados.getNomeEstacionamento();
        DatabasePaths.idEstacionamento = principal.gerenciadorDados.getIdEstacionamento();
        // This is the same composite key the other loaders build: name, a hyphen, then id.
        DatabasePaths.establishmentId = DatabasePaths.nomeEstacionamento + "-" + DatabasePaths.idEstacionamento;
        AppState.tipoUsuario = principal.gerenciadorDados.getNivelAcesso();
        AppState.nomeUsuario = principal.gerenciadorDados.getNome();
        AppState.loginUsuario = principal.gerenciadorDados.getLogin();
        AppState.proprietario = principal.gerenciadorDados.isProprietario();
        AppState.permissaoFuncionario = principal.gerenciadorDados.getRestricaoNaEmpresa();
        principal.registroDados = new RegistroDados();
        // The new-clients report is only shown for this one account
        if (principal.gerenciadorDados.getLogin().equals("owner@mail.example")) {
            principal.tvRelatorioNovosClientes.setVisibility(View.VISIBLE);
        }
        principal.tvNomeUsuarioLogado.setText(principal.gerenciadorDados.getNome());
        // On first access a default evaluation service is created
        if (principal.getIntent().getBooleanExtra("primeiroAcesso", false)) {
            Service avaliacao = new Service();
            avaliacao.setNome("Avaliação");
            avaliacao.setDescricao("Avaliação do veículo em atendimento");
            avaliacao.setValorCarroPequeno(0.0);
            avaliacao.setValorCarroIntermediario(0.0);
            avaliacao.setValorCarroGrande(0.0);
            avaliacao.setValorMoto(0.0);
            avaliacao.setValorPickup(0.0);
            avaliacao.setCustoCarroPequeno(0.0);
            avaliacao.setCustoCarroIntermediario(0.0);
            avaliacao.setCustoCarroGrande(0.0);
            avaliacao.setCustoMoto(0.0);
            avaliacao.setCustoPickup(0.0);
            avaliacao.setValorVariavel(false);
            // Position 1 places it first when services are read ordered by posicao.
            avaliacao.setPosicao(1);
            avaliacao.setId(AppUtils.generateFileId());
            // The key is the lowercased name with spaces removed, so a second write replaces the
            // same node rather than adding a copy.
            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("servicosOficina").child(avaliacao.getNome().toLowerCase().replaceAll(" ", "")).setValue(avaliacao);
        }
        // addValueEventListener keeps each listener attached and calls it again on every change,
        // not just once.
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("configuracoes").addValueEventListener(new ActivityPrincipalConfigLoader(principal));
        // Users are queried only while the shared list is empty, filtered by establishment name
        // under the usuarios root rather than under establishmentId.
        if (AppState.listaUsuarios.size() == 0) {
            principal.configuracoesListener = new ConfiguracoesListener();
            (principal.refConfiguracoes = AppSettings.getDatabase().child("usuarios")).orderByChild("nomeEstacionamento").equalTo(DatabasePaths.nomeEstacionamento).addValueEventListener(principal.configuracoesListener);
        }
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("licenca").addValueEventListener(new LicenseStatusCallback(principal));
        // The list is created before the listener is attached, so on a later load the non-null
        // list makes this block skip attaching again.
        if (AppState.listaServicos == null) {
            AppState.listaServicos = new ArrayList<>();
            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("servicosOficina").orderByChild("posicao").addValueEventListener(principal.servicosListener);
        }
        if (AppState.listaProdutos == null) {
            AppState.listaProdutos = new ArrayList<>();
            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("produtos").orderByChild("posicao").addValueEventListener(principal.produtosListener);
        }
        // Unlike services and products, the convênios listener is attached on every load; only the
        // creation of the list is guarded.
        if (AppState.listaConvenios == null) {
            AppState.listaConvenios = new ArrayList<>();
        }
        (principal.refConvenios = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("convenios")).addValueEventListener(principal.conveniosListener);
        // The promotion listener is attached only while gerenciadorPermissoes is still null.
        if (principal.gerenciadorPermissoes == null) {
            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("promocao").addValueEventListener(new PrincipalConfigListener(principal));
        }
        principal.atualizarResumoPatio();
        // Expenses are keyed by day in dd-MM-yyyy form, so only today's node is watched.
        String dataHoje = DateUtils.format("dd-MM-yyyy", new Date());
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("despesas").child(dataHoje).addValueEventListener(new PrincipalTotalsCallback(principal));
        SessaoPreferences sessaoPreferences = principal.sessaoPreferences;
        String acaoUsuario = principal.gerenciadorDados.getNivelAcesso();
        sessaoPreferences.editor.putString("NIVEL_ACESSO", acaoUsuario);
        // commit writes the preference synchronously.
        sessaoPreferences.editor.commit();
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {
    }
}
