/*
 * Keeps one record as a mutable holder of mostly text fields, plus some int, double and boolean
 * values and one java.util.Date, with no behavior beyond storage and a debug string. An instance
 * starts either empty or with placa, and optionally tamanho, set by a constructor. Every other
 * field is filled afterward through its setter and read back through the matching getter. Getters
 * and setters pass values through unchanged, so any parsing, validation or computation of dates,
 * totals and counts happens in callers. There is no equals or hashCode override, so two records
 * with identical fields are still distinct objects in sets and maps.
 */
package app.model;

import java.util.Date;

/**
 * Declared final, so no subclass can override the accessors; any check on values must live in the
 * code that calls them.
 */
public final class CarRecord {

    /**
     * No constructor sets id; it stays null until setId is called, and toString then prints
     * id='null'.
     */
    private String id;
    private String placa;
    private String tamanho;
    private String nomeCliente;
    private String celularCliente;
    private String formaPagamento;
    private String inicioServico;
    private String fimServico;
    /**
     * These three counters are plain ints that default to 0. Nothing here ties numeroAcessos to
     * totalAcessos or keeps either one non-negative, so any such rule belongs to the caller.
     */
    private int numeroAcessos;
    private int totalAcessos;
    private int noEstacionamento;
    /**
     * horaEntrada is the only field typed as Date. Related fields such as dataSaida, diaEntrada
     * and dataPrevisaoEntrega are Strings, so nothing here converts or compares between them.
     */
    private Date horaEntrada;
    private String dataSaida;
    private String diaEntrada;
    private String servicos;
    /**
     * These amounts are doubles that default to 0.0, and the class computes no totals from them.
     * For example, setting valorEmServicos to 100.0 and valorEmProdutos to 50.0 leaves
     * valorRecebido at whatever was last set, or 0.0 if it was never set.
     */
    private double valorEmServicos;
    private double custoEmServicos;
    private double valorRecebido;
    private String funcionarioEntrada;
    private String funcionarioSaida;
    private String funcionarioServico;
    /**
     * idFuncionarioServico and funcionarioServico are separate Strings; setting one never updates
     * the other.
     */
    private String idFuncionarioServico;
    private String avarias;
    private String observacoes;
    private String convenio;
    private String dataOrdenacao;
    private String cpfCnpj;
    private String modelo;
    private String cor;
    private String dataPrevisaoEntrega;
    private String horaPrevisaoEntrega;
    private String previsaoEntrega;
    private String produtosSelecionados;
    /**
     * quilometragem is text while kmPercorridos below is a double; neither is converted into or
     * derived from the other here.
     */
    private String quilometragem;
    private String defeito;
    private String laudoTecnico;
    private String garantia;
    private String prisma;
    /**
     * fotosAvarias is a single String, while fotoEntrada below is only a boolean; the two are not
     * linked by any code here.
     */
    private String fotosAvarias;
    private String email;
    private String endereco;
    private String pontoReferencia;
    private String anoFabricacaoModelo;
    private String status;
    private double valorEmProdutos;
    private double custoEmProdutos;
    /**
     * Both flags default to false, so a record built by any constructor reads as not agendado and
     * without fotoEntrada until a setter changes it.
     */
    private boolean agendado;
    private boolean fotoEntrada;
    private double kmPercorridos;
    private double valorKmPercorridos;
    /**
     * horasTrabalhadas is an int, so fractional hours cannot be stored, while
     * valorHorasTrabalhadas is a double; neither is computed from the other.
     */
    private int horasTrabalhadas;
    private double valorHorasTrabalhadas;

    /**
     * Leaves every field at its Java default: object fields null, ints 0, doubles 0.0 and booleans
     * false.
     */
    public CarRecord() {
    }

    /**
     * Lists every field in declaration order. Text fields are wrapped in single quotes, while
     * numbers, booleans and horaEntrada are not, and null text prints as the word null inside
     * quotes. For example, new CarRecord("ABC") yields output starting Carro{id='null',
     * placa='ABC', tamanho='null', ...} and the numbers show as 0 or 0.0.
     */
    @Override
    public String toString() {
        // The label is Carro rather than the class name, so searching logs for CarRecord will not
        // find this output.
        return "Carro{" +
                "id='" + id + '\'' +
                ", placa='" + placa + '\'' +
                ", tamanho='" + tamanho + '\'' +
                ", nomeCliente='" + nomeCliente + '\'' +
                ", celularCliente='" + celularCliente + '\'' +
                ", formaPagamento='" + formaPagamento + '\'' +
                ", inicioServico='" + inicioServico + '\'' +
                ", fimServico='" + fimServico + '\'' +
                ", numeroAcessos=" + numeroAcessos +
                ", totalAcessos=" + totalAcessos +
                ", noEstacionamento=" + noEstacionamento +
                ", horaEntrada=" + horaEntrada +
                ", dataSaida='" + dataSaida + '\'' +
                ", diaEntrada='" + diaEntrada + '\'' +
                ", servicos='" + servicos + '\'' +
                ", valorEmServicos=" + valorEmServicos +
                ", custoEmServicos=" + custoEmServicos +
                ", valorRecebido=" + valorRecebido +
                ", funcionarioEntrada='" + funcionarioEntrada + '\'' +
                ", funcionarioSaida='" + funcionarioSaida + '\'' +
                ", funcionarioServico='" + funcionarioServico + '\'' +
                ", idFuncionarioServico='" + idFuncionarioServico + '\'' +
                ", avarias='" + avarias + '\'' +
                ", observacoes='" + observacoes + '\'' +
                ", convenio='" + convenio + '\'' +
                ", dataOrdenacao='" + dataOrdenacao + '\'' +
                ", cpfCnpj='" + cpfCnpj + '\'' +
                ", modelo='" + modelo + '\'' +
                ", cor='" + cor + '\'' +
                ", dataPrevisaoEntrega='" + dataPrevisaoEntrega + '\'' +
                ", horaPrevisaoEntrega='" + horaPrevisaoEntrega + '\'' +
                ", previsaoEntrega='" + previsaoEntrega + '\'' +
                ", produtosSelecionados='" + produtosSelecionados + '\'' +
                ", quilometragem='" + quilometragem + '\'' +
                ", defeito='" + defeito + '\'' +
                ", laudoTecnico='" + laudoTecnico + '\'' +
                ", garantia='" + garantia + '\'' +
                ", prisma='" + prisma + '\'' +
                ", fotosAvarias='" + fotosAvarias + '\'' +
                ", email='" + email + '\'' +
                ", endereco='" + endereco + '\'' +
                ", pontoReferencia='" + pontoReferencia + '\'' +
                ", anoFabricacaoModelo='" + anoFabricacaoModelo + '\'' +
                ", status='" + status + '\'' +
                ", valorEmProdutos=" + valorEmProdutos +
                ", custoEmProdutos=" + custoEmProdutos +
                ", agendado=" + agendado +
                ", fotoEntrada=" + fotoEntrada +
                ", kmPercorridos=" + kmPercorridos +
                ", valorKmPercorridos=" + valorKmPercorridos +
                ", horasTrabalhadas=" + horasTrabalhadas +
                ", valorHorasTrabalhadas=" + valorHorasTrabalhadas +
                '}';
    }

    /**
     * Sets only placa; all other fields keep their defaults, and a null argument is stored as is.
     */
    public CarRecord(String placa) {
        this.placa = placa;
    }

    /**
     * Sets placa and tamanho and nothing else. Both parameters are Strings, so passing them in
     * swapped order compiles and is not caught.
     */
    public CarRecord( String placa, String tamanho) {
        this.placa = placa;
        this.tamanho = tamanho;
    }

    public String getAnoFabricacaoModelo() {
        return anoFabricacaoModelo;
    }

    public String getAvarias() {
        return avarias;
    }

    public String getCelularCliente() {
        return celularCliente;
    }

    public String getConvenio() {
        return convenio;
    }

    public String getCor() {
        return cor;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public double getCustoEmProdutos() {
        return custoEmProdutos;
    }

    public double getCustoEmServicos() {
        return custoEmServicos;
    }

    public String getDataOrdenacao() {
        return dataOrdenacao;
    }

    public String getDataPrevisaoEntrega() {
        return dataPrevisaoEntrega;
    }

    public String getDataSaida() {
        return dataSaida;
    }

    public String getDefeito() {
        return defeito;
    }

    public String getDiaEntrada() {
        return diaEntrada;
    }

    public String getEmail() {
        return email;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getFimServico() {
        return fimServico;
    }

    public String getFormaPagamento() {
        return formaPagamento;
    }

    public String getFotosAvarias() {
        return fotosAvarias;
    }

    public String getFuncionarioEntrada() {
        return funcionarioEntrada;
    }

    public String getFuncionarioSaida() {
        return funcionarioSaida;
    }

    public String getFuncionarioServico() {
        return funcionarioServico;
    }

    public String getGarantia() {
        return garantia;
    }

    /**
     * Returns the stored Date itself, so calling setTime on the result changes this record too.
     */
    public Date getHoraEntrada() {
        return horaEntrada;
    }

    public String getHoraPrevisaoEntrega() {
        return horaPrevisaoEntrega;
    }

    public int getHorasTrabalhadas() {
        return horasTrabalhadas;
    }

    public String getId() {
        return id;
    }

    public String getIdFuncionarioServico() {
        return idFuncionarioServico;
    }

    public String getInicioServico() {
        return inicioServico;
    }

    public double getKmPercorridos() {
        return kmPercorridos;
    }

    public String getLaudoTecnico() {
        return laudoTecnico;
    }

    public String getModelo() {
        return modelo;
    }

    public int getNoEstacionamento() {
        return noEstacionamento;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public int getNumeroAcessos() {
        return numeroAcessos;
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

    public String getPrevisaoEntrega() {
        return previsaoEntrega;
    }

    public String getPrisma() {
        return prisma;
    }

    public String getProdutosSelecionados() {
        return produtosSelecionados;
    }

    public String getQuilometragem() {
        return quilometragem;
    }

    public String getServicos() {
        return servicos;
    }

    public String getStatus() {
        return status;
    }

    public String getTamanho() {
        return tamanho;
    }

    public int getTotalAcessos() {
        return totalAcessos;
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

    public double getValorRecebido() {
        return valorRecebido;
    }

    public boolean isAgendado() {
        return agendado;
    }

    public boolean isFotoEntrada() {
        return fotoEntrada;
    }

    /**
     * Like every setter below, this assigns the argument directly with no checks, so null, empty
     * or negative values are stored and later returned unchanged.
     */
    public void setAgendado(boolean agendado) {
        this.agendado = agendado;
    }

    public void setAnoFabricacaoModelo(String anoFabricacaoModelo) {
        this.anoFabricacaoModelo = anoFabricacaoModelo;
    }

    public void setAvarias(String avarias) {
        this.avarias = avarias;
    }

    public void setCelularCliente(String celularCliente) {
        this.celularCliente = celularCliente;
    }

    public void setConvenio(String convenio) {
        this.convenio = convenio;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setCustoEmProdutos(double custoEmProdutos) {
        this.custoEmProdutos = custoEmProdutos;
    }

    public void setCustoEmServicos(double custoEmServicos) {
        this.custoEmServicos = custoEmServicos;
    }

    public void setDataOrdenacao(String dataOrdenacao) {
        this.dataOrdenacao = dataOrdenacao;
    }

    public void setDataPrevisaoEntrega(String dataPrevisaoEntrega) {
        this.dataPrevisaoEntrega = dataPrevisaoEntrega;
    }

    public void setDataSaida(String dataSaida) {
        this.dataSaida = dataSaida;
    }

    public void setDefeito(String defeito) {
        this.defeito = defeito;
    }

    public void setDiaEntrada(String diaEntrada) {
        this.diaEntrada = diaEntrada;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setFimServico(String fimServico) {
        this.fimServico = fimServico;
    }

    public void setFormaPagamento(String formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public void setFotoEntrada(boolean fotoEntrada) {
        this.fotoEntrada = fotoEntrada;
    }

    public void setFotosAvarias(String fotosAvarias) {
        this.fotosAvarias = fotosAvarias;
    }

    public void setFuncionarioEntrada(String funcionarioEntrada) {
        this.funcionarioEntrada = funcionarioEntrada;
    }

    public void setFuncionarioSaida(String funcionarioSaida) {
        this.funcionarioSaida = funcionarioSaida;
    }

    public void setFuncionarioServico(String funcionarioServico) {
        this.funcionarioServico = funcionarioServico;
    }

    public void setGarantia(String garantia) {
        this.garantia = garantia;
    }

    /**
     * Keeps the caller's Date reference rather than a copy, so later changes to that Date show up
     * here. Null is accepted and makes toString print horaEntrada=null.
     */
    public void setHoraEntrada(Date horaEntrada) {
        this.horaEntrada = horaEntrada;
    }

    public void setHoraPrevisaoEntrega(String horaPrevisaoEntrega) {
        this.horaPrevisaoEntrega = horaPrevisaoEntrega;
    }

    public void setHorasTrabalhadas(int horasTrabalhadas) {
        this.horasTrabalhadas = horasTrabalhadas;
    }

    /**
     * Setting id is only possible here, since no constructor takes it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setIdFuncionarioServico(String idFuncionarioServico) {
        this.idFuncionarioServico = idFuncionarioServico;
    }

    public void setInicioServico(String inicioServico) {
        this.inicioServico = inicioServico;
    }

    public void setKmPercorridos(double kmPercorridos) {
        this.kmPercorridos = kmPercorridos;
    }

    public void setLaudoTecnico(String laudoTecnico) {
        this.laudoTecnico = laudoTecnico;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public void setNoEstacionamento(int noEstacionamento) {
        this.noEstacionamento = noEstacionamento;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public void setNumeroAcessos(int numeroAcessos) {
        this.numeroAcessos = numeroAcessos;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

    /**
     * Can overwrite the placa given to a constructor; nothing keeps it fixed after creation.
     */
    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setPontoReferencia(String pontoReferencia) {
        this.pontoReferencia = pontoReferencia;
    }

    public void setPrevisaoEntrega(String previsaoEntrega) {
        this.previsaoEntrega = previsaoEntrega;
    }

    public void setPrisma(String prisma) {
        this.prisma = prisma;
    }

    public void setProdutosSelecionados(String produtosSelecionados) {
        this.produtosSelecionados = produtosSelecionados;
    }

    public void setQuilometragem(String quilometragem) {
        this.quilometragem = quilometragem;
    }

    public void setServicos(String servicos) {
        this.servicos = servicos;
    }

    /**
     * status is free text with no set of allowed values enforced here, so any spelling is stored
     * as given.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setTamanho(String tamanho) {
        this.tamanho = tamanho;
    }

    public void setTotalAcessos(int totalAcessos) {
        this.totalAcessos = totalAcessos;
    }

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

    /**
     * Replaces valorRecebido outright rather than adding to it; for example, calling it with 30.0
     * and then 20.0 leaves 20.0.
     */
    public void setValorRecebido(double valorRecebido) {
        this.valorRecebido = valorRecebido;
    }
}
