// Stand-in for the player engine, which can't be had here: it keeps the queue, the current item,
// the play, pause and stop state and the position (counted on SystemClock while playing), and
// renders no sound. It decodes nothing, so it never buffers and never knows a duration.
package unnamed;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public final class MediaPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;

    /** The session the queue plays in: server, authorization and ids. */
    public Bundle session;
    public final List<PlaylistItem> queue = new ArrayList<>();
    private int index;
    private boolean playing;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    private long playingSince;
    private Throwable error;

    public void setQueue(Bundle session, List<PlaylistItem> items) {
        this.session = session;
        queue.clear();
        queue.addAll(items);
        error = null;
        moveTo(0, 0);
        playbackState = queue.isEmpty() ? STATE_IDLE : STATE_READY;
    }

    public void play() {
        if (!playing && !queue.isEmpty()) {
            playingSince = SystemClock.elapsedRealtime();
            playing = true;
            playbackState = STATE_READY;
        }
    }

    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
    }

    public void stop() {
        pause();
        playbackState = STATE_IDLE;
    }

    public void next() {
        if (hasNext()) {
            moveTo(index + 1, 0);
        }
    }

    public void previous() {
        if (hasPrevious()) {
            moveTo(index - 1, 0);
        }
    }

    public void seekTo(long positionMs) {
        moveTo(index, positionMs);
    }

    /** An index outside the queue is an error, and the player stays where it is. */
    public void seekToIndex(int index) {
        if (index < 0 || index >= queue.size()) {
            error = new IndexOutOfBoundsException("No item " + index + " in a queue of " + queue.size() + ".");
        } else {
            moveTo(index, 0);
        }
    }

    private void moveTo(int index, long positionMs) {
        this.index = index;
        this.positionMs = positionMs;
        playingSince = SystemClock.elapsedRealtime();
    }

    public PlaylistItem getCurrentItem() {
        return queue.isEmpty() ? null : queue.get(index);
    }

    public long getDuration() {
        return -1L;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getCurrentPosition() {
        return playing ? positionMs + SystemClock.elapsedRealtime() - playingSince : positionMs;
    }

    public int getCurrentIndex() {
        return index;
    }

    public boolean hasPrevious() {
        return index > 0;
    }

    public boolean hasNext() {
        return index < queue.size() - 1;
    }

    public Throwable getError() {
        return error;
    }
}
