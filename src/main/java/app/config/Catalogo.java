package app.config;

import java.util.ArrayList;

/**
 * Lists shared by the screens for the whole process: the vehicle colours (filled once by the first
 * screen that shows them) and the car models read from the database.
 */
public final class Catalogo {
    /**
     * One list under two names; both always hold the same items.
     */
    public static final ArrayList<ColorItem> cores = new ArrayList<>();
    public static final ArrayList<ColorItem> colorItems = cores;

    /**
     * Screens wrap this list in their adapters, so it is filled in place, not replaced.
     */
    public static ArrayList<String> modelos = new ArrayList<>();

    private Catalogo() {
    }
}
