package unnamed;

public enum CoroutineSingletons {
    COROUTINE_SUSPENDED
}
