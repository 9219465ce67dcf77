/*
 * Totals one day's records from a Firebase read and adds them to running totals kept on the
 * RelatorioActivity, so each call builds on what earlier calls added. onDataChange keeps only
 * records of the selected convenio that count as sales, then updates the counters, per-service
 * counts, per-employee commissions and payment-method totals, and writes one line for the day.
 * When date equals today it also writes the closing summary to the report text and, if the
 * period-sheet switch is on, to the sheet. It then shows the report, resets the filters and zeroes
 * the service counts. onCancelled only closes the progress dialog and tells the user.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import android.widget.Toast;
import app.carro.dto.CarroDTO;
import app.settings.AppSettings;
import app.config.EmployeeCommission;
import app.config.FileExport;
import app.config.ProductCount;
import app.config.ReceiptPrinter;
import app.config.ServiceCount;
import app.format.DateUtils;
import app.format.FormatAppender;
import app.format.ToStringHelper;
import app.util.StringBuilderUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.Objects;

// Soma as vendas de um dia do periodo; no ultimo dia fecha os totais, a planilha e o relatorio.
public final class SalesReport implements ValueEventListener {
	
	/**
	 * Holds all state shared across calls: counters, totals, commission list, sheet, text builder
	 * and the UI switches read here.
	 */
	public final RelatorioActivity activity;
	/**
	 * Day whose records this snapshot holds, in a dash-separated form; it is shown raw in the
	 * sheet and reformatted for the text line.
	 */
	public final String date;
	/**
	 * The closing block runs only when this string equals date, so both must use the same format.
	 */
	public final String today;
	
	@Override
	public final void onDataChange(DataSnapshot snapshot) {
		
		// Sum received on this day only; it is added to the period totals after the loop.
		double somaVenda = 0;
		// Stays false when no record passes the filter, so a day without sales writes no text line
		// and no sheet row.
		boolean temVendasNoDia = false;
		
		for(DataSnapshot veiculo: snapshot.getChildren()) {
			CarroDTO carro = veiculo.getValue(CarroDTO.class);
			// A missing convenio is compared as an empty string, so equals is never called on null
			// here.
			String convenio = carro.getConvenio() == null ? "" : carro.getConvenio();
			
			// A record counts only if its convenio matches the period's and its stay time is not
			// "00:00:00" or, when it is, something was received. With "00:00:00", a received value
			// of 0.0 is skipped and 15.0 is counted.
			if(convenio.equals(RelatorioActivity.getConvenioPeriodo(activity)) && (!carro.getPermanencia().equals("00:00:00") ||
					(carro.getPermanencia().equals("00:00:00") && carro.getValorRecebido() != 0.0))){
				
				temVendasNoDia = true;
				somaVenda += carro.getValorRecebido();
				
				// Counter A rises once per counted record; it is the divisor of the average ticket
				// and is printed as total accesses.
				RelatorioActivity.incrementarContadorLinhasA(activity);
				// Product costs and service costs go into separate totals, which are later taken
				// out of the partial sum to give the profit.
				RelatorioActivity.addTotalCustoProdutos(activity, carro.getCustoEmProdutos());
				RelatorioActivity.addTotalAcumuladoCusto(activity, carro.getCustoEmServicos());
				
				// Only records with a non-empty product list are grouped into the product history
				// and counted in counter C, which is printed as the number of sales.
				if(carro.getProdutosSelecionados() != null && ! carro.getProdutosSelecionados().isEmpty()) {
					RelatorioActivity.agruparContagens(activity, carro.getProdutosSelecionados(), RelatorioActivity.getHistoricoEntradas(activity));
					RelatorioActivity.incrementarContadorLinhasC(activity);
				}
				
				// Each ServiceCount rises at most once per record, and only when its name appears
				// in the services text and ehOcorrenciaInteira accepts that hit. These counts last
				// across days and are zeroed only at the end of the closing block.
				for (ServiceCount contarOcorrenciaServicoFunc: RelatorioActivity.getNomesFuncionarios(activity)) {
					if (carro.getServicos().contains(contarOcorrenciaServicoFunc.getNome())) {
						if (RelatorioActivity.ehOcorrenciaInteira(activity, contarOcorrenciaServicoFunc.getNome(),
								carro.getServicos())) {
							
							contarOcorrenciaServicoFunc.setQuantidade(contarOcorrenciaServicoFunc.getQuantidade() + 1);
						}
					}
				}

				// Commissions are grouped by employee only when the setting to show service
				// employees is on.
				if (AppSettings.showServiceEmployee) {

					if (carro.getFuncionarioServico() != null) {
						if (carro.getFuncionarioServico() != null && !carro.getFuncionarioServico().equals("")) {
							// Looks up the employee by name and id; -1 means no entry yet, so a
							// new one is created with one service.
							int posicaoFunc = RelatorioActivity.indexOfComissao(activity, carro.getFuncionarioServico(), carro.getIdFuncionarioServico());
							if (posicaoFunc == -1) {
								EmployeeCommission comissao = new EmployeeCommission(carro.getFuncionarioServico());
								comissao.setQuantidadeServicos(1);
								comissao.inicializarComissao();
								comissao.calcularComissao();

								// Uses services value minus discount when positive, or else the
								// full value. Services 100 with discount 20 adds 80; with discount
								// 120 the net is -20, so 100 is used.
								if ((carro.getValorEmServicos() - carro.getDesconto()) > 0) {
									comissao.setValorServicos(carro.getValorEmServicos() - carro.getDesconto());
								} else {
									comissao.setValorServicos(carro.getValorEmServicos());
								}

								RelatorioActivity.getComissoes(activity).add(comissao);
							} else {
								// se funcionario já existe
								RelatorioActivity.getComissoes(activity).get(posicaoFunc).setQuantidadeServicos(
										RelatorioActivity.getComissoes(activity).get(posicaoFunc).getQuantidadeServicos() + 1);

								// An existing employee gets one more service, and the value is
								// added to what it already had, using the same positive-net rule
								// as a new entry.
								if ((carro.getValorEmServicos() - carro.getDesconto()) > 0) {
									RelatorioActivity.getComissoes(activity).get(posicaoFunc).setValorServicos(
											carro.getValorEmServicos() - carro.getDesconto()
													+ RelatorioActivity.getComissoes(activity).get(posicaoFunc).getValorServicos());
								} else {
									RelatorioActivity.getComissoes(activity).get(posicaoFunc)
											.setValorServicos(carro.getValorEmServicos()
													+ RelatorioActivity.getComissoes(activity).get(posicaoFunc).getValorServicos());
								}
							}
						}
					}
				}

				RelatorioActivity.preencherLinhaDetalhada(activity, carro);
				RelatorioActivity.acumularTotalPorForma(activity, carro);
			}
		}
		
		// Runs only when at least one record was counted, so a day without sales changes neither
		// sum.
		if(temVendasNoDia){
			// The day's sum goes into the total divided by counter A for the average ticket, and
			// into the partial sum used for the totals and the profit.
			RelatorioActivity.addSomaDescontos(activity, somaVenda);
			String dataPesquisa = date;
			String dataParaImprimir = DateUtils.formatarData(dataPesquisa);
			// Dashes are turned into slashes before parsing for the weekday form, while
			// formatarData gets the raw string.
			String dataComDiaSemana = DateUtils.formatarDataCurta(DateUtils.parseData(dataPesquisa.replaceAll("-", "/")));
			
			RelatorioActivity.addSomaParcial(activity, somaVenda);
			
			// One text line per day with sales: the formatted date, the weekday form without
			// accents, and the sum with two decimals in the activity's locale.
			activity.relatorioTexto.append("\n ").append(dataParaImprimir).append(" - ").append(ReceiptPrinter.removeAccents(dataComDiaSemana)).append(
					": R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", somaVenda));


			// When exporting, the row is advanced before writing, so each day lands on a fresh
			// row: raw date, weekday form and sum in columns 0 to 2.
			if(RelatorioActivity.getSwitchPlanilhaPeriodo(activity).isChecked()) {
				RelatorioActivity.getPlanilha(activity).loadSheet(0);
				RelatorioActivity.nextLinhaAtual(activity);
				RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), dataPesquisa);
				RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), dataComDiaSemana);
				RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", somaVenda));
			}
		}

		// The closing block below runs once, on the last day, and reports everything the earlier
		// calls added.
		if(date.equals(today)) {
			// Calcula comissoes
			if(AppSettings.showServiceEmployee) {
				// Commissions are computed over the whole list once it is complete, and their
				// total is stored as the net sum, which is later taken out of the partial sum and
				// printed as total commissions.
				RelatorioActivity.calcularComissoes(activity);
				RelatorioActivity.setSomaLiquida(activity,RelatorioActivity.totalComissoes(activity));
			}

			if(RelatorioActivity.getSwitchPlanilhaPeriodo(activity).isChecked()) {
				RelatorioActivity.getPlanilha(activity).loadSheet(0);


				ToStringHelper.skipRows(activity, 2, activity);

				// The services table starts with a title row and then a header row; the rows below
				// it are filled by the loop that follows.
				RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Serviços realizados");
				RelatorioActivity.nextLinhaAtual(activity);

				RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "SERVIÇO");
				RelatorioActivity.getPlanilha(activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(activity), "QUANTIDADE");
			}

			StringBuilderUtils.appendAll(activity.relatorioTexto, "\n","\n********  Servicos  *********", "\n-----------------------------");
			// Only services used at least once get a text entry and a sheet row.
			for(ServiceCount contarOcorrenciaServicoFunc: RelatorioActivity.getNomesFuncionarios(activity)) {
				// Contabilizar cada servico separado
				if(contarOcorrenciaServicoFunc.getQuantidade() > 0) {
					activity.relatorioTexto.append("\n>> ").append(ReceiptPrinter.removeAccents(contarOcorrenciaServicoFunc.getNome())).append("\nQuantidade: ").append(contarOcorrenciaServicoFunc.getQuantidade());
					
					if(RelatorioActivity.getSwitchPlanilhaPeriodo(activity).isChecked()) {
						RelatorioActivity.getPlanilha(activity).loadSheet(0);
						RelatorioActivity.nextLinhaAtual(activity);
						RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), contarOcorrenciaServicoFunc.getNome());
						RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "" + contarOcorrenciaServicoFunc.getQuantidade());
					}
				}
			}

			// The service cost line appears only when that cost is above zero, both in the text
			// and in the sheet.
			if(RelatorioActivity.getTotalAcumuladoCusto(activity) > 0) {
				activity.relatorioTexto.append("\n\n>> Custo servicos: RS ").append(
						String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(activity)));

				if(RelatorioActivity.getSwitchPlanilhaPeriodo(activity).isChecked()) {
					RelatorioActivity.getPlanilha(activity).loadSheet(0);
					RelatorioActivity.nextLinhaAtual(activity);
					RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Custo serviços R$");
					RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(activity)));
				}
			}
			if(AppSettings.showServiceEmployee) {
				StringBuilderUtils.appendAll(activity.relatorioTexto, "\n","\n*******  Funcionarios  ********", "\n-----------------------------");

				if (RelatorioActivity.getSwitchPlanilhaPeriodo(activity).isChecked()) {

					// The employee table uses its own row counter, restarted at 0, instead of the
					// main row counter. It puts the title on row 0 and the column headers two rows
					// below, and each employee goes on the next row.
					RelatorioActivity.setContadorAuxiliar(activity, 0);
					// The table counter is advanced before insertRow, and the final autosize loop
					// runs from 0 through this counter inclusive, so the new index is included.
					RelatorioActivity.nextContadorTabelas(activity);
					RelatorioActivity.getPlanilha(activity).insertRow("Funcionários", RelatorioActivity.getContadorTabelas(activity));
					RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getContadorAuxiliar(activity), "Funcionários");
					RelatorioActivity.setContadorAuxiliar(activity, RelatorioActivity.getContadorAuxiliar(activity) + 2);
					RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getContadorAuxiliar(activity), "FUNCIONÁRIO");
					RelatorioActivity.getPlanilha(activity).writeStyledCell(1, RelatorioActivity.getContadorAuxiliar(activity), "QUANTIDADE SERVIÇOS");
					RelatorioActivity.getPlanilha(activity).writeStyledCell(2, RelatorioActivity.getContadorAuxiliar(activity), "COMISSÃO");
				}

				for (EmployeeCommission comi : RelatorioActivity.getComissoes(activity)) {
					// A null entry in the commission list throws NullPointerException here and
					// stops the closing block.
					Objects.requireNonNull(comi);
					activity.relatorioTexto.append("\n\n >> ").append(ReceiptPrinter.removeAccents(comi.getFuncionario())).append("\n > Qtd servico(s): ").append(comi.getQuantidadeServicos()).append(
							"\n > Comissao: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", comi.getComissao()));

					if (RelatorioActivity.getSwitchPlanilhaPeriodo(activity).isChecked()) {
						RelatorioActivity.incrementarContadorAuxiliar(activity);
						RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getContadorAuxiliar(activity), comi.getFuncionario());
						RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getContadorAuxiliar(activity), "" + comi.getQuantidadeServicos());
						// The sheet gets the commission through string concatenation with no fixed
						// decimals, so 12.5 is written as "12.5", while the text shows two
						// decimals in the locale.
						RelatorioActivity.getPlanilha(activity).writeCell(2, RelatorioActivity.getContadorAuxiliar(activity), "" + comi.getComissao());
					}
				}
			}

			// The sales section, with product counts and product cost, appears only when the
			// product history has entries.
			if(RelatorioActivity.getHistoricoEntradas(activity).size() > 0) {
				StringBuilderUtils.appendAll(activity.relatorioTexto, "\n","\n*********  Vendas  **********", "\n-----------------------------");

				if(RelatorioActivity.getSwitchPlanilhaPeriodo(activity).isChecked()) {
					RelatorioActivity.getPlanilha(activity).loadSheet(0);

					ToStringHelper.skipRows(activity, 2, activity);

					RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Vendas");
					RelatorioActivity.nextLinhaAtual(activity);
				}

				activity.relatorioTexto.append("\n> Relacao Produto x Quantidade <");
				if(RelatorioActivity.getSwitchPlanilhaPeriodo(activity).isChecked()) {
					RelatorioActivity.getPlanilha(activity).loadSheet(0);
					RelatorioActivity.nextLinhaAtual(activity);
					RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Relação: Produto x Quantidade");
					RelatorioActivity.nextLinhaAtual(activity);
					RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Produto");
					RelatorioActivity.getPlanilha(activity).writeStyledCell(1, RelatorioActivity.getLinhaAtual(activity), "Quantidade");
				}

				// Each product gets a text entry with its name and count and, when exporting, a
				// sheet row with the same data.
				for(ProductCount contarOcorrenciaProdutos: RelatorioActivity.getHistoricoEntradas(activity)) {
					activity.relatorioTexto.append("\n>> ").append(contarOcorrenciaProdutos.getNome()).append("\nQuantidade: ").append(contarOcorrenciaProdutos.getQuantidade());

					if(RelatorioActivity.getSwitchPlanilhaPeriodo(activity).isChecked()) {
						RelatorioActivity.getPlanilha(activity).loadSheet(0);
						RelatorioActivity.nextLinhaAtual(activity);
						RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), contarOcorrenciaProdutos.getNome());
						RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "" + contarOcorrenciaProdutos.getQuantidade());
						RelatorioActivity.nextLinhaAtual(activity);
					}
				}
				activity.relatorioTexto.append("\n\n>> Custo produtos: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", (RelatorioActivity.getTotalCustoProdutos(activity))));
				if(RelatorioActivity.getSwitchPlanilhaPeriodo(activity).isChecked()) {
					RelatorioActivity.getPlanilha(activity).loadSheet(0);
					RelatorioActivity.nextLinhaAtual(activity);
					RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Custo produtos");
					// The product cost goes in column 1 of the row labelled "Custo produtos",
					// formatted with two decimals after an "R$ " prefix.
					EscritorCelulaFormatada.escreverFormatado(RelatorioActivity.getLocale(activity), "%.2f", new Object[] { RelatorioActivity.getTotalCustoProdutos(activity) }, new StringBuilder().append("R$ "), RelatorioActivity.getPlanilha(activity), 1, RelatorioActivity.getLinhaAtual(activity));
					RelatorioActivity.nextLinhaAtual(activity);
				}
			}

			RelatorioActivity.escreverPlanilhaConvenio(activity);

			// Leaves the profit in the partial sum. With partial 1000, commissions 100, product
			// cost 200 and service cost 50, it becomes 650; the Total printed later adds the costs
			// back and gives 900, and Lucro shows 650.
			RelatorioActivity.setSomaParcial(activity,RelatorioActivity.getSomaParcial(activity) - RelatorioActivity.getSomaLiquida(activity) - RelatorioActivity.getTotalCustoProdutos(activity) - RelatorioActivity.getTotalAcumuladoCusto(activity));

			activity.relatorioTexto.append("\n-----------------------------");
			StringBuilder relatorioTexto = activity.relatorioTexto;
			StringBuilderUtils.appendAll(relatorioTexto, "\n\n=======================", "\nTotal por forma de pagamento", "\nEm especie:        R$ ");
			// The labels are chained: each formatAppend call receives the value for the label just
			// written and the text of the next label. That is why the PIX value is appended on its
			// own afterwards.
			FormatAppender.formatAppend(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{RelatorioActivity.getTotalDinheiro(activity)}, relatorioTexto, "\nDebito:            R$ ");
			FormatAppender.formatAppend(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{RelatorioActivity.getTotalDebito(activity)}, relatorioTexto, "\nCartao de credito: R$ ");
			FormatAppender.formatAppend(RelatorioActivity.getLocale(activity), "%.2f", new Object[]{RelatorioActivity.getTotalCartao(activity)}, relatorioTexto, "\nPIX:               R$ ");
			// PIX is always printed, in the text and in the sheet.
			relatorioTexto.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalPix(activity)));

			// Extra payment methods are listed only when that setting is on, and each only when
			// its total is above zero. The four methods above are always listed, even at zero.
			if(AppSettings.formasPagamentoExtrasAtivo) {
				if(RelatorioActivity.getTotalEspecieCredito(activity) > 0) {
					relatorioTexto.append("\nEm espec. + Cred.: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalEspecieCredito(activity)));
				}

				if(RelatorioActivity.getTotalTransferencia(activity) > 0) {
					relatorioTexto.append("\nTransferencia:     R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTransferencia(activity)));
				}

				if(RelatorioActivity.getTotalBoleto(activity) > 0) {
					relatorioTexto.append("\nBoleto:            R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalBoleto(activity)));
				}

				if(RelatorioActivity.getTotalCheque(activity) > 0) {
					relatorioTexto.append("\nCheque:            R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCheque(activity)));
				}

				if(RelatorioActivity.getTotalPicPay(activity) > 0) {
					relatorioTexto.append("\nPicPay:            R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalPicPay(activity)));
				}

				if(RelatorioActivity.getTotalMercadoPago(activity) > 0) {
					relatorioTexto.append("\nMercado Pago:      R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalMercadoPago(activity)));
				}

				if(RelatorioActivity.getTotalTicketLog(activity) > 0) {
					relatorioTexto.append("\nTicket Log:        R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTicketLog(activity)));
				}

				if(RelatorioActivity.getTotalOutras(activity) > 0) {
					relatorioTexto.append("\nOutras opcoes pgmt:R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalOutras(activity)));

				}
			}

			// Total commissions is printed only when commissions are shown and their sum is above
			// zero.
			if(AppSettings.showServiceEmployee && RelatorioActivity.getSomaLiquida(activity) > 0) {
				relatorioTexto.append("\n=======================").append("\nTotal em comissoes: R$ ").append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getSomaLiquida(activity)));
			}

			if(RelatorioActivity.getContadorLinhasC(activity) > 0) {
				activity.relatorioTexto.append("\n=======================").append("\nQtd vendas: ").append(RelatorioActivity.getContadorLinhasC(activity));
			}

			relatorioTexto.append("\n=======================");
			relatorioTexto.append("\nTicket medio: R$ ");
			// The average ticket is the day sums added up divided by counter A, with 0.0 when no
			// record was counted: 900 over 3 records gives 300.00.
			FormatAppender.formatAppend(RelatorioActivity.getLocale(activity), "%.2f", new Object[] { RelatorioActivity.getContadorLinhasA(activity) > 0 ? RelatorioActivity.getSomaDescontos(activity) / RelatorioActivity.getContadorLinhasA(activity) : 0.0}, relatorioTexto, "\nTotal acessos: ");
			relatorioTexto.append(RelatorioActivity.getContadorLinhasA(activity));
			relatorioTexto.append("\n=======================");
			relatorioTexto.append("\nTotal: R$ ");
			// Total is the profit plus both costs, which gives the partial sum minus commissions,
			// as in the worked example above.
			FormatAppender.formatAppend(RelatorioActivity.getLocale(activity), "%.2f", new Object[] { RelatorioActivity.getSomaParcial(activity) + RelatorioActivity.getTotalCustoProdutos(activity) + RelatorioActivity.getTotalAcumuladoCusto(activity)}, relatorioTexto, "\nCusto serviços: R$ ");
			relatorioTexto.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(activity)));

			// Product cost and Lucro are shown only when product cost is above zero; otherwise the
			// profit line is left out of the text.
			if(RelatorioActivity.getTotalCustoProdutos(activity) > 0) {
				relatorioTexto.append("\nCusto produtos: R$ ");
				FormatAppender.formatAppend(RelatorioActivity.getLocale(activity), "%.2f", new Object[] { RelatorioActivity.getTotalCustoProdutos(activity) }, relatorioTexto, "\nLucro: R$ ");
				relatorioTexto.append(String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getSomaParcial(activity)));
			}
			relatorioTexto.append("\n=======================");

			// The sheet summary repeats the text summary. Two row advances leave one empty row
			// before the title.
			if(RelatorioActivity.getSwitchPlanilhaPeriodo(activity).isChecked()) {
				RelatorioActivity.getPlanilha(activity).loadSheet(0);
				RelatorioActivity.nextLinhaAtual(activity);

				RelatorioActivity.nextLinhaAtual(activity);
				RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Total por forma de pagamento");
				RelatorioActivity.nextLinhaAtual(activity);
				RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Em espécie");
				RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalDinheiro(activity)));
				RelatorioActivity.nextLinhaAtual(activity);
				RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Débito");
				RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalDebito(activity)));
				RelatorioActivity.nextLinhaAtual(activity);
				RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Cartão de crédito");
				RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCartao(activity)));
				RelatorioActivity.nextLinhaAtual(activity);
				RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "PIX");
				RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalPix(activity)));
				RelatorioActivity.nextLinhaAtual(activity);

				// After PIX the row counter already points at the next free row, so each extra
				// method is written first and then advanced, unlike the rows above.
				if(AppSettings.formasPagamentoExtrasAtivo) {
					if(RelatorioActivity.getTotalEspecieCredito(activity) > 0) {
						RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Em espécie + Crédito");
						RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalEspecieCredito(activity)));
						RelatorioActivity.nextLinhaAtual(activity);
					}

					if(RelatorioActivity.getTotalTransferencia(activity) > 0) {
						RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Transferência");
						RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTransferencia(activity)));
						RelatorioActivity.nextLinhaAtual(activity);
					}

					if(RelatorioActivity.getTotalBoleto(activity) > 0) {
						RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Boleto");
						RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalBoleto(activity)));
						RelatorioActivity.nextLinhaAtual(activity);
					}

					if(RelatorioActivity.getTotalCheque(activity) > 0) {
						RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Cheque");
						RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCheque(activity)));
						RelatorioActivity.nextLinhaAtual(activity);
					}

					if(RelatorioActivity.getTotalPicPay(activity) > 0) {
						RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "PicPay");
						RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalPicPay(activity)));
						RelatorioActivity.nextLinhaAtual(activity);
					}

					if(RelatorioActivity.getTotalMercadoPago(activity) > 0) {
						RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Mercado Pago");
						RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalMercadoPago(activity)));
						RelatorioActivity.nextLinhaAtual(activity);
					}

					if(RelatorioActivity.getTotalTicketLog(activity) > 0) {
						RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Ticket Log");
						RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalTicketLog(activity)));
						RelatorioActivity.nextLinhaAtual(activity);
					}

					if(RelatorioActivity.getTotalOutras(activity) > 0) {
						RelatorioActivity.getPlanilha(activity).writeCell(0, RelatorioActivity.getLinhaAtual(activity), "Outras opções pgmto");
						RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalOutras(activity)));
						RelatorioActivity.nextLinhaAtual(activity);
					}
				}

				// The extra advance leaves an empty row between the payment block and the counters
				// that follow.
				RelatorioActivity.nextLinhaAtual(activity);
				if(AppSettings.showServiceEmployee && RelatorioActivity.getSomaLiquida(activity) > 0) {
					RelatorioActivity.nextLinhaAtual(activity);
					RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Total em comissões");
					RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getSomaLiquida(activity)));
				}

				if(RelatorioActivity.getContadorLinhasC(activity) > 0) {
					RelatorioActivity.nextLinhaAtual(activity);
					RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Qtd vendas");
					RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "" + RelatorioActivity.getContadorLinhasC(activity));
				}

				RelatorioActivity.nextLinhaAtual(activity);
				RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Ticket médio");
				RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getContadorLinhasA(activity) > 0 ? RelatorioActivity.getSomaDescontos(activity) / RelatorioActivity.getContadorLinhasA(activity) : 0.0));
				RelatorioActivity.nextLinhaAtual(activity);
				RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Total acessos");
				RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), "" + RelatorioActivity.getContadorLinhasA(activity));

				ToStringHelper.skipRows(activity, 2, activity);
				// Total, service cost and, when product cost is above zero, product cost and
				// profit are written with the same sums as in the text.
				RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Total R$");
				RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getSomaParcial(activity) + RelatorioActivity.getTotalCustoProdutos(activity) + RelatorioActivity.getTotalAcumuladoCusto(activity)));
				RelatorioActivity.nextLinhaAtual(activity);
				RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Custo serviços R$");
				RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalAcumuladoCusto(activity)));

				if(RelatorioActivity.getTotalCustoProdutos(activity) > 0) {
					RelatorioActivity.nextLinhaAtual(activity);
					RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Custo produtos R$");
					RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getTotalCustoProdutos(activity)));
					RelatorioActivity.nextLinhaAtual(activity);
					RelatorioActivity.getPlanilha(activity).writeStyledCell(0, RelatorioActivity.getLinhaAtual(activity), "Lucro R$");
					RelatorioActivity.getPlanilha(activity).writeCell(1, RelatorioActivity.getLinhaAtual(activity), String.format(RelatorioActivity.getLocale(activity), "%.2f", RelatorioActivity.getSomaParcial(activity)));
				}

				// Loads each sheet from 0 through the table counter and sizes its columns to the
				// rows it holds.
				for(int countPlanilhas = 0; countPlanilhas <= RelatorioActivity.getContadorTabelas(activity); countPlanilhas++) {
					RelatorioActivity.getPlanilha(activity).loadSheet(countPlanilhas);
					RelatorioActivity.getPlanilha(activity).autoSizeColumns(RelatorioActivity.getPlanilha(activity).getSheet().getRows());
				}
				// Once the sheet is finished and shared, both switches are cleared, so the next
				// report does not export again unless they are turned back on.
				RelatorioActivity.getPlanilha(activity).finishAndNotify();
				RelatorioActivity.getPlanilha(activity).shareFile();
				RelatorioActivity.getCheckDetalhado(activity).setChecked(false);
				RelatorioActivity.getSwitchPlanilhaPeriodo(activity).setChecked(false);
			}
			// The dialog closes only on the last day, so it stays up while the earlier days' reads
			// are handled.
			RelatorioActivity.getProgressDialog(activity).dismiss();
			RelatorioActivity.mostrarRelatorioDialog(activity,relatorioTexto.toString());


			// The filters go back to the first spinner entry and the period selections are
			// cleared, ready for a new report.
			RelatorioActivity.getSpinnerConveniosSemanal(activity).setSelection(0);
			RelatorioActivity.getSpinnerFuncionariosSemanal(activity).setSelection(0);
			RelatorioActivity.limparConvenioPeriodo(activity);
			RelatorioActivity.limparFuncionarioPeriodo(activity);

			// Text export runs only when the print switch is on.
			if(RelatorioActivity.getSwitchImprimirSemanal(activity).isChecked()) {
				try {
					FileExport.exportarTexto(relatorioTexto.toString());
					// The switch is cleared only when export succeeds. On IOException the trace is
					// printed, the user is told and the switch stays checked.
					RelatorioActivity.getSwitchImprimirSemanal(activity).setChecked(false);
				} catch (
						IOException e) {
					e.printStackTrace();
					Toast.makeText(activity, "Não foi possível imprimir o relatório", Toast.LENGTH_LONG).show();
				}
			}

			// Service counts are zeroed so the next report starts from zero; the other totals on
			// the activity are not reset in this class.
			for (ServiceCount contarOcorrenciaServicoFunc : RelatorioActivity.getNomesFuncionarios(activity)) {
				contarOcorrenciaServicoFunc.setQuantidade(0);
			}
		}
	}

	/**
	 * A cancelled read adds nothing and never reaches the closing block: the progress dialog is
	 * closed and the user is told.
	 */
	@Override
	public final void onCancelled(DatabaseError error) {
		RelatorioActivity.getProgressDialog(activity).dismiss();
		Toast.makeText(activity, "Erro ao carregar os dados do relatório", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Only stores the three values; nothing is read until Firebase calls onDataChange or
	 * onCancelled.
	 */
	public SalesReport(RelatorioActivity activity,String date,String today) {
		this.activity = activity;
		this.date = date;
		this.today = today;
	}
}
