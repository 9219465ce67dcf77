/*
 * Holds a subscription's expiry date, status text, monthly and annual prices, and order
 * identifiers as a plain bean with no constructor of its own.
 */
package app.model;

import java.util.Date;

public final class License {
    /**
     * Because there is no constructor, a new License has null strings, a null date and prices of 0
     * until its setters run.
     */
    private Date dataExpiracao;
    private String statusAssinatura;
    /**
     * Prices are ints, so only whole amounts are stored.
     */
    private int valorMensal;
    private int valorAnual;
    private String orderId;
    private String developerPayload;

    //----------GETTERS BEGIN----------\\
    public Date getDataExpiracao() {
        // Returns the held Date itself, so changing that object changes this license's expiry.
        return dataExpiracao;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatusAssinatura() {
        return statusAssinatura;
    }

    public int getValorAnual() {
        return valorAnual;
    }

    public int getValorMensal() {
        return valorMensal;
    }
    //----------GETTERS END----------\\

    //----------SETTERS BEGIN----------\\
    public void setDataExpiracao(Date dataExpiracao) {
        this.dataExpiracao = dataExpiracao;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStatusAssinatura(String statusAssinatura) {
        this.statusAssinatura = statusAssinatura;
    }

    public void setValorAnual(int valorAnual) {
        this.valorAnual = valorAnual;
    }

    public void setValorMensal(int valorMensal) {
        this.valorMensal = valorMensal;
    }
    //----------SETTERS END----------\\
}
