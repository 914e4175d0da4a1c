/*
 * Mutable fields for ItemMetadata, with setters that return this so calls can be chained.
 * setArtwork clones the array, so later changes to the caller's array do not reach the metadata; a
 * null array throws NullPointerException.
 */
package unnamed;

import android.os.Bundle;

public final class MetadataBuilder {
    public CharSequence title;
    public CharSequence artist;
    public CharSequence album;
    public Long durationMs;
    public Bundle extras;
    public byte[] artwork;
    public Integer artworkType;

    public final MetadataBuilder setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public final MetadataBuilder setArtwork(byte[] artwork, int artworkType) {
        this.artwork = artwork.clone();
        this.artworkType = artworkType;
        return this;
    }
}
