package app.config;

/**
 * One convênio's line in the period report: how many vehicles it paid for and their total
 * received. toString carries the name, because the report checks list.toString().contains(name)
 * before scanning for the entry.
 */
public final class AgreementTotal {
    private String name;
    private int count;
    private double total;

    /**
     * A new line already counts the vehicle whose amount it starts with.
     */
    public AgreementTotal(String name, double total) {
        this.name = name;
        this.count = 1;
        this.total = total;
    }

    @Override
    public String toString() {
        return "Lancamento{nome='" + name + "', quantidade=" + count + ", total=" + total + '}';
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public double getTotal() {
        return total;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
