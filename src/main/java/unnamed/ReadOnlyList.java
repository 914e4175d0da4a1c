package unnamed;

import java.util.AbstractList;

/**
 * A read-only list of the items it is given.
 */
public class ReadOnlyList extends AbstractList<Object> {
    private final Object[] items;

    public ReadOnlyList(Object... items) {
        this.items = items.clone();
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
