package unnamed;

/**
 * One queued track: its id, where its media comes from and what it shows.
 */
public final class PlaylistItem {
    public final String id;
    public final MediaSourceFactory sourceFactory;
    public final MediaSourceSpec source;
    public final StreamConfig streamConfig;
    public final ItemMetadata metadata;
    public final TagProvider tags;

    public PlaylistItem(String id, MediaSourceFactory sourceFactory, MediaSourceSpec source, StreamConfig streamConfig,
            ItemMetadata metadata, TagProvider tags) {
        this.id = id;
        this.sourceFactory = sourceFactory;
        this.source = source;
        this.streamConfig = streamConfig;
        this.metadata = metadata;
        this.tags = tags;
    }
}
