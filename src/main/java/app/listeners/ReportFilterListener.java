/*
 * Filters report cars by exit date: each child is read as a CarroDTO and matched against a list of
 * date keys held by the listener.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import java.util.ArrayList;

import app.carro.dto.CarroDTO;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Adds to activity.carrosConvenio each CarroDTO whose exit date appears in the list. Earlier entries
 * are not cleared first.
 */
public final class ReportFilterListener implements ValueEventListener {

    public final RelatorioActivity activity;
    public final ArrayList list;

    public ReportFilterListener(RelatorioActivity activity, ArrayList list){
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        for (DataSnapshot children : dataSnapshot.getChildren()) {

            CarroDTO carroDTO = children.getValue(CarroDTO.class);

            // Records with no exit date, or one shorter than ten characters, are skipped, since
            // substring(0, 10) needs ten characters.
            if (carroDTO.getDataSaida() == null || carroDTO.getDataSaida().length() < 10) {
                continue;
            }

            String dataSaida =
                    carroDTO.getDataSaida()
                            .substring(0, 10)
                            .replace("/", "-");

            // The first ten characters, with slashes turned to hyphens (aa/bb/cccc becomes
            // aa-bb-cccc), are searched in the list's toString text, so a hit inside any element
            // counts.
            if (list
                    .toString()
                    .contains(dataSaida)) {

                activity.carrosConvenio.add(carroDTO);

            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

}
