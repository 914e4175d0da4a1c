/*
 * Converts milliseconds to microseconds by multiplying by 1000, for example 1500 to 1500000,
 * without any overflow check.
 */
package unnamed;

public final class TimeUtil {
    private TimeUtil() {
    }

    public static long toMicros(long milliseconds) {
        return milliseconds * 1000;
    }
}
