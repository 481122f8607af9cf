package unnamed;

/**
 * One element of a Flow, which is a Flow holding only itself.
 */
public interface NodeSource extends Flow {
    ContextKey getKey();
}
