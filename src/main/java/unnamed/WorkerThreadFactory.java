package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads named by kind: 0 for the OBD connect timeout, 1 for Bluetooth work.
 */
public final class WorkerThreadFactory implements ThreadFactory {
    public final int kind;

    public WorkerThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, kind == 0 ? "obd-connect-timeout" : "bluetooth");
        thread.setDaemon(true);
        return thread;
    }
}
