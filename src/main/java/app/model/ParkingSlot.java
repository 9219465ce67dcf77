/*
 * Holds a slot's number text and whether the slot is free.
 */
package app.model;

public final class ParkingSlot {
    private String numero;
    private boolean disponivel;

    /**
     * This constructor leaves disponivel false, while the one taking a number marks the slot free,
     * so a slot built empty starts unavailable.
     */
    public ParkingSlot() {}

    @Override
    public String toString() {
        return "Prisma{"
                + "numero='" + numero + '\''
                + ", disponivel=" + disponivel
                + '}';
    }

    public ParkingSlot(String numero) {
        this.numero = numero;
        disponivel = true;
    }

    //----------GETTERS BEGIN----------\\
    public String getNumero() {
        return numero;
    }

    public boolean isDisponivel() {
        return disponivel;
    }
    //----------GETTERS END----------\\

    //----------SETTERS BEGIN----------\\
    public void setDisponivel(boolean disponivel) {
        this.disponivel = disponivel;
    }

    /**
     * Changing the number keeps the availability flag as it was.
     */
    public void setNumero(String numero) {
        this.numero = numero;
    }
    //----------SETTERS END----------\\
}
