package unnamed;

/**
 * Kind 2 plays, 3 pauses, 4 skips to the next item, 5 to the previous one, and 6 stops.
 */
public final class TransportCommand implements PlayerCommand {
    public final int kind;

    public TransportCommand(int kind) {
        this.kind = kind;
    }

    @Override
    public final void execute(MediaPlayer player) {
        switch (kind) {
            case 2:
                player.play();
                break;
            case 3:
                player.pause();
                break;
            case 4:
                player.next();
                break;
            case 5:
                player.previous();
                break;
            default:
                player.stop();
                break;
        }
    }
}
