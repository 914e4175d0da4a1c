package unnamed;

import java.util.Map;

/**
 * A method name and its arguments, usually a map from argument names to values.
 */
public final class MethodCallData {
    public final String method;
    public final Object arguments;

    public MethodCallData(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Null when there are no arguments or the key is absent. Arguments that are not a map throw
     * ClassCastException.
     */
    public final Object argument(String key) {
        return arguments == null ? null : ((Map) arguments).get(key);
    }
}
