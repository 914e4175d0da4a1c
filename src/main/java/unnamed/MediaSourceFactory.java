/*
 * Holds the SourceConfig it was constructed with, and nothing else.
 */
package unnamed;

public final class MediaSourceFactory {
    public final SourceConfig config;

    public MediaSourceFactory(SourceConfig config) {
        this.config = config;
    }
}
