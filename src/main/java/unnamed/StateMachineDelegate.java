package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Owner of a state machine; run resumes it with the continuation that holds its state.
 */
public interface StateMachineDelegate {
    Object run(Object value, Continuation<Object> continuation);
}
