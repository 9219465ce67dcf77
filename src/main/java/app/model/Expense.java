/*
 * Holds one expense record (id, description, amount and date text) and lets Android pass it
 * between components as a Parcel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Expense implements Parcelable {
    private long id;
    private String descricao;
    private double valor;
    private String data;

    public Expense() {}

    @Override
    public String toString() {
        return "Despesa{"
                + "id=" + id
                + ", descricao='" + descricao + '\''
                + ", valor=" + valor
                + ", data=" + data
                + '}';
    }

    //----------PARCELABLE PART BEGIN----------\\
    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order (long, string, double, string) must match the read order in the Parcel
        // constructor exactly; a field added to one side and not the other shifts every later
        // read.
        parcel.writeLong(id);
        parcel.writeString(descricao);
        parcel.writeDouble(valor);
        parcel.writeString(data);
    }
    /**
     * Rebuilds an expense by reading fields in the order writeToParcel wrote them; a null
     * description or date round-trips as null.
     */
    public Expense(Parcel in) {
        id = in.readLong();
        descricao = in.readString();
        valor = in.readDouble();
        data = in.readString();
    }
    public static final Parcelable.Creator<Expense> CREATOR = new Parcelable.Creator<Expense>() {
        @Override
        public Expense createFromParcel(Parcel parcel) {
            return new Expense(parcel);
        }

        @Override
        public Expense[] newArray(int i) {
            // Returns an array of i null slots for the framework to fill.
            return new Expense[i];
        }
    };
    //----------PARCELABLE PART END----------\\

    //----------GETTERS BEGIN----------\\
    public String getData() {
        return data;
    }

    public String getDescricao() {
        return descricao;
    }

    public long getId() {
        return id;
    }

    public double getValor() {
        return valor;
    }
    //----------GETTERS END----------\\

    //----------SETTERS BEGIN----------\\
    public void setData(String data) {
        this.data = data;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }
    //----------SETTERS END----------\\
}
