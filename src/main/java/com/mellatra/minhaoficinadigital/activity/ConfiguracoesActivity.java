/*
 * Administration menu. Most buttons open another screen; history, contact and logout behave
 * differently. History opens the services history directly unless AppState.usarProdutos is set, in
 * which case a dialog asks whether to open services or sales. Contact shows a dialog that also
 * offers a WhatsApp option, and logout signs out, opens login and finishes this screen. All
 * listeners are wired in onCreate, and apart from the views the only shared state is
 * dialogBuilder, which holds the most recently built dialog builder.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.mellatra.minhaoficinadigital.R;

import app.config.AppState;
import app.config.DatabasePaths;

import app.listeners.AbrirHistoricoServicosListener;
import app.listeners.AbrirHistoricoVendasListener;
import app.listeners.DialogNoOpClickListener;
import app.listeners.WhatsAppHelpClickListener;

import app.settings.AppSettings;

public class ConfiguracoesActivity extends AppCompatActivity {
    public static final int defaultActivityIndex = 0;
    public Button adsButton;
    public Button agreementsButton;
    public Button cashButton;
    public Button contactButton;
    public Button expensesButton;
    public Button historyButton;
    public Button licenseButton;
    public Button logoutButton;
    public Button priceListButton;
    public Button printerButton;
    public Button privacyButton;
    public Button promotionButton;
    public Button otherSettingsButton;
    public Button productsButton;
    public Button reportsButton;
    public Button usersButton;
    public Toolbar toolbar;
    /**
     * Replaced on each history or contact click: a new builder is stored here, then the negative
     * button is added and the dialog shown through this field.
     */
    public AlertDialog.Builder dialogBuilder;

    public ConfiguracoesActivity() {
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("patio");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_configuracoes);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar_configuracoes);
        this.logoutButton = (Button) this.findViewById(R.id.bt_sair_configuracoes);
        this.priceListButton = (Button) this.findViewById(R.id.bt_precos_lava_jato);
        this.reportsButton = (Button) this.findViewById(R.id.bt_relatorios);
        this.usersButton = (Button) this.findViewById(R.id.bt_gerenciar_usuarios);
        this.expensesButton = (Button) this.findViewById(R.id.bt_despesas);
        this.adsButton = (Button) this.findViewById(R.id.bt_anuncios);
        this.promotionButton = (Button) this.findViewById(R.id.bt_promocao);
        this.printerButton = (Button) this.findViewById(R.id.bt_configurar_impressora);
        this.licenseButton = (Button) this.findViewById(R.id.bt_licenca);
        this.historyButton = (Button) this.findViewById(R.id.bt_historico);
        this.cashButton = (Button) this.findViewById(R.id.bt_caixa);
        this.privacyButton = (Button) this.findViewById(R.id.bt_politica_privacidade);
        this.contactButton = (Button) this.findViewById(R.id.bt_contato);
        this.otherSettingsButton = (Button) this.findViewById(R.id.bt_outras_configuracoes);
        this.agreementsButton = (Button) this.findViewById(R.id.bt_convenios);
        this.productsButton = (Button) this.findViewById(R.id.bt_produtos);
        this.toolbar.setTitle("Administração");
        this.toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        this.setSupportActionBar(this.toolbar);
        // Plain navigation buttons start their target screen with no extras and keep this screen
        // on the back stack, so back returns here.
        this.priceListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, ServicosActivity.class));
            }
        });
        this.productsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, ProdutosActivity.class));
            }
        });
        this.reportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, RelatorioActivity.class));
            }
        });
        this.expensesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, DespesasActivity.class));
            }
        });
        this.usersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, GerenciarFuncionariosActivity.class));
            }
        });
        this.adsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, AnunciosActivity.class));
            }
        });
        this.promotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, PromocaoActivity.class));
            }
        });
        this.printerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, ImpressoraActivity.class));
            }
        });
        this.licenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, AssinaturaActivity.class));
            }
        });
        this.cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, CaixaActivity.class));
            }
        });
        // The history screen reads "servicosOuVendas" to choose what to show; this listener
        // decides the value, or asks the user.
        this.historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With products off, no choice is offered: the extra is fixed to "servicos" and no
                // dialog appears.
                if (!AppState.usarProdutos) {
                    final Intent intent = new Intent(ConfiguracoesActivity.this, HistoricoActivity.class);
                    intent.putExtra("servicosOuVendas", "servicos");
                    ConfiguracoesActivity.this.startActivity(intent);
                } else {
                    // Pergunta se o histórico desejado é o de serviços ou o de vendas
                    ConfiguracoesActivity activity = ConfiguracoesActivity.this;
                    // The positive button leads to services and the negative to sales; both
                    // listeners receive this activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    activity.dialogBuilder = builder;
                    builder.setTitle("Histórico");
                    builder.setMessage("Deseja acessar o histórico de serviços ou o histórico de vendas?");
                    builder.setIcon(android.R.drawable.ic_dialog_email);
                    builder.setPositiveButton("Serviços", new AbrirHistoricoServicosListener(activity));
                    activity.dialogBuilder.setNegativeButton("Vendas", new AbrirHistoricoVendasListener(activity));
                    // AlertDialog.Builder.show creates the dialog and displays it in one call.
                    activity.dialogBuilder.show();
                }

            }
        });
        this.contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity activity = ConfiguracoesActivity.this;
                // "Ok" closes the dialog through a listener that does nothing else; the WhatsApp
                // button hands this activity to WhatsAppHelpClickListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                activity.dialogBuilder = builder;
                builder.setTitle("Dúvidas?");
                builder.setMessage("Entre em contato por e-mail:\ncontato@suporte.example\nOu WhatsApp: (00) 00000-0000");
                builder.setIcon(android.R.drawable.ic_dialog_email);
                builder.setPositiveButton("Ok", new DialogNoOpClickListener());
                activity.dialogBuilder.setNegativeButton("WhatsApp", new WhatsAppHelpClickListener(activity));
                activity.dialogBuilder.show();
            }
        });
        this.privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, PoliticaPrivacidadeActivity.class));
            }
        });
        this.otherSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, OutrasConfiguracoesActivity.class));
            }
        });
        this.agreementsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConfiguracoesActivity.this.startActivity(new Intent(ConfiguracoesActivity.this, ConvenioActivity.class));
            }
        });
        this.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Signs out before LoginActivity starts, passing "controleLogin" as 0. Finishing
                // this screen means back from login does not return to administration.
                AppSettings.obterAutenticacao().signOut();
                ConfiguracoesActivity activity = ConfiguracoesActivity.this;
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("controleLogin", 0);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}
