// Stand-in for the Flutter renderer, whose engine no registry here serves: a is the engine, c is
// set while the Flutter UI is displayed.
package io.flutter.embedding.engine.renderer;

import io.flutter.embedding.engine.FlutterJNI;

public final class e {
    public final FlutterJNI a;
    public boolean c;

    public e(FlutterJNI a) {
        this.a = a;
    }
}
