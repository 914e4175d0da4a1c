/*
 * Continuation that records its resume value, sets the top bit of label and hands itself back to
 * the owner's resume routine.
 */
package unnamed;

public final class SuspendContinuation extends BaseContinuation
{
    public final SuspendOwner owner;

    public Object result;
    public int label;
    public JobHandle job;

    public SuspendContinuation(SuspendOwner owner, BaseContinuation completion)
    {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object resumeWithValue(Object obj)
    {
        this.result = obj;
        // OR-ing with Integer.MIN_VALUE sets only the sign bit and keeps the lower bits of label.
        this.label |= Integer.MIN_VALUE;
        return SuspendOwner.resume(this.owner, this);
    }
}
