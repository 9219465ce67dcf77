/*
 * Holds one budget's data as a mutable bean: client contact, vehicle details, listed products and
 * services, and separate cost and charged amounts for products, services, distance and worked
 * hours. Nothing here computes a total or checks a value, so each setter stores its argument as
 * given and each getter returns it. toString prints every field for logging or debugging.
 */
package app.model;

import java.util.Date;

public final class Budget {
    /**
     * Cost and charged value are kept apart for products and for services, so a margin needs both
     * fields of a pair; neither is derived from the other here.
     */
    private double custoEmProdutos;
    private double custoEmServicos;
    private double valorEmProdutos;
    private double valorEmServicos;
    /**
     * The distance value is stored as set and is not computed from kmPercorridos in this class.
     */
    private double kmPercorridos;
    private double valorKmPercorridos;
    /**
     * Worked hours are a whole int while their value is a double, so an hour count of 2.5 cannot
     * be stored here, and valorHorasTrabalhadas is not derived from this field.
     */
    private int horasTrabalhadas;
    private double valorHorasTrabalhadas;
    /**
     * The only Date field; every other date-like value here, such as dataOrdenacao and validoAte,
     * is a plain string.
     */
    private Date dataOrcamento;
    private String celularCliente;
    private String cpfCliente;
    private String avarias;
    private String cor;
    private String modelo;
    private String nomeCliente;
    private String observacoes;
    /**
     * Mileage is held as text, unlike the double kmPercorridos, so no arithmetic is done on it
     * here.
     */
    private String quilometragem;
    /**
     * dataOrdenacao is a string separate from the Date dataOrcamento, and nothing here keeps the
     * two in step.
     */
    private String dataOrdenacao;
    private String defeito;
    private String email;
    private String endereco;
    private String pontoReferencia;
    private String anoFabricacaoModelo;
    private String id;
    private String placa;
    private String tamanho;
    private String validoAte;
    /**
     * Products and services are each one string rather than a list, so their inner layout is up to
     * whatever code writes them.
     */
    private String produtos;
    private String servicos;
    private String funcionarioOrcamento;

    /**
     * Leaves every string and the Date null and every number 0 until the setters run.
     */
    public Budget() {
    }

    /**
     * Builds a one-line dump of all thirty fields under the label Orcamento. String fields are
     * wrapped in single quotes, so a null prints as 'null'. dataOrcamento uses Date.toString, and
     * numbers use Java's default form, so a double of 50 prints as 50.0 and an hour count of 3
     * prints as 3.
     */
    @Override
    public String toString() {
        return "Orcamento{"
                + "id='" + id + '\''
                + ", placa='" + placa + '\''
                + ", tamanho='" + tamanho + '\''
                + ", nomeCliente='" + nomeCliente + '\''
                + ", celularCliente='" + celularCliente + '\''
                + ", cpfCliente='" + cpfCliente + '\''
                + ", dataOrcamento=" + dataOrcamento
                + ", servicos='" + servicos + '\''
                + ", produtos='" + produtos + '\''
                + ", valorEmServicos=" + valorEmServicos
                + ", custoEmServicos=" + custoEmServicos
                + ", valorEmProdutos=" + valorEmProdutos
                + ", custoEmProdutos=" + custoEmProdutos
                + ", funcionarioOrcamento='" + funcionarioOrcamento + '\''
                + ", dataOrdenacao='" + dataOrdenacao + '\''
                + ", modelo='" + modelo + '\''
                + ", cor='" + cor + '\''
                + ", avarias='" + avarias + '\''
                + ", observacoes='" + observacoes + '\''
                + ", validoAte='" + validoAte + '\''
                + ", quilometragem='" + quilometragem + '\''
                + ", defeito='" + defeito + '\''
                + ", email='" + email + '\''
                + ", endereco='" + endereco + '\''
                + ", pontoReferencia='" + pontoReferencia + '\''
                + ", anoFabricacaoModelo='" + anoFabricacaoModelo + '\''
                + ", kmPercorridos=" + kmPercorridos
                + ", valorKmPercorridos=" + valorKmPercorridos
                + ", horasTrabalhadas=" + horasTrabalhadas
                + ", valorHorasTrabalhadas=" + valorHorasTrabalhadas
                + '}';
    }

    //----------GETTERS BEGIN----------\\
    public String getAnoFabricacaoModelo() {
        return anoFabricacaoModelo;
    }

    public String getAvarias() {
        return avarias;
    }

    public String getCelularCliente() {
        return celularCliente;
    }

    public String getCor() {
        return cor;
    }

    public String getCpfCliente() {
        return cpfCliente;
    }

    public double getCustoEmProdutos() {
        return custoEmProdutos;
    }

    public double getCustoEmServicos() {
        return custoEmServicos;
    }

    public Date getDataOrcamento() {
        return dataOrcamento;
    }

    public String getDataOrdenacao() {
        return dataOrdenacao;
    }

    public String getDefeito() {
        return defeito;
    }

    public String getEmail() {
        return email;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getFuncionarioOrcamento() {
        return funcionarioOrcamento;
    }

    public int getHorasTrabalhadas() {
        return horasTrabalhadas;
    }

    /**
     * The id is a string here, unlike the long id in Expense, and it is null until setId is
     * called.
     */
    public String getId() {
        return id;
    }

    public double getKmPercorridos() {
        return kmPercorridos;
    }

    public String getModelo() {
        return modelo;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public String getPlaca() {
        return placa;
    }

    public String getPontoReferencia() {
        return pontoReferencia;
    }

    public String getProdutos() {
        return produtos;
    }

    public String getQuilometragem() {
        return quilometragem;
    }

    public String getServicos() {
        return servicos;
    }

    public String getTamanho() {
        return tamanho;
    }

    public String getValidoAte() {
        return validoAte;
    }

    public double getValorEmProdutos() {
        return valorEmProdutos;
    }

    public double getValorEmServicos() {
        return valorEmServicos;
    }

    public double getValorHorasTrabalhadas() {
        return valorHorasTrabalhadas;
    }

    public double getValorKmPercorridos() {
        return valorKmPercorridos;
    }
    //----------GETTERS END----------\\

    //----------SETTERS BEGIN----------\\
    public void setAnoFabricacaoModelo(String anoFabricacaoModelo) {
        this.anoFabricacaoModelo = anoFabricacaoModelo;
    }

    public void setAvarias(String avarias) {
        this.avarias = avarias;
    }

    public void setCelularCliente(String celularCliente) {
        this.celularCliente = celularCliente;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public void setCpfCliente(String cpfCliente) {
        this.cpfCliente = cpfCliente;
    }

    public void setCustoEmProdutos(double custoEmProdutos) {
        this.custoEmProdutos = custoEmProdutos;
    }

    public void setCustoEmServicos(double custoEmServicos) {
        this.custoEmServicos = custoEmServicos;
    }

    /**
     * Stores the caller's Date reference, so later changes the caller makes to that object show up
     * in this budget and in toString.
     */
    public void setDataOrcamento(Date dataOrcamento) {
        this.dataOrcamento = dataOrcamento;
    }

    public void setDataOrdenacao(String dataOrdenacao) {
        this.dataOrdenacao = dataOrdenacao;
    }

    public void setDefeito(String defeito) {
        this.defeito = defeito;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setFuncionarioOrcamento(String funcionarioOrcamento) {
        this.funcionarioOrcamento = funcionarioOrcamento;
    }

    /**
     * Accepts any int, negatives included; no range is enforced.
     */
    public void setHorasTrabalhadas(int horasTrabalhadas) {
        this.horasTrabalhadas = horasTrabalhadas;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Distance is a double, so fractions such as 12.5 are kept, while the hours setter takes only
     * whole numbers.
     */
    public void setKmPercorridos(double kmPercorridos) {
        this.kmPercorridos = kmPercorridos;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setPontoReferencia(String pontoReferencia) {
        this.pontoReferencia = pontoReferencia;
    }

    public void setProdutos(String produtos) {
        this.produtos = produtos;
    }

    public void setQuilometragem(String quilometragem) {
        this.quilometragem = quilometragem;
    }

    public void setServicos(String servicos) {
        this.servicos = servicos;
    }

    public void setTamanho(String tamanho) {
        this.tamanho = tamanho;
    }

    public void setValidoAte(String validoAte) {
        this.validoAte = validoAte;
    }

    /**
     * Stores any double, including negatives or NaN; nothing here compares it with the matching
     * cost field.
     */
    public void setValorEmProdutos(double valorEmProdutos) {
        this.valorEmProdutos = valorEmProdutos;
    }

    public void setValorEmServicos(double valorEmServicos) {
        this.valorEmServicos = valorEmServicos;
    }

    public void setValorHorasTrabalhadas(double valorHorasTrabalhadas) {
        this.valorHorasTrabalhadas = valorHorasTrabalhadas;
    }

    public void setValorKmPercorridos(double valorKmPercorridos) {
        this.valorKmPercorridos = valorKmPercorridos;
    }
    //----------SETTERS END----------\\
}
