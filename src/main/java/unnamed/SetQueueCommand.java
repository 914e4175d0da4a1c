package unnamed;

import android.os.Bundle;

import java.util.List;

/**
 * Hands the player a new queue with the session (server, authorization and ids) that plays it.
 */
public final class SetQueueCommand implements PlayerCommand {
    public final Bundle session;
    public final List<PlaylistItem> items;

    public SetQueueCommand(Bundle session, List<PlaylistItem> items) {
        this.session = session;
        this.items = items;
    }

    @Override
    public final void execute(MediaPlayer player) {
        player.setQueue(session, items);
    }
}
