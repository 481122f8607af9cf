/*
 * Implements ToggleListener for four kinds of target, chosen by the kind code given at
 * construction: 0 is an ActivityState, 1 a FlutterRenderer, 2 a ListenerGroup, and any other value
 * a FlutterViewWrapper. activate and deactivate each cast target to the type for kind and set its
 * flags, so a kind paired with the wrong target ends in ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.util.Objects;

public final class LifecycleTask implements ToggleListener {

    public LifecycleTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * kind is final and decides the cast of target on every call.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void activate() {
        switch(kind) {
            case 0: {
                ActivityState that = (ActivityState) target;
                Activity activity = that.activity;
                // Below Android 10, reportFullyDrawn is skipped and the activity is only
                // null-checked; from Android 10 on, it is reported on every activation.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Objects.requireNonNull(activity);
                } else {
                    activity.reportFullyDrawn();
                }
                // Both flags are set on every kind 0 activation, whatever the SDK level.
                that.ready = true;
                that.fullyDrawn = true;
                break;
            }
            case 1: {
                FlutterRenderer that = (FlutterRenderer) target;
                that.isDisplayingFlutterUi = true;
                break;
            }
            case 2: {
                ListenerGroup that = (ListenerGroup) target;
                that.active = true;
                // The group flag is set before the member listeners are activated, and they are
                // called in the group's iteration order.
                for (ToggleListener listener : that.listeners) {
                    listener.activate();
                }
                break;
            }
            default: {
                FlutterViewWrapper that = (FlutterViewWrapper) target;
                // Other kinds reveal the view by making it fully opaque; a null renderer only
                // skips the unregistering.
                that.view.setAlpha(1.0f);
                FlutterRenderer renderer = that.renderer;
                if (renderer != null) {
                    // One-shot: stop listening once the first frame is shown
                    renderer.flutterJNI.removeIsDisplayingFlutterUiListener(this);
                }
                break;
            }
        }
    }

    @Override
    public final void deactivate() {
        switch(kind) {
            case 0: {
                ActivityState that = (ActivityState) target;
                Objects.requireNonNull(that.activity);
                // Only ready is cleared; fullyDrawn stays true once set.
                that.ready = false;
                break;
            }
            case 1: {
                FlutterRenderer that = (FlutterRenderer) target;
                that.isDisplayingFlutterUi = false;
                break;
            }
            case 2: {
                ListenerGroup that = (ListenerGroup) target;
                that.active = false;
                for (ToggleListener listener : that.listeners) {
                    listener.deactivate();
                }
                break;
            }
            // Other kinds have nothing to undo on deactivate, so the view keeps alpha 1.
            default: {
                break;
            }
        }
    }

}
