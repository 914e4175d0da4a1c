package unnamed;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * A {@link Collection} whose contents will never change.
 *
 * <p>In-place modification methods always throw an {@link UnsupportedOperationException}.
 */
public abstract class ImmutableCollection extends AbstractCollection implements Serializable {
  public static final Object[] EMPTY_ARRAY = {};

  @Override
  public final boolean addAll(Collection newElements) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void clear() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean remove(Object element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean removeAll(Collection oldElements) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean retainAll(Collection elementsToKeep) {
    throw new UnsupportedOperationException();
  }

  /**
   * Guaranteed to throw an exception and leave the collection unmodified.
   */
  @Override
  public final boolean add(Object element) {
    throw new UnsupportedOperationException();
  }

  /**
   * Copies the contents of this immutable collection into the specified target object array at the
   * specified offset, and returns the index just past the last element written.
   */
  public int copyIntoArray(int dst, Object[] dest) {
    // Writes size() elements starting at dst, so dest must have room for them past that offset.
    for (ElementIterator it = uncheckedIterator(); it.hasNext(); ) {
      dest[dst++] = it.next();
    }
    // Returns the next free slot; for example, dst 3 with four elements returns 7.
    return dst;
  }

  public abstract boolean isPartialView();

  public abstract ElementIterator uncheckedIterator();

  @Override
  public Iterator iterator() {
    return uncheckedIterator();
  }

  @Override
  public final Spliterator spliterator() {
    return Spliterators.spliterator(
        this, Spliterator.IMMUTABLE | Spliterator.NONNULL | Spliterator.ORDERED);
  }

  /** If this view is itself an array view, be sure to override this method. */
  public Object[] internalArray() {
    return null;
  }

  @Override
  public final Object[] toArray(Object[] other) {
    Objects.requireNonNull(other);
    int size = size();
    if (other.length < size) {
      Object[] internal = internalArray();
      if (internal != null) {
        // Array-backed views copy their own slice, and the result takes the runtime component type
        // of other.
        return Arrays.copyOfRange(internal, internalArrayStart(), internalArrayEnd(), other.getClass());
      }
      // Allocate a new array with the same component type as the given one.
      if (other.length != 0) {
        // Shrinking to length 0 keeps the component type; the next copyOf then gives a null-filled
        // array of exactly size.
        other = Arrays.copyOf(other, 0);
      }
      other = Arrays.copyOf(other, size);
    } else if (other.length > size) {
      // A larger array gets null just past the last element, as the Collection contract requires.
      other[size] = null;
    }
    copyIntoArray(0, other);
    return other;
  }

  @Override
  public final Object[] toArray() {
    // For an empty collection this returns the shared EMPTY_ARRAY itself rather than a new array.
    return toArray(EMPTY_ARRAY);
  }

  /**
   * Returns an {@link ImmutableList} containing the same elements, in the same order, as this
   * collection.
   */
  public ImmutableList asImmutableList() {
    if (isEmpty()) {
      // An empty collection maps to the shared empty list without copying.
      return ArrayImmutableList.EMPTY;
    }
    Object[] elements = toArray(EMPTY_ARRAY);
    return ImmutableList.create(elements.length, elements);
  }

  /**
   * toArray calls these only when internalArray() is non-null, so array views must override them
   * as well.
   */
  public int internalArrayStart() {
    throw new UnsupportedOperationException();
  }

  public int internalArrayEnd() {
    throw new UnsupportedOperationException();
  }

  @Override
  public abstract boolean contains(Object object);
}
