/*
 * A key that pairs a base key with a cast function used to narrow elements. Chains of ElementKeys
 * collapse to the first key that is not an ElementKey.
 */
package unnamed;

import java.util.Objects;

public final class ElementKey implements ContextKey {
    public final Transform safeCast;
    public final ContextKey topLevelKey;

    public ElementKey(ContextKey baseKey, Transform safeCast) {
        Objects.requireNonNull(baseKey);
        this.safeCast = safeCast;
        this.topLevelKey = baseKey instanceof ElementKey ? ((ElementKey) baseKey).topLevelKey : baseKey;
    }

    /**
     * A result that is not a NodeSource throws ClassCastException.
     */
    public final NodeSource tryCast(TreeNodeBase element) {
        return (NodeSource) this.safeCast.invoke(element);
    }
}
