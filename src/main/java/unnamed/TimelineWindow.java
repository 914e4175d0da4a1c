package unnamed;

/**
 * A period of a timeline, filled in by Timeline.getPeriod: its offset in its window and the start
 * times of its ad groups, both in microseconds.
 */
public final class TimelineWindow {
    public long offset;
    public long[] adGroupTimesUs = new long[0];

    /** The index of the first ad group that starts after positionUs, or -1 when none does. */
    public final int indexAfterPosition(long positionUs) {
        for (int index = 0; index < adGroupTimesUs.length; index++) {
            if (adGroupTimesUs[index] > positionUs) {
                return index;
            }
        }
        return -1;
    }
}
