/*
 * Turns a Firebase snapshot into the list of its child keys on CadastroActivity.itemList,
 * replacing the previous contents on every update; a cancelled read leaves the list untouched.
 */
package app.listeners;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class ItemListLoadListener implements ValueEventListener {

    public final CadastroActivity activity;

    public ItemListLoadListener(CadastroActivity activity){
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Clearing first means repeated snapshots replace the list instead of appending
        // duplicates; children "a" and "b" give exactly ["a", "b"].
        activity.itemList.clear();
        for (DataSnapshot children : dataSnapshot.getChildren()) {

            DatabaseReference reference = children.getRef();

            activity.itemList.add(reference.getKey());
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
