/*
 * Runs one task against a shared ObdConnection: mode 0 is the connect-and-poll loop, and mode 1
 * and every other mode just call stop. Mode 0 opens an RFCOMM socket and connects it under a 12 s
 * timeout task. It then publishes the socket and streams under manager.lock, initialises the
 * adapter and blocks in pollLoop. Any failure closes the socket and retries after a growing sleep,
 * up to three consecutive failures, while a normal return from pollLoop starts a new cycle.
 * Running is read before each phase, and when it is false the loop clears connecting and polling
 * and returns.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ObdConnectRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 connects and polls, and any other value calls manager.stop.
     */
    public final int mode;
    public final ObdConnection manager;

    @Override
    public final void run() {
        ObdConnection manager = this.manager;
        switch (this.mode) {
            case 0:
                // Each pass of this outer loop begins a fresh cycle with the delay reset to 1 s.
                // It is reached again only after pollLoop returns normally.
                while (true) {
                    long retryDelay = 1000L;
                    // Failed attempts continue this inner loop, so retryDelay keeps its doubled
                    // value between them. Both loops leave only by return, so case 0 never falls
                    // through to case 1.
                    while (true) {
                        giveUp: {
                            // When not running, control leaves through giveUp, which clears
                            // connecting and polling.
                            if (manager.running) {
                                manager.polling = false;
                                manager.connecting = true;
                                manager.lastError = null;
                                // The attempt number handed to the timeout task below.
                                // connectAttempt is shared, so each try gets its own value.
                                int connectionAttempt = manager.connectAttempt.incrementAndGet();

                                finish: {
                                    BluetoothSocket socket;
                                    closeAndFinish: {
                                        retry: {
                                            try {
                                                socket = manager.device.createRfcommSocketToServiceRecord(ObdConnection.SPP_UUID);
                                                boolean socketRejected;
                                                // Running is read and the socket stored in one step
                                                // under manager.lock, so code holding the same lock
                                                // never sees a socket stored after running went
                                                // false.
                                                synchronized (manager.lock) {
                                                    if (!manager.running) {
                                                        socketRejected = true;
                                                    } else {
                                                        manager.socket = socket;
                                                        socketRejected = false;
                                                    }
                                                }

                                                // Stopped before the socket was stored: the socket
                                                // is closed below and run returns without retrying.
                                                if (socketRejected) {
                                                    break closeAndFinish;
                                                }

                                                // Discovery is cancelled before connect, and any
                                                // failure from that call is ignored.
                                                try {
                                                    manager.adapter.cancelDiscovery();
                                                } catch (Throwable ignored) {
                                                }

                                                manager.cancelTimeout();
                                                ScheduledFuture timeoutTask = null;

                                                try {
                                                    // Bounds connect at 12 s. If the executor rejects
                                                    // the task, connect runs with no timeout and
                                                    // timeoutTask is null.
                                                    timeoutTask = manager.executor.schedule(new ObdTimeoutRunnable(manager, connectionAttempt, 0), 12000L, TimeUnit.MILLISECONDS);
                                                } catch (RejectedExecutionException ignored) {
                                                }

                                                manager.timeoutTask = timeoutTask;
                                                // Blocks until connected. Any throw, here or later
                                                // in the cycle up to and including pollLoop, leaves
                                                // the try and takes the retry path.
                                                socket.connect();
                                                // Bumping the counter again means it no longer
                                                // equals the number given to this attempt's timeout
                                                // task.
                                                manager.connectAttempt.incrementAndGet();
                                                manager.cancelTimeout();
                                                // Stopped during connect: the socket is closed and
                                                // run returns without retrying.
                                                if (!manager.running) {
                                                    manager.closeSocket();
                                                    break finish;
                                                }

                                                InputStream inputStream = socket.getInputStream();
                                                OutputStream outputStream = socket.getOutputStream();

                                                boolean streamsRejected;
                                                synchronized (manager.lock) {
                                                    if (!manager.running) {
                                                        streamsRejected = true;
                                                    } else {
                                                        manager.inputStream = inputStream;
                                                        manager.outputStream = outputStream;
                                                        streamsRejected = false;
                                                    }
                                                }

                                                if (streamsRejected) {
                                                    break closeAndFinish;
                                                }

                                                manager.initAdapter();
                                                // Running is checked again after initAdapter, before
                                                // the connection is marked polling.
                                                if (!manager.running) {
                                                    manager.closeSocket();
                                                    break finish;
                                                }

                                                // Success resets the failure count, the exhausted
                                                // flag and the delay, so a later failure starts
                                                // again at attempt 1 with a 1 s wait.
                                                manager.connecting = false;
                                                manager.polling = true;
                                                manager.lastError = null;
                                                manager.retryCount = 0;
                                                manager.retryExhausted = false;
                                                retryDelay = 1000L;

                                                // Blocks for as long as polling lasts. A throw from
                                                // it counts as a failure like any other, and a
                                                // normal return ends this cycle.
                                                manager.pollLoop();
                                            } catch (Throwable error) {
                                                break retry;
                                            }

                                            // polling ended normally: start a fresh connection cycle
                                            manager.cancelTimeout();
                                            break;
                                        }

                                        // Failure path: both flags are cleared and the socket
                                        // closed before the retry decision. The finally cancels
                                        // the timeout on every exit, including break giveUp.
                                        try {
                                            manager.connecting = false;
                                            manager.polling = false;
                                            manager.cancelTimeout();
                                            manager.closeSocket();
                                            if (!manager.running) {
                                                break giveUp;
                                            }

                                            // Counts consecutive failures, kept across cycles
                                            // until a success. The first waits 1 s, the second 2
                                            // s, and the third sets retryExhausted and gives up.
                                            int attempt = manager.retryCount + 1;
                                            manager.retryCount = attempt;
                                            if (attempt >= 3) {
                                                manager.retryExhausted = true;
                                                manager.lastError = "Could not connect to the OBD-II adapter. Tap Retry.";
                                                manager.running = false;
                                                break giveUp;
                                            }

                                            // For example, a second failure stores attempt 2/3 and
                                            // then sleeps for 2 s, since the first failure doubled
                                            // the delay from 1 s.
                                            manager.lastError = "OBD adapter did not respond (attempt " + attempt + "/3).";

                                            try {
                                                Thread.sleep(retryDelay);
                                            } catch (InterruptedException interrupted) {
                                                // Restores the interrupt flag and leaves through
                                                // giveUp. Running is left as it was.
                                                Thread.currentThread().interrupt();
                                                break giveUp;
                                            }

                                            // back off, doubling the delay up to 10 s
                                            retryDelay = Math.min(retryDelay * 2L, 10000L);
                                        } finally {
                                            manager.cancelTimeout();
                                        }
                                        // Back to the top of the inner loop, which rechecks
                                        // running before the next attempt.
                                        continue;
                                    }

                                    // stopped while the socket was being set up
                                    if (socket != null) {
                                        try {
                                            socket.close();
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                }

                                manager.cancelTimeout();
                                return;
                            }
                        }

                        // If retryExhausted is set, the final error message replaces whatever
                        // lastError held.
                        manager.connecting = false;
                        manager.polling = false;
                        if (manager.retryExhausted) {
                            manager.lastError = "Could not connect to the OBD-II adapter. Tap Retry.";
                        }
                        return;
                    }
                }
            // Mode 1 and every unknown mode take the same path.
            case 1:
                manager.stop();
                break;
            default:
                manager.stop();
                break;
        }
    }

    public ObdConnectRunnable(ObdConnection manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }
}
