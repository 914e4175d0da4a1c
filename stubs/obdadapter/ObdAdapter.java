// Stand-in for an ELM327 OBD-II adapter, a device that can't be had here. It reads the commands
// written to a Bluetooth socket's output and answers on the socket's input, in the adapter's text
// form (echo, line feeds and spaces off), computing each reply from the values its caller sets. A
// null value answers NO DATA; a silent adapter answers nothing at all.
package obdadapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ObdAdapter {
    public volatile Integer speedKmh;
    public volatile Double pedalPercent;
    public volatile Double throttlePercent;
    public volatile Double mafGramsPerSecond;
    public volatile Integer ambientCelsius;
    public volatile boolean silent;
    /** Every command received, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    /** Serves the commands that arrive on {@code fromApp} until that stream ends. */
    public void attach(InputStream fromApp, OutputStream toApp) {
        Thread thread = new Thread(() -> {
            try {
                StringBuilder command = new StringBuilder();
                for (int c = fromApp.read(); c >= 0; c = fromApp.read()) {
                    if (c != '\r') {
                        command.append((char) c);
                        continue;
                    }
                    commands.add(command.toString());
                    String reply = answer(command.toString());
                    command.setLength(0);
                    if (!silent) {
                        toApp.write((reply + "\r\r>").getBytes(StandardCharsets.US_ASCII));
                        toApp.flush();
                    }
                }
            } catch (IOException closed) {
                // The app closed the socket.
            }
        }, "obd-adapter");
        thread.setDaemon(true);
        thread.start();
    }

    private String answer(String command) {
        if (command.equals("ATZ")) {
            return "ELM327 v1.5";
        }
        if (command.startsWith("AT")) {
            return "OK";
        }
        switch (command) {
            case "010D":
                return data(command, speedKmh, 1);
            case "0149":
                return data(command, pedalPercent == null ? null : (int) Math.round(pedalPercent * 255 / 100), 1);
            case "0111":
                return data(command, throttlePercent == null ? null : (int) Math.round(throttlePercent * 255 / 100), 1);
            case "0110":
                return data(command, mafGramsPerSecond == null ? null : (int) Math.round(mafGramsPerSecond * 100), 2);
            case "0146":
                return data(command, ambientCelsius == null ? null : ambientCelsius + 40, 1);
            default:
                return "?";
        }
    }

    private static String data(String pid, Integer value, int bytes) {
        return value == null ? "NO DATA" : String.format("41%s%0" + bytes * 2 + "X", pid.substring(2), value);
    }
}
