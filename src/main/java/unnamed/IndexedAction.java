/*
 * Pairs an int kind with a target object, both fixed at construction.
 */
package unnamed;

public final class IndexedAction {
    public final int kind;
    public final Object target;

    public IndexedAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
