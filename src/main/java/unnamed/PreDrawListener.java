/*
 * Holds back drawing until the owner becomes ready, then unregisters itself. Returning false from
 * onPreDraw cancels the current draw pass.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public PreDrawListener(ActivityState owner, ListenerGroup view) {
        this.view = view;
        this.owner = owner;
    }

    public final ListenerGroup view;
    public final ActivityState owner;

    @Override
    public final boolean onPreDraw() {
        ActivityState state = this.owner;
        if (state.ready && state.pendingListener != null) {
            // The listener is removed only once, while pendingListener is still set. Clearing it
            // keeps later passes from trying to remove it again.
            this.view.getViewTreeObserver().removeOnPreDrawListener(this);
            state.pendingListener = null;
        }
        return state.ready;
    }
}
