/*
 * A PlayerCommand that calls seekTo with its stored position, whether it runs at once or after
 * waiting in the queue.
 */
package unnamed;

public final class SeekCommand implements PlayerCommand {
    public final long positionMs;

    public SeekCommand(long positionMs) {
        this.positionMs = positionMs;
    }

    @Override
    public final void execute(MediaPlayer player) {
        player.seekTo(positionMs);
    }
}
