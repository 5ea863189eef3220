// Stand-in for the host engine.
package org.flywaydb.nc.utils;

import java.util.*;

import org.flywaydb.core.api.*;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.api.resource.LoadableResourceMetadata;
import org.flywaydb.core.internal.nc.SchemaHistoryModel;

public final class VerbUtils {
    public static String[] getAllSchemas(String[] schemas, String currentSchema) {
        return schemas.length > 0 ? schemas : new String[] {currentSchema};
    }

    public static MigrationInfo[] getMigrations(SchemaHistoryModel historyModel,
        LoadableResourceMetadata[] resources, Configuration configuration) {
        return Arrays.stream(resources)
            .sorted(Comparator.comparing(LoadableResourceMetadata::getVersion,
                Comparator.nullsLast(Comparator.naturalOrder())).thenComparing(x -> x.getType().isUndo()))
            .map(x -> new MigrationInfo(x, getState(historyModel, x)))
            .toArray(MigrationInfo[]::new);
    }

    private static MigrationState getState(SchemaHistoryModel historyModel, LoadableResourceMetadata resource) {
        SchemaHistoryModel.Item row = historyModel.items().stream()
            .filter(x -> resource.getVersion() == null
                ? x.version() == null && x.description().equals(resource.getDescription())
                : x.version() != null && MigrationVersion.fromVersion(x.version()).equals(resource.getVersion()))
            .reduce((first, second) -> second)
            .orElse(null);
        if (row == null || !row.success()) {
            return row == null ? MigrationState.PENDING : MigrationState.FAILED;
        }
        boolean undone = CoreMigrationType.UNDO_SQL.name().equals(row.type());
        return undone == resource.getType().isUndo() ? MigrationState.SUCCESS
            : undone ? MigrationState.UNDONE : MigrationState.PENDING;
    }
}
