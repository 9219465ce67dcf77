package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;

import app.model.Agreement;

/**
 * One row per convênio: its name, contact and phone. The list is the screen's own, so the screen's
 * notifyDataSetChanged shows every change.
 */
public final class ConvenioAdapter extends ArrayAdapter<Agreement> {

    public Context context;
    public ArrayList<Agreement> convenios;

    public ConvenioAdapter(Context context, ArrayList<Agreement> convenios) {
        super(context, 0, convenios);
        this.context = context;
        this.convenios = convenios;
    }

    /** The registration screen passes itself as well; the rows need nothing more from it. */
    public ConvenioAdapter(Context context, ArrayList<Agreement> convenios, Activity activity) {
        this(context, convenios);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lista_convenio, parent, false);
        }

        Agreement convenio = convenios.get(position);

        ((TextView) convertView.findViewById(R.id.tv_nome_convenio_lista)).setText(convenio.getNome());
        ((TextView) convertView.findViewById(R.id.tv_contato_convenio_lista)).setText(convenio.getNomeContato());
        ((TextView) convertView.findViewById(R.id.tv_telefone_convenio_lista)).setText(convenio.getTelefoneContato());

        return convertView;
    }
}
