/*
 * Runs the workshop's home screen: it sends a signed-out user to login, wires the shortcut icons,
 * and keeps a live count of the pátio and the day's takings from several Firebase Realtime
 * Database nodes. onCreate binds the views and builds the sales listener. onStart attaches that
 * listener to today's sales node. onResume attaches the pátio listener, and each pátio event
 * re-attaches the sales, day-payment and scheduled-revision listeners, removing the previous one
 * each time; onStop detaches them all. The listeners, PaymentTotalsCallback and the static somar
 * helpers write shared numeric fields, which mostrarValorDiario adds into the "caixa de hoje"
 * figure.
 */
package com.mellatra.minhaoficinadigital.activity;

import app.format.ConfiguracoesListener;
import app.format.DateUtils;
import app.format.PromotionConfig;
import app.format.RegistroDados;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.listeners.ActivityPrincipalNumeroLoader;
import app.listeners.DialogNoOpClickListener;
import app.listeners.PaymentTotalsCallback;
import app.listeners.PrincipalLoadCallback;
import app.listeners.RevisionCountCallback;

import app.model.Agreement;
import app.model.CarRecord;
import app.model.Counter;
import app.model.DirectSale;
import app.model.License;
import app.model.Product;
import app.model.Promotion;
import app.model.ScheduledService;
import app.model.Service;
import app.model.UserAccount;

import app.config.AppState;
import app.config.DatabasePaths;
import app.config.FileExport;
import app.config.PermissionUtils;
import app.config.SessaoPreferences;

import app.carro.dto.CarroDTO;

import app.scanner.BarcodeResult;
import app.scanner.BarcodeScanner;

import app.settings.AppSettings;

public class ActivityPrincipal extends AppCompatActivity {
    public static final int codigoVazio = 0;
    public Toolbar toolbar;
    public ImageView ivEntrada;
    public ImageView ivSaida;
    public ImageView ivPatio;
    public ImageView ivConfiguracao2;
    public ImageView ivConfiguracao;
    public ImageView ivConfiguracao3;
    public ImageView ivClientes;
    public ImageView ivConvenio;
    public ImageView ivAgendarCliente;
    public ImageView ivVendas;
    public ImageView ivRevisaoProgramada;
    public TextView tvAlertaConfiguracao;
    public TextView tvQtdMoto;
    public TextView tvQtdCarroPequeno;
    public TextView tvQtdCarroIntermediario;
    public TextView tvQtdCarroGrande;
    public TextView tvNumeroEstacionados;
    public TextView tvTotalAcessos;
    public TextView tvQtdPickup;
    public TextView tvValorDiario;
    public TextView tvValorDespesas;
    public TextView tvSimboloSifrao;
    public TextView tvQtdDiasTeste;
    public TextView tvNomeUsuarioLogado;
    public TextView tvValorAReceber;
    public TextView tvValorDinheiro;
    public TextView tvValorCartao;
    public TextView tvDescricaoDinheiro;
    public TextView tvDescricaoCartao;
    public TextView tvDescricaoValorAReceber;
    /**
     * Set once onCreate starts the printer connection, so the block there does not start a second
     * one. onResume sets it back to false when the socket is connected.
     */
    public boolean conexaoIniciada = false;
    /**
     * Whether the cash panel is shown; the eye icon flips it, and it starts true because the
     * layout shows the values at first.
     */
    public boolean valoresVisiveis = true;
    public String placa;
    /**
     * Shown in tvTotalAcessos by the sales listener and by each pátio update.
     */
    public      int totalAcessos = 0;
    public      int qtdMoto;
    public      int qtdPequeno;
    public      int qtdIntermediario;
    public      int qtdGrande;
    public      int qtdPickup;
    public      int totalEstacionados;
    /**
     * Sum over the counted pátio cars of services, products, km and hours, rebuilt from zero on
     * every pátio snapshot.
     */
    public      double valorAReceber = 0.0;
    /**
     * Grows through somarValorCartaoDia. It is part of the card label and of the daily total.
     */
    public      double valorRecebidoCartaoDia = 0.0;
    /**
     * Grows through somarValorInicialCaixa. It is added to the sales cash for the cash label.
     */
    public      double valorDinheiroSaidas = 0.0;
    public      double valorPendente = 0.0;
    public      double valorDespesasDia = 0.0;
    /**
     * The four sales sums below are reset to zero and rebuilt on every snapshot of today's sales
     * node, so they hold that day's totals only.
     */
    public      double valorCreditoVendas = 0.0;
    public      double valorDebitoVendas = 0.0;
    public      double valorDinheiroVendas = 0.0;
    public      double valorPixVendas = 0.0;
    public TextView tvDescricaoDespesas;
    public TextView tvSifraoDinheiro;
    public TextView tvSifraoCartao;
    public TextView tvSifraoValorAReceber;
    public TextView tvSifraoDespesas;
    public TextView tvTotalCaixa;
    public ImageView ivBarraResumoCaixa;
    public ImageView ivAtualizarCaixa;
    public ImageView ivOrcamentos;
    public Button     btAssinarLicenca;
    public ImageView ivAcessarDespesas;
    public ImageView ivPagamentosEmAberto;
    public ImageView ivVisibilidadeCaixa;
    public ImageView ivInfoFormasPagamento;
    public ImageView ivCaixaLogo;
    public ImageView ivBrancoTransparente;
    public TextView tvRelatorioNovosClientes;
    public TextView tvNumeroRevisoesProgramadas;
    public ImageView ivNumeroRevisoesProgramadas;
    public TextView tvNumeroVeiculoPatioFuncionario;
    public ImageView ivNumeroVeiculoPatioFuncionario;
    public TextView tvNumeroVeiculosServicosEmAtraso;
    public ImageView ivNumeroVeiculosServicosEmAtraso;
    public TextView tvNumeroVeiculosAgendados;
    public ImageView ivNumeroVeiculosAgendados;
    public   DatabaseReference refUsuario;
    public DatabaseReference refConfiguracoes;
    public DatabaseReference refConvenios;
    public FirebaseAuth autenticacao;
    public DatabaseReference refVendas;
    public DatabaseReference refPagamentoPendente;
    public DatabaseReference refRevisaoProgramada;
    public DatabaseReference refPatio;
    public DatabaseReference refPagamentosDia;
    public       ConfiguracoesListener              configuracoesListener;
    public       ValueEventListener               conveniosListener;
    public       ValueEventListener produtosListener;
    public ValueEventListener servicosListener;
    public ValueEventListener vendasListener;
    public ValueEventListener pagamentoPendenteListener;
    public       RevisionCountCallback              revisaoProgramadaListener;
    public ValueEventListener patioListener;
    public PaymentTotalsCallback pagamentosDiaListener;
    public       ActivityPrincipalNumeroLoader             registroAtual;
    public SessaoPreferences sessaoPreferences;
    public        Locale localeBrasil = new Locale("pt", "BR");
    public       Promotion gerenciadorPermissoes;
    public UserAccount gerenciadorDados;
    public       RegistroDados              registroDados;
    /**
     * Requested when Bluetooth is off and the API level is M through R, where coarse location has
     * not been granted.
     */
    public final String[] permissoesLocalizacao = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Requested when Bluetooth is off on API S or later and BLUETOOTH_CONNECT has not been
     * granted.
     */
    public final String[] permissoesBluetooth = {
            Manifest.permission.INTERNET,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    public AlertDialog.Builder dialogBuilder;
    public Counter dadosPatio;
    public ScheduledService dadosConfiguracao;
    public License gerenciadorAssinatura;
    /**
     * Badge counters, reset at the start of every pátio snapshot and then raised per matching car.
     */
    public int qtdReserva = 0;
    public int qtdVeiculosFuncionario = 0;
    public int qtdServicosEmAtraso = 0;
    public int qtdAgendados = 0;


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The platform reports each permission's outcome at the same index in grantResults.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int grantResult : grantResults) {
            // -1 is PackageManager.PERMISSION_DENIED. The dialog is shown once for each denied
            // entry, so two denials in one request bring it up twice.
            if (grantResult == -1) {
                PermissionUtils.showPermissionDeniedDialog(this, false);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Moves the cut-off to 23:59:59 of the current day on every resume, so a screen left open
        // overnight counts cars entered up to the end of the new day. The pátio update compares
        // each entry time against it.
        AppState.endDate = DateUtils.dataHora(DateUtils.formatar("yyyyMMdd", new Date()), "235959");
        // The alert line reports the first problem found: no printer set up, then no socket, then
        // a socket that is not connected. It is cleared only when the socket is connected.
        if (!AppSettings.printerEnabled) {
            tvAlertaConfiguracao.setText("Impressora Bluetooth não configurada");
        } else {
            BluetoothSocket btsocket;
            btsocket = FileExport.socket;
            if (btsocket == null) {
                tvAlertaConfiguracao.setText("Bluetooth desligado");
            } else if (btsocket != null) {
                if (!btsocket.isConnected()) {
                    tvAlertaConfiguracao.setText("Impressora desligada ou fora de alcance");
                } else {
                    tvAlertaConfiguracao.setText("");
                    conexaoIniciada = false;
                }
            }
        }

        // Replaces any earlier pátio listener. That listener in turn re-attaches the day's sales,
        // payments and revision listeners.
        atualizarResumoPatio();
        atualizarVisibilidadeValores();
        // The pending-payment listener is attached only while deferred payment is enabled. When
        // the setting is off, the icon keeps whatever visibility it last had.
        if (AppSettings.habilitarPagamentoPosterior) {
            observarPagamentosPendentes();
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Administration is refused with the subscription dialog when the status is exactly
            // "Assinatura bloqueada". Any other status opens the login screen in mode 1, the same
            // mode the three configuration icons use.
            case R.id.item_administracao:


                if (gerenciadorAssinatura.getStatusAssinatura().equals("Assinatura bloqueada")) {
                    mostrarDialogoAssinatura();
                } else {
                    Intent i = new Intent(this, LoginActivity.class);
                    i.putExtra("controleLogin", 1);
                    startActivity(i);
                }
                return true;

            case R.id.item_impressora:
                Intent intent1 = new Intent(this, ImpressoraActivity.class);
                startActivity(intent1);
                return true;

            case R.id.item_sair:
                // Signing out clears both the Firebase session and the stored session before
                // leaving. That way the login screen does not find stale credentials.
                autenticacao.signOut();
                sessaoPreferences.salvarSessao("", "", false);

                // Se o usuário deslogar da empresa, a lista de convênios será limpa;
                AppState.listaConvenios = null;
                AppState.listaProdutos = null;

                // The employee lists are emptied, or created empty when null, so they are never
                // left null or holding the previous company's names.
                if (AppState.nomesFuncionarios != null) {
                    AppState.nomesFuncionarios.clear();
                } else {
                    AppState.nomesFuncionarios = new ArrayList<>();
                }

                if (AppState.idsFuncionarios != null) {
                    AppState.idsFuncionarios.clear();
                } else {
                    AppState.idsFuncionarios = new ArrayList<>();
                }


                Intent intent = new Intent(this, LoginActivity.class);
                // Mode 0 is the plain login flow. finish() removes this screen, so Back after
                // login does not return to the signed-out dashboard.
                intent.putExtra("controleLogin", 0);
                startActivity(intent);
                finish();
                return true;

            // A menu item with the raw id 1 opens agreement management, the same screen as the
            // agreement icon.
            case 1:

                Intent intent2 = new Intent(this, ControleConveniosActivity.class);
                startActivity(intent2);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shown when the subscription status is blocked. The dialog cannot be dismissed by Back or an
     * outside tap, only by OK, whose handler is empty because the button already closes it.
     */
    public final void mostrarDialogoAssinatura() {
        dialogBuilder = new AlertDialog.Builder(ActivityPrincipal.this);
        dialogBuilder.setTitle("Assinatura do app");
        dialogBuilder.setMessage("Olá, tudo bem?\n\n" +
                "Identificamos um problema quando você tentou realizar a assinatura do app.\n\n" +
                "Por favor, entre em contato conosco para que possamos efetivar a sua assinatura.\n\n" +
                "E-mail: contato@oficina.example\n" +
                "WhatsApp: (00) 90000-0000.\n\n" +
                "Obrigado!");
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        BarcodeResult result = null;
        String numero;

        // Código de requisição da leitura de QR Code
        if (requestCode == 49374) {
            // BarcodeScanner turns the returned intent into a result. A null result means the
            // intent was not a scan answer, and nothing happens then.
            result = BarcodeScanner.lerResultado(requestCode, resultCode, data);

            if (result != null) {
                if (result.conteudo != null) {
                    // Expects the QR text as "numero/placa". For example, "12/ABC1D23" gives
                    // numero "12" and placa "ABC1D23". Text without "/" makes placa the whole
                    // string and numero empty, which no car in the pátio has.
                    placa = result.conteudo.substring(result.conteudo.indexOf("/") + 1, result.conteudo.length());
                    numero = result.conteudo.substring(0, Math.max(0, result.conteudo.indexOf("/")));

                    if (placa != null) {

                        // Looks up pátio children whose placa field equals the scanned plate,
                        // once, without keeping a listener.
                        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("patio").orderByChild("/placa").equalTo(placa)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                CarRecord carroRegistro = null;
                                // If more than one child has the same plate, the last one read is
                                // the one checked.
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    carroRegistro = ds.getValue(CarRecord.class);
                                }
                                if (carroRegistro != null) {
                                    // The plate alone is not enough; the record id must also equal
                                    // the number before "/" in the QR text. A plate match with any
                                    // other number gets the same "not in the workshop" message as
                                    // no match.
                                    if (carroRegistro.getId().equals(numero)) {

                                        // Copies the record into the DTO passed to SaidaActivity.
                                        // Optional groups (service employee, damages, notes,
                                        // prisma, agreement, mileage, year, report, defect,
                                        // warranty, forecast, model, service time) are copied only
                                        // when their setting is on, so SaidaActivity sees null for
                                        // the groups that are off.
                                        CarroDTO carroDto = new CarroDTO();
                                        carroDto.setNumero(carroRegistro.getId());
                                        carroDto.setPlaca(placa);
                                        carroDto.setTamanho(carroRegistro.getTamanho());
                                        carroDto.setStatus(carroRegistro.getStatus());
                                        carroDto.setFuncionarioEntrada(carroRegistro.getFuncionarioEntrada());
                                        carroDto.setDataOrdenacao(carroRegistro.getDataOrdenacao());
                                        carroDto.setAgendado(carroRegistro.isAgendado());
                                        carroDto.setEmail(carroRegistro.getEmail());
                                        carroDto.setEndereco(carroRegistro.getEndereco());
                                        carroDto.setPontoReferencia(carroRegistro.getPontoReferencia());
                                        carroDto.setFotoEntrada(carroRegistro.isFotoEntrada());
                                        carroDto.setFotosAvarias(carroRegistro.getFotosAvarias());
                                        carroDto.setValorKmPercorridos(carroRegistro.getValorKmPercorridos());
                                        carroDto.setKmPercorridos(carroRegistro.getKmPercorridos());
                                        carroDto.setValorHorasTrabalhadas(carroRegistro.getValorHorasTrabalhadas());
                                        carroDto.setHorasTrabalhadas(carroRegistro.getHorasTrabalhadas());

                                        if (AppSettings.showServiceEmployee) {
                                            carroDto.setFuncionarioServico(carroRegistro.getFuncionarioServico());
                                            carroDto.setIdFuncionarioServico(carroRegistro.getIdFuncionarioServico());
                                        }

                                        if (AppSettings.usaAvarias) {
                                            carroDto.setAvarias(carroRegistro.getAvarias());
                                        }

                                        if (AppSettings.exibirObservacoes) {
                                            carroDto.setObservacoes(carroRegistro.getObservacoes());
                                        }

                                        if (AppSettings.showPrisma) {
                                            carroDto.setPrisma(carroRegistro.getPrisma());
                                        }

                                        if (AppState.agreementsEnabled) {
                                            carroDto.setConvenio(carroRegistro.getConvenio());
                                        }

                                        if (AppSettings.showMileage) {
                                            carroDto.setQuilometragem(carroRegistro.getQuilometragem());
                                        }

                                        if (AppSettings.showManufactureYear) {
                                            carroDto.setAnoFabricacaoModelo(carroRegistro.getAnoFabricacaoModelo());
                                        }

                                        if (AppSettings.showTechnicalReport) {
                                            carroDto.setLaudoTecnico(carroRegistro.getLaudoTecnico());
                                        }

                                        if (AppSettings.usaDefeito) {
                                            carroDto.setDefeito(carroRegistro.getDefeito());
                                        }

                                        if (AppSettings.showWarranty) {
                                            carroDto.setGarantia(carroRegistro.getGarantia());
                                        }

                                        if (AppSettings.showForecast) {
                                            carroDto.setDataPrevisaoEntrega(carroRegistro.getDataPrevisaoEntrega());
                                            carroDto.setHoraPrevisaoEntrega(carroRegistro.getHoraPrevisaoEntrega());
                                            carroDto.setPrevisaoEntrega(carroRegistro.getPrevisaoEntrega());
                                        }

                                        carroDto.setDataEntrada(carroRegistro.getHoraEntrada().toString());
                                        carroDto.setNoEstacionamento(carroRegistro.getNoEstacionamento());
                                        carroDto.setNumeroAcessos(carroRegistro.getNumeroAcessos());
                                        carroDto.setTotalAcessos(carroRegistro.getTotalAcessos());
                                        carroDto.setServicos(carroRegistro.getServicos());
                                        carroDto.setCelularCliente(carroRegistro.getCelularCliente());
                                        carroDto.setNomeCliente(carroRegistro.getNomeCliente());
                                        carroDto.setCpfCnpj(carroRegistro.getCpfCnpj());
                                        carroDto.setValorEmServicos(carroRegistro.getValorEmServicos());
                                        carroDto.setCustoEmServicos(carroRegistro.getCustoEmServicos());
                                        // Total for the exit screen is services + products + km +
                                        // hours. For example 150 + 40 + 10 + 0 = 200. The products
                                        // value counts here even when no products list is set on
                                        // the DTO.
                                        double valorTotal = carroRegistro.getValorEmServicos();


                                        valorTotal = valorTotal + carroRegistro.getValorEmProdutos();
                                        valorTotal = valorTotal + carroRegistro.getValorKmPercorridos();
                                        valorTotal = valorTotal + carroRegistro.getValorHorasTrabalhadas();
                                        carroDto.setValorTotal(valorTotal);


                                        //Configura os produtos, quando houver produtos selecionados.
                                        if (carroRegistro.getProdutosSelecionados() != null) {
                                            carroDto.setProdutosSelecionados(carroRegistro.getProdutosSelecionados());
                                            carroDto.setValorEmProdutos(carroRegistro.getValorEmProdutos());
                                            carroDto.setCustoEmProdutos(carroRegistro.getCustoEmProdutos());
                                        }

                                        //Define o modelo e cor do carro
                                        if (AppSettings.showModel) {
                                            carroDto.setModelo(carroRegistro.getModelo());
                                            carroDto.setCor(carroRegistro.getCor());
                                        }
                                        if (AppSettings.exibirTempoServico) {
                                            carroDto.setInicioServico(carroRegistro.getInicioServico());
                                            carroDto.setFimServico(carroRegistro.getFimServico());
                                        }

                                        Intent i = new Intent(ActivityPrincipal.this, SaidaActivity.class);
                                        //Transfiro o objeto carro para a nova tela para ser atualizado.
                                        i.putExtra("carroRegistro", carroDto);
                                        startActivity(i);
                                    } else {
                                        Toast.makeText(ActivityPrincipal.this, "Este carro não está na oficina",
                                                Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(ActivityPrincipal.this, "Este carro não está na oficina", Toast.LENGTH_LONG).show();

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                } else {
                    // Reached when the scanner returned a result with no content, which is how a
                    // cancelled scan arrives.
                    Toast.makeText(this, "Leitura de QR Code cancelada", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 2) {
            // Resultado do pedido de ativação do bluetooth
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Bluetooth ativado",
                        Toast.LENGTH_SHORT).show();
                // The flag is set before connecting, and the printer connection starts here
                // because onCreate skips it while Bluetooth is still off.
                FileExport.bluetoothAtivo = true;

                FileExport.iniciar(this, this);
                FileExport.conectar();

            } else {
                // A refusal leaves the flag as it was, and no connection is tried.
                Toast.makeText(this, "Ative o bluetooth para conexão com a impressora",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any other request code goes to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }








    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view lookup below depends on this layout. The ids must exist in activity_principal
        // or the casts return null views that fail on first use.
        setContentView(R.layout.activity_principal);

        // Componentes de Layout
        toolbar = ((Toolbar) findViewById(R.id.toolbar));
        ivEntrada = ((ImageView) findViewById(R.id.entradaId));
        ivSaida = ((ImageView) findViewById(R.id.saidaId));
        ivPatio = ((ImageView) findViewById(R.id.patioId));
        ivClientes = ((ImageView) findViewById(R.id.iv_clientes));
        ivConvenio = ((ImageView) findViewById(R.id.iv_convenio));
        ivAgendarCliente = ((ImageView) findViewById(R.id.iv_agendar_cliente));
        ivConfiguracao2 = ((ImageView) findViewById(R.id.configuracaoId2));
        ivConfiguracao = ((ImageView) findViewById(R.id.configuracaoId));
        ivConfiguracao3 = ((ImageView) findViewById(R.id.configuracaoId3));
        ivVendas = ((ImageView) findViewById(R.id.iv_vendas));
        ivRevisaoProgramada = ((ImageView) findViewById(R.id.iv_revisao_programada));
        btAssinarLicenca = ((Button) findViewById(R.id.bt_assinar_licenca));
        tvAlertaConfiguracao = ((TextView) findViewById(R.id.tv_alerta_configuracao));
        ivPagamentosEmAberto = ((ImageView) findViewById(R.id.iv_pagamentos_em_aberto));
        tvQtdMoto = ((TextView) findViewById(R.id.tv_qtd_moto));
        tvQtdCarroPequeno = ((TextView)  findViewById(R.id.tv_qtd_carro_pequeno));
        tvQtdCarroIntermediario = ((TextView) findViewById(R.id.tv_qtd_carro_intermediario));
        tvQtdCarroGrande = ((TextView) findViewById(R.id.tv_qtd_carro_grande));
        tvQtdPickup = ((TextView) findViewById(R.id.tv_qtd_pickup));
        tvNumeroEstacionados = ((TextView) findViewById(R.id.tv_numero_estacionados));
        tvValorAReceber = ((TextView) findViewById(R.id.tv_valor_a_receber));
        tvTotalAcessos = ((TextView) findViewById(R.id.tv_total_acessos));
        tvValorDinheiro = ((TextView) findViewById(R.id.tv_valor_dinheiro));
        tvValorCartao = ((TextView) findViewById(R.id.tv_valor_cartao));
        tvDescricaoDinheiro = ((TextView) findViewById(R.id.tv_descricao_dinheiro));
        tvDescricaoCartao = ((TextView) findViewById(R.id.tv_descricao_cartao));
        tvDescricaoValorAReceber = ((TextView) findViewById(R.id.tv_descricao_valor_a_receber));
        tvDescricaoDespesas = ((TextView) findViewById(R.id.tv_descricao_despesas));
        tvSifraoDinheiro = ((TextView) findViewById(R.id.tv_sifrao_dinheiro));
        tvSifraoCartao = ((TextView) findViewById(R.id.tv_sifrao_cartao));
        tvSifraoValorAReceber = ((TextView) findViewById(R.id.tv_sifrao_valor_a_receber));
        tvSifraoDespesas = ((TextView) findViewById(R.id.tv_sifrao_despesas));
        tvTotalCaixa = ((TextView) findViewById(R.id.tv_total_caixa));
        ivBarraResumoCaixa = ((ImageView) findViewById(R.id.iv_barra_resumo_caixa));
        ivAtualizarCaixa = ((ImageView) findViewById(R.id.iv_atualizar_caixa));
        ivOrcamentos = ((ImageView) findViewById(R.id.iv_orcamentos));
        ivAcessarDespesas = ((ImageView) findViewById(R.id.iv_acessar_despesas));
        tvValorDiario = ((TextView) findViewById(R.id.tv_valor_diario));
        tvValorDespesas = ((TextView) findViewById(R.id.tv_valor_despesas));
        tvSimboloSifrao = ((TextView) findViewById(R.id.tv_simbolo_sifrao));
        tvQtdDiasTeste = ((TextView) findViewById(R.id.tv_qtd_dias_teste));
        tvNomeUsuarioLogado = ((TextView) findViewById(R.id.tv_nome_usuario_logado));
        ivVisibilidadeCaixa = ((ImageView) findViewById(R.id.iv_visibilidade_caixa));
        ivInfoFormasPagamento = ((ImageView) findViewById(R.id.iv_info_formas_pagamento));
        ivCaixaLogo = ((ImageView) findViewById(R.id.iv_caixa_logo));
        ivBrancoTransparente = ((ImageView) findViewById(R.id.iv_branco_transparente));
        tvRelatorioNovosClientes = ((TextView) findViewById(R.id.tv_relatorio_novos_clientes));
        tvNumeroRevisoesProgramadas = ((TextView) findViewById(R.id.tv_numero_revisoes_programadas));
        ivNumeroRevisoesProgramadas = ((ImageView) findViewById(R.id.iv_numero_revisoes_programadas));
        tvNumeroVeiculoPatioFuncionario = ((TextView) findViewById(R.id.tv_numero_veiculo_patio_funcionario));
        ivNumeroVeiculoPatioFuncionario = ((ImageView) findViewById(R.id.iv_numero_veiculo_patio_funcionario));
        tvNumeroVeiculosServicosEmAtraso = ((TextView) findViewById(R.id.tv_numero_veiculos_servicos_em_atraso));
        ivNumeroVeiculosServicosEmAtraso = ((ImageView) findViewById(R.id.iv_numero_veiculos_servicos_em_atraso));
        tvNumeroVeiculosAgendados = ((TextView) findViewById(R.id.tv_numero_veiculos_agendados));
        ivNumeroVeiculosAgendados = ((ImageView) findViewById(R.id.iv_numero_veiculos_agendados));

        // Session preferences are read before anything else so the printer flag and the login
        // check use stored values.
        sessaoPreferences = new SessaoPreferences(getApplicationContext());

        //Verifica se a impressora está configurada
        AppSettings.printerEnabled = sessaoPreferences.preferencias.getBoolean("IMPRESSORA_CONFIGURADA", false);

        autenticacao = AppSettings.obterAutenticacao();

        // Verifica se usuário está logado; se não, vai para a tela de login;
        String uid = PromotionConfig.getUsuarioKey(autenticacao);

        // With no user key, the activity hands over to login and stops building. finish() inside
        // onCreate makes the system go straight to onDestroy, so onStart and onResume, which need
        // the views and listener set up below, do not run.
        if (uid.isEmpty()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("controleLogin", 0);
            startActivity(intent);
            finish();
            return;
        }

        // Referência aos dados da conta do usuário
        refUsuario = AppSettings.getDatabase().child("usuarios").child(uid);

        // Sets the cut-off only if nothing set it yet. onResume overwrites it anyway before the
        // pátio listener is attached.
        if (AppState.endDate == null) {
            AppState.endDate = DateUtils.dataHora(DateUtils.formatar("yyyyMMdd", new Date()), "235959");
        }
        // Stays attached to the user's record for the life of the activity; onStop does not remove
        // it.
        refUsuario.addValueEventListener(new PrincipalLoadCallback(this));

        // Built here but attached in onStart and re-attached on each pátio update. It must exist
        // before onStart runs.
        vendasListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
                valorCreditoVendas = 0;
                valorDebitoVendas = 0;
                valorDinheiroVendas = 0.0;
                valorPixVendas = 0;
                for (DataSnapshot ds1 : ds.getChildren()) {
                    DirectSale venda = ds1.getValue(DirectSale.class);
                    // A sale with no payment method counts as cash, and any method not matched by
                    // name, such as a credit label, counts as credit. For example, sales of 20
                    // with no method, 30 "PIX" and 50 "Crédito" give cash 20, PIX 30, credit 50,
                    // debit 0.
                    if (venda.getFormaPagamento() == null) {
                        valorDinheiroVendas = valorDinheiroVendas + venda.getValorRecebido();
                    } else if (venda.getFormaPagamento().equals("Dinheiro")) {
                        valorDinheiroVendas = valorDinheiroVendas + venda.getValorRecebido();
                    } else if (venda.getFormaPagamento().equals("Débito")) {
                        valorDebitoVendas = valorDebitoVendas + venda.getValorRecebido();
                    } else if (venda.getFormaPagamento().equals("PIX")) {
                        valorPixVendas = valorPixVendas + venda.getValorRecebido();
                    } else {
                        valorCreditoVendas = valorCreditoVendas + venda.getValorRecebido();
                    }
                }

                tvTotalAcessos.setText("" + totalAcessos);

                // Cash label = cash from exits + cash sales; card label = card from exits + credit
                // + debit + pending + PIX. Both are formatted with two decimals under pt-BR, so
                // 12.5 shows as "12,50".
                tvValorDinheiro.setText(String.format(localeBrasil, "%.2f", valorDinheiroSaidas + valorDinheiroVendas));
                tvValorCartao.setText(String.format(localeBrasil, "%.2f", valorRecebidoCartaoDia + valorCreditoVendas + valorDebitoVendas + valorPendente + valorPixVendas));
                // Refreshes the daily total too, since a sales change alters it.
                mostrarValorDiario();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        //Ativar o bluetooth, solicitar permissões e conectar à impressora
        if (AppSettings.printerEnabled) {

            // When the adapter is off, permissions are requested first if the API level needs one
            // that is missing, and the enable prompt is shown only once none is missing. Its
            // answer comes back under code 2.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                                != PackageManager.PERMISSION_GRANTED) {

                    PermissionUtils
                            .checkPermissions(permissoesBluetooth, this);

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {

                    PermissionUtils
                            .checkPermissions(permissoesLocalizacao, this);
                } else {
                    startActivityForResult(enableBT, 2);
                }
            } else {
                // Bluetooth already on means the connection can start right away in the block
                // below.
                FileExport.bluetoothAtivo = true;
            }

            // Connects only once per activity instance, while the static flag says Bluetooth is
            // on. When the enable prompt is still pending and the flag is not already set, the
            // connection waits for onActivityResult.
            if (FileExport.bluetoothAtivo && !conexaoIniciada) {

                FileExport.iniciar(this, this);

                FileExport.conectar();
                conexaoIniciada = true;
            }
        }



        ivEntrada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Valida o usuário que pode acessar a entrada de carros:
                if (!AppState.tipoUsuario.equals("administrador")
                        && (!AppState.tipoUsuario.equals("funcionario") || AppState.permissaoFuncionario != null)
                        && (!AppState.tipoUsuario.equals("funcionario") || !AppState.permissaoFuncionario.isEmpty())
                        && (!AppState.tipoUsuario.equals("funcionario") || !AppState.permissaoFuncionario.equals("apenas entrada"))
                        && (!AppState.tipoUsuario.equals("funcionario") || !AppState.permissaoFuncionario.equals("entrada e saida"))) {
                    Toast.makeText(ActivityPrincipal.this, "Usuário sem permissão para registrar a entrada de veículos", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(ActivityPrincipal.this, CadastroActivity.class);
                    // false opens the plain vehicle entry; the scheduling icon opens the same
                    // screen with true.
                    i.putExtra("agendarCliente", false);
                    startActivity(i);
                }

            }
        });

        // Kept so the click handler below can pass the activity to the scanner; inside the
        // anonymous listener, this is the listener.
        final ActivityPrincipal activity = this;
        ivSaida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Valida o usuário que pode acessar a saída de carros:
                if (!AppState.tipoUsuario.equals("administrador")
                        && (!AppState.tipoUsuario.equals("funcionario") || AppState.permissaoFuncionario != null)
                        && (!AppState.tipoUsuario.equals("funcionario") || !AppState.permissaoFuncionario.isEmpty())
                        && (!AppState.tipoUsuario.equals("funcionario") || !AppState.permissaoFuncionario.equals("apenas saida"))
                        && (!AppState.tipoUsuario.equals("funcionario") || !AppState.permissaoFuncionario.equals("entrada e saida"))) {
                    Toast.makeText(ActivityPrincipal.this, "Usuário sem permissão para registrar a saída de veículos", Toast.LENGTH_SHORT).show();
                } else {
                    // Restricted to QR codes. The scan result comes back through onActivityResult,
                    // where the "numero/placa" text is matched against the pátio.
                    BarcodeScanner r = new BarcodeScanner(activity);
                    r.formatos = BarcodeScanner.FORMATOS_QR_CODE;
                    r.definirMensagem("Posicione o QR Code para leitura\n(Caso não possua o QR Code, efetue a saída através da opção Pátio)");
                    r.configurarLeitura();
                    r.iniciarLeitura();
                }
            }
        });


        ivPatio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityPrincipal.this, PatioActivity.class);
                startActivity(i);
            }
        });


        // The three configuration icons open the same login screen in mode 1.
        // atualizarVisibilidadeValores keeps exactly one of them visible, depending on which
        // shortcuts are shown beside it.
        ivConfiguracao2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityPrincipal.this, LoginActivity.class);
                i.putExtra("controleLogin", 1);
                startActivity(i);
            }
        });

        ivConfiguracao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityPrincipal.this, LoginActivity.class);
                i.putExtra("controleLogin", 1);
                startActivity(i);
            }
        });


        ivConfiguracao3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityPrincipal.this, LoginActivity.class);
                i.putExtra("controleLogin", 1);
                startActivity(i);
            }
        });

//      Botão chama a janela de Gestão de Clientes;
        ivClientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityPrincipal.this, ClientesActivity.class);
                startActivity(i);
            }
        });

        ivConvenio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityPrincipal.this, ControleConveniosActivity.class);
                startActivity(i);
            }
        });

        ivOrcamentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityPrincipal.this, OrcamentosActivity.class);
                startActivity(i);
            }
        });

        ivRevisaoProgramada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityPrincipal.this, RevisaoProgramadaActivity.class);
                startActivity(i);
            }
        });


        ivVendas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityPrincipal.this, VendaActivity.class);
                startActivity(i);
            }
        });

        ivAgendarCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityPrincipal.this, CadastroActivity.class);
                i.putExtra("agendarCliente", true);
                startActivity(i);
            }
        });

        ivPagamentosEmAberto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityPrincipal.this, PagamentosEmAbertoActivity.class);
                startActivity(i);
            }
        });

        // A blocked subscription shows the contact dialog; any other status opens the subscription
        // screen.
        btAssinarLicenca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!gerenciadorAssinatura.getStatusAssinatura().equals("Assinatura bloqueada")) {

                    Intent i = new Intent(ActivityPrincipal.this, AssinaturaActivity.class);
                    startActivity(i);
                } else {

                    mostrarDialogoAssinatura();
                }

            }
        });

        tvQtdDiasTeste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the button, this shows the dialog only when the label reads "Assine a
                // licença" and the status is blocked. With any other label the subscription screen
                // opens even when blocked.
                if (tvQtdDiasTeste.getText().toString().equals("Assine a licença") && gerenciadorAssinatura.getStatusAssinatura().equals("Assinatura bloqueada")) {

                    mostrarDialogoAssinatura();
                } else {
                    Intent i = new Intent(ActivityPrincipal.this, AssinaturaActivity.class);
                    startActivity(i);
                }


            }
        });

        ivAcessarDespesas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(ActivityPrincipal.this, DespesasActivity.class);
                startActivity(i);
            }
        });

        tvDescricaoDespesas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The expense label opens expenses only for administrators, while the expense icon
                // beside it opens the screen for anyone.
                if (AppState.tipoUsuario.equals("administrador")) {
                    Intent i = new Intent(ActivityPrincipal.this, DespesasActivity.class);
                    startActivity(i);
                }

            }
        });

        tvRelatorioNovosClientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(ActivityPrincipal.this, ListaNovosEstacionamentosActivity.class);
                startActivity(i);
            }
        });


        tvTotalAcessos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivityPrincipal.this, HistoricoDeHojeActivity.class);
                startActivity(i);

            }
        });

        ivInfoFormasPagamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogBuilder = new AlertDialog.Builder(ActivityPrincipal.this);
                dialogBuilder.setTitle("Formas de pagamento");
                // Explains why the card figure also holds debit, credit, PIX and pending amounts:
                // everything that is not cash is summed into one label.
                dialogBuilder.setMessage("O valor recebido por todas as formas de pagamento " +
                        "(exceto em espécie) estão reunidas nesta opção.");
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                dialogBuilder.setPositiveButton("OK", new DialogNoOpClickListener());
                dialogBuilder.setCancelable(true);
                dialogBuilder.show();
            }
        });

        ivVisibilidadeCaixa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // INVISIBLE rather than GONE keeps each view's space, so hiding the money does not
                // shift the dashboard layout. The vehicle counts and access total stay visible in
                // both states.
                if (!valoresVisiveis) {
                    valoresVisiveis = true;
                    ivVisibilidadeCaixa.setImageResource(R.drawable.ic_visibility_black_24dp);
                    tvSimboloSifrao.setVisibility(View.VISIBLE);
                    tvValorDiario.setVisibility(View.VISIBLE);
                    tvValorDinheiro.setVisibility(View.VISIBLE);
                    tvValorCartao.setVisibility(View.VISIBLE);
                    tvValorAReceber.setVisibility(View.VISIBLE);
                    tvValorDespesas.setVisibility(View.VISIBLE);
                    tvDescricaoDinheiro.setVisibility(View.VISIBLE);
                    tvDescricaoCartao.setVisibility(View.VISIBLE);
                    tvDescricaoValorAReceber.setVisibility(View.VISIBLE);
                    tvDescricaoDespesas.setVisibility(View.VISIBLE);
                    tvSifraoDinheiro.setVisibility(View.VISIBLE);
                    tvSifraoCartao.setVisibility(View.VISIBLE);
                    tvSifraoValorAReceber.setVisibility(View.VISIBLE);
                    tvSifraoDespesas.setVisibility(View.VISIBLE);
                    ivBarraResumoCaixa.setVisibility(View.VISIBLE);
                    tvTotalCaixa.setVisibility(View.VISIBLE);
                    ivAcessarDespesas.setVisibility(View.VISIBLE);
                    ivBrancoTransparente.setVisibility(View.VISIBLE);
                    ivInfoFormasPagamento.setVisibility(View.VISIBLE);


                } else {

                    valoresVisiveis = false;
                    ivVisibilidadeCaixa.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    tvSimboloSifrao.setVisibility(View.INVISIBLE);
                    tvValorDiario.setVisibility(View.INVISIBLE);
                    tvValorDinheiro.setVisibility(View.INVISIBLE);
                    tvValorCartao.setVisibility(View.INVISIBLE);
                    tvValorAReceber.setVisibility(View.INVISIBLE);
                    tvValorDespesas.setVisibility(View.INVISIBLE);
                    tvDescricaoDinheiro.setVisibility(View.INVISIBLE);
                    tvDescricaoCartao.setVisibility(View.INVISIBLE);
                    tvDescricaoValorAReceber.setVisibility(View.INVISIBLE);
                    tvDescricaoDespesas.setVisibility(View.INVISIBLE);
                    tvSifraoDinheiro.setVisibility(View.INVISIBLE);
                    tvSifraoCartao.setVisibility(View.INVISIBLE);
                    tvSifraoValorAReceber.setVisibility(View.INVISIBLE);
                    tvSifraoDespesas.setVisibility(View.INVISIBLE);
                    ivBarraResumoCaixa.setVisibility(View.INVISIBLE);
                    tvTotalCaixa.setVisibility(View.INVISIBLE);
                    ivAcessarDespesas.setVisibility(View.INVISIBLE);
                    ivInfoFormasPagamento.setVisibility(View.INVISIBLE);
                    ivBrancoTransparente.setVisibility(View.INVISIBLE);
                }


            }
        });


        // Carrega a lista de convênios
        conveniosListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
                // Requires AppState.listaConvenios to be non-null when a snapshot arrives. The
                // list is emptied and refilled so each event replaces the previous contents.
                AppState.listaConvenios.clear();
                for (DataSnapshot json : ds.getChildren()) {

                    Agreement convenio = json.getValue(Agreement.class);
                    AppState.listaConvenios.add(convenio);
                }

                // The agreements flag follows the list: at least one agreement turns it on. The
                // shortcut layout is then recomputed.
                if (AppState.listaConvenios.size() > 0) {
                    AppState.agreementsEnabled = true;
                } else {
                    AppState.agreementsEnabled = false;
                }
                atualizarVisibilidadeValores();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };



        servicosListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
                // Requires AppState.listaServicos to be non-null. Each snapshot replaces the
                // list's contents rather than adding to them.
                AppState.listaServicos.clear();
                for (DataSnapshot json : ds.getChildren()) {

                    Service incluirProdutoTela = json.getValue(Service.class);
                    AppState.listaServicos.add(incluirProdutoTela);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        produtosListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
                // Requires AppState.listaProdutos to be non-null, which sign-out does not keep. At
                // least one product turns usarProdutos on.
                AppState.listaProdutos.clear();
                for (DataSnapshot json : ds.getChildren()) {

                    Product incluirServicoTela = json.getValue(Product.class);
                    AppState.listaProdutos.add(incluirServicoTela);
                }

                if (AppState.listaProdutos.size() > 0) {
                    AppState.usarProdutos = true;
                } else {
                    AppState.usarProdutos = false;
                }
                atualizarVisibilidadeValores();


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

    }//Fim onCreate

    /**
     * Shows the pending-payment icon whenever the pagamentoPendente node of the current
     * establishment holds any data, and hides it when the node is empty or absent.
     */
    public final void observarPagamentosPendentes() {
        // As with the pátio, the listener of an earlier call (a resume after a pause, or a
        // settings change) goes before a new one comes.
        if (pagamentoPendenteListener != null) {
            // The listener is removed from the old reference before the reference is replaced
            // below.
            refPagamentoPendente.removeEventListener(pagamentoPendenteListener);
        }
        pagamentoPendenteListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    ivPagamentosEmAberto.setVisibility(View.VISIBLE);
                } else {
                    ivPagamentosEmAberto.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        refPagamentoPendente = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("pagamentoPendente");
        refPagamentoPendente.addValueEventListener(pagamentoPendenteListener);
    }

    public final void atualizarResumoPatio() {

        // One pátio listener at a time: the one an earlier call added (an earlier resume, or the
        // user's record loading) is removed first, and onStop removes it. The listeners that each
        // update adds below replace theirs the same way.
        if (patioListener != null) {
            refPatio.removeEventListener(patioListener);
        }
        // The path is read from the current establishment id on every call, so a change of
        // establishment takes effect on the next resume.
        refPatio = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("patio");
        refPatio.addValueEventListener(patioListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot children) {

                // Every snapshot recounts from zero. Firebase sends the whole node each time, so
                // adding to old counts would double them.
                qtdMoto = 0;
                qtdPequeno = 0;
                qtdIntermediario = 0;
                qtdGrande = 0;
                qtdPickup = 0;
                valorAReceber = 0D;
                qtdAgendados = 0;
                qtdVeiculosFuncionario = 0;
                qtdServicosEmAtraso = 0;
                DataSnapshot ds = null;
                // Starts as an empty record so the outer catch has something to test even when the
                // failure comes before the first child is read.
                CarRecord carroRegistro = new CarRecord();
                Date horaAtual = new Date();


                //Obtendo a quantidade de motos, carros pequenos, intermediários, grandes e pickup
                //PATIO
                try {

                    for (DataSnapshot filho : children.getChildren()) {
                        ds = filho;
                        carroRegistro = ds.getValue(CarRecord.class);

                        // Registros incompletos são removidos do pátio
                        if (carroRegistro.getHoraEntrada() == null || carroRegistro.getTamanho() == null || carroRegistro.getPlaca() == null || carroRegistro.getId() == null) {
                            // A record missing entry time, size, plate or id is deleted from the
                            // database, but the loop goes on with it. An entry time of null then
                            // fails at the cut-off test below and lands in the outer catch.
                            removerDoPatio(ActivityPrincipal.this, carroRegistro, ds);
                        }

                        // Its own try, so a failure in this date check only skips the scheduled
                        // count for this record.
                        try {
                            //Conta os veículos agendados para hoje que ainda não entraram no pátio
                            if (carroRegistro.isAgendado() && carroRegistro.getNoEstacionamento() == 0 &&
                                    carroRegistro.getDiaEntrada() != null &&
                                    carroRegistro.getDiaEntrada().equals(DateUtils.formatar("dd/MM/yyyy", horaAtual))) {

                                qtdAgendados++; //Variável contadora de veículos agendados para a entrada no pátio.
                            }
                        } catch (Exception e) {

                        }


                        // A car counts as in the pátio when it entered no later than today's
                        // 23:59:59 and its flag is 1. Only such cars feed the size counts, the
                        // badges and the amount to receive.
                        if ((AppState.endDate.getTime() - carroRegistro.getHoraEntrada().getTime() >= 0) && carroRegistro.getNoEstacionamento() == 1) {

                            // Sizes are matched by exact text. A car with any other size is in no
                            // box and not in totalEstacionados, yet its value below is still
                            // added.
                            switch (carroRegistro.getTamanho()) {
                                case "Moto":
                                    qtdMoto++;
                                    break;
                                case "Pequeno":
                                    qtdPequeno++;
                                    break;
                                case "Intermediario":
                                    qtdIntermediario++;
                                    break;
                                case "Grande":
                                    qtdGrande++;
                                    break;
                                case "Pickup":
                                    qtdPickup++;
                                    break;
                            }
                            try {

                                // Counts the pátio cars whose service employee id equals the
                                // logged-in user's id, only when service employees are shown.
                                if (AppSettings.showServiceEmployee && carroRegistro.getIdFuncionarioServico() != null && carroRegistro.getIdFuncionarioServico().equals(AppState.idUsuarioLogado)) {

                                    qtdVeiculosFuncionario++;
                                }
                                if (AppSettings.showForecast && carroRegistro.getPrevisaoEntrega() != null && !carroRegistro.getPrevisaoEntrega().isEmpty()) {

                                    // Hours left until the forecast delivery, cut toward zero. 90
                                    // minutes left gives 5,400,000 ms, 1 hour, not late. 59
                                    // minutes gives 0, late. 30 minutes past gives -1,800,000 ms,
                                    // still 0, late.
                                    long diferenca = DateUtils.converter("yyyyMMddHHmmss", carroRegistro.getPrevisaoEntrega()).getTime() - horaAtual.getTime();
                                    int tempoRestante = (int) (diferenca / (1000 * 60 * 60));

                                    if (tempoRestante < 1) {
                                        // With service times on, a late car with a recorded end of
                                        // service is treated as finished and not counted.
                                        if (AppSettings.exibirTempoServico) {

                                            if (carroRegistro.getFimServico() == null || carroRegistro.getFimServico().isEmpty()) {
                                                qtdServicosEmAtraso++;
                                            }
                                        } else {
                                            qtdServicosEmAtraso++;
                                        }
                                    }

                                }
                            } catch (Exception e) {

                            }
                            //Soma o valor de todos os carros presentes no patio.
                            valorAReceber = valorAReceber + carroRegistro.getValorEmServicos() + carroRegistro.getValorEmProdutos() + carroRegistro.getValorKmPercorridos() + carroRegistro.getValorHorasTrabalhadas();


                        }


                    }

                    tvQtdMoto.setText("" + qtdMoto);
                    tvQtdCarroPequeno.setText("" + qtdPequeno);
                    tvQtdCarroIntermediario.setText("" + qtdIntermediario);
                    tvQtdCarroGrande.setText("" + qtdGrande);
                    tvQtdPickup.setText("" + qtdPickup);

                    totalEstacionados = qtdMoto + qtdPequeno + qtdIntermediario + qtdGrande + qtdPickup;

                    // Formatted with the device's default locale, while the cash and card labels
                    // use pt-BR.
                    tvValorAReceber.setText(String.format("%.2f", valorAReceber));
                    tvNumeroEstacionados.setText("" + totalEstacionados);
                    tvTotalAcessos.setText("" + totalAcessos);

                    mostrarValorDiario();


                    // Exposes whether any car is counted in the pátio, for the app-wide state.
                    if (totalEstacionados > 0) {
                        AppState.hasVehiclesInYard = true;

                    } else {
                        AppState.hasVehiclesInYard = false;

                    }

                    if (qtdAgendados > 0) {

                        ivNumeroVeiculosAgendados.setVisibility(View.VISIBLE);
                        tvNumeroVeiculosAgendados.setVisibility(View.VISIBLE);
                        tvNumeroVeiculosAgendados.setText("" + qtdAgendados);
                    } else {
                        ivNumeroVeiculosAgendados.setVisibility(View.INVISIBLE);
                        tvNumeroVeiculosAgendados.setVisibility(View.INVISIBLE);

                    }

                    // The late count fills the tvNumeroVeiculoPatioFuncionario badge. The employee
                    // count below fills the tvNumeroVeiculosServicosEmAtraso badge.
                    if (qtdServicosEmAtraso > 0) {

                        ivNumeroVeiculoPatioFuncionario.setVisibility(View.VISIBLE);
                        tvNumeroVeiculoPatioFuncionario.setVisibility(View.VISIBLE);
                        tvNumeroVeiculoPatioFuncionario.setText("" + qtdServicosEmAtraso);
                    } else {
                        ivNumeroVeiculoPatioFuncionario.setVisibility(View.INVISIBLE);
                        tvNumeroVeiculoPatioFuncionario.setVisibility(View.INVISIBLE);

                    }


                    if (qtdVeiculosFuncionario > 0) {

                        tvNumeroVeiculosServicosEmAtraso.setVisibility(View.VISIBLE);
                        ivNumeroVeiculosServicosEmAtraso.setVisibility(View.VISIBLE);
                        tvNumeroVeiculosServicosEmAtraso.setText("" + qtdVeiculosFuncionario);
                    } else {
                        tvNumeroVeiculosServicosEmAtraso.setVisibility(View.INVISIBLE);
                        ivNumeroVeiculosServicosEmAtraso.setVisibility(View.INVISIBLE);

                    }


                    /*
                     * VENDAS DIRETAS
                     */

                    Date dataAtual = new Date();

                    // Today's date in dd-MM-yyyy is the key of the day's sales node. Re-attaching
                    // on each pátio event moves the listener to the new day's node once the date
                    // changes.
                    String dataVenda = DateUtils.formatar("dd-MM-yyyy", dataAtual);


                    // Removed before re-adding so the same listener is attached to one node only
                    // and one sales event does not update the labels twice.
                    if (refVendas != null) {
                        refVendas.removeEventListener(vendasListener);
                    }
                    refVendas = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("vendas").child(dataVenda);
                    refVendas.addValueEventListener(vendasListener);


                    /*
                     * PAGAMENTO VINDO DA SAÍDA
                     */

                    String registroDataCaixa = DateUtils.formatar("dd-MM-yyyy", dataAtual);


                    if (pagamentosDiaListener != null) {
                        refPagamentosDia.removeEventListener(pagamentosDiaListener);
                    }
                    refPagamentosDia = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child(DatabasePaths.historyNode).child(registroDataCaixa);
                    // A new PaymentTotalsCallback is made for today's history node each time, and
                    // the previous one is removed first, so only one callback feeds the
                    // day-payment fields.
                    refPagamentosDia.addValueEventListener(pagamentosDiaListener = new PaymentTotalsCallback(ActivityPrincipal.this));

                    /*
                     * RELATÓRIO PARA TODAS AS REVISÕES PROGRAMADAS
                     */

                    if (revisaoProgramadaListener != null) {
                        refRevisaoProgramada.removeEventListener(revisaoProgramadaListener);
                    }
                    refRevisaoProgramada = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("revisaoProgramada");
                    // Also rebuilt on every pátio event, with the old listener removed first, so
                    // the revision count has one listener at a time.
                    revisaoProgramadaListener = new RevisionCountCallback(ActivityPrincipal.this);

                    refRevisaoProgramada.addValueEventListener(revisaoProgramadaListener);

                } catch (Exception e) {
                    // Reached when reading a child fails. If the record being read is incomplete
                    // it is deleted; the counts and listeners after the failing point are not
                    // updated for this snapshot.
                    if (carroRegistro.getHoraEntrada() == null || carroRegistro.getTamanho() == null || carroRegistro.getPlaca() == null || carroRegistro.getId() == null) {
                        removerDoPatio(ActivityPrincipal.this, carroRegistro, ds);
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Deletes a pátio entry by writing null, which Firebase treats as removal. The plate is used
     * as the key when present; otherwise the snapshot's own key is. With neither, nothing is
     * written.
     */
    public static void removerDoPatio(ActivityPrincipal principal, CarRecord carro, DataSnapshot snapshot) {
        DatabaseReference refRoot = AppSettings.getDatabase().child(DatabasePaths.establishmentId);
        if (carro.getPlaca() != null) {
            String placa = carro.getPlaca();
            refRoot.child("patio").child(placa).setValue(null);
        } else if (snapshot != null) {
            String chave = snapshot.getKey();
            refRoot.child("patio").child(chave).setValue(null);
        }
    }

    /**
     * Four cases from the two flags, each leaving exactly one configuration icon visible. Neither:
     * configuration 2 only. Products only: sales and configuration 2. Agreements only: agreements
     * and configuration 3. Both: agreements, sales and configuration 1.
     */
    public final void atualizarVisibilidadeValores() {
        // Exibe os atalhos de convênios e vendas conforme os cadastros existentes
        if (!AppState.agreementsEnabled && !AppState.usarProdutos) {
            ivConvenio.setVisibility(View.INVISIBLE);
            ivVendas.setVisibility(View.INVISIBLE);
            ivConfiguracao2.setVisibility(View.VISIBLE);
            ivConfiguracao.setVisibility(View.INVISIBLE);
            ivConfiguracao3.setVisibility(View.INVISIBLE);
        } else if (!AppState.agreementsEnabled && AppState.usarProdutos) {
            ivConvenio.setVisibility(View.INVISIBLE);
            ivVendas.setVisibility(View.VISIBLE);
            ivConfiguracao2.setVisibility(View.VISIBLE);
            ivConfiguracao.setVisibility(View.INVISIBLE);
            ivConfiguracao3.setVisibility(View.INVISIBLE);
        } else if (AppState.agreementsEnabled && !AppState.usarProdutos) {
            ivConvenio.setVisibility(View.VISIBLE);
            ivVendas.setVisibility(View.INVISIBLE);
            ivConfiguracao2.setVisibility(View.INVISIBLE);
            ivConfiguracao.setVisibility(View.INVISIBLE);
            ivConfiguracao3.setVisibility(View.VISIBLE);

        } else {
            ivConvenio.setVisibility(View.VISIBLE);
            ivVendas.setVisibility(View.VISIBLE);
            ivConfiguracao2.setVisibility(View.INVISIBLE);
            ivConfiguracao.setVisibility(View.VISIBLE);
            ivConfiguracao3.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // An empty establishment id means no company is loaded yet, so no sales node is watched.
        // The pátio update attaches it later.
        String modulo = DatabasePaths.establishmentId;

        if (!modulo.isEmpty()) {

            /*
             * MOSTRAR O TOTAL NA TELA DE VALOR TOTAL RECEBIDO EM ESPÉCIE
             */

            Date data = new Date();
            String dataVenda = DateUtils.formatar("dd-MM-yyyy", data);

            // Attaches the sales listener built in onCreate. The pátio update in onResume removes
            // and re-adds it on the current day's node.
            refVendas = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("vendas").child(dataVenda);
            refVendas.addValueEventListener(vendasListener);
        }

    }

    @Override
    public final void onStop() {
        super.onStop();
        // Each listener is detached only when both it and its reference were set, so a listener
        // that was never attached is skipped.
        if (configuracoesListener != null && refConfiguracoes != null) {
            refConfiguracoes.removeEventListener(configuracoesListener);
        }
        if (conveniosListener != null && refConvenios != null) {
            refConvenios.removeEventListener(conveniosListener);
        }
        if (vendasListener != null && refVendas != null) {
            refVendas.removeEventListener(vendasListener);
        }
        // A pending-payment listener exists only after observarPagamentosPendentes ran, which also
        // set its reference, so no separate reference check is needed.
        if (pagamentoPendenteListener != null) {
            refPagamentoPendente.removeEventListener(pagamentoPendenteListener);
        }
        if (revisaoProgramadaListener != null) {
            refRevisaoProgramada.removeEventListener(revisaoProgramadaListener);
        }
        // onResume adds both again.
        if (patioListener != null) {
            refPatio.removeEventListener(patioListener);
        }
        if (pagamentosDiaListener != null) {
            refPagamentosDia.removeEventListener(pagamentosDiaListener);
        }
    }

    /**
     * "Caixa de hoje", whichever of the day's listeners changed a sum: all receipts plus what is
     * still to be received from cars in the pátio, minus expenses. For example, cash 100 + card 50
     * + other 0 + a receber 200 + sales 30 − expenses 80 = 300,00 under pt-BR.
     */
    public final void mostrarValorDiario() {
        tvValorDiario.setText(String.format(localeBrasil, "%.2f", valorDinheiroSaidas + valorRecebidoCartaoDia + valorPendente + valorAReceber + valorDinheiroVendas + valorCreditoVendas + valorDebitoVendas + valorPixVendas - valorDespesasDia));
    }

    /**
     * Adds to the cash received from exits and returns the new total; 100 then 50 leaves 150.
     * Labels are not refreshed here, so mostrarValorDiario or a listener must run to show it.
     */
    public static double somarValorInicialCaixa(ActivityPrincipal principal, double valor) {
        return principal.valorDinheiroSaidas += valor;
    }

    /**
     * Same pattern for the card amount from exits: adds the value and returns the running total
     * without touching any label.
     */
    public static double somarValorCartaoDia(ActivityPrincipal principal, double valor) {
        return principal.valorRecebidoCartaoDia += valor;
    }

    @Override
    public final void onDestroy() {
        // Nothing to release here; the database listeners were already detached in onStop.
        super.onDestroy();
    }
}
