package app.carro.dto;

/**
 * One service line of an order, budget or revision for printing and messages. The name comes from
 * the stored service list; valor stays null until a price is found for the vehicle size (or read
 * from a "<<price>>" marker in the name), and descricao is copied from the registered service.
 */
public final class ServiceItem {
    public String nome;
    public String valor;
    public String descricao;

    public ServiceItem() {
    }

    /**
     * valor and descricao stay null.
     */
    public ServiceItem(String nome) {
        this.nome = nome;
    }

    @Override
    public String toString() {
        return "ServicoImprimir{" +
                "nome='" + nome + '\'' +
                ", valor='" + valor + '\'' +
                ", descricao='" + descricao + '\'' +
                '}';
    }

    public String getDescricao() {
        return descricao;
    }

    public String getNome() {
        return nome;
    }

    public String getValor() {
        return valor;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
