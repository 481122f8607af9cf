package unnamed;

import android.view.View;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

/**
 * The surface the Flutter UI draws on, transparent until the first frame.
 */
public final class FlutterViewWrapper {
    public final View view;
    public final FlutterRenderer renderer;

    public FlutterViewWrapper(View view, FlutterRenderer renderer) {
        this.view = view;
        this.renderer = renderer;
    }
}
