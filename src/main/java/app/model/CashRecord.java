/*
 * Holds one cash-ledger row that is built from a CarroDTO, Expense, DirectSale or CarRecord, or
 * rebuilt from an Android Parcel. Each converting constructor sets tipo to a fixed literal, takes
 * ano and mes from the source's date text by fixed character positions (or from the caller, for
 * CarRecord), copies the amounts and starts with cancelado false. writeToParcel and the Parcel
 * constructor share one field order, and CREATOR relies on that order.
 */
package app.model;

import app.carro.dto.CarroDTO;
import app.format.ToStringHelper;

import android.os.Parcel;
import android.os.Parcelable;

public final class CashRecord implements Parcelable {

    private String ano, id, mes, tipo;
    private double valorDespesa, valorRenda;
    private boolean cancelado;

    /**
     * Leaves strings null, amounts 0.0 and cancelado false; callers fill the row through the
     * setters.
     */
    public CashRecord() {
    }

    @Override
    public String toString() {
        final StringBuilder builder;

        // Each appendField call gets a value, the quote that closes it and the label that opens
        // the next field, so the labels run one call ahead of the values.
        builder = new StringBuilder("RegistroCaixa{id='");
        ToStringHelper.appendField(builder, id, '\'', ", tipo='");
        ToStringHelper.appendField(builder, tipo, '\'', ", ano='");
        ToStringHelper.appendField(builder, ano, '\'', ", mes='");
        ToStringHelper.appendField(builder, mes, '\'', ", cancelado=");
        builder.append(cancelado).append(", valorRenda=").append(valorRenda);
        builder.append(", valorDespesa=").append(valorDespesa).append('}');
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order here must match the Parcel constructor exactly; swapping two writes of the
        // same type would put values into the wrong fields without any error.
        dest.writeString(id);
        dest.writeString(tipo);
        dest.writeString(ano);
        dest.writeString(mes);
        dest.writeDouble(valorRenda);
        dest.writeDouble(valorDespesa);
        // The boolean travels as a byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (cancelado ? 1 : 0));
    }

    public static final Creator<CashRecord> CREATOR = new Creator<CashRecord>() {
        @Override
        public CashRecord createFromParcel(final Parcel in) {
            return new CashRecord(in);
        }

        @Override
        public CashRecord[] newArray(final int size) {
            return new CashRecord[size];
        }
    };

    public CashRecord(final CarroDTO carroDto) {
        setId(carroDto.getPlaca() + "-" + carroDto.getNumero());
        setTipo("Receita");
        // getData is turned into text through a StringBuilder, then characters 0–3 become ano and
        // 4–5 become mes; text rendering as 12345678 gives ano "1234" and mes "56", and fewer than
        // six characters throws StringIndexOutOfBoundsException.
        setAno(new StringBuilder("").append(carroDto.getData()).toString().substring(0, 4));
        setMes(new StringBuilder("").append(carroDto.getData()).toString().substring(4, 6));
        setCancelado(false);
        setValorRenda(carroDto.getValorRecebido());

        // valorDespesa is the sum of both costs; for example, 40.0 in products plus 60.0 in
        // services gives 100.0.
        final double totalDespesa;

        totalDespesa = carroDto.getCustoEmProdutos();
        setValorDespesa(totalDespesa + carroDto.getCustoEmServicos());
    }

    public CashRecord(final Expense expense) {
        setId(new StringBuilder("").append(expense.getId()).toString());
        setTipo("Despesa");
        // This date text is read with another layout than CarroDTO's: mes is characters 3–4 and
        // ano is 6–9, so "12/34/5678" gives mes "34" and ano "5678"; text under ten characters
        // throws.
        setAno(expense.getData().substring(6, 10));
        setMes(expense.getData().substring(3, 5));
        setCancelado(false);
        // A Despesa row carries its amount only in valorDespesa.
        setValorRenda(0.0);
        setValorDespesa(expense.getValor());
    }

    public CashRecord(final DirectSale sale) {
        // The id comes from getOrdenacaoDataNumero, and getDataVenda is cut at the same positions
        // as the Expense date.
        setId(new StringBuilder("").append(sale.getOrdenacaoDataNumero()).toString());
        setTipo("Receita");
        setAno(sale.getDataVenda().substring(6, 10));
        setMes(sale.getDataVenda().substring(3, 5));
        setCancelado(false);
        setValorRenda(sale.getValorRecebido());
        setValorDespesa(sale.getCustoTotal());
    }

    public String getAno() {
        return ano;
    }

    public String getId() {
        return id;
    }

    public String getMes() {
        return mes;
    }

    public String getTipo() {
        return tipo;
    }

    public double getValorDespesa() {
        return valorDespesa;
    }

    public double getValorRenda() {
        return valorRenda;
    }

    public boolean isCancelado() {
        return cancelado;
    }

    public void setAno(final String ano) {
        this.ano = ano;
    }

    public void setCancelado(final boolean cancelado) {
        this.cancelado = cancelado;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setMes(final String mes) {
        this.mes = mes;
    }

    public void setTipo(final String tipo) {
        this.tipo = tipo;
    }

    public void setValorDespesa(final double valorDespesa) {
        this.valorDespesa = valorDespesa;
    }

    public void setValorRenda(final double valorRenda) {
        this.valorRenda = valorRenda;
    }

    /**
     * Unlike the CarroDTO path, ano and mes come from the caller instead of being parsed, and the
     * id joins placa with getId rather than with a number.
     */
    public CashRecord(final CarRecord serviceOrder, final String ano, final String mes) {
        setId(serviceOrder.getPlaca() + "-" + serviceOrder.getId());
        setTipo("Receita");
        setAno(ano);
        setMes(mes);
        setCancelado(false);
        setValorRenda(serviceOrder.getValorRecebido());

        final double totalDespesa;

        totalDespesa = serviceOrder.getCustoEmProdutos();
        setValorDespesa(totalDespesa + serviceOrder.getCustoEmServicos());
    }

    /**
     * Mirrors writeToParcel field for field: four strings, two doubles, then the cancelado byte.
     */
    public CashRecord(final Parcel in) {
        id = in.readString();
        tipo = in.readString();
        ano = in.readString();
        mes = in.readString();
        valorRenda = in.readDouble();
        valorDespesa = in.readDouble();
        cancelado = in.readByte() != 0;
    }
}
