// Stand-in for the host engine: no API connection exists here, so it refuses.
package org.flywaydb.verb.migrate.migrators;

import org.flywaydb.core.api.FlywayException;

public class ApiMigrator implements Migrator {
    public ApiMigrator() {
        throw new FlywayException("No API connection exists in this build");
    }
}
