package app.config;

/**
 * How many units of one product were sold in a report. toString carries the name, because the
 * report looks an entry up with list.toString().contains(nome) before scanning for it.
 */
public final class ProductCount {
    public String nome;
    public int quantidade;

    public ProductCount(String nome, int quantidade) {
        this.nome = nome;
        this.quantidade = quantidade;
    }

    @Override
    public String toString() {
        return "ContarOcorrenciaProduto{nome='" + nome + "', quantidade=" + quantidade + '}';
    }

    public String getNome() {
        return nome;
    }

    public String getName() {
        return nome;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public int getCount() {
        return quantidade;
    }

    public int getQuantity() {
        return quantidade;
    }
}
