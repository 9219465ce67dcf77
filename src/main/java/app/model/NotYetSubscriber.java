/*
 * Holds one entry made of estacionamento, mensagem and email text plus an id, as a mutable holder
 * whose getters and setters pass values through unchanged.
 */
package app.model;

public final class NotYetSubscriber {
    private String id;
    private String estacionamento;
    private String mensagem;
    private String email;

    public NotYetSubscriber() {
    }

    @Override
    public String toString() {
        // The label is AindaNaoAssinante, and id is printed last although it is declared first.
        return "AindaNaoAssinante{" +
                "estacionamento='" + estacionamento + '\'' +
                ", mensagem='" + mensagem + '\'' +
                ", email='" + email + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    /**
     * Fills every field except id, which stays null until setId is called; arguments are stored as
     * given, null included.
     */
    public NotYetSubscriber( String estacionamento, String mensagem, String email) {

        this.estacionamento = estacionamento;
        this.mensagem = mensagem;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getEstacionamento() {
        return estacionamento;
    }

    public String getId() {
        return id;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEstacionamento(String estacionamento) {
        this.estacionamento = estacionamento;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }
}
