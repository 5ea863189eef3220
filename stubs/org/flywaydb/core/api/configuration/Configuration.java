// Stand-in for the host engine.
package org.flywaydb.core.api.configuration;

import lombok.*;
import org.flywaydb.core.api.MigrationVersion;

@Getter
@Setter
public class Configuration {
    private String url;
    private String user;
    private String password;
    private String[] locations = {"sql"};
    private String[] schemas = {};
    /**
     * Flyway's default table is flyway_schema_history.
     */
    private String table = "schema_history";
    private MigrationVersion target = MigrationVersion.LATEST;
    private MigrationVersion[] cherryPick;
}
