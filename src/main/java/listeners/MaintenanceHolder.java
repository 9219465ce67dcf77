package listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import app.format.PromotionConfig;
import app.model.CarRecord;

/**
 * One-time read of carros/<placa> when an entry is saved: the entry record carries the client's
 * visit counts on to the yard (the exit and the cancellation write them back to carros and take
 * back the visit of a free cancellation). A plate without a record starts from zero.
 */
public final class MaintenanceHolder implements ValueEventListener {

    public final CadastroActivity activity;

    public MaintenanceHolder(CadastroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        CarRecord carroSalvo = dataSnapshot.getValue(CarRecord.class);
        int numeroAcessos = carroSalvo != null ? carroSalvo.getNumeroAcessos() : 0;
        int totalAcessos = carroSalvo != null ? carroSalvo.getTotalAcessos() : 0;

        // Every entry is a visit; only an entry with the promoted service counts towards the
        // promotion.
        String servicos = activity.clienteDto.getServicos();
        if (PromotionConfig.ativa && servicos != null && servicos.contains(PromotionConfig.tipoServico)) {
            numeroAcessos += 1;
        }
        activity.clienteDto.setNumeroAcessos(numeroAcessos);
        activity.clienteDto.setTotalAcessos(totalAcessos + 1);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
