/*
 * A mutable holder whose value field callers read and write directly.
 */
package unnamed;

public final class ValueHolder extends HolderBase {
    public Object value;
}
