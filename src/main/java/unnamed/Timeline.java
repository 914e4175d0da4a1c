package unnamed;

/**
 * A timeline of periods, as the caller hands it in.
 */
public interface Timeline {
    /** Whether the timeline has no periods. */
    boolean isEmpty();

    /** The uid of the period at periodIndex. */
    Object getUidOfPeriod(int periodIndex);

    /** Fills period with the period at periodIndex and returns it. */
    TimelineWindow getPeriod(int periodIndex, TimelineWindow period, boolean setIds);

    /** The index of the period with this uid, or -1. */
    int getIndexOfPeriod(Object uid);
}
