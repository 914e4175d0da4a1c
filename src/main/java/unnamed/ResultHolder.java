package unnamed;

/**
 * Holds a result.
 */
public final class ResultHolder {
    public Object result;
}
