package unnamed;

/**
 * An immutable set of elements, each under its own key.
 */
public interface Flow {
    Object fold(Object initial, BiTransform operation);

    Flow plus(Flow context);

    NodeSource get(ContextKey key);

    Flow minusKey(ContextKey key);
}
