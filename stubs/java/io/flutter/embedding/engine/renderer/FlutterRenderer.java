// Stand-in for the Flutter renderer, whose engine no registry here serves: flutterJNI is the
// engine, isDisplayingFlutterUi is set while the Flutter UI is displayed.
package io.flutter.embedding.engine.renderer;

import io.flutter.embedding.engine.FlutterJNI;

public final class FlutterRenderer {
    public final FlutterJNI flutterJNI;
    public boolean isDisplayingFlutterUi;

    public FlutterRenderer(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
    }
}
