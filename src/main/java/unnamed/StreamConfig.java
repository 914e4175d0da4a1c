/*
 * Holds the ExtractorFactory that an item's stream uses, set once at construction.
 */
package unnamed;

public final class StreamConfig {
    public final ExtractorFactory extractorFactory;

    public StreamConfig(ExtractorFactory extractorFactory) {
        this.extractorFactory = extractorFactory;
    }
}
