// Stand-in for the host engine.
package org.flywaydb.nc.info;

import java.util.Arrays;

import org.flywaydb.core.api.*;
import org.flywaydb.core.api.configuration.Configuration;

public class NativeConnectorsMigrationInfoService implements MigrationInfoService {
    private final MigrationInfo[] applied;

    public NativeConnectorsMigrationInfoService(MigrationInfo[] migrations, Configuration configuration,
        String databaseName, boolean allSchemasEmpty) {
        applied = Arrays.stream(migrations).filter(x -> x.getState().isApplied()).toArray(MigrationInfo[]::new);
    }

    @Override
    public MigrationInfo[] applied() {
        return applied;
    }

    @Override
    public MigrationInfo current() {
        return Arrays.stream(applied).filter(x -> x.isVersioned() && !x.getType().isUndo()
            && x.getState() != MigrationState.UNDONE).reduce((first, second) -> second).orElse(null);
    }
}
