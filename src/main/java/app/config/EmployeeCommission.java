package app.config;

/**
 * One employee's commission in a report. The rate and its type come from the user account
 * (comissao and tipoComissao); the report adds each counted vehicle to quantidade and its service
 * value (less a discount that leaves it positive) to valorBase, and valorComissao is the result:
 * rate × quantidade for "valor fixo", otherwise rate percent of valorBase.
 *
 * The report screens reach the same values under several names: quantidade is also
 * QuantidadeServicos / Count / ServiceCount, valorBase is also ValorServicos / Amount /
 * ServicesTotal / ComissaoAtual, the computed valorComissao is Comissao / Commission, the rate is
 * Valor / CommissionRate and the type is Tipo / CommissionType. The methods that "add" or
 * "accumulate" (addAmount, acumularComissao) are handed the new running total and store it.
 *
 * toString carries the name, because the report checks list.toString().contains(nome) before
 * looking an entry up.
 */
public final class EmployeeCommission {
    /**
     * The fixed type: the rate is paid once per counted vehicle.
     */
    public static final String VALOR_FIXO = "valor fixo";

    public String nome;
    public String login;
    public String tipoComissao;
    /**
     * The rate: an amount per vehicle for "valor fixo", else a percentage.
     */
    public double comissao;
    public int quantidade;
    public double valorBase;
    public double valorComissao;

    public EmployeeCommission() {
    }

    /**
     * An entry for an employee found only by the name on the service record; the report then
     * sets its type and rate itself.
     */
    public EmployeeCommission(String nome) {
        this.nome = nome;
    }

    @Override
    public String toString() {
        return "Comissao{"
                + "nome='" + nome + '\''
                + ", login='" + login + '\''
                + ", tipoComissao='" + tipoComissao + '\''
                + ", comissao=" + comissao
                + ", quantidade=" + quantidade
                + ", valorBase=" + valorBase
                + ", valorComissao=" + valorComissao
                + '}';
    }

    //----------TYPE AND RATE BEGIN----------\\

    /**
     * Sets the fixed type ("valor fixo").
     */
    public void inicializarComissao() {
        tipoComissao = VALOR_FIXO;
    }

    public void calculateCommission() {
        inicializarComissao();
    }

    /**
     * Sets the rate to 0, so the entry earns no commission.
     */
    public void calcularComissao() {
        comissao = 0.0;
    }

    public void inicializarTotais() {
        calcularComissao();
    }

    public void markActive() {
        calcularComissao();
    }

    public String getTipo() {
        return tipoComissao;
    }

    public String getCommissionType() {
        return tipoComissao;
    }

    public double getValor() {
        return comissao;
    }

    public double getCommissionRate() {
        return comissao;
    }
    //----------TYPE AND RATE END----------\\

    //----------NAME BEGIN----------\\
    public String getNome() {
        return nome;
    }

    public String getName() {
        return nome;
    }

    public String getFuncionario() {
        return nome;
    }
    /**
     * The employee's id on service records, which is the account login.
     */
    public String getId() {
        return login;
    }
    //----------NAME END----------\\

    //----------QUANTITY BEGIN----------\\
    public int getQuantidade() {
        return quantidade;
    }

    public int getQuantidadeServicos() {
        return quantidade;
    }

    public int getCount() {
        return quantidade;
    }

    public int getServiceCount() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public void setQuantidadeServicos(int quantidade) {
        this.quantidade = quantidade;
    }

    public void setCount(int quantidade) {
        this.quantidade = quantidade;
    }

    public void setServiceCount(int quantidade) {
        this.quantidade = quantidade;
    }
    //----------QUANTITY END----------\\

    //----------BASE BEGIN----------\\
    public double getValorServicos() {
        return valorBase;
    }

    public double getAmount() {
        return valorBase;
    }

    public double getServicesTotal() {
        return valorBase;
    }

    public double getComissaoAtual() {
        return valorBase;
    }

    public void setValorServicos(double valorBase) {
        this.valorBase = valorBase;
    }

    public void setServicesTotal(double valorBase) {
        this.valorBase = valorBase;
    }

    /**
     * Stores the running total the caller passes (the current base plus this vehicle's share).
     */
    public void addAmount(double total) {
        this.valorBase = total;
    }

    public void acumularComissao(double total) {
        this.valorBase = total;
    }
    //----------BASE END----------\\

    //----------RESULT BEGIN----------\\
    public double getComissao() {
        return valorComissao;
    }

    public double getCommission() {
        return valorComissao;
    }

    public void setComissao(double valorComissao) {
        this.valorComissao = valorComissao;
    }

    public void setCommission(double valorComissao) {
        this.valorComissao = valorComissao;
    }
    //----------RESULT END----------\\
}
