package unnamed;

import java.util.Objects;

/**
 * Names a period of a timeline, and the ad in it: the ad group and the index in the group (-1
 * outside an ad), and the next ad group the content plays into (-1 when none).
 */
public final class MediaItemHolder {
    public final Object uid;
    public final int groupIndex;
    public final int indexInGroup;
    public final int nextGroupIndex;

    public MediaItemHolder(Object uid, int groupIndex, int indexInGroup, int nextGroupIndex) {
        this.uid = uid;
        this.groupIndex = groupIndex;
        this.indexInGroup = indexInGroup;
        this.nextGroupIndex = nextGroupIndex;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MediaItemHolder)) {
            return false;
        }
        MediaItemHolder holder = (MediaItemHolder) other;
        return uid.equals(holder.uid) && groupIndex == holder.groupIndex && indexInGroup == holder.indexInGroup
                && nextGroupIndex == holder.nextGroupIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, groupIndex, indexInGroup, nextGroupIndex);
    }
}
