// Stand-in for the host engine.
package org.flywaydb.core.api.resource;

import java.nio.file.Path;
import java.util.Optional;
import java.util.regex.*;

import lombok.Value;
import org.flywaydb.core.api.*;

@Value
public class LoadableResourceMetadata {
    /**
     * The V, U and R prefixes and the .sql suffix are fixed here, while Flyway reads them from
     * configuration.
     */
    private static final Pattern NAME = Pattern.compile("(?:([VU])(\\d+(?:[._]\\d+)*)|R)__(.+)\\.sql");

    CoreMigrationType type;
    MigrationVersion version;
    String description;
    Path path;

    public static Optional<LoadableResourceMetadata> of(Path path) {
        Matcher name = NAME.matcher(path.getFileName().toString());
        return !name.matches() ? Optional.empty() : Optional.of(new LoadableResourceMetadata(
            "U".equals(name.group(1)) ? CoreMigrationType.UNDO_SQL : CoreMigrationType.SQL,
            name.group(2) == null ? null : MigrationVersion.fromVersion(name.group(2)),
            name.group(3).replace('_', ' '), path));
    }
}
