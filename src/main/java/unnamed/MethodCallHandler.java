package unnamed;

/**
 * Answers the method calls that arrive on one channel.
 */
public interface MethodCallHandler {
    void handleMethodCall(MethodCallData call, MethodResultCallback result);
}
