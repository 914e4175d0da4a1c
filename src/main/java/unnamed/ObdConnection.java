/*
 * Talks to an OBD-II adapter over a Bluetooth socket using text AT and PID commands. sendCommand
 * writes one carriage-return-terminated command, readResponse collects text until the '>' prompt
 * or a deadline, and queryPid finds the "41xx" reply header and parses the hex bytes after it.
 * initAdapter runs the setup commands once the streams are open, and pollLoop then repeatedly
 * queries speed, throttle, airflow and ambient temperature into the volatile cache fields. stop
 * clears every run flag, bumps the attempt counter, shuts down the executor, closes the socket and
 * interrupts the reader thread, which ends any loop still running.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class ObdConnection {
    /**
     * The standard Bluetooth Serial Port Profile service UUID.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    /**
     * Methods copy these into locals before use, because closeSocket can null them from another
     * thread at any moment.
     */
    public volatile BluetoothSocket socket;
    public volatile InputStream inputStream;
    public volatile OutputStream outputStream;
    public volatile boolean running = true;
    public volatile boolean connecting;
    public volatile boolean polling;
    public volatile boolean enabled = true;
    public volatile boolean retryExhausted;

    public final Object lock = new Object();
    /**
     * Incremented by stop.
     */
    public final AtomicInteger connectAttempt = new AtomicInteger(0);
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new WorkerThreadFactory(0));
    public ScheduledFuture timeoutTask;
    public int retryCount;
    public volatile Thread readerThread;

    // Live data cache
    public volatile Double speedKmh;
    public volatile Double throttlePosition;
    public volatile Double massAirFlow;
    public volatile Double ambientTemp;
    public volatile long lastUpdateTime;
    public volatile String lastError;

    public ObdConnection(BluetoothAdapter adapter, BluetoothDevice device) {
        this.adapter = adapter;
        this.device = device;
    }

    public final void pollLoop() throws IOException {
        // Counts passes so ambient temperature is read on the first pass and every 30th after it,
        // roughly every 21 s at the 700 ms sleep plus query time.
        int cycle = 0;
        while (running && polling) {
            // Reset on every pass, so a failed query publishes null rather than the previous
            // value.
            Double speed = null, throttle = null, maf = null, temp = null;

            // Speed (010D) — 1 byte
            byte[] data = queryPid("010D", 1);
            if (data != null) {
                Byte b = ArraysKt.firstOrNull(data);
                // The mask reads the byte as unsigned: 0xC8 is -56 as a Java byte but becomes 200
                // km/h.
                if (b != null) speed = (double) (b & 0xFF);
            }

            // Pedal position (0149) — 1 byte, 0-255 → 0-100%
            data = queryPid("0149", 1);
            if (data != null) {
                Byte b = ArraysKt.firstOrNull(data);
                // Scales 0-255 to percent: 0x80 = 128 gives 128 * 100 / 255 ≈ 50.2.
                if (b != null) throttle = (b & 0xFF) * 100.0 / 255.0;
            }
            // Fallback: 0111 — throttle position, 1 byte
            if (throttle == null) {
                data = queryPid("0111", 1);
                if (data != null) {
                    Byte b = ArraysKt.firstOrNull(data);
                    if (b != null) throttle = (b & 0xFF) * 100.0 / 255.0;
                }
            }

            // MAF (0110) — 2 bytes, value = ((A*256)+B) / 100
            data = queryPid("0110", 2);
            if (data != null) {
                // queryPid returns exactly two bytes when not null, so both indexes exist; 0x01,
                // 0xF4 gives 500 / 100 = 5.0.
                maf = ((data[0] & 0xFF) << 8 | (data[1] & 0xFF)) / 100.0;
            }

            // Ambient temp (0146) — 1 byte, offset -40; read every 30th cycle
            if (cycle % 30 == 0) {
                data = queryPid("0146", 1);
                if (data != null) {
                    Byte b = ArraysKt.firstOrNull(data);
                    if (b != null) {
                        // 0x3C = 60 gives 20.0 degrees.
                        double val = (b & 0xFF) - 40.0;
                        if (val >= -40 && val <= 215) temp = val;
                    }
                }
                // Written only on temperature passes, so between them the field keeps its last
                // value; a failed query stores null.
                ambientTemp = temp;
            }

            // Each field is a separate volatile, so a reader may see values from two different
            // passes.
            speedKmh = speed;
            throttlePosition = throttle;
            massAirFlow = maf;
            lastUpdateTime = System.currentTimeMillis();
            cycle++;

            try {
                Thread.sleep(700);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and leaves the loop.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    public final byte[] queryPid(String pid, int dataBytes) throws IOException {
        sendCommand(pid);
        // Uppercased so hex and header match regardless of the adapter's letter case.
        String raw = readResponse(2000).toUpperCase(Locale.ROOT);
        // Expected: "41XX" + data bytes hex
        String expected = "41" + pid.substring(2);
        // Removes line breaks and spaces so "41 0D 3C\r\r>" becomes "410D3C>", letting the header
        // and data bytes be found as one run.
        String clean = StringsKt.replace(StringsKt.replace(StringsKt.replace(raw, "\r", "", false), "\n", "", false), " ", "", false);
        // Takes the first match; no match, including an empty reply, yields null.
        int idx = clean.indexOf(expected);
        if (idx < 0) return null;
        String hex = clean.substring(idx + expected.length());
        // Two hex characters are needed per byte; for "410D3C>" the rest is "3C>", which is enough
        // for one byte.
        if (hex.length() < dataBytes * 2) return null;
        byte[] result = new byte[dataBytes];
        for (int i = 0; i < dataBytes; i++) {
            // Only the first dataBytes pairs are parsed, so a trailing '>' is ignored; a non-hex
            // character within them throws NumberFormatException.
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * Sends ATZ first, then the remaining settings, in this fixed order. The method fails only when
     * every reply is blank.
     */
    public final void initAdapter() throws IOException {
        boolean anyReply = false;
        for (String cmd : (List<String>) CollectionsKt.listOf(new String[]{
                "ATZ", "ATE0", "ATL0", "ATS0", "ATSP0"
        })) {
            sendCommand(cmd);
            // ATZ gets 3000 ms instead of 2000 ms; every reply is read so it cannot leak into the
            // next command's response.
            String resp = readResponse(cmd.equals("ATZ") ? 3000 : 2000);
            if (!StringsKt.isBlank(resp)) anyReply = true;
        }
        if (!anyReply) Errors.fail("OBD adapter did not respond");
    }

    public final void sendCommand(String cmd) throws IOException {
        // Local copy, so a concurrent closeSocket cannot null the stream between the check and the
        // write.
        OutputStream os = outputStream;
        if (os == null) {
            Errors.fail("OBD socket is not open");
            return;
        }
        // The carriage return ends the command line for the adapter.
        byte[] bytes = (cmd + "\r").getBytes(Charsets.UTF_8);
        os.write(bytes);
        os.flush();
    }

    public final String readResponse(long maxMs) throws IOException {
        InputStream is = inputStream;
        // A closed connection gives an empty string, which queryPid treats as no reply.
        if (is == null) return "";
        long start = System.currentTimeMillis();
        StringBuilder buffer = new StringBuilder();
        byte[] chunk = new byte[512];

        // Reads until the '>' prompt arrives or the time runs out
        while (running && System.currentTimeMillis() - start < maxMs) {
            int available = 0;
            try {
                // Reads only what is already available, so a read never blocks past the deadline;
                // an error here counts as nothing available.
                available = is.available();
            } catch (Throwable ignore) {
            }
            if (available > 0) {
                int read = is.read(chunk);
                if (read <= 0) continue;
                buffer.append(new String(chunk, 0, read, Charsets.UTF_8));
                // Ends on the first chunk that holds the prompt; anything after the prompt in that
                // chunk stays in the returned text.
                if (StringsKt.indexOf(buffer, '>', 2, false) >= 0) break;
            } else {
                try {
                    // Short 15 ms wait before polling available() again.
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return buffer.toString();
    }

    public final void stop() {
        // Flags are cleared first so pollLoop and readResponse leave their loops on their next
        // check.
        running = false;
        polling = false;
        enabled = false;
        connecting = false;
        connectAttempt.incrementAndGet();
        cancelTimeout();
        // Interrupts the executor's thread and drops queued tasks.
        executor.shutdownNow();
        // Closing the socket makes a blocked read fail, and the nulled streams make later sends
        // fail and reads return empty.
        closeSocket();
        Thread thread = readerThread;
        if (thread != null) thread.interrupt();
        readerThread = null;
    }

    public final void cancelTimeout() {
        // cancel(false) does not interrupt a timeout already running; it only closes the socket.
        if (timeoutTask != null) timeoutTask.cancel(false);
        // Nulled so a second call does nothing.
        timeoutTask = null;
    }

    public final void closeSocket() {
        BluetoothSocket socketToClose;
        // Swaps the fields under the lock but closes outside it, so a slow close does not hold
        // other users of the lock.
        synchronized (lock) {
            socketToClose = socket;
            socket = null;
            inputStream = null;
            outputStream = null;
        }
        if (socketToClose != null) {
            try {
                // Close errors are ignored; the fields are already null.
                socketToClose.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
