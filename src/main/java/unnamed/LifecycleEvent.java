package unnamed;

public enum LifecycleEvent {
    ON_RESUME(State.RESUMED),
    ON_PAUSE(State.STARTED);

    public enum State {
        CREATED,
        STARTED,
        RESUMED
    }

    // The state the owner's lifecycle is in after this event.
    public final State targetState;

    LifecycleEvent(State targetState) {
        this.targetState = targetState;
    }
}
