/*
 * Map implementation backed by parallel arrays: an int array of hashes and an Object array holding
 * two slots per entry. The entry, key and value views are created on first request and cached in
 * one CollectionViews holder, so repeated calls return the same view objects. putAll grows the
 * backing storage once for the combined size before inserting entries one by one through put.
 */
package unnamed;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Set;

public final class ArrayMap extends ArrayMapBase implements Map
{
    public CollectionViews collections;

    @Override
    public final Set entrySet()
    {
        // The views holder is created on first use by whichever view accessor runs first, and all
        // three views share it.
        if (this.collections == null)
        {
            this.collections = new CollectionViews(this);
        }
        CollectionViews collections = this.collections;
        if (((ViewSet) collections.entrySetView) == null)
        {
            // The integer passed to the view constructor picks which view it is; keySet passes a
            // different value to the same ViewSet class.
            collections.entrySetView = new ViewSet(collections, 0);
        }
        return (ViewSet) collections.entrySetView;
    }

    @Override
    public final Set keySet()
    {
        if (this.collections == null)
        {
            this.collections = new CollectionViews(this);
        }
        CollectionViews collections = this.collections;
        if (((ViewSet) collections.keySetView) == null)
        {
            collections.keySetView = new ViewSet(collections, 1);
        }
        return (ViewSet) collections.keySetView;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void putAll(Map source)
    {
        int requiredCapacity;
        int newCount = source.size();

        // Capacity is reserved for the sum of both sizes even if some keys already exist, so the
        // loop below triggers no further growth.
        requiredCapacity = this.count + newCount;

        int originalSize = this.count;
        int[] originalKeys = this.hashes;

        if (originalKeys.length < requiredCapacity)
        {
            Object[] originalValues = this.entries;
            allocate(requiredCapacity);

            if (this.count > 0)
            {
                System.arraycopy(originalKeys, 0, this.hashes, 0, originalSize);
                // The entries array holds two slots per entry, so the copy length is doubled: 3
                // existing entries copy 6 slots.
                System.arraycopy(originalValues, 0, this.entries, 0, originalSize << 1);
            }
            release(originalKeys, originalValues, originalSize);
        }

        // If the element count moved while the arrays were being swapped, the map was changed
        // during this call, and the copy would be inconsistent.
        if (this.count != originalSize)
        {
            throw new ConcurrentModificationException();
        }

        for (Map.Entry entry : (Set<Map.Entry>) source.entrySet())
        {
            // Each entry goes through put, so a key already present is handled by put rather than
            // being appended blindly.
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection values()
    {
        if (this.collections == null)
        {
            this.collections = new CollectionViews(this);
        }
        CollectionViews collections = this.collections;
        ViewCollection result = (ViewCollection) collections.valuesView;
        if (result == null)
        {
            result = new ViewCollection(1, collections);
            collections.valuesView = result;
        }
        return result;
    }
}
