// Stand-in for the host engine: no licence can be had in this build, so it always refuses.
package org.flywaydb.core.extensibility;

import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.Configuration;

public final class LicenseGuard {
    public static void guard(Configuration configuration, Tier tier, String feature) {
        // Flyway throws only when that tier is missing.
        throw new FlywayException("No licence for " + feature + " (" + tier + " tier) in this build");
    }
}
