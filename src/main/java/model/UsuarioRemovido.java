package model;

/**
 * The entry written under "usuariosRemovidos" when an employee's access is taken away: who it was
 * and which workshop it belonged to. The account itself is only disabled, not deleted.
 */
public final class UsuarioRemovido {
    private String nome;
    private String login;
    private String nomeEstacionamento;
    private int idEstacionamento;

    public UsuarioRemovido() {
    }

    public UsuarioRemovido(String nome, String login, String nomeEstacionamento, int idEstacionamento) {
        this.nome = nome;
        this.login = login;
        this.nomeEstacionamento = nomeEstacionamento;
        this.idEstacionamento = idEstacionamento;
    }

    //----------GETTERS BEGIN----------\\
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
    //----------GETTERS END----------\\

    //----------SETTERS BEGIN----------\\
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
    //----------SETTERS END----------\\
}
