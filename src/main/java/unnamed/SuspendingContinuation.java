package unnamed;

public final class SuspendingContinuation extends m3 {

    public ScopeHandle job;
    public int state;
    public Object result;
    public JobHandle dispatcher;
    public CoroutineContextHolder contextHolder;
    public StateMachineDelegate delegate;
    public Object pendingValue;
    public final StateMachineDelegate owner;

    public SuspendingContinuation(StateMachineDelegate owner, m3 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object h(Object obj) {
        this.result = obj;
        // flag the call as a resumption of the state machine
        this.state |= Integer.MIN_VALUE;
        // The owner's result, or COROUTINE_SUSPENDED when it suspends again.
        return this.owner.run(null, this);
    }
}
