/*
 * Applies the establishment's settings snapshot from Firebase Realtime Database to the app and to
 * the main screen. onDataChange copies each Settings value into static AppSettings fields, which
 * the other listeners here also read, and fills defaults for a few null strings. It then uses
 * AppSettings.logo and the logo flag to choose between fetching the logo from Firebase Storage
 * through Glide and showing a cached or bundled image. After that it sets the toolbar title, shows
 * or hides the cash summary by access level, starts the pending-payment and sequential-number
 * observers when they are enabled, and saves the establishment id to SharedPreferences. The
 * AppSettings fields must be filled first, because the later steps read them back.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.ActivityPrincipal;

import app.config.DatabasePaths;
import app.model.Settings;
import app.settings.AppSettings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Value listener for the settings node; it holds the main activity so the callback can update that
 * activity's views.
 */
public final class ActivityPrincipalConfigLoader implements ValueEventListener {
    public final ActivityPrincipal activity;

    public ActivityPrincipalConfigLoader(ActivityPrincipal principal) {
        this.activity = principal;
    }

    /**
     * A cancelled or denied read does nothing, so AppSettings and the screen keep their previous
     * state.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // getValue returns null when the node holds no data, so the settings node must exist;
        // otherwise the first getter call below throws.
        Settings settings2 = snapshot.getValue(Settings.class);
        // Values are copied by getter, not by matching names: showCustomField takes
        // isAdicionarTelefone, customFieldName takes getTipoTelefone, headerText takes getEndereco
        // and rodape takes getMsgReciboEntrada.
        AppSettings.trocoAutomatico = settings2.isReceberValorMenor();
        AppSettings.establishmentName = settings2.getNomeFantasia();
        AppSettings.showHeaderText = settings2.isImprimirEndereco();
        AppSettings.headerText = settings2.getEndereco();
        AppSettings.secondCopyEnabled = settings2.isSegundaViaReciboSaida();
        AppSettings.funcionarioComumVerCaixa = settings2.isFuncionarioComumVerCaixa();
        AppSettings.showCnpj = settings2.isAdicionarCNPJ();
        AppSettings.cnpj = settings2.getCnpj();
        AppSettings.showCustomField = settings2.isAdicionarTelefone();
        AppSettings.customFieldValue = settings2.getTelefone();
        AppSettings.customFieldName = settings2.getTipoTelefone();

        AppSettings.showModel = settings2.isModeloCorVeiculo();
        AppSettings.exibirTempoServico = settings2.isInicioFimServico();
        AppSettings.mostrarDesconto = settings2.isHabilitarDesconto();
        AppSettings.showClientName = settings2.isImprimirNomeCliente();
        AppSettings.showServiceEmployee = settings2.isInformarFuncionario();
        AppSettings.usaAvarias = settings2.isHabilitarAvarias();
        AppSettings.exibirObservacoes = settings2.isHabilitarObservacoes();
        AppSettings.showMileage = settings2.isHabilitarQuilometragem();
        AppSettings.usaDefeito = settings2.isHabilitarDefeito();
        AppSettings.showTechnicalReport = settings2.isHabilitarLaudoTecnico();
        AppSettings.showWarranty = settings2.isHabilitarGarantia();
        AppSettings.whatsappHabilitado = settings2.isHabilitarMensagemWhatsApp();
        AppSettings.mostrarCpfCnpj = settings2.isImprimirCPFCNPJRPS();
        AppSettings.showForecast = settings2.isHabilitarPrevisaoEntrega();
        AppSettings.fotoVeiculoAtiva = settings2.isHabilitarFotoEntrada();
        AppSettings.editarTodos = settings2.isFuncionarioAtualizarObservacoes();
        AppSettings.funcionarioComumTirarFotoAposEntrada = settings2.isFuncionarioComumTirarFotoAposEntrada();
        AppSettings.gerarPdf = settings2.isHabilitarPDF();
        AppSettings.printPhotos = settings2.isImprimirFotoCarroTicket();
        AppSettings.showPrisma = settings2.isHabilitarPrisma();
        AppSettings.printDamagePhotos = settings2.isHabilitarTirarFotoAvarias();
        AppSettings.administradorProprietarioPodeExcluir = settings2.isAdministradorProprietarioPodeExcluir();
        AppSettings.administradorComumPodeExcluir = settings2.isAdministradorComumPodeExcluir();
        AppSettings.formasPagamentoExtrasAtivo = settings2.isHabilitarOutrasFormasPagamento();
        AppSettings.habilitarPagamentoPosterior = settings2.isHabilitarPagamentoPosterior();
        AppSettings.imprimirAssinatura = settings2.isHabilitarAssinaturaCliente();
        AppSettings.habilitarNumeracaoSequencial = settings2.isHabilitarNumeracaoSequencial();
        AppSettings.showManufactureYear = settings2.isHabilitarAnoFabricacaoModelo();
        AppSettings.flagLogotipo = settings2.getTemLogotipo();
        AppSettings.kmPercorridosAtivo = settings2.isCobrarQuilometragem();
        AppSettings.valorKm = settings2.getValorQuilometragem();
        AppSettings.horasTrabalhadasAtivo = settings2.isCobrarPorHoraTrabalhada();
        AppSettings.valorHora = settings2.getValorHoraTrabalhada();
        // chavePix takes the QR-code value while valorChavePix takes getChavePIX; keep this
        // crossing when editing either line.
        AppSettings.chavePix = settings2.getQrCodePagamento();
        AppSettings.valorChavePix = settings2.getChavePIX();
        // The three strings below get non-null defaults when absent: "Telefone" for the key type
        // and "" for both receipt messages.
        if (settings2.getTipoChavePIX() == null)
            AppSettings.tipoChavePIX = "Telefone";
        else
            AppSettings.tipoChavePIX = settings2.getTipoChavePIX();
        if (settings2.getMsgReciboEntrada() == null)
            AppSettings.rodape = "";
        else
            AppSettings.rodape = settings2.getMsgReciboEntrada();
        if (settings2.getMsgDoisReciboEntrada() == null)
            AppSettings.msgDoisReciboEntrada = "";
        else
            AppSettings.msgDoisReciboEntrada = settings2.getMsgDoisReciboEntrada();
        // A missing print mode falls back to "Imprimir nome"; any stored value is kept unchanged.
        if (settings2.getImprimirMarca() == null)
            AppSettings.logoMode = "Imprimir nome";
        else if (settings2.getImprimirMarca().equals("Imprimir nome"))
            AppSettings.logoMode = settings2.getImprimirMarca();
        else
            AppSettings.logoMode = settings2.getImprimirMarca();
        ActivityPrincipal principal = activity;
        String temLogotipo = AppSettings.flagLogotipo;
        // Without a cached logo, load it from storage; otherwise show the cached one or the default
        if (AppSettings.logo == null && (temLogotipo == null || temLogotipo.equals("SIM"))) {
            try {
                // The storage path is built from DatabasePaths.establishmentId, so that id must
                // already be set when this runs.
                StorageReference referencia = FirebaseStorage.getInstance().getReference().child("imagens/" + DatabasePaths.establishmentId + "/logotipo");
                // The download URL is requested only when the flag is absent, with
                // LogotipoSucessoCallback and LogotipoFalhaCallback attached to that task; the
                // Glide load below runs in both cases.
                if (AppSettings.flagLogotipo == null) {
                    Task<Uri> task = referencia.getDownloadUrl();
                    LogotipoSucessoCallback successListener = new LogotipoSucessoCallback();
                    task.addOnSuccessListener(successListener);
                    task.addOnFailureListener(new LogotipoFalhaCallback());
                }
                // the storage reference is set as the request's model
                RequestBuilder<Bitmap> request = Glide.with(principal).asBitmap().load(referencia);
                // Skipping the memory cache while caching every disk stage makes each load read
                // the disk cache or storage rather than a bitmap held in memory. The listener and
                // LogotipoTarget get the result asynchronously, after this method has returned.
                RequestBuilder<Bitmap> request2 = request.apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL));
                ImprimirMarcaCallback callback = new ImprimirMarcaCallback();
                request2.listener(callback);
                request2.into(new LogotipoTarget(principal));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Bitmap bitmap = AppSettings.logo;
            if (bitmap == null) {
                principal.ivCaixaLogo.setImageResource(R.drawable.park_logo_minha_oficina_oficial);
            } else {
                principal.ivCaixaLogo.setImageBitmap(bitmap);
            }
        }
        // The title is set on the toolbar before the toolbar becomes the action bar.
        activity.toolbar.setTitle(AppSettings.establishmentName);
        activity.setSupportActionBar(activity.toolbar);
        // Cash figures are hidden for any access level other than "administrador" unless common
        // employees may see the cash. INVISIBLE keeps each view's layout space, so the rest of the
        // screen does not shift.
        if (!activity.gerenciadorDados.getNivelAcesso().equals("administrador") && !AppSettings.funcionarioComumVerCaixa) {
            activity.tvSimboloSifrao.setVisibility(View.INVISIBLE);
            activity.tvValorDiario.setVisibility(View.INVISIBLE);
            activity.tvValorDinheiro.setVisibility(View.INVISIBLE);
            activity.tvValorCartao.setVisibility(View.INVISIBLE);
            activity.tvValorAReceber.setVisibility(View.INVISIBLE);
            activity.tvValorDespesas.setVisibility(View.INVISIBLE);
            activity.tvDescricaoDinheiro.setVisibility(View.INVISIBLE);
            activity.tvDescricaoCartao.setVisibility(View.INVISIBLE);
            activity.tvDescricaoValorAReceber.setVisibility(View.INVISIBLE);
            activity.tvDescricaoDespesas.setVisibility(View.INVISIBLE);
            activity.tvSifraoDinheiro.setVisibility(View.INVISIBLE);
            activity.tvSifraoCartao.setVisibility(View.INVISIBLE);
            activity.tvSifraoValorAReceber.setVisibility(View.INVISIBLE);
            activity.tvSifraoDespesas.setVisibility(View.INVISIBLE);
            activity.ivBarraResumoCaixa.setVisibility(View.INVISIBLE);
            activity.tvTotalCaixa.setVisibility(View.INVISIBLE);
            activity.ivAtualizarCaixa.setVisibility(View.INVISIBLE);
            activity.ivAcessarDespesas.setVisibility(View.INVISIBLE);
            activity.ivVisibilidadeCaixa.setVisibility(View.INVISIBLE);
            activity.ivInfoFormasPagamento.setVisibility(View.INVISIBLE);
            activity.ivBrancoTransparente.setVisibility(View.INVISIBLE);
        } else {
            // Both branches cover the same views, so a later snapshot can reverse either state; a
            // view added to one list belongs in the other.
            activity.tvSimboloSifrao.setVisibility(View.VISIBLE);
            activity.tvValorDiario.setVisibility(View.VISIBLE);
            activity.tvValorDinheiro.setVisibility(View.VISIBLE);
            activity.tvValorCartao.setVisibility(View.VISIBLE);
            activity.tvValorAReceber.setVisibility(View.VISIBLE);
            activity.tvValorDespesas.setVisibility(View.VISIBLE);
            activity.tvDescricaoDinheiro.setVisibility(View.VISIBLE);
            activity.tvDescricaoCartao.setVisibility(View.VISIBLE);
            activity.tvDescricaoValorAReceber.setVisibility(View.VISIBLE);
            activity.tvDescricaoDespesas.setVisibility(View.VISIBLE);
            activity.tvSifraoDinheiro.setVisibility(View.VISIBLE);
            activity.tvSifraoCartao.setVisibility(View.VISIBLE);
            activity.tvSifraoValorAReceber.setVisibility(View.VISIBLE);
            activity.tvSifraoDespesas.setVisibility(View.VISIBLE);
            activity.ivBarraResumoCaixa.setVisibility(View.VISIBLE);
            activity.tvTotalCaixa.setVisibility(View.VISIBLE);
            activity.ivAtualizarCaixa.setVisibility(View.VISIBLE);
            activity.ivAcessarDespesas.setVisibility(View.VISIBLE);
            activity.ivVisibilidadeCaixa.setVisibility(View.VISIBLE);
            activity.ivBrancoTransparente.setVisibility(View.VISIBLE);
            activity.ivInfoFormasPagamento.setVisibility(View.VISIBLE);
        }
        // The pending-payment observer starts only when deferred payment is enabled.
        if (AppSettings.habilitarPagamentoPosterior) {
            activity.observarPagamentosPendentes();
        }
        ActivityPrincipal activity2 = activity;
        // With sequential numbering on, a counter listener is stored in the activity's
        // registroAtual and attached to the establishment's contador node, where it keeps
        // AppState.numeroAtual current.
        if (AppSettings.habilitarNumeracaoSequencial) {
            activity2.registroAtual = new ActivityPrincipalNumeroLoader(activity2);
            AppSettings.getDatabase()
                    .child(DatabasePaths.establishmentId)
                    .child("contador")
                    .addValueEventListener(activity2.registroAtual);
        }
        // Mode 0 opens a private preferences file, and commit writes synchronously, so the
        // establishment id is stored by the time this method ends.
        SharedPreferences.Editor edit = activity.getApplicationContext().getSharedPreferences("preferencias.properties", 0).edit();
        edit.putString("Identificador estabelecimento", DatabasePaths.establishmentId);
        edit.commit();
    }
}
