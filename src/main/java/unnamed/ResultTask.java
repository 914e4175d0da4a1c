package unnamed;

/**
 * Kind 1 builds the launchable-app list off the main thread and answers on the main thread. An
 * exception while building answers an error instead.
 */
public final class ResultTask implements Runnable {
    public final int kind;
    public final LauncherMethodHandler handler;
    public final MethodResultCallback result;

    public ResultTask(int kind, LauncherMethodHandler handler, MethodResultCallback result) {
        this.kind = kind;
        this.handler = handler;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            Object apps = handler.queryLaunchableApps();
            handler.mainHandler.post(() -> result.success(apps));
        } catch (Throwable error) {
            handler.mainHandler.post(() -> result.error("list_failed", error.getMessage(), null));
        }
    }
}
