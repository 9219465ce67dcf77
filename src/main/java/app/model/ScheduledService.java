/*
 * Carries the data for one ScheduledService record: twenty-three text fields, one Date, seven
 * double amounts, an int hour count and an enviarSMS flag. Each field has one plain getter and one
 * setter; nothing validates input or derives one amount from another, so totals and date formats
 * are the caller's business. toString is the only method with logic and writes every field as one
 * labelled line.
 */
package app.model;

import app.format.ToStringHelper;

import java.util.Date;

public final class ScheduledService {

    /**
     * All twenty-three are plain text, including quilometragem, anoFabricacaoModelo and the
     * scheduling dates, so no number or date check happens on set; servicos and produtos each hold
     * a single string rather than a list.
     */
    private String anoFabricacaoModelo, avarias, celularCliente, cor, cpfCliente, dataAgendada,
            dataDoAgendamento, dataOrdenacao, defeito, email, endereco, funcionarioRevisaoProgramada,
            id, nomeCliente, observacoes, periodoAgendamento, placa, pontoReferencia, produtos,
            quilometragem, servicos, tamanho, modelo;
    /**
     * The only Date field; getDataRevisao hands back this same object, so changing it through the
     * getter also changes this record.
     */
    private Date dataRevisao;
    /**
     * Seven independent amounts: none is computed from horasTrabalhadas or kmPercorridos here, so
     * a caller that changes hours or kilometres must update valorHorasTrabalhadas or
     * valorKmPercorridos itself.
     */
    private double custoEmProdutos, custoEmServicos, kmPercorridos, valorEmProdutos,
            valorEmServicos, valorHorasTrabalhadas, valorKmPercorridos;
    /**
     * Defaults to false until setEnviarSMS is called.
     */
    private boolean enviarSMS;
    /**
     * Whole hours only, while kmPercorridos is a double; 2.5 hours cannot be stored here.
     */
    private int horasTrabalhadas;

    @Override
    public String toString() {
        final StringBuilder builder;

        // The field order here differs from the declarations; each appendField call receives a
        // value, its closing quote and the label that opens the next entry, so moving a field
        // means moving its label into the previous call.
        builder = new StringBuilder("RevisaoProgramada{id='");
        ToStringHelper.appendField(builder, id, '\'', ", placa='");
        ToStringHelper.appendField(builder, placa, '\'', ", tamanho='");
        ToStringHelper.appendField(builder, tamanho, '\'', ", nomeCliente='");
        ToStringHelper.appendField(builder, nomeCliente, '\'', ", celularCliente='");
        ToStringHelper.appendField(builder, celularCliente, '\'', ", cpfCliente='");
        ToStringHelper.appendField(builder, cpfCliente, '\'', ", servicos='");
        ToStringHelper.appendField(builder, servicos, '\'', ", produtos='");
        ToStringHelper.appendField(builder, produtos, '\'', ", valorEmServicos=");
        // Amounts print through StringBuilder.append(double), so 150 shows as "150.0" with no
        // currency rounding.
        builder.append(valorEmServicos).append(", custoEmServicos=").append(custoEmServicos);
        builder.append(", valorEmProdutos=").append(valorEmProdutos).append(", custoEmProdutos=");
        builder.append(custoEmProdutos).append(", funcionarioRevisaoProgramada='");
        ToStringHelper.appendField(builder, funcionarioRevisaoProgramada, '\'', ", avarias='");
        ToStringHelper.appendField(builder, avarias, '\'', ", observacoes='");
        ToStringHelper.appendField(builder, observacoes, '\'', ", dataRevisao=");
        // dataRevisao goes through append(Object): null prints as "null", and otherwise
        // Date.toString() is used, without the quotes that the strings get.
        builder.append(dataRevisao).append(", dataAgendada='");
        ToStringHelper.appendField(builder, dataAgendada, '\'', ", dataDoAgendamento='");
        ToStringHelper.appendField(builder, dataDoAgendamento, '\'', ", periodoAgendamento='");
        ToStringHelper.appendField(builder, periodoAgendamento, '\'', ", dataOrdenacao='");
        ToStringHelper.appendField(builder, dataOrdenacao, '\'', ", modelo='");
        ToStringHelper.appendField(builder, modelo, '\'', ", cor='");
        ToStringHelper.appendField(builder, cor, '\'', ", quilometragem='");
        ToStringHelper.appendField(builder, quilometragem, '\'', ", defeito='");
        ToStringHelper.appendField(builder, defeito, '\'', ", email='");
        ToStringHelper.appendField(builder, email, '\'', ", endereco='");
        ToStringHelper.appendField(builder, endereco, '\'', ", pontoReferencia='");
        ToStringHelper.appendField(builder, pontoReferencia, '\'', ", anoFabricacaoModelo='");
        ToStringHelper.appendField(builder, anoFabricacaoModelo, '\'', ", enviarSMS=");
        // enviarSMS and the trailing numbers are appended bare, without quotes.
        builder.append(enviarSMS).append(", valorKmPercorridos=").append(valorKmPercorridos);
        builder.append(", kmPercorridos=").append(kmPercorridos).append(", valorHorasTrabalhadas=");
        builder.append(valorHorasTrabalhadas).append(", horasTrabalhadas=").append(horasTrabalhadas).append('}');
        return builder.toString();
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

    public String getDataAgendada() {
        return dataAgendada;
    }

    public String getDataDoAgendamento() {
        return dataDoAgendamento;
    }

    public String getDataOrdenacao() {
        return dataOrdenacao;
    }

    public Date getDataRevisao() {
        return dataRevisao;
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

    public String getFuncionarioRevisaoProgramada() {
        return funcionarioRevisaoProgramada;
    }

    public int getHorasTrabalhadas() {
        return horasTrabalhadas;
    }

    /**
     * id is text, and nothing here generates or checks it.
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

    public String getPeriodoAgendamento() {
        return periodoAgendamento;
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

    public boolean isEnviarSMS() {
        return enviarSMS;
    }

    public void setAnoFabricacaoModelo(final String anoFabricacaoModelo) {
        this.anoFabricacaoModelo = anoFabricacaoModelo;
    }

    public void setAvarias(final String avarias) {
        this.avarias = avarias;
    }

    public void setCelularCliente(final String celularCliente) {
        this.celularCliente = celularCliente;
    }

    public void setCor(final String cor) {
        this.cor = cor;
    }

    public void setCpfCliente(final String cpfCliente) {
        this.cpfCliente = cpfCliente;
    }

    public void setCustoEmProdutos(final double custoEmProdutos) {
        this.custoEmProdutos = custoEmProdutos;
    }

    public void setCustoEmServicos(final double custoEmServicos) {
        this.custoEmServicos = custoEmServicos;
    }

    /**
     * dataAgendada, dataDoAgendamento and dataOrdenacao are separate strings; setting one never
     * updates the others.
     */
    public void setDataAgendada(final String dataAgendada) {
        this.dataAgendada = dataAgendada;
    }

    public void setDataDoAgendamento(final String dataDoAgendamento) {
        this.dataDoAgendamento = dataDoAgendamento;
    }

    public void setDataOrdenacao(final String dataOrdenacao) {
        this.dataOrdenacao = dataOrdenacao;
    }

    /**
     * Stores the caller's Date reference as is; a later change to that object by the caller also
     * shows up here.
     */
    public void setDataRevisao(final Date dataRevisao) {
        this.dataRevisao = dataRevisao;
    }

    public void setDefeito(final String defeito) {
        this.defeito = defeito;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setEndereco(final String endereco) {
        this.endereco = endereco;
    }

    public void setEnviarSMS(final boolean enviarSMS) {
        this.enviarSMS = enviarSMS;
    }

    public void setFuncionarioRevisaoProgramada(final String funcionarioRevisaoProgramada) {
        this.funcionarioRevisaoProgramada = funcionarioRevisaoProgramada;
    }

    /**
     * Any int, negative included, is stored without a check.
     */
    public void setHorasTrabalhadas(final int horasTrabalhadas) {
        this.horasTrabalhadas = horasTrabalhadas;
    }

    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Setting this leaves valorKmPercorridos unchanged.
     */
    public void setKmPercorridos(final double kmPercorridos) {
        this.kmPercorridos = kmPercorridos;
    }

    public void setModelo(final String modelo) {
        this.modelo = modelo;
    }

    public void setNomeCliente(final String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public void setObservacoes(final String observacoes) {
        this.observacoes = observacoes;
    }

    public void setPeriodoAgendamento(final String periodoAgendamento) {
        this.periodoAgendamento = periodoAgendamento;
    }

    /**
     * placa is stored as typed, with no upper-casing or format check.
     */
    public void setPlaca(final String placa) {
        this.placa = placa;
    }

    public void setPontoReferencia(final String pontoReferencia) {
        this.pontoReferencia = pontoReferencia;
    }

    public void setProdutos(final String produtos) {
        this.produtos = produtos;
    }

    public void setQuilometragem(final String quilometragem) {
        this.quilometragem = quilometragem;
    }

    public void setServicos(final String servicos) {
        this.servicos = servicos;
    }

    public void setTamanho(final String tamanho) {
        this.tamanho = tamanho;
    }

    /**
     * valorEmProdutos and custoEmProdutos are separate; the difference between them is not
     * computed here.
     */
    public void setValorEmProdutos(final double valorEmProdutos) {
        this.valorEmProdutos = valorEmProdutos;
    }

    public void setValorEmServicos(final double valorEmServicos) {
        this.valorEmServicos = valorEmServicos;
    }

    /**
     * Not recalculated from horasTrabalhadas; the caller supplies the final amount.
     */
    public void setValorHorasTrabalhadas(final double valorHorasTrabalhadas) {
        this.valorHorasTrabalhadas = valorHorasTrabalhadas;
    }

    /**
     * The same holds for kilometres: the stored value is whatever the caller passes.
     */
    public void setValorKmPercorridos(final double valorKmPercorridos) {
        this.valorKmPercorridos = valorKmPercorridos;
    }
}
