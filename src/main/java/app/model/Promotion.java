/*
 * Plain holder for an access count, two servico strings, creation and end dates kept as text, and
 * an ativo flag. It declares no constructor and has no Parcel support, so it is filled through
 * setters and toString is its only method with logic.
 */
package app.model;

import app.format.ToStringHelper;

public final class Promotion {

    private String servicoPromocao, servicoBrinde, dataCriacao, dataEncerramento;
    private int numeroAcessos;
    private boolean ativo;

    @Override
    public String toString() {
        final StringBuilder builder;

        // Starts with numeroAcessos even though the string fields are declared first; each
        // appendField call also writes the next field's label.
        builder = new StringBuilder("Promocao{numeroAcessos=");
        builder.append(numeroAcessos).append(", servicoPromocao='");
        ToStringHelper.appendField(builder, servicoPromocao, '\'', ", servicoBrinde='");
        ToStringHelper.appendField(builder, servicoBrinde, '\'', ", dataCriacao='");
        ToStringHelper.appendField(builder, dataCriacao, '\'', ", dataEncerramento='");
        ToStringHelper.appendField(builder, dataEncerramento, '\'', ", ativo=");
        builder.append(ativo).append('}');
        return builder.toString();
    }

    public String getDataCriacao() {
        return dataCriacao;
    }

    public String getDataEncerramento() {
        return dataEncerramento;
    }

    public int getNumeroAcessos() {
        return numeroAcessos;
    }

    public String getServicoBrinde() {
        return servicoBrinde;
    }

    public String getServicoPromocao() {
        return servicoPromocao;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(final boolean ativo) {
        this.ativo = ativo;
    }

    /**
     * Dates are stored as given with no parsing, so any text, or null, is accepted.
     */
    public void setDataCriacao(final String dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public void setDataEncerramento(final String dataEncerramento) {
        this.dataEncerramento = dataEncerramento;
    }

    /**
     * Any int is accepted, and nothing here increments the count.
     */
    public void setNumeroAcessos(final int numeroAcessos) {
        this.numeroAcessos = numeroAcessos;
    }

    public void setServicoBrinde(final String servicoBrinde) {
        this.servicoBrinde = servicoBrinde;
    }

    public void setServicoPromocao(final String servicoPromocao) {
        this.servicoPromocao = servicoPromocao;
    }
}
