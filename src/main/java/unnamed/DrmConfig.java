/*
 * An immutable copy of a builder's scheme UUID and license URI, taken at construction, so later
 * builder changes do not reach it.
 */
package unnamed;

import android.net.Uri;

import java.util.UUID;

public final class DrmConfig {
    public final UUID schemeId;
    public final Uri licenseUri;

    public DrmConfig(DrmConfigBuilder builder) {
        this.schemeId = builder.schemeId;
        this.licenseUri = builder.licenseUri;
    }
}
