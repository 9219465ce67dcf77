package app.repository;

import com.google.firebase.database.DatabaseReference;

import app.carro.dto.CarroDTO;
import app.config.DatabasePaths;
import app.model.CarRecord;
import app.settings.AppSettings;

/**
 * Writes a workshop's vehicles: the cars in the yard ("patio/<placa>"), the client vehicle
 * records ("carros/<placa>") and the exit records of each day
 * ("historico[<year>]/<dd-MM-yyyy>/<numero>-<placa>"; years up to 2023 use plain "historico").
 *
 * The workshop node is reachable under several field names (reference, databaseReference,
 * databaseRef, referencia, root, rootRef); all are the same node.
 */
public final class CarroRepository {
    public final DatabaseReference reference;
    public final DatabaseReference databaseReference;
    public final DatabaseReference databaseRef;
    public final DatabaseReference referencia;
    public final DatabaseReference root;
    public final DatabaseReference rootRef;

    /**
     * Must be created after the workshop key (DatabasePaths.establishmentId) is known.
     */
    public CarroRepository() {
        reference = AppSettings.getDatabase().child(DatabasePaths.establishmentId);
        databaseReference = reference;
        databaseRef = reference;
        referencia = reference;
        root = reference;
        rootRef = reference;
    }

    //----------EXIT RECORD BEGIN----------\\

    /**
     * Files the exit record under the day of its exit date ("dd/MM/yyyy - HH:mm:ss"), keyed
     * "<numero>-<placa>". The exit date must be set.
     */
    public void saveDto(CarroDTO carro) {
        String dataSaida = carro.getDataSaida();
        String dia = dataSaida.substring(0, 10).replace("/", "-");
        int ano = Integer.parseInt(dataSaida.substring(6, 10));
        String historico = "historico" + (ano > 2023 ? String.valueOf(ano) : "");
        reference.child(historico).child(dia).child(carro.getNumero() + "-" + carro.getPlaca()).setValue(carro);
    }

    public void insert(CarroDTO carro) {
        saveDto(carro);
    }

    public void updateCarro(CarroDTO carro) {
        saveDto(carro);
    }
    //----------EXIT RECORD END----------\\

    //----------CLIENT VEHICLE BEGIN----------\\

    /**
     * Replaces the client vehicle record with the one given.
     */
    public void saveRecord(CarRecord carro) {
        reference.child("carros").child(carro.getPlaca()).setValue(carro);
    }

    public void saveSaidaRecord(CarRecord carro) {
        saveRecord(carro);
    }
    //----------CLIENT VEHICLE END----------\\

    //----------YARD BEGIN----------\\

    /**
     * Takes the car out of the yard (also a scheduled entry not yet arrived).
     */
    public void removeCarro(String placa) {
        reference.child("patio").child(placa).removeValue();
    }

    public void setPlate(String placa) {
        removeCarro(placa);
    }

    public void cancelarAgendamento(String placa) {
        removeCarro(placa);
    }

    /**
     * Stores which damage photos the car in the yard has, e.g. "1;3;".
     */
    public void atualizarFotosAvarias(String placa, String fotosAvarias) {
        reference.child("patio").child(placa).child("fotosAvarias").setValue(fotosAvarias);
    }
    //----------YARD END----------\\
}
