package app.listeners;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import java.util.ArrayList;
import java.util.Iterator;

import config.Settings;
import app.config.EmployeeCommission;
import app.config.ServiceCount;
import items.TextNormalizer;
import orders.ServiceOrder;
import text.StringBuilders;
import app.format.DateUtils;
import app.format.FormatAppender;

/**
 * Adds one day's service orders to the report; on the last day it also writes the totals,
 * the services performed and the employees' commissions.
 */
public final class ServicesReportListener implements z5.o_2 {

    public final RelatorioActivity activity;

    public final String data;

    public final String ultimaData;

    public ServicesReportListener(RelatorioActivity activity, String data, String ultimaData) {
        this.activity = activity;
        this.data = data;
        this.ultimaData = ultimaData;
    }

    /**
     * Called once per day. Only totalDia starts at zero here; counters and lists on the activity
     * keep accumulating across calls.
     */
    @Override
    public final void c(z5.a_2 snapshot) {
        boolean encontrou = false;
        double totalDia = 0.0;
        for (z5.a_2 child : snapshot.a()) {
            // getPermanencia() must not be null, since equals is called on it.
            ServiceOrder ordem = child.c(ServiceOrder.class);
            // Orders without stay time and without any amount received are skipped
            if (ordem.getPermanencia().equals("00:00:00")
                    && (!ordem.getPermanencia().equals("00:00:00") || ordem.getValorRecebido() == 0.0)) {
                // The condition reduces to both parts holding. An order with stay time, or with
                // any amount received, is counted.
                continue;
            }
            totalDia += ordem.getValorRecebido();
            RelatorioActivity.somarCustoServicos(this.activity, ordem.getCustoEmServicos());
            RelatorioActivity.incrementarServicos(this.activity);
            // Both tests must pass. The contains check alone is a substring match on the services
            // text. Each service counts at most once per order.
            for (ServiceCount servico : (ArrayList<ServiceCount>) this.activity.listaServicos) {
                if (ordem.getServicos().contains(servico.nome)
                        && RelatorioActivity.contemServico(this.activity, servico.nome, ordem.getServicos())) {
                    servico.quantidade++;
                }
            }
            // Product counts change only for a non-null, non-empty selection. incrementarProdutos
            // runs once per order, not once per product.
            if (ordem.getProdutosSelecionados() != null && !ordem.getProdutosSelecionados().isEmpty()) {
                RelatorioActivity.contarProdutos(this.activity, ordem.getProdutosSelecionados(), this.activity.listaProdutos);
                RelatorioActivity.incrementarProdutos(this.activity);
                RelatorioActivity.somarCustoProdutos(this.activity, ordem.getCustoEmProdutos());
            }
            if (Settings.employeesEnabled && ordem.getFuncionarioServico() != null && ordem.getFuncionarioServico() != null
                    && !ordem.getFuncionarioServico().equals("")) {
                // A result of -1 means the employee is not in the list yet, so a new entry is
                // added with one service.
                int indice = RelatorioActivity.indiceFuncionario(this.activity, ordem.getFuncionarioServico(),
                        ordem.getIdFuncionarioServico());
                if (indice == -1) {
                    EmployeeCommission funcionario = new EmployeeCommission(ordem.getFuncionarioServico());
                    funcionario.quantidadeServicos = 1;
                    funcionario.tipoComissao = "valor fixo";
                    funcionario.percentual = 0.0;
                    // The discount is applied only when it leaves a positive amount. Example:
                    // services 100, discount 30 gives 70; services 50, discount 80 gives 50 with
                    // no discount.
                    if (ordem.getValorEmServicos() - ordem.getDesconto() > 0.0) {
                        funcionario.valorServicos = ordem.getValorEmServicos() - ordem.getDesconto();
                    } else {
                        funcionario.valorServicos = ordem.getValorEmServicos();
                    }
                    this.activity.listaFuncionarios.add(funcionario);
                } else {
                    EmployeeCommission funcionario = (EmployeeCommission) this.activity.listaFuncionarios.get(indice);
                    funcionario.quantidadeServicos = funcionario.quantidadeServicos + 1;
                    if (ordem.getValorEmServicos() - ordem.getDesconto() > 0.0) {
                        funcionario.valorServicos = ordem.getValorEmServicos() - ordem.getDesconto() + funcionario.valorServicos;
                    } else {
                        funcionario.valorServicos = ordem.getValorEmServicos() + funcionario.valorServicos;
                    }
                }
            }
            RelatorioActivity.somarPagamento(this.activity, ordem);
            RelatorioActivity.somarValores(this.activity, ordem);
            encontrou = true;
        }
        // The day line is written only if at least one order counted. A day whose orders were all
        // skipped still reaches the last-day block below.
        if (encontrou) {
            RelatorioActivity.somarTotalServicos(this.activity, totalDia);
            String dataDia = data;
            String dataFormatada = DateUtils.toDisplayDate(dataDia);
            // The date text is stored with dashes and parsed with slashes. The raw dashed form
            // goes into the sheet.
            String diaSemana = DateUtils.dayOfWeekName(DateUtils.parseDate(dataDia.replaceAll("-", "/")));
            RelatorioActivity.somarTotalDia(this.activity, totalDia);
            // Two decimals in the activity's locale; for example, 70.5 becomes "70.50" or "70,50".
            String valor = String.format(this.activity.locale, "%.2f", Double.valueOf(totalDia));
            this.activity.relatorio.append("\n ").append(dataFormatada).append(" - ")
                    .append(TextNormalizer.normalize(diaSemana)).append(": R$ ").append(valor);
            if (this.activity.checkPlanilha.isChecked()) {
                this.activity.planilha.selectSheet(0);
                // The row is advanced before writing here, so linhaAtual points at the last
                // written row.
                RelatorioActivity.proximaLinha(this.activity);
                this.activity.planilha.addCell(0, this.activity.linhaAtual, dataDia);
                this.activity.planilha.addCell(1, this.activity.linhaAtual, diaSemana);
                this.activity.planilha.addCell(2, this.activity.linhaAtual, valor);
            }
        }
        // The totals block runs only on the call whose date equals ultimaData, and covers only the
        // days processed before it.
        if (data.equals(this.ultimaData)) {
            if (Settings.employeesEnabled) {
                // Commissions are calculated before being summed, and before the employee section
                // prints each funcionario.comissao.
                RelatorioActivity.calcularComissoes(this.activity);
                this.activity.totalComissoes = RelatorioActivity.somarComissoes(this.activity);
            }
            StringBuilder relatorio = this.activity.relatorio;
            StringBuilders.appendAll(relatorio, "\n-----------------------------", "\n\n=======================",
                    "\nTot arrecad serv: R$ ");
            FormatAppender.append(this.activity.locale, "%.2f", new Object[]{this.activity.totalServicos}, relatorio,
                    "\n=======================");
            if (this.activity.checkPlanilha.isChecked()) {
                this.activity.planilha.selectSheet(0);
                // Skipping two rows leaves one blank row before the total.
                this.activity.linhaAtual += 2;
                this.activity.planilha.addHeaderCell(0, this.activity.linhaAtual, "Total arrecadado com servi\u00e7os R$");
                this.activity.planilha.addCell(1, this.activity.linhaAtual,
                        new StringBuilder("").append(this.activity.totalServicos).toString());
            }
            if (this.activity.checkPlanilha.isChecked()) {
                this.activity.planilha.selectSheet(0);
                this.activity.linhaAtual += 2;
                this.activity.planilha.addHeaderCell(0, this.activity.linhaAtual, "Servi\u00e7os realizados");
                RelatorioActivity.proximaLinha(this.activity);
                this.activity.planilha.addHeaderCell(0, this.activity.linhaAtual, "SERVI\u00c7O");
                this.activity.planilha.addHeaderCell(1, this.activity.linhaAtual, "QUANTIDADE");
            }
            StringBuilders.appendAll(this.activity.relatorio, "\n", "\n********  Servicos  *********",
                    "\n-----------------------------");
            // Services with a zero count are left out of both the text and the sheet.
            for (ServiceCount servico : (ArrayList<ServiceCount>) this.activity.listaServicos) {
                if (servico.quantidade > 0) {
                    this.activity.relatorio.append("\n>> ").append(TextNormalizer.normalize(servico.nome))
                            .append("\nQuantidade: ").append(servico.quantidade);
                    if (this.activity.checkPlanilha.isChecked()) {
                        this.activity.planilha.selectSheet(0);
                        RelatorioActivity.proximaLinha(this.activity);
                        this.activity.planilha.addCell(0, this.activity.linhaAtual, servico.nome);
                        this.activity.planilha.addCell(1, this.activity.linhaAtual,
                                new StringBuilder("").append(servico.quantidade).toString());
                    }
                }
            }
            if (this.activity.custoServicos > 0.0) {
                StringBuilder builder = this.activity.relatorio.append("\n\n>> Custo servicos: R$ ");
                builder.append(String.format(this.activity.locale, "%.2f", Double.valueOf(this.activity.custoServicos)));
                if (this.activity.checkPlanilha.isChecked()) {
                    this.activity.planilha.selectSheet(0);
                    RelatorioActivity.proximaLinha(this.activity);
                    this.activity.planilha.addCell(0, this.activity.linhaAtual, "Custo servi\u00e7os R$");
                    this.activity.planilha.addCell(1, this.activity.linhaAtual,
                            String.format(this.activity.locale, "%.2f", Double.valueOf(this.activity.custoServicos)));
                }
            }
            // Counters are reset for the next report
            Iterator iterator = this.activity.listaServicos.iterator();
            while (iterator.hasNext()) {
                ((ServiceCount) iterator.next()).quantidade = 0;
            }
            if (Settings.employeesEnabled) {
                StringBuilders.appendAll(this.activity.relatorio, "\n", "\n*******  Funcionarios  ********",
                        "\n-----------------------------");
                if (this.activity.checkPlanilha.isChecked()) {
                    // Employees go on a new sheet after the current one. The title is on row 0 and
                    // the headers on row 2.
                    this.activity.linhaFuncionarios = 0;
                    this.activity.indicePlanilha++;
                    this.activity.planilha.createSheet("Funcion\u00e1rios", this.activity.indicePlanilha);
                    this.activity.planilha.addHeaderCell(0, this.activity.linhaFuncionarios, "Funcion\u00e1rios");
                    this.activity.linhaFuncionarios += 2;
                    this.activity.planilha.addHeaderCell(0, this.activity.linhaFuncionarios, "FUNCION\u00c1RIO");
                    this.activity.planilha.addHeaderCell(1, this.activity.linhaFuncionarios, "QUANTIDADE SERVI\u00c7OS");
                    this.activity.planilha.addHeaderCell(2, this.activity.linhaFuncionarios, "COMISS\u00c3O");
                }
                for (EmployeeCommission funcionario : (ArrayList<EmployeeCommission>) this.activity.listaFuncionarios) {
                    this.activity.relatorio.append("\n\n >> ").append(TextNormalizer.normalize(funcionario.nome))
                            .append("\n > Qtd servico(s): ").append(funcionario.quantidadeServicos)
                            .append("\n > Comissao: R$ ")
                            .append(String.format(this.activity.locale, "%.2f", Double.valueOf(funcionario.comissao)));
                    if (this.activity.checkPlanilha.isChecked()) {
                        // The row is advanced before each employee, so the first employee lands
                        // just below the headers.
                        RelatorioActivity.proximaLinhaFuncionarios(this.activity);
                        this.activity.planilha.addCell(0, this.activity.linhaFuncionarios, funcionario.nome);
                        this.activity.planilha.addCell(1, this.activity.linhaFuncionarios,
                                new StringBuilder("").append(funcionario.quantidadeServicos).toString());
                        this.activity.planilha.addCell(2, this.activity.linhaFuncionarios,
                                new StringBuilder("").append(funcionario.comissao).toString());
                    }
                }
            }
        }
    }

    /**
     * A failed read writes nothing. If it was the last day, the totals never appear.
     */
    @Override
    public final void e(z5.b_2 error) {
    }
}
