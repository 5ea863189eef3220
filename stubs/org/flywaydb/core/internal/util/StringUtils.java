// Stand-in for the host engine.
package org.flywaydb.core.internal.util;

public final class StringUtils {
    public static String pluralizeSuffix(int count) {
        return count == 1 ? "" : "s";
    }
}
