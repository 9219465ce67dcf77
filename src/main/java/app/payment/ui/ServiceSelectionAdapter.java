/*
 * Binds each service in the list to a freshly inflated row showing its name, description, position
 * and a price for each of five vehicle classes, all formatted in pt-BR with two decimals. Services
 * flagged as variable-priced hide the five prices and their icons and show an explanation instead.
 * When the global promotion is active and its service type equals the service's name, the row
 * shows an info icon. Clicking that icon shows a toast with the promotion rule, read from
 * PromotionConfig at that moment.
 */
package app.payment.ui;

import app.format.PromotionConfig;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.Locale;

import app.settings.AppSettings;
import app.config.DatabasePaths;

/**
 * A display-only adapter: rows hold no selection state, and the only listener is on the promotion
 * info icon.
 */
public final class ServiceSelectionAdapter extends ArrayAdapter<app.model.Service> {
    public Activity activity;
    public ArrayList<app.model.Service> services;
    public Context context;
    /**
     * Shared by all rows and overwritten by every getView call.
     */
    public app.model.Service currentService;

    public ServiceSelectionAdapter(Context context, ArrayList<app.model.Service> services, Activity activity) {
        super(context, 0, services);
        this.activity = activity;
        this.context = context;
        this.services = services;
        AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("servicosOficina");
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is ignored, so no visibility state
        // carries over from another row.
        View rowView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.lista_selecao_servico, parent, false);
        final ServiceViewHolder holder = new ServiceViewHolder();
        holder.nameView = (TextView) rowView.findViewById(R.id.tv_list_nome_servico);
        holder.descriptionView = (TextView) rowView.findViewById(R.id.tv_list_descricao_servico);
        holder.positionView = (TextView) rowView.findViewById(R.id.tv_list_posicao_servico);
        holder.motoValueView = (TextView) rowView.findViewById(R.id.tv_list_valor_servico_moto);
        holder.pequenoValueView = (TextView) rowView.findViewById(R.id.tv_list_valor_servico_carro_pequeno);
        holder.intermediarioValueView = (TextView) rowView.findViewById(R.id.tv_list_valor_servico_carro_intermediario);
        holder.grandeValueView = (TextView) rowView.findViewById(R.id.tv_list_valor_servico_carro_grande);
        holder.pickupValueView = (TextView) rowView.findViewById(R.id.tv_list_valor_servico_pickup);
        holder.variableExplanationView = (TextView) rowView.findViewById(R.id.tv_explicacao_valor_variavel);
        holder.motoIconView = (ImageView) rowView.findViewById(R.id.iv_list_valor_servico_moto);
        holder.pequenoIconView = (ImageView) rowView.findViewById(R.id.iv_list_valor_servico_carro_pequeno);
        holder.intermediarioIconView = (ImageView) rowView.findViewById(R.id.iv_list_valor_servico_carro_intermediario);
        holder.grandeIconView = (ImageView) rowView.findViewById(R.id.iv_list_valor_servico_carro_grande);
        holder.pickupIconView = (ImageView) rowView.findViewById(R.id.iv_list_valor_servico_pickup);
        holder.promoIconView = (ImageView) rowView.findViewById(R.id.iv_info_promocao);
        Locale locale = new Locale("pt", "BR");
        this.currentService = this.services.get(position);
        holder.nameView.setText(this.currentService.getNome());
        holder.descriptionView.setText(this.currentService.getDescricao());
        holder.positionView.setText(this.currentService.getPosicao() + "-");
        // Prices render with a decimal comma, so 45.0 shows as "R$ 45,00". They are set even for
        // variable services, which only hide them below.
        holder.motoValueView.setText("R$ " + String.format(locale, "%.2f", new Object[]{this.currentService.getValorMoto()}));
        holder.pequenoValueView.setText("R$ " + String.format(locale, "%.2f", new Object[]{this.currentService.getValorCarroPequeno()}));
        holder.intermediarioValueView.setText("R$ " + String.format(locale, "%.2f", new Object[]{this.currentService.getValorCarroIntermediario()}));
        holder.grandeValueView.setText("R$ " + String.format(locale, "%.2f", new Object[]{this.currentService.getValorCarroGrande()}));
        holder.pickupValueView.setText("R$ " + String.format(locale, "%.2f", new Object[]{this.currentService.getValorPickup()}));
        holder.isVariable = this.currentService.isValorVariavel();
        // Compares the promotion's service type with the service name by exact, case-sensitive
        // equality. The icon is only ever made visible here; otherwise it keeps the layout's own
        // visibility.
        if (PromotionConfig.ativa && PromotionConfig.tipoServico.equals(this.currentService.getNome())) {
            holder.promoIconView.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the space of the ten hidden views, so variable and
        // fixed-price rows keep the same size.
        if (holder.isVariable) {
            holder.motoValueView.setVisibility(View.INVISIBLE);
            holder.pequenoValueView.setVisibility(View.INVISIBLE);
            holder.intermediarioValueView.setVisibility(View.INVISIBLE);
            holder.grandeValueView.setVisibility(View.INVISIBLE);
            holder.pickupValueView.setVisibility(View.INVISIBLE);
            holder.motoIconView.setVisibility(View.INVISIBLE);
            holder.pequenoIconView.setVisibility(View.INVISIBLE);
            holder.intermediarioIconView.setVisibility(View.INVISIBLE);
            holder.grandeIconView.setVisibility(View.INVISIBLE);
            holder.pickupIconView.setVisibility(View.INVISIBLE);
            holder.variableExplanationView.setText("Valor definido na entrada, após avaliação do veículo");
        } else {
            holder.motoValueView.setVisibility(View.VISIBLE);
            holder.pequenoValueView.setVisibility(View.VISIBLE);
            holder.intermediarioValueView.setVisibility(View.VISIBLE);
            holder.grandeValueView.setVisibility(View.VISIBLE);
            holder.pickupValueView.setVisibility(View.VISIBLE);
            holder.motoIconView.setVisibility(View.VISIBLE);
            holder.pequenoIconView.setVisibility(View.VISIBLE);
            holder.intermediarioIconView.setVisibility(View.VISIBLE);
            holder.grandeIconView.setVisibility(View.VISIBLE);
            holder.pickupIconView.setVisibility(View.VISIBLE);
            holder.variableExplanationView.setText("");
        }
        // Set on every row, whether or not the icon is visible; the message reads PromotionConfig
        // at click time, so it reflects the values current then.
        holder.promoIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A long toast in Portuguese built from minAccesses, tipoServico and
                // PROMOTION_REWARD.
                Toast.makeText(ServiceSelectionAdapter.this.activity, "A cada " + PromotionConfig.minAccesses + " " + PromotionConfig.tipoServico + ", o cliente ganha 1 " + PromotionConfig.PROMOTION_REWARD + ".", Toast.LENGTH_LONG).show();
            }
        });
        rowView.setTag(holder);
        return rowView;
    }
}
