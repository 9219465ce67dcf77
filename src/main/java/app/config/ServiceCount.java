package app.config;

/**
 * How many times one registered service was performed in a report. Reports read the fields
 * directly or through the getters, under either the Portuguese or the English name.
 */
public final class ServiceCount {
    public String nome;
    public int quantidade;

    /**
     * quantidade starts at 0.
     */
    public ServiceCount(String nome) {
        this.nome = nome;
    }

    @Override
    public String toString() {
        return "ContarOcorrenciaServico{nome='" + nome + "', quantidade=" + quantidade + '}';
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

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public void setCount(int quantidade) {
        this.quantidade = quantidade;
    }
}
