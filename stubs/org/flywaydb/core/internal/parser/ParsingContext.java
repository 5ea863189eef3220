// Stand-in for the host engine.
package org.flywaydb.core.internal.parser;

import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.internal.nc.NativeConnectorsDatabase;

public class ParsingContext {
    private String defaultSchema;
    private String table;

    public void populate(NativeConnectorsDatabase database, Configuration configuration) {
        defaultSchema = database.getCurrentSchema();
        table = configuration.getTable();
    }

    public String replacePlaceholders(String script) {
        // Flyway names these ${flyway:defaultSchema} and ${flyway:table}.
        return script.replace("${defaultSchema}", defaultSchema).replace("${table}", table);
    }
}
