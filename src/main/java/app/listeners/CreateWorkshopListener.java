/*
 * Handles the read that checks whether a workshop name is taken and, when it is free, creates the
 * workshop. Enabled phone and owner-name fields are copied into activity.owner, a random
 * eight-digit id is assigned, and the owner is passed to activity.helper.salvar. A NewParkingData
 * entry is written under "novasOficinas" and an Establishment at the database root, both keyed
 * name-id, with the second write's completion handled by OficinaCadastroCallback. A taken name or
 * a cancelled read only shows a toast.
 */
package app.listeners;

import android.provider.Settings;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.CriarEstacionamentoActivity;

import java.util.Date;
import java.util.Objects;
import java.util.Random;

import app.model.Address;
import app.model.Establishment;
import app.model.NewParkingData;
import app.settings.AppSettings;

public final class CreateWorkshopListener implements ValueEventListener {
    public final CriarEstacionamentoActivity activity;
    public final String nomeEstacionamento;

    public CreateWorkshopListener(CriarEstacionamentoActivity activity, String nomeEstacionamento) {
        this.activity = activity;
        this.nomeEstacionamento = nomeEstacionamento;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        String androidId;
        // When exists() is false the workshop is created. Otherwise the user is only told the name
        // already exists.
        if (!dataSnapshot.exists()) {
            // Fields are read only when enabled, so a disabled field leaves whatever owner already
            // holds.
            if (this.activity.phoneInput.isEnabled()) {
                CriarEstacionamentoActivity activity = this.activity;
                activity.owner.setTelefone(activity.phoneInput.getText().toString());
            }
            if (this.activity.ownerNameInput.isEnabled()) {
                CriarEstacionamentoActivity activity2 = this.activity;
                activity2.owner.setNome(activity2.ownerNameInput.getText().toString().trim());
            }
            // Any failure reading ANDROID_ID falls back to an empty string, so creation still goes
            // ahead.
            try {
                androidId = Settings.Secure.getString(this.activity.getContentResolver(), "android_id");
            } catch (Exception e) {
                androidId = "";
            }
            this.activity.owner.setNomeEstacionamento(this.nomeEstacionamento);
            Objects.requireNonNull(this.activity);
            // Eight-digit id appended to the workshop name
            int idEstacionamento = new Random().nextInt(89999999) + 10000000;
            this.activity.owner.setIdEstacionamento(idEstacionamento);
            this.activity.helper.salvar(this.activity.owner);
            // Gives the same name-id key as savedText below, e.g. "Oficina Central-12345678".
            String pushId = this.activity.owner.getNomeEstacionamento() + "-" + this.activity.owner.getIdEstacionamento();
            String dataCriacao = new Date().toString();
            NewParkingData novaOficina = new NewParkingData(this.activity.owner.getNome(), this.activity.owner.getLogin(), this.activity.owner.getNomeEstacionamento(), this.activity.owner.getTelefone(), ImageLoader.getText(this.activity.cityInput), this.activity.owner.getIdEstacionamento(), dataCriacao, androidId);
            AppSettings.getDatabase().child("novasOficinas").child(pushId).setValue(novaOficina);
            CriarEstacionamentoActivity activity3 = this.activity;
            String nomeEstacionamento = this.nomeEstacionamento;
            Establishment estabelecimento = new Establishment(nomeEstacionamento, ImageLoader.getText(activity3.addressInput));
            estabelecimento.setEndereco(new Address(ImageLoader.getText(activity3.addressInput), activity3.cityInput.getText().toString()));
            activity3.savedText = nomeEstacionamento + "-" + idEstacionamento;
            // Only this write reports completion, to OficinaCadastroCallback; the novasOficinas
            // write has no listener.
            AppSettings.getDatabase().child(activity3.savedText).setValue(estabelecimento).addOnCompleteListener(new OficinaCadastroCallback(activity3));
            // Returning skips the "already exists" toast below.
            return;
        }
        Toast.makeText(this.activity, "Oficina já existe. Informe outro nome", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {
        Toast.makeText(this.activity, "Erro ao verificar o nome da oficina. Tente novamente", Toast.LENGTH_LONG).show();
    }
}
