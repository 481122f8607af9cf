// Stand-in for the device's entry to its window extensions (androidx.window.extensions), which no
// registry here serves. extensions is what this device offers: none unless it is set.
package androidx.window.extensions;

public final class WindowExtensionsProvider {
    public static WindowExtensions extensions;

    public static WindowExtensions getWindowExtensions() {
        if (extensions == null) {
            throw new UnsupportedOperationException("This device has no window extensions");
        }
        return extensions;
    }
}
