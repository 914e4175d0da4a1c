/*
 * Final class that holds an int by passing its constructor argument unchanged to IntBase.
 */
package unnamed;

public final class IntSlot extends IntBase {
    public IntSlot(int i) {
        super(i);
    }
}
