/*
 * Holds just a WindowLayoutComponent, set by the constructor and never changed.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

public final class WindowLayoutV2Adapter {
    public final WindowLayoutComponent component;

    public WindowLayoutV2Adapter(WindowLayoutComponent component) {
        this.component = component;
    }
}
