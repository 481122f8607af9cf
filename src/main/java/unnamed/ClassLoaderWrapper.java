/*
 * Holds one class loader, set once by the constructor and never changed.
 */
package unnamed;

public final class ClassLoaderWrapper {
    public final ClassLoader loader;

    public ClassLoaderWrapper(ClassLoader loader) {
        this.loader = loader;
    }
}
