package unnamed;

/**
 * One call on the player, run at once or queued until the player exists.
 */
public interface PlayerCommand {
    void execute(MediaPlayer player);
}
