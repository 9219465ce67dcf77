package app.format;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.config.Catalogo;

/**
 * Reads the shared "modelosCarros" node (one car model name per child) into Catalogo.modelos,
 * which the screens' model suggestions wrap. The list is refilled in place, so those adapters keep
 * showing it.
 */
public final class ModeloCarroListener implements ValueEventListener {

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Catalogo.modelos.clear();
        for (DataSnapshot modelo : dataSnapshot.getChildren()) {
            String nome = modelo.getValue(String.class);
            if (nome != null) {
                Catalogo.modelos.add(nome);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
