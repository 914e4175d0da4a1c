package unnamed;

/**
 * Kind 0 cuts a blocked connect: while connectAttempt still equals the attempt it was handed,
 * connect has not returned, so the socket is closed and connect fails.
 */
public final class ObdTimeoutRunnable implements Runnable {
    public final ObdConnection manager;
    public final int attempt;
    public final int kind;

    public ObdTimeoutRunnable(ObdConnection manager, int attempt, int kind) {
        this.manager = manager;
        this.attempt = attempt;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (manager.connectAttempt.get() == attempt) {
            manager.closeSocket();
        }
    }
}
