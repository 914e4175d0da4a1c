/*
 * Base type whose subclasses compute a size and write themselves out.
 */
package unnamed;

public abstract class AbstractSchema
{
    /**
     * Cache slot that subclasses may use to keep a computed hash code.
     */
    protected int memoizedHashCode;

    public abstract int computeSize(MessageLayout outputSchema);

    public abstract void writeTo(MessageOutput schemaOutput);
}
