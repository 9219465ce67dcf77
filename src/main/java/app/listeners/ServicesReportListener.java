/*
 * Each instance handles the service-order query result for one date and adds to
 * RelatorioActivity's shared state: received totals, service tallies in nomesFuncionarios, product
 * counts in itensRelatorio, cost sums, per-method totals and commission entries in comissoes. A
 * date with at least one counted order gets a line in relatorioTexto and, with
 * switchPlanilhaPeriodo checked, a spreadsheet row. The instance whose date equals ultimaData
 * writes the period summary, so its result has to be handled after every other date. Nothing is
 * zeroed when the period starts; the service tallies are zeroed after the summary prints them.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.settings.AppSettings;
import app.config.EmployeeCommission;
import app.config.ReceiptPrinter;
import app.config.ServiceCount;
import app.carro.dto.CarroDTO;
import app.format.DateUtils;
import app.format.FormatAppender;
import app.util.StringBuilderUtils;

/**
 * Adds one day's service orders to the report; on the last day it also writes the totals,
 * the services performed and the employees' commissions.
 */
public final class ServicesReportListener implements ValueEventListener {

    public final RelatorioActivity activity;

    /**
     * Date covered by this instance, with '-' separators. It is compared with ultimaData and
     * written unchanged to the spreadsheet.
     */
    public final String data;

    /**
     * Date whose result triggers the closing summary, the commissions and the tally reset.
     */
    public final String ultimaData;

    public ServicesReportListener(RelatorioActivity activity, String data, String ultimaData) {
        this.activity = activity;
        this.data = data;
        this.ultimaData = ultimaData;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        // encontrou becomes true only once an order passes the filter below; skipped orders add
        // nothing to totalDia or to any shared total.
        boolean encontrou = false;
        double totalDia = 0.0;
        for (DataSnapshot child : snapshot.getChildren()) {
            CarroDTO ordem = child.getValue(CarroDTO.class);
            // Orders without stay time and without any amount received are skipped
            if (ordem.getPermanencia().equals("00:00:00")
                    && (!ordem.getPermanencia().equals("00:00:00") || ordem.getValorRecebido() == 0.0)) {
                // An order with "00:00:00" but 50.0 received is kept; only orders with zero time
                // and zero value are dropped.
                continue;
            }
            totalDia += ordem.getValorRecebido();
            RelatorioActivity.addTotalAcumuladoCusto(this.activity, ordem.getCustoEmServicos());
            RelatorioActivity.incrementarContadorLinhasA(this.activity);
            // Both checks must pass: the substring match from contains and ehOcorrenciaInteira for
            // the same name. Each service entry rises by at most one per order.
            for (ServiceCount servico : (ArrayList<ServiceCount>) this.activity.nomesFuncionarios) {
                if (ordem.getServicos().contains(servico.nome)
                        && RelatorioActivity.ehOcorrenciaInteira(this.activity, servico.nome, ordem.getServicos())) {
                    servico.quantidade++;
                }
            }
            // Product counts change only for a non-null, non-empty selection. incrementarContadorLinhasC
            // runs once per order, not once per product.
            if (ordem.getProdutosSelecionados() != null && !ordem.getProdutosSelecionados().isEmpty()) {
                RelatorioActivity.agruparContagens(this.activity, ordem.getProdutosSelecionados(), this.activity.itensRelatorio);
                RelatorioActivity.incrementarContadorLinhasC(this.activity);
                RelatorioActivity.addTotalCustoProdutos(this.activity, ordem.getCustoEmProdutos());
            }
            // Only named employees are tracked, and only while AppSettings.showServiceEmployee is
            // on; a null or empty name leaves comissoes unchanged.
            if (AppSettings.showServiceEmployee && ordem.getFuncionarioServico() != null && ordem.getFuncionarioServico() != null
                    && !ordem.getFuncionarioServico().equals("")) {
                int indice = RelatorioActivity.indexOfComissao(this.activity, ordem.getFuncionarioServico(),
                        ordem.getIdFuncionarioServico());
                // -1 means no entry matched this name and id, so a new entry starts with one
                // service, the valor fixo type and zero commission.
                if (indice == -1) {
                    EmployeeCommission funcionario = new EmployeeCommission(ordem.getFuncionarioServico());
                    funcionario.quantidade = 1;
                    funcionario.tipoComissao = "valor fixo";
                    funcionario.comissao = 0.0;
                    // The base is services minus discount while that stays above zero, otherwise
                    // the full services value: 200 with 50 off gives 150, but 40 with 50 off gives
                    // 40.
                    if (ordem.getValorEmServicos() - ordem.getDesconto() > 0.0) {
                        funcionario.valorBase = ordem.getValorEmServicos() - ordem.getDesconto();
                    } else {
                        funcionario.valorBase = ordem.getValorEmServicos();
                    }
                    this.activity.comissoes.add(funcionario);
                } else {
                    EmployeeCommission funcionario = (EmployeeCommission) this.activity.comissoes.get(indice);
                    // An existing entry adds to its count, and adds to its base by the same rule.
                    funcionario.quantidade = funcionario.quantidade + 1;
                    if (ordem.getValorEmServicos() - ordem.getDesconto() > 0.0) {
                        funcionario.valorBase = ordem.getValorEmServicos() - ordem.getDesconto() + funcionario.valorBase;
                    } else {
                        funcionario.valorBase = ordem.getValorEmServicos() + funcionario.valorBase;
                    }
                }
            }
            RelatorioActivity.acumularTotalPorForma(this.activity, ordem);
            RelatorioActivity.preencherLinhaDetalhada(this.activity, ordem);
            encontrou = true;
        }
        if (encontrou) {
            // The day's total also goes into somaDescontos, the figure later printed as the
            // services total.
            RelatorioActivity.addSomaDescontos(this.activity, totalDia);
            String dataDia = data;
            String dataFormatada = DateUtils.toDisplayDate(dataDia);
            String diaSemana = DateUtils.dayOfWeekName(DateUtils.parseDate(dataDia.replaceAll("-", "/")));
            // The sales listener also feeds addSomaParcial, so this sum takes the daily totals of
            // both kinds.
            RelatorioActivity.addSomaParcial(this.activity, totalDia);
            String valor = String.format(this.activity.localeBrasil, "%.2f", Double.valueOf(totalDia));
            this.activity.relatorioTexto.append("\n ").append(dataFormatada).append(" - ")
                    .append(ReceiptPrinter.removeAccents(diaSemana)).append(": R$ ").append(valor);
            if (this.activity.switchPlanilhaPeriodo.isChecked()) {
                this.activity.planilha.selectSheet(0);
                // Here the row advances before it is written, the opposite order from the sales
                // listener.
                RelatorioActivity.nextLinhaAtual(this.activity);
                this.activity.planilha.addCell(0, this.activity.linhaAtual, dataDia);
                this.activity.planilha.addCell(1, this.activity.linhaAtual, diaSemana);
                this.activity.planilha.addCell(2, this.activity.linhaAtual, valor);
            }
        }
        if (data.equals(this.ultimaData)) {
            if (AppSettings.showServiceEmployee) {
                // Commissions are calculated before being summed, and before the employee section
                // prints each funcionario.valorComissao.
                RelatorioActivity.calcularComissoes(this.activity);
                // somaLiquida is replaced by the commission total, not added to.
                this.activity.somaLiquida = RelatorioActivity.totalComissoes(this.activity);
            }
            StringBuilder relatorio = this.activity.relatorioTexto;
            StringBuilderUtils.appendAll(relatorio, "\n-----------------------------", "\n\n=======================",
                    "\nTot arrecad serv: R$ ");
            // The printed services total is somaDescontos, built from each counted day's totalDia.
            FormatAppender.appendFormatted(this.activity.localeBrasil, "%.2f", new Object[]{this.activity.somaDescontos}, relatorio,
                    "\n=======================");
            if (this.activity.switchPlanilhaPeriodo.isChecked()) {
                this.activity.planilha.selectSheet(0);
                // Moves two rows down from the last written row before the total.
                this.activity.linhaAtual += 2;
                this.activity.planilha.addHeaderCell(0, this.activity.linhaAtual, "Total arrecadado com servi\u00e7os R$");
                // Unlike the text line, this cell holds the raw double text, for example 150.0.
                this.activity.planilha.addCell(1, this.activity.linhaAtual,
                        new StringBuilder("").append(this.activity.somaDescontos).toString());
            }
            // The header rows for the service list follow the total on the same sheet.
            if (this.activity.switchPlanilhaPeriodo.isChecked()) {
                this.activity.planilha.selectSheet(0);
                this.activity.linhaAtual += 2;
                this.activity.planilha.addHeaderCell(0, this.activity.linhaAtual, "Servi\u00e7os realizados");
                RelatorioActivity.nextLinhaAtual(this.activity);
                this.activity.planilha.addHeaderCell(0, this.activity.linhaAtual, "SERVI\u00c7O");
                this.activity.planilha.addHeaderCell(1, this.activity.linhaAtual, "QUANTIDADE");
            }
            StringBuilderUtils.appendAll(this.activity.relatorioTexto, "\n", "\n********  Servicos  *********",
                    "\n-----------------------------");
            for (ServiceCount servico : (ArrayList<ServiceCount>) this.activity.nomesFuncionarios) {
                // Services not counted in the period are left out.
                if (servico.quantidade > 0) {
                    this.activity.relatorioTexto.append("\n>> ").append(ReceiptPrinter.removeAccents(servico.nome))
                            .append("\nQuantidade: ").append(servico.quantidade);
                    if (this.activity.switchPlanilhaPeriodo.isChecked()) {
                        this.activity.planilha.selectSheet(0);
                        RelatorioActivity.nextLinhaAtual(this.activity);
                        this.activity.planilha.addCell(0, this.activity.linhaAtual, servico.nome);
                        this.activity.planilha.addCell(1, this.activity.linhaAtual,
                                new StringBuilder("").append(servico.quantidade).toString());
                    }
                }
            }
            // The cost line appears only when the period's service cost is above zero; its cell
            // has two decimals, unlike the total cell above.
            if (this.activity.totalAcumuladoCusto > 0.0) {
                StringBuilder builder = this.activity.relatorioTexto.append("\n\n>> Custo servicos: R$ ");
                builder.append(String.format(this.activity.localeBrasil, "%.2f", Double.valueOf(this.activity.totalAcumuladoCusto)));
                if (this.activity.switchPlanilhaPeriodo.isChecked()) {
                    this.activity.planilha.selectSheet(0);
                    RelatorioActivity.nextLinhaAtual(this.activity);
                    this.activity.planilha.addCell(0, this.activity.linhaAtual, "Custo servi\u00e7os R$");
                    this.activity.planilha.addCell(1, this.activity.linhaAtual,
                            String.format(this.activity.localeBrasil, "%.2f", Double.valueOf(this.activity.totalAcumuladoCusto)));
                }
            }
            // Counters are reset for the next report
            Iterator iterator = this.activity.nomesFuncionarios.iterator();
            // Tallies are zeroed only after they have been printed; comissoes and itensRelatorio
            // are not cleared here.
            while (iterator.hasNext()) {
                ((ServiceCount) iterator.next()).quantidade = 0;
            }
            if (AppSettings.showServiceEmployee) {
                StringBuilderUtils.appendAll(this.activity.relatorioTexto, "\n", "\n*******  Funcionarios  ********",
                        "\n-----------------------------");
                if (this.activity.switchPlanilhaPeriodo.isChecked()) {
                    // Employees go on a new sheet indexed by the incremented contadorTabelas, with
                    // contadorAuxiliar as that sheet's row cursor from 0: the title goes in row 0
                    // and the column headers in row 2.
                    this.activity.contadorAuxiliar = 0;
                    this.activity.contadorTabelas++;
                    this.activity.planilha.createSheet("Funcion\u00e1rios", this.activity.contadorTabelas);
                    this.activity.planilha.addHeaderCell(0, this.activity.contadorAuxiliar, "Funcion\u00e1rios");
                    this.activity.contadorAuxiliar += 2;
                    this.activity.planilha.addHeaderCell(0, this.activity.contadorAuxiliar, "FUNCION\u00c1RIO");
                    this.activity.planilha.addHeaderCell(1, this.activity.contadorAuxiliar, "QUANTIDADE SERVI\u00c7OS");
                    this.activity.planilha.addHeaderCell(2, this.activity.contadorAuxiliar, "COMISS\u00c3O");
                }
                // valorComissao was filled in by calcularComissoes above, under the same
                // showServiceEmployee check.
                for (EmployeeCommission funcionario : (ArrayList<EmployeeCommission>) this.activity.comissoes) {
                    this.activity.relatorioTexto.append("\n\n >> ").append(ReceiptPrinter.removeAccents(funcionario.nome))
                            .append("\n > Qtd servico(s): ").append(funcionario.quantidade)
                            .append("\n > Comissao: R$ ")
                            .append(String.format(this.activity.localeBrasil, "%.2f", Double.valueOf(funcionario.valorComissao)));
                    if (this.activity.switchPlanilhaPeriodo.isChecked()) {
                        // The row advances before each employee is written, so data rows begin
                        // below the column headers.
                        RelatorioActivity.incrementarContadorAuxiliar(this.activity);
                        this.activity.planilha.addCell(0, this.activity.contadorAuxiliar, funcionario.nome);
                        this.activity.planilha.addCell(1, this.activity.contadorAuxiliar,
                                new StringBuilder("").append(funcionario.quantidade).toString());
                        this.activity.planilha.addCell(2, this.activity.contadorAuxiliar,
                                new StringBuilder("").append(funcionario.valorComissao).toString());
                    }
                }
            }
        }
    }

    /**
     * A failed read adds nothing; on the last date no summary is written, and the service tallies
     * keep their counts.
     */
    @Override
    public final void onCancelled(DatabaseError error) {
    }
}
