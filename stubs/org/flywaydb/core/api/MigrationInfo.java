// Stand-in for the host engine.
package org.flywaydb.core.api;

import lombok.Value;
import lombok.experimental.Delegate;
import org.flywaydb.core.api.resource.LoadableResourceMetadata;

/**
 * Flyway's MigrationInfo is an interface, not a value class.
 */
@Value
public class MigrationInfo {
    @Delegate
    LoadableResourceMetadata resource;
    MigrationState state;

    public boolean isVersioned() {
        return getVersion() != null;
    }
}
