package unnamed;

/**
 * How an item's media is clipped: not at all.
 */
public final class SourceConfig {
}
