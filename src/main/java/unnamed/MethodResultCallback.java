package unnamed;

/**
 * Each call gets exactly one answer: a value, an error, or notImplemented for an unknown method.
 */
public interface MethodResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
