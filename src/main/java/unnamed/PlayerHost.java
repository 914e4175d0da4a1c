package unnamed;

/**
 * Hosts a player.
 */
public final class PlayerHost {
    public MediaPlayer player;
}
