/*
 * List adapter for vehicle records with an open payment: getView builds each row from a CarroDTO,
 * shapes its content by the AppState and AppSettings flags and attaches three click handlers. The
 * pay button hands the record to PagamentoActivity and finishes the host activity. The WhatsApp
 * button composes a charge message and passes it to WhatsAppSender. The delete button opens a
 * confirmation dialog whose positive button is a ConfirmDeleteListener. The public fields are
 * shared mutable state: getView overwrites currentItem on every call, each click overwrites
 * selectedItem and a delete click also overwrites deleteCode.
 */
package app.payment.ui;

import app.format.DateUtils;
import app.format.WhatsAppSender;
import app.carro.dto.CarroDTO;
import app.config.AppState;
import app.config.AppUtils;
import app.settings.AppSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.PagamentoActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter da lista de pagamentos em aberto. Cada item mostra os dados do
 * veículo e oferece três ações: pagamento, WhatsApp e exclusão (a exclusão
 * exige digitar um código de confirmação).
 */
public final class PendingPaymentAdapter extends ArrayAdapter<CarroDTO> {
    /**
     * The context supplies the inflater service; the activity is used for intents, dialogs and
     * toasts; items is the list that rows and click handlers index by position.
     */
    public Context context;
    public Activity activity;
    public ArrayList<CarroDTO> items;

    /**
     * Every getView call overwrites this, so after rendering it holds whichever row was built
     * last, not a selection.
     */
    public CarroDTO currentItem;
    /**
     * Each click handler sets this from items.get(position) first; it holds the record the latest
     * button press acted on.
     */
    public CarroDTO selectedItem;
    /**
     * Three-digit code shown in the latest delete dialog; it lives on the adapter, which is passed
     * to ConfirmDeleteListener.
     */
    public String deleteCode;
    public String pendingText;

    /**
     * The base class gets layout id 0 because getView inflates its own layouts and never falls
     * back to a default row.
     */
    public PendingPaymentAdapter(Context context, ArrayList<CarroDTO> items, Activity activity) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.activity = activity;
    }

    /**
     * Each call inflates a fresh row and builds a new holder, ignoring convertView, so nothing
     * from an earlier row carries over.
     */
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View listItem = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Variante do layout com a linha de produtos vendidos
        if (AppState.usarProdutos) {
            // The product layout must be chosen whenever the product block below runs, because
            // tv_produtos_pagamento_em_aberto is looked up under the same flag.
            listItem = inflater.inflate(R.layout.lista_pagamento_carros_em_aberto_com_produtos, parent, false);
        } else {
            listItem = inflater.inflate(R.layout.lista_pagamento_carros_em_aberto, parent, false);
        }

        // With the pt-BR locale, %.2f uses a decimal comma, so 125.5 is shown as 125,50.
        Locale ptBr = new Locale("pt", "BR");

        ListItemHolder holder = new ListItemHolder();
        holder.numView = listItem.findViewById(R.id.tv_numero_pagamento_em_aberto);
        holder.placaView = listItem.findViewById(R.id.tv_placa_pagamento_em_aberto);
        holder.modeloView = listItem.findViewById(R.id.tv_modelo_carro_pagamento_em_aberto);
        holder.nomeView = listItem.findViewById(R.id.tv_nome_pagamento_em_aberto);
        holder.servicosView = listItem.findViewById(R.id.tv_servico_carro_pagamento_em_aberto);
        holder.entradaView = listItem.findViewById(R.id.tv_data_entrada_pagamento_em_aberto);
        holder.saidaView = listItem.findViewById(R.id.tv_data_saida_pagamento_em_aberto);
        holder.valorView = listItem.findViewById(R.id.tv_valor_pagamento_em_aberto);
        holder.observacoesView = listItem.findViewById(R.id.tv_observacoes_pagamento_em_aberto);
        holder.corView = listItem.findViewById(R.id.iv_cor_do_carro_pagamento_em_aberto);
        holder.pagarButton = listItem.findViewById(R.id.bt_pagamento_em_aberto);
        holder.whatsappButton = listItem.findViewById(R.id.bt_enviar_whatsapp);
        holder.deleteButton = listItem.findViewById(R.id.iv_remover_veiculo);

        // The click handlers below do not use currentItem, because later getView calls overwrite
        // it; they re-read items.get(position) instead.
        currentItem = items.get(position);

        // Bloco de produtos vendidos
        if (AppState.usarProdutos) {
            holder.produtosView = listItem.findViewById(R.id.tv_produtos_pagamento_em_aberto);
            // A null or empty product list gets the placeholder text.
            if (currentItem.getProdutosSelecionados() != null
                    && !currentItem.getProdutosSelecionados().isEmpty()) {
                holder.produtosView.setText(
                        new StringBuilder().append("Produto(s): ")
                                .append(currentItem.getProdutosSelecionados()).toString());
            } else {
                holder.produtosView.setText("Sem produto(s) vendido(s)");
            }
        }

        // Observação
        if (AppSettings.exibirObservacoes) {
            // When observations are enabled but null, the text is not set and keeps whatever the
            // freshly inflated layout defines; an empty string shows the bare label.
            if (currentItem.getObservacoes() != null) {
                if (!currentItem.getObservacoes().isEmpty()) {
                    holder.observacoesView.setText(new StringBuilder()
                            .append("Obs: ").append(currentItem.getObservacoes()).toString());
                } else {
                    holder.observacoesView.setText("Obs:");
                }
            }
        } else {
            holder.observacoesView.setText("");
        }

        // Nome do cliente
        if (currentItem.getNomeCliente() != null && !currentItem.getNomeCliente().isEmpty()) {
            holder.nomeView.setText(currentItem.getNomeCliente());
        } else {
            holder.nomeView.setText("");
        }

        // Botão remover: apenas para administrador, conforme a permissão do modo atual
        if ((AppState.tipoUsuario.equals("administrador") && AppSettings.administradorProprietarioPodeExcluir && AppState.proprietario)
                || (AppState.tipoUsuario.equals("administrador") && AppSettings.administradorComumPodeExcluir && !AppState.proprietario)
        ) {
            // This runs only for administrators, and AppState.proprietario decides which of the
            // two permission settings applies; when the condition fails, the icon keeps the
            // layout's visibility.
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // Campos básicos
        holder.numView.setText(currentItem.getNumero());
        holder.placaView.setText(currentItem.getPlaca());
        holder.modeloView.setText(currentItem.getModelo());
        holder.servicosView.setText(new StringBuilder()
                .append("Serviço(s): ").append(currentItem.getServicos()).toString());

        // The entry value is parsed by DateUtils and reformatted with date and seconds, while the
        // exit value is appended as stored.
        Date entrada = DateUtils.toDate(currentItem.getDataEntrada());
        holder.entradaView.setText(new StringBuilder()
                .append("Entrada: ")
                .append(DateUtils.format("dd/MM/yyyy - HH:mm:ss", entrada))
                .toString());
        holder.saidaView.setText(new StringBuilder()
                .append("Saída: ").append(currentItem.getDataSaida()).toString());
        // The row total is products plus services, e.g. 80.0 + 45.5 gives R$ 125,50.
        StringBuilder valor = new StringBuilder().append("R$ ");
        valor.append(String.format(ptBr, "%.2f",
                currentItem.getValorEmProdutos() + currentItem.getValorEmServicos()));
        holder.valorView.setText(valor.toString());

        // Cores conhecidas pelo nome; qualquer outra deixa o ícone invisível
        if (currentItem.getCor() != null && !currentItem.getCor().isEmpty()) {
            String cor_carro = currentItem.getCor();
            // 0 marks no match, since Android never assigns 0 as a resource id; matching is exact
            // and case-sensitive, so "branco" or any unlisted color hides the icon.
            int imagemCor = 0;
            switch (cor_carro) {
                case "Branco":
                    imagemCor = R.drawable.branco;
                    break;
                case "Amarelo":
                    imagemCor = R.drawable.amarelo;
                    break;
                case "Azul":
                    imagemCor = R.drawable.azul;
                    break;
                case "Laranja":
                    imagemCor = R.drawable.laranja;
                    break;
                case "Verde":
                    imagemCor = R.drawable.verde;
                    break;
                case "Preto":
                    imagemCor = R.drawable.preto;
                    break;
                case "Vermelho":
                    imagemCor = R.drawable.vermelho;
                    break;
                case "Rosa":
                    imagemCor = R.drawable.rosa;
                    break;
                case "Cinza":
                    imagemCor = R.drawable.cinza;
                    break;
                case "Cinza escuro":
                    imagemCor = R.drawable.cinza_escuro;
                    break;
            }
            if (imagemCor == 0) {
                holder.corView.setVisibility(View.INVISIBLE);
            } else {
                holder.corView.setImageResource(imagemCor);
            }
        } else {
            holder.corView.setVisibility(View.INVISIBLE);
        }

        if (currentItem.getCelularCliente() != null && !currentItem.getCelularCliente().isEmpty()) {
            // The WhatsApp button is shown only when the record has a phone number.
            holder.whatsappButton.setVisibility(View.VISIBLE);
        } else {
            holder.whatsappButton.setVisibility(View.INVISIBLE);
        }

        // Listeners
        holder.pagarButton.setOnClickListener(new View.OnClickListener() {
            // Each row captures its own position, so each button acts on the record it was drawn
            // for.
            public void onClick(View v) {
                selectedItem = items.get(position);
                Intent pagamento = new Intent(activity, PagamentoActivity.class);
                pagamento.putExtra("carroRegistro", selectedItem);
                pagamento.putExtra("pagamentoEmAberto", true);
                activity.startActivity(pagamento);
                // Finishing the host removes this list from the back stack, so leaving
                // PagamentoActivity does not return to it.
                activity.finish();
            }
        });

        holder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedItem = items.get(position);
                CarroDTO registro = PendingPaymentAdapter.this.selectedItem;
                Locale ptBrMensagem = new Locale("pt", "BR");
                StringBuilder mensagem = new StringBuilder();
                // The message shows only the entry date, without the time.
                String data = DateUtils.format("dd/MM/yyyy", DateUtils.toDate(registro.getDataEntrada()));
                // Número com o código do país
                String telefone = new StringBuilder().append("55").append(registro.getCelularCliente()).toString();
                // The asterisks around the client name, and around the establishment name at the
                // end, are WhatsApp bold markers.
                mensagem.append("Olá, *");
                mensagem.append(registro.getNomeCliente());
                // The message names the model only when showModel is on and the model is
                // non-empty; otherwise the vehicle is identified by plate alone.
                if (AppSettings.showModel && registro.getModelo() != null
                        && !registro.getModelo().isEmpty()) {
                    mensagem.append("*! Tudo bem?\n\nIdentificamos um pagamento em aberto referente ao atendimento realizado no dia ");
                    mensagem.append(data);
                    mensagem.append(", para o veículo ");
                    mensagem.append(registro.getModelo());
                    mensagem.append(", de placa ");
                    mensagem.append(registro.getPlaca());
                    mensagem.append(".");
                } else {
                    mensagem.append("*! Tudo bem?\n\nIdentificamos um pagamento em aberto referente ao atendimento realizado no dia ");
                    mensagem.append(data);
                    mensagem.append(", para o veículo de placa ");
                    mensagem.append(registro.getPlaca());
                    mensagem.append(".");
                }
                // Remove os marcadores de valor embutidos na lista de serviços
                if (registro.getServicos().contains("<<")) {
                    // Markers of the form <<digits.digits>> are stripped, e.g. "Lavagem<<25.00>>,
                    // Cera<<10.50>>" becomes "Lavagem, Cera"; a marker without a dot, such as
                    // <<25>>, does not match and stays in the text.
                    mensagem.append("\n\nServiço(s) realizado(s): ");
                    mensagem.append(registro.getServicos().replaceAll("<<[0-9]+[.][0-9]+>>", ""));
                } else {
                    mensagem.append("\n\nServiço(s) realizado(s): ");
                    mensagem.append(registro.getServicos());
                }
                // Each section opens with a period and a newline, which closes the sentence before
                // it.
                mensagem.append(".\nValor em serviços: R$ ");
                mensagem.append(String.format(ptBrMensagem, "%.2f", registro.getValorEmServicos()));
                // The products section, with its own subtotal, is added only when there are
                // products.
                if (registro.getProdutosSelecionados() != null && !registro.getProdutosSelecionados().isEmpty()) {
                    mensagem.append("\n\nProdutos(s): ");
                    mensagem.append(registro.getProdutosSelecionados());
                    mensagem.append(".\nValor em produtos: R$ ");
                    mensagem.append(String.format(ptBrMensagem, "%.2f", registro.getValorEmProdutos()));
                }
                mensagem.append(".\n\nTotal em aberto: R$ ");
                mensagem.append(String.format(ptBrMensagem, "%.2f",
                        registro.getValorEmProdutos() + registro.getValorEmServicos()));
                mensagem.append("\n\nObrigado pela atenção!\n*");
                mensagem.append(AppSettings.establishmentName);
                mensagem.append("*");
                // The toast text follows the boolean that WhatsAppSender.sendMessage returns.
                if (WhatsAppSender.sendMessage(telefone, mensagem.toString(), activity)) {
                    Toast.makeText(activity, "Preparando WhatsApp para envio da mensagem...",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Problema ao enviar mensagem",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedItem = items.get(position);
                CarroDTO registro = PendingPaymentAdapter.this.selectedItem;

                // randomThreeDigits becomes a string by being appended to an empty builder; it is
                // stored on the adapter before the dialog is built, overwriting any earlier code.
                deleteCode = new StringBuilder().append("").append(AppUtils.randomThreeDigits()).toString();

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle("Exclusão de veículo");
                dialog.setMessage(new StringBuilder()
                        .append("Confirma a exclusão do veículo de placa ")
                        .append(registro.getPlaca()).append("?\n\n")
                        .append("Para confirmar a exclusão, informe o número ")
                        .append(deleteCode)
                        .append(" no espaço abaixo e clique em 'Sim'.").toString());
                // This EditText is the dialog's only input field and is handed to
                // ConfirmDeleteListener together with the adapter and the record.
                final EditText inputCode = new EditText(activity);
                inputCode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                dialog.setView(inputCode);
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setPositiveButton("Sim", new ConfirmDeleteListener(PendingPaymentAdapter.this, inputCode, registro));
                // Pressing "Não" just dismisses the dialog, and deleteCode keeps the value that
                // was shown.
                dialog.setNegativeButton("Não", new EmptyClickListener());
                dialog.show();
            }
        });

        // The holder is attached as the row's tag, but this adapter never reads it back, since
        // every call builds a new holder.
        listItem.setTag(holder);
        return listItem;
    }

}
