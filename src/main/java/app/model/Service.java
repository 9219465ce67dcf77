/*
 * Describes one workshop service as a mutable bean: identity (id, nome, descricao), a sort
 * position, the valorVariavel switch, and a price and a cost for each of five vehicle sizes.
 * Nothing in the class picks the pair for a given vehicle or reads valorVariavel, so callers
 * choose the matching getter, and toString lists every field for inspection.
 */
package app.model;

/**
 * A service the workshop offers (node "servicosOficina/<name without spaces>"), read in order of
 * posicao. Price and cost are kept per vehicle size: Pequeno, Intermediario, Grande, Moto and
 * Pickup. With valorVariavel the price is typed at each order instead.
 */
public final class Service {
    /**
     * A String id kept apart from posicao and nome; nothing here derives it from the name or
     * checks that it is unique.
     */
    private String id;
    private String nome;
    private String descricao;
    /**
     * Any int is accepted, duplicates and negatives included; two services with the same posicao
     * have no tie-break defined here.
     */
    private int posicao;
    /**
     * Turning this on leaves the fixed prices below untouched, so they still hold their last
     * values.
     */
    private boolean valorVariavel;
    /**
     * Prices and costs pair by suffix, e.g. valorMoto with custoMoto; each starts at 0.0, so a
     * size never set reads as a zero price.
     */
    private double valorCarroPequeno;
    private double valorCarroIntermediario;
    private double valorCarroGrande;
    private double valorMoto;
    private double valorPickup;
    /**
     * Costs are not checked against prices: a price of 50.0 with a cost of 60.0 is accepted,
     * giving a margin of -10.0 if a caller subtracts them.
     */
    private double custoCarroPequeno;
    private double custoCarroIntermediario;
    private double custoCarroGrande;
    private double custoMoto;
    private double custoPickup;

    /**
     * Leaves every price and cost at 0.0 and every text null; bean-style mappers need this
     * no-argument constructor to build instances.
     */
    public Service() {
    }

    @Override
    public String toString() {
        // Written by hand under the label "Servico"; a field added later appears here only if it
        // is appended to this chain.
        return "Servico{"
                + "id='" + id + '\''
                + ", nome='" + nome + '\''
                + ", descricao='" + descricao + '\''
                + ", posicao=" + posicao
                + ", valorVariavel=" + valorVariavel
                + ", valorCarroPequeno=" + valorCarroPequeno
                + ", valorCarroIntermediario=" + valorCarroIntermediario
                + ", valorCarroGrande=" + valorCarroGrande
                + ", valorMoto=" + valorMoto
                + ", valorPickup=" + valorPickup
                + ", custoCarroPequeno=" + custoCarroPequeno
                + ", custoCarroIntermediario=" + custoCarroIntermediario
                + ", custoCarroGrande=" + custoCarroGrande
                + ", custoMoto=" + custoMoto
                + ", custoPickup=" + custoPickup
                + '}';
    }

    //----------GETTERS BEGIN----------\\
    public double getCustoCarroGrande() {
        return custoCarroGrande;
    }

    public double getCustoCarroIntermediario() {
        return custoCarroIntermediario;
    }

    public double getCustoCarroPequeno() {
        return custoCarroPequeno;
    }

    public double getCustoMoto() {
        return custoMoto;
    }

    public double getCustoPickup() {
        return custoPickup;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public int getPosicao() {
        return posicao;
    }

    public double getValorCarroGrande() {
        return valorCarroGrande;
    }

    public double getValorCarroIntermediario() {
        return valorCarroIntermediario;
    }

    public double getValorCarroPequeno() {
        return valorCarroPequeno;
    }

    public double getValorMoto() {
        return valorMoto;
    }

    public double getValorPickup() {
        return valorPickup;
    }

    /**
     * The is-prefix makes bean-style mappers name this property valorVariavel.
     */
    public boolean isValorVariavel() {
        return valorVariavel;
    }
    //----------GETTERS END----------\\

    //----------SETTERS BEGIN----------\\
    public void setCustoCarroGrande(double custoCarroGrande) {
        this.custoCarroGrande = custoCarroGrande;
    }

    public void setCustoCarroIntermediario(double custoCarroIntermediario) {
        this.custoCarroIntermediario = custoCarroIntermediario;
    }

    public void setCustoCarroPequeno(double custoCarroPequeno) {
        this.custoCarroPequeno = custoCarroPequeno;
    }

    public void setCustoMoto(double custoMoto) {
        this.custoMoto = custoMoto;
    }

    public void setCustoPickup(double custoPickup) {
        this.custoPickup = custoPickup;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setPosicao(int posicao) {
        this.posicao = posicao;
    }

    public void setValorCarroGrande(double valorCarroGrande) {
        this.valorCarroGrande = valorCarroGrande;
    }

    public void setValorCarroIntermediario(double valorCarroIntermediario) {
        this.valorCarroIntermediario = valorCarroIntermediario;
    }

    public void setValorCarroPequeno(double valorCarroPequeno) {
        this.valorCarroPequeno = valorCarroPequeno;
    }

    public void setValorMoto(double valorMoto) {
        this.valorMoto = valorMoto;
    }

    public void setValorPickup(double valorPickup) {
        this.valorPickup = valorPickup;
    }

    public void setValorVariavel(boolean valorVariavel) {
        this.valorVariavel = valorVariavel;
    }
    //----------SETTERS END----------\\
}
