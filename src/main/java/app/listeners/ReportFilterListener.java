package app.listeners;

import com.mellatra.minhaoficinadigital.activity.RelatorioActivity;

import java.util.ArrayList;

import app.carro.dto.CarroDTO;
import z5.a_2;
import z5.b_2;
import z5.o_2;

/**
 * Adds to activity.registros each CarroDTO whose exit date appears in the list. Earlier entries
 * are not cleared first.
 */
public final class ReportFilterListener implements o_2 {

    public final RelatorioActivity activity;
    public final ArrayList list;

    public ReportFilterListener(RelatorioActivity activity, ArrayList list){
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void c(a_2 dataSnapshot) {

        for (a_2 children : dataSnapshot.a()) {

            CarroDTO carroDTO = children.c(CarroDTO.class);

            // Keeps the first 10 characters and turns every "/" into "-" so the text can match the
            // list's entries.
            String dataSaida =
                    carroDTO.getDataSaida()
                            .substring(0, 10)
                            .replace("/", "-");

            // Substring test on the whole list's text, not per-element equality.
            if (list
                    .toString()
                    .contains(dataSaida)) {

                activity.registros.add(carroDTO);

            }
        }
    }

    @Override
    public void e(b_2 databaseError) {

    }

}
