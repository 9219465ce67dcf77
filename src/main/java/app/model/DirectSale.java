/*
 * Holds one direct product sale as a plain bean: customer, seller, product text, payment method,
 * date and time, an ordering number and four amounts. No method computes or checks anything, so
 * the amounts agree with each other only if whoever fills them makes them agree.
 */
package app.model;

/**
 * A direct sale of products (node "vendas/<data>/<ordenacaoDataNumero>"), with its payment.
 */
public final class DirectSale {
    private String nomeCliente;
    private String vendedor;
    /**
     * All products sit in one String, so this class offers no per-item count or price.
     */
    private String produtos;
    private String formaPagamento;
    /**
     * Date and time are free text; nothing here parses them or fixes their format.
     */
    private String dataVenda;
    private String horaVenda;
    private long ordenacaoDataNumero;
    /**
     * Amounts are doubles, so sums of cents are inexact: 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double valorTotal;
    private double valorDesconto;
    /**
     * Stored apart from valorTotal and valorDesconto; e.g. a total of 100.0, a discount of 10.0
     * and a received amount of 95.0 are all kept as given.
     */
    private double valorRecebido;
    private double custoTotal;

    public DirectSale() {
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getProdutos() {
        return produtos;
    }

    public void setProdutos(String produtos) {
        this.produtos = produtos;
    }

    public String getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(String formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public String getDataVenda() {
        return dataVenda;
    }

    public void setDataVenda(String dataVenda) {
        this.dataVenda = dataVenda;
    }

    public String getHoraVenda() {
        return horaVenda;
    }

    public void setHoraVenda(String horaVenda) {
        this.horaVenda = horaVenda;
    }

    public long getOrdenacaoDataNumero() {
        return ordenacaoDataNumero;
    }

    public void setOrdenacaoDataNumero(long ordenacaoDataNumero) {
        this.ordenacaoDataNumero = ordenacaoDataNumero;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public double getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public double getValorRecebido() {
        return valorRecebido;
    }

    public void setValorRecebido(double valorRecebido) {
        this.valorRecebido = valorRecebido;
    }

    public double getCustoTotal() {
        return custoTotal;
    }

    public void setCustoTotal(double custoTotal) {
        this.custoTotal = custoTotal;
    }
}
