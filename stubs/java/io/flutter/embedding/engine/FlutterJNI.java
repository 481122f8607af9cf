// Stand-in for the Flutter engine, which no registry here serves. It draws nothing: the host calls
// onFirstFrame when the UI has drawn its first frame and onRenderingStopped when it stops showing,
// and the engine tells the listeners for the displayed UI.
package io.flutter.embedding.engine;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.ToggleListener;

public final class FlutterJNI {
    // A listener may remove itself while it is told.
    private final Set<ToggleListener> listeners = new CopyOnWriteArraySet<>();

    public void addIsDisplayingFlutterUiListener(ToggleListener listener) {
        listeners.add(listener);
    }

    public void removeIsDisplayingFlutterUiListener(ToggleListener listener) {
        listeners.remove(listener);
    }

    public void onFirstFrame() {
        for (ToggleListener listener : listeners) {
            listener.activate();
        }
    }

    public void onRenderingStopped() {
        for (ToggleListener listener : listeners) {
            listener.deactivate();
        }
    }
}
