/*
 * Presents a SourceState as an immutable list: size and partial-view status come straight from the
 * source, while get reads the element-count table of the backing collection, giving per-index
 * entry objects in mode 0 and raw keys otherwise.
 */
package unnamed;

public final class SourceBackedList extends ImmutableList {
  public final SourceState source;

  public SourceBackedList(SourceState source) {
    this.source = source;
  }

  @Override
  public final boolean isPartialView() {
    return source.isPartialView();
  }

  // Mode 0 exposes entries of the backing table; any other mode exposes its keys.
  @Override
  public final Object get(int index) {
    SourceState state = this.source;
    switch (state.mode) {
      case 0: {
        ElementCountTable table = ((CountingCollection) state.backing).table;
        Checks.checkElementIndex(index, table.size);
        // The entry is built from the table and the index, not from a copied key and count.
        return new ElementCountEntry(table, index);
      }
      default: {
        ElementCountTable table = ((CountingCollection) state.backing).table;
        Checks.checkElementIndex(index, table.size);
        return table.keys[index];
      }
    }
  }

  @Override
  public final int size() {
    return source.size();
  }
}
