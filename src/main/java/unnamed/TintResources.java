package unnamed;

/**
 * The state of the tint resources: loaded from the app's own resources.
 */
public final class TintResources {
    public static final int STATE = 0;

    private TintResources() {
    }
}
