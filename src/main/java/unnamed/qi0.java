package unnamed;

/**
 * The player, as the caller hands it in.
 */
public interface qi0 {
    /** The current timeline. */
    wy0 m0();

    /** The index of the current period in the timeline. */
    int K();

    /** Whether an ad is playing. */
    boolean m();

    /** The ad group of the playing ad, or -1. */
    int U();

    /** The index of the playing ad in its group, or -1. */
    int e0();

    /** The content position, in milliseconds. */
    long I0();
}
