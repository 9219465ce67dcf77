/*
 * Handles the confirming button of a deletion dialog by clearing one service record in two places.
 * First it nulls the entry under the holder's database reference, keyed by the record's date and
 * then its id. Then it builds a CashRecord from the same CarRecord and nulls the matching entry
 * under the establishment's "caixa" node, keyed by year, month and id. The two writes are issued
 * one after the other with no completion check between them.
 */
package app.payment.ui;

import android.content.DialogInterface;

import app.config.DatabasePaths;
import app.model.CashRecord;

import app.settings.AppSettings;

import data.DatabaseAccess;

import com.google.firebase.database.DatabaseReference;

public final class RecordDeleteListener implements DialogInterface.OnClickListener {

    public final MaintenanceHolder owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final MaintenanceHolder owner = this.owner;
        final DatabaseAccess databaseAccess = owner.databaseAccess;
        
        String data = owner.carRecord.getData();
        long id = this.owner.carRecord.getId();
        ((DatabaseReference) databaseAccess.databaseReference).child(data).child("" + id).setValue(null);
        
        MaintenanceHolder maintenanceHolder = this.owner;
        // The CashRecord supplies the year, month and id for the cash path, so the cash entry
        // removed is the one derived from the same service record.
        CashRecord cashRecord = new CashRecord(maintenanceHolder.carRecord);
        
        AppSettings.getDatabase()
                .child(DatabasePaths.establishmentId)
                .child("caixa")
                .child(cashRecord.getAno())
                .child(cashRecord.getMes())
                .child(cashRecord.getId())
                .setValue(null);
    }

    public RecordDeleteListener(MaintenanceHolder maintenanceHolder) {
        this.owner = maintenanceHolder;
    }
}
