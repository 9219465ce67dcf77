/*
 * Builds the rows of a list of cars in the yard and handles the two actions each row offers.
 * getView picks one of four layouts depending on whether vehicle photos and products are enabled,
 * then fills in the plate, services, client, status icon, color swatch, scheduled or forecast time
 * and prisma, each governed by static flags in AppSettings and AppState. The exit button copies
 * the car into a CarroDTO, computes how long it stayed, and opens PagamentoActivity. The delete
 * button asks for confirmation and hands the car to CancelConfirmListener. cancelCar writes a
 * cancellation to the database and can offer a receipt print, which printReceipt and
 * reprintReceipt carry out. The fields dialogBuilder, selectedCar and clickedCar are shared and
 * overwritten by every row bind and click.
 */
package app.payment.ui;

import app.format.DateUtils;
import app.format.PromotionConfig;
import app.config.AppState;
import app.config.DatabasePaths;
import app.config.FileExport;
import app.config.ReceiptPrinter;
import app.carro.dto.CarroDTO;
import app.model.CarRecord;
import app.model.CashRecord;
import app.model.Promotion;
import app.settings.AppSettings;
import app.repository.CarroRepository;
import app.listeners.ImageLoader;
import app.payment.ui.EmptyClickListener;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.StorageReference;
import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter over the same ArrayList it is given; every row, click and cancellation reads cars by
 * position, so the list and the adapter's items stay in step.
 */
public final class CarListAdapter extends ArrayAdapter<CarRecord> {
    /**
     * Same list instance passed to super, so a position from getView indexes the car shown in that
     * row.
     */
    public ArrayList<CarRecord> cars;
    public Activity activity;
    public Context context;
    /**
     * Shared builder for every dialog this adapter opens; the delete click, cancelCar and
     * reprintReceipt each replace it before showing.
     */
    public AlertDialog.Builder dialogBuilder;
    public String pendingText;
    /**
     * Treated as "now" for forecast checks; it is fixed at construction, so minutes-to-delivery
     * are measured from that moment, not from when a row is drawn.
     */
    public Date referenceDate;
    /**
     * Overwritten on every getView call, so after a layout pass it holds the last row bound, not
     * any particular row.
     */
    public CarRecord selectedCar;
    /**
     * Set by the exit and delete clicks from cars.get(position) at click time.
     */
    public CarRecord clickedCar;

    public CarListAdapter(Context context, ArrayList<CarRecord> cars, Date referenceDate, Activity activity) {
        // Resource id 0 is passed because getView is overridden and inflates its own layouts, so
        // the superclass never builds rows from a resource.
        super(context, 0, cars);
        this.context = context;
        this.activity = activity;
        this.cars = cars;
        this.referenceDate = referenceDate;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated through the activity's inflater, so the activity given to the
        // constructor must be non-null.
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new holder and row are built on every call; the holder is attached to the row as its
        // tag just before returning.
        CarViewHolder viewHolder = new CarViewHolder();
        View rowView;

        // Four layouts: photo+products, photo only, products only, plain. carPhoto is looked up
        // only in the photo layouts and productsText only in the product layouts, so later code
        // touches each only under the same flag.
        if (AppSettings.fotoVeiculoAtiva) {
            if (AppState.usarProdutos) {
                rowView = inflater.inflate(R.layout.lista_carro_com_foto_com_produto, parent, false);
                viewHolder.productsText = rowView.findViewById(R.id.tv_produtos);
            } else {
                rowView = inflater.inflate(R.layout.lista_carro_com_foto, parent, false);
            }
            viewHolder.carPhoto = rowView.findViewById(R.id.iv_foto_do_carro);
        } else if (AppState.usarProdutos) {
            rowView = inflater.inflate(R.layout.lista_carro_com_produto, parent, false);
            viewHolder.productsText = rowView.findViewById(R.id.tv_produtos);
        } else {
            rowView = inflater.inflate(R.layout.lista_carro, parent, false);
        }

        // These views are looked up by id in every layout variant.
        viewHolder.numberText = rowView.findViewById(R.id.tv_numero);
        viewHolder.plateText = rowView.findViewById(R.id.tv_placa);
        viewHolder.serviceText = rowView.findViewById(R.id.tv_servico);
        viewHolder.exitButton = rowView.findViewById(R.id.bt_carro_saida);
        viewHolder.deleteButton = rowView.findViewById(R.id.bt_excluir_carro_lista_patio);
        viewHolder.modelText = rowView.findViewById(R.id.tv_modelo_carro);
        viewHolder.colorIcon = rowView.findViewById(R.id.iv_cor_do_carro);
        viewHolder.statusIcon = rowView.findViewById(R.id.iv_status_servico);
        viewHolder.scheduledIcon = rowView.findViewById(R.id.iv_agendado);
        viewHolder.scheduledTimeText = rowView.findViewById(R.id.tv_hora_agendada);
        viewHolder.clientNameText = rowView.findViewById(R.id.tv_nome_cliente_patio);
        viewHolder.prismaIcon = rowView.findViewById(R.id.iv_prisma_patio);
        viewHolder.prismaNumberText = rowView.findViewById(R.id.tv_numero_prisma_patio);
        viewHolder.delayedIcon = rowView.findViewById(R.id.iv_veiculo_servico_em_atraso);
        viewHolder.employeeIcon = rowView.findViewById(R.id.iv_funcionario_servico);

        // obtém os dados do carro
        selectedCar = cars.get(position);

        viewHolder.plateText.setText(selectedCar.getPlaca());

        // Only strings containing "<<" go through the regex, which removes markers of the form
        // "<<digits.digits>>". For example, "Lavagem<<35.00>> Polimento" becomes "Lavagem
        // Polimento", while a marker without a dot, such as "<<35>>", stays.
        if (selectedCar.getServicos().contains("<<")) {
            String services = selectedCar.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", "");
            viewHolder.serviceText.setText(services);
        } else {
            viewHolder.serviceText.setText(selectedCar.getServicos());
        }

        // exibe o botão excluir da lista do pátio apenas para administradores
        if (AppState.tipoUsuario.equals("administrador")) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }

        // The employee icon appears only when the feature is on and the car's service employee id
        // equals the logged-in user's id; a null id never matches.
        if (AppSettings.showServiceEmployee)
            if (selectedCar.getIdFuncionarioServico() != null && selectedCar.getIdFuncionarioServico().equals(AppState.idUsuarioLogado))
                viewHolder.employeeIcon.setVisibility(View.VISIBLE);

        // productsText is set only under usarProdutos, the same flag that selected a layout
        // containing tv_produtos.
        if (AppState.usarProdutos) {
            if (selectedCar.getProdutosSelecionados() != null && !selectedCar.getProdutosSelecionados().isEmpty()) {
                viewHolder.productsText.setText(selectedCar.getProdutosSelecionados());
            } else {
                viewHolder.productsText.setText("Sem produto(s)");
            }
        }

        viewHolder.numberText.setText(selectedCar.getId());
        viewHolder.clientNameText.setText(selectedCar.getNomeCliente());

        // Recebe a foto do carro
        if (AppSettings.fotoVeiculoAtiva) {
            if (selectedCar.isFotoEntrada()) {
                String placa = selectedCar.getPlaca();
                String id = selectedCar.getId();
                String fileName = id + "-" + placa;

                StorageReference fileReference = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child(fileName);
                // carrega a foto do carro a partir do armazenamento
                Glide.with(activity)
                        .load(fileReference)
                        .into(viewHolder.carPhoto);
            }
        }

        // Scheduled cars show their entry time as HH:mm. A parking number of 0 picks the plain
        // scheduled icon, and any other value picks the confirmed one.
        if (selectedCar.isAgendado()) {
            Date horaEntrada = selectedCar.getHoraEntrada();
            String dataHora = DateUtils.format("HH:mm", horaEntrada);
            viewHolder.scheduledTimeText.setText(dataHora);

            if (selectedCar.getNoEstacionamento() == 0)
                ImageLoader.loadResource(this.context, R.drawable.agendado, viewHolder.scheduledIcon);
            else
                ImageLoader.loadResource(this.context, R.drawable.agendado_confirmado, viewHolder.scheduledIcon);
        } else {
            // For cars that are not scheduled, the schedule icon is hidden but the time view still
            // shows the entry hour, which the forecast block below may overwrite.
            viewHolder.scheduledIcon.setVisibility(View.INVISIBLE);
            // exibe a hora de entrada do caro
            String dataHora = DateUtils.format("HH:mm", selectedCar.getHoraEntrada());
            viewHolder.scheduledTimeText.setText(dataHora);
        }

        // The forecast applies only to cars that are not scheduled and have a forecast hour; the
        // inner test also needs the full forecast stamp. The schedule icon is made visible again
        // and reused for the forecast image.
        if (AppSettings.showForecast && !selectedCar.isAgendado() && selectedCar.getHoraPrevisaoEntrega() != null) {
            if (AppSettings.showForecast && selectedCar.getPrevisaoEntrega() != null && !selectedCar.getPrevisaoEntrega().isEmpty()) {
                viewHolder.scheduledIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadResource(this.context, R.drawable.previsao_entrega_icon, viewHolder.scheduledIcon);
                // substring(0, 5) needs at least five characters; an hour such as "14:30:00" shows
                // as "14:30".
                String hora = selectedCar.getHoraPrevisaoEntrega().substring(0, 5);
                viewHolder.scheduledTimeText.setText(hora);

                // Formato da data e hora a ser analisado
                String format = "yyyyMMddHHmmss";

                // Converter a string de data e hora para um objeto Date
                Date dataRecebida = DateUtils.parse(format, selectedCar.getPrevisaoEntrega());
                // The stamp is parsed as yyyyMMddHHmmss and compared with referenceDate, not the
                // current clock.
                Date dataAtual = this.referenceDate;

                // Calcula a diferença em minutos entre a data armazenada e a data atual
                int diferencaMinutos = (int) ((dataRecebida.getTime() - dataAtual.getTime()) / (60 * 1000));

                // Verifica se faltam 60 minutos ou menos (ícone vermelho a partir de 30 minutos)
                if (diferencaMinutos <= 60) {
                    viewHolder.delayedIcon.setVisibility(View.VISIBLE);

                    if (diferencaMinutos <= 30) {
                        viewHolder.delayedIcon.setImageResource(R.drawable.notificacao_icon_vermelho);
                    }
                }

                // dataPrevisaoEntrega must be non-null here. It is compared with referenceDate in
                // dd/MM/yy form. On another day the row shows "dd/MM", a line break and the hour
                // at text size 12, for example "25/12\n14:30"; on the same day it shows only the
                // hour.
                if (!selectedCar.getDataPrevisaoEntrega().equals(DateUtils.format("dd/MM/yy", this.referenceDate))) {
                    // constrói a String com a data e a hora previstas de entrega
                    String textoTemp = selectedCar.getDataPrevisaoEntrega().substring(0, 5)
                            .concat("\n")
                            .concat(selectedCar.getHoraPrevisaoEntrega().substring(0, 5));
                    viewHolder.scheduledTimeText.setText(textoTemp);
                    viewHolder.scheduledTimeText.setTextSize(12); // define o tamanho do texto em 12
                } else {
                    viewHolder.scheduledTimeText.setText(selectedCar.getHoraPrevisaoEntrega().substring(0, 5));
                }
            }
        }

        // coloca o modelo do carro
        if (selectedCar.getModelo() != null && !selectedCar.getModelo().isEmpty()) {
            // An empty or missing model hides the view instead of showing blank text.
            viewHolder.modelText.setText(selectedCar.getModelo());
        } else {
            viewHolder.modelText.setVisibility(View.INVISIBLE);
        }

        // colocar a imagem correspondente a cada status de serviço
        if (selectedCar.getStatus() != null && !selectedCar.getStatus().isEmpty()) {
            // Each known status maps to its own icon, and "Em execução" reuses the maintenance
            // icon. A status matching no case leaves statusIcon untouched, while a null or empty
            // status gets the awaiting-technician icon.
            switch (selectedCar.getStatus()) {
                case "Aguardando mecânico":
                    ImageLoader.loadResource(this.context, R.drawable.aguardando_tecnico_icon, viewHolder.statusIcon);
                    break;
                case "Orçamento":
                    ImageLoader.loadResource(this.context, R.drawable.orcamento_icon, viewHolder.statusIcon);
                    break;
                case "Aguardando aprovação do cliente":
                    ImageLoader.loadResource(this.context, R.drawable.aguardando_aprovacao_cliente, viewHolder.statusIcon);
                    break;
                case "Peça(s) na oficina":
                    ImageLoader.loadResource(this.context, R.drawable.pecas_na_assistencia_icon, viewHolder.statusIcon);
                    break;
                case "Preparação para pintura":
                    ImageLoader.loadResource(this.context, R.drawable.preparacao_pintura_icon, viewHolder.statusIcon);
                    break;
                case "Montagem":
                    ImageLoader.loadResource(this.context, R.drawable.montagem_icon, viewHolder.statusIcon);
                    break;
                case "Desmontagem":
                    ImageLoader.loadResource(this.context, R.drawable.desmontar_icon, viewHolder.statusIcon);
                    break;
                case "Polimento/Espelhamento":
                    ImageLoader.loadResource(this.context, R.drawable.polimento_icon, viewHolder.statusIcon);
                    break;
                case "Pintura":
                    ImageLoader.loadResource(this.context, R.drawable.pintura_icon, viewHolder.statusIcon);
                    break;
                case "Funilaria/Martelinho":
                    ImageLoader.loadResource(this.context, R.drawable.funilaria_icon, viewHolder.statusIcon);
                    break;
                case "Em manutenção":
                    ImageLoader.loadResource(this.context, R.drawable.em_manutencao_icon, viewHolder.statusIcon);
                    break;
                case "Aguardando peça(s)":
                    ImageLoader.loadResource(this.context, R.drawable.aguardando_peca_icon, viewHolder.statusIcon);
                    break;
                case "Em avaliação":
                    ImageLoader.loadResource(this.context, R.drawable.em_avaliaco_icon, viewHolder.statusIcon);
                    break;
                case "Lavagem":
                    ImageLoader.loadResource(this.context, R.drawable.lavagem_icon, viewHolder.statusIcon);
                    break;
                case "Em espera":
                    ImageLoader.loadResource(this.context, R.drawable.em_espera_icon, viewHolder.statusIcon);
                    break;
                case "Em execução":
                    ImageLoader.loadResource(this.context, R.drawable.em_manutencao_icon, viewHolder.statusIcon);
                    break;
                case "Pronto para entrega":
                    ImageLoader.loadResource(this.context, R.drawable.pronto_para_entrega_icon, viewHolder.statusIcon);
                    break;
                case "Aguardando aprovação da seguradora":
                    ImageLoader.loadResource(this.context, R.drawable.aguardando_aprovacao_seguradora_icon, viewHolder.statusIcon);
                    break;
                case "Alinhamento":
                    ImageLoader.loadResource(this.context, R.drawable.alinhamento_icon, viewHolder.statusIcon);
                    break;
                case "Sem conserto":
                    ImageLoader.loadResource(this.context, R.drawable.sem_conserto_icon, viewHolder.statusIcon);
                    break;
                case "Testes":
                    ImageLoader.loadResource(this.context, R.drawable.testes_icon, viewHolder.statusIcon);
                    break;
            }
        } else {
            ImageLoader.loadResource(this.context, R.drawable.aguardando_tecnico_icon, viewHolder.statusIcon);
        }


        // coloca a cor do carro
        if (selectedCar.getCor() != null && !selectedCar.getCor().isEmpty()) {
            // 0 is a sentinel for "no match". Generated resource ids are non-zero, so any listed
            // color replaces it, and unknown color names hide the swatch.
            int colorResource = 0;

            switch (selectedCar.getCor()) {
                case "Branco":
                    colorResource = R.drawable.branco;
                    break;
                case "Vermelho":
                    colorResource = R.drawable.vermelho;
                    break;
                case "Azul":
                    colorResource = R.drawable.azul;
                    break;
                case "Rosa":
                    colorResource = R.drawable.rosa;
                    break;
                case "Cinza":
                    colorResource = R.drawable.cinza;
                    break;
                case "Preto":
                    colorResource = R.drawable.preto;
                    break;
                case "Verde":
                    colorResource = R.drawable.verde;
                    break;
                case "Amarelo":
                    colorResource = R.drawable.amarelo;
                    break;
                case "Laranja":
                    colorResource = R.drawable.laranja;
                    break;
                case "Cinza escuro":
                    colorResource = R.drawable.cinza_escuro;
                    break;
            }

            if (colorResource == 0) {
                viewHolder.colorIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.colorIcon.setImageResource(colorResource);
            }
        } else {
            viewHolder.colorIcon.setVisibility(View.INVISIBLE);
        }

        // Verifica se precisar buscar os dados de Prisma
        if (AppSettings.showPrisma) {
            if (selectedCar.getPrisma() != null && !selectedCar.getPrisma().isEmpty()) {
                viewHolder.prismaIcon.setVisibility(View.VISIBLE);
                viewHolder.prismaNumberText.setVisibility(View.VISIBLE);
                viewHolder.prismaNumberText.setText(selectedCar.getPrisma());
            } else {
                viewHolder.prismaIcon.setVisibility(View.INVISIBLE);
                viewHolder.prismaNumberText.setVisibility(View.INVISIBLE);
            }
        }

        // The car is read at click time from the captured position rather than from selectedCar,
        // which by then holds whichever row was bound last.
        viewHolder.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedCar = cars.get(position);

                // Core fields are always copied into the DTO sent to payment; optional ones below
                // are copied only when their feature flag is on, and otherwise stay at the DTO's
                // defaults.
                CarroDTO carroRegistro = new CarroDTO();

                carroRegistro.setNumero(clickedCar.getId());
                carroRegistro.setPlaca(clickedCar.getPlaca());
                carroRegistro.setTamanho(clickedCar.getTamanho());
                carroRegistro.setFuncionarioEntrada(clickedCar.getFuncionarioEntrada()); // salva o funcionário que cadastrou o carro
                carroRegistro.setDataOrdenacao(clickedCar.getDataOrdenacao());
                carroRegistro.setAgendado(clickedCar.isAgendado()); // copia se o serviço foi agendado
                carroRegistro.setFotoEntrada(clickedCar.isFotoEntrada());
                carroRegistro.setFotosAvarias(clickedCar.getFotosAvarias());
                carroRegistro.setValorKmPercorridos(clickedCar.getValorKmPercorridos());
                carroRegistro.setKmPercorridos(clickedCar.getKmPercorridos());
                carroRegistro.setValorHorasTrabalhadas(clickedCar.getValorHorasTrabalhadas());
                carroRegistro.setHorasTrabalhadas(clickedCar.getHorasTrabalhadas());
                carroRegistro.setEmail(clickedCar.getEmail());
                carroRegistro.setEndereco(clickedCar.getEndereco());
                carroRegistro.setPontoReferencia(clickedCar.getPontoReferencia());
                carroRegistro.setStatus(clickedCar.getStatus());

                if (AppSettings.showServiceEmployee)
                    carroRegistro.setFuncionarioServico(clickedCar.getFuncionarioServico());

                if (AppSettings.usaAvarias)
                    carroRegistro.setAvarias(clickedCar.getAvarias());

                if (AppSettings.exibirObservacoes)
                    carroRegistro.setObservacoes(clickedCar.getObservacoes());

                if (AppSettings.showPrisma)
                    carroRegistro.setPrisma(clickedCar.getPrisma());

                if (AppSettings.showManufactureYear)
                    carroRegistro.setAnoFabricacaoModelo(clickedCar.getAnoFabricacaoModelo());

                if (AppSettings.showMileage)
                    carroRegistro.setQuilometragem(clickedCar.getQuilometragem());

                if (AppSettings.showTechnicalReport)
                    carroRegistro.setLaudoTecnico(clickedCar.getLaudoTecnico());

                if (AppSettings.usaDefeito)
                    carroRegistro.setDefeito(clickedCar.getDefeito());

                if (AppSettings.showWarranty)
                    carroRegistro.setGarantia(clickedCar.getGarantia());

                if (AppSettings.mostrarCpfCnpj)
                    carroRegistro.setCpfCnpj(clickedCar.getCpfCnpj());

                if (AppState.agreementsEnabled) {
                    carroRegistro.setConvenio(clickedCar.getConvenio());
                }

                if (AppSettings.showForecast) {
                    carroRegistro.setDataPrevisaoEntrega(clickedCar.getDataPrevisaoEntrega());
                    carroRegistro.setHoraPrevisaoEntrega(clickedCar.getHoraPrevisaoEntrega());
                    carroRegistro.setPrevisaoEntrega(clickedCar.getPrevisaoEntrega());
                }

                // The entry time is stored with Date.toString(), the JVM's default text form with
                // time zone, unlike the exit time below, which uses an explicit pattern.
                carroRegistro.setDataEntrada(clickedCar.getHoraEntrada().toString()); // salva a data e hora de entrada do carro
                carroRegistro.setServicos(clickedCar.getServicos());
                carroRegistro.setValorEmServicos(clickedCar.getValorEmServicos());
                carroRegistro.setCustoEmServicos(clickedCar.getCustoEmServicos());
                carroRegistro.setValorEmProdutos(clickedCar.getValorEmProdutos());
                carroRegistro.setCustoEmProdutos(clickedCar.getCustoEmProdutos());
                carroRegistro.setProdutosSelecionados(clickedCar.getProdutosSelecionados());
                // The total sums four amounts: services 100 + products 50 + km 20 + hours 30 gives
                // 200. Costs are copied separately and are not subtracted.
                carroRegistro.setValorTotal(
                        clickedCar.getValorEmServicos() +
                                clickedCar.getValorEmProdutos() +
                                clickedCar.getValorKmPercorridos() +
                                clickedCar.getValorHorasTrabalhadas()
                );
                carroRegistro.setCelularCliente(clickedCar.getCelularCliente());
                carroRegistro.setNomeCliente(clickedCar.getNomeCliente());
                carroRegistro.setCpfCnpj(clickedCar.getCpfCnpj());
                carroRegistro.setNoEstacionamento(clickedCar.getNoEstacionamento());
                carroRegistro.setTotalAcessos(clickedCar.getTotalAcessos());
                carroRegistro.setNumeroAcessos(clickedCar.getNumeroAcessos());

                if (AppSettings.showModel) {
                    // copia o modelo e a cor do carro
                    carroRegistro.setModelo(clickedCar.getModelo());
                    carroRegistro.setCor(clickedCar.getCor());
                }

                // salva a hora de lançamento da saída do carro
                Date data = new Date();
                // The exit time is the click moment, formatted as "dd/MM/yyyy - HH:mm:ss".
                carroRegistro.setDataSaida(DateUtils.format("dd/MM/yyyy - HH:mm:ss", data));

                // salva o tempo de permanência do carro
                long diferencaMillisegundos = Math.abs(data.getTime() - clickedCar.getHoraEntrada().getTime());
                long horas = diferencaMillisegundos / (60 * 60 * 1000);
                long minutos = (diferencaMillisegundos % (60 * 60 * 1000)) / (60 * 1000);
                long segundos = (diferencaMillisegundos % (60 * 1000)) / 1000;
                carroRegistro.setPermanencia(String.format(Locale.US, "%02d:%02d:%02d", (int) horas, (int) minutos, (int) segundos));

                // Cria a instância da promoção
                Promotion promocao = new Promotion();
                promocao.setNumeroAcessos(PromotionConfig.minAccesses);
                promocao.setServicoPromocao(PromotionConfig.tipoServico);
                promocao.setServicoBrinde(PromotionConfig.PROMOTION_REWARD);
                promocao.setAtivo(PromotionConfig.ativa);

                // inicia a tela PagamentoActivity
                Intent intent = new Intent(getContext(), PagamentoActivity.class);
                intent.putExtra("carroRegistro", carroRegistro);
                intent.putExtra("gratuito", false);
                getContext().startActivity(intent);
                ((Activity) getContext()).finish();
            }
        });

        // The delete button only asks for confirmation; the cancellation itself happens in
        // CancelConfirmListener, which receives this adapter and the car.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // avisar o usuário sobre a cancelação do carro
                clickedCar = cars.get(position);
                // The car is captured in a local so the listener keeps this car even if another
                // click later overwrites clickedCar.
                CarRecord carroRegistroTemp = clickedCar;
                dialogBuilder = new AlertDialog.Builder(activity);

                dialogBuilder.setTitle("Cancelar carro");
                dialogBuilder.setMessage("Deseja cancelar a entrada deste carro?");
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                // ação executada quando diz que quer cancelar o carro
                dialogBuilder.setPositiveButton("Sim", new CancelConfirmListener(CarListAdapter.this, carroRegistroTemp));
                // "Não" gets a listener that does nothing, so the dialog just closes.
                dialogBuilder.setNegativeButton("Não", new EmptyClickListener());
                dialogBuilder.show();
            }
        });

        // The holder is stored as the row's tag.
        rowView.setTag(viewHolder);

        // retorna a view do carro para ser adicionada ao ListView
        return rowView;
    }

    // registra o cancelamento do carro com o valor recebido informado
    public static void cancelCar(CarListAdapter adapter, CarRecord carroRegistroTemp, double amountReceived) {
        // coloca os dados do carro no DTO
        CarroDTO carroRegistro = new CarroDTO();
        // Static, so a listener can call it with any adapter. The adapter is used only for the
        // print dialog at the end; every database write below happens before it is shown.
        carroRegistro.setNumero(carroRegistroTemp.getId());
        carroRegistro.setPlaca(carroRegistroTemp.getPlaca());
        carroRegistro.setTamanho(carroRegistroTemp.getTamanho());
        carroRegistro.setFuncionarioEntrada(carroRegistroTemp.getFuncionarioEntrada());
        carroRegistro.setDataOrdenacao(carroRegistroTemp.getDataOrdenacao());
        carroRegistro.setAgendado(carroRegistroTemp.isAgendado()); // copia se o serviço foi agendado
        carroRegistro.setValorKmPercorridos(carroRegistroTemp.getValorKmPercorridos());
        carroRegistro.setKmPercorridos(carroRegistroTemp.getKmPercorridos()); // salva a distância percorrida
        carroRegistro.setValorHorasTrabalhadas(carroRegistroTemp.getValorHorasTrabalhadas());
        carroRegistro.setHorasTrabalhadas(carroRegistroTemp.getHorasTrabalhadas());
        carroRegistro.setEmail(carroRegistroTemp.getEmail());
        carroRegistro.setEndereco(carroRegistroTemp.getEndereco());
        carroRegistro.setPontoReferencia(carroRegistroTemp.getPontoReferencia());
        carroRegistro.setStatus(carroRegistroTemp.getStatus());

        // Unlike the exit path, cancellation also copies the service employee's id.
        if (AppSettings.showServiceEmployee) {
            carroRegistro.setFuncionarioServico(carroRegistroTemp.getFuncionarioServico());
            carroRegistro.setIdFuncionarioServico(carroRegistroTemp.getIdFuncionarioServico());
        }

        if (AppSettings.usaAvarias)
            carroRegistro.setAvarias(carroRegistroTemp.getAvarias());

        if (AppSettings.exibirObservacoes)
            carroRegistro.setObservacoes(carroRegistroTemp.getObservacoes());

        // A non-empty prisma is copied to the DTO and marked available again at
        // <establishmentId>/prismas/<prisma>/disponivel, so another car can take it.
        if (AppSettings.showPrisma && carroRegistroTemp.getPrisma() != null && !carroRegistroTemp.getPrisma().isEmpty()) {
            carroRegistro.setPrisma(carroRegistroTemp.getPrisma());
            // atualiza o status do prisma
            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("prismas").child(carroRegistro.getPrisma()).child("disponivel").setValue(Boolean.TRUE);
        }

        if (AppSettings.showManufactureYear)
            carroRegistro.setAnoFabricacaoModelo(carroRegistroTemp.getAnoFabricacaoModelo());

        if (AppSettings.showMileage)
            carroRegistro.setQuilometragem(carroRegistroTemp.getQuilometragem());

        if (AppSettings.showTechnicalReport)
            carroRegistro.setLaudoTecnico(carroRegistroTemp.getLaudoTecnico());

        if (AppSettings.usaDefeito)
            carroRegistro.setDefeito(carroRegistroTemp.getDefeito());

        if (AppSettings.showWarranty)
            carroRegistro.setGarantia(carroRegistroTemp.getGarantia());

        if (AppState.agreementsEnabled) {
            carroRegistro.setConvenio(carroRegistroTemp.getConvenio());
        }

        if (AppSettings.showForecast) {
            carroRegistro.setDataPrevisaoEntrega(carroRegistroTemp.getDataPrevisaoEntrega());
            carroRegistro.setHoraPrevisaoEntrega(carroRegistroTemp.getHoraPrevisaoEntrega());
            carroRegistro.setPrevisaoEntrega(carroRegistroTemp.getPrevisaoEntrega());
        }

        carroRegistro.setDataEntrada(carroRegistroTemp.getHoraEntrada().toString()); // salva a data e hora de entrada do carro
        carroRegistro.setServicos(carroRegistroTemp.getServicos());
        carroRegistro.setValorEmServicos(carroRegistroTemp.getValorEmServicos());
        carroRegistro.setCustoEmServicos(carroRegistroTemp.getCustoEmServicos());
        carroRegistro.setValorEmProdutos(carroRegistroTemp.getValorEmProdutos());
        carroRegistro.setCustoEmProdutos(carroRegistroTemp.getCustoEmProdutos());
        carroRegistro.setValorTotal(
                carroRegistroTemp.getValorEmServicos() +
                        carroRegistroTemp.getValorEmProdutos() +
                        carroRegistroTemp.getValorKmPercorridos() +
                        carroRegistroTemp.getValorHorasTrabalhadas()
        );

        // One timestamp feeds both the exit text and the integer day key.
        Date data = new Date(); // cria um objeto de data com a hora atual
        carroRegistro.setDataSaida(DateUtils.format("dd/MM/yyyy - HH:mm:ss", data));
        // The yyyyMMdd digits are parsed into an int; eight digits fit well within int range.
        carroRegistro.setData(Integer.parseInt(DateUtils.format("yyyyMMdd", data))); // ano e mês do registro de caixa

        // atualiza a data de saída na ficha do carro
        carroRegistroTemp.setDataSaida(carroRegistro.getDataSaida());

        carroRegistro.setCelularCliente(carroRegistroTemp.getCelularCliente());
        carroRegistro.setNomeCliente(carroRegistroTemp.getNomeCliente());
        carroRegistro.setCpfCnpj(carroRegistroTemp.getCpfCnpj());

        carroRegistro.setNoEstacionamento(carroRegistroTemp.getNoEstacionamento());
        // Se a promoção estiver ativa, nada foi recebido e o serviço da promoção foi feito, decrementa um acesso
        if (PromotionConfig.ativa && carroRegistroTemp.getNumeroAcessos() > 0 && amountReceived == 0.0 &&
                carroRegistroTemp.getServicos().contains(PromotionConfig.tipoServico)) {
            carroRegistroTemp.setNumeroAcessos(carroRegistroTemp.getNumeroAcessos() - 1);
        }
        // Se houver um crédito de serviço e o valor recebido for 0,00 reais
        if (carroRegistroTemp.getTotalAcessos() > 0 && amountReceived == 0.0)
            carroRegistroTemp.setTotalAcessos(carroRegistroTemp.getTotalAcessos() - 1);

        // Counters are copied into the DTO after the decrements, so the saved cancellation shows
        // the reduced values.
        carroRegistro.setNumeroAcessos(carroRegistroTemp.getNumeroAcessos());
        carroRegistro.setTotalAcessos(carroRegistroTemp.getTotalAcessos());

        // A cancellation records no stay time, unlike the exit path, which computes one.
        carroRegistro.setPermanencia("00:00:00");
        carroRegistro.setValorRecebido(amountReceived);

        // A payment method is set only when money was received; a zero cancellation leaves it as
        // the DTO's default.
        if (amountReceived > 0) {
            // define o pagamento como Dinheiro
            carroRegistro.setFormaPagamento("Dinheiro");
        }
        // The cancelling user's name is recorded as the exit employee.
        carroRegistro.setFuncionarioSaida(AppState.nomeUsuario);

        // checa se o modelo e a cor do carro estão sendo usados
        if (AppSettings.showModel) {
            carroRegistro.setModelo(carroRegistroTemp.getModelo());
            carroRegistro.setCor(carroRegistroTemp.getCor());
        }

        if (AppSettings.exibirTempoServico) {
            carroRegistro.setInicioServico(carroRegistroTemp.getInicioServico());
            carroRegistro.setFimServico(carroRegistroTemp.getFimServico());
        }

        // checa se o uso de fotos das avarias está habilitado
        if (AppSettings.printDamagePhotos && carroRegistroTemp.getFotosAvarias() != null) {
            String placaOrigem = carroRegistroTemp.getPlaca();
            String avariasOrigem = carroRegistroTemp.getId();
            String fotosAvariasOrigem = carroRegistroTemp.getFotosAvarias();
            avariasOrigem = avariasOrigem + "-" + placaOrigem;

            // exclui as fotos das avarias
            if (fotosAvariasOrigem.contains("1;")) {
                AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias").child(avariasOrigem + "1").delete();
            }
            if (fotosAvariasOrigem.contains("2;")) {
                AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias").child(avariasOrigem + "2").delete();
            }
            if (fotosAvariasOrigem.contains("3;")) {
                AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias").child(avariasOrigem + "3").delete();
            }
            if (fotosAvariasOrigem.contains("4;")) {
                AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias").child(avariasOrigem + "4").delete();
            }
            if (fotosAvariasOrigem.contains("5;")) {
                AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias").child(avariasOrigem + "5").delete();
            }
            if (fotosAvariasOrigem.contains("6;")) {
                AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child("avarias").child(avariasOrigem + "6").delete();
            }
        }

        // exclui a foto da entrada do carro
        if (carroRegistroTemp.isFotoEntrada()) {
            String placaOrigem = carroRegistroTemp.getPlaca();
            String avariasOrigem = carroRegistroTemp.getId();
            avariasOrigem = avariasOrigem + "-" + placaOrigem;

            AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child(avariasOrigem).delete();
        }

        // Collections are grouped per day under arrecadacao/<dd-MM-yyyy>.
        String nomeNo = DateUtils.format("dd-MM-yyyy", new Date());
        DatabaseReference arrecadacao = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("arrecadacao");

        // The day's node is set to the in-memory running total after adding this amount, so the
        // stored figure is exactly AppState.totalValue as it stands in this process.
        AppState.totalValue += amountReceived;

        // envia o novo valor da arrecadação do caixa
        arrecadacao.child(nomeNo).setValue(AppState.totalValue);

        // faz a cópia do carro
        CarroRepository carroParaSaidaDeCarro = new CarroRepository();
        carroParaSaidaDeCarro.insert(carroRegistro);
        carroParaSaidaDeCarro.setPlate(carroRegistroTemp.getPlaca());

        // retira o carro do estacionamento
        carroRegistroTemp.setNoEstacionamento(0);
        carroParaSaidaDeCarro.reference.child("carros").child(carroRegistroTemp.getPlaca()).setValue(carroRegistroTemp);

        // armazena a ficha no histórico dos carros
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("historicoCarros").child(carroRegistroTemp.getPlaca()).child(carroRegistroTemp.getDataOrdenacao()).setValue(carroRegistroTemp);

        // verifica se foi pago antes de cancelar o carro
        if (amountReceived > 0) {
            // A cash entry is written only for a positive amount, at caixa/<ano>/<mes>/<id> taken
            // from the CashRecord built from the DTO.
            CashRecord registroCaixa = new CashRecord(carroRegistro);
            AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("caixa").child(registroCaixa.getAno()).child(registroCaixa.getMes()).child(registroCaixa.getId()).setValue(registroCaixa);
        }

        // solicita confirmação para imprimir o comprovante de cancelamento
        if (AppSettings.printerEnabled) {
            // The export file is created if missing before the print question is shown. Any
            // exception is printed and swallowed, so the cancellation already written stays in
            // place.
            try {
                if (!FileExport.exists()) {
                    FileExport.create();
                }
                adapter.dialogBuilder = new AlertDialog.Builder(adapter.activity);
                adapter.dialogBuilder.setTitle("Comprovante de cancelamento");
                adapter.dialogBuilder.setMessage("Deseja imprimir o comprovante de cancelamento?");
                adapter.dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                // "Sim" prints through CancelReceiptPrintListener with this cancellation's DTO.
                adapter.dialogBuilder.setPositiveButton("Sim", new CancelReceiptPrintListener(adapter, carroRegistro));

                adapter.dialogBuilder.setNegativeButton("Não", new EmptyClickListener());

                adapter.dialogBuilder.show();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * flag decides whether a second copy is offered. Callers pass true for the first print, and
     * reprintReceipt passes false, so at most one extra copy is ever asked for.
     */
    public static void printReceipt(CarListAdapter adapter, CarroDTO carroRegistro, boolean flag) {
        try {
            // imprime o comprovante
            Toast.makeText(adapter.activity, "Imprimindo comprovante...", Toast.LENGTH_SHORT).show();
            // A toast is shown before printing starts. Failures in printing or the follow-up
            // prompt are printed and swallowed.
            ReceiptPrinter.printCancellationReceipt(carroRegistro);
            if (AppSettings.secondCopyEnabled && flag) {
                adapter.reprintReceipt(carroRegistro);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Instance method because it uses this adapter's activity and dialogBuilder. It does nothing
     * when the printer is disabled.
     */
    public final void reprintReceipt(final CarroDTO carroRegistro) {
        // pergunta se deve imprimir a 2ª via do comprovante
        if (AppSettings.printerEnabled) {
            try {
                if (!FileExport.exists()) {
                    FileExport.create();
                }
                dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle("2ª via do comprovante");
                dialogBuilder.setMessage("Deseja imprimir a 2ª via do comprovante de cancelamento?");
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                dialogBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passing false stops the chain, so choosing the second copy never leads
                        // to a third prompt.
                        CarListAdapter.printReceipt(CarListAdapter.this, carroRegistro, false);
                    }
                });
                dialogBuilder.setNegativeButton("Não", new EmptyClickListener());
                dialogBuilder.show();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }
}
