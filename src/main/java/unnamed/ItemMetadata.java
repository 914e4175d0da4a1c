/*
 * Copies a MetadataBuilder's fields once at construction. The artwork array is shared with the
 * builder, which cloned it in setArtwork. Boxed durationMs and artworkType stay null when unset.
 */
package unnamed;

import android.os.Bundle;

public final class ItemMetadata {
    public final CharSequence title;
    public final CharSequence artist;
    public final CharSequence album;
    public final Long durationMs;
    public final Bundle extras;
    public final byte[] artwork;
    public final Integer artworkType;

    public ItemMetadata(MetadataBuilder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.durationMs = builder.durationMs;
        this.extras = builder.extras;
        this.artwork = builder.artwork;
        this.artworkType = builder.artworkType;
    }
}
