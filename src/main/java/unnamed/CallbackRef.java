package unnamed;

/**
 * A reference to a callback.
 */
public final class CallbackRef {
    public Object callback;
}
