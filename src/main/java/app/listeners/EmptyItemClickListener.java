/*
 * List item click listener whose onItemClick ignores the parent, view, position and id and does
 * nothing.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

public final class EmptyItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
