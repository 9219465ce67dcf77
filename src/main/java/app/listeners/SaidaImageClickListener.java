/*
 * When the car has an entry photo, shows it in a dialog titled with its plate. Glide loads the
 * photo from Firebase Storage at oficinas/establishmentId/patio/numero-placa into ivDetalheAvaria
 * of an inflated detail layout. When isFotoEntrada is false, the click does nothing.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.StorageReference;

import com.mellatra.minhaoficinadigital.R;
import com.mellatra.minhaoficinadigital.activity.SaidaActivity;

import app.config.DatabasePaths;
import app.settings.AppSettings;

public final class SaidaImageClickListener implements View.OnClickListener
{
    public final SaidaActivity activity;

    public SaidaImageClickListener(SaidaActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view)
    {
        if (activity.carro.isFotoEntrada()) {
            View tela                         = activity.getLayoutInflater().inflate(R.layout.layout_detalhe_imagem_avaria, null);
            activity.ivDetalheAvaria          = tela.findViewById(R.id.iv);
            // The file name joins number and plate with a dash, so numero 12 and plate ABC1234
            // give "12-ABC1234".
            String caminhoFoto                = activity.carro.getNumero() + "-" + activity.carro.getPlaca();
            StorageReference localReference = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("patio").child(caminhoFoto);
            // The load is asynchronous, so the dialog can appear before the image arrives; the
            // activity's ivDetalheAvaria now points at this dialog's view.
            Glide.with(activity).load(localReference).into(activity.ivDetalheAvaria);
            AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);
            activity.dialogoAlerta = dialogo;
            StringBuilder titulo = new StringBuilder();
            titulo.append("Placa: ");
            titulo.append(activity.carro.getPlaca());
            dialogo.setTitle(titulo.toString());
            AlertDialog.Builder dialogoFoto = activity.dialogoAlerta;
            dialogoFoto.setView(tela);
            dialogoFoto.setPositiveButton("Ok", new CancelDialogListener());
            activity.dialogoAlerta.show();
        }
    }
}
