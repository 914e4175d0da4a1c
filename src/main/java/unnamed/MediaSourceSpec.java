package unnamed;

import android.net.Uri;

import java.util.List;

/**
 * Where an item's media is: its URI, and what its type, DRM, ads, stream keys, cache key,
 * subtitles and image duration are, null or empty when unknown.
 */
public final class MediaSourceSpec {
    public final Uri uri;
    public final String mimeType;
    public final DrmConfig drmConfig;
    public final Object adsConfig;
    public final List streamKeys;
    public final String customCacheKey;
    public final ReadOnlyList subtitles;
    public final long imageDurationMs;

    public MediaSourceSpec(Uri uri, String mimeType, DrmConfig drmConfig, Object adsConfig, List streamKeys,
            String customCacheKey, ReadOnlyList subtitles, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.drmConfig = drmConfig;
        this.adsConfig = adsConfig;
        this.streamKeys = streamKeys;
        this.customCacheKey = customCacheKey;
        this.subtitles = subtitles;
        this.imageDurationMs = imageDurationMs;
    }
}
