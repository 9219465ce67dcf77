/*
 * Holds one product's name, quantity, unit value and total as text so it can be used directly in
 * print output, with public fields and matching accessors.
 */
package app.carro.dto;

public final class ProdutoImprimir {
    public String nome;
    public String quantidade;
    public String valor;
    public String total;

    public ProdutoImprimir() {
    }

    /**
     * The output lists valor before quantidade, which differs from the field declaration order.
     */
    @Override
    public String toString() {
        return "ProdutoImprimir{" +
                "nome='" + nome + '\'' +
                ", valor='" + valor + '\'' +
                ", quantidade='" + quantidade + '\'' +
                ", total='" + total + '\'' +
                '}';
    }

    public ProdutoImprimir(String nome) {
        this.nome = nome;
    }

    public ProdutoImprimir(String nome, String quantidade) {
        this.nome = nome;
        this.quantidade = quantidade;
    }

    /**
     * Arguments come in the order nome, valor, quantidade, total, not in field declaration order,
     * so swapping the two middle arguments would store a quantity as a value.
     */
    public ProdutoImprimir(String nome, String valor, String quantidade, String total) {
        this.nome = nome;
        this.valor = valor;
        this.quantidade = quantidade;
        this.total = total;
    }

    public String getNome() {
        return nome;
    }

    public String getQuantidade() {
        return quantidade;
    }

    public String getTotal() {
        return total;
    }

    public String getValor() {
        return valor;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setQuantidade(String quantidade) {
        this.quantidade = quantidade;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
