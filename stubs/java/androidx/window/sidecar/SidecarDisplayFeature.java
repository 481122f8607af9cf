// Stand-in for a display feature of the device's window sidecar (androidx.window.sidecar), which no
// registry here serves.
package androidx.window.sidecar;

import android.graphics.Rect;

public final class SidecarDisplayFeature {
    private Rect rect = new Rect();

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
