package app.model;

/**
 * A partner's advertisement printed on the entry ticket (node "anuncios"). The dates are
 * "dd-MM-yyyy" texts; with naoExibirValidade the expiry date is left off the ticket and the list.
 */
public final class Advertisement {
    private long id;
    private String empresa;
    private String texto;
    private String dataCriacao;
    private String dataValidade;
    private boolean naoExibirValidade;

    public Advertisement() {
    }

    @Override
    public String toString() {
        return "Anuncio{"
                + "id=" + id
                + ", empresa='" + empresa + '\''
                + ", texto='" + texto + '\''
                + ", dataCriacao='" + dataCriacao + '\''
                + ", dataValidade='" + dataValidade + '\''
                + ", naoExibirValidade=" + naoExibirValidade
                + '}';
    }

    //----------GETTERS BEGIN----------\\
    public String getDataCriacao() {
        return dataCriacao;
    }

    public String getDataValidade() {
        return dataValidade;
    }

    public String getEmpresa() {
        return empresa;
    }

    public long getId() {
        return id;
    }

    public String getTexto() {
        return texto;
    }

    public boolean isNaoExibirValidade() {
        return naoExibirValidade;
    }
    //----------GETTERS END----------\\

    //----------SETTERS BEGIN----------\\
    public void setDataCriacao(String dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public void setDataValidade(String dataValidade) {
        this.dataValidade = dataValidade;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNaoExibirValidade(boolean naoExibirValidade) {
        this.naoExibirValidade = naoExibirValidade;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
    //----------SETTERS END----------\\
}
