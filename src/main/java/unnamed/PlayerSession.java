package unnamed;

import java.util.HashMap;

/**
 * A playback session's calls that wait for an activity result, by request code.
 */
public final class PlayerSession {
    public final HashMap<Integer, MethodResultCallback> pendingRequests = new HashMap<>();
}
