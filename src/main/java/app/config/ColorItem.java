package app.config;

/**
 * A vehicle colour offered in the colour spinners: its name (stored on the car as "cor") and the
 * drawable shown next to it.
 */
public final class ColorItem {
    public String nome;
    public int resourceId;

    public ColorItem(String nome, int resourceId) {
        this.nome = nome;
        this.resourceId = resourceId;
    }

    /**
     * The name, which is what a plain list adapter shows.
     */
    @Override
    public String toString() {
        return nome;
    }

    public String getNome() {
        return nome;
    }

    public int getResourceId() {
        return resourceId;
    }
}
