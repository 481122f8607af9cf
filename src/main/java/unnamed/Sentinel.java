package unnamed;

/**
 * A unique marker object, told apart by identity; its name is for reading.
 */
public final class Sentinel {
    public final String name;
    public final int kind;

    public Sentinel(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public final String toString() {
        return name;
    }
}
