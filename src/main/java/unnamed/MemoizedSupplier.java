/*
 * Wraps a supplier so that its first result is computed under a lock and then returned by every
 * later get; the value and the flag are transient, so a deserialized copy starts uninitialized and
 * calls the delegate again.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.function.Supplier;

public final class MemoizedSupplier implements Supplier, Serializable {
  public final Supplier delegate;
  public transient volatile boolean initialized;
  // "value" does not need to be volatile; visibility piggy-backs on
  // volatile read of "initialized".
  public transient Object value;
  public transient Object lock = new Object();

  public MemoizedSupplier(Supplier delegate) {
    this.delegate = delegate;
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // The transient lock comes back null from default deserialization, and get would then fail
    // when it synchronizes on it.
    lock = new Object();
  }

  @Override
  public final Object get() {
    // A 2-field variant of Double Checked Locking.
    if (!initialized) {
      synchronized (lock) {
        if (!initialized) {
          Object newValue = delegate.get();
          value = newValue;
          // Set after value, so a thread that reads true from the volatile flag also sees the
          // stored value.
          initialized = true;
          return newValue;
        }
      }
    }
    return value;
  }

  @Override
  public final String toString() {
    return "Suppliers.memoize("
        + (initialized ? "<supplier that returned " + value + ">" : delegate)
        + ")";
  }
}
