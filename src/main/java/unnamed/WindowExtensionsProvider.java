/*
 * Chooses a window-layout adapter for the device's window extensions, or returns null when they
 * can't be loaded. invoke builds an ExtensionLoader over the class loader of WindowExtensionHost
 * and asks it for a WindowLayoutComponent. It then picks an adapter by the vendor API level from
 * getExtensionVersion: V2 for level 2 and above, V1 with a class-loader wrapper for level 1, and a
 * no-op adapter otherwise. Any Throwable thrown along the way also yields null.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;
import java.util.function.Supplier;

public final class WindowExtensionsProvider extends Lambda implements Function0 {
    /**
     * Shared zero-argument instance.
     */
    public static final WindowExtensionsProvider instance = new WindowExtensionsProvider(0);
    // The device window extensions' vendor API level, 0 when it can't be read.
    static final Supplier<Integer> getExtensionVersion = () -> {
        try {
            return androidx.window.extensions.WindowExtensionsProvider.getWindowExtensions().getVendorApiLevel();
        } catch (Throwable th) {
            return 0;
        }
    };

    public WindowExtensionsProvider(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        try {
            ClassLoader classLoader = WindowExtensionHost.class.getClassLoader();
            ExtensionLoader extensionLoader = classLoader != null ? new ExtensionLoader(classLoader, new ClassLoaderWrapper(classLoader)) : null;
            WindowLayoutComponent component = extensionLoader != null ? extensionLoader.loadComponent() : null;
            if (component != null) {
                // This cannot throw, because a non-null component requires a non-null class
                // loader.
                ClassLoaderWrapper compat = new ClassLoaderWrapper(Objects.requireNonNull(classLoader));
                int version = getExtensionVersion.get();
                if (version >= 2) {
                    return new WindowLayoutV2Adapter(component);
                }
                if (version == 1) {
                    return new WindowLayoutV1Adapter(component, compat);
                }
                // Also reached when the version read fails, since getExtensionVersion then returns
                // 0.
                return new NoOpLayoutAdapter();
            }
            return null;
        } catch (Throwable th) {
            return null;
        }
    }
}
