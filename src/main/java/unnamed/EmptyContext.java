/*
 * The identity for Flow sums: fold returns its initial value, plus returns the other side, get
 * finds nothing and minusKey returns itself.
 */
package unnamed;

/**
 * The Flow without elements.
 */
public final class EmptyContext implements Flow {
    /**
     * ContextOps detects emptiness by comparing against this one instance.
     */
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object fold(Object initial, BiTransform operation) {
        return initial;
    }

    @Override
    public final Flow plus(Flow context) {
        return context;
    }

    @Override
    public final NodeSource get(ContextKey key) {
        return null;
    }

    @Override
    public final Flow minusKey(ContextKey key) {
        return this;
    }
}
