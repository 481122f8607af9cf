/*
 * Keeps only the latest state: each event overwrites state with its target, with no order check
 * and no observers told.
 */
package unnamed;

/**
 * Keeps the lifecycle state of its owner.
 */
public final class LifecycleEventRegistry {
    public final LifecycleProvider owner;
    public LifecycleEvent.State state = LifecycleEvent.State.CREATED;

    public LifecycleEventRegistry(LifecycleProvider owner) {
        this.owner = owner;
    }

    public final void handleLifecycleEvent(LifecycleEvent event) {
        this.state = event.targetState;
    }
}
