/*
 * Wires the subscription screen to two asynchronous sources: the workshop's licence node in the
 * Realtime Database and the Play Billing client. What they deliver is kept in the public fields
 * licenca and skuDetailsMap, and the listener objects built here get them through this activity.
 * onCreate attaches the licence listener, builds the billing client with this activity as its
 * purchase listener and connects. The plan buttons then go through assinar, the store answers in
 * onPurchasesUpdated, and onDestroy detaches both sources. A plan button only warns until
 * skuDetailsMap holds its product, and a paid purchase is recorded only once licenca is set.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.database.DatabaseReference;
import com.mellatra.minhaoficinadigital.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.DatabasePaths;
import app.format.RegistroDados;
import app.listeners.AssinaturaStatusCallback;
import app.listeners.SkuDetailsListener;
import app.listeners.WhatsAppContactListener;
import app.model.License;
import app.settings.AppSettings;

/**
 * The subscription screen: the workshop's stored licence (status, days left, monthly and annual
 * values) and the monthly and annual subscriptions through the Play Store. A purchase the store
 * reports as paid marks the licence "Processando assinatura", which the main screen then turns into
 * an active subscription; until the store reports it, the licence stays as it is.
 */
public class AssinaturaActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /** Play Store subscription products. */
    public static final String SKU_MENSAL = "assinatura_mensal";
    /**
     * Both ids are requested together in conectarLoja and are the keys that assinar looks up in
     * skuDetailsMap, so they must match the subscription products configured in the store.
     */
    public static final String SKU_ANUAL = "assinatura_anual";

    public Toolbar toolbar;
    /**
     * Null until something assigns it; while it is null the "pagar menos" link does nothing and
     * onPurchasesUpdated records no paid purchase.
     */
    public License licenca;
    public TextView statusText, diasText, mensagemText, valorText, valorAnualText, textoDetalhe1, textoDetalhe2,
            textoDetalhe3, actTermosServicoA2, saibaMaisText, contatoText, licencaText;
    public LinearLayout layoutBotoes;
    public Button botaoAssinar, btOperacao01, btOperacao02;

    /** The store's details of each subscription, by product id; empty until the store answers. */
    public final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    public BillingClient billingClient;
    public DatabaseReference licencaRef;
    public AssinaturaStatusCallback licencaListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assinatura);

        toolbar = findViewById(R.id.toolbar_assinatura);
        statusText = findViewById(R.id.tv_status_assinatura);
        diasText = findViewById(R.id.tv_dias_licenca);
        mensagemText = findViewById(R.id.tv_mensagem_assinatura);
        botaoAssinar = findViewById(R.id.bt_assinar);
        textoDetalhe1 = findViewById(R.id.tv_detalhe_assinatura_1);
        valorText = findViewById(R.id.tv_valor_assinatura);
        textoDetalhe2 = findViewById(R.id.tv_detalhe_assinatura_2);
        valorAnualText = findViewById(R.id.tv_valor_assinatura_anual_a);
        textoDetalhe3 = findViewById(R.id.tv_detalhe_assinatura_3);
        btOperacao01 = findViewById(R.id.bt_operacao_01);
        btOperacao02 = findViewById(R.id.bt_operacao_02);
        layoutBotoes = findViewById(R.id.layout_botoes_assinatura);
        saibaMaisText = findViewById(R.id.tv_saiba_mais_licenca);
        licencaText = findViewById(R.id.tv_ver_licenca);
        contatoText = findViewById(R.id.tv_contato_assinatura);
        actTermosServicoA2 = findViewById(R.id.tv_termos_servico);

        toolbar.setTitle("Assinatura");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Unlike the form screens, this one does not load DatabasePaths.establishmentId when it is
        // empty, so the id has to be set already. The listener stays attached for the life of the
        // screen and gets every change, not only the first value. onDestroy removes this same
        // instance, which is why it is kept in a field.
        licencaRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("licenca");
        licencaListener = new AssinaturaStatusCallback(this);
        licencaRef.addValueEventListener(licencaListener);

        // The billing library requires enablePendingPurchases before build. Setting this activity
        // as listener routes every purchase result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        conectarLoja();

        btOperacao01.setOnClickListener(v -> assinar(SKU_MENSAL));
        btOperacao02.setOnClickListener(v -> assinar(SKU_ANUAL));

        // "Pagar menos": the annual plan or a bank transfer, asked for by WhatsApp.
        textoDetalhe3.setOnClickListener(v -> {
            if (licenca != null) {
                Intent intent = new Intent(AssinaturaActivity.this, PagarMenosActivity.class);
                intent.putExtra("valorMensal", licenca.getValorMensal());
                intent.putExtra("valorAnual", licenca.getValorAnual());
                startActivity(intent);
            }
        });

        saibaMaisText.setOnClickListener(v -> startActivity(new Intent(AssinaturaActivity.this, SaibaMaisLicencaActivity.class)));

        licencaText.setOnClickListener(v -> startActivity(new Intent(AssinaturaActivity.this, LicencaActivity.class)));

        actTermosServicoA2.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/about/play-terms/"))));

        contatoText.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(AssinaturaActivity.this);
            builder.setTitle("Dúvidas sobre a assinatura?");
            builder.setMessage("Fale com o nosso atendimento pelo WhatsApp.");
            builder.setPositiveButton("WhatsApp", new WhatsAppContactListener(AssinaturaActivity.this));
            builder.setNegativeButton("Cancelar", null);
            builder.show();
        });
    }

    /** Connects to the Play Store and asks for both subscriptions' details. */
    public final void conectarLoja() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any other setup result is dropped silently: no details are requested,
                // skuDetailsMap stays empty, and each plan button shows the unavailability toast.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(Arrays.asList(SKU_MENSAL, SKU_ANUAL))
                            .setType(BillingClient.SkuType.SUBS)
                            .build();
                    // Both products go in one subscription query, and the answer arrives later on
                    // SkuDetailsListener, which is given this activity.
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsListener(AssinaturaActivity.this));
                }
            }

            // Calling conectarLoja again reuses the same billingClient and registers a fresh state
            // listener.
            @Override
            public void onBillingServiceDisconnected() {
                // The store dropped a connection that had been set up: connect again.
                conectarLoja();
            }
        });
    }

    /** Opens the Play Store's purchase of the subscription; without the store's details, says so. */
    public final void assinar(String sku) {
        // The lookup returns null whenever the map has no entry for the id, as it does before the
        // store's details are stored.
        SkuDetails details = skuDetailsMap.get(sku);
        if (details == null) {
            Toast.makeText(this, "Assinatura indisponível no momento. Verifique a conexão com a Play Store.", Toast.LENGTH_LONG).show();
            return;
        }
        // The store shows its own purchase sheet; the outcome is not returned here but delivered
        // to onPurchasesUpdated.
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a null list counts as nothing bought and shows nothing. Worked cases: OK with
        // one PURCHASED purchase records it; USER_CANCELED shows nothing; any other code, such as
        // an error or ITEM_ALREADY_OWNED, shows the generic problem toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Each paid purchase in the list is written to the licence in turn, so with
                // several purchases the order id and payload of the last one remain in licenca.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && licenca != null) {
                    licenca.setStatusAssinatura("Processando assinatura");
                    licenca.setOrderId(purchase.getOrderId());
                    licenca.setDeveloperPayload(purchase.getDeveloperPayload());
                    // The licence is saved before the acknowledgement is sent, and the
                    // acknowledgement's result is only logged, so the save does not depend on it.
                    new RegistroDados().salvar(licenca);
                    // Play Billing refunds subscription purchases left unacknowledged for three
                    // days, so a paid purchase is acknowledged here unless the store reports it
                    // already was.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(params, resultado ->
                                Log.d("AssinaturaActivity", "Confirmação da compra: " + resultado.getResponseCode()));
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // A pending payment leaves the licence untouched; only the toast tells the
                    // user.
                    Toast.makeText(this, "Pagamento pendente na Play Store", Toast.LENGTH_LONG).show();
                }
            }
        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, "Problema ao processar a assinatura", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the exact listener instance added in onCreate and closes the store connection;
        // after endConnection the client can't be reused.
        licencaRef.removeEventListener(licencaListener);
        billingClient.endConnection();
        super.onDestroy();
    }
}
