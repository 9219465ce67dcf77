/*
 * Holds a user account (name, login, access level, establishment name and id, phone, enabled and
 * owner flags, commission and restriction) and lets Android pass it between components as a
 * Parcel. The public constants are plain strings for access levels, entry and exit restrictions
 * and commission types, and no setter here checks a value against them. writeToParcel and the
 * Parcel constructor must keep the same field order for a round trip to work.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserAccount implements Parcelable {
    /**
     * The constants are exact lowercase strings, and String.equals against them is case-sensitive.
     */
    public static final String ADMINISTRADOR = "administrador";
    public static final String FUNCIONARIO = "funcionario";
    public static final String REGISTRAR_ENTRADA_SAIDA = "entrada e saida";
    public static final String APENAS_REGISTRAR_ENTRADA = "apenas entrada";
    public static final String APENAS_REGISTRAR_SAIDA = "apenas saida";
    public static final String VALOR_FIXO = "valor fixo";
    public static final String VALOR_PERCENTUAL = "valor percentual";
    private String nome;
    private String login;
    private String nivelAcesso;
    private String nomeEstacionamento;
    private String telefone;
    private boolean habilitado;
    private boolean proprietario;
    private int idEstacionamento;
    /**
     * The commission is a bare double with no unit of its own; tipoComissao is the separate string
     * stored beside it.
     */
    private double comissao;
    private String tipoComissao;
    private String restricaoNaEmpresa;

    /**
     * Leaves strings null, both flags false and numbers 0 until the setters run.
     */
    public UserAccount() {}

    /**
     * Prints every field under the label Login, quoting strings so that a null shows as 'null';
     * the login and phone appear in full.
     */
    @Override
    public String toString() {
        return "Login{"
                + "nome='" + nome + '\''
                + ", login='" + login + '\''
                + ", nivelAcesso='" + nivelAcesso + '\''
                + ", nomeEstacionamento='" + nomeEstacionamento + '\''
                + ", telefone='" + telefone + '\''
                + ", habilitado=" + habilitado
                + ", proprietario=" + proprietario
                + ", idEstacionamento=" + idEstacionamento
                + ", comissao=" + comissao
                + ", tipoComissao='" + tipoComissao + '\''
                + ", restricaoNaEmpresa='" + restricaoNaEmpresa + '\''
                + '}';
    }

    //----------PARCELABLE PART BEGIN----------\\
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(nome);
        parcel.writeString(login);
        parcel.writeString(nivelAcesso);
        parcel.writeString(nomeEstacionamento);
        parcel.writeString(telefone);
        // Each flag is stored as one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (habilitado ? 1 : 0));
        parcel.writeByte((byte) (proprietario ? 1 : 0));
        // The writes after the two flag bytes must stay in this order (int id, double commission,
        // then the two strings) to match the constructor's reads.
        parcel.writeInt(idEstacionamento);
        parcel.writeDouble(comissao);
        parcel.writeString(tipoComissao);
        parcel.writeString(restricaoNaEmpresa);
    }
    /**
     * Reads fields in the exact order writeToParcel wrote them; a field added to one side only
     * shifts every later read and corrupts the result.
     */
    public UserAccount(Parcel in) {
        nome = in.readString();
        login = in.readString();
        nivelAcesso = in.readString();
        nomeEstacionamento = in.readString();
        telefone = in.readString();
        // Any nonzero byte reads back as true, so the 1 or 0 written earlier round-trips to the
        // original flag.
        habilitado = in.readByte() != 0;
        proprietario = in.readByte() != 0;
        idEstacionamento = in.readInt();
        comissao = in.readDouble();
        tipoComissao = in.readString();
        restricaoNaEmpresa = in.readString();
    }
    public static final Parcelable.Creator<UserAccount> CREATOR = new Parcelable.Creator<UserAccount>() {
        @Override
        public UserAccount createFromParcel(Parcel parcel) {
            return new UserAccount(parcel);
        }

        @Override
        public UserAccount[] newArray(int i) {
            // Gives the framework an empty typed array of length i, with every slot null.
            return new UserAccount[i];
        }
    };
    //----------PARCELABLE PART END----------\\

    //----------GETTERS BEGIN----------\\
    public double getComissao() {
        return comissao;
    }

    public int getIdEstacionamento() {
        return idEstacionamento;
    }

    public String getLogin() {
        return login;
    }

    public String getNivelAcesso() {
        return nivelAcesso;
    }

    public String getNome() {
        return nome;
    }

    public String getNomeEstacionamento() {
        return nomeEstacionamento;
    }

    public String getRestricaoNaEmpresa() {
        return restricaoNaEmpresa;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getTipoComissao() {
        return tipoComissao;
    }

    public boolean isHabilitado() {
        return habilitado;
    }

    public boolean isProprietario() {
        return proprietario;
    }
    //----------GETTERS END----------\\

    //----------SETTERS BEGIN----------\\
    public void setComissao(double comissao) {
        this.comissao = comissao;
    }

    public void setHabilitado(boolean habilitado) {
        this.habilitado = habilitado;
    }

    public void setIdEstacionamento(int idEstacionamento) {
        this.idEstacionamento = idEstacionamento;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setNivelAcesso(String nivelAcesso) {
        this.nivelAcesso = nivelAcesso;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setNomeEstacionamento(String nomeEstacionamento) {
        this.nomeEstacionamento = nomeEstacionamento;
    }

    public void setProprietario(boolean proprietario) {
        this.proprietario = proprietario;
    }

    /**
     * Accepts any string, not only one of the constant values above.
     */
    public void setRestricaoNaEmpresa(String restricaoNaEmpresa){
        this.restricaoNaEmpresa = restricaoNaEmpresa;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    /**
     * Stores any string; a value other than VALOR_FIXO or VALOR_PERCENTUAL is not rejected.
     */
    public void setTipoComissao(String tipoComissao) {
        this.tipoComissao = tipoComissao;
    }
    //----------SETTERS END----------\\
}
