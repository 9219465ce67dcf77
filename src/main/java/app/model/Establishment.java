/*
 * Bundles an establishment's counter, settings, promotion, license and address, and its
 * two-argument constructor fills the first four with starting defaults. Only the trade name and
 * address text come from the caller; every other setting is a fixed literal. The constructor does
 * not set the Address field, so getEndereco returns null until setEndereco runs. Getters hand out
 * the held objects, so changes made through them alter this establishment.
 */
package app.model;

import java.util.Calendar;
import java.util.Date;

public final class Establishment {
    private Counter contador;
    private Address endereco;
    private Settings configuracoes;
    private Promotion promocao;
    private License licenca;

    public Establishment(String nomeFantasia, String enderecoEstacionamento) {
        contador = new Counter();
        // The counter starts at 1; the cast turns the double literal 1.0 into the long 1.
        contador.setNumero((long) 1.0);

        configuracoes = new Settings();
        configuracoes.setReceberValorMenor(false);
        configuracoes.setNomeFantasia(nomeFantasia);
        configuracoes.setImprimirEndereco(false);
        // The constructor's address string goes into the settings, not into the Address field.
        configuracoes.setEndereco(enderecoEstacionamento);
        configuracoes.setSegundaViaReciboSaida(false);
        configuracoes.setFuncionarioComumVerCaixa(false);
        // Optional extras start switched off with empty strings for their data, such as the CNPJ
        // and phone, and the PIX key and payment QR code also start empty.
        configuracoes.setAdicionarCNPJ(false);
        configuracoes.setCnpj("");
        configuracoes.setAdicionarTelefone(false);
        configuracoes.setTelefone("");
        configuracoes.setQrCodePagamento("");
        configuracoes.setChavePIX("");
        configuracoes.setTipoChavePIX("Telefone");
        configuracoes.setTipoTelefone(Settings.TIPO_TELEFONE);
        configuracoes.setImprimirMarca("Imprimir nome");
        configuracoes.setModeloCorVeiculo(true);
        configuracoes.setInicioFimServico(false);
        configuracoes.setHabilitarDesconto(false);
        configuracoes.setImprimirNomeCliente(false);
        configuracoes.setInformarFuncionario(false);
        configuracoes.setHabilitarAvarias(true);
        configuracoes.setHabilitarObservacoes(true);
        configuracoes.setHabilitarDefeito(true);
        configuracoes.setHabilitarLaudoTecnico(false);
        configuracoes.setHabilitarQuilometragem(true);
        configuracoes.setHabilitarGarantia(false);
        configuracoes.setHabilitarMensagemWhatsApp(true);
        configuracoes.setHabilitarFotoEntrada(true);
        configuracoes.setHabilitarTirarFotoAvarias(false);
        configuracoes.setFuncionarioAtualizarObservacoes(false);
        configuracoes.setFuncionarioComumTirarFotoAposEntrada(false);
        configuracoes.setHabilitarPDF(true);
        configuracoes.setImprimirFotoCarroTicket(true);
        // The prism option starts disabled, with its quantity set to 0 to match.
        configuracoes.setHabilitarPrisma(false);
        configuracoes.setQuantidadePrismas(0);
        String msgLocalCarro = ">>>> Bem-vindo(a)! <<<<";
        configuracoes.setMsgReciboEntrada(msgLocalCarro);
        configuracoes.setAdministradorProprietarioPodeExcluir(true);
        configuracoes.setAdministradorComumPodeExcluir(false);
        configuracoes.setHabilitarOutrasFormasPagamento(false);
        configuracoes.setHabilitarPagamentoPosterior(false);
        configuracoes.setHabilitarAssinaturaCliente(false);
        configuracoes.setHabilitarNumeracaoSequencial(false);
        configuracoes.setHabilitarAnoFabricacaoModelo(false);
        configuracoes.setTemLogotipo("NAO");
        // Charging by distance and charging by worked hour both start off, each with a rate of 0.
        configuracoes.setCobrarQuilometragem(false);
        configuracoes.setValorQuilometragem(0);
        configuracoes.setCobrarPorHoraTrabalhada(false);
        configuracoes.setValorHoraTrabalhada(0);

        // The promotion starts inactive, with 10 as its access count.
        promocao = new Promotion();
        promocao.setAtivo(false);
        promocao.setNumeroAcessos(10);
        promocao.setServicoPromocao("serviços");
        promocao.setServicoBrinde("Serviço");

        licenca = new License();
        // Expiry is computed from the current system time at construction. Calendar.add rolls over
        // the ends of months and years, so a start on the 20th of a 30-day month expires on the
        // 6th of the next month.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // Trial period of 16 days from now
        calendar.add(Calendar.DAY_OF_MONTH, 16);
        date = calendar.getTime();
        licenca.setDataExpiracao(date);
        licenca.setStatusAssinatura("Em período de avaliação");
        // Monthly and annual prices are whole ints, 28 and 280 here, so the annual price equals
        // ten monthly payments.
        licenca.setValorMensal(28);
        licenca.setValorAnual(280);
        // The purchase fields start as empty strings rather than null.
        licenca.setDeveloperPayload("");
        licenca.setOrderId("");
    }

    //----------GETTERS BEGIN----------\\
    public Settings getConfiguracoes() {
        return configuracoes;
    }

    public Counter getContador() {
        return contador;
    }

    public Address getEndereco() {
        return endereco;
    }

    public License getLicenca() {
        return licenca;
    }

    public Promotion getPromocao() {
        return promocao;
    }
    //----------GETTERS END----------\\

    //----------SETTERS BEGIN----------\\
    public void setConfiguracoes(Settings configuracoes) {
        this.configuracoes = configuracoes;
    }

    public void setContador(Counter contador) {
        this.contador = contador;
    }

    public void setEndereco(Address endereco) {
        this.endereco = endereco;
    }

    public void setLicenca(License licenca) {
        this.licenca = licenca;
    }

    public void setPromocao(Promotion promocao) {
        this.promocao = promocao;
    }
    //----------SETTERS END----------\\
}
