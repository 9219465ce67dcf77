/*
 * Holds a street address and city as two mutable strings; the no-argument constructor leaves both
 * null until the setters fill them.
 */
package app.model;

public final class Address {
    private String endereco;
    private String cidade;

    public Address() {}

    /**
     * Stores both values as given, with no check for null or empty text.
     */
    public Address(String endereco, String cidade) {
        this.endereco = endereco;
        this.cidade = cidade;
    }

    //----------GETTERS BEGIN----------\\
    public String getCidade() {
        return cidade;
    }

    public String getEndereco() {
        return endereco;
    }

    //----------GETTERS END----------\\

    //----------SETTERS BEGIN----------\\
    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }
    //----------SETTERS END----------\\
}
