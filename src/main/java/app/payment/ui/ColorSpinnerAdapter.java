package app.payment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;

import app.config.ColorItem;

/**
 * Spinner adapter for the vehicle colours: each entry shows the colour's swatch and its name, both
 * closed and in the drop-down. The spinner's selected item is the ColorItem itself.
 */
public final class ColorSpinnerAdapter extends ArrayAdapter<ColorItem> {

    public ColorSpinnerAdapter(Context context, ArrayList<ColorItem> cores) {
        super(context, 0, cores);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cor_spinner, parent, false);
        }
        ColorItem cor = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_cor_spinner)).setImageResource(cor.getResourceId());
        ((TextView) convertView.findViewById(R.id.tv_cor_spinner)).setText(cor.getNome());
        return convertView;
    }
}
