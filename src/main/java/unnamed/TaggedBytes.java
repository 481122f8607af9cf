/*
 * Groups an integer kind, a byte array and an enabled flag into one value whose fields are set
 * once, at construction.
 */
package unnamed;

public final class TaggedBytes {
    public final int kind;
    public final byte[] data;
    public final boolean enabled;

    public TaggedBytes(int kind, byte[] data, boolean enabled) {
        this.kind = kind;
        this.data = data;
        this.enabled = enabled;
    }
}
