package unnamed;

/**
 * A timeline of periods, as the caller hands it in.
 */
public interface wy0 {
    /** Whether the timeline has no periods. */
    boolean p();

    /** The uid of the period at periodIndex. */
    Object l(int periodIndex);

    /** Fills period with the period at periodIndex and returns it. */
    TimelineWindow f(int periodIndex, TimelineWindow period, boolean setIds);

    /** The index of the period with this uid, or -1. */
    int b(Object uid);
}
