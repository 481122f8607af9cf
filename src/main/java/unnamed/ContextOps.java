/*
 * Merges Flows. plus folds each element of the right-hand context into the left one. Combined is
 * the resulting chain, with the newest element in front and everything older in left. When a key
 * is on both sides, only the right-hand element is kept, and it moves to the newest position.
 */
package unnamed;

public final class ContextOps {
    /**
     * element plus context: the context's elements are folded in, and one with the same key as an
     * element already there replaces it.
     */
    public static Flow plus(Flow element, Flow context) {
        if (context == EmptyContext.INSTANCE) {
            return element;
        }
        // Example: element A plus context (B, A2), where A2 shares A's key. Folding B gives
        // Combined(A, B). Folding A2 removes A, which leaves just B, and yields Combined(B, A2).
        return (Flow) context.fold(element, (acc, added) -> {
            Flow rest = ((Flow) acc).minusKey(((NodeSource) added).getKey());
            return rest == EmptyContext.INSTANCE ? added : new Combined(rest, (NodeSource) added);
        });
    }

    /**
     * Two or more elements: those in left, then element.
     */
    static final class Combined implements Flow {
        final Flow left;
        final NodeSource element;

        Combined(Flow left, NodeSource element) {
            this.left = left;
            this.element = element;
        }

        @Override
        public Object fold(Object initial, BiTransform operation) {
            return operation.invoke(left.fold(initial, operation), element);
        }

        @Override
        public Flow plus(Flow context) {
            return ContextOps.plus(this, context);
        }

        @Override
        public NodeSource get(ContextKey key) {
            NodeSource found = element.get(key);
            return found != null ? found : left.get(key);
        }

        @Override
        public Flow minusKey(ContextKey key) {
            if (element.get(key) != null) {
                return left;
            }
            Flow rest = left.minusKey(key);
            // Returning this when nothing was removed keeps the existing chain shared, and an
            // emptied left collapses to the bare element.
            return rest == left ? this : rest == EmptyContext.INSTANCE ? element : new Combined(rest, element);
        }
    }
}
