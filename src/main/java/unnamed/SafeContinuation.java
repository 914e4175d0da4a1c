/*
 * Wraps a continuation so it is resumed at most once, arbitrated by an atomic decision field. A
 * resume that finds the field at 0 swaps it to 2 and returns without forwarding; one that finds 1
 * forwards the result to the intercepted delegate; any other value fails with "Already resumed".
 * The compare-and-set retry loop settles races between concurrent resumers.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.Continuation;

public final class SafeContinuation extends ScopedCoroutine
{

    private volatile int _decision$volatile;
    /**
     * Updater over the volatile int field, giving atomic reads and compare-and-set without a
     * separate atomic object.
     */
    public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(SafeContinuation.class, "_decision$volatile");

    @Override
    public final void resumeWith(Object obj)
    {
        this.resumeDirect(obj);
    }

    @Override
    public final void resumeDirect(Object obj)
    {
        while (true)
        {
            int decision = decisionUpdater.get(this);

            // 0 = undecided: mark as resumed before the suspension point
            if (decision == 0)
            {
                if (decisionUpdater.compareAndSet(this, 0, 2))
                {
                    return;
                }

                // Another thread changed the decision between the read and the swap, so the loop
                // rereads it.
                continue;
            }

            if (decision != 1)
            {
                Errors.fail("Already resumed");

                return;
            }

            Continuation continuation = this.delegate;

            Continuation intercepted = ContinuationIntrinsics.intercepted(continuation);

            // Converts the raw value into a result and resumes the intercepted delegate, so it
            // continues on the dispatcher its context chooses.
            RuntimeSupport.resumeCancellable(ResultMapper.toResult(obj), intercepted);

            return;
        }
    }

    public SafeContinuation(ExecutionContext context, Continuation continuation)
    {
        super(context, continuation);
    }

}
