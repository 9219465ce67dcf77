package app.model;

/**
 * The establishment's counter node ("contador"): the next vehicle number.
 */
public final class Counter {
    private long numero;

    public Counter() {
    }

    public long getNumero() {
        return numero;
    }

    public void setNumero(long numero) {
        this.numero = numero;
    }
}
