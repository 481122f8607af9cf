package unnamed;

import java.util.Map;

/**
 * A method call from the Flutter UI.
 */
public final class PlatformCall {
    public final String method;
    public final Object arguments;

    public PlatformCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // The named argument of a Map argument; null when there are no arguments or no such key.
    public final Object argument(String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
