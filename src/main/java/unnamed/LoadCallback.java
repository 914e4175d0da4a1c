/*
 * Declares callbacks for a load task that starts, completes, is canceled or fails; only the error
 * callback returns a value to the caller.
 */
package unnamed;

import java.io.IOException;

public interface LoadCallback {
   void onLoadCanceled(g30 task, long startMs, long elapsedMs, boolean flag);

   void onLoadCompleted(g30 task, long startMs, long elapsedMs);

   e30 onLoadError(g30 task, long startMs, long elapsedMs, IOException error, int attempt);

   void onLoadStarted(g30 task, long startMs, long elapsedMs, int attempt);
}
