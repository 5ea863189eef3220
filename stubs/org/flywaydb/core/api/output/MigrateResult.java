// Stand-in for the host engine.
package org.flywaydb.core.api.output;

import java.util.*;

import lombok.*;

@RequiredArgsConstructor
public class MigrateResult {
    public final String flywayVersion;
    public final String database;
    public final String schemaName;
    public final String databaseType;
    public final List<MigrateOutput> migrations = new ArrayList<>();
    public int migrationsExecuted;

    /**
     * Flyway's MigrateOutput is a top-level class.
     */
    @AllArgsConstructor
    public static class MigrateOutput {
        public String version;
        public String description;
        public String filepath;
        public int executionTime;
    }
}
