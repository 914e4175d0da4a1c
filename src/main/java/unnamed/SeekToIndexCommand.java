/*
 * A PlayerCommand that calls seekToIndex with its stored index, whether it runs at once or after
 * waiting in the queue.
 */
package unnamed;

public final class SeekToIndexCommand implements PlayerCommand {
    public final int index;

    public SeekToIndexCommand(int index) {
        this.index = index;
    }

    @Override
    public final void execute(MediaPlayer player) {
        player.seekToIndex(index);
    }
}
