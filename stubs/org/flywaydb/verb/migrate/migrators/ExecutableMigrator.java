// Stand-in for the host engine: no executable connection exists here, so it refuses.
package org.flywaydb.verb.migrate.migrators;

import org.flywaydb.core.api.FlywayException;

public class ExecutableMigrator implements Migrator {
    public ExecutableMigrator() {
        throw new FlywayException("No executable connection exists in this build");
    }
}
