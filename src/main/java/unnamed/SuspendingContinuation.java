package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuation extends ContinuationImpl {

    public ScopeHandle job;
    public int state;
    public Object result;
    public JobHandle dispatcher;
    public CoroutineContextHolder contextHolder;
    public StateMachineDelegate delegate;
    public Object pendingValue;
    public final StateMachineDelegate owner;

    public SuspendingContinuation(StateMachineDelegate owner, Continuation<Object> completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption of the state machine
        this.state |= Integer.MIN_VALUE;
        // The owner's result, or COROUTINE_SUSPENDED when it suspends again.
        return this.owner.run(null, this);
    }
}
