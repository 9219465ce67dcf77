package com.mellatra.minhaoficinadigital.activity;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.mellatra.minhaoficinadigital.R;

import e.f_2;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import app.listeners.SaveVehicleListener;
import app.listeners.CadastroDataCallback;
import app.listeners.CadastroNumerosLoader;
import listeners.MaintenanceHolder;

import app.model.CarRecord;
import app.model.Budget;
import app.model.Product;
import app.model.ScheduledService;

import app.config.ColorItem;
import app.config.PermissionUtils;
import app.config.AppState;
import app.config.DatabasePaths;

import helper.CadastroHelper;
import app.repository.CarroRepository;
import app.settings.AppSettings;

import w0.s_2;

import forms.FormBinding;
import z5.e_2;
import z5.o_2;

public class CadastroActivity extends f_2 {

    public TextView totalText;
    public EditText kmInput;
    public String servicosSelecionados;
    public TextView avariasText;
    public TextView numeroPrismaText;
    public String produtosSelecionados;
    public Switch imprimirReciboSwitch;
    public EditText anoFabricacaoInput;
    public RadioButton motoRadio;
    public EditText horasTrabalhadasInput;
    public RadioButton pequenoRadio;
    public EditText quilometragemInput;
    public RadioButton intermediarioRadio;
    public ImageView fotoCarroView;
    public RadioButton grandeRadio;
    public byte[] fotoCarroBytes;
    public RadioButton pickupRadio;
    public byte[] fotoAvaria1Bytes;
    public byte[] fotoAvaria2Bytes;
    public byte[] fotoAvaria3Bytes;
    public AutoCompleteTextView modeloInput;
    public byte[] fotoAvaria4Bytes;
    public TextView selectedServicesText;
    public byte[] fotoAvaria5Bytes;
    public ArrayList<String> servicosNomes;
    public byte[] fotoAvaria6Bytes;
    public ArrayAdapter<String> modeloAdapter;
    public boolean carroComMudanca;
    public Button salvarButton;
    public String fotoAvariaSlot;
    public TextView valorServicosText;
    public TextView valorKmText;
    public double valorHorasTrabalhadas;
    public TextView dataAgendamentoText;
    public double valorProdutos;
    public Spinner tamanhoSpinner;
    public TextView horaAgendamentoText;
    public CarRecord carroDto2;
    public DatePickerListener dateListener;
    public CadastroDataCallback dataCallback;
    public e_2 cadastroDataRef;
    public String agendamentoDate;
    public s_2 firebaseRoot;
    public String agendamentoHora;
    public ArrayList servicosSelecionadosList;
    public double custoServicos;
    public e_2 servicesRef;
    public double valorKmPercorridos;
    public e_2 agendaRef;
    public TextView produtosText;
    public ImageView fotoAvariaView;
    public o_2 recognizerOne;
    public o_2 produtosListener;
    public boolean modoEdicaoServicos;
    public e_2 prismasRef;
    public boolean agendarOrcamento;
    public FormBinding binding;
    public boolean orcamentoAprovado;
    public CadastroNumerosLoader prismasListener;
    public ImageView imageIconG;
    public CadastroHelper cadastroHelper;
    public CarroRepository carroRepository;
    public boolean agendamentoAtivo;
    public ArrayList promocoesValidas;
    public ColorItem cadastroService;
    public Bitmap bitmapFoto;
    public CarRecord clienteDto;
    public String caminhoArquivo;
    public int countClicks;
    public double valorServicos;
    public double custoProdutos;
    public boolean clienteCadastrado;
    public double kmPercorridos;
    public LinearLayout containerLayout;
    public CadastroHelper revisaoHelper;
    public View revisaoView;
    public boolean agendarCliente;
    public TextInputLayout celularLayout;
    public boolean editarOrcamento;
    public TextInputLayout cpfLayout;
    public boolean revisaoProgramada;
    public TextInputLayout nomeLayout;
    public Budget orcamentoAtual;
    public EditText observacoesInput;
    public ScheduledService ordemAtual;
    public EditText defeitoInput;
    public TextView numeroControleText;
    public TextView valorHorasText;
    public Spinner corSpinner = null;
    public Spinner servicoSpinner = null;
    public Spinner funcionariosSpinner = null;
    public Spinner revisaoSpinner = null;
    public String tamanho = "Pequeno";
    public int tamanhoIndex = 1;
    public e_2 patioRef;
    public e_2 carrosRef;
    public e_2 modelosRef;
    public String nomeCliente;
    public String celularCliente;
    public String cpfCnpj;
    public String avariasSelecionadas;
    public Locale locale;
    public boolean numeroControleGerado;

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cadastro abandonado: devolve ao estoque os produtos que tinham sido reservados
        if (!agendamentoAtivo && !modoEdicaoServicos && !agendarOrcamento){
            // The list is expected as entries "Name(qty)" joined by ", ", for example "Oleo(2),
            // Filtro(1)". Each pass takes the text up to the first ")" and removes it, so every
            // entry must close with ")" and hold an integer quantity.
            if (produtosSelecionados!=null && !produtosSelecionados.isEmpty()){
                String listaProdutos = produtosSelecionados;
                e_2 produtosRef = AppSettings.getDatabase().o(DatabasePaths.rootKey).o("produtos");
                while (!listaProdutos.isEmpty()){
                    // For "Oleo(2), Filtro(1)" this takes "Oleo(2)". The remainder is then ",
                    // Filtro(1)", and the next line strips the leading ", ".
                    String produtoAtual = listaProdutos.substring(0, listaProdutos.indexOf(")") + 1);
                    listaProdutos = listaProdutos.replace(produtoAtual, "");
                    if (listaProdutos.indexOf(",") == 0 ) listaProdutos = listaProdutos.replace(", ", "");
                    // The quantity is the text between "(" and ")". "Oleo(2)" gives 2, and
                    // parseInt throws if it is not an integer.
                    int quantidadeProduto = Integer.parseInt(produtoAtual.substring(produtoAtual.indexOf("(") + 1, produtoAtual.indexOf(")")));
                    String nomeProduto = produtoAtual.substring(0, produtoAtual.indexOf("("));
                    // Precondition: every product name in the list must be present in
                    // AppState.serviceList. If it is not, get(i) runs past the end and throws.
                    int i = 0;
                    while (!AppState.serviceList.get(i).getNome().equals(nomeProduto)) i++;
                    Product produto = AppState.serviceList.get(i);
                    // The key is the lowercase name with spaces removed, so "Filtro de Ar" becomes
                    // "filtrodear".
                    String keyProduto = produto.getNome().toLowerCase().replaceAll(" ", "");
                    // The local Product is updated first. The value then sent under keyProduto /
                    // "quantidade" is the old quantity plus the quantity in the list, for example
                    // 5 + 2 = 7.
                    produto.setQuantidade(produto.getQuantidade() + quantidadeProduto);
                    produtosRef.o(keyProduto).o("quantidade").q(produto.getQuantidade());
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Libera o número de controle reservado se ele ainda for o último do contador
        if (!modoEdicaoServicos && !agendarOrcamento && !editarOrcamento && AppSettings.numeracaoSequencial && !agendamentoAtivo){
            // This pairs with onResume, which showed the counter value and then raised it by one.
            // Stepping back and comparing tells whether the shown number is still the latest one
            // taken. For example, after showing 00042 the counter is 43; here it drops to 42 and
            // matches.
            AppState.timestamp--;
            // parseLong reads "00042" as 42, so the zero padding does not matter. It throws if the
            // field holds anything other than digits.
            if (Long.parseLong(numeroControleText.getText().toString()) == AppState.timestamp){
                // When it matches, the lowered value is sent to contador/numero so the same number
                // is handed out next time.
                AppSettings.getDatabase().o(DatabasePaths.rootKey).o("contador").o("numero").q(AppState.timestamp);
            } else {
                // On a mismatch the local counter is restored and nothing is sent.
                AppState.timestamp++;
            }
        }
    }

    public void onRadioButtonClicked(View view) {
        // The radio buttons are kept exclusive by hand: choosing one unchecks the other four. An
        // event from a button being unchecked changes nothing.
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.rb_pequeno:
                if (checked){
                    // tamanho is set before updatePrice so that the price is recalculated with the
                    // new size.
                    tamanho = "Pequeno";
                    motoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    updatePrice();}
                break;
            case R.id.rb_intermediario:
                if (checked) {
                    tamanho = "Intermediario";
                    motoRadio.setChecked(false);
                    pequenoRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    updatePrice();}
                break;
            case R.id.rb_grande:
                if (checked){
                    tamanho = "Grande";
                    motoRadio.setChecked(false);
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    updatePrice();}
                break;
            case R.id.rb_pickup:
                if (checked){
                    tamanho = "Pickup";
                    motoRadio.setChecked(false);
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    updatePrice();}
                break;
            case R.id.rb_moto:
                if (checked) {
                    tamanho = "Moto";
                    pequenoRadio.setChecked(false);
                    intermediarioRadio.setChecked(false);
                    grandeRadio.setChecked(false);
                    pickupRadio.setChecked(false);
                    updatePrice();
                }
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dialog is shown once per denied entry, so several denials show it several times. An
        // empty result array shows nothing.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                PermissionUtils.showPermissionDeniedDialog(this, false);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!modoEdicaoServicos && !agendarOrcamento && !editarOrcamento) {
            if (!AppSettings.numeracaoSequencial) {
                // Sem numeração sequencial: gera uma única vez um número aleatório de 5 dígitos
                if (!numeroControleGerado) {
                    // nextInt(89999) yields 0..89998, so the number is always five digits,
                    // 10000..99998. It is stored in tamanhoIndex, replacing the initial value 1.
                    tamanhoIndex = new Random().nextInt(89999) + 10000;
                    numeroControleText.setText(tamanhoIndex + "");
                    // The flag keeps the number fixed across later resumes of the same screen.
                    numeroControleGerado = true;
                }
            } else {
                // Reserva o próximo número do contador compartilhado
                numeroControleText.setText(String.format(locale, "%05d", AppState.timestamp));
                // Every resume in this mode takes a new number. onPause gives it back only while
                // it is still the last one taken.
                AppState.timestamp++;
                AppSettings.getDatabase().o(DatabasePaths.rootKey).o("contador").o("numero").q(AppState.timestamp);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Each listener is handed to j only when its mode or setting flag is on and the listener
        // object exists. Ones never created are skipped.
        if (AppSettings.modelosListenerAtivo){
            if (binding != null) {
                modelosRef.j(binding);
            }
        }
        if (AppSettings.prismasAtivos){
            if (prismasListener != null){
                prismasRef.j(prismasListener);
            }
        }
        if (agendarCliente || editarOrcamento || revisaoProgramada) {
            // servicesRef and agendaRef are only used when one of these three flags is set.
            if (recognizerOne!=null)servicesRef.j(recognizerOne);
            if (produtosListener!=null)agendaRef.j(produtosListener);
        }
        // dataCallback does not depend on any mode flag, only on being non-null.
        if (dataCallback != null) cadastroDataRef.j(dataCallback);

    }

    /**
     * The static accessors below give other classes access to this activity's fields. Each setter
     * returns the value it stored.
     */
    public static boolean isAgendarOrcamento(CadastroActivity activity) {
        return activity.agendarOrcamento;
    }

    public static String getAvariasSelecionadas(CadastroActivity activity) {
        return activity.avariasSelecionadas;
    }

    public static Spinner getServicoSpinner(CadastroActivity activity) {
        return activity.servicoSpinner;
    }

    public static TextInputLayout getCelularLayout(CadastroActivity activity) {
        return activity.celularLayout;
    }

    public static void refreshPrice(CadastroActivity activity) {
        activity.updatePrice();
    }

    public static String getCpfCnpj(CadastroActivity activity) {
        return activity.cpfCnpj;
    }

    public static TextInputLayout getCpfLayout(CadastroActivity activity) {
        return activity.cpfLayout;
    }

    public static String setCpfCnpj(CadastroActivity activity, String cpfCnpj) {
        activity.cpfCnpj = cpfCnpj;
        return cpfCnpj;
    }

    public static double getValorServicos(CadastroActivity activity) {
        return activity.valorServicos;
    }

    public static String getNomeCliente(CadastroActivity activity) {
        return activity.nomeCliente;
    }

    public static String setNomeCliente(CadastroActivity activity, String nomeCliente) {
        activity.nomeCliente = nomeCliente;
        return nomeCliente;
    }

    public static double getCustoProdutos(CadastroActivity activity) {
        return activity.custoProdutos;
    }

    public static String getCelularCliente(CadastroActivity activity) {
        return activity.celularCliente;
    }

    public static double setCustoProdutos(CadastroActivity activity, double custoProdutos) {
        activity.custoProdutos = custoProdutos;
        return custoProdutos;
    }

    public static String setCelularCliente(CadastroActivity activity, String celularCliente) {
        activity.celularCliente = celularCliente;
        return celularCliente;
    }

    public static int getCountClicks(CadastroActivity activity) {
        return activity.countClicks;
    }

    public static boolean isCarroComMudanca(CadastroActivity activity) {
        return activity.carroComMudanca;
    }

    public static int setCountClicks(CadastroActivity activity, int countClicks) {
        activity.countClicks = countClicks;
        return countClicks;
    }

    public static byte[] getFotoAvaria1Bytes(CadastroActivity activity) {
        return activity.fotoAvaria1Bytes;
    }

    public static double getKmPercorridos(CadastroActivity activity) {
        return activity.kmPercorridos;
    }

    public static double setKmPercorridos(CadastroActivity activity, double kmPercorridos) {
        activity.kmPercorridos = kmPercorridos;
        return kmPercorridos;
    }

    public static void consultarCarro(CadastroActivity activity, String chave) {
        // A new MaintenanceHolder tied to this activity is created for every lookup, under the
        // child key given.
        activity.carrosRef.o(chave).b(new MaintenanceHolder(activity));
    }

    public static String getServicosSelecionados(CadastroActivity activity) {
        return activity.servicosSelecionados;
    }

    public static void consultarPatio(CadastroActivity activity, String chave) {
        // As with consultarCarro, but on patioRef with a SaveVehicleListener.
        activity.patioRef.o(chave).b(new SaveVehicleListener(activity));
    }

    public static void limparServicosSelecionados(CadastroActivity activity) {
        // This sets the field to an empty string rather than null. onDestroy treats both the same.
        activity.servicosSelecionados = "";
    }

    public static TextView getTotalText(CadastroActivity activity) {
        return activity.totalText;
    }

    public static boolean isOrcamentoAprovado(CadastroActivity activity) {
        return activity.orcamentoAprovado;
    }

    public static Spinner getTamanhoSpinner(CadastroActivity activity) {
        return activity.tamanhoSpinner;
    }

    public static ScheduledService getOrdemAtual(CadastroActivity activity) {
        return activity.ordemAtual;
    }

    public static TextView getNumeroControleText(CadastroActivity activity) {
        return activity.numeroControleText;
    }

    public static String getTamanho(CadastroActivity activity) {
        return activity.tamanho;
    }

    public static TextInputLayout getNomeLayout(CadastroActivity activity) {
        return activity.nomeLayout;
    }

    public static double getCustoServicos(CadastroActivity activity) {
        return activity.custoServicos;
    }

    public static double getValorKmPercorridos(CadastroActivity activity) {
        return activity.valorKmPercorridos;
    }

    public static EditText getAnoFabricacaoInput(CadastroActivity activity) {
        return activity.anoFabricacaoInput;
    }

    public static EditText getDefeitoInput(CadastroActivity activity) {
        return activity.defeitoInput;
    }

    public static EditText getHorasTrabalhadasInput(CadastroActivity activity) {
        return activity.horasTrabalhadasInput;
    }

    public static boolean isModoEdicaoServicos(CadastroActivity activity) {
        return activity.modoEdicaoServicos;
    }

    public static EditText getQuilometragemInput(CadastroActivity activity) {
        return activity.quilometragemInput;
    }

    public static AutoCompleteTextView getModeloInput(CadastroActivity activity) {
        return activity.modeloInput;
    }

    public static ColorItem getCadastroService(CadastroActivity activity) {
        return activity.cadastroService;
    }

    public static String getProdutosSelecionados(CadastroActivity activity) {
        return activity.produtosSelecionados;
    }

    public static void limparProdutosSelecionados(CadastroActivity activity) {
        activity.produtosSelecionados = "";
    }

    public static double getValorHorasTrabalhadas(CadastroActivity activity) {
        return activity.valorHorasTrabalhadas;
    }

    public static double getValorProdutos(CadastroActivity activity) {
        return activity.valorProdutos;
    }

    public static void marcarAgendamentoAtivo(CadastroActivity activity) {
        // Once set, onPause no longer gives back the control number and onDestroy no longer
        // returns reserved products.
        activity.agendamentoAtivo = true;
    }

    public static CarRecord getClienteDto(CadastroActivity activity) {
        return activity.clienteDto;
    }

    public static Budget getOrcamentoAtual(CadastroActivity activity) {
        return activity.orcamentoAtual;
    }

    public static Budget setOrcamentoAtual(CadastroActivity activity, Budget orcamentoAtual) {
        activity.orcamentoAtual = orcamentoAtual;
        return orcamentoAtual;
    }

    public static CarRecord getCarroDto2(CadastroActivity activity) {
        return activity.carroDto2;
    }

    public static CarRecord setCarroDto2(CadastroActivity activity, CarRecord carroDto2) {
        activity.carroDto2 = carroDto2;
        return carroDto2;
    }

    public static boolean isClienteCadastrado(CadastroActivity activity) {
        return activity.clienteCadastrado;
    }

    public static TextView getDataAgendamentoText(CadastroActivity activity) {
        return activity.dataAgendamentoText;
    }

    public static TextView getHoraAgendamentoText(CadastroActivity activity) {
        return activity.horaAgendamentoText;
    }

    public static String getAgendamentoDate(CadastroActivity activity) {
        return activity.agendamentoDate;
    }

    public static String setAgendamentoDate(CadastroActivity activity, String agendamentoDate) {
        activity.agendamentoDate = agendamentoDate;
        return agendamentoDate;
    }

    public static String getAgendamentoHora(CadastroActivity activity) {
        return activity.agendamentoHora;
    }

    public static String setAgendamentoHora(CadastroActivity activity, String agendamentoHora) {
        activity.agendamentoHora = agendamentoHora;
        return agendamentoHora;
    }

    public static Spinner getFuncionariosSpinner(CadastroActivity activity) {
        return activity.funcionariosSpinner;
    }

    public static Spinner getRevisaoSpinner(CadastroActivity activity) {
        return activity.revisaoSpinner;
    }

    // Converte o nome da cor na posição correspondente da lista de cores
    public final int corParaCodigo(String cor) {
        // Matching is exact and case-sensitive, so "branco" and "Cinza Escuro" fall to 0. A null
        // colour throws NullPointerException, because switch on a null String does. Known colours
        // map to 1..10.
        switch (cor) {
            case "Branco":
                return 1;
            case "Cinza":
                return 2;
            case "Cinza escuro":
                return 3;
            case "Preto":
                return 4;
            case "Vermelho":
                return 5;
            case "Amarelo":
                return 6;
            case "Azul":
                return 7;
            case "Verde":
                return 8;
            case "Laranja":
                return 9;
            case "Rosa":
                return 10;
            // 0 is the result for any name not listed above.
            default:
                return 0;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
