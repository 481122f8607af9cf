/*
 * Holds a WindowLayoutComponent with a ClassLoaderWrapper; the constructor sets both and neither
 * changes afterwards.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

public final class WindowLayoutV1Adapter {
    public final WindowLayoutComponent component;
    public final ClassLoaderWrapper compat;

    public WindowLayoutV1Adapter(WindowLayoutComponent component, ClassLoaderWrapper compat) {
        this.component = component;
        this.compat = compat;
    }
}
