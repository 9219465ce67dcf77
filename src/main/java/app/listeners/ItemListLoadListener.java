package app.listeners;

import com.mellatra.minhaoficinadigital.activity.CadastroActivity;

import z5.a_2;
import z5.b_2;
import z5.e_2;
import z5.o_2;

public final class ItemListLoadListener implements o_2 {

    public final CadastroActivity activity;

    public ItemListLoadListener(CadastroActivity activity){
        this.activity = activity;
    }

    @Override
    public void c(a_2 dataSnapshot) {
        // Cleared first so each snapshot replaces the list rather than appending duplicates. An
        // empty snapshot leaves it empty.
        activity.itemList.clear();
        for (a_2 children : dataSnapshot.a()) {

            e_2 reference = children.b;

            activity.itemList.add(reference.p());
        }
    }

    @Override
    public void e(b_2 databaseError) {

    }
}
