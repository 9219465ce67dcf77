/*
 * Appends a new ColorItem, built from a name and resource id, to the given raw list.
 */
package app.listeners;

import java.util.ArrayList;

import app.config.ColorItem;

public final class ItemListHelper {
    public static void addItem(String name, int resourceId, ArrayList list) {
        list.add(new ColorItem(name, resourceId));
    }
}
