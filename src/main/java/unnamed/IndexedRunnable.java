package unnamed;

/**
 * kind 5 is the delayed pause of a ProcessLifecycleOwner target.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (kind == 5) {
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
            // Sent only while no activity is resumed; the next resume then sends ON_RESUME again.
            if (owner.startedCount == 0) {
                owner.pendingResume = true;
                owner.registry.handleLifecycleEvent(LifecycleEvent.ON_PAUSE);
            }
        }
    }
}
