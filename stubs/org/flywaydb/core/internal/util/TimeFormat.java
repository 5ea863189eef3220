// Stand-in for the host engine.
package org.flywaydb.core.internal.util;

public final class TimeFormat {
    public static String format(long millis) {
        return String.format("%02d:%02d.%03ds", millis / 60_000, millis / 1000 % 60, millis % 1000);
    }
}
