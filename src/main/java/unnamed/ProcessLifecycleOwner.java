/*
 * Tracks resumed activities for a single shared lifecycle and dispatches events through registry.
 * The first activity to resume either sends ON_RESUME, if no resume has been sent yet, or cancels
 * a pending delayed pause on handler. handler must be assigned before that cancel path runs.
 */
package unnamed;

import android.os.Handler;

public final class ProcessLifecycleOwner implements LifecycleProvider {
    public static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();
    public Handler handler;
    public int startedCount;
    public boolean pendingResume = true;
    public boolean pendingPause = true;
    public int activityCount;
    public final LifecycleEventRegistry registry = new LifecycleEventRegistry(this);
    public final IndexedRunnable delayedPauseRunnable = new IndexedRunnable(5, this);
    public final IndexedAction dispatchRunnable = new IndexedAction(21, this);

    @Override
    public final LifecycleEventRegistry getLifecycle() {
        return registry;
    }

    public final void activityResumed() {
        this.startedCount++;
        // Only the transition from zero to one resumed activity acts; later resumes just count.
        if (this.startedCount == 1) {
            if (this.pendingResume) {
                this.registry.handleLifecycleEvent(LifecycleEvent.ON_RESUME);
                this.pendingResume = false;
            } else {
                // Reached only after an earlier resume has been dispatched, so a pause was posted
                // to handler and is withdrawn here.
                this.handler.removeCallbacks(this.delayedPauseRunnable);
            }
        }
    }
}
