/*
 * A shared flag whose volatile value makes a write on one thread visible to others.
 */
package unnamed;

public final class BooleanFlag {
    public volatile boolean value;
}
