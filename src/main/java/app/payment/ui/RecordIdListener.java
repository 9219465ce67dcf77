/*
 * Handles the confirming button of the advertisement deletion dialog by nulling the entry for the
 * adapter's clickedItem under dbRef, first keyed by its creation date and then by a string key
 * built from its id.
 */
package app.payment.ui;

import android.content.DialogInterface;

import com.google.firebase.database.DatabaseReference;

public final class RecordIdListener implements DialogInterface.OnClickListener {

    public final AdvertisementAdapter owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final AdvertisementAdapter owner = this.owner;
        final DatabaseReference dbRef = owner.dbRef;
        final String dataCriacao = owner.clickedItem.getDataCriacao();
        final long id = owner.clickedItem.getId();

        // Ids below this threshold get a leading zero in the key and larger ids are used as is;
        // for example, id 81500000000 is removed at key "081500000000".
        if (id < Long.parseLong("91299235959")) {
            dbRef.child(dataCriacao).child(
                    "0" + id
            ).setValue(null);
        } else {
            dbRef.child(dataCriacao).child(
                    "" + id
            ).setValue(null);
        }
    }

    public RecordIdListener(AdvertisementAdapter advertisementAdapter) {
        this.owner = advertisementAdapter;
    }
}
