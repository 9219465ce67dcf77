/*
 * Mutable holder of nine fields about a parking entry: a person's name and login, the parking
 * name, phone, city and numeric id, a date kept as text, a device id and a flag for whether a
 * message was sent. Callers fill it either through the eight-argument constructor or through the
 * no-argument constructor plus setters; no field is checked or normalised.
 */
package app.model;

public final class NewParkingData {

    private boolean enviouMensagem;
    private int idEstacionamento;
    private String cidade;
    /**
     * Stored as plain text with no format check, unlike the Date used by Agreement.
     */
    private String data;
    private String idDispositivo;
    private String login;
    private String nome;
    private String nomeEstacionamento;
    private String telefone;

    /**
     * Leaves every String field null, the id at 0 and the flag false until setters run.
     */
    public NewParkingData() {
    }

    /**
     * Argument order differs from field order: the int id comes sixth, after city and before date
     * and device id.
     */
    public NewParkingData(String nome, String login, String nomeEstacionamento, String telefone, String cidade,
                          int idEstacionamento, String data, String idDispositivo) {
        this.nome = nome;
        this.login = login;
        this.nomeEstacionamento = nomeEstacionamento;
        this.telefone = telefone;
        this.cidade = cidade;
        this.idEstacionamento = idEstacionamento;
        // The flag is not a parameter, so every object built here starts with no message sent.
        this.enviouMensagem = false;
        this.data = data;
        this.idDispositivo = idDispositivo;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes while the id and flag are not; a null field prints
        // as 'null'.
        return "DadosNovoEstacionamento{" +
                "nome='" + nome + '\'' +
                ", login='" + login + '\'' +
                ", nomeEstacionamento='" + nomeEstacionamento + '\'' +
                ", telefone='" + telefone + '\'' +
                ", cidade='" + cidade + '\'' +
                ", data='" + data + '\'' +
                ", idDispositivo='" + idDispositivo + '\'' +
                ", idEstacionamento=" + idEstacionamento +
                ", enviouMensagem=" + enviouMensagem +
                '}';
    }

    public String getCidade() {
        return cidade;
    }

    public String getData() {
        return data;
    }

    public String getIdDispositivo() {
        return idDispositivo;
    }

    public int getIdEstacionamento() {
        return idEstacionamento;
    }

    public String getLogin() {
        return login;
    }

    public String getNome() {
        return nome;
    }

    public String getNomeEstacionamento() {
        return nomeEstacionamento;
    }

    public String getTelefone() {
        return telefone;
    }

    public boolean isEnviouMensagem() {
        return enviouMensagem;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Only way to change the flag once the object exists.
     */
    public void setEnviouMensagem(boolean enviouMensagem) {
        this.enviouMensagem = enviouMensagem;
    }

    public void setIdDispositivo(String idDispositivo) {
        this.idDispositivo = idDispositivo;
    }

    public void setIdEstacionamento(int idEstacionamento) {
        this.idEstacionamento = idEstacionamento;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setNomeEstacionamento(String nomeEstacionamento) {
        this.nomeEstacionamento = nomeEstacionamento;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

}
