/*
 * Holds oficina, codigo and email text as a mutable holder whose getters and setters pass values
 * through unchanged, and it has no id field, unlike NotYetSubscriber.
 */
package app.model;

public final class Subscriber {

    private String oficina;
    private String codigo;
    private String email;

    public Subscriber() {
    }

    @Override
    public String toString() {
        // The label is Assinante rather than the class name; a null field prints as 'null' inside
        // quotes.
        return "Assinante{" +
                "oficina='" + oficina + '\'' +
                ", codigo='" + codigo + '\'' +
                ", email='" + email + '\'' +
                '}';
    }

    /**
     * All three parameters are Strings, so swapped arguments compile and are stored without any
     * check.
     */
    public Subscriber(String oficina, String codigo, String email) {
        this.oficina = oficina;
        this.codigo = codigo;
        this.email = email;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getEmail() {
        return email;
    }

    public String getOficina() {
        return oficina;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOficina(String oficina) {
        this.oficina = oficina;
    }
}
