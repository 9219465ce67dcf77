/*
 * Builds daily and period reports for the current establishment from Realtime Database nodes,
 * optionally as a spreadsheet through ReportExporter and as receipt text in relatorioTexto. Date
 * pickers fill the date buttons and mark the chosen days' history and sales nodes as kept synced.
 * The two generate buttons reset shared totals and cursors, then attach one listener per node or
 * per day; callback classes receive this activity and read and write its public fields, mostly
 * through the static accessors. Spreadsheet cells are placed by two shared cursors,
 * linhaAtual/colunaAtual for the summary and agreement sheets and linhaHistorico/colunaRelatorio
 * for the detailed history sheet, with contadorTabelas numbering sheets, and each generate branch
 * resets linhaAtual and contadorTabelas before attaching listeners. Agreement and employee filters
 * exclude each other within a section, and an empty string means no filter.
 */
package com.mellatra.minhaoficinadigital.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellatra.minhaoficinadigital.R;

import app.settings.AppSettings;

import app.carro.dto.CarroDTO;

import app.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.listeners.DismissNoteDialogClickListener;
import app.listeners.ParkedPlatesListener;
import app.listeners.RelatorioEmployeesCallback;
import app.listeners.RelatorioFiltroCallback;
import app.listeners.RelatorioItemsCallback;
import app.listeners.RelatorioLoadCallback;
import app.listeners.RelatorioConvenioLoadCallback;
import app.listeners.RelatorioTotalsListener;
import app.listeners.ReportBuilder;
import app.listeners.ReportFilterListener;
import app.listeners.ReportGenerator;
import app.listeners.EmployeeDailyReportGenerator;
import app.listeners.ReportWriter;
import app.listeners.DailyReportWriter;
import app.listeners.SalesReport;
import app.listeners.SalesReportListener;
import app.listeners.ServicesReportListener;

import app.model.DirectSale;
import app.model.Expense;
import app.model.Service;
import app.model.UserAccount;

import repository.DataRepository;

import app.config.AppState;
import app.config.DatabasePaths;
import app.config.AgreementTotal;
import app.config.AppUtils;
import app.config.EmployeeCommission;
import app.config.FileExport;
import app.config.PermissionUtils;
import app.config.ProductCount;
import app.config.ReceiptPrinter;
import app.config.ReportExporter;
import app.config.ServiceCount;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**
 * State lives in public fields so the report callbacks can share it. The static methods that take
 * a RelatorioActivity as first argument include the accessors and sheet writers those callbacks
 * call. Click, date, selection and Firebase value callbacks run on the main thread by default, so
 * the fields are changed here without locking.
 */
public class RelatorioActivity extends AppCompatActivity {
    /**
     * Assigned near the end of onCreate; btnDataInicial's click handler reads the field at click
     * time, after onCreate has returned, so the picker receives the listener even though the
     * handler is installed first.
     */
    public DatePickerDialog.OnDateSetListener dataInicialListener;
    /**
     * Read and written only through getFiltroAtual and setFiltroAtual; no other code here assigns
     * it.
     */
    public String filtroAtual;
    public DatePickerDialog.OnDateSetListener dataFinalListener;
    /**
     * Created on the first daily run and cleared on later ones, so a list obtained through
     * getLancamentos stays the same instance across daily runs.
     */
    public ArrayList<AgreementTotal> lancamentos;
    public Button btnDataDiario;
    public Button btnDataInicial;
    public Button btnDataFinal;
    public Switch switchImprimirDiario;
    public Switch switchImprimirSemanal;
    /**
     * Replaced with a fresh empty list whenever an agreement spreadsheet is requested;
     * escreverPlanilhaConvenios and escreverPlanilhaConvenio write nothing while it is null or
     * empty.
     */
    public ArrayList<CarroDTO> carrosConvenio;
    public Switch switchPlanilhaDiario;
    public Switch switchPlanilhaPeriodo;
    public Spinner spinnerConveniosDiario;
    public Spinner spinnerConveniosSemanal;
    public Spinner spinnerFuncionariosDiario;
    public Spinner spinnerFuncionariosSemanal;
    /**
     * Its reference field is cast to DatabaseReference and queried once, ordered by 'posicao', to
     * fill nomesFuncionarios.
     */
    public DataRepository posicaoRepositorio;
    public CheckBox checkSimplificado;
    /**
     * Raw list: posicaoListener fills it with ServiceCount objects built from service names, and
     * getNomesFuncionarios exposes it as List<ServiceCount>.
     */
    public ArrayList nomesFuncionarios;
    public CheckBox checkDetalhado;
    /**
     * Raw list exposed as List<ProductCount> by getHistoricoEntradas; each generate branch clears
     * it before attaching its listeners.
     */
    public ArrayList itensRelatorio;
    /**
     * Kept so onStop can detach it from posicaoRepositorio's reference.
     */
    public ValueEventListener posicaoListener;

    /**
     * Payment-method totals: the no-filter daily run and all three period runs zero these twelve
     * fields before attaching listeners, and acumularTotalPorForma plus the add* accessors
     * accumulate into them.
     */
    public double totalDinheiro; //total dinheiro
    public double totalDebito; //total débito
    public double totalCredito; //total crédito
    public double totalEspecieCredito; //total espécie + cartão crédito
    public double totalTransferencia; //total transferência
    public double totalPix; //total PIX
    public double totalBoleto; //total boleto
    public double totalCheque; //total cheque
    public double totalPicPay; //total PicPay
    public double totalMercadoPago; //total Mercado Pago
    public double totalTicketLog; //total Ticket Log
    public double totalOutras; //outras opções de pagamento

    /**
     * Answers the single users query started in onCreate when the service-employee option is on;
     * onStop detaches it from usuariosRef.
     */
    public RelatorioEmployeesCallback listenerEstacionamento;
    /**
     * Kept together with consultaConvenios: a run detaches the old listener from the query it was
     * attached to before attaching a new one, and onStop detaches it, because
     * addValueEventListener keeps delivering updates until it is removed.
     */
    public ValueEventListener listenerConvenios;
    private Query consultaConvenios;
    /**
     * Receipt text for period runs; each period branch replaces it with a new builder and appends
     * its header before any listener can add lines.
     */
    public StringBuilder relatorioTexto;
    /**
     * Running sum read and written through getSomaParcial, setSomaParcial and addSomaParcial; the
     * period runs zero it.
     */
    public double somaParcial;
    public double valorAuxiliar;
    /**
     * Product cost total, zeroed by the no-filter daily run and by the period runs, and printed at
     * the foot of the agreement sheets.
     */
    public double totalCustoProdutos;
    /**
     * Read only through getTotalRecebimentos; no code shown here assigns it.
     */
    public double totalRecebimentos;
    /**
     * totalAcumulado is zeroed by the no-filter daily and no-filter period runs;
     * totalAcumuladoCusto by those two and also by the agreement and employee period runs.
     */
    public double totalAcumulado;
    /**
     * listaResultados and listaAuxiliar are raw lists created empty in onCreate and exposed as
     * List<Expense> and List<DirectSale> by their getters.
     */
    public ArrayList listaResultados;
    public double totalAcumuladoCusto;
    public ArrayList listaAuxiliar;
    /**
     * Scratch positions written by ehOcorrenciaInteira: indiceInicio is the first match of the
     * term and indiceFim the index just past its last match.
     */
    public int indiceInicio;
    public String textoSaida;
    public int indiceFim;
    public int contador;
    /**
     * One EmployeeCommission per loaded user, rebuilt by carregarComissoes; indexOfComissao
     * searches it, and calcularComissoes and totalComissoes compute over it.
     */
    public ArrayList comissoes;
    /**
     * Days currently kept synced for the period section; dataFinalListener compares it with a
     * newly listed period to move syncing from the old days to the new ones.
     */
    public ArrayList<String> datasSelecionadas;
    /**
     * Replaced with a new EmployeeCommission by the employee-filtered runs and then filled by
     * preencherComissaoSelecionada; it stays null until one of those runs.
     */
    public EmployeeCommission comissaoSelecionada;
    /**
     * A new dialog is created by each run that reaches its listeners; callbacks reach it through
     * getProgressDialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Period runs with the spreadsheet switch on create it and call create() before adding any
     * sheet; setPlanilha lets callbacks install one for other runs.
     */
    public ReportExporter planilha;
    public ArrayAdapter adapterFuncionarios;
    /**
     * Column cursor of the detailed history sheet, paired with linhaHistorico; kept apart from
     * colunaAtual/linhaAtual so writing history rows does not move the cursor of the summary and
     * agreement sheets.
     */
    public int colunaRelatorio;
    /**
     * Scratch values set by preencherLinhaDetalhada for the row it writes; afterwards they still
     * hold the last row's values.
     */
    public String dataFormatada;
    public String horaFormatada;
    public String dataSaidaFormatada;
    public String horaSaida;
    public Toolbar toolbar;
    public Date dataEntrada;
    public Button btnGerarDiario;
    /**
     * Agreement spinner entries: a placeholder first, then the agreement names of
     * AppState.listaConvenios in order.
     */
    public ArrayList<String> opcoesConvenio;
    public Button btnGerarSemanal;
    /**
     * Backing list of adapterFuncionarios, shared by both employee spinners; onCreate creates it
     * empty.
     */
    public ArrayList<String> opcoesFuncionario;
    /**
     * Assigned in onCreate after btnDataDiario's click handler is installed; the handler reads the
     * field when clicked.
     */
    public DatePickerDialog.OnDateSetListener dateListenerDiario;
    /**
     * Users matched by nomeEstacionamento; created only when the service-employee option is on,
     * and read by carregarComissoes and preencherComissaoSelecionada.
     */
    public ArrayList<UserAccount> usuarios;

    // nó do histórico; a partir de 2024 o ano entra no nome do nó
    public String chaveHistorico = "historico"
            + (Calendar.getInstance().get(Calendar.YEAR) > 2023 ? (Object) Integer.valueOf(Calendar.getInstance().get(Calendar.YEAR)) : "");

    public DatabaseReference historicoDiarioRef;
    public DatabaseReference historicoPeriodoRef;
    public DatabaseReference sincronizacaoRef;
    /**
     * vendasSyncRef and vendasRef point at the same 'vendas' node; the first is used for
     * keepSynced toggles and the second for the report reads.
     */
    public DatabaseReference vendasSyncRef;
    /**
     * Expenses node; the no-filter period run reassigns it to the reference returned by a range
     * query's getRef(), which is the same node location.
     */
    public DatabaseReference despesasRef;
    public DatabaseReference patioRef;
    public DatabaseReference vendasRef;
    /**
     * Built at the database root rather than under the establishment; onCreate filters it by
     * nomeEstacionamento.
     */
    public DatabaseReference usuariosRef;
    public DatabaseReference cobrancaConveniosRef;
    /**
     * Passed to every money format here, so %.2f prints a comma decimal: 75.5 becomes '75,50'.
     */
    public Locale localeBrasil;
    /**
     * Row and column cursor for the summary and agreement sheets; callbacks move it through the
     * set*, next* and reset* accessors.
     */
    public int linhaAtual;
    public int colunaAtual;
    /**
     * Sheet index counter: the first sheet of a period run uses its reset value 0, and later
     * sheets use ++contadorTabelas.
     */
    public int contadorTabelas;
    /**
     * Row cursor of the detailed history sheet: the period runs zero it,
     * escreverCabecalhoHistorico leaves it on the header row, and preencherLinhaDetalhada
     * pre-increments it for each car.
     */
    public int linhaHistorico;
    public int contadorAuxiliar;
    /**
     * Section filters: the spinner listeners store a chosen name or map the placeholder back to an
     * empty string, which the generate buttons read as no filter.
     */
    public String convenioSelecionado;
    public String funcionarioSelecionado;
    public String convenioPeriodo;
    public String funcionarioPeriodo;
    /**
     * Maintained through their accessors; the period runs zero somaDescontos, and the no-filter
     * daily run and the agreement period run zero somaLiquida.
     */
    public double somaDescontos;
    public double somaLiquida;
    /**
     * Line counters for callbacks; contadorLinhasA and contadorLinhasC are advanced by the
     * incrementar* accessors, which return the value before the increment.
     */
    public int contadorLinhasA;
    public int contadorLinhasB;
    public int contadorLinhasC;
    /**
     * True only while the menu action has asked for despesasRef to be kept synced; onStop and
     * onDestroy undo keepSynced only when it is true.
     */
    public boolean sincronizando;
    /**
     * Last day picked in the daily section, as the dd-MM-yyyy text shown on btnDataDiario; empty
     * until the first pick.
     */
    public String ultimaDataSincronizada;
    public String[] permissoes;

    /**
     * The references are built in onCreate, once DatabasePaths.establishmentId is loaded. The daily
     * history, period history and sync references share the establishment root, and the history
     * key and the day are appended on every use. permissoes holds only the storage write
     * permission, which is requested on API 23 to 32.
     */
    public RelatorioActivity() {
        localeBrasil = new Locale("pt", "BR");
        linhaAtual = 0;
        colunaAtual = 0;
        contadorTabelas = 0;
        linhaHistorico = 0;
        contadorAuxiliar = 0;
        // Empty strings rather than null, so the generate handlers can call isEmpty() on the
        // filters before any spinner has fired.
        convenioSelecionado = "";
        funcionarioSelecionado = "";
        convenioPeriodo = "";
        funcionarioPeriodo = "";
        somaDescontos = 0.0;
        somaLiquida = 0.0;
        contadorLinhasA = 0;
        contadorLinhasB = 0;
        contadorLinhasC = 0;
        sincronizando = false;
        ultimaDataSincronizada = "";
        permissoes = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    // Soma as quantidades de uma lista no formato "nome(qtd), nome(qtd), ..."
    public static List agruparContagens(RelatorioActivity activity, String texto, List list) {
        // Consumes texto from the front, one 'nome(qtd)' item per pass, until nothing is left;
        // empty input returns the list unchanged. Example: 'a(2), b(1)' yields item 'a(2)' with
        // quantity 2 and leaves 'b(1)' for the next pass.
        while (!texto.isEmpty()) {
            // An item ends at the first ')', so a name cannot contain ')'. Text with no ')' makes
            // fimItem 0 and the item empty, and the quantity parse then throws.
            int fimItem = texto.indexOf(")") + 1;
            int indice = 0;
            String item = texto.substring(0, fimItem);
            // The quantity is the text between the item's '(' and ')' and must be an integer,
            // otherwise parseInt throws.
            int quantidade = Integer.parseInt(item.substring(item.indexOf("(") + 1, item.indexOf(")")));
            // The length test is true only when the item occurs more than once, because removing
            // every copy then shortens texto by more than one item length. In that case only the
            // leading copy and the character after it are cut, so later copies stay for their own
            // passes; with a single copy, replace removes it.
            if (texto.replace(item, "").length() < texto.length() - item.length()) {
                if (texto.startsWith(item)) {
                    texto = texto.substring(item.length() + 1);
                }
            } else {
                texto = texto.replace(item, "");
            }
            // The name is the text before '(' of the item.
            String nome = item.substring(0, item.indexOf("("));
            // Drops the first remaining comma and the surrounding spaces, so the next pass starts
            // at the next item: ', b(1)' becomes 'b(1)'.
            texto = texto.replaceFirst(",", "").trim();
            // The first item always starts a new entry.
            if (list.isEmpty()) {
                list.add(new ProductCount(nome, quantidade));
                continue;
            }
            // The list's string form acts as a quick filter: an entry is merged only when that
            // text contains the name and some entry's nome equals it exactly; otherwise a new
            // ProductCount is appended.
            if (list.toString().contains(nome)) {
                // Linear scan for the first entry whose nome equals the name; indice ends at
                // list.size() when none does.
                for (; indice < list.size() && !((ProductCount) list.get(indice)).nome.equals(nome); indice++) {}
                if (indice < list.size()) {
                    ((ProductCount) list.get(indice)).quantidade = ((ProductCount) list.get(indice)).quantidade + quantidade;
                    continue;
                }
                list.add(new ProductCount(nome, quantidade));
                continue;
            }
            list.add(new ProductCount(nome, quantidade));
        }
        return list;
    }

    /**
     * Returns the position in comissoes of the first entry whose nome equals nome and whose login
     * equals login, or of the first entry with that nome when login is null. Returns -1 when the
     * string form of comissoes does not contain nome or no entry matches. Example: entries (X, a1)
     * and (X, a2) give 1 for login a2 and 0 for a null login.
     */
    public static int indexOfComissao(RelatorioActivity activity, String nome, String login) {
        if (activity.comissoes.toString().contains(nome)) {
            int indice = 0;
            // The do-while reads index 0 before any size check, so it relies on the contains test
            // above having found the name.
            do {
                if (nome.equals(((EmployeeCommission) activity.comissoes.get(indice)).nome)) {
                    if (nome.equals(((EmployeeCommission) activity.comissoes.get(indice)).nome) && login == null
                            || nome.equals(((EmployeeCommission) activity.comissoes.get(indice)).nome)
                            && login.equals(((EmployeeCommission) activity.comissoes.get(indice)).login)) {
                        return indice;
                    }
                }
                indice++;
            } while (indice != activity.comissoes.size());
        }
        return -1;
    }

    // Verifica se "termo" aparece em "texto" como item inteiro de uma lista separada por vírgulas
    public static boolean ehOcorrenciaInteira(RelatorioActivity activity, String termo, String texto) {
        // Exact equality counts as a whole occurrence without any further checks.
        boolean iguais = termo.equals(texto);
        boolean resultado = true;
        if (!iguais) {
            // Also records on the activity where the term was found: first match start and, below,
            // the index just past the last match.
            activity.indiceInicio = texto.indexOf(termo);
            int ultimaOcorrencia = activity.indiceFim = texto.lastIndexOf(termo);
            activity.indiceFim = termo.length() + ultimaOcorrencia;
            // The result stays true when any of these holds: the term starts the text and the text
            // contains the term followed by ',' or '<'; the text contains ', ' plus the term and
            // the term followed by ',' or '<'; the last match ends the text. The ',' and '<'
            // checks search the whole text, not only next to the match. Example: 'Cera' in
            // 'Lavagem, Cera' is true because it ends the text; 'Cera' in 'Cera Plus, Lavagem' is
            // false.
            if ((activity.indiceInicio != 0 || !texto.contains(termo + ",") && !texto.contains(termo + "<"))
                    && (!texto.contains(", " + termo) || !texto.contains(termo + ",") && !texto.contains(termo + "<"))
                    && activity.indiceFim != texto.length()) {
                resultado = false;
            }
        }
        return resultado;
    }

    /**
     * Sets valorComissao on each entry of comissoes. A 'valor fixo' entry pays comissao per unit,
     * e.g. 10.0 times quantidade 3 gives 30.0; any other tipoComissao, including the empty string
     * stored for a null type, is a percentage of valorBase, e.g. 5.0 / 100 times 200.0 gives 10.0.
     * The 'valor fixo' match is exact and case-sensitive.
     */
    public static void calcularComissoes(RelatorioActivity activity) {
        for (EmployeeCommission comissao : (ArrayList<EmployeeCommission>) activity.comissoes) {
            if (comissao.tipoComissao.equals("valor fixo")) {
                double valorComissao = comissao.comissao;
                double quantidade = comissao.quantidade;
                comissao.valorComissao = valorComissao * quantidade;
                continue;
            }
            double valorBase = comissao.valorBase;
            comissao.valorComissao = comissao.comissao / 100.0 * valorBase;
        }
    }

    /**
     * Sums valorComissao over comissoes, so calcularComissoes must run first for current values;
     * an empty list gives 0.0.
     */
    public static double totalComissoes(RelatorioActivity activity) {
        double total = 0.0;
        for (EmployeeCommission comissao : (ArrayList<EmployeeCommission>) activity.comissoes) {
            total += comissao.valorComissao;
        }
        return total;
    }

    /**
     * Shows an information dialog titled 'Relatório' with the message and an OK button handled by
     * DismissNoteDialogClickListener; it can also be cancelled with back. Nothing is shown when
     * the activity is finishing, since showing a dialog on a finishing activity can fail to attach
     * its window.
     */
    public static void mostrarRelatorioDialog(RelatorioActivity activity, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Relat\u00f3rio");
        builder.setMessage(mensagem);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton("OK", new DismissNoteDialogClickListener());
        builder.setCancelable(true);
        if (!activity.isFinishing()) {
            builder.show();
        }
    }

    /**
     * Writes one car as a row of the detailed history sheet, only when the period spreadsheet
     * switch and the detailed checkbox are both on. It starts at column 0 on the next history row
     * and must place cells in the same order, and under the same option flags, as
     * escreverCabecalhoHistorico. Optional columns advance the column only when written, while
     * CANCELADO and DESCONTO advance it even when left blank. CANCELADO reads 'SIM' for a zero
     * stay with nothing received, 'Baixa por administrador' for a zero stay with a payment, and is
     * empty otherwise.
     */
    public static void preencherLinhaDetalhada(RelatorioActivity activity, CarroDTO carro) {
        if (activity.switchPlanilhaPeriodo.isChecked() && activity.checkDetalhado.isChecked()) {
            activity.colunaRelatorio = 0;
            activity.linhaHistorico++;
            activity.planilha.prepareRow(1);
            // The entry date is parsed once and reused for the time and for the two-digit-year
            // date written below.
            activity.horaFormatada = DateUtils.format("HH:mm:ss", activity.dataEntrada = DateUtils.parse(carro.getDataEntrada()));
            activity.dataFormatada = DateUtils.format("dd/MM/yy", activity.dataEntrada);
            // The exit values are cut from dataSaida by position: the first 10 characters are the
            // date, and the time is taken from index 13 onward.
            activity.horaSaida = carro.getDataSaida().substring(13);
            activity.dataSaidaFormatada = carro.getDataSaida().substring(0, 10);
            activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getPlaca());
            activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, carro.getNomeCliente());
            activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, "" + carro.getTotalAcessos());
            activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, carro.getServicos());
            activity.colunaRelatorio++;
            if (AppState.usarProdutos) {
                activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getProdutosSelecionados());
                activity.colunaRelatorio++;
            }
            activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, activity.dataFormatada);
            activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, activity.horaFormatada);
            activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, activity.dataSaidaFormatada);
            activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, activity.horaSaida);
            activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, carro.getPermanencia());
            activity.colunaRelatorio++;
            if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() == 0.0) {
                activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, "SIM");
            } else if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() != 0.0) {
                activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, "Baixa por administrador");
            }
            // TOTAL here is valorRecebido, while the agreement sheets write valorTotal minus
            // desconto.
            activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico,
                    String.format(activity.localeBrasil, "%.2f", carro.getValorRecebido()));
            activity.colunaRelatorio++;
            // A zero or negative discount leaves the cell empty; the next write's pre-increment
            // still moves past this column.
            if (carro.getDesconto() > 0.0) {
                activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico,
                        String.format(activity.localeBrasil, "%.2f", carro.getDesconto()));
            }
            activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico,
                    String.format(activity.localeBrasil, "%.2f", carro.getCustoEmServicos()));
            activity.colunaRelatorio++;
            if (AppState.usarProdutos) {
                activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico,
                        String.format(activity.localeBrasil, "%.2f", carro.getCustoEmProdutos()));
                activity.colunaRelatorio++;
            }
            activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getFormaPagamento());
            activity.colunaRelatorio++;
            if (AppSettings.exibirObservacoes) {
                activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getObservacoes());
                activity.colunaRelatorio++;
            }
            // AGENDADO is 'SIM' or 'NÃO', never empty.
            if (carro.isAgendado()) {
                activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, "SIM");
                activity.colunaRelatorio++;
            } else {
                activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, "N\u00c3O");
                activity.colunaRelatorio++;
            }
            activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getFuncionarioEntrada());
            activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, carro.getFuncionarioSaida());
            activity.colunaRelatorio++;
            // The nesting yields the same column sequence as separate checks: service employee,
            // then model, colour and size, then service start and end, then agreement. The
            // agreement column appears only when showModel or exibirTempoServico is on, exactly as
            // in the history header.
            if (AppSettings.showServiceEmployee) {
                activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getFuncionarioServico());
                activity.colunaRelatorio++;
                if (AppSettings.showModel) {
                    activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getModelo());
                    activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, carro.getCor());
                    activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, carro.getTamanho());
                    activity.colunaRelatorio++;
                    if (AppSettings.exibirTempoServico) {
                        activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getInicioServico());
                        activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, carro.getFimServico());
                        activity.colunaRelatorio++;
                        if (AppState.agreementsEnabled) {
                            activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getConvenio());
                            activity.colunaRelatorio++;
                        }
                    } else if (AppState.agreementsEnabled) {
                        activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getConvenio());
                        activity.colunaRelatorio++;
                    }
                } else if (AppSettings.exibirTempoServico) {
                    activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getInicioServico());
                    activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, carro.getFimServico());
                    activity.colunaRelatorio++;
                    if (AppState.agreementsEnabled) {
                        activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getConvenio());
                        activity.colunaRelatorio++;
                    }
                }
            } else if (AppSettings.showModel) {
                activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getModelo());
                activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, carro.getCor());
                activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, carro.getTamanho());
                activity.colunaRelatorio++;
                if (AppSettings.exibirTempoServico) {
                    activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getInicioServico());
                    activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, carro.getFimServico());
                    activity.colunaRelatorio++;
                    if (AppState.agreementsEnabled) {
                        activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getConvenio());
                        activity.colunaRelatorio++;
                    }
                } else if (AppState.agreementsEnabled) {
                    activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getConvenio());
                    activity.colunaRelatorio++;
                }
            } else if (AppSettings.exibirTempoServico) {
                activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getInicioServico());
                activity.planilha.writeCell(++activity.colunaRelatorio, activity.linhaHistorico, carro.getFimServico());
                activity.colunaRelatorio++;
                if (AppState.agreementsEnabled) {
                    activity.planilha.writeCell(activity.colunaRelatorio, activity.linhaHistorico, carro.getConvenio());
                    activity.colunaRelatorio++;
                }
            }
        }
    }

    /**
     * Adds the car's valorRecebido to the total of its payment label. A null label counts as cash,
     * 'Cartão' and 'Crédito' both go to totalCredito, and 'Em espécie + Crédito' has its own
     * total. Labels are compared exactly, so any other text, or a different case or accent, is
     * added to no total.
     */
    public static void acumularTotalPorForma(RelatorioActivity activity, CarroDTO carro) {
        if (carro.getFormaPagamento() == null) {
            activity.totalDinheiro += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("Dinheiro")) {
            activity.totalDinheiro += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("Dinheiro")) {
            activity.totalDinheiro += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("Cart\u00e3o")) {
            activity.totalCredito += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("Cr\u00e9dito")) {
            activity.totalCredito += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("D\u00e9bito")) {
            activity.totalDebito += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("Em esp\u00e9cie + Cr\u00e9dito")) {
            activity.totalEspecieCredito += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("Transfer\u00eancia")) {
            activity.totalTransferencia += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("PIX")) {
            activity.totalPix += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("Boleto")) {
            activity.totalBoleto += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("Cheque")) {
            activity.totalCheque += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("PicPay")) {
            activity.totalPicPay += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("Mercado Pago")) {
            activity.totalMercadoPago += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("Ticket Log")) {
            activity.totalTicketLog += carro.getValorRecebido();
        } else if (carro.getFormaPagamento().equals("Outras op\u00e7\u00f5es de pagamento")) {
            activity.totalOutras += carro.getValorRecebido();
        }
    }

    // Aba com todos os convênios, com subtotal a cada troca de convênio
    public static void escreverPlanilhaConvenios(RelatorioActivity activity) {
        ArrayList<CarroDTO> carros = activity.carrosConvenio;
        // Writes nothing unless agreement cars exist and the period spreadsheet switch is on;
        // planilha must already be created.
        if (carros != null && carros.size() > 0 && activity.switchPlanilhaPeriodo.isChecked()) {
            activity.linhaAtual = 0;
            activity.colunaAtual = 0;
            // Opens a sheet at the next index; row 0 holds a title spread over four cells and row
            // 1 the column headers.
            activity.planilha.createSheet("Conv\u00eanios", ++activity.contadorTabelas);
            activity.planilha.writeHeader(0, activity.linhaAtual, "CONV\u00caNIOS");
            activity.planilha.writeHeader(1, activity.linhaAtual, "COM");
            activity.planilha.writeHeader(2, activity.linhaAtual, "PAGAMENTO");
            activity.planilha.writeHeader(3, activity.linhaAtual, "EM ABERTO");
            // Header order: plate and services, then optional products, km and hours, entry and
            // exit dates and times, stay, cancelled, total, discount, service cost, optional
            // product cost and notes, scheduled, entry and exit employees, then optional service
            // employee, model/colour/size and service start/end. The row loop below writes cells
            // in this same order under the same flags.
            activity.planilha.writeHeader(activity.colunaAtual, ++activity.linhaAtual, "PLACA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "SERVI\u00c7O(S)");
            activity.colunaAtual++;
            if (AppState.usarProdutos) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "PRODUTOS");
                activity.colunaAtual++;
            }
            if (AppSettings.kmPercorridosAtivo) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "KM PERCORRIDOS");
                activity.colunaAtual++;
            }
            if (AppSettings.horasTrabalhadasAtivo) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "HORAS TRABALHADAS");
                activity.colunaAtual++;
            }
            activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "DATA ENTRADA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "HORA ENTRADA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "DATA SA\u00cdDA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "HORA SA\u00cdDA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "PERMAN\u00caNCIA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "CANCELADO");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "TOTAL");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "DESCONTO");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "CUSTO SERVI\u00c7OS");
            activity.colunaAtual++;
            if (AppState.usarProdutos) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "CUSTO PRODUTOS");
                activity.colunaAtual++;
            }
            if (AppSettings.exibirObservacoes) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "OBSERVA\u00c7\u00d5ES");
                activity.colunaAtual++;
            }
            activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "AGENDADO");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "FUNC ENTRADA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "FUNC SA\u00cdDA");
            activity.colunaAtual++;
            if (AppSettings.showServiceEmployee) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "FUNC SERVI\u00c7O");
                activity.colunaAtual++;
            }
            if (AppSettings.showModel) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "MODELO");
                activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "COR");
                activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "TAMANHO");
                activity.colunaAtual++;
            }
            if (AppSettings.exibirTempoServico) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "IN\u00cdCIO SERVI\u00c7O");
                activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "FIM SERVI\u00c7O");
                activity.colunaAtual++;
            }
            // totalConvenio is the running subtotal of the current agreement and totalGeral the
            // sum over every car, both as valorTotal minus desconto.
            double totalConvenio = 0.0;
            double totalGeral = 0.0;
            String convenioAtual = "";
            // Cars are expected grouped by agreement name; consecutive equal names form one group
            // and a new name closes the previous group. Row trace with two cars in the first
            // group: its name goes on row 2, cars on rows 3 and 4; at the change, the subtotal
            // goes on row 5, row 6 stays blank, and the new name and its first car go on rows 7
            // and 8.
            for (CarroDTO carro : activity.carrosConvenio) {
                activity.linhaAtual++;
                activity.colunaAtual = 0;
                // An empty convenioAtual marks the first car; the group name takes this row and
                // the car moves to the next.
                if (convenioAtual.isEmpty()) {
                    activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual++, carro.getConvenio());
                    convenioAtual = carro.getConvenio();
                } else if (!convenioAtual.equals(carro.getConvenio())) {
                    activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "Total: R$ ");
                    activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual++,
                            String.format(activity.localeBrasil, "%.2f", totalConvenio));
                    activity.linhaAtual++;
                    activity.colunaAtual = 0;
                    convenioAtual = carro.getConvenio();
                    activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual++, carro.getConvenio());
                    totalConvenio = 0.0;
                }
                // Example: valorTotal 50.0 with desconto 5.0 adds 45.0 to both the subtotal and
                // the overall total.
                totalConvenio = carro.getValorTotal() + totalConvenio - carro.getDesconto();
                totalGeral = carro.getValorTotal() + totalGeral - carro.getDesconto();
                Date data = DateUtils.parse(carro.getDataEntrada());
                String horaEntrada = DateUtils.format("HH:mm:ss", data);
                String dataEntradaTexto = DateUtils.format("dd/MM/yyyy", data);
                // Exit date and time are cut from dataSaida by position as in
                // preencherLinhaDetalhada, so dataSaida needs at least 13 characters.
                String horaSaidaTexto = carro.getDataSaida().substring(13);
                String dataSaidaTexto = carro.getDataSaida().substring(0, 10);
                activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getPlaca());
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getServicos());
                activity.colunaAtual++;
                if (AppState.usarProdutos) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getProdutosSelecionados());
                    activity.colunaAtual++;
                }
                if (AppSettings.kmPercorridosAtivo) {
                    // Km and hours are written with writeHeader rather than writeCell, as text
                    // built from the numbers.
                    activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "" + carro.getKmPercorridos());
                    activity.colunaAtual++;
                }
                if (AppSettings.horasTrabalhadasAtivo) {
                    activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "" + carro.getHorasTrabalhadas());
                    activity.colunaAtual++;
                }
                activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, dataEntradaTexto);
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, horaEntrada);
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, dataSaidaTexto);
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, horaSaidaTexto);
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getPermanencia());
                activity.colunaAtual++;
                if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() == 0.0) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, "SIM");
                } else if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() != 0.0) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, "Baixa por administrador");
                }
                // The TOTAL cell is the net valorTotal minus desconto, formatted with a comma
                // decimal.
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual,
                        String.format(activity.localeBrasil, "%.2f", carro.getValorTotal() - carro.getDesconto()));
                activity.colunaAtual++;
                if (carro.getDesconto() > 0.0) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual,
                            String.format(activity.localeBrasil, "%.2f", carro.getDesconto()));
                }
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual,
                        String.format(activity.localeBrasil, "%.2f", carro.getCustoEmServicos()));
                activity.colunaAtual++;
                if (AppState.usarProdutos) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual,
                            String.format(activity.localeBrasil, "%.2f", carro.getCustoEmProdutos()));
                    activity.colunaAtual++;
                }
                if (AppSettings.exibirObservacoes) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getObservacoes());
                    activity.colunaAtual++;
                }
                if (carro.isAgendado()) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, "SIM");
                    activity.colunaAtual++;
                } else {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, "N\u00c3O");
                    activity.colunaAtual++;
                }
                activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getFuncionarioEntrada());
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getFuncionarioSaida());
                activity.colunaAtual++;
                if (AppSettings.showServiceEmployee) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getFuncionarioServico());
                    activity.colunaAtual++;
                }
                if (AppSettings.showModel) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getModelo());
                    activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getCor());
                    activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getTamanho());
                    activity.colunaAtual++;
                }
                if (AppSettings.exibirTempoServico) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getInicioServico());
                    activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getFimServico());
                    activity.colunaAtual++;
                }
            }
            // Closes the last group with its subtotal row, then a blank row, the product cost row
            // when products are on, and the overall total. Example: group A with nets 45.0 and
            // 30.0 and group B with 20.0 give 'Total: R$ ' 75,00 after A, 20,00 for B at the end,
            // and 'Total a receber: R$ ' 95,00.
            activity.colunaAtual = 0;
            activity.planilha.writeHeader(0, ++activity.linhaAtual, "Total: R$ ");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual++,
                    String.format(activity.localeBrasil, "%.2f", totalConvenio));
            activity.linhaAtual++;
            if (AppState.usarProdutos) {
                activity.colunaAtual = 0;
                // The product cost comes from the activity's totalCustoProdutos, not from summing
                // the cars on this sheet.
                activity.planilha.writeHeader(0, activity.linhaAtual, "Custo em produtos: R$ ");
                activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual++,
                        String.format(activity.localeBrasil, "%.2f", activity.totalCustoProdutos));
            }
            activity.colunaAtual = 0;
            activity.planilha.writeHeader(0, activity.linhaAtual, "Total a receber: R$ ");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual++,
                    String.format(activity.localeBrasil, "%.2f", totalGeral));
        }
    }

    // Aba de um único convênio
    public static void escreverPlanilhaConvenio(RelatorioActivity activity) {
        ArrayList<CarroDTO> carros = activity.carrosConvenio;
        // Same guard as the all-agreements sheet: nothing is written for a null or empty list or
        // with the period spreadsheet switch off.
        if (carros != null && carros.size() > 0 && activity.switchPlanilhaPeriodo.isChecked()) {
            activity.linhaAtual = 0;
            activity.colunaAtual = 0;
            // Same title row and header layout as escreverPlanilhaConvenios, on a sheet named
            // 'Convênio' at the next index.
            activity.planilha.createSheet("Conv\u00eanio", ++activity.contadorTabelas);
            activity.planilha.writeHeader(0, activity.linhaAtual, "CONV\u00caNIO");
            activity.planilha.writeHeader(1, activity.linhaAtual, "COM");
            activity.planilha.writeHeader(2, activity.linhaAtual, "PAGAMENTO");
            activity.planilha.writeHeader(3, activity.linhaAtual, "EM ABERTO");
            activity.planilha.writeHeader(activity.colunaAtual, ++activity.linhaAtual, "PLACA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "SERVI\u00c7O(S)");
            activity.colunaAtual++;
            if (AppState.usarProdutos) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "PRODUTOS");
                activity.colunaAtual++;
            }
            if (AppSettings.kmPercorridosAtivo) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "KM PERCORRIDOS");
                activity.colunaAtual++;
            }
            if (AppSettings.horasTrabalhadasAtivo) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "HORAS TRABALHADAS");
                activity.colunaAtual++;
            }
            activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "DATA ENTRADA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "HORA ENTRADA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "DATA SA\u00cdDA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "HORA SA\u00cdDA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "PERMAN\u00caNCIA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "CANCELADO");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "TOTAL");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "DESCONTO");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "CUSTO SERVI\u00c7OS");
            activity.colunaAtual++;
            if (AppState.usarProdutos) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "CUSTO PRODUTOS");
                activity.colunaAtual++;
            }
            if (AppSettings.exibirObservacoes) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "OBSERVA\u00c7\u00d5ES");
                activity.colunaAtual++;
            }
            activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "AGENDADO");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "FUNC ENTRADA");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "FUNC SA\u00cdDA");
            activity.colunaAtual++;
            if (AppSettings.showServiceEmployee) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "FUNC SERVI\u00c7O");
                activity.colunaAtual++;
            }
            if (AppSettings.showModel) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "MODELO");
                activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "COR");
                activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "TAMANHO");
                activity.colunaAtual++;
            }
            if (AppSettings.exibirTempoServico) {
                activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "IN\u00cdCIO SERVI\u00c7O");
                activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual, "FIM SERVI\u00c7O");
                activity.colunaAtual++;
            }
            // One running total over every car, with no group rows, since each car is added
            // regardless of its agreement.
            double total = 0.0;
            for (CarroDTO carro : activity.carrosConvenio) {
                activity.linhaAtual++;
                activity.colunaAtual = 0;
                total = carro.getValorTotal() + total - carro.getDesconto();
                Date data = DateUtils.parse(carro.getDataEntrada());
                String horaEntrada = DateUtils.format("HH:mm:ss", data);
                String dataEntradaTexto = DateUtils.format("dd/MM/yyyy", data);
                String horaSaidaTexto = carro.getDataSaida().substring(13);
                String dataSaidaTexto = carro.getDataSaida().substring(0, 10);
                activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getPlaca());
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getServicos());
                activity.colunaAtual++;
                if (AppState.usarProdutos) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getProdutosSelecionados());
                    activity.colunaAtual++;
                }
                if (AppSettings.kmPercorridosAtivo) {
                    activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "" + carro.getKmPercorridos());
                    activity.colunaAtual++;
                }
                if (AppSettings.horasTrabalhadasAtivo) {
                    activity.planilha.writeHeader(activity.colunaAtual, activity.linhaAtual, "" + carro.getHorasTrabalhadas());
                    activity.colunaAtual++;
                }
                activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, dataEntradaTexto);
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, horaEntrada);
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, dataSaidaTexto);
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, horaSaidaTexto);
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getPermanencia());
                activity.colunaAtual++;
                if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() == 0.0) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, "SIM");
                } else if (carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() != 0.0) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, "Baixa por administrador");
                }
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual,
                        String.format(activity.localeBrasil, "%.2f", carro.getValorTotal() - carro.getDesconto()));
                activity.colunaAtual++;
                if (carro.getDesconto() > 0.0) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual,
                            String.format(activity.localeBrasil, "%.2f", carro.getDesconto()));
                }
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual,
                        String.format(activity.localeBrasil, "%.2f", carro.getCustoEmServicos()));
                activity.colunaAtual++;
                if (AppState.usarProdutos) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual,
                            String.format(activity.localeBrasil, "%.2f", carro.getCustoEmProdutos()));
                    activity.colunaAtual++;
                }
                if (AppSettings.exibirObservacoes) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getObservacoes());
                    activity.colunaAtual++;
                }
                if (carro.isAgendado()) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, "SIM");
                    activity.colunaAtual++;
                } else {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, "N\u00c3O");
                    activity.colunaAtual++;
                }
                activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getFuncionarioEntrada());
                activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getFuncionarioSaida());
                activity.colunaAtual++;
                // The nesting gives the same column sequence as the header's separate checks:
                // service employee, then model/colour/size, then service start/end; this sheet has
                // no agreement column.
                if (AppSettings.showServiceEmployee) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getFuncionarioServico());
                    activity.colunaAtual++;
                    if (AppSettings.showModel) {
                        activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getModelo());
                        activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getCor());
                        activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getTamanho());
                        activity.colunaAtual++;
                        if (AppSettings.exibirTempoServico) {
                            activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getInicioServico());
                            activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getFimServico());
                            activity.colunaAtual++;
                        }
                    } else if (AppSettings.exibirTempoServico) {
                        activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getInicioServico());
                        activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getFimServico());
                        activity.colunaAtual++;
                    }
                } else if (AppSettings.showModel) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getModelo());
                    activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getCor());
                    activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getTamanho());
                    activity.colunaAtual++;
                    if (AppSettings.exibirTempoServico) {
                        activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getInicioServico());
                        activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getFimServico());
                        activity.colunaAtual++;
                    }
                } else if (AppSettings.exibirTempoServico) {
                    activity.planilha.writeCell(activity.colunaAtual, activity.linhaAtual, carro.getInicioServico());
                    activity.planilha.writeCell(++activity.colunaAtual, activity.linhaAtual, carro.getFimServico());
                    activity.colunaAtual++;
                }
            }
            // Footer rows: with the last car on row L, the product cost goes on row L+2 when
            // products are on and the total on row L+5; without products the total goes on row
            // L+4.
            activity.linhaAtual += 2;
            activity.colunaAtual = 0;
            if (AppState.usarProdutos) {
                activity.planilha.writeHeader(0, activity.linhaAtual, "Custo produtos: R$ ");
                activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual++,
                        String.format(activity.localeBrasil, "%.2f", activity.totalCustoProdutos));
            }
            activity.linhaAtual += 2;
            activity.colunaAtual = 0;
            activity.planilha.writeHeader(0, activity.linhaAtual, "Total a receber: R$ ");
            activity.planilha.writeHeader(++activity.colunaAtual, activity.linhaAtual++,
                    String.format(activity.localeBrasil, "%.2f", total));
        }
    }

    // Lista os dias (dd-MM-yyyy) do período; null se passar de 4 meses
    public final ArrayList<String> listarDatasPeriodo(String dataInicial, String dataFinal) {
        ArrayList<String> listaDatas = new ArrayList<>();
        int indiceMes = 0;
        // Dates are parsed by position, day at 0-1, month at 3-4 and year at 6-9, so any
        // one-character separator works and each text needs at least 10 characters.
        int diaInicial = Integer.parseInt(dataInicial.substring(0, 2));
        int mesInicial = Integer.parseInt(dataInicial.substring(3, 5));
        int anoInicial = Integer.parseInt(dataInicial.substring(6, 10));
        int diaFinal = Integer.parseInt(dataFinal.substring(0, 2));
        int mesFinal = Integer.parseInt(dataFinal.substring(3, 5));
        int anoFinal = Integer.parseInt(dataFinal.substring(6, 10));
        // meses counts month steps between the two dates. Example: month 11 to month 2 of the next
        // year gives anos 1 and meses 12 - 11 + 2 = 3; month 1 to month 1 of the next year gives 0
        // + 12 = 12.
        int anos = anoFinal - anoInicial;
        int meses;
        if (mesFinal < mesInicial) {
            meses = 12 - mesInicial + mesFinal;
            if (anos > 1) {
                anos--;
                meses += anos * 12;
            }
        } else {
            meses = mesFinal - mesInicial;
            meses += anos * 12;
        }
        // More than three steps means more than four calendar months are touched;
        // dataFinalListener shows the limit message when it gets null.
        if (meses > 3) {
            return null;
        }
        int ano = anoInicial;
        int mes = mesInicial;
        // One pass per calendar month from the start month; a month past 12 wraps into the next
        // year, the furthest reachable within three steps.
        for (; indiceMes <= meses; indiceMes++) {
            mes = mesInicial + indiceMes;
            if (mes > 12) {
                mes -= 12;
                ano = anoInicial + 1;
            }
            int dia;
            // Only the first month starts at the chosen day; later months start at day 1.
            if (mes == mesInicial && ano == anoInicial) {
                dia = diaInicial;
            } else {
                dia = 1;
            }
            Calendar calendarioMes = Calendar.getInstance();
            calendarioMes.set(ano, mes - 1, 1);
            // The final month stops at the final day; other months run to their real length from
            // Calendar, so February gets 28 or 29 days.
            int ultimoDia = mes == mesFinal && ano == anoFinal ? diaFinal : calendarioMes.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (; dia <= ultimoDia; dia++) {
                // Day and month are zero-padded to dd-MM-yyyy; these strings are used directly as
                // child keys of the history and sales nodes.
                listaDatas.add((dia < 10 ? "0" + dia : "" + dia) + "-"
                        + (mes < 10 ? "0" + mes : "" + mes) + "-" + ano);
            }
        }
        return listaDatas;
    }

    /**
     * Copies name, login, commission type and rate from the matching user into
     * comissaoSelecionada, which the caller must have created. A user matches on equal name when
     * login is null, or on equal name and login otherwise; the loop does not stop, so the last
     * match wins, and with no match the fields keep their defaults. A null type is stored as an
     * empty string, which calcularComissoes treats as a percentage.
     */
    public final void preencherComissaoSelecionada(String nome, String login) {
        for (UserAccount usuario : usuarios) {
            if (usuario.getNome().equals(nome) && login == null || usuario.getNome().equals(nome) && usuario.getLogin().equals(login)) {
                comissaoSelecionada.nome = usuario.getNome();
                comissaoSelecionada.login = usuario.getLogin();
                if (usuario.getTipoComissao() == null) {
                    comissaoSelecionada.tipoComissao = "";
                } else {
                    comissaoSelecionada.tipoComissao = usuario.getTipoComissao();
                }
                comissaoSelecionada.comissao = usuario.getComissao();
            }
        }
    }

    /**
     * Rebuilds comissoes from usuarios, one EmployeeCommission per user in list order, setting
     * name, login, type and rate; a null type becomes an empty string. usuarios exists only when
     * the service-employee option is on, and each caller here calls this only under that flag.
     */
    public final void carregarComissoes() {
        comissoes.clear();
        for (UserAccount usuario : usuarios) {
            EmployeeCommission comissao = new EmployeeCommission();
            comissao.nome = usuario.getNome();
            comissao.login = usuario.getLogin();
            if (usuario.getTipoComissao() == null) {
                comissao.tipoComissao = "";
            } else {
                comissao.tipoComissao = usuario.getTipoComissao();
            }
            comissao.comissao = usuario.getComissao();
            comissoes.add(comissao);
        }
    }

    /**
     * Finds nome in AppState.nomesFuncionarios and returns the entry one position earlier in
     * AppState.loginsUsuarios, so the lists are read as offset by one: a name at index 3 gives the
     * login at index 2. The scan stops only on a match, so nome must be present and not at index
     * 0.
     */
    public final String buscarLogin(String nome) {
        int indice;
        for (indice = 0; !AppState.nomesFuncionarios.get(indice).equals(nome); indice++) {}
        if (indice < AppState.nomesFuncionarios.size()) {
            ArrayList<String> logins = AppState.loginsUsuarios;
            indice--;
            return logins.get(indice);
        }
        return null;
    }

    /**
     * Binds the views, builds the database references, loads the users and services used by the
     * filters, and installs every click, date and selection handler. Report data is requested only
     * when a generate button is pressed.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_relatorio);
        toolbar = (Toolbar) findViewById(R.id.toolbar_relatorio);
        btnGerarDiario = (Button) findViewById(R.id.bt_gerar_relatorio_diario);
        btnGerarSemanal = (Button) findViewById(R.id.bt_gerar_relatorio_semanal);
        btnDataDiario = (Button) findViewById(R.id.bt_data_relatorio_diario);
        btnDataInicial = (Button) findViewById(R.id.tv_data_inicial);
        btnDataFinal = (Button) findViewById(R.id.tv_data_final);
        switchImprimirDiario = (Switch) findViewById(R.id.st_imprimir_relatorio_diario);
        switchImprimirSemanal = (Switch) findViewById(R.id.st_imprimir_relatorio_semanal);
        switchPlanilhaDiario = (Switch) findViewById(R.id.st_gerar_planilha_relatorio_diario);
        switchPlanilhaPeriodo = (Switch) findViewById(R.id.st_gerar_planilha_relatorio_por_periodo);
        checkSimplificado = (CheckBox) findViewById(R.id.cb_relatorio_simplificado);
        checkDetalhado = (CheckBox) findViewById(R.id.cb_relatorio_detalhado);
        spinnerConveniosDiario = (Spinner) findViewById(R.id.sp_convenios_relatorio_diario);
        spinnerConveniosSemanal = (Spinner) findViewById(R.id.sp_convenios_relatorio_semanal);
        spinnerFuncionariosDiario = (Spinner) findViewById(R.id.sp_funcionarios_relatorio_diario);
        spinnerFuncionariosSemanal = (Spinner) findViewById(R.id.sp_funcionarios_relatorio_semanal);
        toolbar.setTitle("Relat\u00f3rios");
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        setSupportActionBar(toolbar);
        // With an empty or null establishment id, the session is loaded again before every
        // reference is built.
        String idEstacionamento = DatabasePaths.establishmentId;
        if (idEstacionamento == null || idEstacionamento.isEmpty()) {
            // sessão perdida: recarrega os dados
            AppUtils.loadEstablishmentId(getApplicationContext());
        }
        // Built after the reload above, so every establishment-scoped reference uses the id as it
        // stands at this point.
        DatabaseReference estabelecimentoRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId);
        historicoDiarioRef = estabelecimentoRef;
        historicoPeriodoRef = estabelecimentoRef;
        sincronizacaoRef = estabelecimentoRef;
        vendasSyncRef = estabelecimentoRef.child("vendas");
        despesasRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("despesas");
        patioRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("patio");
        vendasRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("vendas");
        usuariosRef = AppSettings.getDatabase().child("usuarios");
        cobrancaConveniosRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("cobrancaConvenios");
        // The spreadsheet switches and the detailed checkbox check the storage permission again
        // when turned on, within the same API range.
        int versaoSdk = Build.VERSION.SDK_INT;
        if (versaoSdk >= 23 && versaoSdk < 33) {
            PermissionUtils.checkPermissions(permissoes, this);
        }
        // The flag is set and cleared around the call, so it ends false while despesasRef stays
        // kept synced; onStop and onDestroy act only on a true flag and leave this sync in place.
        sincronizando = true;
        despesasRef.keepSynced(true);
        sincronizando = false;
        // Employee filter: one adapter backed by opcoesFuncionario serves both employee spinners,
        // and users with this nomeEstacionamento are read once.
        if (AppSettings.showServiceEmployee) {
            spinnerFuncionariosDiario.setVisibility(View.VISIBLE);
            spinnerFuncionariosSemanal.setVisibility(View.VISIBLE);
            opcoesFuncionario = new ArrayList<>();
            usuarios = new ArrayList<>();
            adapterFuncionarios = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, opcoesFuncionario);
            adapterFuncionarios.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFuncionariosDiario.setAdapter(adapterFuncionarios);
            spinnerFuncionariosSemanal.setAdapter(adapterFuncionarios);
            listenerEstacionamento = new RelatorioEmployeesCallback(this);
            usuariosRef.orderByChild("nomeEstacionamento").equalTo(DatabasePaths.nomeEstacionamento).addListenerForSingleValueEvent(listenerEstacionamento);
        } else {
            spinnerFuncionariosDiario.setVisibility(View.INVISIBLE);
            spinnerFuncionariosSemanal.setVisibility(View.INVISIBLE);
        }
        // Agreement filter: the first entry is the placeholder that the spinner listeners map back
        // to an empty filter, followed by the names of AppState.listaConvenios; both spinners
        // share one adapter.
        if (AppState.agreementsEnabled) {
            spinnerConveniosDiario.setVisibility(View.VISIBLE);
            spinnerConveniosSemanal.setVisibility(View.VISIBLE);
            opcoesConvenio = new ArrayList<>();
            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, opcoesConvenio);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            opcoesConvenio.add("Relat\u00f3rio por conv\u00eanio");
            for (int i = 0; i < AppState.listaConvenios.size(); i++) {
                opcoesConvenio.add(AppState.listaConvenios.get(i).getNome());
            }
            spinnerConveniosDiario.setAdapter(arrayAdapter);
            spinnerConveniosSemanal.setAdapter(arrayAdapter);
        } else {
            spinnerConveniosDiario.setVisibility(View.INVISIBLE);
            spinnerConveniosSemanal.setVisibility(View.INVISIBLE);
        }
        listaResultados = new ArrayList<>();
        listaAuxiliar = new ArrayList<>();
        comissoes = new ArrayList<>();
        // Without a printer the print switches are forced off and disabled; with one, FileExport
        // is initialised and connected here.
        if (!AppSettings.printerEnabled) {
            switchImprimirDiario.setChecked(false);
            switchImprimirDiario.setEnabled(false);
            switchImprimirSemanal.setChecked(false);
            switchImprimirSemanal.setEnabled(false);
        } else {
            switchImprimirDiario.setEnabled(true);
            switchImprimirSemanal.setEnabled(true);
            FileExport.init(this, this);
            FileExport.connect();
        }
        // Services ordered by 'posicao' are read once, and the listener refills nomesFuncionarios
        // with one ServiceCount per service name.
        posicaoRepositorio = new DataRepository();
        nomesFuncionarios = new ArrayList<>();
        itensRelatorio = new ArrayList<>();
        posicaoListener = new ValueEventListener() {
            @Override
            public final void onDataChange(DataSnapshot snapshot) {
                RelatorioActivity.this.nomesFuncionarios.clear();
                for (DataSnapshot filho : snapshot.getChildren()) {
                    Service servico = filho.getValue(Service.class);
                    RelatorioActivity.this.nomesFuncionarios.add(new ServiceCount(servico.getNome()));
                }
            }

            @Override
            public final void onCancelled(DatabaseError erro) {}
        };
        ((DatabaseReference) posicaoRepositorio.reference).orderByChild("posicao").addListenerForSingleValueEvent(posicaoListener);
        // The three date buttons open a picker at today's date; their date listeners are assigned
        // further down in onCreate and read at click time, after onCreate has returned.
        btnDataDiario.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                new DatePickerDialog(
                        RelatorioActivity.this,
                        RelatorioActivity.this.dateListenerDiario,
                        year,
                        month,
                        day).show();
            }
        });
        btnDataInicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                new DatePickerDialog(
                        RelatorioActivity.this,
                        RelatorioActivity.this.dataInicialListener,
                        year,
                        month,
                        day).show();
            }
        });
        btnDataFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A final date needs an initial one; the button still showing its placeholder text
                // 'Data inicial' means none was picked.
                if (RelatorioActivity.this.btnDataInicial.getText().toString().equals("Data inicial")) {
                    Toast.makeText(RelatorioActivity.this, "Selecione primeiro a data inicial", Toast.LENGTH_SHORT).show();
                } else {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    new DatePickerDialog(
                            RelatorioActivity.this,
                            RelatorioActivity.this.dataFinalListener,
                            year,
                            month,
                            day).show();
                }
            }
        });
        // Daily pick: the formatted date becomes the button text, which the generate button later
        // uses as the day key, and syncing moves from the previously picked day to this one. mes
        // is the picker's zero-based month, passed to DateUtils.formatMonth as given.
        dateListenerDiario = new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int ano, int mes, int dia) {
                String dataSelecionada = DateUtils.formatDay(dia) + "-" + DateUtils.formatMonth(mes) + "-" + ano;
                RelatorioActivity.this.btnDataDiario.setText(dataSelecionada);
                // chaveHistorico is shared, so it is set to the picked year before any sync path
                // is built.
                RelatorioActivity.this.atualizarChaveHistorico(ano);

                // First pick: keep the new day synced. A different pick: sync the new day, switch
                // the key to the old day's year (its last four characters) to unsync it, then
                // restore the key to the new year. Picking the same day again changes only the
                // toast.
                if (RelatorioActivity.this.ultimaDataSincronizada.isEmpty()) {
                    RelatorioActivity.this.sincronizacaoRef.child(RelatorioActivity.this.chaveHistorico).child(dataSelecionada).keepSynced(true);
                    if (AppState.usarProdutos) {
                        RelatorioActivity.this.vendasSyncRef.child(dataSelecionada).keepSynced(true);
                    }
                } else if (!RelatorioActivity.this.ultimaDataSincronizada.equals(dataSelecionada)) {
                    RelatorioActivity.this.sincronizacaoRef.child(RelatorioActivity.this.chaveHistorico).child(dataSelecionada).keepSynced(true);
                    RelatorioActivity.this.atualizarChaveHistorico(Integer.parseInt(RelatorioActivity.this.ultimaDataSincronizada.substring(RelatorioActivity.this.ultimaDataSincronizada.length() - 4)));
                    RelatorioActivity.this.sincronizacaoRef.child(RelatorioActivity.this.chaveHistorico).child(RelatorioActivity.this.ultimaDataSincronizada).keepSynced(false);
                    RelatorioActivity.this.atualizarChaveHistorico(ano);

                    if (AppState.usarProdutos) {
                        RelatorioActivity.this.vendasSyncRef.child(dataSelecionada).keepSynced(true);
                        RelatorioActivity.this.vendasSyncRef.child(RelatorioActivity.this.ultimaDataSincronizada).keepSynced(false);
                    }
                }

                Toast.makeText(RelatorioActivity.this, "Sincronizando dados...", Toast.LENGTH_SHORT).show();
                // Remembered so the next pick can unsync this day.
                RelatorioActivity.this.ultimaDataSincronizada = dataSelecionada;
            }
        };

        // The initial date only sets the button text; syncing for the period waits for the final
        // date.
        dataInicialListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int ano, int mes, int dia) {
                String dataSelecionada = DateUtils.formatDay(dia) + "-" + DateUtils.formatMonth(mes) + "-" + ano;
                RelatorioActivity.this.btnDataInicial.setText(dataSelecionada);
            }
        };

        // Final pick: the text is set before validation, so a rejected period still shows on the
        // button.
        dataFinalListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker datePicker, int ano, int mes, int dia) {
                String dataSelecionada = DateUtils.formatDay(dia) + "-" + DateUtils.formatMonth(mes) + "-" + ano;
                RelatorioActivity.this.btnDataFinal.setText(dataSelecionada);

                // validarPeriodo rejects an end before the start; listarDatasPeriodo then returns
                // null for more than four months, and in either case nothing is synced.
                if (RelatorioActivity.this.validarPeriodo(
                        RelatorioActivity.this.btnDataInicial.getText().toString(),
                        RelatorioActivity.this.btnDataFinal.getText().toString())) {

                    ArrayList<String> listaDatas =
                            RelatorioActivity.this.listarDatasPeriodo(
                                    RelatorioActivity.this.btnDataInicial.getText().toString(),
                                    RelatorioActivity.this.btnDataFinal.getText().toString());

                    if (listaDatas == null) {
                        // Toast durations are passed as literals here: 1 equals Toast.LENGTH_LONG,
                        // and the 0 further down equals Toast.LENGTH_SHORT.
                        Toast.makeText(RelatorioActivity.this,
                                        "Per\u00edodo selecionado n\u00e3o pode ser maior do que 4 meses", 1)
                                .show();
                        return;
                    }

                    Toast.makeText(RelatorioActivity.this, "Sincronizando dados...", Toast.LENGTH_LONG).show();

                    ArrayList<String> datasAnteriores = RelatorioActivity.this.datasSelecionadas;
                    if (datasAnteriores != null && !datasAnteriores.isEmpty()) {
                        // The lists are compared through their string forms. When they differ,
                        // every old day is unsynced before every new day is synced, so days in
                        // both lists end up synced again; an equal list leaves syncing untouched.
                        if (!RelatorioActivity.this.datasSelecionadas.toString().equals(listaDatas.toString())) {

                            for (String data : RelatorioActivity.this.datasSelecionadas) {
                                // The key is recomputed per day because a period can cross into
                                // another year's history node.
                                RelatorioActivity.this.atualizarChaveHistorico(Integer.parseInt(data.substring(data.length() - 4)));
                                RelatorioActivity.this.sincronizacaoRef.child(RelatorioActivity.this.chaveHistorico).child(data).keepSynced(false);
                            }

                            for (String data : listaDatas) {
                                RelatorioActivity.this.atualizarChaveHistorico(Integer.parseInt(data.substring(data.length() - 4)));
                                RelatorioActivity.this.sincronizacaoRef.child(RelatorioActivity.this.chaveHistorico).child(data).keepSynced(true);
                            }

                            if (AppState.usarProdutos) {
                                for (String data : RelatorioActivity.this.datasSelecionadas) {
                                    RelatorioActivity.this.vendasSyncRef.child(data).keepSynced(false);
                                }
                                for (String data : listaDatas) {
                                    RelatorioActivity.this.vendasSyncRef.child(data).keepSynced(true);
                                }
                            }
                        }
                    } else {

                        for (String data : listaDatas) {
                            RelatorioActivity.this.atualizarChaveHistorico(Integer.parseInt(data.substring(data.length() - 4)));
                            RelatorioActivity.this.sincronizacaoRef.child(RelatorioActivity.this.chaveHistorico).child(data).keepSynced(true);
                        }

                        // Sales days follow the same switch as history days when products are on.
                        if (AppState.usarProdutos) {
                            for (String data : listaDatas) {
                                RelatorioActivity.this.vendasSyncRef.child(data).keepSynced(true);
                            }
                        }
                    }

                    // Remembered so the next final pick can switch syncing off these days.
                    RelatorioActivity.this.datasSelecionadas = listaDatas;

                } else {
                    Toast.makeText(RelatorioActivity.this,
                                    "A data final precisa ser maior que a data inicial", 0)
                            .show();
                }
            }
        };

        // Daily report: needs a picked date, then runs the general, agreement or employee mode,
        // each starting single-value reads whose callbacks build the output.
        btnGerarDiario.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The button text 'Definir data' is the placeholder meaning no day was picked.
                if (!RelatorioActivity.this.btnDataDiario.getText().toString().equals("Definir data")) {
                    // Both filters empty selects the general report; with an agreement set and no
                    // employee it is the agreement report, and any other case runs the employee
                    // report.
                    if (RelatorioActivity.this.convenioSelecionado.isEmpty() && RelatorioActivity.this.funcionarioSelecionado.isEmpty()) {
                        RelatorioActivity activity = RelatorioActivity.this;
                        // The general run zeroes the sheet cursors and every payment and cost
                        // total before any callback can add to them.
                        activity.linhaAtual = 0;
                        activity.contadorTabelas = 0;
                        activity.colunaAtual = 0;
                        String dataSelecionada = activity.btnDataDiario.getText().toString();
                        activity.itensRelatorio.clear();
                        if (AppSettings.showServiceEmployee) {
                            activity.carregarComissoes();
                        }
                        activity.totalCustoProdutos = 0.0;
                        activity.totalAcumulado = 0.0;
                        activity.totalAcumuladoCusto = 0.0;
                        activity.totalDinheiro = 0.0;
                        activity.totalDebito = 0.0;
                        activity.totalCredito = 0.0;
                        activity.totalEspecieCredito = 0.0;
                        activity.totalTransferencia = 0.0;
                        activity.totalPix = 0.0;
                        activity.totalBoleto = 0.0;
                        activity.totalCheque = 0.0;
                        activity.totalPicPay = 0.0;
                        activity.totalMercadoPago = 0.0;
                        activity.totalTicketLog = 0.0;
                        activity.totalOutras = 0.0;
                        activity.somaLiquida = 0.0;
                        // A new dialog replaces the previous reference; callbacks reach it through
                        // getProgressDialog.
                        activity.progressDialog = null;
                        activity.progressDialog = new ProgressDialog(activity);
                        activity.progressDialog.setTitle("Gerando relat\u00f3rio...");
                        activity.progressDialog.show();
                        // lancamentos is created once and cleared afterwards, so earlier
                        // references to it stay valid.
                        ArrayList<AgreementTotal> lista = activity.lancamentos;
                        if (lista == null) {
                            activity.lancamentos = new ArrayList<>();
                        } else {
                            lista.clear();
                        }
                        // With agreements on and the daily spreadsheet requested, the previous
                        // continuous listener is detached from the query it was attached to, then
                        // a RelatorioLoadCallback is attached to the billing node ordered by
                        // 'convenio'.
                        if (AppState.agreementsEnabled && activity.switchPlanilhaDiario.isChecked()) {
                            activity.carrosConvenio = new ArrayList<>();
                            if (activity.listenerConvenios != null) {
                                activity.consultaConvenios.removeEventListener(activity.listenerConvenios);
                            }
                            activity.listenerConvenios = new RelatorioLoadCallback(activity);
                            (activity.consultaConvenios = activity.cobrancaConveniosRef.orderByChild("convenio")).addValueEventListener(activity.listenerConvenios);
                        }
                        // The day's expenses, the yard, the day's sales ordered by
                        // 'ordenacaoDataNumero' and the day's history ordered by 'dataEntrada' are
                        // four independent reads, so their callbacks can complete in any order.
                        activity.despesasRef.child(dataSelecionada).addListenerForSingleValueEvent(new RelatorioItemsCallback(activity));
                        activity.patioRef.addListenerForSingleValueEvent(new ParkedPlatesListener(activity));
                        activity.vendasRef.child(dataSelecionada).orderByChild("ordenacaoDataNumero").addListenerForSingleValueEvent(new RelatorioTotalsListener(activity));
                        // The key must match the picked day's year, read from its last four
                        // characters; it is recomputed to the same value before the sync call.
                        activity.atualizarChaveHistorico(Integer.parseInt(dataSelecionada.substring(dataSelecionada.length() - 4)));
                        activity.historicoDiarioRef.child(activity.chaveHistorico).child(dataSelecionada).orderByChild("dataEntrada").addListenerForSingleValueEvent(new DailyReportWriter(activity));
                        activity.atualizarChaveHistorico(Integer.parseInt(dataSelecionada.substring(dataSelecionada.length() - 4)));
                        // Syncing of the day is switched off once its reads have been requested.
                        activity.sincronizacaoRef.child(activity.chaveHistorico).child(dataSelecionada).keepSynced(false);
                        if (AppState.usarProdutos) {
                            activity.vendasSyncRef.child(dataSelecionada).keepSynced(false);
                        }
                    } else if (!RelatorioActivity.this.convenioSelecionado.isEmpty() && RelatorioActivity.this.funcionarioSelecionado.isEmpty()) {
                        RelatorioActivity activity = RelatorioActivity.this;
                        activity.contadorTabelas = 0;
                        activity.linhaAtual = 0;
                        String dataSelecionada = activity.btnDataDiario.getText().toString();
                        if (AppState.usarProdutos) {
                            activity.vendasSyncRef.child(dataSelecionada).keepSynced(false);
                        }
                        activity.progressDialog = null;
                        activity.progressDialog = new ProgressDialog(activity);
                        activity.progressDialog.setTitle("Gerando relat\u00f3rio...");
                        activity.progressDialog.show();
                        activity.itensRelatorio.clear();
                        if (AppSettings.showServiceEmployee) {
                            activity.carregarComissoes();
                        }
                        ArrayList<AgreementTotal> lista = activity.lancamentos;
                        if (lista == null) {
                            activity.lancamentos = new ArrayList<>();
                        } else {
                            lista.clear();
                        }
                        if (activity.switchPlanilhaDiario.isChecked()) {
                            activity.carrosConvenio = new ArrayList<>();
                            if (activity.listenerConvenios != null) {
                                activity.consultaConvenios.removeEventListener(activity.listenerConvenios);
                            }
                            activity.listenerConvenios = new RelatorioConvenioLoadCallback(activity);
                            (activity.consultaConvenios = activity.cobrancaConveniosRef.child(activity.convenioSelecionado)).addValueEventListener(activity.listenerConvenios);
                        }
                        activity.atualizarChaveHistorico(Integer.parseInt(dataSelecionada.substring(dataSelecionada.length() - 4)));
                        activity.historicoDiarioRef.child(activity.chaveHistorico).child(dataSelecionada).orderByChild("dataEntrada").addListenerForSingleValueEvent(new ReportGenerator(activity));
                        activity.atualizarChaveHistorico(Integer.parseInt(dataSelecionada.substring(dataSelecionada.length() - 4)));
                        activity.sincronizacaoRef.child(activity.chaveHistorico).child(dataSelecionada).keepSynced(false);
                    } else {
                        // Employee mode: when the service-employee option is on,
                        // comissaoSelecionada is rebuilt from the user whose name and looked-up
                        // login match the filter; EmployeeDailyReportGenerator reads the day's
                        // history.
                        RelatorioActivity activity = RelatorioActivity.this;
                        activity.contadorTabelas = 0;
                        activity.linhaAtual = 0;
                        String dataSelecionada = activity.btnDataDiario.getText().toString();
                        activity.progressDialog = null;
                        if (AppState.usarProdutos) {
                            activity.vendasSyncRef.child(dataSelecionada).keepSynced(false);
                        }
                        activity.progressDialog = new ProgressDialog(activity);
                        activity.progressDialog.setTitle("Gerando relat\u00f3rio...");
                        activity.progressDialog.show();
                        activity.itensRelatorio.clear();
                        if (AppSettings.showServiceEmployee) {
                            activity.comissaoSelecionada = new EmployeeCommission();
                            activity.carregarComissoes();
                            // buscarLogin needs the name present in AppState.nomesFuncionarios and
                            // not at its first position.
                            String login = activity.buscarLogin(activity.funcionarioSelecionado);
                            activity.preencherComissaoSelecionada(activity.funcionarioSelecionado, login);
                        }
                        activity.atualizarChaveHistorico(Integer.parseInt(dataSelecionada.substring(dataSelecionada.length() - 4)));
                        activity.historicoDiarioRef.child(activity.chaveHistorico).child(dataSelecionada).orderByChild("dataEntrada").addListenerForSingleValueEvent(new EmployeeDailyReportGenerator(activity));
                        activity.atualizarChaveHistorico(Integer.parseInt(dataSelecionada.substring(dataSelecionada.length() - 4)));
                        activity.sincronizacaoRef.child(activity.chaveHistorico).child(dataSelecionada).keepSynced(false);
                    }
                } else {
                    Toast.makeText(RelatorioActivity.this, "Informe a data", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Period report: needs both dates, then runs the general, agreement or employee mode. Each
        // mode resets its totals, validates the period, lists its days and starts one history read
        // per day.
        btnGerarSemanal.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // 'Data inicial' and 'Data final' are the placeholder texts meaning a date was not
                // picked.
                if (!RelatorioActivity.this.btnDataInicial.getText().toString().equals("Data inicial")
                        && !RelatorioActivity.this.btnDataFinal.getText().toString().equals("Data final")) {
                    if (RelatorioActivity.this.convenioPeriodo.isEmpty() && RelatorioActivity.this.funcionarioPeriodo.isEmpty()) {
                        RelatorioActivity activity = RelatorioActivity.this;
                        String dataInicial = activity.btnDataInicial.getText().toString();
                        String dataFinal = RelatorioActivity.this.btnDataFinal.getText().toString();
                        activity.linhaAtual = 0;
                        activity.contadorTabelas = 0;
                        activity.totalDinheiro = 0.0;
                        activity.totalDebito = 0.0;
                        activity.totalCredito = 0.0;
                        activity.totalEspecieCredito = 0.0;
                        activity.totalTransferencia = 0.0;
                        activity.totalPix = 0.0;
                        activity.totalBoleto = 0.0;
                        activity.totalCheque = 0.0;
                        activity.totalPicPay = 0.0;
                        activity.totalMercadoPago = 0.0;
                        activity.totalTicketLog = 0.0;
                        activity.totalOutras = 0.0;
                        activity.relatorioTexto = new StringBuilder();
                        activity.somaParcial = 0.0;
                        activity.contadorLinhasA = 0;
                        activity.contadorLinhasB = 0;
                        activity.contadorLinhasC = 0;
                        activity.somaDescontos = 0.0;
                        activity.linhaHistorico = 0;
                        activity.totalCustoProdutos = 0.0;
                        activity.totalAcumulado = 0.0;
                        activity.totalAcumuladoCusto = 0.0;
                        // Validation follows the resets; the click ends with a toast for an end
                        // before the start, and with no message when listarDatasPeriodo returns
                        // null for a period longer than four months.
                        if (!activity.validarPeriodo(dataInicial, dataFinal)) {
                            Toast.makeText(activity, "A data final precisa ser maior que a data inicial", Toast.LENGTH_SHORT).show();
                        } else {
                            ArrayList<String> listaDatas = activity.listarDatasPeriodo(dataInicial, dataFinal);
                            if (listaDatas != null) {
                                activity.progressDialog = null;
                                activity.progressDialog = new ProgressDialog(activity);
                                activity.progressDialog.setTitle("Gerando relat\u00f3rio...");
                                activity.progressDialog.show();
                                activity.itensRelatorio.clear();
                                if (AppSettings.showServiceEmployee) {
                                    activity.carregarComissoes();
                                }
                                // These numeric forms are reused below to build the expense id
                                // range.
                                String dataInicialNumerica = DateUtils.toNumericDate(dataInicial);
                                String dataFinalNumerica = DateUtils.toNumericDate(dataFinal);
                                Long.parseLong(dataInicialNumerica);
                                Long.parseLong(dataFinalNumerica);
                                activity.progressDialog.setMessage("Processando...");
                                // With agreements on and the period spreadsheet requested, the
                                // continuous agreement listener is swapped for a
                                // RelatorioFiltroCallback that gets the list of days.
                                if (AppState.agreementsEnabled && activity.switchPlanilhaPeriodo.isChecked()) {
                                    activity.carrosConvenio = new ArrayList<>();
                                    if (activity.listenerConvenios != null) {
                                        activity.consultaConvenios.removeEventListener(activity.listenerConvenios);
                                    }
                                    activity.listenerConvenios = new RelatorioFiltroCallback(activity, listaDatas);
                                    (activity.consultaConvenios = activity.cobrancaConveniosRef.orderByChild("convenio")).addValueEventListener(activity.listenerConvenios);
                                }
                                // The time uses dashes for the header and the file name, which
                                // keeps colons out of the file name.
                                String horaFormatada = DateUtils.format("HH-mm-ss", new Date());
                                StringBuilder texto = activity.relatorioTexto;
                                // Receipt header in plain ASCII text; its variable parts are the
                                // two dates and the time.
                                texto.append("\n*****************************").append("\n****  Relatorio Semanal  ****")
                                        .append("\n** ").append(dataInicial);
                                texto.append(" a ").append(dataFinal).append(" **").append("\n******* Hora: ");
                                texto.append(horaFormatada).append(" ******").append("\n-----------------------------");
                                // The summary sheet gets index 0: establishment name on row 0,
                                // title and period on row 1, and DATA / DIA DA SEMANA / VALOR (R$)
                                // on row 2. With the detailed checkbox on, the history sheet
                                // follows at index 1.
                                if (activity.switchPlanilhaPeriodo.isChecked()) {
                                    String nomePlanilha = "Relat\u00f3rio por per\u00edodo- " + dataInicial + " a " + dataFinal + " - " + horaFormatada;
                                    (activity.planilha = new ReportExporter(nomePlanilha, activity)).create();
                                    activity.planilha.createSheet("Relat\u00f3rio por per\u00edodo", activity.contadorTabelas);
                                    activity.planilha.writeHeader(0, activity.linhaAtual, AppSettings.establishmentName);
                                    activity.planilha.writeHeader(0, ++activity.linhaAtual, "Relat\u00f3rio");
                                    activity.planilha.writeHeader(1, activity.linhaAtual, "por per\u00edodo");
                                    activity.planilha.writeHeader(2, activity.linhaAtual, dataInicial + " a " + dataFinal);
                                    activity.planilha.writeHeader(0, ++activity.linhaAtual, "DATA");
                                    activity.planilha.writeHeader(1, activity.linhaAtual, "DIA DA SEMANA");
                                    activity.planilha.writeHeader(2, activity.linhaAtual, "VALOR (R$)");
                                    activity.escreverCabecalhoHistorico("Hist\u00f3rico completo");
                                }
                                // One history read per day, ordered by 'dataEntrada'; each
                                // ServicesReportListener gets its own day and the period's final
                                // date, and the key is set to that day's year first.
                                for (String data : listaDatas) {
                                    activity.atualizarChaveHistorico(Integer.parseInt(data.substring(data.length() - 4)));
                                    activity.historicoPeriodoRef.child(activity.chaveHistorico).child(data).orderByChild("dataEntrada")
                                            .addListenerForSingleValueEvent(new ServicesReportListener(activity, data, dataFinal));
                                }
                                // When products are on, each day's sales are also read, ordered by
                                // 'ordenacaoDataNumero'.
                                if (AppState.usarProdutos) {
                                    for (String data : listaDatas) {
                                        activity.vendasRef.child(data).orderByChild("ordenacaoDataNumero")
                                                .addListenerForSingleValueEvent(new SalesReportListener(activity, data, dataInicial, dataFinal));
                                    }
                                }
                                // ids de despesa: data com ano de dois dígitos seguida de HHmmss
                                int anoInicial = Integer.parseInt(dataInicial.replaceAll("-", "").substring(4));
                                // Removing the dashes from dd-MM-yyyy leaves ddMMyyyy, and
                                // substring(4) is the four-digit year; each numeric date then has
                                // that year text replaced by the year minus 2000, so 20YY becomes
                                // YY.
                                int anoFinal = Integer.parseInt(dataFinal.replaceAll("-", "").substring(4));
                                Long idInicial = Long.parseLong(dataInicialNumerica.replace("" + anoInicial, "" + (anoInicial - 2000)));
                                Long idFinal = Long.parseLong(dataFinalNumerica.replace("" + anoFinal, "" + (anoFinal - 2000)));
                                // Six zeros append the earliest HHmmss and 235959 the latest, so
                                // ids run from the first day's N000000 to the final day's M235959.
                                long inicio = idInicial * 1000000L;
                                long fim = idFinal * 1000000L + 235959L;
                                // startAt and endAt take the bounds as Double values.
                                Query consultaPorId = activity.despesasRef.orderByChild("id");
                                Double valorInicio = (double) inicio;
                                Query consultaInicio = consultaPorId.startAt(valorInicio);
                                Double valorFim = (double) fim;
                                // getRef() returns the reference of the query's location, the
                                // whole expenses node, so the next line attaches a continuous
                                // ReportBuilder listener there without the range and stores that
                                // reference back in despesasRef; the bounds reach ReportBuilder as
                                // its arguments, end first.
                                Query consultaPeriodo = consultaInicio.endAt(valorFim);
                                (activity.despesasRef = consultaPeriodo.getRef()).addValueEventListener(new ReportBuilder(activity, fim, inicio));
                                // Syncing of the period's history days, and of its sales days when
                                // products are on, is switched off once the reads are requested.
                                for (String data : listaDatas) {
                                    activity.atualizarChaveHistorico(Integer.parseInt(data.substring(data.length() - 4)));
                                    activity.sincronizacaoRef.child(activity.chaveHistorico).child(data).keepSynced(false);
                                }
                                if (AppState.usarProdutos) {
                                    for (String data : listaDatas) {
                                        activity.vendasSyncRef.child(data).keepSynced(false);
                                    }
                                }
                            }
                        }
                    } else if (!RelatorioActivity.this.convenioPeriodo.isEmpty() && RelatorioActivity.this.funcionarioPeriodo.isEmpty()) {
                        // Agreement period mode: similar resets plus somaLiquida; the continuous
                        // agreement listener is swapped for a ReportFilterListener on the chosen
                        // agreement's billing child, and SalesReport reads each day's history.
                        RelatorioActivity activity = RelatorioActivity.this;
                        String dataInicial = activity.btnDataInicial.getText().toString();
                        String dataFinal = RelatorioActivity.this.btnDataFinal.getText().toString();
                        activity.linhaAtual = 0;
                        activity.contadorTabelas = 0;
                        activity.contadorLinhasA = 0;
                        activity.somaDescontos = 0.0;
                        activity.itensRelatorio.clear();
                        activity.somaLiquida = 0.0;
                        activity.totalDinheiro = 0.0;
                        activity.totalDebito = 0.0;
                        activity.totalCredito = 0.0;
                        activity.totalEspecieCredito = 0.0;
                        activity.totalTransferencia = 0.0;
                        activity.totalPix = 0.0;
                        activity.totalBoleto = 0.0;
                        activity.totalCheque = 0.0;
                        activity.totalPicPay = 0.0;
                        activity.totalMercadoPago = 0.0;
                        activity.totalTicketLog = 0.0;
                        activity.totalOutras = 0.0;
                        activity.contadorLinhasC = 0;
                        activity.linhaHistorico = 0;
                        activity.relatorioTexto = new StringBuilder();
                        activity.somaParcial = 0.0;
                        activity.totalCustoProdutos = 0.0;
                        activity.totalAcumuladoCusto = 0.0;
                        if (!activity.validarPeriodo(dataInicial, dataFinal)) {
                            Toast.makeText(activity, "A data final precisa ser maior que a data inicial", Toast.LENGTH_SHORT).show();
                        } else {
                            ArrayList<String> listaDatas = activity.listarDatasPeriodo(dataInicial, dataFinal);
                            if (listaDatas != null) {
                                // This mode reads no sales and switches off syncing of the
                                // period's sales days before anything else.
                                if (AppState.usarProdutos) {
                                    for (String data : listaDatas) {
                                        activity.vendasSyncRef.child(data).keepSynced(false);
                                    }
                                }
                                activity.progressDialog = null;
                                if (AppSettings.showServiceEmployee) {
                                    activity.carregarComissoes();
                                }
                                activity.progressDialog = new ProgressDialog(activity);
                                activity.progressDialog.setTitle("Gerando relat\u00f3rio...");
                                activity.progressDialog.show();
                                activity.progressDialog.setMessage("Processando...");
                                if (AppState.agreementsEnabled && activity.switchPlanilhaPeriodo.isChecked()) {
                                    activity.carrosConvenio = new ArrayList<>();
                                    if (activity.listenerConvenios != null) {
                                        activity.consultaConvenios.removeEventListener(activity.listenerConvenios);
                                    }
                                    activity.listenerConvenios = new ReportFilterListener(activity, listaDatas);
                                    (activity.consultaConvenios = activity.cobrancaConveniosRef.child(activity.convenioPeriodo)).addValueEventListener(activity.listenerConvenios);
                                }
                                // The receipt header names the agreement without accents through
                                // ReceiptPrinter.removeAccents.
                                StringBuilder texto = activity.relatorioTexto;
                                texto.append("\n*******************************").append("\n**** Relatorio por periodo ****")
                                        .append("\n*** ").append(dataInicial);
                                texto.append(" a ").append(dataFinal).append(" ***").append("\n******** Hora: ")
                                        .append(DateUtils.format("HH:mm:ss", new Date())).append(" *******")
                                        .append("\n** Convenio: ").append(ReceiptPrinter.removeAccents(activity.convenioPeriodo)).append(" **")
                                        .append("\n-----------------------------");
                                if (activity.switchPlanilhaPeriodo.isChecked()) {
                                    String horaFormatada = DateUtils.format("HH-mm-ss", new Date());
                                    // The file name carries the agreement, both dates and the
                                    // dash-separated time.
                                    String nomePlanilha = "Relat\u00f3rio por per\u00edodo e conv\u00eanio- "
                                            + activity.convenioPeriodo + " - " + dataInicial.replaceAll("/", "-")
                                            + " a " + dataFinal.replaceAll("/", "-") + " - " + horaFormatada;
                                    (activity.planilha = new ReportExporter(nomePlanilha, activity)).create();
                                    activity.planilha.createSheet("Relat\u00f3rio por per\u00edodo-Convenio "
                                            + activity.convenioPeriodo, activity.contadorTabelas);
                                    activity.planilha.writeHeader(0, activity.linhaAtual, AppSettings.establishmentName);
                                    activity.planilha.writeHeader(0, ++activity.linhaAtual, "Relat\u00f3rio por per\u00edodo");
                                    activity.planilha.writeHeader(1, activity.linhaAtual, "e conv\u00eanio: " + activity.convenioPeriodo);
                                    activity.planilha.writeHeader(2, activity.linhaAtual, dataInicial + " a " + dataFinal);
                                    activity.planilha.writeHeader(0, ++activity.linhaAtual, "DATA");
                                    activity.planilha.writeHeader(1, activity.linhaAtual, "DIA DA SEMANA");
                                    activity.planilha.writeHeader(2, activity.linhaAtual, "VALOR (R$)");
                                    activity.escreverCabecalhoHistorico("Hist\u00f3rico");
                                }
                                String dataInicialNumerica = DateUtils.toNumericDate(dataInicial);
                                String dataFinalNumerica = DateUtils.toNumericDate(dataFinal);
                                Long.parseLong(dataInicialNumerica);
                                Long.parseLong(dataFinalNumerica);
                                // One history read per day, with the key set to that day's year
                                // before the path is built.
                                for (String data : listaDatas) {
                                    activity.atualizarChaveHistorico(Integer.parseInt(data.substring(data.length() - 4)));
                                    activity.historicoPeriodoRef.child(activity.chaveHistorico).child(data).orderByChild("dataEntrada")
                                            .addListenerForSingleValueEvent(new SalesReport(activity, data, dataFinal));
                                }
                                for (String data : listaDatas) {
                                    activity.atualizarChaveHistorico(Integer.parseInt(data.substring(data.length() - 4)));
                                    activity.sincronizacaoRef.child(activity.chaveHistorico).child(data).keepSynced(false);
                                }
                            }
                        }
                    } else {
                        // Employee period mode: when the service-employee option is on,
                        // comissaoSelecionada is built for the chosen employee; ReportWriter reads
                        // each day's history, and no agreement listener is attached.
                        RelatorioActivity activity = RelatorioActivity.this;
                        String dataInicial = activity.btnDataInicial.getText().toString();
                        String dataFinal = RelatorioActivity.this.btnDataFinal.getText().toString();
                        activity.linhaAtual = 0;
                        activity.contadorTabelas = 0;
                        activity.contadorLinhasA = 0;
                        activity.somaDescontos = 0.0;
                        activity.totalDinheiro = 0.0;
                        activity.totalDebito = 0.0;
                        activity.totalCredito = 0.0;
                        activity.totalEspecieCredito = 0.0;
                        activity.totalTransferencia = 0.0;
                        activity.totalPix = 0.0;
                        activity.totalBoleto = 0.0;
                        activity.totalCheque = 0.0;
                        activity.totalPicPay = 0.0;
                        activity.totalMercadoPago = 0.0;
                        activity.totalTicketLog = 0.0;
                        activity.totalOutras = 0.0;
                        activity.itensRelatorio.clear();
                        activity.somaParcial = 0.0;
                        activity.contadorLinhasC = 0;
                        activity.linhaHistorico = 0;
                        activity.relatorioTexto = new StringBuilder();
                        activity.totalCustoProdutos = 0.0;
                        activity.totalAcumuladoCusto = 0.0;
                        if (!activity.validarPeriodo(dataInicial, dataFinal)) {
                            Toast.makeText(activity, "A data final precisa ser maior que a data inicial", Toast.LENGTH_SHORT).show();
                        } else {
                            ArrayList<String> listaDatas = activity.listarDatasPeriodo(dataInicial, dataFinal);
                            if (listaDatas != null) {
                                if (AppState.usarProdutos) {
                                    for (String data : listaDatas) {
                                        activity.vendasSyncRef.child(data).keepSynced(false);
                                    }
                                }
                                // buscarLogin needs funcionarioPeriodo present in
                                // AppState.nomesFuncionarios and not at its first position.
                                if (AppSettings.showServiceEmployee) {
                                    activity.comissaoSelecionada = new EmployeeCommission();
                                    activity.carregarComissoes();
                                    String funcionarioLogin = activity.buscarLogin(activity.funcionarioPeriodo);
                                    activity.preencherComissaoSelecionada(activity.funcionarioPeriodo, funcionarioLogin);
                                }
                                activity.progressDialog = null;
                                activity.progressDialog = new ProgressDialog(activity);
                                activity.progressDialog.setTitle("Gerando relat\u00f3rio...");
                                activity.progressDialog.show();
                                activity.progressDialog.setMessage("Processando...");
                                StringBuilder texto = activity.relatorioTexto;
                                texto.append("\n*******************************").append("\n**** Relatorio por periodo ****")
                                        .append("\n*** ").append(dataInicial);
                                texto.append(" a ").append(dataFinal).append(" ***").append("\n******** Hora: ")
                                        .append(DateUtils.format("HH:mm:ss", new Date())).append(" *******")
                                        .append("\n** Funcionario: ").append(ReceiptPrinter.removeAccents(activity.funcionarioPeriodo)).append(" **")
                                        .append("\n-----------------------------");
                                if (activity.switchPlanilhaPeriodo.isChecked()) {
                                    String horaFormatada = DateUtils.format("HH-mm-ss", new Date());
                                    String nomePlanilha = "Relat\u00f3rio por per\u00edodo e funcionario- "
                                            + activity.funcionarioPeriodo + " - " + dataInicial.replaceAll("/", "-")
                                            + " a " + dataFinal.replaceAll("/", "-") + " - " + horaFormatada;
                                    (activity.planilha = new ReportExporter(nomePlanilha, activity)).create();
                                    activity.planilha.createSheet("Relat\u00f3rio por per\u00edodo- "
                                            + activity.funcionarioPeriodo, activity.contadorTabelas);
                                    activity.planilha.writeHeader(0, activity.linhaAtual, AppSettings.establishmentName);
                                    activity.planilha.writeHeader(0, ++activity.linhaAtual, "Relat\u00f3rio por per\u00edodo");
                                    activity.planilha.writeHeader(1, activity.linhaAtual, "e funcion\u00e1rio: " + activity.funcionarioPeriodo);
                                    activity.planilha.writeHeader(2, activity.linhaAtual, dataInicial + " a " + dataFinal);
                                    activity.planilha.writeHeader(0, ++activity.linhaAtual, "DATA");
                                    activity.planilha.writeHeader(1, activity.linhaAtual, "DIA DA SEMANA");
                                    activity.planilha.writeHeader(2, activity.linhaAtual, "VALOR (R$)");
                                    activity.escreverCabecalhoHistorico("Hist\u00f3rico");
                                }
                                String dataInicialNumerica = DateUtils.toNumericDate(dataInicial);
                                String dataFinalNumerica = DateUtils.toNumericDate(dataFinal);
                                Long.parseLong(dataInicialNumerica);
                                Long.parseLong(dataFinalNumerica);
                                for (String data : listaDatas) {
                                    activity.atualizarChaveHistorico(Integer.parseInt(data.substring(data.length() - 4)));
                                    activity.historicoPeriodoRef.child(activity.chaveHistorico).child(data).orderByChild("dataEntrada")
                                            .addListenerForSingleValueEvent(new ReportWriter(activity, data, dataFinal));
                                }
                                for (String data : listaDatas) {
                                    activity.atualizarChaveHistorico(Integer.parseInt(data.substring(data.length() - 4)));
                                    activity.sincronizacaoRef.child(activity.chaveHistorico).child(data).keepSynced(false);
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(RelatorioActivity.this, "Informe as datas inicial e final", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Turning a spreadsheet switch on under API 23 to 32 checks the storage permission, and
        // the switch is turned back off when PermissionUtils.checkPermissions returns false.
        switchPlanilhaDiario.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                int versao = Build.VERSION.SDK_INT;
                if (versao >= 23 && versao < 33 && RelatorioActivity.this.switchPlanilhaDiario.isChecked()) {
                    if (!PermissionUtils.checkPermissions(RelatorioActivity.this.permissoes, RelatorioActivity.this)) {
                        RelatorioActivity.this.switchPlanilhaDiario.setChecked(false);
                    }
                }
            }
        });
        switchPlanilhaPeriodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                int versao = Build.VERSION.SDK_INT;
                if (versao >= 23 && versao < 33 && RelatorioActivity.this.switchPlanilhaPeriodo.isChecked()) {
                    if (!PermissionUtils.checkPermissions(RelatorioActivity.this.permissoes, RelatorioActivity.this)) {
                        RelatorioActivity.this.switchPlanilhaPeriodo.setChecked(false);
                    }
                }
            }
        });
        // A real agreement choice disables the employee spinner of the same section; the
        // placeholder or an empty item clears the filter and enables it again, so one section
        // never has both filters from its spinners.
        spinnerConveniosDiario.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                RelatorioActivity.this.convenioSelecionado =
                        RelatorioActivity.this.spinnerConveniosDiario.getSelectedItem().toString();
                if (!RelatorioActivity.this.convenioSelecionado.equals("Relat\u00f3rio por conv\u00eanio")
                        && !RelatorioActivity.this.convenioSelecionado.equals("")) {
                    RelatorioActivity.this.spinnerFuncionariosDiario.setEnabled(false);
                } else {
                    RelatorioActivity.this.convenioSelecionado = "";
                    RelatorioActivity.this.spinnerFuncionariosDiario.setEnabled(true);
                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {}
        });
        // Mirror of the agreement listener: the placeholder 'Relatório por funcionário' or an
        // empty item clears the employee filter and re-enables the agreement spinner.
        spinnerFuncionariosDiario.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                RelatorioActivity.this.funcionarioSelecionado =
                        RelatorioActivity.this.spinnerFuncionariosDiario.getSelectedItem().toString();
                if (!RelatorioActivity.this.funcionarioSelecionado.equals("Relat\u00f3rio por funcion\u00e1rio")
                        && !RelatorioActivity.this.funcionarioSelecionado.equals("")) {
                    RelatorioActivity.this.spinnerConveniosDiario.setEnabled(false);
                } else {
                    RelatorioActivity.this.funcionarioSelecionado = "";
                    RelatorioActivity.this.spinnerConveniosDiario.setEnabled(true);
                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {}
        });
        // Same rules for the period section, using convenioPeriodo and funcionarioPeriodo.
        spinnerConveniosSemanal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                RelatorioActivity.this.convenioPeriodo =
                        RelatorioActivity.this.spinnerConveniosSemanal.getSelectedItem().toString();
                if (!RelatorioActivity.this.convenioPeriodo.equals("Relat\u00f3rio por conv\u00eanio")
                        && !RelatorioActivity.this.convenioPeriodo.equals("")) {
                    RelatorioActivity.this.spinnerFuncionariosSemanal.setEnabled(false);
                } else {
                    RelatorioActivity.this.convenioPeriodo = "";
                    RelatorioActivity.this.spinnerFuncionariosSemanal.setEnabled(true);
                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {}
        });
        spinnerFuncionariosSemanal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                RelatorioActivity.this.funcionarioPeriodo =
                        RelatorioActivity.this.spinnerFuncionariosSemanal.getSelectedItem().toString();
                if (!RelatorioActivity.this.funcionarioPeriodo.equals("Relat\u00f3rio por funcion\u00e1rio")
                        && !RelatorioActivity.this.funcionarioPeriodo.equals("")) {
                    RelatorioActivity.this.spinnerConveniosSemanal.setEnabled(false);
                } else {
                    RelatorioActivity.this.funcionarioPeriodo = "";
                    RelatorioActivity.this.spinnerConveniosSemanal.setEnabled(true);
                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {}
        });
        // Ticking the detailed checkbox also turns the period spreadsheet switch on, since the
        // detailed sheet is written into that spreadsheet. Under API 23 to 32 this happens only
        // when the permission check passes, otherwise the box is unticked; unticking leaves the
        // switch as it is.
        checkDetalhado.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (RelatorioActivity.this.checkDetalhado.isChecked()) {
                    int versao = Build.VERSION.SDK_INT;
                    if (versao >= 23 && versao < 33) {
                        if (PermissionUtils.checkPermissions(RelatorioActivity.this.permissoes, RelatorioActivity.this)) {
                            RelatorioActivity.this.switchPlanilhaPeriodo.setChecked(true);
                            RelatorioActivity.this.checkDetalhado.setChecked(true);
                        } else {
                            RelatorioActivity.this.checkDetalhado.setChecked(false);
                        }
                    } else {
                        RelatorioActivity.this.switchPlanilhaPeriodo.setChecked(true);
                        RelatorioActivity.this.checkDetalhado.setChecked(true);
                    }
                }
            }
        });
    }

    /**
     * Stops keeping expenses synced if the menu action turned it on and onStop has not already
     * undone it.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (sincronizando) {
            sincronizando = false;
            despesasRef.keepSynced(false);
        }
    }

    /**
     * The sync menu item keeps the expenses node synced; the flag keeps repeated taps from calling
     * keepSynced again, and other items go to the default handling.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.item_sincronizar) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (!sincronizando) {
            sincronizando = true;
            despesasRef.keepSynced(true);
        }
        Toast.makeText(this, "Sincronizando dados...", Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Detaches the users, services and agreement listeners and undoes the menu's expense sync. The
     * agreement listener field keeps its value, so the next run detaches it again before attaching
     * a new one.
     */
    @Override
    public final void onStop() {
        super.onStop();
        RelatorioEmployeesCallback estacionamentoListener = listenerEstacionamento;
        if (estacionamentoListener != null) {
            usuariosRef.removeEventListener(estacionamentoListener);
        }
        ValueEventListener listenerPosicao = posicaoListener;
        if (listenerPosicao != null) {
            ((DatabaseReference) posicaoRepositorio.reference).removeEventListener(listenerPosicao);
        }
        ValueEventListener listenerConvenio = listenerConvenios;
        if (listenerConvenio != null) {
            consultaConvenios.removeEventListener(listenerConvenio);
        }
        if (sincronizando) {
            sincronizando = false;
            despesasRef.keepSynced(false);
        }
    }

    /**
     * Sets chaveHistorico to 'historico' for years up to the cutoff in the condition and to
     * 'historico' followed by the four year digits above it. Callers pass the year of the day they
     * are about to query, since the shared key otherwise holds the last year used.
     */
    public final void atualizarChaveHistorico(int ano) {
        chaveHistorico = "historico" + (ano > 2023 ? (Object) Integer.valueOf(ano) : "");
    }

    /**
     * True when the final date is not before the initial one by this positional test: a later
     * start year fails, a later start month in the same year fails, and a later start day fails
     * whenever the months are equal, even across years. Equal dates pass. Example: day 10 to day 5
     * of the same month is false; day 10 of month 3 to day 5 of month 4 is true.
     */
    public final boolean validarPeriodo(String dataInicial, String dataFinal) {
        int diaInicial = Integer.parseInt(dataInicial.substring(0, 2));
        int mesInicial = Integer.parseInt(dataInicial.substring(3, 5));
        int anoInicial = Integer.parseInt(dataInicial.substring(6, 10));
        int diaFinal = Integer.parseInt(dataFinal.substring(0, 2));
        int mesFinal = Integer.parseInt(dataFinal.substring(3, 5));
        int anoFinal = Integer.parseInt(dataFinal.substring(6, 10));
        if (anoInicial > anoFinal) {
            return false;
        }
        if (mesInicial > mesFinal && anoInicial == anoFinal) {
            return false;
        }
        return diaInicial <= diaFinal || mesInicial != mesFinal;
    }

    // Cabeçalho da aba de histórico detalhado
    public final void escreverCabecalhoHistorico(String nomeAba) {
        // Only with the detailed checkbox: the history sheet takes the next index, puts
        // 'Histórico' on row linhaHistorico and the headers on the row after, and leaves
        // linhaHistorico on the header row so preencherLinhaDetalhada's pre-increment lands below
        // it.
        if (checkDetalhado.isChecked()) {
            colunaRelatorio = 0;
            planilha.createSheet(nomeAba, ++contadorTabelas);
            planilha.writeHeader(0, linhaHistorico, "Hist\u00f3rico");
            planilha.writeHeader(colunaRelatorio++, ++linhaHistorico, "PLACA");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "CLIENTE");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "N\u00daMERO ACESSOS");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "SERVI\u00c7O(S)");
            if (AppState.usarProdutos) {
                planilha.writeHeader(colunaRelatorio++, linhaHistorico, "PRODUTOS");
            }
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "DATA ENTRADA");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "HORA ENTRADA");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "DATA SA\u00cdDA");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "HORA SA\u00cdDA");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "PERMAN\u00caNCIA");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "CANCELADO");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "TOTAL");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "DESCONTO");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "CUSTO SERVI\u00c7O(S)");
            if (AppState.usarProdutos) {
                planilha.writeHeader(colunaRelatorio++, linhaHistorico, "CUSTO PRODUTO(S)");
            }
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "FORMA PGTO");
            if (AppSettings.exibirObservacoes) {
                planilha.writeHeader(colunaRelatorio++, linhaHistorico, "OBSERVA\u00c7\u00d5ES");
            }
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "AGENDADO");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "FUNC ENTRADA");
            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "FUNC SA\u00cdDA");
            // The nesting decides the optional columns exactly as preencherLinhaDetalhada does:
            // the agreement column appears only when showModel or exibirTempoServico is on.
            if (AppSettings.showServiceEmployee) {
                planilha.writeHeader(colunaRelatorio++, linhaHistorico, "FUNC SERVI\u00c7O");
                if (AppSettings.showModel) {
                    planilha.writeHeader(colunaRelatorio++, linhaHistorico, "MODELO");
                    planilha.writeHeader(colunaRelatorio++, linhaHistorico, "COR");
                    planilha.writeHeader(colunaRelatorio++, linhaHistorico, "TAMANHO");
                    if (AppSettings.exibirTempoServico) {
                        planilha.writeHeader(colunaRelatorio++, linhaHistorico, "IN\u00cdCIO SERVI\u00c7O");
                        planilha.writeHeader(colunaRelatorio++, linhaHistorico, "FIM SERVI\u00c7O");
                        if (AppState.agreementsEnabled) {
                            planilha.writeHeader(colunaRelatorio++, linhaHistorico, "CONV\u00caNIO");
                        }
                    } else if (AppState.agreementsEnabled) {
                        planilha.writeHeader(colunaRelatorio++, linhaHistorico, "CONV\u00caNIO");
                    }
                } else if (AppSettings.exibirTempoServico) {
                    planilha.writeHeader(colunaRelatorio++, linhaHistorico, "IN\u00cdCIO SERVI\u00c7O");
                    planilha.writeHeader(colunaRelatorio++, linhaHistorico, "FIM SERVI\u00c7O");
                    if (AppState.agreementsEnabled) {
                        planilha.writeHeader(colunaRelatorio++, linhaHistorico, "CONV\u00caNIO");
                    }
                }
            } else if (AppSettings.showModel) {
                planilha.writeHeader(colunaRelatorio++, linhaHistorico, "MODELO");
                planilha.writeHeader(colunaRelatorio++, linhaHistorico, "COR");
                planilha.writeHeader(colunaRelatorio++, linhaHistorico, "TAMANHO");
                if (AppSettings.exibirTempoServico) {
                    planilha.writeHeader(colunaRelatorio++, linhaHistorico, "IN\u00cdCIO SERVI\u00c7O");
                    planilha.writeHeader(colunaRelatorio++, linhaHistorico, "FIM SERVI\u00c7O");
                    if (AppState.agreementsEnabled) {
                        planilha.writeHeader(colunaRelatorio++, linhaHistorico, "CONV\u00caNIO");
                    }
                } else if (AppState.agreementsEnabled) {
                    planilha.writeHeader(colunaRelatorio++, linhaHistorico, "CONV\u00caNIO");
                }
            } else if (AppSettings.exibirTempoServico) {
                planilha.writeHeader(colunaRelatorio++, linhaHistorico, "IN\u00cdCIO SERVI\u00c7O");
                planilha.writeHeader(colunaRelatorio++, linhaHistorico, "FIM SERVI\u00c7O");
                if (AppState.agreementsEnabled) {
                    planilha.writeHeader(colunaRelatorio++, linhaHistorico, "CONV\u00caNIO");
                }
            }
        }
    }

    /**
     * Adds valor to somaParcial and returns the new sum.
     */
    public static double addSomaParcial(RelatorioActivity activity, double valor) {
        return activity.somaParcial += valor;
    }

    /**
     * Returns the raw list under a List<ServiceCount> type; its elements are the ServiceCount
     * objects added by posicaoListener.
     */
    public static List<ServiceCount> getNomesFuncionarios(RelatorioActivity activity) {
        return activity.nomesFuncionarios;
    }

    public static ProgressDialog getProgressDialog(RelatorioActivity activity) {
        return activity.progressDialog;
    }

    public static String getConvenioSelecionado(RelatorioActivity activity) {
        return activity.convenioSelecionado;
    }

    public static ReportExporter getPlanilha(RelatorioActivity activity) {
        return activity.planilha;
    }

    public static void limparConvenioSelecionado(RelatorioActivity activity) {
        activity.convenioSelecionado = "";
    }

    /**
     * Installs a spreadsheet for callbacks and returns it, like an assignment expression.
     */
    public static ReportExporter setPlanilha(RelatorioActivity activity, ReportExporter planilha) {
        activity.planilha = planilha;
        return planilha;
    }

    public static String getFuncionarioSelecionado(RelatorioActivity activity) {
        return activity.funcionarioSelecionado;
    }

    public static int getContadorTabelas(RelatorioActivity activity) {
        return activity.contadorTabelas;
    }

    public static void limparFuncionarioSelecionado(RelatorioActivity activity) {
        activity.funcionarioSelecionado = "";
    }

    /**
     * Post-increment: returns the index before advancing, so 2 is returned and the counter becomes
     * 3.
     */
    public static int nextContadorTabelas(RelatorioActivity activity) {
        return activity.contadorTabelas++;
    }

    public static String getConvenioPeriodo(RelatorioActivity activity) {
        return activity.convenioPeriodo;
    }

    public static int getLinhaAtual(RelatorioActivity activity) {
        return activity.linhaAtual;
    }

    public static void limparConvenioPeriodo(RelatorioActivity activity) {
        activity.convenioPeriodo = "";
    }

    public static int setLinhaAtual(RelatorioActivity activity, int linha) {
        activity.linhaAtual = linha;
        return linha;
    }

    public static String getFuncionarioPeriodo(RelatorioActivity activity) {
        return activity.funcionarioPeriodo;
    }

    /**
     * Returns the current row and then advances it, so the caller writes on the returned row.
     */
    public static int nextLinhaAtual(RelatorioActivity activity) {
        return activity.linhaAtual++;
    }

    public static void limparFuncionarioPeriodo(RelatorioActivity activity) {
        activity.funcionarioPeriodo = "";
    }

    public static int getColunaAtual(RelatorioActivity activity) {
        return activity.colunaAtual;
    }

    public static Switch getSwitchPlanilhaDiario(RelatorioActivity activity) {
        return activity.switchPlanilhaDiario;
    }

    public static void resetColunaAtual(RelatorioActivity activity) {
        activity.colunaAtual = 0;
    }

    public static Switch getSwitchPlanilhaPeriodo(RelatorioActivity activity) {
        return activity.switchPlanilhaPeriodo;
    }

    /**
     * Returns the current column and then advances it.
     */
    public static int nextColunaAtual(RelatorioActivity activity) {
        return activity.colunaAtual++;
    }

    public static Spinner getSpinnerConveniosDiario(RelatorioActivity activity) {
        return activity.spinnerConveniosDiario;
    }

    public static CheckBox getCheckSimplificado(RelatorioActivity activity) {
        return activity.checkSimplificado;
    }

    public static Spinner getSpinnerFuncionariosDiario(RelatorioActivity activity) {
        return activity.spinnerFuncionariosDiario;
    }

    public static Locale getLocale(RelatorioActivity activity) {
        return activity.localeBrasil;
    }

    public static Spinner getSpinnerConveniosSemanal(RelatorioActivity activity) {
        return activity.spinnerConveniosSemanal;
    }

    public static String getFiltroAtual(RelatorioActivity activity) {
        return activity.filtroAtual;
    }

    public static Spinner getSpinnerFuncionariosSemanal(RelatorioActivity activity) {
        return activity.spinnerFuncionariosSemanal;
    }

    public static String setFiltroAtual(RelatorioActivity activity, String filtro) {
        activity.filtroAtual = filtro;
        return filtro;
    }

    public static CheckBox getCheckDetalhado(RelatorioActivity activity) {
        return activity.checkDetalhado;
    }

    public static ArrayList<AgreementTotal> getLancamentos(RelatorioActivity activity) {
        return activity.lancamentos;
    }

    public static ArrayList<CarroDTO> getCarrosConvenio(RelatorioActivity activity) {
        return activity.carrosConvenio;
    }

    public static double getTotalCustoProdutos(RelatorioActivity activity) {
        return activity.totalCustoProdutos;
    }

    /**
     * Unchecked view of the raw list as List<Expense>; element types are not checked when items
     * are added.
     */
    public static List<Expense> getListaResultados(RelatorioActivity activity) {
        return activity.listaResultados;
    }

    public static void resetTotalCustoProdutos(RelatorioActivity activity) {
        activity.totalCustoProdutos = 0.0;
    }

    public static String getTextoSaida(RelatorioActivity activity) {
        return activity.textoSaida;
    }

    public static double addTotalCustoProdutos(RelatorioActivity activity, double valor) {
        return activity.totalCustoProdutos += valor;
    }

    public static int getContador(RelatorioActivity activity) {
        return activity.contador;
    }

    public static double getTotalAcumuladoCusto(RelatorioActivity activity) {
        return activity.totalAcumuladoCusto;
    }

    /**
     * Same unchecked typing, as List<DirectSale>.
     */
    public static List<DirectSale> getListaAuxiliar(RelatorioActivity activity) {
        return activity.listaAuxiliar;
    }

    public static void resetTotalAcumuladoCusto(RelatorioActivity activity) {
        activity.totalAcumuladoCusto = 0.0;
    }

    /**
     * Returns itensRelatorio, typed as List<ProductCount>.
     */
    public static List<ProductCount> getHistoricoEntradas(RelatorioActivity activity) {
        return activity.itensRelatorio;
    }

    public static double addTotalAcumuladoCusto(RelatorioActivity activity, double valor) {
        return activity.totalAcumuladoCusto += valor;
    }

    public static double getTotalDinheiro(RelatorioActivity activity) {
        return activity.totalDinheiro;
    }

    public static List<EmployeeCommission> getComissoes(RelatorioActivity activity) {
        return activity.comissoes;
    }

    public static double addTotalDinheiro(RelatorioActivity activity, double valor) {
        return activity.totalDinheiro += valor;
    }

    /**
     * Returns totalCredito, which acumularTotalPorForma fills for both 'Cartão' and 'Crédito'.
     */
    public static double getTotalCartao(RelatorioActivity activity) {
        return activity.totalCredito;
    }

    public static double addTotalCredito(RelatorioActivity activity, double valor) {
        return activity.totalCredito += valor;
    }

    public static double getSomaLiquida(RelatorioActivity activity) {
        return activity.somaLiquida;
    }

    public static double getTotalDebito(RelatorioActivity activity) {
        return activity.totalDebito;
    }

    public static double setSomaLiquida(RelatorioActivity activity, double valor) {
        activity.somaLiquida = valor;
        return valor;
    }

    public static double addTotalDebito(RelatorioActivity activity, double valor) {
        return activity.totalDebito += valor;
    }

    public static double getTotalEspecieCredito(RelatorioActivity activity) {
        return activity.totalEspecieCredito;
    }

    public static double addTotalEspecieCredito(RelatorioActivity activity, double valor) {
        return activity.totalEspecieCredito += valor;
    }

    public static Switch getSwitchImprimirDiario(RelatorioActivity activity) {
        return activity.switchImprimirDiario;
    }

    public static double getTotalTransferencia(RelatorioActivity activity) {
        return activity.totalTransferencia;
    }

    public static EmployeeCommission getComissaoSelecionada(RelatorioActivity activity) {
        return activity.comissaoSelecionada;
    }

    public static double addTotalTransferencia(RelatorioActivity activity, double valor) {
        return activity.totalTransferencia += valor;
    }

    public static int getContadorLinhasA(RelatorioActivity activity) {
        return activity.contadorLinhasA;
    }

    public static double getTotalPix(RelatorioActivity activity) {
        return activity.totalPix;
    }

    /**
     * Returns the count before incrementing it.
     */
    public static int incrementarContadorLinhasA(RelatorioActivity activity) {
        return activity.contadorLinhasA++;
    }

    public static double addTotalPix(RelatorioActivity activity, double valor) {
        return activity.totalPix += valor;
    }

    public static int getContadorLinhasC(RelatorioActivity activity) {
        return activity.contadorLinhasC;
    }

    public static double getTotalBoleto(RelatorioActivity activity) {
        return activity.totalBoleto;
    }

    public static int incrementarContadorLinhasC(RelatorioActivity activity) {
        return activity.contadorLinhasC++;
    }

    public static double addTotalBoleto(RelatorioActivity activity, double valor) {
        return activity.totalBoleto += valor;
    }

    public static double getTotalCheque(RelatorioActivity activity) {
        return activity.totalCheque;
    }

    public static double addTotalCheque(RelatorioActivity activity, double valor) {
        return activity.totalCheque += valor;
    }

    public static double getSomaDescontos(RelatorioActivity activity) {
        return activity.somaDescontos;
    }

    public static double getTotalPicPay(RelatorioActivity activity) {
        return activity.totalPicPay;
    }

    public static double addSomaDescontos(RelatorioActivity activity, double valor) {
        return activity.somaDescontos += valor;
    }

    public static double addTotalPicPay(RelatorioActivity activity, double valor) {
        return activity.totalPicPay += valor;
    }

    public static int getContadorAuxiliar(RelatorioActivity activity) {
        return activity.contadorAuxiliar;
    }

    public static double getTotalMercadoPago(RelatorioActivity activity) {
        return activity.totalMercadoPago;
    }

    /**
     * Sets and returns the value.
     */
    public static int setContadorAuxiliar(RelatorioActivity activity, int valor) {
        activity.contadorAuxiliar = valor;
        return valor;
    }

    public static double addTotalMercadoPago(RelatorioActivity activity, double valor) {
        return activity.totalMercadoPago += valor;
    }

    public static int incrementarContadorAuxiliar(RelatorioActivity activity) {
        return activity.contadorAuxiliar++;
    }

    public static Button getBtnDataDiario(RelatorioActivity activity) {
        return activity.btnDataDiario;
    }

    public static double getTotalRecebimentos(RelatorioActivity activity) {
        return activity.totalRecebimentos;
    }

    public static double getTotalTicketLog(RelatorioActivity activity) {
        return activity.totalTicketLog;
    }

    /**
     * contadorLinhasB has no incrementer here; of the runs, only the no-filter period run zeroes
     * it.
     */
    public static int getContadorLinhasB(RelatorioActivity activity) {
        return activity.contadorLinhasB;
    }

    public static double addTotalTicketLog(RelatorioActivity activity, double valor) {
        return activity.totalTicketLog += valor;
    }

    public static double getTotalOutras(RelatorioActivity activity) {
        return activity.totalOutras;
    }

    public static Switch getSwitchImprimirSemanal(RelatorioActivity activity) {
        return activity.switchImprimirSemanal;
    }

    public static double addTotalOutras(RelatorioActivity activity, double valor) {
        return activity.totalOutras += valor;
    }

    public static double getTotalAcumulado(RelatorioActivity activity) {
        return activity.totalAcumulado;
    }

    public static double getSomaParcial(RelatorioActivity activity) {
        return activity.somaParcial;
    }

    public static double setSomaParcial(RelatorioActivity activity, double valor) {
        activity.somaParcial = valor;
        return valor;
    }
}
