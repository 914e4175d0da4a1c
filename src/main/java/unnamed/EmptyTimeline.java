package unnamed;

/**
 * The empty read-only list.
 */
public final class EmptyTimeline extends ReadOnlyList {
    public static final EmptyTimeline INSTANCE = new EmptyTimeline();

    private EmptyTimeline() {
    }
}
