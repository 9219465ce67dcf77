/*
 * Plain mutable holder for an agreement record: a name, a contact name, a contact phone and a
 * start date, set through setters after the empty constructor and read back through getters, with
 * no field checked or normalised.
 */
package app.model;

import java.util.Date;

public final class Agreement {

    private Date dataInicio;
    private String nome;
    private String nomeContato;
    private String telefoneContato;

    public Agreement() {
    }

    @Override
    public String toString() {
        // The text is labelled Convenio and lists each field, quoting the strings; a null field
        // prints as 'null', e.g. nome='null'.
        return "Convenio{" +
                "nome='" + nome + '\'' +
                ", nomeContato='" + nomeContato + '\'' +
                ", telefoneContato='" + telefoneContato + '\'' +
                ", dataInicio=" + dataInicio +
                '}';
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public String getNome() {
        return nome;
    }

    public String getNomeContato() {
        return nomeContato;
    }

    public String getTelefoneContato() {
        return telefoneContato;
    }

    public void setDataInicio(Date dataInicio) {
        // Keeps the caller's Date object itself, so later changes to that object show through the
        // getter.
        this.dataInicio = dataInicio;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setNomeContato(String nomeContato) {
        this.nomeContato = nomeContato;
    }

    public void setTelefoneContato(String telefoneContato) {
        this.telefoneContato = telefoneContato;
    }

}
