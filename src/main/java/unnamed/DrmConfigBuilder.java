/*
 * Mutable scheme UUID and license URI, which DrmConfig copies when constructed.
 */
package unnamed;

import android.net.Uri;

import java.util.UUID;

public final class DrmConfigBuilder {
    public UUID schemeId;
    public Uri licenseUri;
}
