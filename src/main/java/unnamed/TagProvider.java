package unnamed;

/**
 * The tag an item carries for the app's own use; DEFAULT carries none.
 */
public final class TagProvider {
    public static final TagProvider DEFAULT = new TagProvider();
}
