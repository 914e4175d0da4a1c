package unnamed;

/**
 * Picks the extractor for an item's container format from the media itself.
 */
public final class ExtractorFactory {
}
