/*
 * Turns each CarRecord in the screen's list into a row of the lista_clientes layout and lets the
 * row open the client's history. getView reuses a recycled row when one is given, fills its text
 * fields with fallbacks for missing values, and picks the colour swatch through corDrawable. The
 * history button copies the row's record into a CarroDTO and starts HistoricoClienteActivity from
 * the activity passed in. The adapter and its superclass hold the same list object, so the row
 * count and the rows drawn always agree.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.ClientesActivity;
import com.mellatra.minhaoficinadigital.activity.HistoricoClienteActivity;

import java.util.ArrayList;

import app.carro.dto.CarroDTO;
import app.model.CarRecord;

/**
 * One row per client vehicle of the "carros" node: name, plate, model and colour, phone and the
 * number of visits, with a button that opens the client's history. The list is the screen's own,
 * so the screen's notifyDataSetChanged shows every change (and every filter).
 */
public final class ClientesAdapter extends ArrayAdapter<CarRecord> {

    public Context context;
    public ArrayList<CarRecord> clientes;
    public ClientesActivity activity;

    public ClientesAdapter(Context context, ArrayList<CarRecord> clientes, ClientesActivity activity) {
        // The resource id 0 is never used, because getView inflates its own layout. Passing the
        // same list to the superclass makes getCount follow the screen's list.
        super(context, 0, clientes);
        this.context = context;
        this.clientes = clientes;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field below must be set on every call or it
        // would keep the previous client's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lista_clientes, parent, false);
        }

        // Final, so the click listener below captures this position's record. A recycled row gets
        // a new listener on each bind, so it never keeps an older record.
        final CarRecord cliente = clientes.get(position);

        TextView nome = convertView.findViewById(R.id.tv_cliente_nome);
        // Null and empty names both show "Sem nome".
        if (cliente.getNomeCliente() == null || cliente.getNomeCliente().isEmpty()) {
            nome.setText("Sem nome");
        } else {
            nome.setText(cliente.getNomeCliente());
        }
        ((TextView) convertView.findViewById(R.id.tv_cliente_placa)).setText(cliente.getPlaca());
        ((TextView) convertView.findViewById(R.id.tv_cliente_modelo)).setText(cliente.getModelo() == null ? "" : cliente.getModelo());

        TextView telefone = convertView.findViewById(R.id.tv_cliente_telefone);
        if (cliente.getCelularCliente() == null || cliente.getCelularCliente().isEmpty()) {
            telefone.setText("Sem telefone");
        } else {
            telefone.setText(cliente.getCelularCliente());
        }
        ((TextView) convertView.findViewById(R.id.tv_cliente_acessos)).setText("Acessos: " + cliente.getTotalAcessos());

        ImageView cor = convertView.findViewById(R.id.iv_cliente_cor);
        int corId = corDrawable(cliente.getCor());
        // An unknown or missing colour hides the swatch but keeps its space. The else branch must
        // set VISIBLE again, because a recycled row may have been hidden.
        if (corId == 0) {
            cor.setVisibility(View.INVISIBLE);
        } else {
            cor.setVisibility(View.VISIBLE);
            cor.setImageResource(corId);
        }

        // The history screen reads name and phone with isEmpty, so both go over as text, never null.
        convertView.findViewById(R.id.bt_historico_cliente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarroDTO carroDto = new CarroDTO();
                // Works on a new DTO, so the null-to-empty replacements below never touch the
                // CarRecord in the list.
                carroDto.copiarCarroParaCarroDTOEmCadastrarCliente(cliente);
                if (carroDto.getNomeCliente() == null) {
                    carroDto.setNomeCliente("");
                }
                if (carroDto.getCelularCliente() == null) {
                    carroDto.setCelularCliente("");
                }
                Intent intent = new Intent(activity, HistoricoClienteActivity.class);
                // The history screen receives the DTO under the key "carroDto".
                intent.putExtra("carroDto", carroDto);
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * The swatch of a colour name as the colour spinner writes it; 0 for no or an unknown colour.
     */
    public static int corDrawable(String cor) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (cor == null) {
            return 0;
        }
        // Matching is exact and case-sensitive, so "branco" or "Cinza Escuro" returns 0 and the
        // swatch is hidden.
        switch (cor) {
            case "Branco":
                return R.drawable.branco;
            case "Cinza":
                return R.drawable.cinza;
            case "Cinza escuro":
                return R.drawable.cinza_escuro;
            case "Preto":
                return R.drawable.preto;
            case "Vermelho":
                return R.drawable.vermelho;
            case "Amarelo":
                return R.drawable.amarelo;
            case "Azul":
                return R.drawable.azul;
            case "Verde":
                return R.drawable.verde;
            case "Laranja":
                return R.drawable.laranja;
            case "Rosa":
                return R.drawable.rosa;
            default:
                return 0;
        }
    }
}
