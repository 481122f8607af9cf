package unnamed;

import android.view.View;

import io.flutter.embedding.engine.renderer.e;

/**
 * The surface the Flutter UI draws on, transparent until the first frame.
 */
public final class FlutterViewWrapper {
    public final View view;
    public final e renderer;

    public FlutterViewWrapper(View view, e renderer) {
        this.view = view;
        this.renderer = renderer;
    }
}
