// Stand-in for the host engine.
package org.flywaydb.core.internal.license;

public final class VersionPrinter {
    public static String getVersion() {
        // This is a fixed string, while Flyway returns its own build version.
        return "1.0-SNAPSHOT";
    }
}
