package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

/**
 * Finds the device's window extensions through the given class loader.
 */
public final class ExtensionLoader {
    public final ClassLoader loader;
    public final ClassLoaderWrapper compat;

    public ExtensionLoader(ClassLoader loader, ClassLoaderWrapper compat) {
        this.loader = loader;
        this.compat = compat;
    }

    // The device's WindowLayoutComponent, or null where the device has no window extensions.
    public final WindowLayoutComponent loadComponent() {
        try {
            Class<?> provider = loader.loadClass("androidx.window.extensions.WindowExtensionsProvider");
            Object extensions = provider.getMethod("getWindowExtensions").invoke(null);
            Object component = extensions.getClass().getMethod("getWindowLayoutComponent").invoke(extensions);
            return (WindowLayoutComponent) component;
        } catch (ReflectiveOperationException | LinkageError | ClassCastException error) {
            return null;
        }
    }
}
