/*
 * Item-click listener whose callback does nothing, so taps on list items are accepted and ignored.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

public final class NoOpItemClickListener implements AdapterView.OnItemClickListener
{
    public NoOpItemClickListener()
    {
    }
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
    }
}
