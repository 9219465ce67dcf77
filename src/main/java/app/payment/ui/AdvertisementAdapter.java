/*
 * Renders each advertisement as a list row with its text, company, creation and expiry dates, plus
 * a marker shown only when the advertisement's isNaoExibirValidade flag is set. Tapping a row's
 * delete icon records that row's item in clickedItem and opens a confirmation dialog that cannot
 * be cancelled. Its "SIM" button hands the whole adapter to RecordIdListener, which reads
 * clickedItem and dbRef to clear the record under the establishment's "anuncios" node. clickedItem
 * must therefore be assigned before the dialog is shown, and it holds the item of the most recent
 * delete tap.
 */
package app.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DatabaseReference;

import app.config.DatabasePaths;
import app.settings.AppSettings;

import app.model.Advertisement;

import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;

public final class AdvertisementAdapter extends ArrayAdapter<Advertisement> {
    /**
     * Written by a delete tap and read later by RecordIdListener, so it always refers to the last
     * row whose delete icon was tapped.
     */
    public Advertisement clickedItem;
    public Context context;
    /**
     * Overwritten on every getView call, so it only describes the row built by the latest call.
     */
    public Advertisement currentItem;
    public DatabaseReference dbRef;
    public AlertDialog.Builder dialogBuilder;
    public ArrayList<Advertisement> items;
    public Activity activity;

    public AdvertisementAdapter(Context context, ArrayList<Advertisement> items, Activity activity) {
        super(context, 0, items);
        this.activity = activity;
        this.context = context;
        this.items = items;
        // RecordIdListener appends the creation date and a key built from the id below this node.
        this.dbRef = AppSettings.getDatabase().child(DatabasePaths.establishmentId).child("anuncios");
    }

    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view argument is ignored, so the
        // holder stored as tag is never read back.
        View inflate = ((LayoutInflater)
                context.getSystemService(
                        "layout_inflater"
                )
        ).inflate(
                R.layout.lista_anuncio,
                parent,
                false
        );

        AdvertisementViewHolder advertisementViewHolder = new AdvertisementViewHolder();

        advertisementViewHolder.anuncioText = (TextView)
                inflate.findViewById(
                        R.id.tv_anuncio
                );
        advertisementViewHolder.empresaText = (TextView)
                inflate.findViewById(
                        R.id.tv_empresa
                );
        advertisementViewHolder.dataAnuncioText = (TextView)
                inflate.findViewById(
                        R.id.tv_data_anuncio
                );
        advertisementViewHolder.dataValidadeText = (TextView)
                inflate.findViewById(
                        R.id.tv_data_validade
                );
        advertisementViewHolder.naoExibirValidadeText = (TextView)
                inflate.findViewById(R.id.tv_nao_exibir_validade_no_ticket);

        advertisementViewHolder.excluirButton = (ImageView)
                inflate.findViewById(
                        R.id.bt_excluir_anuncio
                );

        // The click listener reads items at the same position again when tapped, so if the list
        // changes in between, the dialog acts on whatever item is at that position then.
        currentItem = items.get(position);
        advertisementViewHolder.anuncioText.setText(currentItem.getTexto());
        advertisementViewHolder.empresaText.setText(currentItem.getEmpresa());
        advertisementViewHolder.dataAnuncioText.setText("Criado: " + currentItem.getDataCriacao());
        advertisementViewHolder.dataValidadeText.setText("Expira: " + currentItem.getDataValidade());

        if (currentItem.isNaoExibirValidade()) {
            advertisementViewHolder.naoExibirValidadeText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so rows have the same height
            // whether or not the flag is set.
            advertisementViewHolder.naoExibirValidadeText.setVisibility(View.INVISIBLE);
        }

        advertisementViewHolder.excluirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AdvertisementAdapter adapter = AdvertisementAdapter.this;
                // Kept in a field because RecordIdListener receives only the adapter and takes the
                // item from here.
                adapter.clickedItem = adapter.items.get(position);
                
                AdvertisementAdapter adapter1 = AdvertisementAdapter.this;
                // A new builder replaces the previous one in the field on each tap, and it uses
                // the activity rather than the adapter's context.
                adapter1.dialogBuilder = new AlertDialog.Builder(adapter1.activity);
                
                adapter1.dialogBuilder.setTitle("Confirmar exclusão");
                adapter1.dialogBuilder.setMessage("Deseja remover este anúncio?");
                adapter1.dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                
                adapter1.dialogBuilder.setPositiveButton("SIM", new RecordIdListener(adapter1));
                adapter1.dialogBuilder.setNegativeButton("NÃO", new EmptyClickListener());
                // With cancelling off, the back key and outside taps do not dismiss the dialog, so
                // the user must choose SIM or NÃO.
                adapter1.dialogBuilder.setCancelable(false);
                adapter1.dialogBuilder.show();
            }
        });

        inflate.setTag(advertisementViewHolder);
        return inflate;
    }

    /**
     * The views of one advertisement row.
     */
    public static final class AdvertisementViewHolder {
        public TextView anuncioText, empresaText, dataAnuncioText, dataValidadeText, naoExibirValidadeText;
        public ImageView excluirButton;
    }
}
