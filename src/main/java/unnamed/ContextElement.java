/*
 * A singleton context element that serves as its own key. get returns the element only for a key
 * equal to itself, and minusKey removes it by returning EmptyContext. fold passes the accumulator
 * and this element to the operation, and plus defers to ContextOps.
 */
package unnamed;

import java.util.Objects;

public final class ContextElement implements NodeSource, ContextKey {
    /**
     * All lookups compare against this one shared instance.
     */
    public static final ContextElement INSTANCE = new ContextElement();

    @Override
    public final Object fold(Object obj, BiTransform operation) {
        return operation.invoke(obj, this);
    }

    @Override
    public final Flow plus(Flow context) {
        return ContextOps.plus(this, context);
    }

    @Override
    public final NodeSource get(ContextKey key) {
        Objects.requireNonNull(key);
        if (ArrayHelpers.areEqual(this, key)) {
            return this;
        }
        return null;
    }

    @Override
    public final ContextKey getKey() {
        return this;
    }

    @Override
    public final Flow minusKey(ContextKey key) {
        Objects.requireNonNull(key);
        return ArrayHelpers.areEqual(this, key) ? EmptyContext.INSTANCE : this;
    }
}
