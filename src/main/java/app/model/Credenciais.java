package app.model;

/**
 * The e-mail and password typed on the login screen, handed to sign-in and to the saved session.
 */
public final class Credenciais {
    private String email;
    private String senha;

    public Credenciais() {
    }

    //----------GETTERS BEGIN----------\\
    public String getEmail() {
        return email;
    }

    public String getSenha() {
        return senha;
    }
    //----------GETTERS END----------\\

    //----------SETTERS BEGIN----------\\
    public void setEmail(String email) {
        this.email = email;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }
    //----------SETTERS END----------\\
}
