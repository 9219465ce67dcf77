/*
 * Holds a catalogue item's identity, names, counts, barcode, price, cost and photo flag, and lets
 * Android move it between components as a Parcel. writeToParcel and the Parcel constructor, which
 * CREATOR calls, must list the eleven fields in one order. nomeEmMinusculo is its own field:
 * setNome never updates it and setNomeEmMinusculo stores the text without lowercasing it, so any
 * link between the two is up to the caller.
 */
package app.model;

import app.format.ToStringHelper;

import android.os.Parcel;
import android.os.Parcelable;

public final class Product implements Parcelable {

    private String codigoDeBarra, descricao, id, nome, nomeEmMinusculo;
    private double custo, valor;
    private int posicao, quantidade, quantidadeAlerta;
    private boolean foto;

    /**
     * Fields start null, zero or false until the setters fill them.
     */
    public Product() {
    }

    @Override
    public String toString() {
        final StringBuilder builder;

        // The output follows the parcel order; appendField receives each value together with the
        // label of the field after it.
        builder = new StringBuilder("Produto{id='");
        ToStringHelper.appendField(builder, id, '\'', ", nome='");
        ToStringHelper.appendField(builder, nome, '\'', ", nomeEmMinusculo='");
        ToStringHelper.appendField(builder, nomeEmMinusculo, '\'', ", descricao='");
        ToStringHelper.appendField(builder, descricao, '\'', ", posicao=");
        builder.append(posicao).append(", quantidade=").append(quantidade);
        builder.append(", quantidadeAlerta=").append(quantidadeAlerta).append(", codigoDeBarra='");
        ToStringHelper.appendField(builder, codigoDeBarra, '\'', ", valor=");
        builder.append(valor).append(", custo=").append(custo).append(", foto=").append(foto).append('}');
        return builder.toString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Strings and ints interleave here, with codigoDeBarra after the three ints; the Parcel
        // constructor must read in exactly this order or the later values shift into the wrong
        // fields.
        dest.writeString(id);
        dest.writeString(nome);
        dest.writeString(nomeEmMinusculo);
        dest.writeString(descricao);
        dest.writeInt(posicao);
        dest.writeInt(quantidade);
        dest.writeInt(quantidadeAlerta);
        dest.writeString(codigoDeBarra);
        dest.writeDouble(valor);
        dest.writeDouble(custo);
        // foto is sent as 1 or 0; any nonzero byte reads back as true.
        dest.writeByte((byte) (foto ? 1 : 0));
    }

    /**
     * Android finds CREATOR by name to rebuild a Product from a Parcel or to size an array of
     * them.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(final Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(final int size) {
            return new Product[size];
        }
    };

    public Product(final Parcel in) {
        id = in.readString();
        nome = in.readString();
        nomeEmMinusculo = in.readString();
        descricao = in.readString();
        posicao = in.readInt();
        quantidade = in.readInt();
        quantidadeAlerta = in.readInt();
        codigoDeBarra = in.readString();
        valor = in.readDouble();
        custo = in.readDouble();
        foto = in.readByte() != 0;
    }

    public String getCodigoDeBarra() {
        return codigoDeBarra;
    }

    public double getCusto() {
        return custo;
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

    public String getNomeEmMinusculo() {
        return nomeEmMinusculo;
    }

    public int getPosicao() {
        return posicao;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public int getQuantidadeAlerta() {
        return quantidadeAlerta;
    }

    public double getValor() {
        return valor;
    }

    public boolean isFoto() {
        return foto;
    }

    public void setCodigoDeBarra(final String codigoDeBarra) {
        this.codigoDeBarra = codigoDeBarra;
    }

    public void setCusto(final double custo) {
        this.custo = custo;
    }

    public void setDescricao(final String descricao) {
        this.descricao = descricao;
    }

    public void setFoto(final boolean foto) {
        this.foto = foto;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setNome(final String nome) {
        this.nome = nome;
    }

    public void setNomeEmMinusculo(final String nomeEmMinusculo) {
        this.nomeEmMinusculo = nomeEmMinusculo;
    }

    public void setPosicao(final int posicao) {
        this.posicao = posicao;
    }

    /**
     * No range check: any int, including a negative value, is stored as given.
     */
    public void setQuantidade(final int quantidade) {
        this.quantidade = quantidade;
    }

    public void setQuantidadeAlerta(final int quantidadeAlerta) {
        this.quantidadeAlerta = quantidadeAlerta;
    }

    public void setValor(final double valor) {
        this.valor = valor;
    }
}
