package unnamed;

import android.app.Activity;

/**
 * The activity's side of the Flutter UI. ready is set while the Flutter UI is displayed, and
 * pendingListener is the pre-draw listener that holds drawing until then.
 */
public final class ActivityState {
    public final Activity activity;
    public boolean ready;
    public boolean fullyDrawn;
    public PreDrawListener pendingListener;

    public ActivityState(Activity activity) {
        this.activity = activity;
    }
}
