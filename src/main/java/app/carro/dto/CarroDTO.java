/*
 * Holds one vehicle record's data as a flat set of text fields, counters, money amounts and flags,
 * so it can be passed between Android components as a Parcelable. An instance is filled field by
 * field through setters, loaded from a CarRecord by the copy method, or rebuilt from a Parcel
 * through CREATOR. writeToParcel and the Parcel constructor form a pair that must agree on the
 * exact type and sequence of every value. No method derives one field from another except the copy
 * method, which computes valorTotal once.
 */
package app.carro.dto;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.CarRecord;

/**
 * Every field is private with a plain getter and setter, and no setter validates or recomputes
 * anything, so callers are responsible for keeping related values consistent, such as valorTotal
 * and its parts.
 */
public final class CarroDTO implements Parcelable {
    /**
     * Filled from the record's id in the copy method.
     */
    private String numero;
    private String placa;
    private String tamanho;
    /**
     * Holds the text form of the record's entry time, or an empty string when the record has none.
     */
    private String dataEntrada;
    private String dataSaida;
    private String permanencia;
    private String servicos;
    private String nomeCliente;
    private String celularCliente;
    private String formaPagamento;
    private String inicioServico;
    private String fimServico;
    private int numeroAcessos;
    private int totalAcessos;
    private int noEstacionamento;
    /**
     * The copy method always resets this to 0, whatever the source record holds.
     */
    private int data;
    private double valorTotal; //vai sumar valor em produtos com valor em servicos
    private double valorEmServicos;
    private double custoEmServicos;
    private double desconto;
    private double valorRecebido;
    /**
     * Like fotoEntrada and agendado, this travels through the Parcel as a single byte, 1 for true
     * and 0 for false.
     */
    private boolean pagamentoCartao;
    private boolean fotoEntrada;
    private String funcionarioEntrada;
    private String funcionarioSaida;
    private String funcionarioServico;
    private String idFuncionarioServico;
    private String avarias;
    private String observacoes;
    private String convenio;
    private String cpfCnpj;
    private String modelo;
    private String cor;
    private String dataOrdenacao;
    private String dataPrevisaoEntrega;
    private String horaPrevisaoEntrega;
    private String previsaoEntrega;
    private String produtosSelecionados;
    private String quilometragem;
    private String defeito;
    private String laudoTecnico;
    private String garantia;
    private String prisma;
    private String fotosAvarias;
    private String email;
    private String endereco;
    private String pontoReferencia;
    private String anoFabricacaoModelo;
    private String status;
    private double valorEmProdutos; //quanto foi o valor dos produtos
    private double custoEmProdutos;
    private double kmPercorridos;
    private double valorKmPercorridos;
    private int horasTrabalhadas;
    private double valorHorasTrabalhadas;
    private boolean agendado;
    private String infoAuxiliar;

    /**
     * Android finds this public static field by its exact name when unparceling, so it must keep
     * that name and modifier for CarroDTO values to be read back from an Intent or Bundle.
     */
    public final static Creator<CarroDTO> CREATOR = new Creator<CarroDTO>() {
        @Override
        public CarroDTO createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which must consume values in the same order
            // writeToParcel produced them.
            return new CarroDTO(in);
        }

        @Override
        public CarroDTO[] newArray(int size) {
            // Returns an array of the requested length with every slot null; for example, size 3
            // yields three null entries.
            return new CarroDTO[size];
        }
    };

    /**
     * Este método copia os dados do carro informado para este DTO.
     */
    public void copiarCarroParaCarroDTOEmCadastrarCliente(CarRecord car) {
        this.numero = car.getId();
        this.placa = car.getPlaca();
        this.tamanho = car.getTamanho();
        // The null check keeps toString from being called on a missing entry time; callers then
        // see an empty string rather than null.
        if (car.getHoraEntrada() == null) {
            this.dataEntrada = "";
        } else {
            this.dataEntrada = car.getHoraEntrada().toString();
        }
        this.dataSaida = car.getDataSaida();
        this.servicos = car.getServicos();
        this.nomeCliente = car.getNomeCliente();
        this.celularCliente = car.getCelularCliente();
        this.numeroAcessos = car.getNumeroAcessos();
        this.totalAcessos = car.getTotalAcessos();
        this.noEstacionamento = car.getNoEstacionamento();
        // data, pagamentoCartao and fotoEntrada are set to fixed defaults here rather than copied
        // from the record.
        this.data = 0;
        // Summed from the record's own services and products values; for example, 120.0 in
        // services plus 35.5 in products gives 155.5. This DTO's valorEmProdutos field is not
        // assigned by this method.
        this.valorTotal = car.getValorEmServicos() + car.getValorEmProdutos();
        this.valorEmServicos = car.getValorEmServicos();
        this.custoEmServicos = car.getCustoEmServicos();
        this.valorRecebido = car.getValorRecebido();
        this.pagamentoCartao = false;
        this.fotoEntrada = false;
        this.cpfCnpj = car.getCpfCnpj();
        this.modelo = car.getModelo();
        this.cor = car.getCor();
        this.email = car.getEmail();
        this.endereco = car.getEndereco();
        this.pontoReferencia = car.getPontoReferencia();
        this.anoFabricacaoModelo = car.getAnoFabricacaoModelo();
        // Fields not assigned above, such as permanencia, desconto, the funcionario fields,
        // produtosSelecionados and valorEmProdutos, keep whatever this instance already held,
        // which on a new CarroDTO() is null, 0, 0.0 or false.
        this.status = car.getStatus();
    }

    /**
     * Leaves every String null, every number zero and every flag false until setters or the copy
     * method fill them.
     */
    public CarroDTO() {
    }

    @Override
    public String toString() {
        // Lists every field; text values are wrapped in single quotes and a null one prints as
        // null. The order follows the field declarations, not the Parcel order.
        return "CarroDTO{" +
                "numero='" + numero + '\'' +
                ", placa='" + placa + '\'' +
                ", tamanho='" + tamanho + '\'' +
                ", dataEntrada='" + dataEntrada + '\'' +
                ", dataSaida='" + dataSaida + '\'' +
                ", permanencia='" + permanencia + '\'' +
                ", servicos='" + servicos + '\'' +
                ", nomeCliente='" + nomeCliente + '\'' +
                ", celularCliente='" + celularCliente + '\'' +
                ", formaPagamento='" + formaPagamento + '\'' +
                ", inicioServico='" + inicioServico + '\'' +
                ", fimServico='" + fimServico + '\'' +
                ", numeroAcessos=" + numeroAcessos +
                ", totalAcessos=" + totalAcessos +
                ", noEstacionamento=" + noEstacionamento +
                ", data=" + data +
                ", valorTotal=" + valorTotal +
                ", valorEmServicos=" + valorEmServicos +
                ", custoEmServicos=" + custoEmServicos +
                ", desconto=" + desconto +
                ", valorRecebido=" + valorRecebido +
                ", pagamentoCartao=" + pagamentoCartao +
                ", fotoEntrada=" + fotoEntrada +
                ", funcionarioEntrada='" + funcionarioEntrada + '\'' +
                ", funcionarioSaida='" + funcionarioSaida + '\'' +
                ", funcionarioServico='" + funcionarioServico + '\'' +
                ", idFuncionarioServico='" + idFuncionarioServico + '\'' +
                ", avarias='" + avarias + '\'' +
                ", observacoes='" + observacoes + '\'' +
                ", convenio='" + convenio + '\'' +
                ", dataOrdenacao='" + dataOrdenacao + '\'' +
                ", cpfCnpj='" + cpfCnpj + '\'' +
                ", modelo='" + modelo + '\'' +
                ", cor='" + cor + '\'' +
                ", dataPrevisaoEntrega='" + dataPrevisaoEntrega + '\'' +
                ", horaPrevisaoEntrega='" + horaPrevisaoEntrega + '\'' +
                ", previsaoEntrega='" + previsaoEntrega + '\'' +
                ", produtosSelecionados='" + produtosSelecionados + '\'' +
                ", quilometragem='" + quilometragem + '\'' +
                ", defeito='" + defeito + '\'' +
                ", laudoTecnico='" + laudoTecnico + '\'' +
                ", garantia='" + garantia + '\'' +
                ", prisma='" + prisma + '\'' +
                ", fotosAvarias='" + fotosAvarias + '\'' +
                ", email='" + email + '\'' +
                ", endereco='" + endereco + '\'' +
                ", pontoReferencia='" + pontoReferencia + '\'' +
                ", anoFabricacaoModelo='" + anoFabricacaoModelo + '\'' +
                ", status='" + status + '\'' +
                ", valorEmProdutos=" + valorEmProdutos +
                ", custoEmProdutos=" + custoEmProdutos +
                ", kmPercorridos=" + kmPercorridos +
                ", valorKmPercorridos=" + valorKmPercorridos +
                ", horasTrabalhadas=" + horasTrabalhadas +
                ", valorHorasTrabalhadas=" + valorHorasTrabalhadas +
                ", agendado=" + agendado +
                ", infoAuxiliar='" + infoAuxiliar + '\'' +
                '}';
    }

    /**
     * Reads must mirror writeToParcel exactly in both type and order: 19 strings, 4 ints, 5
     * doubles, 2 flag bytes, 19 more strings, then a mixed tail. If one read is added, removed or
     * moved on only one side, every later field receives the wrong value, or the read fails.
     */
    public CarroDTO(Parcel in) {
        numero = in.readString();
        placa = in.readString();
        tamanho = in.readString();
        dataEntrada = in.readString();
        dataSaida = in.readString();
        permanencia = in.readString();
        servicos = in.readString();
        nomeCliente = in.readString();
        celularCliente = in.readString();
        formaPagamento = in.readString();
        inicioServico = in.readString();
        fimServico = in.readString();
        funcionarioEntrada = in.readString();
        funcionarioSaida = in.readString();
        funcionarioServico = in.readString();
        idFuncionarioServico = in.readString();
        avarias = in.readString();
        observacoes = in.readString();
        convenio = in.readString();
        // The four ints start only after the first 19 strings, which include the funcionario,
        // avarias, observacoes and convenio fields even though those are declared further down.
        numeroAcessos = in.readInt();
        totalAcessos = in.readInt();
        noEstacionamento = in.readInt();
        data = in.readInt();
        valorTotal = in.readDouble();
        valorEmServicos = in.readDouble();
        custoEmServicos = in.readDouble();
        desconto = in.readDouble();
        valorRecebido = in.readDouble();
        // Any nonzero byte becomes true, which matches the 1 or 0 written by writeToParcel.
        pagamentoCartao = in.readByte() != 0;
        fotoEntrada = in.readByte() != 0;
        // The second block of 19 strings, running from cpfCnpj to status.
        cpfCnpj = in.readString();
        modelo = in.readString();
        cor = in.readString();
        dataOrdenacao = in.readString();
        dataPrevisaoEntrega = in.readString();
        horaPrevisaoEntrega = in.readString();
        previsaoEntrega = in.readString();
        produtosSelecionados = in.readString();
        quilometragem = in.readString();
        defeito = in.readString();
        laudoTecnico = in.readString();
        garantia = in.readString();
        prisma = in.readString();
        fotosAvarias = in.readString();
        email = in.readString();
        endereco = in.readString();
        pontoReferencia = in.readString();
        anoFabricacaoModelo = in.readString();
        status = in.readString();
        // In this tail an int, horasTrabalhadas, sits between doubles, so its read type must stay
        // readInt or the following double and everything after it shift.
        valorEmProdutos = in.readDouble();
        custoEmProdutos = in.readDouble();
        kmPercorridos = in.readDouble();
        valorKmPercorridos = in.readDouble();
        horasTrabalhadas = in.readInt();
        valorHorasTrabalhadas = in.readDouble();
        agendado = in.readByte() != 0;
        // infoAuxiliar is read last. A field appended after it in both methods leaves all existing
        // positions unchanged.
        infoAuxiliar = in.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(numero);
        dest.writeString(placa);
        dest.writeString(tamanho);
        dest.writeString(dataEntrada);
        dest.writeString(dataSaida);
        dest.writeString(permanencia);
        dest.writeString(servicos);
        dest.writeString(nomeCliente);
        dest.writeString(celularCliente);
        dest.writeString(formaPagamento);
        dest.writeString(inicioServico);
        dest.writeString(fimServico);
        dest.writeString(funcionarioEntrada);
        dest.writeString(funcionarioSaida);
        dest.writeString(funcionarioServico);
        dest.writeString(idFuncionarioServico);
        dest.writeString(avarias);
        dest.writeString(observacoes);
        dest.writeString(convenio);
        // Ints begin only after all 19 strings of the first block have been written.
        dest.writeInt(numeroAcessos);
        dest.writeInt(totalAcessos);
        dest.writeInt(noEstacionamento);
        dest.writeInt(data);
        dest.writeDouble(valorTotal);
        dest.writeDouble(valorEmServicos);
        dest.writeDouble(custoEmServicos);
        dest.writeDouble(desconto);
        dest.writeDouble(valorRecebido);
        // Flags are written as a byte of 1 or 0 because the reading side treats any nonzero byte
        // as true.
        dest.writeByte((byte) (pagamentoCartao ? 1 : 0));
        dest.writeByte((byte) (fotoEntrada ? 1 : 0));
        dest.writeString(cpfCnpj);
        dest.writeString(modelo);
        dest.writeString(cor);
        dest.writeString(dataOrdenacao);
        dest.writeString(dataPrevisaoEntrega);
        dest.writeString(horaPrevisaoEntrega);
        dest.writeString(previsaoEntrega);
        dest.writeString(produtosSelecionados);
        dest.writeString(quilometragem);
        dest.writeString(defeito);
        dest.writeString(laudoTecnico);
        dest.writeString(garantia);
        dest.writeString(prisma);
        dest.writeString(fotosAvarias);
        dest.writeString(email);
        dest.writeString(endereco);
        dest.writeString(pontoReferencia);
        dest.writeString(anoFabricacaoModelo);
        dest.writeString(status);
        dest.writeDouble(valorEmProdutos);
        dest.writeDouble(custoEmProdutos);
        dest.writeDouble(kmPercorridos);
        dest.writeDouble(valorKmPercorridos);
        // Written as an int between two doubles; the reading side depends on that exact type and
        // position.
        dest.writeInt(horasTrabalhadas);
        dest.writeDouble(valorHorasTrabalhadas);
        dest.writeByte((byte) (agendado ? 1 : 0));
        // The final value written; it must also stay the final one read.
        dest.writeString(infoAuxiliar);
    }

    public String getAnoFabricacaoModelo() {
        return anoFabricacaoModelo;
    }

    public String getAvarias() {
        return avarias;
    }

    public String getCelularCliente() {
        return celularCliente;
    }

    public String getConvenio() {
        return convenio;
    }

    public String getCor() {
        return cor;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public double getCustoEmProdutos() {
        return custoEmProdutos;
    }

    public double getCustoEmServicos() {
        return custoEmServicos;
    }

    /**
     * Returns the stored int, which the copy method resets to 0.
     */
    public int getData() {
        return data;
    }

    /**
     * Returns an empty string, not null, after the copy method runs on a record with no entry
     * time.
     */
    public String getDataEntrada() {
        return dataEntrada;
    }

    public String getDataOrdenacao() {
        return dataOrdenacao;
    }

    public String getDataPrevisaoEntrega() {
        return dataPrevisaoEntrega;
    }

    public String getDataSaida() {
        return dataSaida;
    }

    public String getDefeito() {
        return defeito;
    }

    public double getDesconto() {
        return desconto;
    }

    public String getEmail() {
        return email;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getFimServico() {
        return fimServico;
    }

    public String getFormaPagamento() {
        return formaPagamento;
    }

    public String getFotosAvarias() {
        return fotosAvarias;
    }

    public String getFuncionarioEntrada() {
        return funcionarioEntrada;
    }

    public String getFuncionarioSaida() {
        return funcionarioSaida;
    }

    public String getFuncionarioServico() {
        return funcionarioServico;
    }

    public String getGarantia() {
        return garantia;
    }

    public String getHoraPrevisaoEntrega() {
        return horaPrevisaoEntrega;
    }

    public int getHorasTrabalhadas() {
        return horasTrabalhadas;
    }

    public String getIdFuncionarioServico() {
        return idFuncionarioServico;
    }

    public String getInfoAuxiliar() {
        return infoAuxiliar;
    }

    public String getInicioServico() {
        return inicioServico;
    }

    public double getKmPercorridos() {
        return kmPercorridos;
    }

    public String getLaudoTecnico() {
        return laudoTecnico;
    }

    public String getModelo() {
        return modelo;
    }

    public int getNoEstacionamento() {
        return noEstacionamento;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public String getNumero() {
        return numero;
    }

    public int getNumeroAcessos() {
        return numeroAcessos;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public String getPermanencia() {
        return permanencia;
    }

    public String getPlaca() {
        return placa;
    }

    public String getPontoReferencia() {
        return pontoReferencia;
    }

    public String getPrevisaoEntrega() {
        return previsaoEntrega;
    }

    public String getPrisma() {
        return prisma;
    }

    public String getProdutosSelecionados() {
        return produtosSelecionados;
    }

    public String getQuilometragem() {
        return quilometragem;
    }

    public String getServicos() {
        return servicos;
    }

    public String getStatus() {
        return status;
    }

    public String getTamanho() {
        return tamanho;
    }

    public int getTotalAcessos() {
        return totalAcessos;
    }

    /**
     * Returns only what setValorEmProdutos or unparceling stored; the copy method does not set it.
     */
    public double getValorEmProdutos() {
        return valorEmProdutos;
    }

    public double getValorEmServicos() {
        return valorEmServicos;
    }

    public double getValorHorasTrabalhadas() {
        return valorHorasTrabalhadas;
    }

    public double getValorKmPercorridos() {
        return valorKmPercorridos;
    }

    public double getValorRecebido() {
        return valorRecebido;
    }

    /**
     * Returns the stored total; it is not recalculated from valorEmServicos and valorEmProdutos
     * when this is called.
     */
    public double getValorTotal() {
        return valorTotal;
    }

    public boolean isAgendado() {
        return agendado;
    }

    public boolean isFotoEntrada() {
        return fotoEntrada;
    }

    public boolean isPagamentoCartao() {
        return pagamentoCartao;
    }

    public void setAgendado(boolean agendado) {
        this.agendado = agendado;
    }

    public void setAnoFabricacaoModelo(String anoFabricacaoModelo) {
        this.anoFabricacaoModelo = anoFabricacaoModelo;
    }

    public void setAvarias(String avarias) {
        this.avarias = avarias;
    }

    public void setCelularCliente(String celularCliente) {
        this.celularCliente = celularCliente;
    }

    public void setConvenio(String convenio) {
        this.convenio = convenio;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setCustoEmProdutos(double custoEmProdutos) {
        this.custoEmProdutos = custoEmProdutos;
    }

    public void setCustoEmServicos(double custoEmServicos) {
        this.custoEmServicos = custoEmServicos;
    }

    public void setData(int data) {
        this.data = data;
    }

    public void setDataEntrada(String dataEntrada) {
        this.dataEntrada = dataEntrada;
    }

    public void setDataOrdenacao(String dataOrdenacao) {
        this.dataOrdenacao = dataOrdenacao;
    }

    public void setDataPrevisaoEntrega(String dataPrevisaoEntrega) {
        this.dataPrevisaoEntrega = dataPrevisaoEntrega;
    }

    public void setDataSaida(String dataSaida) {
        this.dataSaida = dataSaida;
    }

    public void setDefeito(String defeito) {
        this.defeito = defeito;
    }

    public void setDesconto(double desconto) {
        this.desconto = desconto;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setFimServico(String fimServico) {
        this.fimServico = fimServico;
    }

    public void setFormaPagamento(String formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public void setFotoEntrada(boolean fotoEntrada) {
        this.fotoEntrada = fotoEntrada;
    }

    public void setFotosAvarias(String fotosAvarias) {
        this.fotosAvarias = fotosAvarias;
    }

    public void setFuncionarioEntrada(String funcionarioEntrada) {
        this.funcionarioEntrada = funcionarioEntrada;
    }

    public void setFuncionarioSaida(String funcionarioSaida) {
        this.funcionarioSaida = funcionarioSaida;
    }

    public void setFuncionarioServico(String funcionarioServico) {
        this.funcionarioServico = funcionarioServico;
    }

    public void setGarantia(String garantia) {
        this.garantia = garantia;
    }

    public void setHoraPrevisaoEntrega(String horaPrevisaoEntrega) {
        this.horaPrevisaoEntrega = horaPrevisaoEntrega;
    }

    public void setHorasTrabalhadas(int horasTrabalhadas) {
        this.horasTrabalhadas = horasTrabalhadas;
    }

    public void setIdFuncionarioServico(String idFuncionarioServico) {
        this.idFuncionarioServico = idFuncionarioServico;
    }

    public void setInfoAuxiliar(String infoAuxiliar) {
        this.infoAuxiliar = infoAuxiliar;
    }

    public void setInicioServico(String inicioServico) {
        this.inicioServico = inicioServico;
    }

    public void setKmPercorridos(double kmPercorridos) {
        this.kmPercorridos = kmPercorridos;
    }

    public void setLaudoTecnico(String laudoTecnico) {
        this.laudoTecnico = laudoTecnico;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public void setNoEstacionamento(int noEstacionamento) {
        this.noEstacionamento = noEstacionamento;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setNumeroAcessos(int numeroAcessos) {
        this.numeroAcessos = numeroAcessos;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

    public void setPagamentoCartao(boolean pagamentoCartao) {
        this.pagamentoCartao = pagamentoCartao;
    }

    public void setPermanencia(String permanencia) {
        this.permanencia = permanencia;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public void setPontoReferencia(String pontoReferencia) {
        this.pontoReferencia = pontoReferencia;
    }

    public void setPrevisaoEntrega(String previsaoEntrega) {
        this.previsaoEntrega = previsaoEntrega;
    }

    public void setPrisma(String prisma) {
        this.prisma = prisma;
    }

    public void setProdutosSelecionados(String produtosSelecionados) {
        this.produtosSelecionados = produtosSelecionados;
    }

    public void setQuilometragem(String quilometragem) {
        this.quilometragem = quilometragem;
    }

    public void setServicos(String servicos) {
        this.servicos = servicos;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTamanho(String tamanho) {
        this.tamanho = tamanho;
    }

    public void setTotalAcessos(int totalAcessos) {
        this.totalAcessos = totalAcessos;
    }

    /**
     * Changing the products value here does not update valorTotal.
     */
    public void setValorEmProdutos(double valorEmProdutos) {
        this.valorEmProdutos = valorEmProdutos;
    }

    /**
     * Changing the services value here does not update valorTotal; call setValorTotal as well if
     * the total should follow.
     */
    public void setValorEmServicos(double valorEmServicos) {
        this.valorEmServicos = valorEmServicos;
    }

    public void setValorHorasTrabalhadas(double valorHorasTrabalhadas) {
        this.valorHorasTrabalhadas = valorHorasTrabalhadas;
    }

    public void setValorKmPercorridos(double valorKmPercorridos) {
        this.valorKmPercorridos = valorKmPercorridos;
    }

    public void setValorRecebido(double valorRecebido) {
        this.valorRecebido = valorRecebido;
    }

    /**
     * Overwrites only the stored total and leaves valorEmServicos and valorEmProdutos as they
     * were.
     */
    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }
}
