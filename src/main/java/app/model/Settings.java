/*
 * Holds the establishment's configuration as one bean: trade name, address, CNPJ and phone texts,
 * entry-receipt messages, PIX key and payment QR data, print choices, role permissions, feature
 * switches and two charge rates. The public constants give the exact label texts that some String
 * fields are meant to hold. State moves only through the getter and setter pairs, and toString
 * lists every field for inspection.
 */
package app.model;

/**
 * Plain mutable settings holder. Every field has a getter and a setter, no setter checks or
 * normalizes its argument, and the class keeps no field in step with another.
 */
public final class Settings {

    /**
     * These are the three print-choice labels. Nothing here compares imprimirMarca against them,
     * so any other text is stored as given, and any check has to happen in the callers.
     */
    public static final String IMPRIMIR_NOME = "Imprimir nome";
    /**
     * IMPRIMIR_NOME is a prefix of IMPRIMIR_NOME_LOGOTIPO, so a startsWith or contains test for it
     * also matches the combined choice; only equals tells the three labels apart.
     */
    public static final String IMPRIMIR_LOGOTIPO = "Imprimir logotipo";
    /**
     * Under equals the texts are case- and space-sensitive: "imprimir nome e logotipo" in lower
     * case does not equal this constant.
     */
    public static final String IMPRIMIR_NOME_LOGOTIPO = "Imprimir nome e logotipo";

    /**
     * These are phone-type labels. tipoTelefone is a free String and is not checked against them
     * here.
     */
    public static String TIPO_TELEFONE = "Telefone";
    /**
     * TIPO_TELEFONE_WHATSAPP is also the first word of WHATSAPP_COMUM and WHATSAPP_BUSINESS, so a
     * startsWith test for it matches a WhatsApp variant as well as the phone-type label; equals
     * keeps them apart.
     */
    public static String TIPO_TELEFONE_WHATSAPP = "WhatsApp";
    /**
     * These are the WhatsApp variants. tipoWhatsApp likewise accepts any String, and the class
     * does not tie it to tipoTelefone.
     */
    public static final String WHATSAPP_COMUM = "WhatsApp Comum";
    /**
     * The two variants differ only in their second word, so equals, or an endsWith test on "Comum"
     * or "Business", separates them.
     */
    public static final String WHATSAPP_BUSINESS = "WhatsApp Business";

    /**
     * Every String field starts as null, not empty, until its setter runs. Callers that compare,
     * trim or concatenate these values must handle null.
     */
    private String chavePIX;
    /**
     * Kept as text, so leading zeros and any dots, slashes or dashes survive exactly as typed;
     * adicionarCNPJ is a separate switch that can be on while this is still null.
     */
    private String cnpj;
    /**
     * imprimirEndereco can be true while this is null or empty, so anything that prints the
     * address has to test the text itself, not only the flag.
     */
    private String endereco;
    /**
     * Stored beside temLogotipo without any link, so IMPRIMIR_LOGOTIPO can sit here while
     * temLogotipo is still null.
     */
    private String imprimirMarca;
    /**
     * The second entry-receipt message is a separate field from msgReciboEntrada; either may be
     * set without the other, and each keeps line breaks and spaces as given.
     */
    private String msgDoisReciboEntrada;
    private String msgReciboEntrada;
    /**
     * The trade name; nothing here falls back to another field when it is null.
     */
    private String nomeFantasia;
    /**
     * Held as plain text; this class neither generates nor parses any QR content, it only keeps
     * whatever String is handed to setQrCodePagamento.
     */
    private String qrCodePagamento;
    /**
     * No range is enforced, so zero or a negative count is stored as given. The count is also kept
     * whether or not habilitarPrisma is set.
     */
    private int quantidadePrismas;
    /**
     * telefone, tipoTelefone, tipoWhatsApp and adicionarTelefone describe one contact but are four
     * independent fields; for example tipoWhatsApp can hold WHATSAPP_BUSINESS while tipoTelefone
     * is TIPO_TELEFONE.
     */
    private String telefone;
    /**
     * This is held as a String rather than a boolean, and the class places no constraint on its
     * contents.
     */
    private String temLogotipo;
    private String tipoChavePIX;
    private String tipoTelefone;
    private String tipoWhatsApp;
    /**
     * Every boolean defaults to false, so a freshly built instance has every option off until the
     * setters run.
     */
    private boolean adicionarCNPJ;
    private boolean adicionarTelefone;
    /**
     * The two delete permissions are separate switches: enabling it for ordinary administrators
     * does not enable it for owners, nor the reverse.
     */
    private boolean administradorComumPodeExcluir;
    private boolean administradorProprietarioPodeExcluir;
    /**
     * Each charge flag is set independently of its rate (valorHoraTrabalhada, valorQuilometragem).
     * A flag can be true while its rate is still the default 0.0.
     */
    private boolean cobrarPorHoraTrabalhada;
    private boolean cobrarQuilometragem;
    /**
     * The three funcionario switches are independent of each other and of the administrator ones;
     * e.g. funcionarioComumVerCaixa can be true while funcionarioAtualizarObservacoes is false.
     */
    private boolean funcionarioAtualizarObservacoes;
    private boolean funcionarioComumTirarFotoAposEntrada;
    private boolean funcionarioComumVerCaixa;
    private boolean habilitarAnoFabricacaoModelo;
    private boolean habilitarAssinaturaCliente;
    private boolean habilitarAvarias;
    private boolean habilitarDefeito;
    private boolean habilitarDesconto;
    /**
     * The photo switches habilitarFotoEntrada, funcionarioComumTirarFotoAposEntrada and
     * imprimirFotoCarroTicket are set independently; turning this one off leaves the other two as
     * they were.
     */
    private boolean habilitarFotoEntrada;
    private boolean habilitarGarantia;
    private boolean habilitarLaudoTecnico;
    private boolean habilitarMensagemWhatsApp;
    /**
     * Only a switch; no counter or next number is stored in this class.
     */
    private boolean habilitarNumeracaoSequencial;
    private boolean habilitarObservacoes;
    private boolean habilitarOutrasFormasPagamento;
    private boolean habilitarPDF;
    /**
     * Independent of habilitarOutrasFormasPagamento; enabling later payment does not enable other
     * payment methods.
     */
    private boolean habilitarPagamentoPosterior;
    private boolean habilitarPrevisaoEntrega;
    /**
     * Turning this off does not zero quantidadePrismas, so switching it back on finds the earlier
     * count again.
     */
    private boolean habilitarPrisma;
    /**
     * cobrarQuilometragem and habilitarQuilometragem are two different switches; charging can be
     * on while this one is off, since nothing links them.
     */
    private boolean habilitarQuilometragem;
    /**
     * Can be true while habilitarAvarias is false; neither setter touches the other field.
     */
    private boolean habilitarTirarFotoAvarias;
    private boolean imprimirCPFCNPJRPS;
    private boolean imprimirEndereco;
    private boolean imprimirFotoCarroTicket;
    private boolean imprimirNomeCliente;
    private boolean informarFuncionario;
    private boolean inicioFimServico;
    private boolean modeloCorVeiculo;
    /**
     * Separate from habilitarDesconto; the class does not link a discount switch to accepting a
     * lower payment.
     */
    private boolean receberValorMenor;
    private boolean segundaViaReciboSaida;
    /**
     * The rates are doubles, so decimal amounts are not exact. For example, adding 0.1 three times
     * gives 0.30000000000000004, not 0.3.
     */
    private double valorHoraTrabalhada;
    /**
     * Like valorHoraTrabalhada it is a plain double with no unit or currency stored beside it; 0.0
     * cannot be told apart from a rate never set.
     */
    private double valorQuilometragem;

    /**
     * This leaves every field at its default. No constructor takes values, so all state arrives
     * through the setters.
     */
    public Settings() {
    }

    /**
     * The text is built by hand under the label "Configuracoes", not the class name. A new field
     * does not show up here unless it is added to this list.
     */
    @Override
    public String toString() {
        // String fields are wrapped in quotes, so a null prints as 'null' and cannot be told apart
        // from the literal text "null". Doubles go through Double.toString, so a rate of
        // 10000000.0 prints as 1.0E7.
        return "Configuracoes{" +
                "receberValorMenor=" + receberValorMenor +
                ", nomeFantasia='" + nomeFantasia + '\'' +
                ", imprimirEndereco=" + imprimirEndereco +
                ", endereco='" + endereco + '\'' +
                ", segundaViaReciboSaida=" + segundaViaReciboSaida +
                ", funcionarioComumVerCaixa=" + funcionarioComumVerCaixa +
                ", msgReciboEntrada='" + msgReciboEntrada + '\'' +
                ", msgDoisReciboEntrada='" + msgDoisReciboEntrada + '\'' +
                ", cnpj='" + cnpj + '\'' +
                ", adicionarCNPJ=" + adicionarCNPJ +
                ", telefone='" + telefone + '\'' +
                ", tipoTelefone='" + tipoTelefone + '\'' +
                ", imprimirMarca='" + imprimirMarca + '\'' +
                ", temLogotipo='" + temLogotipo + '\'' +
                ", tipoWhatsApp='" + tipoWhatsApp + '\'' +
                ", qrCodePagamento='" + qrCodePagamento + '\'' +
                ", chavePIX='" + chavePIX + '\'' +
                ", tipoChavePIX='" + tipoChavePIX + '\'' +
                ", adicionarTelefone=" + adicionarTelefone +
                ", modeloCorVeiculo=" + modeloCorVeiculo +
                ", inicioFimServico=" + inicioFimServico +
                ", habilitarDesconto=" + habilitarDesconto +
                ", imprimirNomeCliente=" + imprimirNomeCliente +
                ", informarFuncionario=" + informarFuncionario +
                ", habilitarAvarias=" + habilitarAvarias +
                ", habilitarObservacoes=" + habilitarObservacoes +
                ", habilitarDefeito=" + habilitarDefeito +
                ", habilitarLaudoTecnico=" + habilitarLaudoTecnico +
                ", habilitarQuilometragem=" + habilitarQuilometragem +
                ", habilitarGarantia=" + habilitarGarantia +
                ", habilitarMensagemWhatsApp=" + habilitarMensagemWhatsApp +
                ", habilitarTirarFotoAvarias=" + habilitarTirarFotoAvarias +
                ", imprimirCPFCNPJRPS=" + imprimirCPFCNPJRPS +
                ", habilitarPrevisaoEntrega=" + habilitarPrevisaoEntrega +
                ", habilitarPrisma=" + habilitarPrisma +
                ", quantidadePrismas=" + quantidadePrismas +
                ", habilitarFotoEntrada=" + habilitarFotoEntrada +
                ", funcionarioAtualizarObservacoes=" + funcionarioAtualizarObservacoes +
                ", funcionarioComumTirarFotoAposEntrada=" + funcionarioComumTirarFotoAposEntrada +
                ", habilitarPDF=" + habilitarPDF +
                ", imprimirFotoCarroTicket=" + imprimirFotoCarroTicket +
                ", administradorProprietarioPodeExcluir=" + administradorProprietarioPodeExcluir +
                ", administradorComumPodeExcluir=" + administradorComumPodeExcluir +
                ", habilitarOutrasFormasPagamento=" + habilitarOutrasFormasPagamento +
                ", habilitarPagamentoPosterior=" + habilitarPagamentoPosterior +
                ", habilitarAssinaturaCliente=" + habilitarAssinaturaCliente +
                ", habilitarAnoFabricacaoModelo=" + habilitarAnoFabricacaoModelo +
                ", habilitarNumeracaoSequencial=" + habilitarNumeracaoSequencial +
                ", cobrarQuilometragem=" + cobrarQuilometragem +
                ", valorQuilometragem=" + valorQuilometragem +
                ", cobrarPorHoraTrabalhada=" + cobrarPorHoraTrabalhada +
                ", valorHoraTrabalhada=" + valorHoraTrabalhada +
                '}';
    }

    /**
     * Each getter hands back the field as it is; Strings are immutable, so a caller cannot change
     * a setting through a returned text, only through its setter.
     */
    public String getChavePIX() {
        return chavePIX;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getEndereco() {
        return endereco;
    }

    /**
     * May return null or any text, so IMPRIMIR_NOME.equals(getImprimirMarca()) gives false on null
     * where getImprimirMarca().equals(IMPRIMIR_NOME) would throw a NullPointerException.
     */
    public String getImprimirMarca() {
        return imprimirMarca;
    }

    public String getMsgDoisReciboEntrada() {
        return msgDoisReciboEntrada;
    }

    public String getMsgReciboEntrada() {
        return msgReciboEntrada;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public String getQrCodePagamento() {
        return qrCodePagamento;
    }

    public int getQuantidadePrismas() {
        return quantidadePrismas;
    }

    /**
     * Returns the text untrimmed; null means it was never set on this instance or was set to null.
     */
    public String getTelefone() {
        return telefone;
    }

    /**
     * Returns text, not a flag, so a logo test has to compare Strings and allow for null instead
     * of reading a boolean.
     */
    public String getTemLogotipo() {
        return temLogotipo;
    }

    public String getTipoChavePIX() {
        return tipoChavePIX;
    }

    public String getTipoTelefone() {
        return tipoTelefone;
    }

    public String getTipoWhatsApp() {
        return tipoWhatsApp;
    }

    /**
     * Returns the stored rate even when cobrarPorHoraTrabalhada is false, so a caller charging by
     * the hour has to read both.
     */
    public double getValorHoraTrabalhada() {
        return valorHoraTrabalhada;
    }

    /**
     * Likewise read together with isCobrarQuilometragem; the rate alone does not say whether it
     * applies.
     */
    public double getValorQuilometragem() {
        return valorQuilometragem;
    }

    /**
     * Boolean getters use the is-prefix, which JavaBeans-style mappers read as the property
     * adicionarCNPJ; renaming a getter changes that property name.
     */
    public boolean isAdicionarCNPJ() {
        return adicionarCNPJ;
    }

    public boolean isAdicionarTelefone() {
        return adicionarTelefone;
    }

    public boolean isAdministradorComumPodeExcluir() {
        return administradorComumPodeExcluir;
    }

    public boolean isAdministradorProprietarioPodeExcluir() {
        return administradorProprietarioPodeExcluir;
    }

    public boolean isCobrarPorHoraTrabalhada() {
        return cobrarPorHoraTrabalhada;
    }

    public boolean isCobrarQuilometragem() {
        return cobrarQuilometragem;
    }

    public boolean isFuncionarioAtualizarObservacoes() {
        return funcionarioAtualizarObservacoes;
    }

    public boolean isFuncionarioComumTirarFotoAposEntrada() {
        return funcionarioComumTirarFotoAposEntrada;
    }

    public boolean isFuncionarioComumVerCaixa() {
        return funcionarioComumVerCaixa;
    }

    public boolean isHabilitarAnoFabricacaoModelo() {
        return habilitarAnoFabricacaoModelo;
    }

    public boolean isHabilitarAssinaturaCliente() {
        return habilitarAssinaturaCliente;
    }

    public boolean isHabilitarAvarias() {
        return habilitarAvarias;
    }

    public boolean isHabilitarDefeito() {
        return habilitarDefeito;
    }

    public boolean isHabilitarDesconto() {
        return habilitarDesconto;
    }

    public boolean isHabilitarFotoEntrada() {
        return habilitarFotoEntrada;
    }

    public boolean isHabilitarGarantia() {
        return habilitarGarantia;
    }

    public boolean isHabilitarLaudoTecnico() {
        return habilitarLaudoTecnico;
    }

    public boolean isHabilitarMensagemWhatsApp() {
        return habilitarMensagemWhatsApp;
    }

    public boolean isHabilitarNumeracaoSequencial() {
        return habilitarNumeracaoSequencial;
    }

    public boolean isHabilitarObservacoes() {
        return habilitarObservacoes;
    }

    public boolean isHabilitarOutrasFormasPagamento() {
        return habilitarOutrasFormasPagamento;
    }

    public boolean isHabilitarPDF() {
        return habilitarPDF;
    }

    public boolean isHabilitarPagamentoPosterior() {
        return habilitarPagamentoPosterior;
    }

    public boolean isHabilitarPrevisaoEntrega() {
        return habilitarPrevisaoEntrega;
    }

    public boolean isHabilitarPrisma() {
        return habilitarPrisma;
    }

    public boolean isHabilitarQuilometragem() {
        return habilitarQuilometragem;
    }

    public boolean isHabilitarTirarFotoAvarias() {
        return habilitarTirarFotoAvarias;
    }

    public boolean isImprimirCPFCNPJRPS() {
        return imprimirCPFCNPJRPS;
    }

    public boolean isImprimirEndereco() {
        return imprimirEndereco;
    }

    public boolean isImprimirFotoCarroTicket() {
        return imprimirFotoCarroTicket;
    }

    public boolean isImprimirNomeCliente() {
        return imprimirNomeCliente;
    }

    public boolean isInformarFuncionario() {
        return informarFuncionario;
    }

    public boolean isInicioFimServico() {
        return inicioFimServico;
    }

    public boolean isModeloCorVeiculo() {
        return modeloCorVeiculo;
    }

    public boolean isReceberValorMenor() {
        return receberValorMenor;
    }

    public boolean isSegundaViaReciboSaida() {
        return segundaViaReciboSaida;
    }

    /**
     * Setters change one field per call, so between calls a reader can see a mixed state, e.g.
     * cobrarQuilometragem already true while valorQuilometragem is still 0.0.
     */
    public void setAdicionarCNPJ(boolean adicionarCNPJ) {
        this.adicionarCNPJ = adicionarCNPJ;
    }

    public void setAdicionarTelefone(boolean adicionarTelefone) {
        this.adicionarTelefone = adicionarTelefone;
    }

    /**
     * No field is volatile and no method is synchronized, so a value set on one thread is only
     * guaranteed visible on another after some outside synchronization.
     */
    public void setAdministradorComumPodeExcluir(boolean administradorComumPodeExcluir) {
        this.administradorComumPodeExcluir = administradorComumPodeExcluir;
    }

    public void setAdministradorProprietarioPodeExcluir(boolean administradorProprietarioPodeExcluir) {
        this.administradorProprietarioPodeExcluir = administradorProprietarioPodeExcluir;
    }

    /**
     * The key and its type (tipoChavePIX) are set by separate calls, and nothing here keeps them
     * consistent.
     */
    public void setChavePIX(String chavePIX) {
        this.chavePIX = chavePIX;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setCobrarPorHoraTrabalhada(boolean cobrarPorHoraTrabalhada) {
        this.cobrarPorHoraTrabalhada = cobrarPorHoraTrabalhada;
    }

    public void setCobrarQuilometragem(boolean cobrarQuilometragem) {
        this.cobrarQuilometragem = cobrarQuilometragem;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setFuncionarioAtualizarObservacoes(boolean funcionarioAtualizarObservacoes) {
        this.funcionarioAtualizarObservacoes = funcionarioAtualizarObservacoes;
    }

    public void setFuncionarioComumTirarFotoAposEntrada(boolean funcionarioComumTirarFotoAposEntrada) {
        this.funcionarioComumTirarFotoAposEntrada = funcionarioComumTirarFotoAposEntrada;
    }

    public void setFuncionarioComumVerCaixa(boolean funcionarioComumVerCaixa) {
        this.funcionarioComumVerCaixa = funcionarioComumVerCaixa;
    }

    public void setHabilitarAnoFabricacaoModelo(boolean habilitarAnoFabricacaoModelo) {
        this.habilitarAnoFabricacaoModelo = habilitarAnoFabricacaoModelo;
    }

    public void setHabilitarAssinaturaCliente(boolean habilitarAssinaturaCliente) {
        this.habilitarAssinaturaCliente = habilitarAssinaturaCliente;
    }

    public void setHabilitarAvarias(boolean habilitarAvarias) {
        this.habilitarAvarias = habilitarAvarias;
    }

    public void setHabilitarDefeito(boolean habilitarDefeito) {
        this.habilitarDefeito = habilitarDefeito;
    }

    public void setHabilitarDesconto(boolean habilitarDesconto) {
        this.habilitarDesconto = habilitarDesconto;
    }

    public void setHabilitarFotoEntrada(boolean habilitarFotoEntrada) {
        this.habilitarFotoEntrada = habilitarFotoEntrada;
    }

    public void setHabilitarGarantia(boolean habilitarGarantia) {
        this.habilitarGarantia = habilitarGarantia;
    }

    public void setHabilitarLaudoTecnico(boolean habilitarLaudoTecnico) {
        this.habilitarLaudoTecnico = habilitarLaudoTecnico;
    }

    public void setHabilitarMensagemWhatsApp(boolean habilitarMensagemWhatsApp) {
        this.habilitarMensagemWhatsApp = habilitarMensagemWhatsApp;
    }

    public void setHabilitarNumeracaoSequencial(boolean habilitarNumeracaoSequencial) {
        this.habilitarNumeracaoSequencial = habilitarNumeracaoSequencial;
    }

    public void setHabilitarObservacoes(boolean habilitarObservacoes) {
        this.habilitarObservacoes = habilitarObservacoes;
    }

    public void setHabilitarOutrasFormasPagamento(boolean habilitarOutrasFormasPagamento) {
        this.habilitarOutrasFormasPagamento = habilitarOutrasFormasPagamento;
    }

    public void setHabilitarPDF(boolean habilitarPDF) {
        this.habilitarPDF = habilitarPDF;
    }

    public void setHabilitarPagamentoPosterior(boolean habilitarPagamentoPosterior) {
        this.habilitarPagamentoPosterior = habilitarPagamentoPosterior;
    }

    public void setHabilitarPrevisaoEntrega(boolean habilitarPrevisaoEntrega) {
        this.habilitarPrevisaoEntrega = habilitarPrevisaoEntrega;
    }

    public void setHabilitarPrisma(boolean habilitarPrisma) {
        this.habilitarPrisma = habilitarPrisma;
    }

    public void setHabilitarQuilometragem(boolean habilitarQuilometragem) {
        this.habilitarQuilometragem = habilitarQuilometragem;
    }

    public void setHabilitarTirarFotoAvarias(boolean habilitarTirarFotoAvarias) {
        this.habilitarTirarFotoAvarias = habilitarTirarFotoAvarias;
    }

    public void setImprimirCPFCNPJRPS(boolean imprimirCPFCNPJRPS) {
        this.imprimirCPFCNPJRPS = imprimirCPFCNPJRPS;
    }

    public void setImprimirEndereco(boolean imprimirEndereco) {
        this.imprimirEndereco = imprimirEndereco;
    }

    public void setImprimirFotoCarroTicket(boolean imprimirFotoCarroTicket) {
        this.imprimirFotoCarroTicket = imprimirFotoCarroTicket;
    }

    /**
     * Any text is kept, so setImprimirMarca("imprimir nome") stores a value that equals none of
     * the three IMPRIMIR_ labels because of its case.
     */
    public void setImprimirMarca(String imprimirMarca) {
        this.imprimirMarca = imprimirMarca;
    }

    public void setImprimirNomeCliente(boolean imprimirNomeCliente) {
        this.imprimirNomeCliente = imprimirNomeCliente;
    }

    public void setInformarFuncionario(boolean informarFuncionario) {
        this.informarFuncionario = informarFuncionario;
    }

    public void setInicioFimServico(boolean inicioFimServico) {
        this.inicioFimServico = inicioFimServico;
    }

    public void setModeloCorVeiculo(boolean modeloCorVeiculo) {
        this.modeloCorVeiculo = modeloCorVeiculo;
    }

    /**
     * Passing null returns the message to the state of a new instance; an empty String is kept as
     * a distinct value.
     */
    public void setMsgDoisReciboEntrada(String msgDoisReciboEntrada) {
        this.msgDoisReciboEntrada = msgDoisReciboEntrada;
    }

    public void setMsgReciboEntrada(String msgReciboEntrada) {
        this.msgReciboEntrada = msgReciboEntrada;
    }

    /**
     * Stored untrimmed, so a name typed with trailing spaces keeps them.
     */
    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public void setQrCodePagamento(String qrCodePagamento) {
        this.qrCodePagamento = qrCodePagamento;
    }

    /**
     * Stores any int, including zero and negatives.
     */
    public void setQuantidadePrismas(int quantidadePrismas) {
        this.quantidadePrismas = quantidadePrismas;
    }

    public void setReceberValorMenor(boolean receberValorMenor) {
        this.receberValorMenor = receberValorMenor;
    }

    public void setSegundaViaReciboSaida(boolean segundaViaReciboSaida) {
        this.segundaViaReciboSaida = segundaViaReciboSaida;
    }

    /**
     * Stored untrimmed and unformatted; the same number written with and without spaces or
     * punctuation gives two different values here.
     */
    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    /**
     * Any String is accepted; "true", "TRUE" and "" are all kept as different texts.
     */
    public void setTemLogotipo(String temLogotipo) {
        this.temLogotipo = temLogotipo;
    }

    public void setTipoChavePIX(String tipoChavePIX) {
        this.tipoChavePIX = tipoChavePIX;
    }

    /**
     * Setting TIPO_TELEFONE here does not clear tipoWhatsApp, so an earlier WhatsApp variant stays
     * stored.
     */
    public void setTipoTelefone(String tipoTelefone) {
        this.tipoTelefone = tipoTelefone;
    }

    public void setTipoWhatsApp(String tipoWhatsApp) {
        this.tipoWhatsApp = tipoWhatsApp;
    }

    /**
     * Stores the value exactly as given, including negatives and NaN.
     */
    public void setValorHoraTrabalhada(double valorHoraTrabalhada) {
        this.valorHoraTrabalhada = valorHoraTrabalhada;
    }

    /**
     * Same rules as setValorHoraTrabalhada: the double is stored untouched, e.g. -1.5 or
     * Double.POSITIVE_INFINITY.
     */
    public void setValorQuilometragem(double valorQuilometragem) {
        this.valorQuilometragem = valorQuilometragem;
    }

}
