package unnamed;

/**
 * The player, as the caller hands it in.
 */
public interface Player {
    /** The current timeline. */
    Timeline getCurrentTimeline();

    /** The index of the current period in the timeline. */
    int getCurrentPeriodIndex();

    /** Whether an ad is playing. */
    boolean isPlayingAd();

    /** The ad group of the playing ad, or -1. */
    int getCurrentAdGroupIndex();

    /** The index of the playing ad in its group, or -1. */
    int getCurrentAdIndexInAdGroup();

    /** The content position, in milliseconds. */
    long getContentPosition();
}
