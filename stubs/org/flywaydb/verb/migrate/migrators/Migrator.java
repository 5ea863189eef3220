// Stand-in for the host engine: each group runs in one transaction on the JDBC connection, the only one here.
package org.flywaydb.verb.migrate.migrators;

import java.nio.file.Files;
import java.sql.*;
import java.util.*;

import lombok.SneakyThrows;
import org.flywaydb.core.ProgressLogger;
import org.flywaydb.core.api.*;
import org.flywaydb.core.api.configuration.Configuration;
import org.flywaydb.core.api.output.MigrateResult;
import org.flywaydb.core.internal.nc.NativeConnectorsDatabase;
import org.flywaydb.core.internal.parser.ParsingContext;
import org.flywaydb.nc.callbacks.CallbackManager;
import org.flywaydb.verb.migrate.MigrationExecutionGroup;

public interface Migrator {
    default List<MigrationExecutionGroup> createGroups(MigrationInfo[] migrations, Configuration configuration,
        NativeConnectorsDatabase database, MigrateResult migrateResult, ParsingContext parsingContext) {
        return Arrays.stream(migrations).map(x -> new MigrationExecutionGroup(List.of(x))).toList();
    }

    @SneakyThrows
    default int doExecutionGroup(Configuration configuration, MigrationExecutionGroup executionGroup,
        NativeConnectorsDatabase database, MigrateResult migrateResult, ParsingContext parsingContext,
        int installedRank, CallbackManager callbackManager, ProgressLogger progressLogger) {
        Connection connection = database.getConnection();
        connection.setAutoCommit(false);
        // No checksum is written, unlike Flyway, which records one for each script.
        PreparedStatement history = connection.prepareStatement("INSERT INTO "
            + database.quoteTable(configuration.getTable()) + " (installed_rank, version, description, type,"
            + " script, installed_by, execution_time, success) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
        for (MigrationInfo x : executionGroup.migrations()) {
            String version = x.isVersioned() ? x.getVersion().getVersion() : null;
            try {
                long start = System.nanoTime();
                // The whole file is sent as one statement, whereas Flyway splits scripts into
                // statements first.
                connection.createStatement().execute(parsingContext.replacePlaceholders(Files.readString(x.getPath())));
                int executionTime = (int) ((System.nanoTime() - start) / 1_000_000);
                Object[] values = {installedRank++, version, x.getDescription(), x.getType().name(),
                    x.getPath().getFileName().toString(), connection.getMetaData().getUserName(), executionTime, true};
                for (int i = 0; i < values.length; i++) {
                    history.setObject(i + 1, values[i]);
                }
                history.executeUpdate();
                migrateResult.migrations.add(new MigrateResult.MigrateOutput(version, x.getDescription(),
                    x.getPath().toString(), executionTime));
                migrateResult.migrationsExecuted++;
            } catch (SQLException e) {
                connection.rollback();
                throw new FlywayException("Script " + x.getPath().getFileName() + " failed: " + e.getMessage());
            }
        }
        connection.commit();
        return installedRank;
    }
}
