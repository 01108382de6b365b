/*
 * Groups memory-size and time unit enums; the throwing private constructor blocks instances, even
 * through reflection.
 */
package net.synero.baselibrary.util;

public class ConstUtils {

    private ConstUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public enum MemoryUnit {
        BYTE, KB, MB, GB
    }

    public enum TimeUnit {
        MSEC, SEC, MIN, HOUR, DAY
    }
}
